/*
 * Opens the overtime page in an SXBWebView, with a base URL made from the host part of the stored
 * ext_api.
 */
package com.selsanor.common.activity;

import android.text.TextUtils;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;

public class JiaBanActivity extends BaseWebViewActivity {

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
		String extApi = SP.getSp(ctx).getString("ext_api", "");
		String baseUrl = null;
		if (!TextUtils.isEmpty(extApi)) {
			String httpStr = extApi.replace("http://", "");
			String[] split = httpStr.split("/");
			baseUrl = "http://" + split[0];
		}
		mWebView.loadUrl(baseUrl, MyTools.getFullApiByExtapi(ctx, "WebService/AppOT/MyOvertime?"));
	}

}
