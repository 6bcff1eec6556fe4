/*
 * Shows the forms fetched with status 1 and mode 2 as a pull-to-refresh list, and opens FormDetail
 * for a tapped row. The first load, pull-down, load-more, the refresh broadcast and an OK result
 * from the detail screen all call refreshData. refreshData fetches the whole list off the main
 * thread and puts it in the adapter. Item clicks read rows from listDataCurrent, which holds the
 * same list as the adapter.
 */
package com.selsanor.common.activity.form;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FormApprovalList extends BaseActivity {

	static final String TAG = "FormApprovalList";
	
	private CustomListView listview;
	private MyBaseAdapter adapter; //list的适配器
	
	/**
	 * Only a non-empty fetch replaces this, so it stays null until the first one.
	 */
	private ArrayList<HashMap<String,Object>> listDataCurrent;
	
	/**
	 * Sent both to DataProvider.formList and to FormDetail, so the list and the detail page use
	 * the same mode.
	 */
	private int mode = 2;
	private int status = 1;//以下是获取待办状态的表单列表，所以status是1
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.form_approval_list);	
		topbar.setViewContent("待审核的业务表单", null);
		
		listview=(CustomListView)findViewById(R.id.listview);
		
		adapter=new MyBaseAdapter(new ArrayList<HashMap<String,Object>>(), ctx, TAG);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(listDataCurrent!=null && listDataCurrent.size()!=0){
					// ListView positions include header views, so subtracting them gives the index
					// in listDataCurrent; with one header, position 3 becomes index 2.
					position=position-listview.getHeaderViewsCount();
					// The cast expects fr_id to be stored as an Integer in each row map.
					int fr_id=(Integer) listDataCurrent.get(position).get("fr_id");
					Intent intent=new Intent(ctx, FormDetail.class);
					intent.putExtra(FormDetail.EXTRA_FR_ID, fr_id);
					intent.putExtra(FormDetail.EXTRA_MODE, mode);
					intent.putExtra(FormDetail.EXTRA_STATUS, status);//从审核列表进入也应该传递审核状态值
					startActivityForResult(intent, 0);
				}
			}
		});

		//listview相关
		listview.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData(0);
			}
		});

		listview.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Loading more fetches the full list again, not a next page; the flag argument is
				// not used.
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		refreshData(0);
	}

	@Override
	protected void onReceiveRefreshBroadcast() {
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String,Object>> doInBackground(Integer... arg0) {
				//在这里进行请求网络数据
				return DataProvider.formList(ctx, status, mode);
			}
			
			@Override
			protected void onPostExecute(ArrayList<HashMap<String,Object>> result) {
				dismissLoadingDialog();
				// A null or empty result clears the adapter's existing list instead of replacing
				// it.
				if(result!=null && result.size()!=0){
					adapter.setListData(result);
					listDataCurrent=result;
					adapter.notifyDataSetChanged();
				}else{
					adapter.getListData().clear();
					adapter.notifyDataSetChanged();
				}

				listview.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
