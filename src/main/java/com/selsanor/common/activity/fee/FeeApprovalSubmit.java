/*
 * Lets an approver confirm an agree or reject decision on one fee claim and send it to the server.
 * initData reads the "flag" extra and picks a result code: 1 for a final agree, 3 for agree and
 * forward to a higher financial reviewer when a "multijudge" extra exists, 2 for reject. It also
 * fills the summary rows from the intent and, for a forward, either shows the single reviewer or
 * lets the user pick one. The submit button calls refreshData, which calls DataProvider.feeJudge
 * in the background with the shared result and selectCfoId fields.
 */
package com.selsanor.common.activity.fee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 费用审批完成，同意和不同意
 */
public class FeeApprovalSubmit extends BaseActivity {

	private TextView tvPurpose, tvPurposeHint; // 审批目的
	private ItemView itemviewName, itemviewDname, itemviewMoney, itemviewRemark,
			itemviewYijian; // 姓名，部门，金额，申报说明，意见
	private SubtitleView subtitleViewCaishen;// 财审
	private ItemView itemViewCaishen;
	private Button btnSubmit; // 提交

	/**
	 * Expected to be "Agree" or "Reject"; initData calls equals on it, so the intent must carry
	 * it, and any other value leaves result at 0 with the purpose texts unset.
	 */
	private String flag;
	private int id;
	private String name, amount, dname, remark;
	/**
	 * Each entry holds "cfoname" and "cfodname", read through toString, and "cfoid", cast to
	 * Integer.
	 */
	private ArrayList<HashMap<String, Object>> listMultiJudge;

	/**
	 * Stays -1 for a final agree or a reject and is sent to feeJudge unchanged.
	 */
	private int selectCfoId = -1; // 选中的财审id
	private int result;

	/**
	 * initData writes into these views, so this must have run before it.
	 */
	protected void initView() {
		setMyContentView(R.layout.fee_approval_submit);
		topbar.setViewContent("费用审批-同意", null);
		tvPurpose = (TextView) findViewById(R.id.tv_approval_purpose);
		tvPurposeHint = (TextView) findViewById(R.id.tv_approval_purpose_hint);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewDname = (ItemView) findViewById(R.id.itemview_dname);
		itemviewMoney = (ItemView) findViewById(R.id.itemview_money);
		itemviewRemark = (ItemView) findViewById(R.id.itemview_remark);
		itemviewYijian = (ItemView) findViewById(R.id.itemview_yijian);
		subtitleViewCaishen = (SubtitleView) findViewById(R.id.subtitleview_caishen);
		itemViewCaishen = (ItemView) findViewById(R.id.itemview_caishen);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	protected void initListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// refreshData does not read the 0 argument.
				refreshData(0);
			}
		});
	}

	protected void initData() {
		flag = getIntent().getStringExtra("flag");
		// Agree ：我同意
		// Reject ：我不同意
		if (flag.equals("Agree")) {
			// Only the presence of the extra selects code 3; a null or empty list still sends 3
			// with no reviewer row and selectCfoId left at -1.
			if (getIntent().hasExtra("multijudge")) {// 是否需要上级财审
				listMultiJudge = (ArrayList<HashMap<String, Object>>) getIntent()
						.getSerializableExtra("multijudge");
				result = 3;// 同意后流转
				tvPurpose.setText("我同意");
				tvPurposeHint.setText("并转交上级复审");
				if (listMultiJudge != null && listMultiJudge.size() == 1) {
					// 只有一个财审，显示
					subtitleViewCaishen.setVisibility(View.VISIBLE);
					itemViewCaishen.setVisibility(View.VISIBLE);
					subtitleViewCaishen.setViewContent("上级财审：");
					itemViewCaishen.setViewType(ItemView.TYPE_ONE);// 不可点击
					String cfoname = listMultiJudge.get(0).get("cfoname")
							.toString();
					String cfodname = listMultiJudge.get(0).get("cfodname")
							.toString();
					// The cast needs "cfoid" stored as an Integer; any other type throws
					// ClassCastException.
					selectCfoId = (Integer) listMultiJudge.get(0).get("cfoid");
					itemViewCaishen.setViewContent(cfoname + "(" + cfodname
							+ ")", null, null);
				} else if (listMultiJudge != null && listMultiJudge.size() > 1) {
					subtitleViewCaishen.setVisibility(View.VISIBLE);
					itemViewCaishen.setVisibility(View.VISIBLE);
					subtitleViewCaishen.setViewContent("选择上级财审：");
					itemViewCaishen.setViewType(ItemView.TYPE_THREE);// 可点击跳转(需要选择)
					itemViewCaishen.setViewContent("请选择(必选)", null, null);
					itemViewCaishen
							.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

								public void onItemClick(View v) {
									// Labels are rebuilt on each tap in list order as
									// "name(department)", so the dialog's which index is also the
									// position in listMultiJudge.
									String[] array = new String[listMultiJudge
											.size()];
									for (int i = 0; i < listMultiJudge.size(); i++) {
										String cfoname = listMultiJudge.get(i)
												.get("cfoname").toString();
										String cfodname = listMultiJudge
												.get(i).get("cfodname")
												.toString();
										array[i] = cfoname + "(" + cfodname
												+ ")";
									}
									new AlertDialog.Builder(ctx)
											.setItems(
													array,
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {
															// A later pick overwrites an earlier one; only the
															// last choice is sent.
															selectCfoId = (Integer) listMultiJudge
																	.get(which)
																	.get("cfoid");
															String cfoname = listMultiJudge
																	.get(which)
																	.get("cfoname")
																	.toString();
															String cfodname = listMultiJudge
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
			} else {
				result = 1;// 同意，此次为终审
				tvPurpose.setText("我同意");
				tvPurposeHint.setText("并且此次为审批终审");
			}
		} else if (flag.equals("Reject")) {
			result = 2;// 我不同意
			tvPurpose.setText("我不同意");
			tvPurpose.setTextColor(Color.RED);
			tvPurposeHint.setText("并且此次为审批终审");
		}
		// Read for every flag; a missing "id" falls back to 0.
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		amount = getIntent().getStringExtra("amount");
		dname = getIntent().getStringExtra("dname");
		remark = getIntent().getStringExtra("remark");

		itemviewName.setViewContent("申报员工：", name, null);
		if (!TextUtils.isEmpty(dname)) {
			itemviewDname.setViewContent("申报部门：", dname, null);
		} else {
			itemviewDname.setVisibility(View.GONE);
		}
		// The amount string is shown as received with 元 appended, for example "120.5" becomes
		// "120.5元".
		itemviewMoney.setViewContent("申报金额：", amount + "元", null);
		if (!TextUtils.isEmpty(remark)) {
			itemviewRemark.setViewContent("申报说明：", remark, null);
		} else {
			itemviewRemark.setViewContent("申报说明：", "无", null);
		}
		itemviewYijian.setMiddleEditTextHint("选填");
	}

	protected void refreshData(final int flag) {

		// Only the case of two or more reviewers is blocked; with one, selectCfoId was already set
		// in initData.
		if (listMultiJudge != null && listMultiJudge.size() > 1
				&& selectCfoId == -1) {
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
					// The opinion text is optional (hinted 选填) and is passed through as typed.
					return DataProvider
							.feeJudge(ctx, id, selectCfoId, FeeApprovalSubmit.this.result,
									itemviewYijian.getMiddleText());
				}

				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					dismissLoadingDialog();
					// Any non-null reply counts as success; on null the screen stays open so the
					// user can submit again.
					if (result != null) {
						MyToast("操作成功");
						// RESULT_OK lets the calling screen know the decision was recorded.
						setResult(RESULT_OK);
						FeeApprovalSubmit.this.finish();
					} else {
						MyToast("操作失败");
					}
					super.onPostExecute(result);
				}
			}.execute();
		}

	}
}
