/*
 * Lists the employees whose work plans are waiting for review. initData attaches an empty adapter
 * and requests the list once through DataProvider.scheduleJudgestuff. It has no paging and no
 * click or refresh listeners, so the list is loaded only when the screen starts.
 */
package com.selsanor.common.activity.schedule;

import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.SubtitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工作计划-待审核
 */
public class ScheduleEmployeList extends BaseActivity{
    private MyBaseAdapter adapter;// VIEW
    private ListView listView;
    private SubtitleView subtitle;

    @Override
    protected void initView() {
        setMyContentView(R.layout.schedule_employelist);
        topbar.setViewContent("工作计划-待审核", null);
        listView=(ListView)findViewById(R.id.listview);
        subtitle=(SubtitleView) findViewById(R.id.subtitle);
        subtitle.setViewContent("等待工作计划待审核的员工：");
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The adapter starts empty, so the list shows no rows until the first request fills it.
        adapter=new MyBaseAdapter(new ArrayList<HashMap<String,Object>>(), ctx, "ScheduleEmployeList");
        listView.setAdapter(adapter);
        // INTERFACE
        refreshData(0);
    }

    /**
     * flag is ignored. Each call fetches the full list in one request.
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
                return DataProvider.scheduleJudgestuff(ctx);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                // UI
                if (result!=null&&result.size()!=0) {
                    // A null or empty result leaves whatever rows were already shown. On this
                    // screen that means the list stays empty.
                    adapter.setListData(result);
                    adapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

}
