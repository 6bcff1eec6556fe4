package com.selsanor.common.activity;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.view.SXBWebView;

/**
 * 新窗口：加载传入的"url"
 */
public class NewWindowActivity extends BaseWebViewActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.newwindow);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

}
