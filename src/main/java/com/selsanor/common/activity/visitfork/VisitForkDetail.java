/*
 * An Android screen that shows one visit task, loaded by the uuid it was started with, and lets
 * the user start it, finish it or hand it over to another employee. initData reads the extras and
 * calls refreshData, which fetches the task in the background and uses its status to pick which
 * buttons, top-bar action and address row are shown. Each radio tab opens a sibling screen with
 * the same extras. onResume asks for a one-time location fix, and the result comes back through
 * onLocationChanged into the address row. Handover runs through getUserList, which can open nested
 * picker dialogs until an entry of type 2 triggers yijiaoTask.
 */
package com.selsanor.common.activity.visitfork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitForkDetail extends BaseActivity{
	private ItemView itemviewName , itemviewDate , itemviewType , itemviewContent;
	
	/**
	 * Set only from the intent in initData. uuid goes to every server call and every screen opened
	 * from here, while oname goes only to the create, photo, detail and brief screens.
	 */
	private String uuid,oname;
	/**
	 * Holds the uid of the last picked dialog entry; each use also passes that uid on directly as
	 * an argument.
	 */
	private int uidSelected;
	private Button btnFinish , btnYijiao;
	private RadioButton radioDetail , radioPhoto , radioBrief , radioPanDian , radioOrder;
	private ItemView itemviewAddr;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_detail);
		// The top-bar action starts out opening VisitForkCreate (see initListener). refreshData
		// replaces that listener with patrolStart when the task status is 0.
		topbar.setViewContent("业务拜访" , "\ue61c");
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);
		itemviewAddr = (ItemView) findViewById(R.id.itemview_addr);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnYijiao = (Button) findViewById(R.id.btn_yijiao);
		radioDetail = (RadioButton) findViewById(R.id.radio_detail);
		radioPhoto = (RadioButton) findViewById(R.id.radio_photo);
		radioBrief = (RadioButton) findViewById(R.id.radio_brief);
		radioPanDian = (RadioButton) findViewById(R.id.radio_pandian);
		radioOrder = (RadioButton) findViewById(R.id.radio_order);
		itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewAddr.setRightButtonBackground(R.drawable.icon_refresh);
		itemviewAddr.setLeftTextBold();
		
		// Marks the detail tab as the current one. If radioDetail's listener were already
		// attached, this check would relaunch the screen.
		radioDetail.setChecked(true);
		radioPhoto.setChecked(false);
		radioBrief.setChecked(false);
		radioPanDian.setChecked(false);
		radioOrder.setChecked(false);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback(){

			@Override
			public void onActionBtnClick() {
				// Finishes this screen before starting the create screen, so the two are not
				// stacked.
				finish();
				Intent intent = new Intent(ctx, VisitForkCreate.class);
				intent.putExtra("oname", oname);
				intent.putExtra("uuid", uuid);
				ctx.startActivity(intent);
			}});
		btnFinish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finishTask();
			}});
		
		btnYijiao.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The picker starts at id -1. Entries of type 1 or 3 reload it with their own uid.
				getUserList(-1);
			}});
		
		radioPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Photo, brief and detail replace this screen, while pandian and order open on
					// top of it.
					finish();
					Intent intent = new Intent(ctx, VisitForkPhotoList.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}});
		
		radioDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					finish();
					// Relaunches this same class with the same extras, which runs initData and
					// reloads the task.
					Intent intent = new Intent(ctx, VisitForkDetail.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}});
		
		radioBrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					finish();
					Intent intent = new Intent(ctx, VisitForkBrief.class);
					intent.putExtra("oname", oname);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}});
		
		radioPanDian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Only uuid is passed here, and this screen stays underneath the pandian
					// screen.
					Intent intent = new Intent(ctx, VisitForkPanDian.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}});
		
		radioOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					Intent intent = new Intent(ctx, VisitForkOrder.class);
					intent.putExtra("uuid", uuid);
					ctx.startActivity(intent);
				}
			}});
		
		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener(){

			@Override
			public void onRightBtnClick(View v) {
				// Resets the text before a fresh one-shot request; the answer arrives through
				// onLocationChanged.
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}});
	}
	
	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		refreshData(0);
	}
	
	@Override
	protected void onLocationChanged(int errorCode , double lat , double lng , String addr){
		// Any nonzero code is a failure shown with its number, so code 62 gives "定位失败(62)". Code 0
		// shows the returned address.
		if(errorCode != 0){
			itemviewAddr.setViewContent("当前位置：", "定位失败("+errorCode+")", null);
		}else{
			itemviewAddr.setViewContent("当前位置：", addr, null);
		}
	}

	@Override
	protected void refreshData(int flag) {
		// flag is not read; every call loads the same uuid through DataProvider.patrolInfo.
		new LeAsyncTask<Integer , Void , HashMap<String , Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.patrolInfo(ctx, uuid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// On a null result the loading dialog still closes, but the views keep their
				// earlier text.
				if(result != null){
					itemviewName.setViewContent("拜访对象：", result.get("oname").toString(), null);
					itemviewDate.setViewContent("设定日期：", result.get("date").toString(), null);
					// Only types 1 and 2 have labels; any other value leaves the type row as it
					// was.
					int type = (Integer) result.get("type");
					if(type == 1){
						itemviewType.setViewContent("拜访类型：", "现场拜访", null);
					}else if(type == 2){
						itemviewType.setViewContent("拜访类型：", "计划拜访", null);
					}
					String content = result.get("content").toString();
					// An empty content string is shown as "未填写" rather than as a blank row.
					if(!TextUtils.isEmpty(content)){
						itemviewContent.setViewContent("任务内容：", content, null);
					}else{
						itemviewContent.setViewContent("任务内容：", "未填写", null);
					}
					int status = (Integer) result.get("status");
					// Status 3 hides both the finish and handover buttons, and any other status
					// shows them.
					if(status == 3){
						btnFinish.setVisibility(View.GONE);
						btnYijiao.setVisibility(View.GONE);
					}else{
						btnFinish.setVisibility(View.VISIBLE);
						btnYijiao.setVisibility(View.VISIBLE);
					}
					// At status 0 the top-bar action becomes "开始" and calls patrolStart, replacing
					// the create-screen listener set in initListener.
					if(status == 0){
						topbar.setViewContent("业务拜访", "开始");
						topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback(){

							@Override
							public void onActionBtnClick() {
								patrolStart();
							}});
					}
					// The address row is shown only at status 0, the same status that offers the
					// start action.
					if(status == 0){
						itemviewAddr.setVisibility(View.VISIBLE);
					}else{
						itemviewAddr.setVisibility(View.GONE);
					}
				}
				super.onPostExecute(result);
			}}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for a location once on each resume, so returning to the screen updates the address
		// row.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	
//**********************************
// 任务完成
//**********************************
	private void finishTask(){
		new LeAsyncTask<Integer , Void , HashMap<String , Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Reads the last known address and longitude/latitude string on the background
				// thread and sends them with uuid to patrolEnd.
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.patrolEnd(ctx, uuid, addr, loc);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// Only code 1 broadcasts VisitForkList.RECEIVER_ACTION and closes the screen.
					// Codes 2 to 4 show a reason and keep it open, and any other code shows
					// nothing.
					if((Integer) result.get("result") == 1){
						ctx.sendBroadcast(new Intent(VisitForkList.RECEIVER_ACTION));
						finish();
						MyToast("成功完成任务");
					}else if((Integer) result.get("result") == 2){
						MyToast("任务还未开始,请检查任务状态");
					}else if((Integer) result.get("result") == 3){
						MyToast("无法完成,需要先采集照片");
					}else if((Integer) result.get("result") == 4){
						MyToast("因为超区无法完成任务");
					}
				}
				super.onPostExecute(result);
			}}.execute();
	}
	
//***********************************
// 移交
//***********************************
	private void yijiaoTask(final int uid){
		new LeAsyncTask<Integer , Void , HashMap<String , Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Sends the task uuid and the uid picked in getUserList's dialog.
				return DataProvider.patrolTranse(ctx, uuid, uid);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// Only default 1 is a handover; any other code keeps the screen open.
					if((Integer) result.get("default") == 1){
						ctx.sendBroadcast(new Intent(VisitForkList.RECEIVER_ACTION));
						finish();
						MyToast("成功移交任务");
					}else{
						MyToast("移交任务失败");
					}
				}
				super.onPostExecute(result);
			}}.execute();
	}
	
//***********************************
// 获取员工列表
//***********************************
	private void getUserList(final int id){
		new LeAsyncTask<Integer , Void , ArrayList<HashMap<String , Object>>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				// id is -1 on the first call and the picked entry's uid on nested calls; the last
				// argument is always 1.
				return DataProvider.userStuff(ctx, id, 1);
			}

			@Override
			protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null or empty list shows a wait message and no dialog.
				if(result == null || result.size() == 0){
					MyToast("请等待获取员工列表");
				}else{
					// An entry whose type is not 1, 2 or 3 is labelled too (picking it does nothing),
					// and the indexes line up with result for the click handler.
					String[] array = new String[result.size()];
					for(int i = 0 ; i < result.size() ; i++){
						int type = (Integer) result.get(i).get("type");
						switch (type) {
						case 1:
							array[i] = (String) result.get(i).get("name");
							break;
						case	2:
							array[i] = (String) result.get(i).get("name");
							break;
						case	3:
							array[i] = (String) result.get(i).get("name");
							break;
						default:
							array[i] = (String) result.get(i).get("name");
							break;
						}
					}
					
					new AlertDialog.Builder(ctx).setTitle("选择员工").setItems(array, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The index which points into result, because array was filled in the
							// same order. Type 1 or 3 opens another list for that uid, type 2
							// hands the task over, and other types do nothing. For example,
							// picking a type 1 entry with uid 15 calls getUserList(15). Picking a
							// type 2 entry with uid 42 in that list then calls yijiaoTask(42).
							int selectedType = (Integer) result.get(which).get("type");
							switch(selectedType){
							case 1:
								uidSelected = (Integer) result.get(which).get("uid");
								getUserList(uidSelected);
								break;
							case 2:
								uidSelected = (Integer) result.get(which).get("uid");
								yijiaoTask(uidSelected);
								break;
							case 3:
								uidSelected = (Integer) result.get(which).get("uid");
								getUserList(uidSelected);
								break;
							}
						}
					}).show();
				}
				super.onPostExecute(result);
			}}.execute();
	}
	
//***********************************
// 计时开始
//***********************************
	private void patrolStart(){
		new LeAsyncTask<Integer , Void , HashMap<String , Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Uses the same last-known location source as finishTask.
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.patrolStart(ctx, uuid, addr, loc);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// Code 1 only shows a toast; the screen is not refreshed, so the top bar still
					// offers the start action.
					if((Integer) result.get("result") == 1){
						MyToast("拜访任务开始,计时已开始");
					}else if((Integer) result.get("result") == 2){
						MyToast("重复提交");
					}else if((Integer) result.get("result") == 3){
						MyToast("因为超区无法开始任务");
					}
				}
				super.onPostExecute(result);
			}}.execute();
	}
}
