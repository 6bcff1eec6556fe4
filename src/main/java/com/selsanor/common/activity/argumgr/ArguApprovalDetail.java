/*
 * Shows one complaint, fetched by DataProvider.clockComplainDetail for the cid in the launching
 * intent, and lets the user agree to it or reject it. initData reads cid, type, time and name from
 * the extras that ArguApproval puts in, then calls refreshData. refreshData fills the item views
 * and stores the location, address and photo fields that the row click handlers read. agree and
 * reject both call clockComplainJudge, with code 2 or 3. On a non-null result they set RESULT_OK
 * and finish, so the list screen reloads.
 */
package com.selsanor.common.activity.argumgr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.activity.MyMap;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.view.ItemView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ArguApprovalDetail extends BaseActivity {

    /**
     * itemviewReason is made visible in refreshData only when the response has a non-empty reason.
     */
    private ItemView itemviewName, itemviewObject, itemviewObjectLoc, itemviewTime, itemviewLoc, itemviewPhoto, itemviewReason;
    private Button btnAgree, btnReject;

    private int cid;
    /**
     * Codes 1, 2 and 9 get a label in the object row; other values get none.
     */
    private int type; // 申诉类型
    private long time;
    private String name;

    /**
     * Set by refreshData from the response keys of the same names and read by the three row click
     * handlers; they stay null until the detail has loaded, so taps before then do nothing.
     */
    private String o_loc, o_addr, c_loc, c_addr, c_photo;

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        setMyContentView(R.layout.approval);

        topbar.setViewContent("管理员审批", null);
        itemviewName = (ItemView) findViewById(R.id.itemview_name);
        itemviewObject = (ItemView) findViewById(R.id.itemview_object);
        itemviewObjectLoc = (ItemView) findViewById(R.id.itemview_object_loc);
        itemviewTime = (ItemView) findViewById(R.id.itemview_time);
        itemviewLoc = (ItemView) findViewById(R.id.itemview_loc);
        itemviewPhoto = (ItemView) findViewById(R.id.itemview_photo);
        itemviewReason = (ItemView) findViewById(R.id.itemview_reason);
        btnAgree = (Button) findViewById(R.id.btn_agree);
        btnReject = (Button) findViewById(R.id.btn_reject);
    }

    @Override
    protected void initListener() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                agree();
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                reject();
            }
        });
        itemviewObjectLoc.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Both the location and the address must be non-empty. Both the o_ and c_ pairs go
                // to MyMap together, with a flag naming this screen.
                if (!(TextUtils.isEmpty(o_loc)) && !(TextUtils.isEmpty(o_addr))) {
                    Intent intent = new Intent(ctx, MyMap.class);
                    intent.putExtra("flag", "ArguApprovalDetail");
                    intent.putExtra("o_loc", o_loc);
                    intent.putExtra("o_addr", o_addr);
                    intent.putExtra("c_loc", c_loc);
                    intent.putExtra("c_addr", c_addr);
                    ctx.startActivity(intent);
                }
            }
        });
        itemviewLoc.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // Checks the c_ pair instead, but sends the same extras as the object-location
                // row, so MyMap gets identical input from either row.
                if (!(TextUtils.isEmpty(c_loc)) && !(TextUtils.isEmpty(c_addr))) {
                    Intent intent = new Intent(ctx, MyMap.class);
                    intent.putExtra("flag", "ArguApprovalDetail");
                    intent.putExtra("o_loc", o_loc);
                    intent.putExtra("o_addr", o_addr);
                    intent.putExtra("c_loc", c_loc);
                    intent.putExtra("c_addr", c_addr);
                    ctx.startActivity(intent);
                }
            }
        });
        itemviewPhoto.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                if (!(TextUtils.isEmpty(c_photo))) {
                    Intent intent = new Intent(ctx, PhotoDisplay.class);
                    // c_photo is appended to SERVER_URL unchanged, with no leading character
                    // dropped.
                    intent.putExtra("extra_remote_path", DataProvider.SERVER_URL + c_photo);
                    intent.putExtra("extra_local_path", ImageUtil.getIntance(ctx).getLocalPath(0, "0", 0));
                    ctx.startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initData() {

        // Missing extras default to 0, and refreshData still requests that cid.
        cid = getIntent().getIntExtra("cid", 0);
        type = getIntent().getIntExtra("type", 0);
        // The time passed from the list row is what the object row shows, not a value from the
        // detail response.
        time = getIntent().getLongExtra("time", 0);
        name = getIntent().getStringExtra("name");
        refreshData(0);
    }

    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... arg0) {
                return DataProvider.clockComplainDetail(ctx, cid);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                if (result != null) {
                    // A failed cast, a null o_mode (unboxing throws) or a null o_time (format
                    // rejects it) jumps to the catch. Fields set before the failure keep their
                    // values, and the name row may already be filled.
                    try {
                        o_loc = (String) result.get("o_loc");
                        o_addr = (String) result.get("o_addr");
                        c_loc = (String) result.get("c_loc");
                        c_addr = (String) result.get("c_addr");
                        c_photo = (String) result.get("c_photo");

                        itemviewName.setViewContent("申诉员工：", name, null);
                        itemviewName.setMiddleColor(ctx.getResources().getColor(R.color.itemview_text_blue));

                        // format(long) autoboxes to Long; e.g. 08:30 on 5 March with type 1 gives
                        // "03月05日 08:30上班考勤", with no space before the label.
                        String date = new SimpleDateFormat("MM月dd日 HH:mm").format(time);
                        String objectStr = date;
                        switch (type) {
                            case 1:
                                objectStr = objectStr + "上班考勤";
                                break;
                            case 2:
                                objectStr = objectStr + "下班考勤";
                                break;
                            case 9:
                                objectStr = objectStr + "考勤签到";

                        }

                        // o_mode 1 or 2 adds a suffix, and other values add none; o_mode is read
                        // twice and must be an Integer each time.
                        if ((int) result.get("o_mode") == 1) {
                            objectStr = objectStr + "(自动)";
                        } else if ((int) result.get("o_mode") == 2) {
                            objectStr = objectStr + "(手动)";
                        }
                        itemviewObject.setViewContent("申诉对象：", objectStr, null);
                        // Reads "o_addr" again from the response, which is the same value as the
                        // o_addr field.
                        itemviewObjectLoc.setViewContent("对象位置：", (String) result.get("o_addr"), null);

                        // Unlike the object row, this time comes from the response's o_time and
                        // includes the year.
                        date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(result.get("o_time"));
                        itemviewTime.setViewContent("申诉时间：", date, null);
                        itemviewLoc.setViewContent("申诉位置：", (String) result.get("c_addr"), null);
                        itemviewPhoto.setViewContent("申诉现场照片", null, null);

                        String reason = (String) result.get("c_reason");
                        // With an empty reason the row keeps the visibility and content it had
                        // from the layout.
                        if (!TextUtils.isEmpty(reason)) {
                            itemviewReason.setVisibility(View.VISIBLE);
                            itemviewReason.setViewContent("申诉理由：", reason, null);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // Every detail row except the name gets the same placeholder text, so a
                        // bad response still leaves the buttons usable.
                        itemviewObject.setViewContent("没有记录", null, null);
                        itemviewObjectLoc.setViewContent("没有记录", null, null);
                        itemviewTime.setViewContent("没有记录", null, null);
                        itemviewLoc.setViewContent("没有记录", null, null);
                        itemviewPhoto.setViewContent("没有记录", null, null);
                        itemviewReason.setViewContent("没有记录", null, null);
                    }
                }
                // A null result changes no field or view and shows no message.
                super.onPostExecute(result);
            }
        }.execute();
    }

    public void agree() {

        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... arg0) {
                // Code 2 marks agreement and reject sends 3; only whether the response is non-null
                // is checked, not its contents.
                return DataProvider.clockComplainJudge(ctx, cid, 2);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                if (result != null) {
                    MyToast("同意申诉成功");
                    // setResult must come before finish so that ArguApproval's onActivityResult
                    // sees RESULT_OK and reloads.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open, so the user can press the button again.
                    MyToast("同意申诉失败");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    public void reject() {
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... arg0) {
                // Same flow as agree, except for the code 3 and the messages.
                return DataProvider.clockComplainJudge(ctx, cid, 3);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                if (result != null) {
                    MyToast("驳回申诉成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MyToast("驳回申诉失败");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

}
