/*
 * Builds and submits a new visit record from a form showing the current time, the current address,
 * a chosen visit target, optional task text and an executing employee. The target comes back from
 * VisitForkSelectObject through onActivityResult under request code 0, and the employee comes from
 * a chain of list dialogs built by getUserList. Submitting needs a target id; refreshData then
 * posts the fields, plus the last cached location, through DataProvider.patrolAddFork on a
 * background task. A non-null result broadcasts VisitForkList.RECEIVER_ACTION and closes the
 * screen.
 */
package com.selsanor.common.activity.visitfork;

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
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitForkCreate extends BaseActivity {
	
	private ItemView itemviewDateNow;
	private ItemView itemviewAddr;
	private ItemView itemviewObject;
	private ItemView itemviewContent;
	private ItemView itemviewEmployees;
	private Button btnSubmit;
	
	private String uuid;
	private String oname;
	/**
	 * Stays null until a selection is returned, so the submit button refuses to proceed before
	 * then.
	 */
	private String selectedObjectId;
	private String selectedObjectName;
	/**
	 * Starts at 0 while the label shows the logged-in user's stored name; only a type 2 dialog
	 * entry replaces it, and it is sent unchanged on submit.
	 */
	private int selectedEmployees;
	/**
	 * Starts empty and is overwritten in the background task only when the edit text returns
	 * non-null, so a null text submits "".
	 */
	private String content;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_create);
		topbar.setViewContent("业务拜访-创建", null);
		
		itemviewDateNow = (ItemView)findViewById(R.id.itemview_date_now);
		itemviewAddr = (ItemView)findViewById(R.id.itemview_addr);
		itemviewObject = (ItemView)findViewById(R.id.itemview_object);
		itemviewContent = (ItemView)findViewById(R.id.itemview_content);
		itemviewEmployees = (ItemView)findViewById(R.id.itemview_employees);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		
		itemviewDateNow.setViewContent("当前时间：", MyTools.getDateStr(), null);
		itemviewDateNow.setLeftTextBold();
		itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewAddr.setRightButtonBackground(R.drawable.icon_refresh);
		itemviewAddr.setLeftTextBold();
		itemviewObject.setViewContent("拜访对象：", "选择拜访对象", null);
		itemviewObject.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewObject.setLeftTextBold();
		itemviewContent.setViewContent("任务内容：", null, null);
		itemviewContent.setMiddleEditTextHint("填写任务内容（选填）");
		itemviewContent.setLeftTextBold();
		itemviewEmployees.setViewContent("执行员工：", null, null);
		itemviewEmployees.setLeftTextBold();
	}

	@Override
	protected void initListener() {
		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
			@Override
			public void onRightBtnClick(View v) {
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				// Asks for one fresh fix; the address label is updated later in onLocationChanged.
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(selectedObjectId)) {
					MyToast("请选择拜访对象");
				} else {
					refreshData(0);
				}
			}
		});
		itemviewObject.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				Intent intent = new Intent(ctx, VisitForkSelectObject.class);
				startActivityForResult(intent, 0);
			}
		});
		itemviewEmployees.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// Only users whose stored level is 1 can open the picker, starting from list id
				// -1; everyone else keeps the default employee.
				if(SP.getSp(ctx).getInt("level", 0) == 1) {
					getUserList(-1);
				}
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		oname = intent.getStringExtra("oname");
		
		selectedEmployees = 0;
		itemviewEmployees.setViewContent(null, SP.getSp(ctx).getString("name", ""), null);
		
		content = "";
		// Keeps the soft keyboard closed on entry even though the content row is editable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onLocationChanged(int errorCode, double lat, double lng,
			String addr) {
		// A non-zero code replaces the address with a failure message carrying the code, so
		// errorCode 62 shows "(62)".
		if(errorCode != 0) {
			itemviewAddr.setViewContent("当前位置：", "定位失败("+errorCode+")", null);
		} else {
			itemviewAddr.setViewContent("当前位置：", addr, null);
		}
	}
	
	@Override
	protected void refreshData(int direction) {
		
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Address and coordinates come from the helper's last cached location, not from
				// the text shown in the address row.
				String addr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				// Reads the edit text on the background thread just before posting.
				if(itemviewContent.getMiddleText()!=null ) {
					content = itemviewContent.getMiddleText();
				}
				return DataProvider.patrolAddFork(ctx, selectedObjectId, content, selectedEmployees, 1, addr, loc, selectedObjectName);
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result only dismisses the loading dialog, leaving the form open for
				// another attempt.
				if(result != null) {
					// The broadcast lets the list screen reload so the new record appears.
					ctx.sendBroadcast(new Intent(VisitForkList.RECEIVER_ACTION));
					finish();
					MyToast("创建业务拜访成功!");
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the selection screen, so the address is
		// refreshed each time.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	/**
	 * Loads one level of the user tree for id and shows it as a dialog. Choosing a type 1 or type
	 * 3 entry calls this method again with that entry's uid, so picking uid 5 opens the list for
	 * 5. A type 2 entry ends the chain by setting the employee.
	 */
	private void getUserList(final int id) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return DataProvider.userStuff(ctx, id, 1);
			}
			
			@Override
			protected void onPostExecute(
					final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null or empty list shows no dialog, so the current employee stays selected.
				if(result != null && result.size() != 0) {
					String[] array = new String[result.size()];
					for(int i=0; i<result.size(); i++) {
						array[i] = (String) result.get(i).get("name");
					}
					new AlertDialog.Builder(ctx)
						.setTitle("选择员工")
						.setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Assumes every entry carries integer "type" and "uid" values;
								// other type values are ignored.
								int type = (Integer)result.get(which).get("type");
								switch (type) {
								case 1:
									getUserList((Integer)result.get(which).get("uid"));
									break;
								case 2:	//员工
									selectedEmployees = (Integer)result.get(which).get("uid");
									itemviewEmployees.setViewContent(null, result.get(which).get("name").toString(), null);
									break;
								case 3:
									getUserList((Integer)result.get(which).get("uid"));
									break;
								default:
									break;
								}
							}
						})
						.show();
				}
				
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code used when opening the selection screen; a cancelled selection
		// keeps the previous target.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			selectedObjectName = data.getStringExtra("obName");
			selectedObjectId = data.getStringExtra("obId");
			itemviewObject.setViewContent(null, selectedObjectName, null);
			// Switches from the gray placeholder colour to normal text once a real target is
			// shown.
			itemviewObject.setMiddleColorByRes(R.color.itemview_text_normal);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
