/*
 * Shows one offline attendance record passed in through the intent and lets the user submit it if
 * it is still pending. initData reads the serialized ClockSignBean and fills the rows. The submit
 * button calls refreshData with the record's clock type, which sends the record through
 * DataProvider.clockCheck. If the reply contains an "outtime" key, isCommitSuc makes a follow-up
 * clockRechecklog call. On success, either path marks the bean submitted, updates it through
 * ClockSignDataManager, shows a toast, finishes and broadcasts
 * OfflineClockSignList.RECEIVER_ACTION so the list reloads.
 */
package com.selsanor.common.activity.offline;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.ClockSignDataManager;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;
import com.selsanor.common.view.TopBarView;

import java.util.HashMap;

public class OfflineClockSignDetail extends BaseActivity {

	/**
	 * Key under which the list screen puts the Serializable ClockSignBean; initData finishes the
	 * activity when it is absent.
	 */
	public static final String EXTRA_CLOCKSIGN_BEAN = "extra_clocksign_bean";

	/**
	 * Set in initData and read by the submit and photo clicks; it is changed in place and saved
	 * once a submit succeeds.
	 */
	private ClockSignBean bean;

	/**
	 * Kept as a field, like the submit-date row and the button, because initData switches its
	 * visibility by submit status.
	 */
	private SubtitleView subtitleSuc;

	private ItemView itemviewType;
	private ItemView itemviewDate;
	private ItemView itemviewStatus;

	private ItemView itemviewPhoto;

	private ItemView itemviewSubmitDate;
	private Button btnSubmit;

	@Override
	protected void initView() {
		setMyContentView(R.layout.offline_clocksign_detail);
		topbar.setViewContent("离线数据管理",null);

		SubtitleView subtitleOffline = (SubtitleView) findViewById(R.id.subtitle_offline);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewStatus = (ItemView) findViewById(R.id.itemview_status);

		SubtitleView subtitleDmt = (SubtitleView) findViewById(R.id.subtitle_dmt);
		itemviewPhoto = (ItemView) findViewById(R.id.itemview_photo);

		subtitleSuc = (SubtitleView) findViewById(R.id.subtitle_suc);
		itemviewSubmitDate = (ItemView) findViewById(R.id.itemview_submit_date);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		subtitleOffline.setViewContent("离线数据信息");
		subtitleDmt.setViewContent("多媒体信息");
		subtitleSuc.setViewContent("提交成功信息");

		// Rows get their labels here with empty values; initData fills in the values later.
		itemviewType.setViewContent("数据类型：", "", null);
		itemviewDate.setViewContent("创建时间：", "", null);
		itemviewStatus.setViewContent("当前状态：", "", null);

		itemviewPhoto.setViewContent("照片数据：", "", null);

		itemviewSubmitDate.setViewContent("确认时间：", "", null);
	}

	@Override
	protected void initListener() {
		topbar.setBackBtnClickListener(new TopBarView.MyBackBtnCallback() {
			@Override
			public void onBackBtnClick() {
				OfflineClockSignDetail.this.finish();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record's own clock type is the flag, which refreshData forwards to
				// clockCheck and also uses to pick the success toast.
				refreshData(bean.getClockType());
			}
		});

		itemviewPhoto.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				final Dialog dialog = new Dialog(ctx, R.style.dialog_full_screen);
				ImageView iv = new ImageView(ctx);
				iv.setBackgroundColor(0xffd2d2d2);
				ImageLoader.getInstance().displayImage(
						"file://" + bean.getImagePath(), iv);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(iv);
				dialog.show();
			}
		});
	}

	@Override
	protected void initData() {
		// Without the extra the activity finishes and bean stays null, so none of the rows are
		// filled.
		if (!getIntent().hasExtra(EXTRA_CLOCKSIGN_BEAN)) {
			finish();
		} else {
			bean = (ClockSignBean) getIntent().getSerializableExtra(
					EXTRA_CLOCKSIGN_BEAN);
			// Types 1 and 2 are start-of-work and end-of-work attendance and 9 is the location
			// sign-in; any other value leaves the type row blank.
			switch (bean.getClockType()) {
			case 1:
				itemviewType.setViewContent(null, "离线考勤签到（上班考勤）", null);
				break;
			case 2:
				itemviewType.setViewContent(null, "离线考勤签到（下班考勤）", null);
				break;
			case 9:
				itemviewType.setViewContent(null, "离线考勤签到（位置签到）", null);
				break;
			}
			itemviewDate.setViewContent(null,
					MyTools.formatTime3(bean.getRealTime()), null);
			// Status 1 shows the submit time and hides the button; any other value counts as
			// pending, shows the button and hides the success section.
			if (bean.getSubmitStatus() == 1) {
				itemviewStatus.setViewContent(null, "已提交", null);
				itemviewStatus.setMiddleColor(0xff4869d9);
				btnSubmit.setVisibility(View.GONE);
				subtitleSuc.setVisibility(View.VISIBLE);
				itemviewSubmitDate.setViewContent(null,
						MyTools.formatTime3(bean.getSubmitTime()), null);
			} else {
				itemviewStatus.setViewContent(null, "待提交", null);
				itemviewStatus.setMiddleColor(0xffe88300);
				btnSubmit.setVisibility(View.VISIBLE);
				subtitleSuc.setVisibility(View.GONE);
				itemviewSubmitDate.setVisibility(View.GONE);
			}
			// The photo row switches to TYPE_FOUR only when an image path exists.
			if (!TextUtils.isEmpty(bean.getImagePath())) {
				itemviewPhoto.setViewType(ItemView.TYPE_FOUR);
				itemviewPhoto.setViewContent(null, "有", null);
			} else {
				itemviewPhoto.setViewContent(null, "无", null);
			}
		}
	}

	@Override
	protected void refreshData(final int flag) {
		// Submits the shown record rather than reloading anything; the loading dialog opened here
		// stays up into isCommitSuc on an "outtime" reply.
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Location is sent as "lng,lat", so lng 116.4 and lat 39.9 give "116.4,39.9"; the
				// empty string and the 1 are passed unchanged.
				return DataProvider.clockCheck(ctx, flag,
						"",
						bean.getLng() + "," + bean.getLat(),
						1, bean.getRealTime(), bean.getImagePath(), bean.getRemark());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (result != null) {
					// An "outtime" reply is not treated as success here; the dialog stays open and
					// isCommitSuc decides.
					if (result.containsKey("outtime")) {
						isCommitSuc(flag);
					} else {
						// Records the local submit time and status 1 so that the list and this
						// screen show the record as submitted.
						bean.setSubmitTime(System.currentTimeMillis());
						bean.setSubmitStatus(1);
						ClockSignDataManager mgr = new ClockSignDataManager(ctx);
						mgr.update(bean);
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
						}
						finish();
						// Reaches the list's receiver, which reloads its records from the store.
						sendBroadcast(new Intent(
								OfflineClockSignList.RECEIVER_ACTION));
					}
				} else {
					// A null result only closes the dialog; the record stays pending and no
					// message is shown.
					dismissLoadingDialog();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Follow-up for an "outtime" reply: any non-null clockRechecklog result for the same flag is
	 * saved as a success, just as in the direct path, while null leaves the record pending.
	 */
	private void isCommitSuc(final int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.clockRechecklog(ctx,flag);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				// Closes the dialog opened in refreshData whatever the outcome.
				dismissLoadingDialog();
				if (result != null) {
					bean.setSubmitTime(System.currentTimeMillis());
					bean.setSubmitStatus(1);
					ClockSignDataManager mgr = new ClockSignDataManager(ctx);
					mgr.update(bean);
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
					}
					finish();
					sendBroadcast(new Intent(
							OfflineClockSignList.RECEIVER_ACTION));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

}
