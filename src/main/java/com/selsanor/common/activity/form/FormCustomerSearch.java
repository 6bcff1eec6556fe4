/*
 * Hosts a web view that loads the customer search page. The last known longitude-latitude string
 * and source 3 are passed as query parameters.
 */
package com.selsanor.common.activity.form;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

public class FormCustomerSearch extends BaseWebViewActivity {
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.schedule_customer_search);	
		topbar.setViewContent("客户搜索", null);
		
		mWebView = (SXBWebView) findViewById(R.id.mWebView); //要先加载
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		mWebView.loadUrl(MyTools.getFullApi(ctx, "object/search?loc=" + SXBLocationHelper.getInstance(ctx).getLngLatStrLast() + "&source=" + 3));
	}
}
