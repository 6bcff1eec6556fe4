/*
 * Shows a bundled HTML page in the web view and, once the page has loaded, passes it the
 * item_catgory string that Login stored from the login response, through the page's itemCatgory
 * JavaScript function. Clicks on the index and message views open their activities; the category
 * view stays on this screen.
 */
package com.selsanor.common.activity;

import android.content.Intent;
import android.view.View;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;

public class MainMenu extends BaseWebViewActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setMyContentView(R.layout.main_menu);
        topbar.setViewContent("功能概览", null);
        topbar.getBackBtn().setVisibility(View.INVISIBLE);
        mWebView = (SXBWebView) findViewById(R.id.mWebView);
        mWebView.setGetTitle(false);
        mWebView.loadUrl("file:///android_asset/item.html");
        mWebView.setOnProgressChangedListener(new SXBWebView.OnProgressChangedListener() {

            @Override
            public void onChanged(int newProgress) {
                // Progress can reach 100 more than once, and each time the stored string is
                // injected again.
                if (newProgress == 100) {
                    mWebView.loadUrl("javascript:itemCatgory('" + SP.getSp(ctx).getString("item_catgory", "") + "')");
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }


    public void setSelectedButton(int buttonID) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivIndex) {
            setSelectedButton(v.getId());
            startActivity(new Intent(ctx, Index.class));
        } else if (id == R.id.ivCatgory) {
            // Only the selection call runs here, with no navigation.
            setSelectedButton(v.getId());
        } else if (id == R.id.ivMsg) {
            setSelectedButton(v.getId());
            startActivity(new Intent(ctx, Message.class));
        }
    }

}
