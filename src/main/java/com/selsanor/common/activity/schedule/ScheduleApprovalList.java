/*
 * Shows a paged list of schedule entries for approval, loaded in the background through
 * DataProvider.scheduleList and filtered by a date or an employee picked in other screens.
 * initView binds an empty adapter, and initData starts the first load. The listeners and
 * onActivityResult set pageCurrent and the filter fields before calling refreshData. Page 1
 * replaces both the adapter rows and listDataCurrent, while later pages append to both. The footer
 * is shown or hidden according to whether a full page came back.
 */
package com.selsanor.common.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TopBarView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ScheduleApprovalList extends BaseActivity{

	static final String TAG = "ScheduleApprovalList";
	private CustomListView listview;
	/**
	 * Next page to request, counted from 1. Every refresh or filter change resets it to 1, and
	 * each load-more raises it by one.
	 */
	private int pageCurrent = 1;
	private MyBaseAdapter adapter;
	/**
	 * Mirrors the adapter rows so a click can look up the tapped map. It stays null until the
	 * first non-null result arrives.
	 */
	private ArrayList<HashMap<String, Object>> listDataCurrent;
	/**
	 * Both filters are sent on every request and neither clears the other, so choosing a date
	 * after an employee filters by both. Each is null until chosen.
	 */
	private String selectedDate;
	private String selectedUuid;
	private static final int REQUESTCODE_SELECT_DATE = 0;
	private static final int REQUESTCODE_SELECT_EMPLOYE = 1;
	private static final int REQUESTCODE_DETAIL = 2;



	@Override
	protected void initView() {
		setMyContentView(R.layout.schedule_approval_list);

		topbar.setViewContent("工作计划-审核", "\ue617");
		listview = (CustomListView) findViewById(R.id.listview);

		// The adapter starts empty so the list view has an adapter before the first fetch
		// finishes.
		adapter = new MyBaseAdapter(new ArrayList<HashMap<String,Object>>(), ctx, TAG);
		listview.setAdapter(adapter);

	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {

				String[] array = {"按时间筛选","按员工筛选"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setItems(array, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
						{
							Intent intent = new Intent(ctx, ScheduleCalendar.class);
							intent.putExtra("isFromApprovalList", true);
							startActivityForResult(intent, REQUESTCODE_SELECT_DATE);
						}
							break;
						case 1:
						{
							Intent intent = new Intent(ctx, ScheduleEmployeList.class);
							startActivityForResult(intent, REQUESTCODE_SELECT_EMPLOYE);
						}
							break;
						default:
							break;
						}
					}

				});
				builder.show();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listDataCurrent != null && listDataCurrent.size() != 0) {
					// Click positions count any header rows of the list view, so the header count
					// is subtracted to get the data index. With one header, a click at position 3
					// reads item 2.
					int pos = position - listview.getHeaderViewsCount();
					Intent intent = new Intent(ctx, ScheduleApprovalDetail.class);
					// The whole row map goes to the detail screen, and the cast holds because
					// HashMap implements Serializable.
					intent.putExtra("hashmap", (Serializable) listDataCurrent.get(pos));
					startActivityForResult(intent, REQUESTCODE_DETAIL);
				}
			}

		});

		listview.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageCurrent = 1;
				refreshData(0);
			}
		});

		listview.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// The page is raised before the fetch so the task asks for the next page.
				// onPostExecute lowers it again if that fetch returns null.
				pageCurrent ++;
				refreshData(0);
			}
		});

	}

	@Override
	protected void initData() {
		refreshData(0);
	}

	@Override
	protected void refreshData(final int type) {

		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				// pageCurrent and both filters are read from the fields when the worker thread
				// runs, not captured when refreshData is called.
				return DataProvider.scheduleList(ctx, 0, 2, selectedDate, pageCurrent, selectedUuid);
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// An empty result replaces the list too, so a filter with no matches shows none.
				if (result != null) {
					if (pageCurrent == 0) {
						adapter.setListData(result);
						listDataCurrent = result;
					}
					else if (pageCurrent == 1) {
						adapter.setListData(result);
						listDataCurrent = result;
					}
					else if (pageCurrent > 1 && listDataCurrent != null){
						adapter.addListData(result);
						listDataCurrent.addAll(result);
					}
					// a short page means there is nothing more to load
					if (result.size() < (listview.loadItemNum)) {
						listview.removeFooter();
					}
					else {
						listview.addFooter();
					}
					adapter.notifyDataSetChanged();
				}
				else if (pageCurrent > 1) {
					// A failed load-more steps back, so the next one asks for the same page.
					pageCurrent --;
				}
				// Runs even for a null result so the pull-to-refresh indicator always resets.
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SELECT_DATE) {
			Calendar calSelected = (Calendar) data.getSerializableExtra("date");

			Date date = calSelected.getTime();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// Turns the chosen calendar day into a zero-padded year-month-day string, which is the
			// form the filter is sent in.
			selectedDate = format.format(date);

			pageCurrent = 1;
			refreshData(0);
		}
		else if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SELECT_EMPLOYE) {
			selectedUuid = data.getStringExtra("uuid");
			pageCurrent = 1;
			refreshData(0);
		}
		else if (resultCode == RESULT_OK && requestCode == REQUESTCODE_DETAIL) {
			// A RESULT_OK from the detail screen reloads the first page with the current filters.
			pageCurrent = 1;
			refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
