/*
 * Builds and submits a new business visit, showing the current time, the located address, a chosen
 * visit target, optional task text and the executing employee. The address comes from one-shot
 * location requests (on resume and from the refresh button), whose results arrive in
 * onLocationChanged. Choosing a target takes two dialogs: a category from updateCategory, then a
 * target from getObject. Dialogs for level-1 users pick an employee by drilling down through
 * getUserList. The dialogs write selectedObjectId and selectedEmployees, which refreshData reads
 * when submitting; on success it broadcasts VisitList.RECEIVER_ACTION and closes.
 */
package com.selsanor.common.activity.visit;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitCreate extends BaseActivity {
	private ItemView itemviewDateNow;
	private ItemView itemviewAddr;
	private ItemView itemviewObject;
	private ItemView itemviewContent;
	private ItemView itemviewEmployees;
	private Button btnSubmit;
	private String uuid;
	private String oname;
	/**
	 * Zero means no target has been chosen yet; it is set from the "obid" of the entry picked in
	 * the target dialog.
	 */
	private int selectedObjectId;
	private String content;
	/**
	 * Starts at 0 while the row shows the logged-in user's name; it is replaced only by the uid of
	 * a type-2 entry picked in getUserList.
	 */
	private int selectedEmployees;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_create);
		topbar.setViewContent("业务拜访-创建", null);

		itemviewDateNow = (ItemView) findViewById(R.id.itemview_date_now);
		itemviewAddr = (ItemView) findViewById(R.id.itemview_addr);
		itemviewObject = (ItemView) findViewById(R.id.itemview_object);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);
		itemviewEmployees = (ItemView) findViewById(R.id.itemview_employees);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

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
		// 重新定位
		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {

			@Override
			public void onRightBtnClick(View v) {
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				// Resets the label, then requests a single fix; the new address is written by
				// onLocationChanged.
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});
		// 创建业务拜访
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission is blocked until a target has been picked, because 0 is the unset
				// value.
				if (selectedObjectId == 0) {
					MyToast("请选择拜访对象");
					return;
				}
				refreshData(0);
			}
		});
		itemviewObject.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				updateCategory();
			}
		});
		// 选择执行员工
		itemviewEmployees.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				// Only users whose stored level is 1 can change the employee; other users keep the
				// default. The list starts at id -1, which opens the first dialog level.
				if (SP.getSp(ctx).getInt("level", 0) == 1) {
					getUserList(-1);
				}
			}
		});

	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		selectedEmployees = 0;
		itemviewEmployees.setViewContent(null, SP.getSp(ctx).getString("name",
				""), null);
		content = "";

		// Keeps the soft keyboard closed when the screen opens, even though the content row holds
		// an edit field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onLocationChanged(int errorCode, double lat, double lng,
			String addr) {
		// A non-zero code is shown in the address row, for example "定位失败(" + 5 + ")" for code 5.
		if (errorCode != 0) {
			itemviewAddr.setViewContent("当前位置：", "定位失败(" + errorCode + ")", null);
		} else {
			itemviewAddr.setViewContent("当前位置：", addr, null);
		}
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
				// Address and coordinates are taken from the helper's last fix at submit time, not
				// from the text shown in itemviewAddr.
				String addr = SXBLocationHelper.getInstance(ctx)
						.getLocationLast().getAddress();
				String loc = SXBLocationHelper.getInstance(ctx)
						.getLngLatStrLast();
				// The field is copied only when non-null, so otherwise the empty string set in
				// initData is sent.
				if (itemviewContent.getMiddleText() != null) {
					content = itemviewContent.getMiddleText();
				}
				return DataProvider.patrolAdd(ctx, selectedObjectId, content,
						selectedEmployees, 1, addr, loc);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result is treated as failure: the loading dialog closes but the screen
				// stays open so the user can submit again.
				if (result != null) {
					ctx.sendBroadcast(new Intent(
							VisitList.RECEIVER_ACTION));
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
		// A location request is started every time the screen comes to the front, so the address
		// is refreshed after returning from another screen.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	/**
	 * type is the category id chosen in updateCategory; it is sent together with the last
	 * coordinate string to fetch the targets.
	 */
	public void getObject(final int type) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					final ArrayList<HashMap<String, Object>> result) {
				super.onPostExecute(result);
				if (result != null) {
					// An empty list shows a toast, while a null result does nothing.
					if (result.size() == 0) {
						MyToast("没有找到合适的客户对象");
					} else {
						// Dialog item i is built from entry i of result, so the clicked index
						// which maps straight back to the same entry's "obid".
						String[] array = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							array[i] = (String) result.get(i).get("target");
						}
						new AlertDialog.Builder(ctx)
								.setTitle("选择拜访对象")
								.setItems(array,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// For example, picking item 2 stores result[2]'s
												// "obid" and shows its "target" text in normal
												// colour instead of the gray placeholder.
												selectedObjectId = (Integer) result
														.get(which).get("obid");
												itemviewObject
														.setViewContent(
																null,
																(String) result
																		.get(which)
																		.get("target"),
																null);
												itemviewObject
														.setMiddleColorByRes(R.color.itemview_text_normal);
											}
										}).show();
					}
				}

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				String loc = SXBLocationHelper.getInstance(ctx)
						.getLngLatStrLast();
				return DataProvider.patrolTarget(ctx, type, loc);
			}
		}.execute();

	}

	/**
	 * Each call fetches the entries under id, starting from -1. Picking a group entry calls this
	 * method again with its uid, so the user walks down the levels one dialog at a time.
	 */
	private void getUserList(final int id) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return DataProvider.userStuff(ctx, id, 1);
			}

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(
					final ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				if (result != null) {
					if (result.size() != 0) {
						String[] array = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							array[i] = (String) result.get(i).get("name");
						}
						new AlertDialog.Builder(ctx)
								.setTitle("选择员工")
								.setItems(array,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// Types 1 and 3 open the next level under the
												// entry's uid, and type 2 selects that employee. Any
												// other type does nothing. For example, a type-1
												// entry with uid 5 opens getUserList(5), whose
												// type-2 entry then sets selectedEmployees.
												int selectedType = (Integer) result
														.get(which).get("type");
												switch (selectedType) {
												case 1: // 配置成了1,2,3,如果未来配置新的类型
														// 需要更新选择数据的处理逻辑
													getUserList((Integer) result
															.get(which).get(
																	"uid"));
													break;
												case 2:
													selectedEmployees = (Integer) result
															.get(which).get(
																	"uid");
													itemviewEmployees
															.setViewContent(
																	null,
																	result.get(
																			which)
																			.get("name")
																			.toString(),
																	null);
													break;
												case 3:
													getUserList((Integer) result
															.get(which).get(
																	"uid"));
													break;
												}
											}
										}).show();
					}
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	// 选择拜访对象的分类
	private void updateCategory() {
		// Categories are read from cached JSON under "object_category" when present, to avoid a
		// network call.
		String content = SP.getSp(ctx).getString("object_category", null);
		if (!TextUtils.isEmpty(content)) {
			final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// If parsing fails partway, the entries read before the error stay in list, so the
			// dialog can show a partial or empty list.
			try {
				JSONObject json = new JSONObject(content);
				JSONArray jsonArray = json.getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject1 = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("catid", jObject1.getInt("catid"));
					hm.put("catname", jObject1.getString("catname"));
					list.add(hm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).get("catname").toString();
			}
			new AlertDialog.Builder(ctx)
					.setTitle("选择拜访对象")
					.setItems(array, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							getObject((Integer) list.get(which).get("catid"));
						}
					}).show();
		} else {
			// With no cached categories, they are fetched from DataProvider.objectCategory; this
			// branch does not store the result in the cache.
			new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}

				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(
						Integer... params) {
					return DataProvider.objectCategory(ctx);
				}

				@Override
				protected void onPostExecute(
						final ArrayList<HashMap<String, Object>> result) {
					dismissLoadingDialog();
					// A null fetch result shows no dialog, so tapping the row again retries the
					// request.
					if (result != null) {
						String[] array = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							array[i] = result.get(i).get("catname").toString();
						}
						new AlertDialog.Builder(ctx)
								.setTitle("选择拜访对象")
								.setItems(array,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												getObject((Integer) result.get(
														which).get("catid"));
											}
										}).show();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
}
