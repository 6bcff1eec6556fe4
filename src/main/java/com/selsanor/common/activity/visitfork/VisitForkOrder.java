package com.selsanor.common.activity.visitfork;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

/**
 * 业务拜访-订单（网页），按"uuid"打开
 */
public class VisitForkOrder extends BaseWebViewActivity {
	private String uuid;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_order);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		mWebView.loadUrl(MyTools.getFullApi(ctx, "patrol/order?uuid=" + uuid));
	}

}
