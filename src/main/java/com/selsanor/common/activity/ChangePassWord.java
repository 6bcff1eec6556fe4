/*
 * Shows a password-change web page in a WebView and shows a loading dialog while each page loads.
 * Its address is built from the stored login token. initListener and initData both dereference
 * webView, so both rely on initView having assigned it first. The top-bar action button reloads
 * whatever address url holds.
 */
package com.selsanor.common.activity;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.TopBarView;

public class ChangePassWord extends BaseActivity{

	/**
	 * initData overwrites this before the first load; refreshData reloads whatever value the field
	 * holds at that moment.
	 */
	private String url="http://portal.example/"; 
	private WebView webView;
	@Override
	protected void initView() {
		setMyContentView(R.layout.changepassword);
		topbar.setViewContent("修改密码","\ue61b");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setSupportZoom(true);  
		webView.getSettings().setBuiltInZoomControls(true);  

	}

	@Override
	protected void initListener() {
		// Each page start shows the loading dialog and each page finish dismisses it, so they pair
		// up per navigation.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingDialog();
			}
		});
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		// The token defaults to an empty string when SP holds none. Keeping the full address in
		// url lets refreshData reload exactly this page.
		url="https://account.example/password?token="+SP.getSp(ctx).getString("token", "")+"&e=1";
		webView.loadUrl(url);
		webView.requestFocus();
		
	}

	@Override
	protected void refreshData(int flag) {
		webView.loadUrl(url);
	}
	

}
