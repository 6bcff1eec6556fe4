/*
 * Shows the message list as a web page in the shared web view screen; the top bar's action button
 * reloads it.
 */
package com.selsanor.common.activity;

import android.view.View;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

/**
 * 消息列表
 */
public class Message extends BaseWebViewActivity {
    /**
     * Intent extra: false hides the top bar's back button and true shows it. When the extra is
     * absent, initData leaves the button as it is.
     */
    public static final String EXTRA_IS_CAN_BACK = "extra_is_can_back";

    @Override
    protected void initView() {
        setMyContentView(R.layout.webview_common);
        mWebView = (SXBWebView) findViewById(R.id.mWebView);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                mWebView.reload(true);
            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra(EXTRA_IS_CAN_BACK)) {
            boolean isCanBack = getIntent().getBooleanExtra(EXTRA_IS_CAN_BACK, true);
            if (isCanBack) {
                topbar.getBackBtn().setVisibility(View.VISIBLE);
            } else {
                topbar.getBackBtn().setVisibility(View.GONE);
            }
        }
        mWebView.loadUrl(MyTools.getFullApi(ctx, "msg/msglistview"));
    }
}
