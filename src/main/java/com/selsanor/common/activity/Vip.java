package com.selsanor.common.activity;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

/**
 * VIP管理（网页）
 */
public class Vip extends BaseWebViewActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.vip);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		mWebView.loadUrl(MyTools.getFullApi(ctx, "vip/indexpage?"));
	}

}
