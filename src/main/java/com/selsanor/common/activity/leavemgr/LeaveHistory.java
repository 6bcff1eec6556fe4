/*
 * Shows leave and overtime statistics in a web view loaded from the lv/stats? API path, under a
 * tab bar shared with the request list screen. Choosing a tab starts the matching activity and
 * finishes the current one, so the two screens replace each other instead of stacking.
 */
package com.selsanor.common.activity.leavemgr;

import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TabView;

/**
 * 请假加班历史统计
 */
public class LeaveHistory extends BaseWebViewActivity {
	// ui
	private TabView tabView;

	@Override
	protected void initView() {
		setMyContentView(R.layout.leave_history);
		topbar.setViewContent("历史统计", null);
		tabView = (TabView) findViewById(R.id.tabView);
		// mWebView is inherited rather than declared here, and it must be bound before initData
		// loads the URL into it.
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
		tabView.setOnMyCheckedChangeListener(new TabView.OnMyCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int pos) {
				switch (pos) {
				case 0: {
					Intent intent = new Intent(ctx, LeaveList.class);
					startActivity(intent);
					finish();
					break;
				}
				case 1: {
					Intent intentHistory = new Intent(ctx, LeaveHistory.class);
					startActivity(intentHistory);
					finish();
					break;
				}
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void initData() {
		// MyTools.getFullApi turns the relative API path into the address the web view loads.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "lv/stats?"));
	}

}
