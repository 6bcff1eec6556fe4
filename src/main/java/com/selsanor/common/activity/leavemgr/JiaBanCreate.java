/*
 * Form for filing an overtime request, either by whole days (leaveMode 0) or by clock times on a
 * chosen day (leaveMode 9). initListener attaches date or time pickers according to leaveMode, so
 * the mode must be read in initView before listeners are set. The pickers store start, end and
 * selectedDate as epoch milliseconds, and 0 means "not picked". Submit checks both are set and
 * start is earlier, then refreshData sends everything through DataProvider.lvSubmit and maps the
 * returned code to a message. For any other leaveMode no start or end picker is attached, so
 * submit always reports the form as incomplete.
 */
package com.selsanor.common.activity.leavemgr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class JiaBanCreate extends BaseActivity {
	private ItemView itemviewSelectDate;//选择日期
	private ItemView itemviewStardate;//开始日期
	private ItemView itemviewEnddate;//结束日期
	private ItemView itemviewMark;//备注
	private SubtitleView subtitle;
	private Button btnSubmit;

	private int leaveMode;//加班 按天还是按小时来记
	/**
	 * Day that hour-mode times are placed on; initData sets it to now in mode 9, and it stays 0 in
	 * mode 0 where its row is hidden.
	 */
	private long selectedDate;//选中日期为准
	/**
	 * start and end stay 0 until picked; the submit check relies on 0 meaning unset.
	 */
	private long start;//开始时间
	private long end;//结束时间
	/**
	 * Empty by default, so an empty remark is sent when none was entered.
	 */
	private String mark = "";
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.jiaban_create);
		topbar.setViewContent("加班申请", null);
		
		subtitle = (SubtitleView) findViewById(R.id.subtitle);
		itemviewSelectDate = (ItemView) findViewById(R.id.itemview_selectdate);
		itemviewStardate = (ItemView) findViewById(R.id.itemview_stardate);
		itemviewEnddate = (ItemView) findViewById(R.id.itemview_enddate);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		// A missing extra gives 0, the per-day mode.
		leaveMode = getIntent().getIntExtra("leavemode", 0);
		
	}

	@Override
	protected void initListener() {
		itemviewSelectDate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick( View v ) {
				Calendar nowDate = Calendar.getInstance();
				new DatePickerDialog( ctx , new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
						// DatePicker months are zero-based and both parts are padded to two
						// digits, e.g. monthOfYear 2, dayOfMonth 5 shows 03月05日.
						String month = ""+(monthOfYear+1);
						if(monthOfYear+1<10){
							month = "0"+(monthOfYear+1);
						}
						String day = ""+dayOfMonth;
						if(dayOfMonth<10){
							day = "0"+dayOfMonth;
						}
						
						itemviewSelectDate.setViewContent(null, year+"年"+month+"月"+day+"日", null);
						Calendar selectDate = Calendar.getInstance();
						// set(year, month, day) leaves the hour, minute and second of now in
						// place; only the date matters for selectedDate.
						selectDate.set(year, monthOfYear, dayOfMonth);
						selectedDate = selectDate.getTimeInMillis();
						
						// Times picked before the date was changed are moved to the new day,
						// keeping their hour, minute and second, so start and end stay on
						// selectedDate.
						if ( start != 0 ) {
							Calendar tempStartDate = Calendar.getInstance();
							tempStartDate.setTimeInMillis( start );
							tempStartDate.set( year, monthOfYear, dayOfMonth );
							start = tempStartDate.getTimeInMillis();
						}
						if ( end != 0 ) {
							Calendar tempEndDate = Calendar.getInstance();
							tempEndDate.setTimeInMillis( end );
							tempEndDate.set( year, monthOfYear, dayOfMonth );
							end = tempEndDate.getTimeInMillis();
						}
					}
				}, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
		
		if(leaveMode == 0){//按天
			itemviewStardate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				@Override
				public void onItemClick( View v ) {
					Calendar nowDate = Calendar.getInstance();
					new DatePickerDialog( ctx , new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
							String month = ""+(monthOfYear+1);
							if(monthOfYear+1<10){
								month = "0"+(monthOfYear+1);
							}
							String day = ""+dayOfMonth;
							if(dayOfMonth<10){
								day = "0"+dayOfMonth;
							}
							itemviewStardate.setViewContent(null, year+"年"+month+"月"+day+"日", null);
							
							Calendar selectDate = Calendar.getInstance();
							// Start of a day-mode request is 00:01:00 on the chosen day.
							selectDate.set(year, monthOfYear, dayOfMonth, 0, 1, 0);
							start = selectDate.getTimeInMillis();
						}
					}, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
					
				}
			});
		}else if(leaveMode == 9){//按小时
			itemviewStardate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				@Override
				public void onItemClick( View v ) {
					Calendar nowDate = Calendar.getInstance();
					new TimePickerDialog( ctx , new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {

	                        // The time is placed on selectedDate with second 1; the end picker
	                        // uses second 59, e.g. 09:00 and 18:00 become 09:00:01 and 18:00:59,
	                        // so picking the same time for both still leaves end 58 seconds later.
	                        Calendar tempDate = Calendar.getInstance();
	                        tempDate.setTimeInMillis(selectedDate);
	                        tempDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
	                        tempDate.set(Calendar.MINUTE, minute);
	                        tempDate.set(Calendar.SECOND, 1);
	                        start = tempDate.getTimeInMillis();
	                        
	                        String tempHour = ""+hourOfDay;
	                        String tempMinute = ""+minute;
	                        if(hourOfDay<10){
	                        	tempHour = "0"+tempHour;
	                        }
	                        if(minute<10){
	                        	tempMinute = "0"+tempMinute;
	                        }
	                        
	                        itemviewStardate.setViewContent(null, tempHour+"时"+tempMinute+"分", null);
						}
					}, nowDate.get(Calendar.HOUR_OF_DAY), 00, true).show();
					
				}
			});
		}
		
		
		if(leaveMode == 0){//按天
			itemviewEnddate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				@Override
				public void onItemClick( View v ) {
					Calendar nowDate = Calendar.getInstance();
					new DatePickerDialog( ctx , new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
							String month = ""+(monthOfYear+1);
							if(monthOfYear+1<10){
								month = "0"+(monthOfYear+1);
							}
							String day = ""+dayOfMonth;
							if(dayOfMonth<10){
								day = "0"+dayOfMonth;
							}
							itemviewEnddate.setViewContent(null, year+"年"+month+"月"+day+"日", null);
							Calendar selectDate = Calendar.getInstance();
							// End of a day-mode request is 23:59:00, so choosing one day for both
							// start and end passes the start-before-end check.
							selectDate.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
							end = selectDate.getTimeInMillis();
						}
					}, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
					
				}
			});
			
		}else if(leaveMode == 9){//按小时
			itemviewEnddate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
				@Override
				public void onItemClick( View v ) {
					Calendar nowDate = Calendar.getInstance();
					new TimePickerDialog( ctx , new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {

	                        Calendar tempDate = Calendar.getInstance();
	                        tempDate.setTimeInMillis(selectedDate);
	                        tempDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
	                        tempDate.set(Calendar.MINUTE, minute);
	                        tempDate.set(Calendar.SECOND, 59);
	                        end = tempDate.getTimeInMillis();
	                        
	                        String tempHour = ""+hourOfDay;
	                        String tempMinute = ""+minute;
	                        if(hourOfDay<10){
	                        	tempHour = "0"+tempHour;
	                        }
	                        if(minute<10){
	                        	tempMinute = "0"+tempMinute;
	                        }
	                        
	                        itemviewEnddate.setViewContent(null, tempHour+"时"+tempMinute+"分", null);
						}
					}, nowDate.get(Calendar.HOUR_OF_DAY), 00, true).show();
					
				}
			});
			
		}


		itemviewMark.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick( View v ) {
				final EditText edt = new EditText(ctx);
				new AlertDialog.Builder(ctx)
				.setTitle("加班说明")
				.setView(edt)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String content = edt.getText().toString();
						// Empty input leaves both the label and mark unchanged, so an earlier
						// remark is kept.
						if(!TextUtils.isEmpty(content)){
							itemviewMark.setViewContent(null, content, null);
							mark = content;
						}
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
		});
		
		
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either time still 0 means it was never picked.
				if(start == 0 || end == 0){
					MyToast("请填写完整内容");
					return;
				}
				// Equal times are rejected as well as reversed ones.
				if(start>end || start == end){
					MyToast("加班开始日期必须小于结束日期");
					return;
				}
				refreshData(0);
			}
		});
		
		
	}

	@Override
	protected void initData() {
		if(leaveMode == 0){//按天
			// In day mode the dates are picked directly, so the separate date row is hidden.
			subtitle.setViewContent("申请一个加班（按天数）");
			itemviewSelectDate.setVisibility(View.GONE);
			itemviewStardate.setViewContent("开始日期：", "", null);
			itemviewEnddate.setViewContent("结束日期：", "", null);
			itemviewMark.setViewContent("加班说明：", "", null);
		}else if(leaveMode == 9){//按小时
			subtitle.setViewContent("申请一个加班（按小时）");
			itemviewSelectDate.setVisibility(View.VISIBLE);
			
			// Defaults the base day to today, so times picked without choosing a date fall on
			// today.
			Calendar temp = Calendar.getInstance();
			selectedDate = temp.getTimeInMillis();
			
			itemviewStardate.setViewContent("开始时间：", "", null);
			itemviewEnddate.setViewContent("结束时间：", "", null);
			itemviewMark.setViewContent("加班说明：", "", null);
			
        	// The initial date label uses the device's default locale and the same 年月日 layout as
        	// the picker.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
			itemviewSelectDate.setViewContent("选择日期：", sdf.format(new Date(selectedDate)), null);

		}
		
	}

	@Override
	protected void refreshData( int flag ) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground( Integer... params ) {
				// Sends leaveMode, both times in milliseconds and the remark; the request runs
				// when execute is called with no parameters.
				return DataProvider.lvSubmit( ctx,  5, leaveMode, start, end, mark );
			}

			@Override
			protected void onPostExecute( HashMap<String, Object> result ) {
				dismissLoadingDialog();
				if ( result != null ) {
					// Code 2 means an overlapping overtime record exists and code 3 means start
					// equals end; any other code counts as success, returns RESULT_OK and closes
					// the form. A null result shows nothing and leaves the form open.
					if(((Integer)result.get("default"))==2){
						MyToast("相同时段已存在加班记录，请勿重复请假");
					}else if(((Integer)result.get("default"))==3){
						MyToast("开始时间和结束时间不能相同");
					}else{
						MyToast("加班申请提交成功，请留意管理员批复。");
						setResult(RESULT_OK);
						finish();
					}
				}
				super.onPostExecute( result );
			}
		}.execute();
		
	}

}
