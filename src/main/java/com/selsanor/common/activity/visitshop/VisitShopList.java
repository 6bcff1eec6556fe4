/*
 * Lists shop-visit tasks under three tabs: current (storeList type 1), history (type 2) and a
 * third tab that just clears the list. Each of the first two tabs has its own page counter and
 * cached row list, while one adapter shows whichever tab is active. Pull-to-refresh resets the
 * active tab to page 1 and load-more advances it; refreshData then replaces or appends rows
 * depending on the page. Tapping a row opens VisitShopDetail for that shop, and a RESULT_OK from
 * detail or create reloads page 1.
 */
package com.selsanor.common.activity.visitshop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TabView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：巡店任务列表
 */
public class VisitShopList extends BaseActivity {
    static final String TAG = "VisitShop";
    private TabView tabView;
    private CustomListView listview;

    /**
     * Each tab keeps its own copy of its rows so a tap can find the stuuid and shname behind the
     * clicked position.
     */
    private ArrayList<HashMap<String, Object>> listDataCurrent;
    private ArrayList<HashMap<String, Object>> listDataHistory;
    private MyBaseAdapter adapter;

    /**
     * Pages are 1-based; in this class they only go back to 1, go up by one on load-more or down
     * by one after a failed load-more.
     */
    private int pageCurrent = 1;
    private int pageHistory = 1;

    @Override
    protected void initView() {
        setMyContentView(R.layout.visitshop_list);

        // The action button opens VisitShopCreate for a result.
        topbar.setViewContent("巡店任务", "\ue61c");

        tabView = (TabView) findViewById(R.id.tabView);
        listview = (CustomListView) findViewById(R.id.listview);

        adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(), ctx, "VisitShopList");
        listview.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // 新建巡店
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                Intent intent = new Intent(ctx, VisitShopCreate.class);
                startActivityForResult(intent, 0);
            }
        });

        tabView.setOnMyCheckedChangeListener(new TabView.OnMyCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int pos) {
                switch (pos) {
                    case 0:
                        pageCurrent = 1;
                        refreshData(0);
                        break;
                    case 1:
                        pageHistory = 1;
                        refreshData(0);
                        break;
                    // The third tab loads nothing; it just shows an empty list. refreshData would
                    // return null for it anyway.
                    case 2:
                        adapter.setListData(new ArrayList<HashMap<String, Object>>());
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

            }
        });
        // 巡店详情
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the position maps into the data list. For example,
                // with one header, position 1 becomes index 0.
                int pos = position - listview.getHeaderViewsCount();
                if (tabView.getCheckedPos() == 0) {
                    if (listDataCurrent != null && listDataCurrent.size() != 0) {
                        String stuuid = (String) listDataCurrent.get(pos).get("stuuid");
                        String shname = (String) listDataCurrent.get(pos).get("shname");
                        Intent intent = new Intent(ctx, VisitShopDetail.class);
                        intent.putExtra("shname", shname);
                        intent.putExtra("stuuid", stuuid);
                        // Opening detail for a result lets RESULT_OK trigger a reload in
                        // onActivityResult.
                        startActivityForResult(intent, 0);
                    }
                } else if (tabView.getCheckedPos() == 1 && listDataHistory != null
                        && listDataHistory.size() != 0) {
                    String stuuid = (String) listDataHistory.get(pos).get("stuuid");
                    String shname = (String) listDataHistory.get(pos).get("shname");
                    Intent intent = new Intent(ctx, VisitShopDetail.class);
                    intent.putExtra("shname", shname);
                    intent.putExtra("stuuid", stuuid);
                    startActivityForResult(intent, 0);
                }
            }
        });
        // 下拉刷新动作
        listview.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets only the active tab's page. The other tab keeps its own
                // counter.
                if (tabView.getCheckedPos() == 0) {
                    pageCurrent = 1;
                } else if (tabView.getCheckedPos() == 1) {
                    pageHistory = 1;
                }

                refreshData(0);
            }
        });
        // 加载动作
        listview.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Load-more requests the next page of the active tab. If the load fails,
                // onPostExecute takes the increment back.
                if (tabView.getCheckedPos() == 0) {
                    pageCurrent++;
                } else if (tabView.getCheckedPos() == 1) {
                    pageHistory++;
                }

                refreshData(0);
            }
        });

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
                // Any tab other than 0 or 1 gets null, so onPostExecute only ends the refresh
                // indicator.
                ArrayList<HashMap<String, Object>> listData = null;
                if (tabView.getCheckedPos() == 0) {
                    listData = DataProvider.storeList(ctx, pageCurrent, 1);
                } else if (tabView.getCheckedPos() == 1) {
                    listData = DataProvider.storeList(ctx, pageHistory, 2);
                }
                return listData;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                dismissLoadingDialog();
                if (result != null) {
                    if (tabView.getCheckedPos() == 0) {
                        // Page 0 or 1 replaces the rows. Later pages append to both the adapter
                        // and the cached list, keeping them in step for taps.
                        if (pageCurrent == 0) {
                            adapter.setListData(result);
                            listDataCurrent = result;
                        } else if (pageCurrent == 1) {
                            adapter.setListData(result);
                            listDataCurrent = result;
                        } else if (pageCurrent > 1 && listDataCurrent != null) {
                            adapter.addListData(result);
                            listDataCurrent.addAll(result);
                        }
                    } else if (tabView.getCheckedPos() == 1) {
                        if (pageHistory == 0) {
                            adapter.setListData(result);
                            listDataHistory = result;
                        } else if (pageHistory == 1) {
                            adapter.setListData(result);
                            listDataHistory = result;
                        } else if (pageHistory > 1 && listDataHistory != null) {
                            adapter.addListData(result);
                            listDataHistory.addAll(result);
                        }
                    }

                    // A page shorter than loadItemNum is the last one, so the load-more footer is
                    // removed. For example, if loadItemNum were 10, a page of 7 rows would remove
                    // it.
                    if (result.size() < listview.loadItemNum) {
                        listview.removeFooter();
                    } else {
                        listview.addFooter();
                    }

                    adapter.notifyDataSetChanged();
                } else if (tabView.getCheckedPos() == 0 && pageCurrent > 1) {
                    // A failed load-more gives its page back for the next one.
                    pageCurrent--;
                } else if (tabView.getCheckedPos() == 1 && pageHistory > 1) {
                    // The same rollback applies to the history tab.
                    pageHistory--;
                }
                // The pull-refresh indicator is reset whether or not the load succeeded.
                listview.onRefreshComplete();
                super.onPostExecute(result);
            }

        }.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whichever screen returned RESULT_OK, the active tab goes back to page 1 and reloads.
        // Other results change nothing.
        if (resultCode == RESULT_OK) {
            MLog.i(TAG, "创建成功，刷新列表");
            if (tabView.getCheckedPos() == 0) {
                pageCurrent = 1;
            } else if (tabView.getCheckedPos() == 1) {
                pageHistory = 1;
            }
            refreshData(0);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
