/*
 * Collects the fields of a new work plan in an Android form and posts them to the server. initView
 * labels each row, initListener wires the rows to choice dialogs, a date picker, the customer
 * search screen or the employee lookup, and each handler stores its choice in the selected* fields
 * the activity shares. initData prefills the date from the launching Intent and the type from
 * SharedPreferences. On submit the required fields are checked, refreshData sends everything on a
 * background task, and on success the screen closes with RESULT_OK.
 */
package com.selsanor.common.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.MyDatePickerDialog;
import com.selsanor.common.view.SubtitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Description:工作计划创建Activity
 */
public class ScheduleCreate extends BaseActivity {

	private SubtitleView subtitle;
	private ItemView itemviewType;
	private ItemView itemviewDate;
	private ItemView itemviewTime;
	private ItemView itemviewObj;
	private ItemView itemviewEmployees;
	private ItemView itemviewContent;

	private Button btnSubmit;

	/**
	 * -1 means no type chosen; 1 is 业务拜访 and 2 is 巡店任务, and submit rejects anything below 1.
	 */
	private int selectedType = -1;
	/**
	 * Epoch milliseconds of the chosen day; 0 means unset, which both the date dialog and the
	 * submit check test for.
	 */
	private long selectedDate;
	/**
	 * Stays -1 when no time is picked and is sent that way; 98 and 99 encode morning and
	 * afternoon, other values are the hour taken from the time list.
	 */
	private int selectedTime = -1;

	/**
	 * Customer id and name returned by ScheduleCustomerSearch; the id is required before submit.
	 */
	private String selectedObj;
	private String selectedName;
	/**
	 * Starts at 0 in initData while the row shows the logged-in user's name; only a type 2 pick in
	 * getUserList changes it.
	 */
	private int selectedEmployees;

	/**
	 * Filled only when the caller passes a calendar, and used only to prefill the date.
	 */
	private Calendar calSelected;

	@Override
	protected void initView() {
		setMyContentView(R.layout.schedule_create);
		topbar.setViewContent("工作计划-创建", null);

		subtitle = (SubtitleView) findViewById(R.id.subtitle);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewTime = (ItemView) findViewById(R.id.itemview_time);
		itemviewObj = (ItemView) findViewById(R.id.itemview_obj);
		itemviewEmployees = (ItemView) findViewById(R.id.itemview_employees);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		subtitle.setViewContent("创建一个工作计划：");
		itemviewType.setViewContent("计划类型：", "请选择", null);
		itemviewType.setLeftTextBold();
		itemviewType.setMiddleColorByRes(R.color.itemview_text_gray);

		itemviewDate.setViewContent("设定日期：", "请选择计划拜访日期", null);
		itemviewDate.setLeftTextBold();
		itemviewDate.setMiddleColorByRes(R.color.itemview_text_gray);

		itemviewTime.setViewContent("设定时间：", "预计执行的时间（可选）", null);
		itemviewTime.setLeftTextBold();
		itemviewTime.setMiddleColorByRes(R.color.itemview_text_gray);

		itemviewObj.setViewContent("客户对象：", "选择客户对象", null);
		itemviewObj.setLeftTextBold();
		itemviewObj.setMiddleColorByRes(R.color.itemview_text_gray);

		itemviewContent.setViewContent("工作内容：", "", null);
		itemviewContent.setLeftTextBold();
		itemviewContent.setMiddleEditTextHint("填写内容（选填）");

		itemviewEmployees.setViewContent("执行员工：", null, null);
		itemviewEmployees.setLeftTextBold();
	}

	@Override
	protected void initListener() {
		itemviewType.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				final String[] array = { "业务拜访", "巡店任务" };
				new AlertDialog.Builder(ctx).setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog index maps to the stored type code: index 0 gives 1 and index
						// 1 gives 2, the same codes initData restores.
						switch (which) {
						case 0:
							selectedType = 1;
							itemviewType.setViewContent(null, "业务拜访", null);
							break;
						case 1:
							selectedType = 2;
							itemviewType.setViewContent(null, "巡店任务", null);
							break;

						}
						// Switches the row from the gray placeholder color to normal text once a
						// real value is shown.
						itemviewType.setMiddleColorByRes(R.color.itemview_text_normal);
					}
				}).show();

			}
		});

		itemviewDate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// Opens the picker on the previous choice, or on today when selectedDate is still
				// 0.
				Calendar oldCalendar = Calendar.getInstance();
				if (selectedDate != 0) {
					oldCalendar.setTimeInMillis(selectedDate);
				}
				final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(ctx, oldCalendar);
				datePickerDialog.setButton("完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Calendar selectDate = Calendar.getInstance();
						// set changes only year, month and day, so the stored millis keep the
						// current time of day; only the date part is sent later.
						selectDate.set(datePickerDialog.getYear(), datePickerDialog.getMonth(),
								datePickerDialog.getDay());
						String dateStrTemp = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
								.format(selectDate.getTime());
						String dateStr = dateStrTemp + " " + MyTools.getWeek(selectDate.getTimeInMillis(),ctx);
						selectedDate = selectDate.getTimeInMillis();
						itemviewDate.setViewContent(null, dateStr, null);
						itemviewDate.setMiddleColorByRes(R.color.itemview_text_normal);
					}
				});
				datePickerDialog.show();
			}
		});

		itemviewTime.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// Nineteen entries: 上午, 下午, then hours 6 to 22, since index i shows i + 4 (index 2
				// is 6点左右, index 18 is 22点左右).
				final String[] array = new String[19];
				array[0] = "上午";
				array[1] = "下午";
				for (int i = 2; i < array.length; i++) {
					array[i] = (i + 4) + "点左右";
				}
				new AlertDialog.Builder(ctx).setTitle("设定时间").setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						itemviewTime.setViewContent(null, array[which], null);
						itemviewTime.setMiddleColorByRes(R.color.itemview_text_normal);
						if (which == 0) {
							selectedTime = 98;
						} else if (which == 1) {
							selectedTime = 99;
						} else {
							// Strips every non-digit from the label to recover the hour, e.g.
							// "14点左右" gives 14.
							String temp = Pattern.compile("[^0-9]").matcher(array[which]).replaceAll("");
							selectedTime = Integer.parseInt(temp);
						}
					}
				}).show();

			}
		});

		itemviewObj.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				Intent intent = new Intent(ctx, ScheduleCustomerSearch.class);
				// Passes the plan type so the search page can add it as the source; -1 when no
				// type is chosen yet.
				intent.putExtra("type", selectedType);
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent,0);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in this order and stop at the first failure; time, content and
				// employee are optional.
				if (selectedType < 1) {
					MyToast("请选择计划类型");
				} else if (selectedDate == 0) {
					MyToast("请设定时间");
				} else if (TextUtils.isEmpty(selectedObj)) {
					MyToast("请选择客户对象");
				} else {
					refreshData(0);
				}
			}

		});

		itemviewEmployees.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				// Only users whose stored level is 1 can choose another employee; for everyone
				// else the row keeps the user's own name.
				if (SP.getSp(ctx).getInt("level", 0) == 1) {
					// The first lookup passes -1; deeper lookups pass the uid of the entry chosen.
					getUserList(-1);
				}
			}
		});

	}

	@Override
	protected void initData() {
		// Keeps the soft keyboard hidden when the screen opens even though the content row holds
		// an edit field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (getIntent().getSerializableExtra("calSelected") != null) {
			calSelected = (Calendar) getIntent().getSerializableExtra("calSelected");
			selectedDate = calSelected.getTimeInMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
			Date date = calSelected.getTime();
			String dateStr = format.format(date);
			String str = dateStr+ " " + MyTools.getWeek(calSelected.getTimeInMillis(),ctx);
			itemviewDate.setViewContent(null, str, null);
			itemviewDate.setMiddleColorByRes(R.color.itemview_text_normal);
		}

		// 获取默认选中的计划类型
		int defaultType = SP.getSp(ctx).getInt("schedule_create_default_type", 0);
		// 0 means nothing saved yet; onPostExecute stores the type after each successful submit.
		if (defaultType != 0) {
			selectedType = defaultType;

			itemviewType.setMiddleColorByRes(R.color.itemview_text_normal);
			if (selectedType == 1) {
				itemviewType.setViewContent(null, "业务拜访", null);
			} else if (selectedType == 2) {
				itemviewType.setViewContent(null, "巡店任务", null);
			}
		}
		selectedEmployees = 0;
		itemviewEmployees.setViewContent(null, SP.getSp(ctx).getString("name", ""), null);
	}

	@Override
	protected void refreshData(final int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Formats only the date as yyyy-MM-dd with a fixed locale, dropping the time of
				// day carried in selectedDate.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
				Date date = new Date();
				date.setTime(selectedDate);
				String content = "";
				// Sends an empty string instead of null when the content field has no text.
				if (itemviewContent.getMiddleText() != null) {
					content = itemviewContent.getMiddleText();
				}
				return DataProvider.scheduleAdd(ctx, selectedType, format.format(date),
						selectedObj, content, selectedTime, selectedName, selectedEmployees);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result means the request failed; the loading dialog is closed and the
				// form stays open with its values for another try.
				if (result != null) {
					// Remembers the type so the next form opens with it preselected.
					SP.getSpEdit(ctx).putInt("schedule_create_default_type", selectedType).commit();
					MyToast("工作计划创建成功");
					setResult(RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Fetches the entries below id and lists their names in a dialog; choosing an entry of type 1
	 * or 3 repeats the lookup with its uid, while type 2 sets it as the executing employee. A null
	 * or empty result shows no dialog, and other type values do nothing.
	 */
	private void getUserList(final int id) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				return DataProvider.userStuff(ctx, id, 1);
			}

			@Override
			protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				if (result != null && result.size() != 0) {
					String[] array = new String[result.size()];
					for (int i = 0; i < result.size(); i++) {
						array[i] = (String) result.get(i).get("name");
					}
					new AlertDialog.Builder(ctx).setTitle("选择员工").setItems(array, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int type = (Integer) result.get(which).get("type");
							switch (type) {
							case 1:
								getUserList((Integer) result.get(which).get("uid"));
								break;
							case 2:
								selectedEmployees = (Integer) result.get(which).get("uid");
								itemviewEmployees.setViewContent(null, result.get(which).get("name").toString(), null);
								break;
							case 3:
								getUserList((Integer) result.get(which).get("uid"));
								break;
							}
						}
					}).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 客户对象选择回调
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK copies obId and obName; any other result keeps the previous
				// customer.
				selectedObj = data.getStringExtra("obId");
				selectedName = data.getStringExtra("obName");
				itemviewObj.setViewContent(null, selectedName, null);
				itemviewObj.setMiddleColorByRes(R.color.itemview_text_normal);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
