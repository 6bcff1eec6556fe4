/*
 * Web view screen that only inflates its layout and binds mWebView; it adds no listeners or data
 * of its own.
 */
package com.selsanor.common.activity;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.view.SXBWebView;

public class MyWebViewActivity extends BaseWebViewActivity {
	protected static final String TAG = "MyWebViewActivity";

	@Override
	protected void initView() {
		setMyContentView(R.layout.mywebview_activity);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

}
