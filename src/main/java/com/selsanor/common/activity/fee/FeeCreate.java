/*
 * Builds a new fee claim form whose input fields come from the server, then submits it. initData
 * fills the date and employee rows and calls refreshData, which fetches DataProvider.feeInfo. From
 * the reply it sets up the higher financial reviewer row from "multijudge" and adds one editable
 * ItemView to layoutMiddle for each "fee_data" entry, keeping listProperty and items
 * index-aligned. The submit button checks required fields, then addFee checks the reviewer choice,
 * packs the filled fields into a JSON array and sends them through DataProvider.feeAdd with the
 * remark, selectDate and selectCfoId. On success it broadcasts FeeList.RECEIVER_ACTION and closes.
 */
package com.selsanor.common.activity.fee;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建费用申请
 */
public class FeeCreate extends BaseActivity {

	private LinearLayout layoutMiddle;
	private ItemView itemviewDate;// 费用日期
	private ItemView itemviewName;// 申报员工
	private ItemView itemviewRemark;// 备注
	private SubtitleView subtitleViewCaishen;// 财审
	private ItemView itemViewCaishen;// 财审
	private Button btnSubmit;// 提交
	/**
	 * Created in initData; the date picker opens on it and updates it, and its epoch milliseconds
	 * are sent by addFee.
	 */
	private Calendar selectDate;// 日期

	/**
	 * Each entry holds "name", "property", "format" (Integer, 1 marks an amount field) and
	 * "required" (Integer, 1 marks a mandatory field).
	 */
	private ArrayList<HashMap<String, Object>> listProperty;
	/**
	 * items.get(i) is the input for listProperty.get(i); both the required check and addFee depend
	 * on this alignment.
	 */
	private ArrayList<ItemView> items;
	/**
	 * Stays -1 when the reply offers no reviewer and is then sent as -1.
	 */
	private int selectCfoId = -1;// 选中的财审id
	/**
	 * Set only when more than one reviewer is offered; addFee uses it to demand a pick.
	 */
	private boolean isNeedMultijudge = false;// 是否需要填多个财审，需要跳转选择

	protected void initView() {
		setMyContentView(R.layout.fee_create);
		topbar.setViewContent("费用申报-创建", null);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		layoutMiddle = (LinearLayout) findViewById(R.id.layout_middle);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewRemark = (ItemView) findViewById(R.id.itemview_remark);
		itemviewRemark.setMiddleEditTextHint("选填");
		subtitleViewCaishen = (SubtitleView) findViewById(R.id.subtitleview_caishen);
		itemViewCaishen = (ItemView) findViewById(R.id.itemview_caishen);
	}

	protected void initListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Until the fetch has built the fields, tapping submit does nothing.
				if (listProperty == null || listProperty.size() == 0
						|| items == null || items.size() == 0)
					return;
				int listProSize = listProperty.size();
				for (int i = 0; i < listProSize; i++) {
					HashMap<String, Object> hm = listProperty.get(i);
					// Stops at the first empty mandatory field, for example a required "交通费" row
					// left blank shows 请填写交通费.
					if ((Integer) hm.get("required") == 1) { // 必填
						// Only an empty string counts as missing; a field holding spaces passes.
						if (items.get(i).getMiddleText().equals("")) {
							String name = (String) hm.get("name");
							MyToast("请填写" + name);
							return;
						}
					}
				}
				addFee();
			}
		});
		itemviewDate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

			public void onItemClick(View v) {
				DatePickerDialog dlg = new DatePickerDialog(ctx,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Month is 0 based so add 1
								String month = "" + (monthOfYear + 1);
								if (monthOfYear + 1 < 10) {
									month = "0" + (monthOfYear + 1);
								}
								String day = "" + dayOfMonth;
								if (dayOfMonth < 10) {
									day = "0" + dayOfMonth;
								}
								itemviewDate.setViewContent(null, year + "年"
										+ month + "月" + day + "日", null);
								// Calendar takes the 0-based month as given; only the date
								// changes, so the time of day from creation remains in the millis.
								selectDate.set(year, monthOfYear, dayOfMonth);
							}
						}, selectDate.get(Calendar.YEAR),
						selectDate.get(Calendar.MONTH),
						selectDate.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
		});
	}

	protected void initData() {
		selectDate = Calendar.getInstance();
		itemviewDate.setViewContent("费用日期：", MyTools.getDateStrOnly(), null);
		itemviewName.setViewContent("申报员工：", SP.getSp(ctx).getString("name", ""),
				null);
		// The 0 argument is not read by refreshData.
		refreshData(0);
	}

	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.feeInfo(ctx, -1, 1);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null reply closes the screen, since no form can be built without the field
				// definitions.
				if (result == null) {
					FeeCreate.this.finish();
				} else {
					if (result.containsKey("multijudge")) {
						final ArrayList<HashMap<String, Object>> listJudge = (ArrayList<HashMap<String, Object>>) result
								.get("multijudge");
						if (listJudge != null && listJudge.size() == 1) {
							// 只有一个财审，显示
							subtitleViewCaishen.setVisibility(View.VISIBLE);
							itemViewCaishen.setVisibility(View.VISIBLE);
							subtitleViewCaishen.setViewContent("上级财审：");
							itemViewCaishen.setViewType(ItemView.TYPE_ONE);// 不可点击
							String cfoname = listJudge.get(0).get("cfoname")
									.toString();
							String cfodname = listJudge.get(0).get("cfodname")
									.toString();
							// With one reviewer the id is fixed here, so addFee needs no choice
							// from the user.
							selectCfoId = (Integer) listJudge.get(0)
									.get("cfoid");
							itemViewCaishen.setViewContent(cfoname + "("
									+ cfodname + ")", null, null);
						} else if (listJudge != null && listJudge.size() > 1) {
							isNeedMultijudge = true;
							subtitleViewCaishen.setVisibility(View.VISIBLE);
							itemViewCaishen.setVisibility(View.VISIBLE);
							subtitleViewCaishen.setViewContent("选择上级财审：");
							itemViewCaishen.setViewType(ItemView.TYPE_THREE);// 可点击跳转(需要选择)
							itemViewCaishen.setViewContent("请选择(必选)", null,
									null);
							itemViewCaishen
									.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

										public void onItemClick(View v) {
											// Labels are built in list order, so which in the
											// dialog is the index into listJudge.
											String[] array = new String[listJudge
													.size()];
											for (int i = 0; i < listJudge
													.size(); i++) {
												String cfoname = listJudge
														.get(i).get("cfoname")
														.toString();
												String cfodname = listJudge
														.get(i).get("cfodname")
														.toString();
												array[i] = cfoname + "("
														+ cfodname + ")";
											}
											new AlertDialog.Builder(ctx)
													.setItems(
															array,
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	selectCfoId = (Integer) listJudge
																			.get(which)
																			.get("cfoid");
																	String cfoname = listJudge
																			.get(which)
																			.get("cfoname")
																			.toString();
																	String cfodname = listJudge
																			.get(which)
																			.get("cfodname")
																			.toString();
																	itemViewCaishen
																			.setViewContent(
																					cfoname
																							+ "("
																							+ cfodname
																							+ ")",
																					null,
																					null);
																}
															}).show();
										}
									});
						}
					}
					// If "fee_data" is missing, listProperty stays null and submit does nothing.
					listProperty = (ArrayList<HashMap<String, Object>>) result
							.get("fee_data");
					if (listProperty != null) {
						items = new ArrayList<ItemView>();
						// Rows are appended in list order, which keeps items aligned with
						// listProperty.
						for (int i = 0; i < listProperty.size(); i++) {
							HashMap<String, Object> hm = listProperty.get(i);
							String name = (String) hm.get("name");
							int format = (Integer) hm.get("format");
							ItemView itemView = new ItemView(ctx, null);
							itemView.setViewType(ItemView.TYPE_EDIT);
							itemView.setMiddleColorByRes(R.color.itemview_text_gray);
							itemView.setViewContent(name + "：", null, null);
							// Format 1 marks an amount: the key listener accepts only digits and
							// '.', with no minus sign.
							if (format == 1) {
								itemView.setMiddleEditTextHint("请填写(单位:元)");
								itemView.getMiddleEditText().setKeyListener(
										new NumberKeyListener() {
											@Override
											public int getInputType() {
												return android.text.InputType.TYPE_CLASS_NUMBER
														| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
											}

											@Override
											protected char[] getAcceptedChars() {
												char[] numberChars = { '1',
														'2', '3', '4', '5',
														'6', '7', '8', '9',
														'0', '.' };
												return numberChars;
											}
										});
							} else {
								itemView.setMiddleEditTextHint("请填写");
							}
							layoutMiddle.addView(itemView);
							items.add(itemView);
						}
						super.onPostExecute(result);
					}
				}
			}
		}.execute();
	}

	private void addFee() {
		// Blocks sending only when several reviewers were offered and none was picked.
		if (isNeedMultijudge && selectCfoId == -1) {
			MyToast("请选择上级财审");
		} else {
			new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}

				protected HashMap<String, Object> doInBackground(
						Integer... params) {
					// Returning null here makes onPostExecute show nothing and keep the form open.
					if (items == null || items.size() == 0
							|| listProperty == null || listProperty.size() == 0)
						return null;
					JSONArray jsonArr = new JSONArray();
					// Empty fields are skipped: with three fields and the second left empty, the
					// array holds two objects, each carrying property, content and format.
					for (int i = 0; i < items.size(); i++) {
						String content = items.get(i).getMiddleText();
						if (!TextUtils.isEmpty(content)) {
							JSONObject json = new JSONObject();
							try {
								json.put("property", listProperty.get(i).get(
										"property"));
								json.put("content", content);
								json.put("format", listProperty.get(i).get(
										"format"));
								jsonArr.put(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					return DataProvider.feeAdd(ctx,
							itemviewRemark.getMiddleText(),
							selectDate.getTimeInMillis(), selectCfoId,
							jsonArr.toString());
				}

				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					dismissLoadingDialog();
					// A null reply shows no message and leaves the form as filled so it can be
					// sent again.
					if (result != null) {
						MyToast("费用申报创建成功!");
						// Sent before finish so receivers registered for FeeList.RECEIVER_ACTION
						// learn of the new claim.
						ctx.sendBroadcast(new Intent(FeeList.RECEIVER_ACTION));
						FeeCreate.this.finish();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
}
