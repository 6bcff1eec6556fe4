/*
 * Shows the guide information page in a web view loaded from the "guide/index?" API path, with the
 * GuideTabView set up as the info tab; the listener, refresh and click hooks do nothing.
 */
package com.selsanor.common.activity.guide;

import android.view.View;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.GuideTabView;
import com.selsanor.common.view.SXBWebView;

public class GuideInfo extends BaseWebViewActivity implements View.OnClickListener {
	private GuideTabView vTabView;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.guide_info);
		vTabView = (GuideTabView) findViewById(R.id.layoutTab);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
		// The page starts loading in initView, before initData selects the tab.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "guide/index?"));
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
		vTabView.init(GuideTabView.TYPE_INFO, this);
	}

	@Override
	protected void refreshData( int flag ) {
		
	}

	@Override
	public void onClick(View v) {
	}
}
