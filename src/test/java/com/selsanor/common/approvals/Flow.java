package com.selsanor.common.approvals;

import static com.selsanor.common.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.view.ItemView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps through the screens of leave, trips and fees as a user does them. */
class Flow {

	/** Logs in and opens a module the way its page does: the bridge's newMode(id). */
	static <T extends Activity> T module(String mobile, String pwd, int id, Class<T> cls) throws Exception {
		TestSupport.login(mobile, pwd);
		return TestSupport.openModule(id, cls);
	}

	/** The left text of an ItemView row. */
	static String left(Activity a, int id) {
		return ((TextView) a.findViewById(id).findViewById(R.id.tv_left)).getText().toString();
	}

	/** Taps the row and picks the date (month 1-12) in the date dialog it opens. */
	static void date(Activity a, int id, int y, int m, int d) {
		tap(a, id);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(y, m - 1, d);
		dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	static void time(Activity a, int id, int h, int min) {
		tap(a, id);
		TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateTime(h, min);
		dlg.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
	}

	/** Types into the text dialog that the row opens and confirms it. */
	static void text(Activity a, int id, String text) {
		tap(a, id);
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dlg).getView()).setText(text);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Taps the view and returns the toast that follows. */
	static String toast(Activity a, int id) {
		ShadowToast.reset();
		tap(a, id);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view and waits until the screen closed; returns the toast it showed. */
	static String done(Activity a, int id) {
		ShadowToast.reset();
		tap(a, id);
		TestSupport.waitFor(a::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of every row of the list, waiting until one of them contains want. */
	static String rows(ListView list, String want) {
		String[] all = new String[1];
		TestSupport.waitFor(() -> (all[0] = texts(list)).contains(want));
		return all[0];
	}

	/** Taps the row that contains the text (a row ItemView handles it, else the list does). */
	static void open(ListView list, String want) {
		rows(list, want);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(want)) {
				View item = row.findViewById(R.id.relayout);
				if (item != null) {
					item.performClick();
				} else {
					list.performItemClick(row, i, i);
				}
				TestSupport.waitFor(() -> true);
				return;
			}
		}
	}

	/** The row of the list that contains want. */
	static String row(ListView list, String want) {
		for (String r : rows(list, want).split("\n")) {
			if (r.contains(want)) {
				return r;
			}
		}
		throw new AssertionError(want);
	}

	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Delivers RESULT_OK of the started screen back to its starter. */
	static void result(Activity starter, Activity started) {
		shadowOf(starter).receiveResult(started.getIntent(), Activity.RESULT_OK, null);
	}
}
