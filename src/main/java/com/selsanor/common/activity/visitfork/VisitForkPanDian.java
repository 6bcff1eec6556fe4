package com.selsanor.common.activity.visitfork;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

/**
 * 业务拜访-盘点（网页），按"uuid"打开
 */
public class VisitForkPanDian extends BaseWebViewActivity {
	private String uuid;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_pandian);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		mWebView.loadUrl(MyTools.getFullApi(ctx, "patrol/pandian?uuid=" + uuid));
	}

}
