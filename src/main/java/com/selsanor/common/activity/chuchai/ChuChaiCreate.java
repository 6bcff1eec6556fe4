/*
 * Collects a trip report (start date, end date, destination and an optional remark) and submits
 * it. Each date picker writes its choice twice: as display text in its row and as milliseconds in
 * start or end, which stay 0 until a date is picked. The submit button checks those fields before
 * calling refreshData, which sends them on a background task. When the reply is not a duplicate,
 * it broadcasts ChuChaiList.RECEIVER_ACTION so listening lists can reload, then closes.
 */
package com.selsanor.common.activity.chuchai;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 创建出差申请
 *
 */

public class ChuChaiCreate extends BaseActivity {

	private ItemView itemviewStardate,itemviewEnddate,itemviewPurpose,itemviewMark;
	private SubtitleView subtitle;
	private Button btnSubmit;

	/** 出差起止时间（毫秒） */
	private long start,end;

	@Override
	protected void initView() {
		setMyContentView(R.layout.chuchai_create);
		topbar.setViewContent("我的出差", null);
		subtitle  = (SubtitleView) findViewById(R.id.subtitle);
		itemviewStardate  = (ItemView) findViewById(R.id.itemview_stardate);
		itemviewEnddate  = (ItemView) findViewById(R.id.itemview_enddate);
		itemviewPurpose = (ItemView) findViewById(R.id.itemview_purpose);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		subtitle.setViewContent("创建一个出差报备：");
		itemviewStardate.setViewContent("开始日期：", "", null);
		itemviewEnddate.setViewContent("结束日期：", "", null);
		itemviewPurpose.setViewContent("目的地：", "", null);
		itemviewMark.setViewContent("报备附注：", "", null);

		itemviewPurpose.setMiddleEditTextHint("请输入目的地城市名称，多个城市由逗号隔开");
		itemviewMark.setMiddleEditTextHint("选填");

	}

	@Override
	protected void initListener() {
		itemviewStardate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				Calendar nowDate = Calendar.getInstance();
				new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, so 1 is added, and single digits are
						// zero-padded. For example, monthOfYear 2 and dayOfMonth 5 display as 03
						// and 05.
						String month = "" + (monthOfYear + 1);
						if ((monthOfYear + 1) < 10) {
							month = "0" + (monthOfYear + 1);
						}

						String day = "" + dayOfMonth;
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						}
						itemviewStardate.setViewContent(null, year + "年" + month
								+ "月" + day + "日", null);

						/** 将所选日期转化成毫秒 */
						Calendar selectDate = Calendar.getInstance();
						// Start is set to 00:01:00 of the chosen day in the device time zone.
						// set() leaves the millisecond field at the current clock's value.
						selectDate.set(year, monthOfYear, dayOfMonth, 0, 1, 0);
						start = selectDate.getTimeInMillis();
					}
				}, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH),
						nowDate.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		itemviewEnddate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				Calendar nowDate = Calendar.getInstance();
				new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String month = "" + (monthOfYear + 1);
						if ((monthOfYear + 1) < 10) {
							month = "0" + (monthOfYear + 1);
						}

						String day = "" + dayOfMonth;
						if (dayOfMonth < 10) {
							day = "0" + dayOfMonth;
						}
						itemviewEnddate.setViewContent(null, year + "年" + month
								+ "月" + day + "日", null);

						/** 将所选日期转化成毫秒 */
						Calendar selectDate = Calendar.getInstance();
						// End is set to 23:59:00, so picking the same day for both dates still
						// gives start < end and passes the submit check.
						selectDate.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
						end = selectDate.getTimeInMillis();
					}
				}, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH),
						nowDate.get(Calendar.DAY_OF_MONTH)).show();

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The form is refused when either date is unset or the destination is blank; the
				// remark is optional.
				if((start == 0||end == 0)||(TextUtils.isEmpty(itemviewPurpose.getMiddleText())))
				{
					MyToast("请填写完整内容");
					return;
				}
				// Because of the 00:01 and 23:59 times, this fails only when the end day is before
				// the start day.
				if(start > end || start == end)
				{
					MyToast("出差开始日期必须小于结束日期");
					return;
				}
				// Here refreshData submits the form rather than loading data.
				refreshData(0);
			}
		});

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				// The destination and remark texts are read inside the background task. start and
				// end are the values the pickers stored.
				return DataProvider.tripSubmit(ctx, start, end,
						itemviewPurpose.getMiddleText(), itemviewMark.getMiddleText());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result leaves the form open with no message, so the user can submit
				// again.
				if(result != null){
					// The "default" entry must be present and an Integer, because unboxing a
					// missing value throws. Code 2 means a report already covers the same period;
					// any other code counts as success.
					int ret = (int) result.get("default");
					if(ret == 2)
					{
						MyToast("相同时段已存在出差报备，请勿重复报备");
					}else
					{
						MyToast("出差报备成功，请留意管理员批复。");
						ctx.sendBroadcast(new Intent(ChuChaiList.RECEIVER_ACTION));
						finish();

					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
