/*
 * Opens the stock index page in an SXBWebView, using a full API address built by
 * MyTools.getFullApi from a relative path.
 */
package com.selsanor.common.activity;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

public class KuCunActivity extends BaseWebViewActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.webview_common);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		mWebView.loadUrl(MyTools.getFullApi(ctx, "stock/indexpage?"));
	}

}
