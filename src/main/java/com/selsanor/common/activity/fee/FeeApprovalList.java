/*
 * Loads the list of fee claims awaiting approval on a background thread and shows it in the
 * ListView through a MyBaseAdapter tagged "FeeApprovalList". The list is fetched once in initData
 * and again whenever a screen launched from here returns RESULT_OK.
 */
package com.selsanor.common.activity.fee;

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
 * 费用审批——待审核费用申报列表
 *
 */
public class FeeApprovalList extends BaseActivity {
    private ListView listView;
    /**
     * Replaced on each successful fetch; a null result keeps the previous list and adapter.
     */
    private ArrayList<HashMap<String, Object>> resultList;

    @Override
    protected void initView() {
        setMyContentView(R.layout.fee_approval_list);
        topbar.setViewContent("待审核的费用申请", null);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        refreshData(0);
    }

    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
                // The two numeric arguments are passed to DataProvider.feeList unchanged.
                return DataProvider.feeList(ctx, 2, 1);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                if (result != null) {
                    resultList = result;
                    // A new adapter is built on every successful load, replacing the old one
                    // instead of updating it.
                    listView.setAdapter(new MyBaseAdapter(resultList, ctx, "FeeApprovalList"));
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK return triggers a reload, whatever the requestCode.
        if (resultCode == RESULT_OK) {
            refreshData(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
