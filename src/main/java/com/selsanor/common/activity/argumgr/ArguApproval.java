/*
 * Lists complaint records from DataProvider.clockComplainList and opens ArguApprovalDetail for the
 * tapped row. refreshData loads in the background, keeps the raw rows in listData and builds a
 * separate display list of name plus date and type label. Item clicks read cid, name, type and
 * time from listData by position, so the adapter rows and listData must stay in the same order.
 * The top bar button reloads, and so does a RESULT_OK from the detail screen.
 */
package com.selsanor.common.activity.argumgr;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.TopBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ArguApproval extends BaseActivity {

    private ListView listView;

    /**
     * Raw server rows, replaced only on a successful load; the click handler indexes it with the
     * adapter position.
     */
    private ArrayList<HashMap<String, Object>> listData;

    // 覆盖方法：初始化View
    @Override
    protected void initView() {
        setMyContentView(R.layout.approvallist);

        topbar.setViewContent("申诉列表", "\ue61b");
        listView = (ListView) findViewById(R.id.listview);
    }

    // 覆盖方法：初始化监听事件
    @Override
    protected void initListener() {

        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                // refreshData does not read its flag, so any value reloads the same list.
                refreshData(0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ctx, ArguApprovalDetail.class);
                // The casts unbox, so every row must hold Integer cid and type, a String name and
                // a Long time; otherwise the cast or unboxing throws.
                intent.putExtra("cid", (int) listData.get(position).get("cid"));
                intent.putExtra("name", (String) listData.get(position).get("name"));
                intent.putExtra("type", (int) listData.get(position).get("type"));
                intent.putExtra("time", (long) listData.get(position).get("time"));
                // onActivityResult does not check the request code 110; only the result code
                // decides whether to reload.
                startActivityForResult(intent, 110);
            }
        });

    }

    // 覆盖方法：初始化数据
    @Override
    protected void initData() {
        refreshData(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Integer... arg0) {
                return DataProvider.clockComplainList(ctx, 1);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                // A null result keeps the previous adapter and listData, so a failed reload leaves
                // the old rows on screen. An empty result empties the list.
                if (result != null) {
                    listData = result;

                    // A new display map per row keeps listData untouched for the click handler
                    // while the adapter sees only the two shown columns.
                    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < result.size(); i++) {
                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put("name", listData.get(i).get("name"));
                        // format(Object) takes the millisecond Long; a row on 5 March gives "
                        // 03月05日 ", whose padding separates it from the label added next.
                        String date = new SimpleDateFormat("  MM月dd日 ").format(listData.get(i).get("time"));
                        // Types 1, 2 and 9 append a label; any other type leaves only the date.
                        switch ((int) listData.get(i).get("type")) {
                            case 1:
                                date = date + "上班考勤";
                                break;
                            case 2:
                                date = date + "下班考勤";
                                break;
                            case 9:
                                date = date + "考勤签到";
                                break;
                        }
                        // The date and label are stored under "type", which the adapter maps to
                        // tv_middle.
                        hm.put("type", date);
                        data.add(hm);
                    }

                    SimpleAdapter adapter = new SimpleAdapter(ctx, data, R.layout.view_itemview, new String[] {
                            "name", "type"
                    }, new int[] {
                            R.id.tv_left, R.id.tv_middle
                    });
                    listView.setAdapter(adapter);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen sets RESULT_OK only after a successful agree or reject; leaving it any
        // other way returns without a reload.
        if (resultCode == RESULT_OK) {
            // 说明已审批，刷新页面
            refreshData(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
