/*
 * Lets the user pick a visit target from a server search page shown in a WebView, and hands the
 * choice back to the caller as an activity result. initData fills the token and the last known
 * location into the page URL, then calls refreshData. refreshData registers a JavaScript bridge,
 * sets up link handling and a loading dialog tied to page loads, and loads the page. The page ends
 * the screen by calling sendObid on the bridge.
 */
package com.selsanor.common.activity.visitfork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.SP;

public class VisitForkSelectObject extends BaseActivity {
	private WebView webView;
	/**
	 * The {token} and {loc} placeholders are replaced once in initData, and a missing token
	 * becomes an empty string.
	 */
	private String allUrl = DataProvider.SERVER_URL + "object/search?e=1&token={token}&loc={loc}";

	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_selectobject);

		topbar.setViewContent("选择拜访对象", null);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 支持缩放

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {

		allUrl = allUrl.replace("{token}", SP.getSp(ctx).getString("token", ""));
		allUrl = allUrl.replace("{loc}", SXBLocationHelper.getInstance(ctx).getLngLatStrLast());

		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		// Page scripts see this object as jsObj; sendObid sets RESULT_OK with obId and obName
		// extras and then closes the screen.
		webView.addJavascriptInterface(new Object() {
			@android.webkit.JavascriptInterface
			public void sendObid(String obId, String obName) {
				Intent intent = new Intent();
				intent.putExtra("obId", obId);
				intent.putExtra("obName", obName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}, "jsObj");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the server's own scheme, host and port stay in this WebView. Any other
				// URL goes to an outside app through ACTION_VIEW, and if that fails, for example
				// because no app can open it, the exception is printed and ignored.
				if (isServerUrl(url)) {
					view.loadUrl(url);// 使用当前WebView处理跳转
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;// true表示此事件在此处被处理，不需要再广播
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成
				super.onPageFinished(view, url);
				try {
					dismissLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载
				super.onPageStarted(view, url, favicon);
				try {
					showLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {// 加载错误的时候会回调，在其中可做错误处理，比如再请求加载一次，或者提示404的错误页面
			}
		});

		// The token value is masked before logging, so token=abc&loc=1,2 is logged as
		// token=***&loc=1,2.
		MLog.i("VisitForkSelectObject allUrl:" + allUrl.replaceAll("token=[^&]*", "token=***"));
		webView.loadUrl(allUrl);
		webView.requestFocus();
	}

	private boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(DataProvider.SERVER_URL);
		return target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(server.getHost())
				&& target.getPort() == server.getPort();
	}
}
