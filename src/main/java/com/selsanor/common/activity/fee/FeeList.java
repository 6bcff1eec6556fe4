/*
 * Lists the user's fee claims page by page and leads to the create, approve and detail screens.
 * initData reads fee_cfo_mode: mode 1 gives the top-bar action a two-choice dialog, and any other
 * mode goes straight to FeeCreate. The same value is sent to DataProvider.feeList along with
 * pageCurrent. Pull-to-refresh and the broadcast receiver reset pageCurrent to 1 and reload, while
 * load-more raises it first. refreshData replaces the rows for page 1 and appends them for later
 * pages. listDataCurrent keeps the rows handed to the adapter so a tap can pass that claim's
 * fields to FeeDetail.
 */
package com.selsanor.common.activity.fee;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeeList extends BaseActivity {
	/**
	 * FeeDetail sends this action after a delete; the receiver registered in initData reloads page
	 * 1 when it arrives.
	 */
	public final static String RECEIVER_ACTION = "com.selsanor.common.activity.fee.FeeList";

	static final String TAG = "FeeList";
	private CustomListView listview;
	private MyBaseAdapter adapter;
	private boolean isFeeCFO;
	private BroadcastReceiver refreshReceiver;

	/**
	 * This is the page sent with the next fetch. The listeners change it, and refreshData reads it
	 * when its background work runs.
	 */
	private int pageCurrent = 1;//默认为1
	private ArrayList<HashMap<String, Object>> listDataCurrent;

	@Override
	protected void initView() {
		this.setMyContentView(R.layout.fee_list);
		topbar.setViewContent("费用申报", null);

		listview = (CustomListView) findViewById(R.id.listview);
		adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(),
				ctx, "FeeList");
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				if (isFeeCFO) {
					String[] items = { "审批费用申报", "创建费用申报" };
					new AlertDialog.Builder(ctx).setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										startActivity(new Intent(ctx,FeeApprovalList.class));
										break;
									case 1:
										startActivity(new Intent(ctx,FeeCreate.class));
										break;
									}
								}
							}).show();

				} else {
					Intent intent = new Intent(ctx, FeeCreate.class);
					ctx.startActivity(intent);
				}

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Taps that arrive before any rows have loaded are ignored.
				if (listDataCurrent == null || listDataCurrent.size() == 0) {
					return;
				}
				// position includes the list's header views, so they are subtracted; e.g. with one
				// header, position 1 is the first claim.
				int pos = position - listview.getHeaderViewsCount();

				String name = (String) listDataCurrent.get(pos).get("name");
				// id, date and status are unboxed, so each row must hold them as Integer, Long and
				// Integer.
				int id = (Integer) listDataCurrent.get(pos).get("id");
				long date = (Long) listDataCurrent.get(pos).get("date");
				String amount = (String) listDataCurrent.get(pos).get("amount");
				int status = (Integer) listDataCurrent.get(pos).get("status");

				Intent intent = new Intent(ctx, FeeDetail.class);
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				intent.putExtra("date", date);
				intent.putExtra("amount", amount);
				intent.putExtra("status", status);
				ctx.startActivity(intent);
			}

		});
		
		//下拉刷新
		listview.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageCurrent = 1;
				refreshData(0);
			}
		});
		
		//加载
		listview.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				pageCurrent += 1;
				refreshData(0);
			}
		});
		
	}

	@Override
	protected void initData() {

		// Only a value of 1 enables the approver menu; any other value, including the default 0,
		// offers creation alone.
		int cfoMode = SP.getSp(ctx).getInt("fee_cfo_mode", 0);
		if (cfoMode == 1) {
			isFeeCFO = true;
		} else {
			isFeeCFO = false;
		}

		if (isFeeCFO) {
			topbar.setViewContent(null, "操作");
		} else {
			topbar.setViewContent(null, "\ue61c");
		}

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				pageCurrent = 1;
				refreshData(0);
			}
		};

		// onDestroy unregisters this receiver.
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
				// This sends the raw fee_cfo_mode value, read again here, and whatever pageCurrent
				// holds when the task runs.
				return DataProvider.feeList(ctx, SP.getSp(ctx).getInt(
						"fee_cfo_mode", 0), pageCurrent);
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void onPostExecute(
					final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// On success, page 0 or 1 replaces the rows and a later page is appended. A later
				// page is dropped if listDataCurrent is still null.
				if(result!=null) {
					//更新数据
					if(pageCurrent==0) {
						adapter.setListData(result);
						listDataCurrent = result;
					} else if(pageCurrent==1) {
						adapter.setListData(result);
						listDataCurrent = result;
					} else if(pageCurrent>1 && listDataCurrent!=null) {
						adapter.addListData(result);
						listDataCurrent.addAll(result);
					}
					
					//更新列表底部
					if(result.size()<listview.loadItemNum) {
						// This branch is reached when a page has fewer than loadItemNum rows, e.g.
						// 7 against 10, so no further page is offered. A full page keeps the
						// footer.
						listview.removeFooter();
					} else {
						listview.addFooter();
					}
					
					//刷新列表
					adapter.notifyDataSetChanged();
				} else if(pageCurrent>1) {
					// A failed load-more steps back, so the next one asks for the same page.
					pageCurrent -= 1;
				}
				
				// This runs on success and on failure, so the refresh indicator stops either way.
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// The check covers the case where initData never created the receiver.
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);

		super.onDestroy();
	}
}
