/*
 * Builds a leave request form and submits it. The intent extra leavemode chooses the form. In mode
 * 0 the start and end items open date pickers and cover whole days. In mode 9 a separate date item
 * picks one day, and the start and end items open time pickers on that day. The pickers and
 * dialogs write into the shared fields start, end, selectedDate, selectedType and mark. The submit
 * button checks those fields and calls refreshData, which sends them through DataProvider.lvSubmit
 * on a background task and, on success, returns RESULT_OK and closes.
 */
package com.selsanor.common.activity.leavemgr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataParse;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 创建请假
 */
public class LeaveCreate extends BaseActivity{
    private SubtitleView subtitle;
    private ItemView itemviewSelectDate,itemviewStardate,itemviewEnddate,itemviewType,itemviewMark;
    private Button btnSubmit;

    /**
     * All three are epoch milliseconds. A value of 0 in start or end means not yet picked, and the
     * submit check relies on that. selectedDate is read only by the mode 9 time pickers, as the
     * day that picked times are placed on.
     */
    private long selectedDate,start,end;
    /**
     * Starts empty so that a request without a note submits an empty string.
     */
    private String mark="";
    /**
     * selectedType holds the num of the chosen leave type and stays 0 until one is picked.
     * leaveMode comes from the launching intent.
     */
    private int selectedType, leaveMode;
    @Override
    protected void initView() {
        setMyContentView(R.layout.leave_create);
        topbar.setViewContent("创建请假",null);
        subtitle=findViewById(R.id.subtitle);
        itemviewSelectDate=findViewById(R.id.itemview_selectdate);
        itemviewStardate=findViewById(R.id.itemview_stardate);
        itemviewEnddate=findViewById(R.id.itemview_enddate);
        itemviewType=findViewById(R.id.itemview_type);
        itemviewMark=findViewById(R.id.itemview_mark);
        btnSubmit=findViewById(R.id.btn_submit);
        // Defaults to 0 when the extra is absent. initListener and initData branch on this value,
        // so it has to be set before they run. A value other than 0 or 9 leaves the start and end
        // items without listeners, so submit can only report incomplete input.
        leaveMode=getIntent().getIntExtra("leavemode",0);
    }

    @Override
    protected void initListener() {

        itemviewSelectDate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                Calendar nowDate = Calendar.getInstance();
                new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shifted by one and padded to two
                        // digits. For example, monthOfYear 1 with day 3 shows 02月03日.
                        String month = "" + (monthOfYear + 1);
                        if (monthOfYear + 1 < 10) {
                            month = "0" + (monthOfYear + 1);
                        }
                        String day = "" + dayOfMonth;
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        }
                        itemviewSelectDate.setViewContent(null, year + "年" + month + "月" + day + "日", null);
                        Calendar selectDate = Calendar.getInstance();
                        selectDate.set(year, monthOfYear, dayOfMonth);
                        // The chosen day carries the current time of day. Only its day matters,
                        // because the time pickers overwrite hour, minute and second.
                        selectedDate = selectDate.getTimeInMillis();

                        // Moving the day keeps any times already picked, because only year, month
                        // and day are replaced. A start of 09:30:01 stays 09:30:01 on the new day.
                        if(start!=0){
                            Calendar tempStartDate=Calendar.getInstance();
                            tempStartDate.setTimeInMillis(start);
                            tempStartDate.set(year,monthOfYear,dayOfMonth);
                            start=tempStartDate.getTimeInMillis();
                        }
                        if(end!=0){
                            Calendar tempEndDate=Calendar.getInstance();
                            tempEndDate.setTimeInMillis(end);
                            tempEndDate.set(year,monthOfYear,dayOfMonth);
                            end=tempEndDate.getTimeInMillis();
                        }
                    }
                }, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The click behaviour is fixed here from leaveMode and is not switched later.
        if(leaveMode==0){
            itemviewStardate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    Calendar nowDate = Calendar.getInstance();
                    new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String month = "" + (monthOfYear + 1);
                            if (monthOfYear + 1 < 10) {
                                month = "0" + (monthOfYear + 1);
                            }
                            String day = "" + dayOfMonth;
                            if (dayOfMonth < 10) {
                                day = "0" + dayOfMonth;
                            }
                            itemviewStardate.setViewContent(null, year + "年" + month + "月" + day + "日", null);
                            Calendar selectDate = Calendar.getInstance();
                            // Whole-day leave starts at 00:01:00 of the chosen day, and the end
                            // picker uses 23:59:00. Picking the same day for both therefore still
                            // gives a start before the end.
                            selectDate.set(year, monthOfYear, dayOfMonth, 0, 1, 0);
                            start = selectDate.getTimeInMillis();
                        }
                    }, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }else if(leaveMode==9){
            itemviewStardate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    Calendar nowDate = Calendar.getInstance();
                    // The picker opens in 24-hour mode at the current hour with minute 0.
                    new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar tempDate=Calendar.getInstance();
                            // The picked time is laid onto selectedDate, which initData set to the
                            // current moment. A time can therefore be chosen before any date is
                            // picked.
                            tempDate.setTimeInMillis(selectedDate);
                            tempDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                            tempDate.set(Calendar.MINUTE,minute);
                            // Seconds are set to 1 here and to 59 for the end. Equal start and end
                            // clock times therefore still differ by 58 seconds and pass the
                            // start-before-end check.
                            tempDate.set(Calendar.SECOND,01);
                            start=tempDate.getTimeInMillis();

                            String tempHour=""+hourOfDay;
                            String  tempMinute=""+minute;
                            if(hourOfDay<10){
                                tempHour="0"+tempHour;
                            }
                            if(minute<10){
                                tempMinute="0"+tempMinute;
                            }
                            itemviewStardate.setViewContent(null,tempHour+"时"+tempMinute+"分",null);
                        }
                    }, nowDate.get(Calendar.HOUR_OF_DAY), 0, true).show();
                }
            });
        }

        if(leaveMode==0){
            itemviewEnddate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    Calendar nowDate = Calendar.getInstance();
                    new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String month = "" + (monthOfYear + 1);
                            if (monthOfYear + 1 < 10) {
                                month = "0" + (monthOfYear + 1);
                            }
                            String day = "" + dayOfMonth;
                            if (dayOfMonth < 10) {
                                day = "0" + dayOfMonth;
                            }
                            itemviewEnddate.setViewContent(null, year + "年" + month + "月" + day + "日", null);
                            Calendar selectDate = Calendar.getInstance();
                            selectDate.set(year, monthOfYear, dayOfMonth, 23, 59, 0);
                            end = selectDate.getTimeInMillis();
                        }
                    }, nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
        }else if(leaveMode==9){
            itemviewEnddate.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    Calendar nowDate = Calendar.getInstance();
                    new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar tempDate=Calendar.getInstance();
                            tempDate.setTimeInMillis(selectedDate);
                            tempDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
                            tempDate.set(Calendar.MINUTE,minute);
                            tempDate.set(Calendar.SECOND,59);
                            end=tempDate.getTimeInMillis();

                            String tempHour=""+hourOfDay;
                            String  tempMinute=""+minute;
                            if(hourOfDay<10){
                                tempHour="0"+tempHour;
                            }
                            if(minute<10){
                                tempMinute="0"+tempMinute;
                            }
                            itemviewEnddate.setViewContent(null,tempHour+"时"+tempMinute+"分",null);
                        }
                    }, nowDate.get(Calendar.HOUR_OF_DAY), 0, true).show();
                }
            });
        }

        itemviewType.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                View view= LayoutInflater.from(ctx).inflate(R.layout.leave_selecttype,null);
                ListView listView=view.findViewById(R.id.listview);
                // Each map supplies a display string under text and an integer code under num. The
                // code is what gets submitted.
                final ArrayList<HashMap<String,Object>> list=DataParse.leaveTypesParse(ctx);//请假类型列表

                SimpleAdapter adapter=new SimpleAdapter(ctx,list,R.layout.leave_selecttype_item,
                        new String[]{"text"},new int[]{R.id.text1});
                listView.setAdapter(adapter);
                // The dialog is created before the item listener is attached so that a click can
                // dismiss it.
                final Dialog dialog= new AlertDialog.Builder(ctx).setView(view).create();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if(dialog!=null)dialog.dismiss();
                        itemviewType.setViewContent(null,list.get(position).get("text").toString(),null);
                        // The num value is cast straight to int, so it must be stored as an
                        // Integer. A num of 0 would look like no type chosen to the submit check.
                        selectedType=(int)list.get(position).get("num");//选中的请假类型
                    }
                });
                dialog.show();
            }
        });

        itemviewMark.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v) {
                final EditText edt = new EditText(ctx);
                new AlertDialog.Builder(ctx).setTitle("请假说明").setView(edt)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String content=edt.getText().toString();
                            // Empty input is ignored, keeping the previous note and its display.
                            // The cancel button does nothing.
                            if(!TextUtils.isEmpty(content)){
                                itemviewMark.setViewContent(null,content,null);
                                mark=content;
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}
                    }).create().show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the not-yet-set value for all three fields. The note is optional and is not
                // checked.
                if(selectedType!=0&&start!=0&&end!=0){
                    // Taken together, the two conditions mean start must be strictly before end.
                    // Equal times are rejected with the same message as a reversed range.
                    if(start<=end&&start!=end){
                        refreshData(0);
                    }else{
                        MyToast("请假开始日期必须小于结束日期");
                    }
                }else{
                    MyToast("请填写完整内容");
                }
            }
        });
    }

    @Override
    protected void initData() {
        subtitle.setViewContent("创建一个请假条");
        if(leaveMode==0){
            itemviewSelectDate.setVisibility(View.GONE);
            // Mode 0 hides the separate day item because its start and end items pick full dates
            // themselves.
            itemviewStardate.setViewContent("开始日期：","",null);
            itemviewEnddate.setViewContent("结束日期：","",null);
            itemviewType.setViewContent("请假类型：","",null);
            itemviewMark.setViewContent("请假说明：","",null);
        }else if(leaveMode==9){
            itemviewSelectDate.setVisibility(View.VISIBLE);
            //默认的当前时间：
            Calendar temp = Calendar.getInstance();
            // Sets today as the default working day, so the date item shows it and the time
            // pickers have a day to use.
            selectedDate = temp.getTimeInMillis();

            itemviewStardate.setViewContent("开始时间：","",null);
            itemviewEnddate.setViewContent("结束时间：","",null);
            itemviewType.setViewContent("请假类型：","",null);
            itemviewMark.setViewContent("请假说明：","",null);

            // This uses the same year-month-day text that the pickers build by hand.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            itemviewSelectDate.setViewContent("选择日期：",sdf.format(new Date(selectedDate)),null);

        }
    }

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
                // The fields are read at the moment the background task runs, so the values sent
                // are whatever the form holds then.
                return DataProvider.lvSubmit(ctx,selectedType,leaveMode,start,end,mark);
            }
            @Override
            protected void onPostExecute(HashMap<String,Object> result) {
                dismissLoadingDialog();
                // A null reply only removes the loading dialog. The form stays open with its
                // values, so the user can submit again.
                if(result!=null){
                    // The reply's default value picks the outcome. A value of 2 is shown as a
                    // rejected duplicate request, 3 as not enough quota, and any other value
                    // counts as success.
                    if(((int)result.get("default"))==2){
                        MyToast("提交失败（存在重复申请被拒绝）");
                    }else if(((int)result.get("default"))==3){
                        MyToast("提交失败（没有足够的可申请配额）");
                    }else{
                        MyToast("请假提交成功，请留意管理员批复。");
                        // RESULT_OK tells the activity that started this one for a result that a
                        // request was filed. LeaveApprovalList, for instance, reloads its list on
                        // any RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
