/*
 * Lists business forms in one of two views, chosen by two radio buttons: current (status 1) or
 * history (status 2). Tapping a row opens FormDetail, and the top bar action offers creating a
 * form or opening the approval list. The radios, pull-down, load-more, the refresh broadcast and
 * an OK result from a started screen all call refreshData. refreshData fetches the whole list for
 * the current isCheckHistory value off the main thread and replaces the adapter's data. mode
 * defaults to 1 and can be replaced by an intent extra before the first fetch.
 */
package com.selsanor.common.activity.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 业务表单列表
 */
public class FormList extends BaseActivity {

	static final String TAG = "FormList";
	
	private RadioButton radioCurrent,radioHistory,radioTj;
	private CustomListView listview;
	private MyBaseAdapter adapter; //list的适配器
	
	private boolean isCheckHistory; //是否查看历史，默认false,
	private ArrayList<HashMap<String,Object>> listDataCurrent;
	
	/**
	 * Sent both to formList and to FormDetail; initData may replace it from the mode extra.
	 */
	private int mode = 1;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.form_list);	
		topbar.setViewContent("业务表单", "操作");
		
		radioCurrent = (RadioButton) findViewById(R.id.radio_current);
		radioHistory = (RadioButton) findViewById(R.id.radio_history);
		
		listview=(CustomListView)findViewById(R.id.listview);
		
		adapter=new MyBaseAdapter(new ArrayList<HashMap<String,Object>>(), ctx, TAG);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				String[] array = { "创建表单", "表单审核" };
				new AlertDialog.Builder(ctx).setTitle("功能")
						.setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Creating is started for a result, so a successful create reloads
								// this list; the approval list is started without one, so it never
								// reaches onActivityResult here.
								switch (which) {
								case 0:
									Intent intent=new Intent(ctx, FormCreate.class);
									startActivityForResult(intent, 0);
									break;
								case 1: 
									Intent intentApproval=new Intent(ctx, FormApprovalList.class);
									startActivity(intentApproval);
									break;
								default:
									break;
								}
							}
						}).show();
			}
		});
		
		radioCurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each radio listener acts only when its button becomes checked, so the button
				// that loses its check does not start a second fetch.
				if(isChecked){
					isCheckHistory=false;
					refreshData(0);
				}
			}
		});
		
		radioHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isCheckHistory=true;
					refreshData(0);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listDataCurrent!=null && listDataCurrent.size()!=0){
					// Subtracts the list's header views so the position indexes listDataCurrent;
					// with one header, position 1 becomes row 0.
					position=position-listview.getHeaderViewsCount();
					int fr_id=(Integer) listDataCurrent.get(position).get("fr_id");
					Intent intent=new Intent(ctx, FormDetail.class);
					// These literal keys hold the same values as FormDetail's EXTRA_ constants.
					intent.putExtra("extra_fr_id", fr_id);
					intent.putExtra("extra_mode", mode);
					// The detail status matches the list being shown: 2 for history and 1 for
					// current, the same values passed to formList.
					if(isCheckHistory){
						intent.putExtra("extra_status", 2);
					}else{
						intent.putExtra("extra_status", 1);
					}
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
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		// The hasExtra check keeps the default of 1 when the intent carries no mode.
		if(getIntent().hasExtra("mode")){
			mode = getIntent().getIntExtra("mode", 1);
		}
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
				if(isCheckHistory){
					// isCheckHistory is read here on the background thread, when the fetch
					// actually runs.
					return DataProvider.formList(ctx, 2, mode);
				}else{
					return DataProvider.formList(ctx, 1, mode);
				}

			}
			
			@Override
			protected void onPostExecute(ArrayList<HashMap<String,Object>> result) {
				dismissLoadingDialog();
				if(result!=null && result.size()!=0){
					adapter.setListData(result);
					listDataCurrent=result;
					adapter.notifyDataSetChanged();
				}else{
					// An empty or null result clears the shown rows but leaves listDataCurrent
					// unchanged.
					adapter.getListData().clear();
					adapter.notifyDataSetChanged();
				}
				
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onReceiveRefreshBroadcast() {
		refreshData(0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			MLog.i(TAG,"创建成功，刷新列表");
			// Any OK result reloads the list, whether it comes from FormCreate or from FormDetail.
			refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
