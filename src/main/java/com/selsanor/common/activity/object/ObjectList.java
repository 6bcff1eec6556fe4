/*
 * Shows a list of objects from DataProvider.objectIndex, filtered by a category id passed as the
 * flag, where 0 means all. The top bar action opens a category dialog that reloads the list for
 * the chosen id. Tapping a row opens ObjectDetail with that row's oid. initData registers a
 * receiver for RECEIVER_ACTION that reloads the list when ObjectDetail saves, and onDestroy
 * unregisters it.
 */
package com.selsanor.common.activity.object;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectList extends BaseActivity {
	/**
	 * ObjectDetail broadcasts this after a save; the filter in initData matches it.
	 */
	public static final String RECEIVER_ACTION = "com.selsanor.common.activity.object.ObjectList";

	static final String TAG = "ObjectList";
	
	private BroadcastReceiver refreshReceiver;

	private ListView listview;
	private MyBaseAdapter adapter;

	/**
	 * The rows from the last successful load, which the adapter also holds. Tapped positions are
	 * looked up here to find the oid.
	 */
	private ArrayList<HashMap<String, Object>> listDataCurrent;
	private ArrayList<HashMap<String, Object>> listType;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.object_list);
		topbar.setViewContent("对象列表", "\ue617");
		listview = (ListView) findViewById(R.id.listview);
		// Starts with an empty list so the view has an adapter before the first load finishes.
		adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(), ctx, TAG);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				updateCategory();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores taps that come before any load has succeeded or when the loaded list is
				// empty.
				if (listDataCurrent == null || listDataCurrent.size() == 0) {
					return;
				}
				// The cast needs each row to hold oid as an Integer.
				int oid = (Integer)listDataCurrent.get(position).get("oid");
				Intent intent = new Intent(ctx, ObjectDetail.class);
				intent.putExtra("oid", oid);
				ctx.startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		// Reloads with flag 0, so after an edit the list shows all categories even if a filter was
		// chosen earlier.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData(0);
			}
		};
		// Stays registered until onDestroy; the null check there covers a destroy that happens
		// before initData ran.
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(RECEIVER_ACTION));

		refreshData(0);
	}

	@Override
	protected void refreshData(final int flag) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				// The flag is the category id to filter by: 0 on the first load, on broadcast
				// reloads and for the "all" entry.
				return DataProvider.objectIndex(ctx, flag);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A failed load keeps the previous rows both in the adapter and in
				// listDataCurrent.
				if (result != null) {
					adapter.setListData(result);
					listDataCurrent = result;
					// Tells the view to redraw after the adapter's data has been replaced.
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Parses the same cached categories as ObjectDetail, or fetches them when the cache is empty.
	 * Here the choice reloads the list for that catid instead of editing anything.
	 */
	private void updateCategory() {
		String categoryJson = SP.getSp(ctx).getString("object_category", null);
		if (!TextUtils.isEmpty(categoryJson)) {
			listType = new ArrayList<HashMap<String,Object>>();
			try {
				JSONObject jsonObject = new JSONObject(categoryJson);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("catid", jObject.getInt("catid"));
					hm.put("catname", jObject.getString("catname"));
					listType.add(hm);
				}
			} catch (JSONException e) {
				// When parsing fails, only the entries read before the error remain, after the
				// "all" entry.
				e.printStackTrace();
			}
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("catid", 0);
			hm.put("catname", "所有分类");
			// Prepends an "all categories" entry with catid 0 at index 0. refreshData gets the
			// chosen entry's catid as its flag, so this entry gives flag 0, as the first load
			// does.
			listType.add(0, hm);
			// With cached data [{catid 5, A}] the labels are the "all" entry followed by A.
			// Tapping index 0 calls refreshData(0) and tapping index 1 calls refreshData(5).
			String[] array = new String[listType.size()];
			for (int index = 0; index < listType.size(); index++) {
				array[index] = listType.get(index).get("catname").toString();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshData((Integer) listType.get(which).get("catid"));
				}
			});
			builder.show();
			
		} else {
			new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}
	
				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
					return DataProvider.objectCategory(ctx);
				}
	
				@Override
				protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
					dismissLoadingDialog();
					// If the fetch fails, no dialog is shown and the current filter stays as it
					// is.
					if (result != null) {
						listType = result;
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("catid", 0);
						hm.put("catname", "所有分类");
						// Adds the "all" entry to the fetched list itself, at index 0, as the
						// cached path does.
						listType.add(0, hm);
						String[] array = new String[listType.size()];
						for (int index = 0; index < listType.size(); index++) {
							array[index] = listType.get(index).get("catname").toString();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								refreshData((Integer) listType.get(which).get("catid"));
							}
						});
						builder.show();
					}
				}
			}.execute();
		}
	}
}
