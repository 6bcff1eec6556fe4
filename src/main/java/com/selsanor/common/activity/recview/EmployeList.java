/*
 * Lists employees so a manager can pick whose attendance to view. The list starts empty in
 * initView. initData fetches the employees only when the stored "level" preference is 1; any other
 * level gets a no-permission subtitle instead. getUserList loads on a background task and swaps
 * the result into the adapter.
 */
package com.selsanor.common.activity.recview;

import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SubtitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployeList extends BaseActivity {
    private ListView listView;
    private MyBaseAdapter adapter;
    private SubtitleView subtitle;

    @Override
    protected void initView() {
        setMyContentView(R.layout.employelist);
        topbar.setViewContent("选择员工", null);
        listView = (ListView) findViewById(R.id.listview);
        subtitle = (SubtitleView) findViewById(R.id.subtitle);
        subtitle.setViewContent("查看员工的考勤情况：");

        // The adapter starts with an empty list, so the ListView shows nothing until getUserList
        // supplies data.
        adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(), ctx, "EmployeList");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // A missing "level" preference reads as 0, which counts as an ordinary user.
        if (SP.getSp(ctx).getInt("level", 0) == 1) {
            getUserList(-1);
        } else {
            subtitle.setViewContent("普通用户没有查看权限");
        }
    }

    @Override
    protected void refreshData(int flag) {
    }

    /**
     * Passes id and a fixed 1 to DataProvider.userStuff off the UI thread. A null or empty result
     * keeps whatever rows the adapter already had, which is the initial empty list.
     */
    public void getUserList(final int id) {
        new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Integer... arg0) {
                return DataProvider.userStuff(ctx, id, 1);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                if (result != null && result.size() != 0) {
                    adapter.setListData(result);
                    // setListData alone does not redraw the list; notifyDataSetChanged makes the
                    // ListView rebuild its rows.
                    adapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }
}
