/*
 * Reads the rows behind a screen's list view, unwrapping the header wrapper, and collects every
 * view of a given type from a view tree.
 */
package com.selsanor.common.plans;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Steps shared by the tests of plans, forms, diary and guide. */
class Plans {

	/**
	 * A ListView wraps its adapter in `HeaderViewListAdapter` once headers or footers are added,
	 * so the wrapped adapter is unwrapped before the cast.
	 */
	static MyBaseAdapter adapter(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		return lv.getAdapter() instanceof HeaderViewListAdapter
				? (MyBaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()
				: (MyBaseAdapter) lv.getAdapter();
	}

	static ArrayList<HashMap<String, Object>> rows(Activity a) {
		// This returns the adapter's own list, so later reads see the list as it is reloaded.
		return adapter(a).getListData();
	}

	/**
	 * Depth-first and in child order, with the root itself first when it matches.
	 */
	static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return out;
	}
}
