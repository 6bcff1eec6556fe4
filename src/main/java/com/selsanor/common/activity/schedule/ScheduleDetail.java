/*
 * Shows one work plan and lets the user cancel it. initData reads the plan's summary from the
 * "hashmap" intent extra and fills the fixed rows. refreshData then loads the live content,
 * status, cancel reason and reply by sid through DataProvider.scheduleInfo. The cancel controls
 * appear only when that status is 0 or 4. cancel() sends the typed reason through
 * DataProvider.scheduleCancel. On any non-null reply it returns RESULT_OK, which makes
 * ScheduleList reload the tab that opened this screen. initData and the async callbacks write into
 * the views bound in initView, so those views must exist first.
 */
package com.selsanor.common.activity.schedule;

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
import com.selsanor.common.view.SubtitleView;
import com.selsanor.common.view.TopBarView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 工作计划-详情
 */
public class ScheduleDetail extends BaseActivity{
    /**
     * Server id of the plan; it is the only key sent to both scheduleInfo and scheduleCancel.
     */
    private int sid;
    private long date;
    private int time;
    private String name;
    private int type;
    private String obname;
    private int status;
    /**
     * Reason typed by the user, captured in cancel() before the background request reads it.
     */
    private String cancelReason;
    // VIEW
    private ItemView itemviewName;
    private ItemView itemviewDate;
    private ItemView itemviewTime;
    private ItemView itemviewObj;
    private ItemView itemviewType;
    private ItemView itemviewContent;
    private ItemView itemviewStatus;
    private ItemView itemviewReply;
    private ItemView itemviewCancelreason;
    private SubtitleView subtitle;
    private ItemView itemviewReason;
    private Button btnCancel;


    /**
     * Binds every row and gives each its bold left-hand label with empty content. The cancel
     * reason row is switched to an editable field with a "required" hint.
     */
    @Override
    protected void initView() {
        setMyContentView(R.layout.schedule_detail);
        topbar.setViewContent("工作计划-详情", "\uE61B");
        itemviewDate=(ItemView)findViewById(R.id.itemview_date);
        itemviewTime=(ItemView)findViewById(R.id.itemview_time);
        itemviewObj=(ItemView)findViewById(R.id.itemview_obj);
        itemviewType=(ItemView)findViewById(R.id.itemview_type);
        itemviewName=(ItemView)findViewById(R.id.itemview_name);
        itemviewContent=(ItemView)findViewById(R.id.itemview_content);
        itemviewStatus=(ItemView)findViewById(R.id.itemview_status);
        itemviewReply=(ItemView)findViewById(R.id.itemview_reply);
        itemviewCancelreason=(ItemView)findViewById(R.id.itemview_cancelreason);
        subtitle=(SubtitleView) findViewById(R.id.subtitle);
        itemviewReason=(ItemView) findViewById(R.id.itemview_reason);
        btnCancel=(Button)findViewById(R.id.btn_cancel);

        itemviewDate.setViewContent("计划日期：",null,null);
        itemviewDate.setLeftTextBold();
        itemviewTime.setViewContent("计划时间：",null,null);
        itemviewTime.setLeftTextBold();
        itemviewObj.setViewContent("客户对象：",null,null);
        itemviewObj.setLeftTextBold();
        itemviewType.setViewContent("工作类型：",null,null);
        itemviewType.setLeftTextBold();
        itemviewName.setViewContent("执行人姓名：",null,null);
        itemviewName.setLeftTextBold();
        itemviewContent.setViewContent("工作内容：",null,null);
        itemviewContent.setLeftTextBold();
        itemviewStatus.setViewContent("执行状态：",null,null);
        itemviewStatus.setLeftTextBold();


        // The reply and cancel-reason rows are filled and made visible only later, in
        // onPostExecute, when the server returns non-empty text for them.
        itemviewReply.setViewContent("审批结果：",null,null);
        itemviewReply.setLeftTextBold();

        itemviewCancelreason.setViewContent("撤销理由：",null,null);
        itemviewCancelreason.setLeftTextBold();

        itemviewReason.setViewType(ItemView.TYPE_EDIT);
        itemviewReason.setMiddleEditTextHint("必填");
    }

    @Override
    protected void initListener() {
        // The top bar action button reloads the live part of the plan from the server.
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                refreshData(0);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancel();
            }
        });
    }

    @Override
    protected void initData() {

        // The extra must hold every key read here. Unboxing a missing "sid", "status", "date",
        // "type" or "time" throws NullPointerException, and a value of another type throws
        // ClassCastException.
        HashMap<String,Object> hashmap=(HashMap<String, Object>) getIntent().getSerializableExtra("hashmap");
        sid=(Integer)hashmap.get("sid");
        obname=(String)hashmap.get("obname");
        status=(Integer)hashmap.get("status");
        date=(Long)hashmap.get("date");
        type=(Integer)hashmap.get("type");
        name=(String)hashmap.get("name");
        time=(Integer)hashmap.get("time");

        // UI
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
        // date is epoch milliseconds, which SimpleDateFormat.format accepts as a Number. The
        // pattern yields year年month月day日, followed by a space and the weekday text from
        // MyTools.getWeek.
        itemviewDate.setViewContent(null, simpleDateFormat.format(date)+" "+ MyTools.getWeek(date,ctx) , null);

        String timeStr;//时间转换STRING
        // time holds two codes, 98 for morning and 99 for afternoon. Any other value is an hour,
        // so 14 becomes "14点".
        if (time==98) {//上午
            timeStr="上午";
        } else if (time==99) {//下午
            timeStr="下午";
        } else {
            timeStr=time+"点";
        }
        itemviewTime.setViewContent(null, timeStr,null);

        itemviewObj.setViewContent(null, obname, null);

        // Only types 1, 2 and 3 have a label. Any other value leaves the type row empty.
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
        default:
            break;
        }
        itemviewName.setViewContent(null, name, null);

        // INTERFACE
        refreshData(0);
    }

    /**
     * flag is ignored. Each call starts a new request for the same sid and shows the loading
     * dialog until it returns.
     */
    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, HashMap<String,Object>>(){
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }
            @Override
            protected HashMap<String,Object> doInBackground(Integer... params) {
                return DataProvider.scheduleInfo(ctx,sid);
            }
            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                // UI
                if (result!=null) {
                    // 工作内容
                    String content=result.get("content").toString();
                    // The server separates lines in the content with '#'. Turning each one into
                    // <br/> lets Html.fromHtml render "a#b" as two lines.
                    content=content.replaceAll("#", "<br/>");
                    itemviewContent.getMiddleTextView().setText(Html.fromHtml(content));

                    // 执行状态status:计划状态 0-计划 1-执行中 3-完成 4-待审核 5-撤销 6-撤销中 7-驳回
                    int status=(Integer)result.get("status");
                    String statusStr="";
                    // Only statuses 0 and 4 reveal the cancel button, its subtitle and the reason
                    // field. Status 2 has no case, so its label stays empty.
                    switch (status) {
                    case 0:
                        statusStr="未开始";
                        btnCancel.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        itemviewReason.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        statusStr="进行中";
                        break;
                    case 3:
                        statusStr="已完成";
                        break;
                    case 4:
                        statusStr="待审核";
                        btnCancel.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        itemviewReason.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        statusStr="已撤销";
                        break;
                    case 6:
                        statusStr="撤销中";
                        break;
                    case 7:
                        statusStr="被驳回";
                        break;
                    default:
                        break;
                    }
                    itemviewStatus.setViewContent(null, statusStr, null);

                    // The "reason" and "reply" keys must be present, since toString() is called on
                    // them. Their rows appear only when the text is non-empty.
                    if(!TextUtils.isEmpty(result.get("reason").toString())){
                        itemviewCancelreason.setViewContent(null,result.get("reason").toString(), null);
                        itemviewCancelreason.setVisibility(View.VISIBLE);
                    }

                    if(!TextUtils.isEmpty(result.get("reply").toString())){
                        itemviewReply.setViewContent(null, result.get("reply").toString(), null);
                        itemviewReply.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null result from the server closes the screen instead of showing a
                    // half-filled plan.
                    ScheduleDetail.this.finish();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }
    /**
     * An empty reason stops here with a prompt, and nothing is sent. Otherwise the sid and reason
     * go to the server on a background thread.
     */
    private void cancel() {
        cancelReason=itemviewReason.getMiddleText();
        if (TextUtils.isEmpty(cancelReason)) {
            MyToast("请输入撤销理由");
        } else {
            new LeAsyncTask<Integer, Void, HashMap<String,Object>>(){
                @Override
                protected void onPreExecute() {
                    showLoadingDialog();
                    super.onPreExecute();
                }
                @Override
                protected HashMap<String,Object> doInBackground(Integer... params) {
                    return DataProvider.scheduleCancel(ctx, sid, cancelReason);
                }
                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                    dismissLoadingDialog();
                    if (result!=null) {
                        // The "default" code picks the message. 1 means the cancel took effect at
                        // once, and 2 means it now waits for a superior's approval. Any other code
                        // shows no message.
                        int ret=(Integer)result.get("default");
                        switch (ret) {
                        case 1:
                            MyToast("撤销成功");
                            break;
                        case 2:
                            MyToast("撤销成功等待上级领导审批");
                            break;
                        default:
                            break;
                        }
                        // Every non-null reply ends the screen with RESULT_OK, whatever the code.
                        // A null reply leaves the screen open with no message.
                        ScheduleDetail.this.setResult(RESULT_OK);
                        ScheduleDetail.this.finish();
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        }
    }
}
