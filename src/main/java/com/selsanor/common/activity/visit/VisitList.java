/*
 * Shows visits in three tabs: current and history visits, both paged into one shared adapter, and
 * a statistics web page. The checked tab sets isCheckHistory, which picks the page counter and
 * cached list used by refresh, load-more, broadcasts and item clicks. Each of these resets or
 * advances that counter and then calls refreshData, which fetches the page from
 * DataProvider.patrolList in the background. Page 1 replaces the adapter rows and the cached list,
 * and later pages append to both. A RECEIVER_ACTION broadcast reloads the checked tab from page 1.
 */
package com.selsanor.common.activity.visit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 	拜访列表页面
 */
public class VisitList extends BaseWebViewActivity {
    /**
     * Action other screens broadcast to make this list reload; the IntentFilter built in initData
     * matches it.
     */
    public static final String RECEIVER_ACTION = "com.selsanor.common.activity.visit.VisitList";

	static final String TAG = "VisitList";
	private RadioButton radioCurrent;
	private RadioButton radioHistory;
	private RadioButton radioTj;
	private CustomListView listview;
	
	/**
	 * Rows last loaded for each tab, kept so an item click can read uuid and oname by position;
	 * both stay null until a load for that tab succeeds.
	 */
	private ArrayList<HashMap<String, Object>> listDataCurrent;//当前
	private ArrayList<HashMap<String, Object>> listDataHistory;//历史
	private MyBaseAdapter adapter;
	/**
	 * Page numbers start at 1 for each tab: load-more adds one, while pull-to-refresh, a tab
	 * switch or a broadcast set the checked tab's page back to 1.
	 */
	private int pageCurrent = 1;
	private int pageHistory = 1;
	/**
	 * True while the history tab is checked; it picks the counter, cached list and request type on
	 * every path.
	 */
	private boolean isCheckHistory;
	private BroadcastReceiver refreshReceiver;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_list);			
		topbar.setViewContent("业务拜访", "\ue61c");
		
		radioCurrent = (RadioButton)findViewById(R.id.radio_current);
		radioHistory = (RadioButton)findViewById(R.id.radio_history);
		radioTj = (RadioButton)findViewById(R.id.radio_tj);
		
		listview = (CustomListView)findViewById(R.id.listview);
		mWebView = (SXBWebView)findViewById(R.id.mWebview);
        
		// Starts empty and is shared by both tabs, so a tab switch relies on its page-1 load to
		// replace the other tab's rows.
		adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(), ctx, TAG);
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				Intent intent = new Intent(ctx,VisitCreate.class);
				ctx.startActivity(intent);
			}
		});
		radioCurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWebView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// Resetting to page 1 makes the next result replace the adapter rows instead
					// of being appended to the other tab's rows.
					isCheckHistory = false;
					pageCurrent = 1;
					refreshData(0);
					topbar.setViewContent("业务拜访", "\ue61c");
				}
			}
		});
		radioHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWebView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					isCheckHistory = true;
					pageHistory = 1;
					refreshData(0);
					topbar.setViewContent("业务拜访", null);
				}
			}
		});
		radioTj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Statistics hide the list and load the chart page; the page counters and
					// cached lists are left as they were.
					mWebView.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					topbar.setViewContent("拜访统计", null);
					mWebView.loadUrl(MyTools.getFullApi(ctx,"patrol/charts?"));
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The reported position counts header rows, so with one header a tap at position 3
				// reads data row 2.
				position = position - listview.getHeaderViewsCount();
				if(!isCheckHistory){
					// With no rows loaded, a tap does nothing.
					if(listDataCurrent == null || listDataCurrent.size()==0){
						
					}else{
						String uuid = (String)(listDataCurrent.get(position).get("uuid"));
						String oname = (String)(listDataCurrent.get(position).get("oname"));
						Intent intent = new Intent(ctx, VisitDetail.class);
						intent.putExtra("uuid", uuid);
						intent.putExtra("oname", oname);
						ctx.startActivity(intent);
					}
				}else{
					if(listDataHistory == null || listDataHistory.size()==0){
						
					}else{
						String uuid = (String)(listDataHistory.get(position).get("uuid"));
						String oname = (String)(listDataHistory.get(position).get("oname"));
						Intent intent = new Intent(ctx, VisitDetail.class);
						intent.putExtra("uuid", uuid);
						intent.putExtra("oname", oname);
						ctx.startActivity(intent);
					}
				}
			}
		});
		//listview的相关监听
		listview.setonRefreshListener(new CustomListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(!isCheckHistory){
					pageCurrent =  1;
				}else{		
					pageHistory =  1;
				}
				refreshData(0);
			}
		});
		listview.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(!isCheckHistory){
					// Advances only the checked tab's page; if the fetch returns null,
					// onPostExecute steps it back.
					pageCurrent = pageCurrent + 1;
				}else{		
					pageHistory =  pageHistory + 1;;
				}
				refreshData(0);			
			}
		});
	}

	@Override
	protected void initData() {
		// 收到广播后刷新列表
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Same reset as pull-to-refresh: the checked tab reloads from its first page.
				if(!isCheckHistory){
					pageCurrent =  1;
				}else{
					pageHistory =  1;
				}
				refreshData(0);
			}
		};
		// Registered for the activity's lifetime; onDestroy unregisters it.
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(RECEIVER_ACTION));
		// The first load is for the current tab, since isCheckHistory starts false.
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
				ArrayList<HashMap<String, Object>> result = null;
				// Request type 1 asks for current visits and type 2 for history, each with its own
				// page number.
				if(!isCheckHistory){
					result = DataProvider.patrolList(ctx, pageCurrent,1);									
				}else{	
					result = DataProvider.patrolList(ctx, pageHistory,2);
				}
				return result;
			}			
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null result leaves the list as it was, and a failed load-more gives its page
				// back for the next one. The refresh indicator is still stopped below.
				if(result != null){
					if(!isCheckHistory){
						if(pageCurrent == 0){
							adapter.setListData(result);
							listDataCurrent = result;							
						}else if(pageCurrent == 1){
							adapter.setListData(result);
							listDataCurrent = result;
						}
						else if(pageCurrent > 1 && listDataCurrent != null){
							adapter.addListData(result);
							listDataCurrent.addAll(result);
						}
					}else{	
						if(pageHistory == 0){
							adapter.setListData(result);
							listDataHistory = result;							
						}else if(pageHistory == 1){
							adapter.setListData(result);
							listDataHistory = result;
						}
						else if( pageHistory > 1 && listDataHistory != null){
							adapter.addListData(result);
							listDataHistory.addAll(result);
						}
					}
					
					// A page shorter than listview.loadItemNum is treated as the last one; with 10
					// per page, 7 rows removes the load-more footer and 10 rows keeps it.
					if (result.size() < listview.loadItemNum) {
						listview.removeFooter();
					} else {
						listview.addFooter();
					}
					
					adapter.notifyDataSetChanged();
				}else if(!isCheckHistory && pageCurrent > 1){
					pageCurrent = pageCurrent - 1;
				}else if(isCheckHistory && pageHistory > 1){
					pageHistory = pageHistory - 1;
				}
				// Runs on success and on failure alike, so the refresh indicator always stops.
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		// Null when initData has not set the receiver, in which case there is nothing to
		// unregister.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
}
