/*
 * Shows a web page in the shared WebView layout: initView binds mWebView, and initData loads the
 * URL that MyTools.getFullApiByExtapi builds from the context and "user/newin".
 */
package com.selsanor.common.activity;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

public class XinRenRuZhiActivity extends BaseWebViewActivity{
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
        mWebView.loadUrl(MyTools.getFullApiByExtapi(ctx, "user/newin"));
    }
}
