/*
 * Shows one work plan for review and sends the reviewer's approve or reject decision. initData
 * reads the plan's id, date, hour code and type from the intent's "hashmap" extra and fills the
 * rows; refreshData then loads the content, status and cancel reason from the server with
 * scheduleInfo. The date and time pickers overwrite the date and time fields, and approval sends
 * those current values along with the optional note. On success the screen returns RESULT_OK and
 * closes.
 */
package com.selsanor.common.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.MyDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 计划评审-详情
 */
public class ScheduleApprovalDetail extends BaseActivity {
	/**
	 * The date and time rows can be tapped to change the values sent on approval; the approval row
	 * is the editable note.
	 */
	private ItemView itemviewDate,itemviewTime,itemviewObj,itemviewType,itemviewContent,itemviewStatus,itemviewCancelreason,itemviewApproval;
	private Button btnYes,btnNo;
	/**
	 * time holds an hour of day, or the codes 98 for morning and 99 for afternoon.
	 */
	private int type,time,status;
	private String name,obname,approvalStr = "";
	private int sid;
	/**
	 * Plan date in epoch milliseconds, taken from the extra and replaced when a new date is
	 * picked.
	 */
	private long date;
	@Override
	protected void initView() {
		setMyContentView(R.layout.schedule_approval_detail);
		topbar.setViewContent("工作计划审核-详情",null);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewTime = (ItemView) findViewById(R.id.itemview_time);
		itemviewObj = (ItemView) findViewById(R.id.itemview_obj);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);
		itemviewStatus = (ItemView) findViewById(R.id.itemview_status);
		itemviewCancelreason = (ItemView) findViewById(R.id.itemview_cancelreason);
		itemviewApproval = (ItemView) findViewById(R.id.itemview_approval);
		btnYes = (Button) findViewById(R.id.btn_yes);
		btnNo = (Button) findViewById(R.id.btn_no);
		itemviewDate.setViewContent("计划日期：",null,null);
		itemviewDate.setViewType(ItemView.TYPE_FOUR);
		itemviewDate.setLeftTextBold();
		itemviewTime.setViewContent("计划时间：",null,null);
		itemviewTime.setViewType(ItemView.TYPE_FOUR);
		itemviewTime.setLeftTextBold();
		itemviewObj.setViewContent("客户对象：",null,null);
		itemviewObj.setLeftTextBold();
		itemviewType.setViewContent("工作类型：",null,null);
		itemviewType.setLeftTextBold();
		itemviewContent.setViewContent("工作内容：",null,null);
		itemviewContent.setLeftTextBold();
		itemviewStatus.setViewContent("执行状态：",null,null);
		itemviewStatus.setLeftTextBold();
		itemviewCancelreason.setViewContent("撤销理由：",null,null);
		itemviewCancelreason.setLeftTextBold();
		itemviewApproval.setViewType(ItemView.TYPE_EDIT);
		itemviewApproval.setMiddleEditTextHint("选填");
	}
	@Override
	protected void initListener() {
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Approve sends decision code 1; the reject button below sends 2.
				approval(true);
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				approval(false);
			}
		});
		
		itemviewDate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				Calendar oldCalendar = Calendar.getInstance();
				// The picker opens on the currently held date rather than today.
				oldCalendar.setTimeInMillis(date);
				final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(ctx, oldCalendar);
				datePickerDialog.setButton("完成",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Calendar selectDate = Calendar.getInstance();
						// Only the year, month and day are replaced, so the stored millis keep the
						// current time of day; approval later formats only the day part.
						selectDate.set(datePickerDialog.getYear(), datePickerDialog.getMonth(), datePickerDialog.getDay());
						String dateStrTemp = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(selectDate.getTime());
						String dateStr = dateStrTemp+" "+MyTools.getWeek(selectDate.getTimeInMillis(),ScheduleApprovalDetail.this.ctx);
						date = selectDate.getTimeInMillis();
						itemviewDate.setViewContent(null, dateStr, null);
					}
				});
				datePickerDialog.show();
			}
		});
		itemviewTime.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// Two entries plus 17 hour entries: indexes 2 to 18 become "6点左右" to "22点左右".
				final String[] array = new String[19];
				array[0]="上午";
				array[1]="下午";
				for(int i=2;i<array.length;i++){
					array[i]=(i+4)+"点左右";
				}
				new AlertDialog.Builder(ctx)
				.setTitle("设定时间")
				.setItems(array, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						itemviewTime.setViewContent(null, array[which], null);
						// The first two choices map to the codes 98 and 99 that initData decodes
						// back to 上午 and 下午.
						if(which==0){
							time = 98;
						}else if(which==1){
							time = 99;
						}else{
							// Stripping every non-digit leaves the hour, e.g. which = 5 gives
							// "9点左右", then 9.
							String temp = Pattern.compile("[^0-9]").matcher(array[which]).replaceAll("");
							time = Integer.parseInt(temp);
						}
					}
				})
				.show();
			}
		});
	}
	@Override
	protected void initData() {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hashmap =  (HashMap<String, Object>) getIntent().getSerializableExtra("hashmap");
		// Each key must be present with the matching boxed type, or the cast or unboxing throws
		// and the screen fails to start.
		sid = (Integer) hashmap.get("sid");
		obname = (String) hashmap.get("obname");
		status = (Integer) hashmap.get("status");
		date = (Long) hashmap.get("date");
		type = (Integer) hashmap.get("type");
		name = (String) hashmap.get("name");
		time = (Integer) hashmap.get("time");
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		itemviewDate.setViewContent(null, format.format(hashmap.get("date"))+ " "+MyTools.getWeek((Long)hashmap.get("date"),ctx), null);
		String timeStr;
		if(time == 98){
			timeStr = "上午";
		} else if(time == 99) {
			timeStr = "下午";
		} else {
			// A plain hour shows as, for example, "14点", without the "左右" used in the picker.
			timeStr = time+"点";
		}
		itemviewTime.setViewContent(null, timeStr, null);
		itemviewObj.setViewContent(null, obname, null);
		// Types other than 1 to 3 leave the type row empty.
		switch (type) {
			case 1:
				itemviewType.setViewContent(null, "拜访", null);
				break;
			case 2:
				itemviewType.setViewContent(null, "维保", null);
				break;
			case 3:
				itemviewType.setViewContent(null, "巡店", null);
				break;
		}
		this.refreshData(0);
	}
	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void,HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.scheduleInfo(ctx,sid);
			}
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result!=null){
					// Each "#" in the content becomes an HTML line break, so "a#b" is shown on two
					// lines.
					String content = result.get("content").toString().replaceAll("#","<br/>");
					itemviewContent.getMiddleTextView().setText(Html.fromHtml(content));
					//计划状态：0表示未开始，3表示已完成，5表示已撤销，7表示被驳回；1表示进行中；4待审核；6撤销中
					int status = (Integer) result.get("status");
					String statusStr = "";
					switch (status) {
						case 0:
							statusStr = "未开始";
							break;
						case 1:
							statusStr = "进行中";
							break;
						case 3:
							statusStr = "已完成";
							break;
						case 4:
							statusStr = "待审核";
							break;
						case 5:
							statusStr = "已撤销";
							break;
						case 6:
							statusStr = "撤销中";
							break;
						case 7:
							statusStr = "被驳回";
							break;
					}
					itemviewStatus.setViewContent(null, statusStr, null);
					// The cancel-reason row becomes visible only for a non-empty reason; a missing
					// "reason" key throws on toString.
					if(!TextUtils.isEmpty(((result.get("reason").toString())))){
						itemviewCancelreason.setViewContent(null, result.get("reason").toString(), null);
						itemviewCancelreason.setVisibility(View.VISIBLE);
					}
				}else{
					// If the details cannot be loaded, the screen closes instead of allowing a
					// review.
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	private void approval(final boolean isAgree){
		// The note is read on the main thread before the request starts; an empty note is still
		// sent.
		approvalStr = itemviewApproval.getMiddleText();
		new LeAsyncTask<Integer, Void,HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				
				// The request uses a yyyy-MM-dd string built from the held date, e.g. a picked 5
				// March 2024 is sent as "2024-03-05".
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date date = new Date();
				date.setTime(ScheduleApprovalDetail.this.date);
				String dateStr = format.format(date);
				return isAgree?DataProvider.scheduleJudge(ctx,sid,1,dateStr,time,approvalStr):
						DataProvider.scheduleJudge(ctx,sid,2,dateStr,time,approvalStr);
			}
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if(result!=null){
					MyToast("操作成功");
					// RESULT_OK lets the calling screen know a decision was recorded; on a null
					// result the screen stays open.
					setResult(RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
