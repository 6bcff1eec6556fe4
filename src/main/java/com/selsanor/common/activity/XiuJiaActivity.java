/*
 * Shows a web page in the shared WebView. The page URL comes from MyTools.getFullApiByExtapi, and
 * a scheme-plus-host base taken from the stored "ext_api" preference is passed first to
 * mWebView.loadUrl.
 */
package com.selsanor.common.activity;

import android.text.TextUtils;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;

public class XiuJiaActivity extends BaseWebViewActivity {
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
			baseUrl = extApi.replace("http://", "").split("/")[0];
			baseUrl = "http://" + baseUrl;
		}
        mWebView.loadUrl(baseUrl, MyTools.getFullApiByExtapi(ctx, "WebService/AppVacation/MyVacation?"));
    }
}
