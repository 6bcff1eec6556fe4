/*
 * Shows the leave and overtime approval list. initData calls refreshData, which fetches rows on a
 * background task while a loading dialog shows, then binds them to the list view. A RESULT_OK
 * return from any started activity reloads the list.
 */
package com.selsanor.common.activity.leavemgr;

import android.content.Intent;
import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请假加班审核列表
 */
public class LeaveApprovalList extends BaseActivity{
    private ListView listView;

    @Override
    protected void initView() {
        setMyContentView(R.layout.leave_approval_list);
        topbar.setViewContent("请假加班审核",null);
        listView=findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        refreshData(0);
    }

    @Override
    protected void refreshData(final int flag) {
        new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
                // The fetch runs in doInBackground. The dialog shown in onPreExecute is dismissed
                // in onPostExecute whether or not data came back.
                return DataProvider.lvList(ctx,2);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                if(result!=null){
                    // Each load builds a fresh adapter that replaces the old one. A null result
                    // leaves whatever list was shown before.
                    listView.setAdapter(new MyBaseAdapter(result,ctx,"LeaveApprovalList"));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any child activity that finishes with RESULT_OK triggers
        // a full reload.
        if(resultCode==RESULT_OK){
            refreshData(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
