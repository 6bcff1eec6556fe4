/*
 * Android screen for creating a shop-visit task. It shows the current time and location and lets
 * the user pick a visit target through a category dialog followed by a target dialog. Users at
 * level 1 can also pick an executing employee by drilling down a user tree, and the task is then
 * submitted with DataProvider.storeAdd. A one-shot location request runs on each resume and on the
 * refresh button, and its result comes back through onLocationChanged. The chosen target and
 * employee ids are kept in fields that the dialog callbacks set and refreshData reads.
 */
package com.selsanor.common.activity.visitshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * 添加巡店任务的界面
 * 
 */
public class VisitShopCreate extends BaseActivity {

	private ItemView itemviewDateNow;

	private ItemView itemviewAddr;

	private ItemView itemviewObject;

	private ItemView itemviewContent;

	private ItemView itemviewEmployees;

	private Button btnSubmit;

	/**
	 * Text sent as the task content; it stays "" until submit finds non-null text in the content
	 * row, and after that it keeps the last value read.
	 */
	private String content = "";

	/**
	 * 0 means no target has been chosen, and the submit button refuses to send while it is 0; it
	 * is set from the "obid" of the row picked in getObject.
	 */
	private int selectedObjectId;

	/**
	 * Uid of the executing employee; initData sets it to 0 while the row shows the logged-in
	 * user's stored name, so 0 is sent unless another employee is picked.
	 */
	private int selectedEmployees;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitshop_create);

		topbar.setViewContent("巡店任务-创建", null);

		itemviewDateNow = (ItemView) findViewById(R.id.itemview_date_now);
		itemviewAddr = (ItemView) findViewById(R.id.itemview_addr);
		itemviewObject = (ItemView) findViewById(R.id.itemview_object);
		itemviewContent = (ItemView) findViewById(R.id.itemview_content);
		itemviewEmployees = (ItemView) findViewById(R.id.itemview_employees);

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		// The time is read once during view setup and is not refreshed later.
		itemviewDateNow.setViewContent("当前时间：", MyTools.getDateStr(), null);
		itemviewDateNow.setLeftTextBold();

		itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewAddr.setRightButtonBackground(R.drawable.icon_refresh);
		itemviewAddr.setLeftTextBold();

		itemviewObject.setViewContent("拜访对象：", "选择拜访对象", null);
		itemviewObject.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewObject.setLeftTextBold();

		itemviewContent.setViewContent("巡店内容：", null, null);
		itemviewContent.setMiddleEditTextHint("填写巡店内容（选填）");
		itemviewContent.setLeftTextBold();

		itemviewEmployees.setViewContent("执行员工：", null, null);
		itemviewEmployees.setLeftTextBold();

	}

	@Override
	protected void initListener() {

		itemviewAddr.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {

			@Override
			public void onRightBtnClick(View v) {
				// Resets the address text before asking for a new fix, so the old address is not
				// shown while waiting; the answer arrives in onLocationChanged.
				itemviewAddr.setViewContent("当前位置：", "正在获取位置...", null);
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A task is submitted only after a target has been chosen in the getObject dialog.
				if (selectedObjectId == 0) {
					MyToast("请选择拜访对象");
				} else {
					refreshData(0);
				}
			}
		});

		itemviewObject.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				updateCategory();
			}
		});

		itemviewEmployees.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			@Override
			public void onItemClick(View v) {
				// The picker opens only when the stored "level" is 1; other users keep the default
				// row. The id -1 asks for the top level of the user tree.
				if (SP.getSp(ctx).getInt("level", 0) == 1) {
					getUserList(-1);
				}
			}
		});
	}

	@Override
	protected void initData() {
		selectedEmployees = 0;

		itemviewEmployees.setViewContent(null, SP.getSp(ctx).getString("name", ""), null);

		// Keeps the soft keyboard hidden on entry, even though the content row holds an edit
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onLocationChanged(int errCode, double locLat, double locLng, String locAddr) {
		// A non-zero code is shown in parentheses, so code 12 appears as the failure text followed
		// by "(12)".
		if (errCode != 0) {
			itemviewAddr.setViewContent("当前位置：", "定位失败(" + errCode + ")", null);
		} else {
			itemviewAddr.setViewContent("当前位置：", locAddr, null);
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
				// Both the address and the coordinates come from the last stored fix in
				// SXBLocationHelper, not from the text shown in the address row.
				String locAddr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				String locStr = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				// If the edit text returns null, the earlier value of content is sent instead.
				if (itemviewContent.getMiddleText() != null) {
					content = itemviewContent.getMiddleText();
				}

				return DataProvider.storeAdd(ctx, selectedObjectId, locStr, locAddr, selectedEmployees, content);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					// The "default" value chooses the outcome: 1 returns RESULT_OK and closes the
					// screen, 2 reports that an identical task already exists today, and any other
					// value or a null map only closes the loading dialog.
					int ret = (Integer) result.get("default");
					if (ret == 1) {
						setResult(RESULT_OK);
						finish();
						MyToast("创建成功!");
					} else if (ret == 2) {
						MyToast("当日存在完全相同的巡店工作，如巡访相同门店，请填写不同的工作内容");
					}
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume asks for one location fix, so returning from another screen refreshes the
		// address row.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	/**
	 * Loads targets of the given category type, using the last known coordinates. A null result
	 * shows nothing, and an empty list shows a toast. Otherwise a dialog of "target" names opens,
	 * and picking one stores its "obid" and switches the row text from gray hint colour to normal.
	 */
	public void getObject(final int type) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.size() == 0) {
						MyToast("没有找到合适的客户对象");
					} else {
						// Labels are built in the order of the result, so the dialog's which index
						// maps straight back to the matching row.
						String[] array = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							array[i] = (String) result.get(i).get("target");
						}

						new AlertDialog.Builder(ctx).setTitle("选择拜访对象")
								.setItems(array, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										selectedObjectId = (Integer) result.get(which).get("obid");
										itemviewObject.setViewContent(null,
												(String) result.get(which).get("target"), null);
										itemviewObject.setMiddleColorByRes(R.color.itemview_text_normal);
									}
								}).show();
					}
				}
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				String locStr = SXBLocationHelper.getInstance(ctx).getLngLatStrLast();
				return DataProvider.patrolTarget(ctx, type, locStr);
			}

		}.execute();
	}

	/**
	 * Lists the entries under id from userStuff and shows them by "name". An entry of type 2 is an
	 * employee and selecting it ends the search. Types 1 and 3 call this method again with that
	 * uid, so each level opens a new dialog; other types do nothing. A null or empty result shows
	 * no dialog.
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
				if ((result != null) && (result.size() != 0)) {
					String[] array = new String[result.size()];
					for (int i = 0; i < result.size(); i++) {
						array[i] = (String) result.get(i).get("name");
					}

					new AlertDialog.Builder(ctx).setTitle("选择员工").setItems(array, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (((Integer) result.get(which).get("type")).intValue()) {
							case 2: // 员工
								selectedEmployees = ((Integer) result.get(which).get("uid")).intValue();
								itemviewEmployees.setViewContent(null, result.get(which).get("name").toString(), null);

								break;
							case 1:
							case 3:
								// 进入下一级列表
								getUserList(((Integer) result.get(which).get("uid")).intValue());

								break;
							}
						}
					}).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Uses the category JSON cached under "object_category" when it is non-empty and otherwise
	 * fetches categories from DataProvider. Both paths show the same category dialog, whose
	 * selection calls getObject with the chosen catid.
	 */
	private void updateCategory() {
		String str = SP.getSp(ctx).getString("object_category", null);
		if (TextUtils.isEmpty(str)) {
			new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}

				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
					return DataProvider.objectCategory(ctx);
				}

				@Override
				protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
					dismissLoadingDialog();
					// Fetched categories are used for this dialog only; nothing here stores them
					// under "object_category", so the next tap fetches them again while the cache
					// is empty.
					if (result != null) {
						String[] array = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							array[i] = result.get(i).get("catname").toString();
						}

						new AlertDialog.Builder(ctx).setTitle("选择拜访对象").setItems(array, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getObject(((Integer) result.get(which).get("catid")).intValue());
							}
						}).show();
					}
					super.onPostExecute(result);
				}

			}.execute();
		} else {
			// Expects an object with a "data" array of {catid, catname}. On a JSONException the
			// rows parsed so far are kept, so if the third entry lacks "catid" the dialog shows
			// only the first two.
			final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try {
				JSONArray jsonArray = new JSONObject(str).getJSONArray("data");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject_1 = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("catid", jObject_1.getInt("catid"));
					hm.put("catname", jObject_1.getString("catname"));
					list.add(hm);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).get("catname").toString();
			}

			// Built from list rather than from the JSON, so which indexes the same parsed row
			// whose catid is passed to getObject.
			new AlertDialog.Builder(ctx).setTitle("选择拜访对象").setItems(array, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getObject(((Integer) list.get(which).get("catid")).intValue());
				}
			}).show();
		}

	}
}
