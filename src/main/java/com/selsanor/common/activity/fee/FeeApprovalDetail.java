/*
 * Shows one pending fee claim and lets the approver agree or reject it. initData reads name, id,
 * date, amount and status from the launching intent. refreshData then fetches the details off the
 * main thread and builds one ItemView row per fee_data entry, followed by rows for the total
 * amount and the remark. Both buttons open FeeApprovalSubmit with the claim fields. When the
 * response held a multijudge list, Agree first asks whether to end the approval or pass it to
 * higher review, and only the second choice forwards that list. A RESULT_OK from the submit screen
 * is handed back to the caller, and this screen then closes.
 */
package com.selsanor.common.activity.fee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 费用审批——详情
 *
 */
public class FeeApprovalDetail extends BaseActivity {
    private LinearLayout layoutMiddle; //费用申报各个名称中间层
    private ItemView itemviewDate, itemviewName, itemviewDname, itemviewStatus; //时间、申报人、申报部门、处理环节
    private Button btnAgree, btnReject;
    /**
     * Stays null unless the response has a multijudge key; whether it is null decides if Agree
     * shows the choice dialog.
     */
    private ArrayList<HashMap<String, Object>> listMultiJudge; //复审部门
    /**
     * name and amount come from the intent; dname and remark are set only from the response, so
     * they are null until refreshData succeeds.
     */
    private String name, dname, remark, amount; //申报人、部门、摘要、金额
    private int id, status; //当前费用信息的id
    /**
     * Epoch milliseconds; a missing extra gives 0, which formats as the epoch day in the device
     * time zone.
     */
    private long date; //申请时间

    @Override
    protected void initView() {
        setMyContentView(R.layout.fee_approval_detail);
        topbar.setViewContent("费用申报-详情", null);

        layoutMiddle = (LinearLayout) findViewById(R.id.layout_middle);
        itemviewDate = (ItemView) findViewById(R.id.itemview_date);
        itemviewName = (ItemView) findViewById(R.id.itemview_name);
        itemviewDname = (ItemView) findViewById(R.id.itemview_dname);
        itemviewStatus = (ItemView) findViewById(R.id.itemview_status);
        btnAgree = (Button) findViewById(R.id.btn_agree);
        btnReject = (Button) findViewById(R.id.btn_reject);
    }

    @Override
    protected void initListener() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有复审部门时直接提交；否则选择"同意并终结"或"同意并提交上级复审"
                if (listMultiJudge == null) {
                    // Every submit launch uses requestCode 0; onActivityResult looks only at
                    // resultCode.
                    Intent intent = new Intent(ctx, FeeApprovalSubmit.class);
                    intent.putExtra("flag", "Agree");
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    intent.putExtra("date", date);
                    intent.putExtra("amount", amount);
                    intent.putExtra("status", status);
                    intent.putExtra("remark", remark);
                    intent.putExtra("dname", dname);
                    startActivityForResult(intent, 0);
                } else {
                    String[] array = {"同意并终结", "同意并提交上级复审"};
                    new AlertDialog.Builder(ctx)
                            .setItems(array, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into array: 0 agrees and ends the
                                    // approval, 1 agrees and forwards the review list.
                                    if (which == 0) {
                                        Intent intent = new Intent(ctx, FeeApprovalSubmit.class);
                                        intent.putExtra("flag", "Agree");
                                        intent.putExtra("name", name);
                                        intent.putExtra("id", id);
                                        intent.putExtra("date", date);
                                        intent.putExtra("amount", amount);
                                        intent.putExtra("status", status);
                                        intent.putExtra("remark", remark);
                                        intent.putExtra("dname", dname);
                                        startActivityForResult(intent, 0);
                                    } else if (which == 1) {
                                        Intent intent = new Intent(ctx, FeeApprovalSubmit.class);
                                        intent.putExtra("flag", "Agree");
                                        // Only this path hands the multijudge list to
                                        // FeeApprovalSubmit.
                                        intent.putExtra("multijudge", listMultiJudge);
                                        intent.putExtra("name", name);
                                        intent.putExtra("id", id);
                                        intent.putExtra("date", date);
                                        intent.putExtra("amount", amount);
                                        intent.putExtra("status", status);
                                        intent.putExtra("remark", remark);
                                        intent.putExtra("dname", dname);
                                        startActivityForResult(intent, 0);
                                    }
                                }
                            }).show();
                }
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, FeeApprovalSubmit.class);
                // Reject never forwards multijudge, whether or not the list exists.
                intent.putExtra("flag", "Reject");
                intent.putExtra("name", name);
                intent.putExtra("id", id);
                intent.putExtra("date", date);
                intent.putExtra("amount", amount);
                intent.putExtra("status", status);
                intent.putExtra("remark", remark);
                intent.putExtra("dname", dname);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra("name");
        // A missing id or status defaults to 0; id is the key for the detail request.
        id = getIntent().getIntExtra("id", 0);
        date = getIntent().getLongExtra("date", 0);
        amount = getIntent().getStringExtra("amount");
        status = getIntent().getIntExtra("status", 0);

        refreshData(0);
    }

    @Override
    protected void refreshData(int flag) {
        // Fetches on a background thread and builds the rows on the UI thread; each call appends
        // rows to layoutMiddle without clearing the earlier ones.
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                return DataProvider.feeInfo(ctx, id, 2);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                // A null result closes the screen instead of showing an empty claim.
                if (result == null)
                    finish();
                else {
                    if (result.containsKey("multijudge")) {
                        listMultiJudge = (ArrayList<HashMap<String, Object>>) result.get("multijudge");
                    }
                    // Every row below, including date, claimant, department, process, amount and
                    // remark, is drawn only when fee_data is present.
                    ArrayList<HashMap<String, Object>> listProperty = (ArrayList<HashMap<String, Object>>) result.get("fee_data");

                    if (listProperty != null) {
                        //根据费用名称和内容设置ItemView显示
                        for (int i = 0; i < listProperty.size(); i++) {
                            HashMap<String, Object> hm = listProperty.get(i);
                            // This local name hides the claimant field only inside the loop; the
                            // claimant row after the loop reads the field again.
                            String name = (String) hm.get("name");
                            String content = (String) hm.get("content");
                            // Unboxing requires each entry to carry a non-null Integer format.
                            int format = (Integer) hm.get("format");
                            ItemView itemView = new ItemView(ctx, null);
                            itemView.setViewType(ItemView.TYPE_THREE);
                            // Missing, empty or literal "null" content shows 无 whatever the format
                            // is.
                            if (content == null || content.equals("") || content.equals("null")) {
                                itemView.setViewContent(name + "：", "无", null);
                            } else {
                                //1表示金额，2表示文本
                                if (format == 1) {
                                    // For example, content 120.5 with format 1 shows 120.5元.
                                    itemView.setViewContent(name + "：", content + "元", null);
                                } else if (format == 2) {
                                    itemView.setViewContent(name + "：", content, null);
                                }
                            }
                            layoutMiddle.addView(itemView);
                        }
                        // Only month and day are shown; for example, the 5th of March renders as
                        // 03月05日 and the year is dropped.
                        itemviewDate.setViewContent("费用时间：", new SimpleDateFormat("MM月dd日").format(date), null);
                        itemviewName.setViewContent("申报员工：", name, null);
                        // The dname field is updated only when the response has a non-empty dname;
                        // otherwise it keeps its earlier value and the row shows 无.
                        if (!result.containsKey("dname") || TextUtils.isEmpty(result.get("dname").toString())) {
                            itemviewDname.setViewContent("申报部门：", "无", null);
                        } else {
                            dname = result.get("dname").toString();
                            itemviewDname.setViewContent("申报部门：", result.get("dname").toString(), null);
                        }

                        // Each # becomes an HTML line break, so a process of A#B renders as two
                        // lines.
                        String process = result.get("process").toString().replaceAll("#", "<br/>");
                        itemviewStatus.getMiddleTextView().setText(Html.fromHtml(process));
                        ItemView itemAmount = new ItemView(ctx, null);
                        itemAmount.setViewType(ItemView.TYPE_THREE);
                        // The total uses the amount passed in the intent, not a value from the
                        // response.
                        itemAmount.setViewContent("总计申报金额：", amount + "元", null);
                        itemAmount.setMiddleColor(Color.RED);
                        itemAmount.setLeftTextBold();
                        layoutMiddle.addView(itemAmount);
                        ItemView itemRemark = new ItemView(ctx, null);
                        itemRemark.setViewType(ItemView.TYPE_THREE);
                        itemRemark.setViewContent("申报说明：", result.get("remark").toString(), null);
                        // Stored so that every submit launch carries the remark from the response.
                        remark = result.get("remark").toString();
                        layoutMiddle.addView(itemRemark);
                        super.onPostExecute(result);
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { //审批提交成功
            // Passes RESULT_OK on, so a caller that reacts to it, as
            // FeeApprovalList.onActivityResult does, can reload.
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
