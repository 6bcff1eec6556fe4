package com.selsanor.common.visits;

import static com.selsanor.common.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.view.TopBarView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Steps shared by the visit tests: dialogs offering labels, list rows, the top bar. */
class Steps {

	static String topbarAction(Activity a) {
		return ((TopBarView) a.findViewById(R.id.topbar)).getActionBtn().getText().toString();
	}

	/** Waits for a dialog offering label and picks it. */
	static void pick(String label) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getItems() != null
					&& Arrays.asList(shadowOf(d).getItems()).contains(label);
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		d.dismiss();
	}

	/** Taps the list row whose data contains text. */
	static void tapRow(ListView lv, String text) {
		waitFor(() -> position(lv, text) >= 0);
		int p = position(lv, text);
		lv.performItemClick(null, p, 0);
	}

	static int position(ListView lv, String text) {
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			if (item != null && item.toString().contains(text)) {
				return p;
			}
		}
		return -1;
	}

	static String url(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}
}
