/*
 * Attendance screen that clocks a user in (flag 1) or out (flag 2), or records a location sign-in
 * (flag 9), using the latest location fix shown on a map. Location callbacks fill the `location`
 * field, and each button refuses to submit until that field is set. refreshData then picks one of
 * three routes from stored preferences: the photo screen, the memo web page, or a direct network
 * submission. A response containing "outtime" triggers a recheck, and if the recheck fails the
 * user may save the punch locally for later upload or retry with the remembered button type.
 */
package com.selsanor.common.activity.clocksign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.ClockSignDataManager;
import com.selsanor.common.location.SXBLocation;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MapHelper;
import com.selsanor.common.util.NetworkManager;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.TopBarView;

import java.util.HashMap;

public class ClockSign extends BaseActivity{
	protected static final String TAG = "ClockSign";
	private Button btnLoc, btnStartWork, btnLocSign, btnStopWork;
	/**
	 * Stays null until the first successful location callback, and is also the source of the
	 * offline record's coordinates and timestamp.
	 */
	private SXBLocation location;
	/**
	 * Remembers which button was last pressed (1, 9 or 2), because the offline-save and retry
	 * dialog runs after two network calls and has no click of its own to read the flag from.
	 */
	private int lastClickType = 0;//上次点击的类型

	@Override
	protected void initView() {
		setMyContentView(R.layout.clocksign);
		topbar.setViewContent("考勤签到", "\ue61b");
		btnLoc = (Button) findViewById(R.id.btn_loc);
		btnStartWork = (Button) findViewById(R.id.btn_onwork_clock);
		btnLocSign = (Button) findViewById(R.id.btn_loc_sign);
		btnStopWork = (Button) findViewById(R.id.btn_offwork_clock);
		
		mMapView =  (MapView)findViewById(R.id.bmapView);
		MapHelper.getInstance().initMyLocation(mMapView);
		// Zoom 17 is applied once, at view setup.
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			
			@Override
			public void onActionBtnClick() {
				btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
				// Forces a single fresh location request and shows the network hint in the
				// location button until the callback replaces it.
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});
		
		btnStartWork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a fix nothing is submitted: the user is told to wait and a one-off
				// location request is issued, so a tap after the callback arrives will go through.
				if(location != null){
					lastClickType = 1;
					refreshData(1);
				}else{
					MyToast("请等待获取位置...");
					btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				}
			}
		});
		
		btnLocSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(location != null){
					lastClickType = 9;
					refreshData(9);
				}else{
					MyToast("请等待获取位置...");
					btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				}
			}
		});
		
		btnStopWork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(location != null){
					lastClickType = 2;
					refreshData(2);
				}else{
					MyToast("请等待获取位置...");
					btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				}
			}
		});
	}

	@Override
	protected void initData() {
		btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
	}

	@Override
	protected void onLocationChanged(int errorCode, double lat, double lng, String addr) {
		// A nonzero error code leaves `location` untouched, so an earlier fix stays usable for
		// submission.
		if(errorCode != 0){
			btnLoc.setText("定位失败("+errorCode+")" );
		}else {
			// The lat and lng parameters go unused; both the stored fix and the map marker come
			// from the helper's last location.
			location = SXBLocationHelper.getInstance(ctx).getLocationLast();
			MapHelper.getInstance().updateMyLocation(mMapView,
					SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude(),
					SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
			btnLoc.setText(addr);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests a new fix every time the screen returns to the foreground, for example after
		// coming back from the photo or web screen.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	
	@Override
	protected void refreshData(final int flag) {
		
		// Routes are tried in order: picsign equal to 1 sends every flag to the photo screen;
		// otherwise memosign equal to 1 with flag 9 (and picsign exactly 0) opens the memo page;
		// anything else is submitted directly. Example: picsign 0, memosign 1 and flag 1 takes the
		// direct submission.
		if(SP.getSp(ctx).getInt("picsign", 0) == 1){
			String dialogTitle = "";
			switch (flag) {
			case 1:
				dialogTitle = "照片考勤";
				break;
			case 2:
				dialogTitle = "照片考勤";
				break;
			case 9:
				dialogTitle = "照片签到";
				break;
			default:
				break;
			}
			// Single-entry dialog; tapping the entry passes the flag and the current `location` to
			// ClockSignPhotoAdd.
			final String[] array = {"使用相机提交一张照片"};
			new AlertDialog.Builder(ctx).setTitle(dialogTitle).setItems(array,
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	Intent intent = new Intent(ctx, ClockSignPhotoAdd.class);
							intent.putExtra("flag", flag);
							intent.putExtra("location", location);
							startActivity(intent);
							dialog.dismiss();
				        }
				}).show();
		
	
		}else if(SP.getSp(ctx).getInt("picsign", 0)== 0 && SP.getSp(ctx).getInt("memosign", 0) == 1&& flag == 9){
			//说明走的是备忘录签到
			Intent intent = new Intent(ctx, MyWebViewActivity.class);
			// The address is URL-encoded for the query string, while the lng/lat string is
			// appended exactly as the helper returns it.
			intent.putExtra("extra_api", "clock/memosign?addr="+Uri.encode(SXBLocationHelper.getInstance(ctx).getAddressLast())+""
					+ "&loc="+SXBLocationHelper.getInstance(ctx).getLngLatStrLast());
			ctx.startActivity(intent);
		}else{
			new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){

				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}
				@Override
				protected HashMap<String, Object> doInBackground(Integer... params) {
					// Reads the helper's latest address and lng/lat, which may be newer than the
					// `location` field checked by the button, and stamps the request with the
					// current system time.
					String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
					String lnglat = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
					
					return DataProvider.clockCheck(ctx, flag, addr, lnglat, 0, System.currentTimeMillis(), null, null);
				}
				
				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					// On the "outtime" path the loading dialog stays open and isCommitSuc
					// dismisses it once the recheck ends.
					if(result != null){
						if(result.containsKey("outtime")){//如果网络返回的json里面含有outtime
							//再次确认是否提交成功
							isCommitSuc(flag);
						}else{
							dismissLoadingDialog();
							switch (flag) {
							case 1:
								MyToast("上班考勤成功!");
								break;
							case 2:
								MyToast("下班考勤成功!");
								break;
							case 9:
								MyToast("位置签到成功!");
								break;
							default:
								break;
							}
						}
					}else{
						// A null result only closes the loading dialog; no message is shown.
						dismissLoadingDialog();
					}
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	
	}
	
	/**
	 * Recheck after a response flagged "outtime": a non-null result counts as success and shows
	 * the same toast as the direct path, while a null result offers offline storage.
	 */
	private void isCommitSuc(final int flag){//检查是否提交成功的接口
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){

			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.clockRechecklog(ctx, flag);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result != null){
					switch (flag) {
					case 1:
						MyToast("上班考勤成功!");
						break;
					case 2:
						MyToast("下班考勤成功!");
						break;
					case 9:
						MyToast("位置签到成功!");
						break;
					default:
						break;
					}
				}else{
					//直接搞个Dialog弹出来
					showOfflineClockSign();
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	private void showOfflineClockSign(){
		// The dialog appears only when a fix with a nonzero timestamp exists, because that
		// timestamp becomes the stored record's real time; otherwise nothing is shown.
		if(location != null && location.getTime() != 0){
			Dialog alertDialog = new AlertDialog.Builder(ctx).
					setTitle("提示").
					setMessage("网络连接失败").
					setPositiveButton("离线考勤", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyToast("离线考勤成功");
							// Saves the punch locally with offline flag 1 and submit status 0,
							// using the fix time and coordinates rather than the moment of the
							// tap.
							ClockSignBean clockBean = new ClockSignBean();
							clockBean.setClockType(lastClickType);
							clockBean.setLat(location.getLatitude());
							clockBean.setLng(location.getLongitude());
							clockBean.setOfflineFlag(1);
							clockBean.setRealTime(location.getTime());
							clockBean.setUid(SP.getSp(ctx).getString("uid", ""));
							clockBean.setSubmitStatus(0);
							
							ClockSignDataManager manager = new ClockSignDataManager(ctx);
							manager.insert(clockBean);
						}
					}).setNeutralButton("重新提交", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry repeats the full route choice in refreshData with the
							// remembered flag, so preference changes since the first tap take
							// effect.
							if(location != null){
								refreshData(lastClickType);
							}else{
								MyToast("请等待获取位置...");
								btnLoc.setText(NetworkManager.getLocationNetworkHint(ctx));
								LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
							}
						}
					}).
					setNegativeButton("稍后再试", null).
					create();
			alertDialog.show();
		}
	}

}
