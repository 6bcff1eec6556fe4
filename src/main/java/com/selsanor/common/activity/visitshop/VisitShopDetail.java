/*
 * Shows one shop-visit task, identified by the stuuid extra, and lets the user start or end it.
 * initData reads the extras and calls refreshData, whose background task fetches the task with
 * DataProvider.storeInfo and fills the rows. The task status decides which action button and
 * whether the location row appear. onResume and the row's refresh button each request a one-off
 * location fix, and onLocationChanged writes the outcome into the location row. start and end send
 * the last known address and coordinates to the server and close the screen with RESULT_OK on
 * success.
 */
package com.selsanor.common.activity.visitshop;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.VisitShopTabView;

import java.util.HashMap;

public class VisitShopDetail extends BaseActivity {

	private VisitShopTabView vTabView;
	
	private String stuuid;
	private String shname;
	private ItemView itemviewName;
	private ItemView itemviewDate;
	private ItemView itemviewType;
	private ItemView itemviewStartTime;
	private ItemView itemviewEndTime;
	private ItemView itemviewContent;
	private ItemView itemviewAddr;
	private Button btnStart;
	private Button btnEnd;

	/**
	 * Shop coordinates and address from the storeInfo result; both stay null until the first load
	 * succeeds, which is why the name row's click handler returns early while either is null.
	 */
	private String obloc;
	private String obaddr; 
	
	private int uidSelected;
	@Override
	protected void initView() {
		setMyContentView(R.layout.visitshop_detail);
		topbar.setViewContent("巡店任务-详情", null);
		
		vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewStartTime = (ItemView) findViewById(R.id.itemview_start_time);
		itemviewEndTime = (ItemView) findViewById(R.id.itemview_end_time);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);
		itemviewAddr = (ItemView) findViewById(R.id.itemview_addr);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnEnd = (Button) findViewById(R.id.btn_end);
		
		// Placeholder shown until onLocationChanged reports the fix requested in onResume.
		itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewAddr.setRightButtonBackground(R.drawable.icon_refresh);
		itemviewAddr.setLeftTextBold();
	}

	@Override
	protected void initListener() {
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				start();
			}
		});
		
		btnEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				end();
			}
		});
		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
			@Override
			public void onRightBtnClick(View v) {
				// Puts the placeholder back before asking for a new fix, so the old address is not
				// shown while the fix is pending.
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});
		itemviewName.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				if (obloc == null || obaddr == null) {
					return;
				}
				// Intent.getIntent parses an intent URI, and startActivity throws if no installed
				// app handles it; both failures land in the catch and are only logged, so the tap
				// then does nothing visible.
				try {
					// obloc is "lng,lat"; the map wants "lat,lng"
					Intent intent = Intent.getIntent("intent://map/marker?location="+ obloc.split(",")[1] +","+ obloc.split(",")[0] +"&title="+ Uri.encode(shname) +"&content="+ Uri.encode(obaddr) +"&coord_type=bd09ll&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	@Override
	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		vTabView.init(VisitShopTabView.TYPE_DETAIL, this, shname, stuuid);
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		// The task result is a map keyed by field name; a null result leaves every row as initView
		// set it, with the location row still waiting for a fix.
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.storeInfo(ctx, stuuid);
			}
			
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// These reads call toString or cast without null checks, so the result must
					// hold obloc, obaddr, oname, date, type, content, status, start and end.
					obloc = result.get("obloc").toString();
					obaddr = result.get("obaddr").toString();
					String oname = result.get("oname").toString();
					// Both an empty name and the literal text "null" hide the object row instead
					// of showing a blank or "null" value.
					if (TextUtils.isEmpty(oname)||oname.equals("null")) {
						itemviewName.setVisibility(View.GONE);
					}else{
						itemviewName.setViewContent("巡店对象：", oname, null);
					}
					itemviewDate.setViewContent("设定日期：", result.get("date").toString(), null);
					int type = (Integer) result.get("type");
					// Only types 1 and 2 have labels; any other value leaves the type row unset.
					if (type == 1) {
						itemviewType.setViewContent("巡店类型：", "现场巡店", null);
					}else if(type == 2){
						itemviewType.setViewContent("巡店类型：", "计划巡店", null);
					}	
					String content = result.get("content").toString();
					if (TextUtils.isEmpty(content)|| content.equals("null")) {
						itemviewContent.setViewContent("巡店内容：", "未填写", null);
					}else{
						itemviewContent.setViewContent("巡店内容：", content, null);
					}
					int status = (Integer) result.get("status");
					// Status 0 shows only Start, 1 shows only End, and 3 hides both; any other
					// status, such as 2, leaves the buttons as the layout set them.
					switch (status) {
					case 0:
						btnStart.setVisibility(View.VISIBLE);
						btnEnd.setVisibility(View.GONE);
						break;
						
					case 1:
						btnStart.setVisibility(View.GONE);
						btnEnd.setVisibility(View.VISIBLE);
						break;
						
					case 3:
						btnStart.setVisibility(View.GONE);
						btnEnd.setVisibility(View.GONE);
						break;
					}
					// Coordinates are only needed to start a task, so the location row is shown
					// only for status 0.
					if (status == 0) {
						itemviewAddr.setVisibility(View.VISIBLE);
					}else {
						itemviewAddr.setVisibility(View.GONE);
					}
					// A start time of 0 means the task has no start yet and hides the row; the
					// cast requires the map to hold a Long, not an Integer.
					long startTime = (Long) result.get("start");
					if (startTime != 0) {
						itemviewStartTime.setViewContent("开始时间：", MyTools.formatTime(startTime), null);
						itemviewStartTime.setVisibility(View.VISIBLE);
					}else{
						itemviewStartTime.setVisibility(View.GONE);
					}
					long endTime = (Long) result.get("end");
					if (endTime != 0) {
						itemviewEndTime.setViewContent("结束时间：", MyTools.formatTime(endTime), null);
						itemviewEndTime.setVisibility(View.VISIBLE);
					}else{
						itemviewEndTime.setVisibility(View.GONE);
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	@Override 
	protected void onLocationChanged(int errorCode, double lat, double lng, String addr) { 
		// A nonzero code shows the failure with its number, e.g. code 62 gives "定位失败(62)"; zero
		// shows the resolved address.
		if (errorCode != 0){ 
			itemviewAddr.setViewContent("当前位置：", "定位失败("+ errorCode +")", null);
		}else{ 
			itemviewAddr.setViewContent("当前位置：", addr, null);
		}

	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	/**
	 * Posts the start request with the last cached fix from SXBLocationHelper rather than waiting
	 * for a new one, so the address sent is whatever onResume or the refresh button last obtained.
	 */
	private void start(){
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.storeStart(ctx,stuuid,addr,loc);
			}
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// Result 1 is success: RESULT_OK lets the caller react before this screen
					// closes. Result 2 means a repeated submit, and 3 means the device is outside
					// the allowed area.
					if((Integer)result.get("result")==1){
						setResult(RESULT_OK);
						finish();
						MyToast("巡店任务开始,计时已开始");
					}else if((Integer)result.get("result")==2){
						MyToast("重复提交");
					}else if((Integer)result.get("result")==3){
						MyToast("因为超区无法开始任务");
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	/**
	 * Ends the task the same way as start, using the last cached fix as its location.
	 */
	private void end(){
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.storeEnd(ctx,stuuid,addr,loc);
			}
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					// Result 1 is success; 2 means the task has not started, 3 means photos must
					// be collected first, and 4 means the device is outside the allowed area.
					if((Integer)result.get("result")==1){
						setResult(RESULT_OK);
						finish();
						MyToast("成功完成任务");
					}else if((Integer)result.get("result")==2){
						MyToast("任务还未开始,请检查任务状态");
					}else if((Integer)result.get("result")==3){
						MyToast("无法完成,需要先采集照片");
					}else if((Integer)result.get("result")==4){
						MyToast("因为超区无法完成任务");
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
}
