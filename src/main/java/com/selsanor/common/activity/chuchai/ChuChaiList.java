/*
 * Shows the user's business-trip list, fetched on a background task through DataProvider.tripList
 * and bound to the ListView with MyBaseAdapter. A stored "level" preference of 1 marks a manager.
 * Managers get a top-bar action that offers either creating a trip or opening the approval list,
 * while other users go straight to creation. The list is reloaded at startup, on any
 * RECEIVER_ACTION broadcast, and whenever an activity result comes back with RESULT_OK.
 */
package com.selsanor.common.activity.chuchai;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ChuChaiList extends BaseActivity {
	public static final String RECEIVER_ACTION = "com.selsanor.common.activity.chuchai.ChuChaiList";
	private ListView listView;
	/**
	 * Set in initData from the stored level, and read on every action-button tap, so it decides
	 * both the top-bar label and whether a chooser dialog appears.
	 */
	private boolean isManager;
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void initView() {
		setMyContentView(R.layout.chuchai_list);
		topbar.setViewContent("我的出差", null);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				// Managers get a two-entry chooser: index 0 opens trip creation and index 1 opens
				// the approval list.
				if(isManager){//管理员
					final String[] array = {"创建我的出差", "审批出差报备"};
					new AlertDialog.Builder(ctx).setItems(array,
						    new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            switch(which){
						            case 0:
						            	startActivity(new Intent(ctx, ChuChaiCreate.class));
						            	break;
						            case 1:
						            	startActivity(new Intent(ctx, ChuChaiApprovalList.class));
						            	break;
						            default:
						                break;
						            }
						        }
					}).show();
				}else{//非管理员
					startActivity(new Intent(ctx, ChuChaiCreate.class));
				}
			}
			
		});
	}

	@Override
	protected void initData() {
		// Only a level of exactly 1 counts as manager; a missing key defaults to 0, which makes
		// the user a non-manager.
		int level = SP.getSp(ctx).getInt("level", 0);
		if(level == 1){
			isManager = true;
		}else{
			isManager = false;
		}
		if(isManager){
			topbar.setViewContent(null,  "操作");
		}else{
			topbar.setViewContent(null,  "\ue61c");
		}
		
		refreshData(0);
		refreshReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData(0);
			}
		};
		// Registered once here and removed in onDestroy. Any of the app's broadcasts with
		// RECEIVER_ACTION reloads the whole list. The null check in onDestroy covers the activity
		// ending before initData ran.
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(RECEIVER_ACTION));
	}

	@Override
	protected void refreshData(int flag) {
		// The flag argument is ignored: every call fetches DataProvider.tripList with the fixed
		// argument 1 off the UI thread and then swaps in a new adapter.
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				return DataProvider.tripList(ctx, 1);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// On a null result the adapter is not replaced, so a failed load keeps whatever
				// rows were already shown.
				if(result != null){
					listView.setAdapter(new MyBaseAdapter(result, ctx, "ChuChaiList"));
				}
				super.onPostExecute(result);
			}
			
		}.execute();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancellation, leaves the list as it is.
		if(resultCode == RESULT_OK){
			refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if(refreshReceiver != null){
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
	
	

}
