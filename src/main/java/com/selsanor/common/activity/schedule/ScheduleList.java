/*
 * Shows work plans in three tabs. Tab 0 lists current plans, tab 1 lists history, and tab 2 shows
 * a web page of other people's plans. Tabs 0 and 1 each keep their own page number and row list,
 * and refreshData always serves whichever tab is checked. Refresh resets that page to 1, load-more
 * increments it, and a failed load-more steps it back. If the screen is opened with the name, uuid
 * and calSelected extras, the lists are filtered to that person and date. A RESULT_OK from a child
 * screen reloads the visible tab.
 */
package com.selsanor.common.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TabView;
import com.selsanor.common.view.TopBarView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 工作计划-列表
 */
public class ScheduleList extends BaseWebViewActivity{
    /**
     * Used both as the log tag and as the key passed to MyBaseAdapter.
     */
    static final String TAG = "ScheduleList";
    private TabView tabView;
    private Calendar calSelected;
    private String name;
    private String uuid;
    // LISTVIEW
    private int pageCurrent=1;//默认1
    private int pageHistory=1;//默认1
    /**
     * These lists hold the rows loaded so far for each tab. Item clicks read the map for a row
     * from them, so they must stay in step with what the adapter shows.
     */
    private ArrayList<HashMap<String, Object>> listDataCurrent;
    private ArrayList<HashMap<String, Object>> listDataHistory;
    // VIEW
    private CustomListView listview;
    private MyBaseAdapter adapter;

    @Override
    protected void initView() {
        setMyContentView(R.layout.schedule_list);
        topbar.setViewContent("工作计划", "\uE61C");
        mWebView=(SXBWebView) findViewById(R.id.mWebView);
        tabView=(TabView)findViewById(R.id.tabView);
        listview=(CustomListView)findViewById(R.id.listview);
        adapter=new MyBaseAdapter(new ArrayList<HashMap<String,Object>>(), ctx, TAG);
        listview.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                // Users with level 1 get a choice between approving and creating. Everyone else
                // goes straight to creation.
                if (SP.getSp(ctx).getInt("level", 0)==1) {//管理员
                    String[] items={"审批","创建"};
                    new AlertDialog.Builder(ctx).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                // The approval list is started without a request code, so
                                // returning from it never triggers onActivityResult here.
                                Intent intent=new Intent(ctx,ScheduleApprovalList.class);
                                ctx.startActivity(intent);
                                break;
                            case 1:
                                Intent intent2=new Intent(ctx,ScheduleCreate.class);
                                // calSelected may be null when the screen was opened without
                                // extras. It is passed on as is.
                                intent2.putExtra("calSelected", calSelected);
                                startActivityForResult(intent2, 0);
                                break;
                            default:
                                break;
                            }
                        }
                    }).show();
                } else {
                    Intent intent=new Intent(ctx,ScheduleCreate.class);
                    intent.putExtra("calSelected", calSelected);
                    startActivityForResult(intent, 0);
                }
            }
        });

        tabView.setOnMyCheckedChangeListener(new TabView.OnMyCheckedChangeListener() {

            @Override
            public void onCheckedChanged(int pos) {
                // Returning to a list tab restarts that tab at page 1. Tab 2 hides the list and
                // loads the web page instead.
                switch (pos) {
                case 0: {
                    mWebView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    pageCurrent=1;
                    refreshData(0);
                    break;
                }
                case 1: {
                    mWebView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    pageHistory=1;
                    refreshData(0);
                    break;
                }
                case 2: {
                    mWebView.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);

                    // Uses calSelected, which is set only when the screen was opened with the
                    // name, uuid and calSelected extras; without them the page is asked for today.
                    Date date=calSelected!=null?calSelected.getTime():new Date();
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                    String dateStr=simpleDateFormat.format(date);
                    // MyTools.getFullApi turns the relative path into the full URL. The date goes
                    // in as yyyy-MM-dd.
                    mWebView.loadUrl(MyTools.getFullApi(ctx, "schedule/checkothers?date="+dateStr));
                    break;
                }
                default:
                    break;
                }
            }

        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 counts the list's header views, so they are subtracted to index the data.
                // With one header, a tap at arg2 = 1 reads row 0.
                int pos=arg2-listview.getHeaderViewsCount();//脚标
                switch (tabView.getCheckedPos()) {
                case 0: {
                    // Only current plans are opened for a result, because ScheduleDetail can
                    // cancel them and then returns RESULT_OK. History rows open without one.
                    if (listDataCurrent!=null&&listDataCurrent.size()!=0) {
                        Intent intent=new Intent(ctx,ScheduleDetail.class);
                        intent.putExtra("hashmap",(Serializable)listDataCurrent.get(pos));
                        startActivityForResult(intent, 0);
                    }
                    break;
                }
                case 1: {
                    if (listDataHistory!=null&&listDataHistory.size()!=0) {
                        Intent intent=new Intent(ctx,ScheduleDetail.class);
                        intent.putExtra("hashmap",(Serializable)listDataHistory.get(pos));
                        ctx.startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
                }
            }
        });

        // Pull-to-refresh resets only the active tab's page. On tab 2, refreshData gets a null
        // list, and only onRefreshComplete runs.
        listview.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                switch (tabView.getCheckedPos()) {
                case 0: {
                    pageCurrent=1;
                    break;
                }
                case 1: {
                    pageHistory=1;
                    break;
                }
                default:
                    break;
                }
                refreshData(0);
            }
        });


        // The page is raised before the request. refreshData lowers it again if the request
        // returns null.
        listview.setonLoadListener(new CustomListView.OnLoadListener()  {

            @Override
            public void onLoad() {
                switch (tabView.getCheckedPos()) {
                case 0: {
                    pageCurrent++;
                    break;
                }
                case 1: {
                    pageHistory++;
                    break;
                }
                default:
                    break;
                }
                refreshData(0);
            }
        });

    }
    @Override
    protected void initData() {
        // All three extras are needed. With any one missing, uuid and calSelected stay null and
        // the lists are requested without a date or person.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("uuid") && getIntent().hasExtra("calSelected")) {
            name=getIntent().getStringExtra("name");
            uuid=getIntent().getStringExtra("uuid");
            calSelected=(Calendar) getIntent().getSerializableExtra("calSelected");

            Date date=calSelected.getTime();
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM月dd日",Locale.getDefault());
            String dateStr=simpleDateFormat.format(date);

            topbar.setViewContent(name+" "+dateStr+"的工作计划", null);
            // Shrinks the title so the longer name-and-date text fits. The size is given in px,
            // converted from 8 dip.
            topbar.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, MyTools.dip2px(ctx, 8));//小字体
        }

        // UI
        if (SP.getSp(ctx).getInt("level", 0)==1) {//管理员
            // Only the action button's label changes here, matching the two branches in the top
            // bar listener.
            topbar.setViewContent(null,"操作");
        } else {
            topbar.setViewContent(null,"创建");
        }


        // INTERFACE
        refreshData(0);
    }

    /**
     * flag is ignored. The tab checked when the task runs decides the request, and the page
     * counters must already be set for that tab.
     */
    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>(){

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String,Object>> doInBackground(Integer... params) {
                // list stays null for tab 2, and onPostExecute treats that like a failed request.
                ArrayList<HashMap<String,Object>> list=null;
                if (tabView.getCheckedPos()==0) {
                    if (calSelected!=null) {
                        Date date=calSelected.getTime();
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                        String dateStr=simpleDateFormat.format(date);
                        // The second argument is 0 for the current tab and 3 for history. With
                        // calSelected set, the request also carries the date as yyyy-MM-dd and the
                        // uuid from the extras.
                        list=DataProvider.scheduleList(ctx,0,1,dateStr,pageCurrent,uuid);
                    } else {
                        list=DataProvider.scheduleList(ctx,0,1,null,pageCurrent,null);
                    }
                } else if(tabView.getCheckedPos()==1) {
                    if (calSelected!=null) {
                        Date date=calSelected.getTime();
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
                        String dateStr=simpleDateFormat.format(date);
                        list=DataProvider.scheduleList(ctx,3,1,dateStr,pageHistory,uuid);
                    } else {
                        list=DataProvider.scheduleList(ctx,3,1,null,pageHistory,null);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                // UI
                if (result!=null) {

                    //加载更多的方法
                    if (tabView.getCheckedPos()==0) {
                        // A result on page 1 replaces the rows. A later page appends them, so page
                        // 2 returning 5 rows adds 5 to the list already shown.
                        if (pageCurrent==1) {//加载第一页
                            adapter.setListData(result);
                            listDataCurrent=result;
                        } else if (pageCurrent>1&&listDataCurrent!=null) {//加载下一页
                            adapter.addListData(result);
                            listDataCurrent.addAll(result);
                        }
                    } else if (tabView.getCheckedPos()==1) {
                        if (pageHistory==1) {
                            adapter.setListData(result);
                            listDataHistory=result;
                        } else if (pageHistory>1&&listDataHistory!=null) {
                            adapter.addListData(result);
                            listDataHistory.addAll(result);
                        }
                    }

                    // 当请求回来的数据少于给定的数值时，认为已经加载全部。
                    if (result.size()<listview.loadItemNum) {
                        listview.removeFooter();
                    } else {
                        listview.addFooter();
                    }

                    adapter.notifyDataSetChanged();
                } else if (tabView.getCheckedPos()==0&&pageCurrent>1) {
                    // A failed load-more steps back, so the next one asks for the same page.
                    pageCurrent--;
                } else if (tabView.getCheckedPos()==1&&pageHistory>1) {
                    // Stepping back keeps the next load-more on the page that failed.
                    pageHistory--;
                }
                // Runs on every outcome, success or failure, so the list's refresh indicator
                // always stops.
                listview.onRefreshComplete();
                super.onPostExecute(result);
            }
        }.execute();
    }


    /**
     * Any RESULT_OK, whether from ScheduleCreate or from ScheduleDetail after a cancel, reloads
     * the visible tab. A list tab restarts at page 1, and tab 2 reloads its page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK) {
            MLog.i(TAG, "创建成功，刷新列表");
            switch (tabView.getCheckedPos()) {
            case 0:
                pageCurrent=1;
                refreshData(0);
                break;
            case 1:
                pageHistory=1;
                refreshData(0);
                break;
            case 2:
                mWebView.reload();
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
