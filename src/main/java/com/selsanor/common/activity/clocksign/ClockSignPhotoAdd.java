/*
 * Lets the user take an attendance or location-sign photo with the system camera, stamp it, and
 * submit it with the last known location. initData checks the "flag" extra (1, 2 or 9), builds a
 * timestamped jpg path under the root for that flag and launches the camera. onActivityResult
 * loads, rotates, watermarks and overwrites that file. The submit button calls refreshData only
 * once both a bitmap and a location exist; a timeout answer leads to isCommitSuc, and a failed
 * check offers to store the record offline through ClockSignDataManager. mImgPath, mResultBitmap,
 * location and mFlag are shared across these steps, and cameraPath carries the pending photo path
 * across recreation.
 */
package com.selsanor.common.activity.clocksign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsanor.common.CommonValue;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.ClockSignDataManager;
import com.selsanor.common.location.SXBLocation;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.ImageTools;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;

import java.io.File;
import java.util.HashMap;

/** 
 * 考勤拍照
 */
public class ClockSignPhotoAdd extends BaseActivity {
	
	private static final String TAG = "ClockSignPhotoAdd";
	private Button btnSubmit;
	private ImageView ivPreview;
	private ItemView itemviewLoc, itemviewMark;
	private Bitmap mResultBitmap;
	private String mImgPath;
	/**
	 * Stays -1 when no usable "flag" extra arrives, and initData then finishes the activity.
	 */
	private int mFlag = -1;
	/**
	 * Set once the watermarked image is written, so a later result for the same file is not
	 * stamped a second time.
	 */
	private boolean mIsHaveSaved;
	/**
	 * Filled from the "location" extra or by onLocationChanged; submitting and offline saving both
	 * require it to be non-null.
	 */
	private SXBLocation location;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.clocksign_photoadd);
		
		topbar.setViewContent(getString(R.string.image_submit), null);
		
		ivPreview = (ImageView) findViewById(R.id.iv_preview);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		itemviewLoc = (ItemView) findViewById(R.id.itemview_loc);
		
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		
		itemviewLoc.setViewContent(getString(R.string.shooting_location), null, null);
		itemviewLoc.setMiddleTextSize(12f);
		
		itemviewMark.setViewContent(getString(R.string.photos_remarks), null, null);
		itemviewMark.setMiddleEditTextHint(getString(R.string.enter_the_photo_comment));
	}

	@Override
	protected void initListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo is checked before the location; a missing location requests one more
				// single fix instead of submitting.
				if (mResultBitmap == null) {
					MyToast(R.string.hint_please_take_pictures);
				}
				else if (location == null) {
					MyToast(R.string.hint_please_wait_acquire_location);
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				}
				else {
					refreshData(mFlag);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// With no extras at all, the flag can't be read, so the screen closes at once.
		if (getIntent().getExtras() == null) {
			MyToast(R.string.parameter_error);
			finish();
		}
		else {
			// 接收参数
			if (getIntent().hasExtra("flag")) {
				mFlag = getIntent().getIntExtra("flag", -1);
			}
			if (getIntent().hasExtra("location")) {
				location = (SXBLocation)getIntent().getSerializableExtra("location");
			}
			// Reached both when the extra is absent and when it is explicitly -1.
			if (mFlag == -1) {
				MyToast(R.string.parameter_error);
				finish();
			}
			else {
				// 是否SD卡可用
				if (!MyTools.isSDCardEnable()) {
					MyToast(R.string.sd_card_is_not_available);
					finish();
				}
				else {
					String checkPath = "";
					// Only 1, 2 and 9 choose a root; any other flag leaves checkPath unset before
					// it goes to filePathCheck.
					switch (mFlag) {
					case 1:
						checkPath = CommonValue.IMAGE_ROOTPATH_START_WORK;
						break;
					case 2:
						checkPath = CommonValue.IMAGE_ROOTPATH_STOP_WORK;
						break;
					case 9:
						checkPath = CommonValue.IMAGE_ROOTPATH_LOC_SIGN;
						break;
					default:
						break;
					}
					
					//判断path是否可以
					if (MyTools.filePathCheck(ctx, checkPath, true)) {
						switch (mFlag) {// 考勤拍照
						case 1:
							// The path is the root, a date folder, then "temp" plus the current
							// millis and ".jpg", so each shot gets its own file within that day's
							// folder.
							mImgPath = CommonValue.IMAGE_ROOTPATH_START_WORK + MyTools.getDateStrOnly2() + File.separator + "temp" + System.currentTimeMillis() + ".jpg";
							btnSubmit.setText(R.string.confirm_and_submit_photos_attendance);
							break;
						case 2:
							mImgPath = CommonValue.IMAGE_ROOTPATH_STOP_WORK + MyTools.getDateStrOnly2() + File.separator + "temp" + System.currentTimeMillis() + ".jpg";
							btnSubmit.setText(R.string.confirm_and_submit_photos_attendance);
							break;
						case 9:// 位置签到
							mImgPath = CommonValue.IMAGE_ROOTPATH_LOC_SIGN + MyTools.getDateStrOnly2() + File.separator + "temp" + System.currentTimeMillis() + ".jpg";
							btnSubmit.setText(R.string.confirm_and_submit_photos_sign);
							break;
						default:
							break;
						}
						
						// Recreated while its camera is open: that camera's photo is awaited.
						if (cameraPath != null) {
							mImgPath = cameraPath;
							return;
						}
						MLog.i(TAG, "构造的mImgPath：" + mImgPath);
						File imgFile = new File(mImgPath);
						File imgParentFile = imgFile.getParentFile();
						// The camera app writes straight to EXTRA_OUTPUT, so the day folder has to
						// exist before launch.
						if (!imgParentFile.exists()) {
							imgParentFile.mkdirs();
						}
						//启动相机
						Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
						startActivityForResult(icap, 1);
						// Set only after launch and cleared at the top of onActivityResult.
						cameraPath = mImgPath;
					}
					else {
						MyToast(R.string.unable_to_create_a_path_to_taking_pictures);
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void onLocationChanged(int result, double lat, double lng, String addr) {
		// A non-zero result shows its code in the location row, and location keeps whatever value
		// it had.
		if (result != 0) {
			itemviewLoc.setViewContent(null, "定位失败(" + result + ")", null);
		}
		else {
			//保存定位信息
			location = SXBLocationHelper.getInstance(ctx).getLocationLast();
			itemviewLoc.setViewContent(null, addr + getString(R.string.nearby), null);
		}
	}

	@Override
	protected void refreshData(final int flag) {
		// Uploads on a background task, with a loading dialog shown until an answer arrives.
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Address and lng/lat come from the helper's last fix rather than the location
				// field, and the time sent is the moment of submission.
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String lnglat = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.clockCheck(ctx, flag, addr, lnglat, 
						0, System.currentTimeMillis(), mImgPath, itemviewMark.getMiddleText().toString());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (result != null) 
				{
					//先判断是否有超时
					if (result.containsKey("outtime")) 
					{
						//调用查询接口查看是否提交成功
						isCommitSuc(flag);
					} 
					else {
						dismissLoadingDialog();
						switch (flag) {
						case 1:
							MyToast(R.string.successful_attendance_at_work);
							break;
						case 2:
							MyToast(R.string.work_attendance_success);
							break;
						case 9:
							MyToast(R.string.location_attendance_success);
							break;
						default:
							break;
						}
						finish();
					}
				}
				else {
					// A null result only closes the dialog, leaving the screen open for another
					// try.
					dismissLoadingDialog();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume requests one fresh location fix, including the resume after returning from
		// the camera.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cleared first so that any result, successful or not, ends the wait for that camera.
		cameraPath = null;
		// Without a photo there is nothing to submit, so a cancelled camera closes the screen.
		if (resultCode != RESULT_OK) {
			MLog.i(TAG, "拍照返回结果非RESULT_OK");
			finish();
		}
		else {
			MLog.i(TAG, "onActivityResult的imagePath：" + mImgPath);
			File imgFile = new File(mImgPath);
			if (imgFile.exists()) {
				// Scaled down with bounds of 600 and 800, then passed with the file path to
				// degreeImage.
				Bitmap bitmap = ImageTools.zoomImage(mImgPath, 600, 800);
				mResultBitmap = ImageTools.degreeImage(bitmap, mImgPath);
				// 显示
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				// Stamping needs a non-empty address; without one the unstamped preview is shown,
				// the file is left as taken, and mIsHaveSaved stays false.
				if (!TextUtils.isEmpty(addr) && mResultBitmap != null && !mIsHaveSaved) {
					String typeStr = "";
					switch (mFlag) {
					case 1:
						typeStr = getString(R.string.work_attendance_photo);
						break;
					case 2:
						typeStr = getString(R.string.work_attendance_photo_xiaban);
						break;
					case 9:
						typeStr = getString(R.string.location_sign_pictures);
						break;
					default:
						break;
					}
					
					Bitmap waterMarkBitmap = ImageTools.addWaterMarkForClockSign(mResultBitmap, MyTools.getDateStr1(), 
							addr + getString(R.string.nearby), 
							SP.getSp(ctx).getString("name", ""), typeStr);
					ivPreview.setImageBitmap(waterMarkBitmap);
					// 保存
					ImageTools.saveImage(waterMarkBitmap, mImgPath);
					// 添加拍摄地Exif信息
					MyTools.addExifInfo(mImgPath, 
							SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude() + "," +
							SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
					// 标记已保存，避免重复保存
					mIsHaveSaved = true;
				}
				else {
					ivPreview.setImageBitmap(mResultBitmap);
				}
			}
			else {
				// Logs whether the SD card was usable before closing, since the photo file is
				// missing.
				if (MyTools.isSDCardEnable()) {
					MLog.printLogFile(TAG + "，拍照文件不存在,SD卡可用。");
				}
				else {
					MLog.printLogFile(TAG + "，拍照文件不存在,SD卡不可用。");
				}
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 查询提交是否成功
	 */
	private void isCommitSuc(final int flag)
	{
		// Asks the server whether the timed-out submission for this flag arrived; any non-null
		// answer counts as success and closes the screen, while null leads to the offline dialog.
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.clockRechecklog(ctx, flag);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				// Closes the loading dialog that refreshData left open on timeout.
				dismissLoadingDialog();
				if (result != null) 
				{
					switch (flag) {
					case 1:
						MyToast(R.string.successful_attendance_at_work);
						break;
					case 2:
						MyToast(R.string.work_attendance_success);
						break;
					case 9:
						MyToast(R.string.location_attendance_success);
						break;
					default:
						break;
					}
					finish();
				}
				else 
				{
			        //显示离线考勤窗口
			        showOfflineClockSign();
				}
				
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * 离线考勤
	 */
	private void showOfflineClockSign()
	{		
        // Without a location nothing is shown, and the screen stays open after the loading dialog
        // has closed.
        if(location != null)
        {
        	final AlertDialog alertDialog = new AlertDialog.Builder( ctx )
        		 	.setTitle("提示")
        		 	.setMessage("网络连接失败")
		            .setPositiveButton("离线考勤", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// The stored record has offlineFlag 1 and submitStatus 0, and its time
							// is the location's own fix time rather than the submit time.
							MyToast("离线考勤成功");
				            //数据入库
				            ClockSignBean clockBean = new ClockSignBean();
				            
				            clockBean.setImagePath(mImgPath);
				            clockBean.setClockType(mFlag);
				            
				            clockBean.setLat(location.getLatitude());
				            clockBean.setLng(location.getLongitude());
				            clockBean.setOfflineFlag(1);
				            clockBean.setRealTime(location.getTime());
				            clockBean.setRemark(itemviewMark.getMiddleText().toString());
				            clockBean.setUid(SP.getSp(ctx).getString("uid", ""));
				            clockBean.setSubmitStatus(0);
				            ClockSignDataManager manager = new ClockSignDataManager(ctx);
				            manager.insert(clockBean);
				            finish();
						}
					})
					.setNeutralButton("重新提交", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Repeats the submit button's checks before retrying the upload.
							if (mResultBitmap == null) {
								MyToast(R.string.hint_please_take_pictures);
							}
							else if (location == null) {
								MyToast(R.string.hint_please_wait_acquire_location);
								LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
							}
							else {
								refreshData(mFlag);
							}
						}
					})
		            .setNegativeButton("稍后再试", null)
		            .create();
	     
	        // The third button has no listener, so it only dismisses the dialog and leaves the
	        // screen open.
	        alertDialog.show();
        }
	}
}
