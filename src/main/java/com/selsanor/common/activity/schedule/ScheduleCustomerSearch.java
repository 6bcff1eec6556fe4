/*
 * Shows the customer search page in a web view, with the URL built from the app's API base and the
 * last known location. When the caller passes a plan type, it is added as the source parameter;
 * ScheduleCreate then reads the chosen customer from obId and obName.
 */
package com.selsanor.common.activity.schedule;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

/**
 * 搜索/加载客户列表界面
 */
public class ScheduleCustomerSearch extends BaseWebViewActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.schedule_customer_search);
		topbar.setViewContent("客户搜索", null);

		mWebView = (SXBWebView) findViewById(R.id.mWebView);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		// 判断加载的界面：客户搜索界面或客户对象选择界面
		int type = getIntent().getIntExtra("type", -1);
		// -1 is the default when no type extra is given; ScheduleCreate always sends one, which is
		// -1 until a type is chosen.
		if (type == -1) {
			mWebView.loadUrl(MyTools.getFullApi(ctx, "object/search?loc="
					+ SXBLocationHelper.getInstance(ctx).getLngLatStrLast()));
		} else {
			mWebView.loadUrl(MyTools.getFullApi(ctx, "object/search?loc="
					+ SXBLocationHelper.getInstance(ctx).getLngLatStrLast()
					+ "&source=" + type));
		}
	}
}
