/*
 * Shows the work-diary list as a web page loaded from the diary/list API, sending the level value
 * stored in SP. The topbar action button asks the loaded page's JavaScript to open the add-diary
 * page. A receiver registered for RECEIVER_ACTION reloads the list each time that broadcast
 * arrives, so other screens can trigger a refresh, and onDestroy unregisters it.
 */
package com.selsanor.common.activity.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

/**
 * 工作日志列表
 * 
 */
public class DiaryList extends BaseWebViewActivity {
	/**
	 * Any broadcast with this action reaches refreshReceiver and reloads the list.
	 */
	public static final String RECEIVER_ACTION = "com.selsanor.common.activity.diary.DiaryList";
	private BroadcastReceiver refreshReceiver;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.diary_list);
		topbar.setViewContent("工作日志", "\ue61c");
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				String link = MyTools.getFullApi(ctx, "api/diary/addpage?");
				// Calls jsObj.newWindow inside the loaded page, passing the link as a
				// single-quoted JavaScript string.
				mWebView.loadUrl("javascript:window.jsObj.newWindow('" + link + "')");
			}
		});
		
	}

	@Override
	protected void initData() {
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				refreshData(0);
			}
		};
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(RECEIVER_ACTION));
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		// level falls back to 0 when SP holds no stored value.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "diary/list?&level="+SP.getSp(ctx).getInt("level", 0)));
	}	
	@Override
	protected void onDestroy() {
		// The check covers the case where initData never ran, so no receiver was created or
		// registered.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
}
