/*
 * Lists the current user's offline attendance records, using the uid from SP, and lets the user
 * open one or batch-submit all pending ones. The list reloads from ClockSignDataManager on start,
 * on pull-to-refresh, on load-more and whenever RECEIVER_ACTION is broadcast. initData registers
 * the receiver, and onDestroy unregisters it. A batch submit runs one clockCheck task per pending
 * record and reloads the list once the last task finishes.
 */
package com.selsanor.common.activity.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.OfflineClockSignAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.ClockSignDataManager;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineClockSignList extends BaseActivity {

	/**
	 * The detail screen and the batch submit broadcast this exact action after a submit; changing
	 * it here alone stops the list reloading.
	 */
	public static final String RECEIVER_ACTION = "com.selsanor.common.activity.offline.OfflineClockSignList";
	static final String TAG = "OfflineClockSignList";

	private CustomListView listview;
	private OfflineClockSignAdapter adapter;

	/**
	 * Created in initData; onDestroy unregisters it only if it was set.
	 */
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void initView() {
		setMyContentView(R.layout.offline_clocksign_list);
		topbar.setViewContent("离线数据管理", "批量提交");
		listview = (CustomListView) findViewById(R.id.listview);
		adapter = new OfflineClockSignAdapter(ctx);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				ClockSignDataManager mgr = new ClockSignDataManager(ctx);
				// Only records with status 0 for the stored uid, or "" if none is stored, are
				// submitted.
				batchSubmit(mgr.queryByUidAndStatus(SP.getSp(ctx).getString("uid", ""), 0));
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts header rows, so with one header a tap at position 3 maps to
				// adapter item 2.
				int pos = position - listview.getHeaderViewsCount();
				Intent intent = new Intent(ctx, OfflineClockSignDetail.class);
				intent.putExtra(OfflineClockSignDetail.EXTRA_CLOCKSIGN_BEAN,
						(ClockSignBean) adapter.getItem(pos));
				ctx.startActivity(intent);
			}
		});
		listview.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flag is ignored, so pull and load both reload the whole list.
				refreshData(0);
			}
		});
		listview.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData(0);
			}
		};
		// Registered before the first load so that submissions from this screen or the detail
		// screen trigger a reload.
		registerOwnReceiver(this, refreshReceiver,
				new IntentFilter(RECEIVER_ACTION));
		refreshData(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, List<ClockSignBean>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected List<ClockSignBean> doInBackground(Integer... params) {
				ClockSignDataManager manager = new ClockSignDataManager(ctx);
				return manager.queryByUid(SP.getSp(ctx)
						.getString("uid", ""));
			}

			@Override
			protected void onPostExecute(List<ClockSignBean> result) {
				dismissLoadingDialog();
				// A null result keeps the old list and shows the "no offline data" toast; an empty
				// list is set as is.
				if (result != null) {
					adapter.setList(result);
				} else {
					MyToast("没有离线数据");
				}
				// Runs in both branches so the pull indicator always ends.
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 批量提交: starts one task per pending record, all running at once. A null or empty list
	 * returns before any task starts.
	 */
	private void batchSubmit(List<ClockSignBean> list) {

		if (list == null || list.size() == 0) {
			return;
		}
		showLoadingDialog();

		// ids still awaiting a response; the last finished task reloads the list
		final List<String> tempList = new ArrayList<String>();
		for (int y = 0; y < list.size(); y++) {
			// Each entry is the id plus "#", and the matching task removes it when it finishes.
			tempList.add(list.get(y).getId() + "#");
		}

		for (int i = 0; i < list.size(); i++) {
			final ClockSignBean bean = list.get(i);
			// Tasks finish in no fixed order; each captures its own bean from this iteration.
			new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected HashMap<String, Object> doInBackground(
						Integer... params) {
					// Same arguments as the single submit, with each record's own clock type as
					// the flag.
					return DataProvider.clockCheck(ctx, bean.getClockType(),
							"",
							bean.getLng() + "," + bean.getLat(),
							1, bean.getRealTime(), bean.getImagePath(), bean.getRemark());
				}

				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					// Like the single submit, an "outtime" answer does not count as submitted.
					if (result != null && !result.containsKey("outtime")) {
						bean.setSubmitTime(System.currentTimeMillis());
						bean.setSubmitStatus(1);
						ClockSignDataManager mgr = new ClockSignDataManager(ctx);
						mgr.update(bean);
					}
					// The entry is removed whether or not the call succeeded, so a failed record
					// stays pending in the store but does not keep the loading dialog open.
					tempList.remove(bean.getId() + "#");
					// When the last entry is gone the dialog closes and the broadcast reaches this
					// screen's own receiver. Unlike the detail screen, there is no recheck and no
					// toast here.
					if (tempList.size() == 0) {
						dismissLoadingDialog();
						sendBroadcast(new Intent(
								OfflineClockSignList.RECEIVER_ACTION));
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			// Pairs with registerOwnReceiver in initData.
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

}
