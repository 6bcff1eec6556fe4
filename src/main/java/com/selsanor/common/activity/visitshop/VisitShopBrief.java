/*
 * Shows a visit's brief as a web page under the shared visit-shop tab bar, using the stuuid and
 * shname extras from the launching intent.
 */
package com.selsanor.common.activity.visitshop;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.VisitShopTabView;

/**
 * 简报
 */

public class VisitShopBrief extends BaseWebViewActivity {
	private String shname;
	private String stuuid;
	private VisitShopTabView vTabView;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitshop_brief);
		topbar.setViewContent("巡店-情况简报", null);

		mWebView = (SXBWebView) findViewById(R.id.mWebview);

		vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		// The tab bar is set up as the brief tab with this screen, shname and stuuid.
		vTabView.init(VisitShopTabView.TYPE_BRIEF, this, shname, stuuid);

		// The brief content path carries mode=2 and the stuuid, and MyTools.getFullApi builds the
		// full address from it.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "brief/content?mode=2&uuid=" + stuuid));
	}

}
