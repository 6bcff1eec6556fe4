/*
 * Configures a WebView for the app's pages and bridges their JavaScript to native screens. init
 * enables JavaScript and DOM storage, keeps http and file navigation inside the view, and sends
 * other schemes to an ACTION_VIEW intent. It also shows the loading dialog between page start and
 * finish and passes progress and titles to listeners. Each page start clears the back-key lock and
 * the back JS, which the page can set again through JsObj. JsObj methods are called off the UI
 * thread and post their work to mainHandler, then start activities from the hosting Activity found
 * by getActivity, many with request codes so results come back to that Activity.
 */
package com.selsanor.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.form.FormSign;
import com.selsanor.common.activity.photo.PhotoList;
import com.selsanor.common.activity.recview.RecviewPhotoAdd;
import com.selsanor.common.activity.webview.MyWebViewMultiTabActivity;
import com.selsanor.common.activity.webview.MyWebViewPhotoAdd;
import com.selsanor.common.activity.webview.ScrollDayPickerActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.bean.ModeBean;
import com.selsanor.common.data.DataParse;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;

/**
 * 应用内的WebView：开启JS，页面内跳转留在本控件，页面标题、加载进度回调给界面，
 * 页面可锁定返回键或指定返回键执行的JS函数，并注入JS对象 window.jsObj（见 {@link JsObj}）。<br>
 * loadUrl(url)直接加载；loadUrl(baseUrl, url)中url为相对地址时按baseUrl补全；
 * loadUrl(baseUrl, url, true)另在地址后追加签名参数 timestamp、app_key、sign（登录返回ssl时才有app_key/app_secret）。
 */
public class SXBWebView extends WebView {
	private static final String TAG = "SXBWebView";

	/** 是否把页面标题回调给界面 */
	private boolean isGetTitle = true;
	/** 页面未保存数据时锁定返回键 */
	private boolean isLockBackKey = false;
	/** 返回键执行的JS函数名 */
	private String backJS;
	/** 下一次加载是否显示加载框 */
	private boolean isShowLoadDialog = true;

	/**
	 * Created once per view from its context; onPageStarted shows it and onPageFinished or
	 * onReceivedError dismisses it.
	 */
	private SXBLoadingDialog webviewLoadDialog;
	private OnProgressChangedListener onProgressChangedListener;
	private OnGettedTitleListener onGettedTitleListener;

	/**
	 * Bound to the main looper so that JsObj calls, which arrive on another thread, touch views
	 * and fields on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public SXBWebView(Context context) {
		super(context);
		init(context);
	}

	public SXBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		webviewLoadDialog = new SXBLoadingDialog(context, true);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页地址留在本控件中加载，tel:、mailto:等交给系统处理
				if (url.startsWith("http") || url.startsWith("file")) {
					// Returning false lets the WebView load the page itself; the "http" prefix
					// also matches https.
					return false;
				}
				try {
					// Any failure, such as no app handling the scheme, is printed. true is still
					// returned so the WebView does not try to load it.
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// 新页面重新决定是否锁定返回键
				isLockBackKey = false;
				backJS = null;
				// isShowLoadDialog suppresses the dialog for one load only; finish and error both
				// set it back to true.
				if (isShowLoadDialog) {
					webviewLoadDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webviewLoadDialog.dismiss();
				isShowLoadDialog = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// An error also closes the dialog and restores the flag, so a failed load does not
				// leave the spinner up.
				webviewLoadDialog.dismiss();
				isShowLoadDialog = true;
				MLog.e(TAG, "页面加载失败：" + errorCode + " " + description);
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (onProgressChangedListener != null) {
					onProgressChangedListener.onChanged(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (isGetTitle && onGettedTitleListener != null) {
					onGettedTitleListener.getted(title);
				}
			}
		});

		// Exposed to pages as window.jsObj; only its @JavascriptInterface methods can be called
		// from script.
		addJavascriptInterface(new JsObj(), "jsObj");
	}

	/**
	 * @param baseUrl 加载网页的BaseUrl，url为相对地址时用来补全，可为null
	 * @param url     完整地址
	 */
	public void loadUrl(String baseUrl, String url) {
		// Loads without the signature parameters.
		loadUrl(baseUrl, url, false);
	}

	/**
	 * @param sign 为true时在地址后追加签名参数
	 */
	public void loadUrl(String baseUrl, String url, boolean sign) {
		if (url == null) {
			return;
		}
		// Joins only when url has no "://". A slash is inserted only when neither side has one:
		// base "app" with "page.html" gives "app/page.html". When both sides have a slash, nothing
		// is removed, so the result has a double slash.
		if (!TextUtils.isEmpty(baseUrl) && !url.contains("://")) {
			url = baseUrl + (baseUrl.endsWith("/") || url.startsWith("/") ? "" : "/") + url;
		}
		if (sign) {
			url = signUrl(url);
		}
		// Masks token values in the log; for example, "token=abc&x=1" is logged as
		// "token=***&x=1". The URL actually loaded is not changed.
		MLog.i(TAG, "loadUrl：" + url.replaceAll("token=[^&]*", "token=***"));
		loadUrl(url);
	}

	/**
	 * 追加 timestamp（秒，按ser_time_offset校正为服务器时间）、app_key、sign；未保存app_key/app_secret时原样返回
	 */
	private String signUrl(String url) {
		String appKey = SP.getSp(getContext()).getString("app_key", null);
		String appSecret = SP.getSp(getContext()).getString("app_secret", null);
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
			return url;
		}
		// Adds the stored millisecond offset to the local clock, then truncates to seconds; for
		// example, 10,000 ms with offset 2,500 gives 12.
		long timestamp = (System.currentTimeMillis() + SP.getSp(getContext()).getLong("ser_time_offset", 0L)) / 1000;
		String sign = MyTools.getSign(getContext(), timestamp, appKey, appSecret);
		// Uses "&" when the URL already has a query, otherwise "?".
		return url + (url.contains("?") ? "&" : "?") + "timestamp=" + timestamp + "&app_key=" + appKey
				+ "&sign=" + sign;
	}

	/**
	 * @param isShowLoadDialog 是否显示加载框（界面上的刷新按钮传true）
	 */
	public void reload(boolean isShowLoadDialog) {
		// onPageStarted reads this flag for the reload that follows.
		this.isShowLoadDialog = isShowLoadDialog;
		reload();
	}

	/**
	 * 是否把页面标题回调给界面（本地首页等传false）
	 */
	public void setGetTitle(boolean isGetTitle) {
		this.isGetTitle = isGetTitle;
	}

	public boolean isLockBackKey() {
		return isLockBackKey;
	}

	public void setLockBackKey(boolean isLockBackKey) {
		this.isLockBackKey = isLockBackKey;
	}

	public String getBackJS() {
		return backJS;
	}

	public SXBLoadingDialog getWebviewLoadDialog() {
		return webviewLoadDialog;
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.onProgressChangedListener = listener;
	}

	public void setOnGettedTitleListener(OnGettedTitleListener listener) {
		this.onGettedTitleListener = listener;
	}

	public interface OnProgressChangedListener {
		void onChanged(int newProgress);
	}

	public interface OnGettedTitleListener {
		void getted(String title);
	}

	/**
	 * 承载本控件的Activity
	 */
	private Activity getActivity() {
		Context c = getContext();
		// Unwraps the ContextWrapper chain until it meets an Activity; returns null when the chain
		// ends without one.
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	/** 参数为JSON对象时解析，否则作为plainKey的值 */
	private static JSONObject parseArg(String arg, String plainKey) {
		// A leading "{" after trimming selects JSON parsing. Otherwise, for example, "list.php"
		// becomes {"api":"list.php"}, and null becomes a null value under the key.
		if (arg != null && arg.trim().startsWith("{")) {
			return JSON.parseObject(arg);
		}
		JSONObject obj = new JSONObject();
		obj.put(plainKey, arg);
		return obj;
	}

	/** JS传来的"null"/"undefined"按未传处理 */
	private static String jsString(String s) {
		// JavaScript null and undefined can reach Java as these literal strings, so they are
		// mapped back to null.
		if (s == null || s.equals("null") || s.equals("undefined")) {
			return null;
		}
		return s;
	}

	/**
	 * 页面通过 window.jsObj 调用的方法（在JS线程上执行，界面操作都转到主线程）：<br>
	 * newMode(id)                      打开模块：DataParse.modeParse()中id对应的Activity<br>
	 * newApi(api | {"api","sign","button"})   新窗口MyWebViewActivity加载接口页面（extra_api），请求码90000<br>
	 * newWindow(url | {"url","button"})       新窗口MyWebViewActivity加载完整地址（extra_url），请求码90000<br>
	 * extApi(api | {"api","button"})          新窗口MyWebViewActivity加载扩展接口页面（ext_api），请求码90000<br>
	 * callSearchView(target,text,dosearch,suggest,extra) 新窗口MyWebViewActivity搜索模式，请求码90003<br>
	 * closeWindow({"jsname","value","refresh","result","callback"}) 把结果交回打开本窗口的页面并关闭<br>
	 * newMultiTab({"title","layout":[...]})   多标签窗口MyWebViewMultiTabActivity（extra jsonData）<br>
	 * callScrollDayPicker({"title","dayset","callback"}) 日期选择ScrollDayPickerActivity，请求码90001<br>
	 * callFormSign({"fr_id","sid","mode"})    签字FormSign，请求码90002（回调signResult(pid,mode,sid)）<br>
	 * callCamara({"ports","uuid","phototype","callback","apimode","album"}) 拍照上传MyWebViewPhotoAdd，album为true时先进本地照片PhotoList<br>
	 * sendObid(obId, obName)           对象搜索页返回所选对象（obId、obName）并关闭<br>
	 * setLockBackKey(lock)、setBackJS(fn)     锁定返回键、指定返回键执行的JS函数
	 */
	public class JsObj {

		@JavascriptInterface
		public void newMode(final String id) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					int modeId;
					try {
						// A non-numeric or null id is logged and the call does nothing.
						modeId = Integer.parseInt(id.trim());
					} catch (Exception e) {
						MLog.e(TAG, "newMode 模块id错误：" + id);
						return;
					}
					// Opens the first module whose id matches; if none matches, the miss is logged
					// and nothing opens.
					for (ModeBean bean : DataParse.modeParse(act)) {
						if (bean.getId() == modeId) {
							act.startActivity(new Intent(act, bean.getActivity()));
							return;
						}
					}
					MLog.e(TAG, "newMode 没有对应的模块：" + id);
				}
			});
		}

		@JavascriptInterface
		public void newApi(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = parseArg(json, "api");
					Intent intent = new Intent(act, MyWebViewActivity.class);
					intent.putExtra(BaseWebViewActivity.EXTRA_API, obj.getString("api"));
					// The sign extra is added only when the value is true; a missing or false
					// value leaves it out.
					if (obj.getBooleanValue("sign")) {
						intent.putExtra(BaseWebViewActivity.EXTRA_IS_NEED_SIGN, true);
					}
					putButton(intent, obj);
					act.startActivityForResult(intent, 90000);
				}
			});
		}

		@JavascriptInterface
		public void newWindow(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = parseArg(json, "url");
					Intent intent = new Intent(act, MyWebViewActivity.class);
					intent.putExtra(BaseWebViewActivity.EXTRA_URL, obj.getString("url"));
					putButton(intent, obj);
					act.startActivityForResult(intent, 90000);
				}
			});
		}

		@JavascriptInterface
		public void extApi(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = parseArg(json, "api");
					// 与多标签linkmode 3相同：BaseUrl取ext_api的主机
					String extApi = SP.getSp(act).getString("ext_api", "");
					Intent intent = new Intent(act, MyWebViewActivity.class);
					if (!TextUtils.isEmpty(extApi)) {
						intent.putExtra(BaseWebViewActivity.EXTRA_BASE_URL,
								"http://" + extApi.replace("http://", "").split("/")[0]);
					}
					intent.putExtra(BaseWebViewActivity.EXTRA_URL, MyTools.getFullApiByExtapi(act, obj.getString("api")));
					putButton(intent, obj);
					act.startActivityForResult(intent, 90000);
				}
			});
		}

		@JavascriptInterface
		public void callSearchView(final String target, final String text, final String dosearch,
				final String suggest, final String extra) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					Intent intent = new Intent(act, MyWebViewActivity.class);
					intent.putExtra(BaseWebViewActivity.EXTRA_SEARCH_MODE, true);
					intent.putExtra("target", jsString(target));
					intent.putExtra("text", jsString(text));
					intent.putExtra("dosearch", jsString(dosearch));
					intent.putExtra("suggest", jsString(suggest));
					intent.putExtra("extra", jsString(extra));
					act.startActivityForResult(intent, 90003);
				}
			});
		}

		@JavascriptInterface
		public void closeWindow(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					// An empty or "null" argument sets no result, but the window still closes with
					// the Activity's default result.
					if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
						JSONObject obj = JSON.parseObject(json);
						Intent intent = new Intent();
						// Only these four keys are copied, as strings; refresh is added as a
						// boolean only when true.
						for (String key : new String[] { "jsname", "value", "result", "callback" }) {
							if (obj.containsKey(key)) {
								intent.putExtra(key, obj.getString(key));
							}
						}
						if (obj.getBooleanValue("refresh")) {
							intent.putExtra("refresh", true);
						}
						act.setResult(Activity.RESULT_OK, intent);
					}
					isLockBackKey = false;
					act.finish();
				}
			});
		}

		@JavascriptInterface
		public void newMultiTab(final String jsonData) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					Intent intent = new Intent(act, MyWebViewMultiTabActivity.class);
					// The raw JSON string is forwarded unparsed to the multi-tab screen.
					intent.putExtra("jsonData", jsonData);
					act.startActivity(intent);
				}
			});
		}

		/** The attendance day page's appeal of a record: RecviewPhotoAdd with its cid, type and time. */
		@JavascriptInterface
		public void complain(final int cid, final int type, final long time) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					Intent intent = new Intent(act, RecviewPhotoAdd.class);
					intent.putExtra("cid", cid);
					intent.putExtra("type", type);
					intent.putExtra("time", time);
					act.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void callScrollDayPicker(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = JSON.parseObject(json);
					Intent intent = new Intent(act, ScrollDayPickerActivity.class);
					intent.putExtra("title", obj.getString("title"));
					intent.putExtra("dayset", obj.getString("dayset"));
					intent.putExtra("callback", obj.getString("callback"));
					act.startActivityForResult(intent, 90001);
				}
			});
		}

		@JavascriptInterface
		public void callFormSign(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = JSON.parseObject(json);
					Intent intent = new Intent(act, FormSign.class);
					// getIntValue gives 0 for any missing key.
					intent.putExtra("fr_id", obj.getIntValue("fr_id"));
					intent.putExtra("sid", obj.getIntValue("sid"));
					intent.putExtra("mode", obj.getIntValue("mode"));
					act.startActivityForResult(intent, 90002);
				}
			});
		}

		@JavascriptInterface
		public void callCamara(final String json) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					JSONObject obj = JSON.parseObject(json);
					// 上传成功后由MyWebViewPhotoAdd广播UploadImageSuc，回调callback
					Intent intent = new Intent(act, obj.getBooleanValue("album") ? PhotoList.class : MyWebViewPhotoAdd.class);
					intent.putExtra(MyWebViewPhotoAdd.EXTRA_CALL_CAMARA_PORTS, obj.getString("ports"));
					intent.putExtra(MyWebViewPhotoAdd.EXTRA_CALL_CAMARA_UUID, obj.getString("uuid"));
					intent.putExtra(MyWebViewPhotoAdd.EXTRA_CALL_CAMARA_PHOTOTYPE, obj.getString("phototype"));
					intent.putExtra(MyWebViewPhotoAdd.EXTRA_CALL_CAMARA_CALLBACK, obj.getString("callback"));
					intent.putExtra(MyWebViewPhotoAdd.EXTRA_CALL_CAMARA_APIMODE,
							obj.containsKey("apimode") ? obj.getIntValue("apimode") : 1);
					act.startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void sendObid(final String obId, final String obName) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Activity act = getActivity();
					Intent intent = new Intent();
					intent.putExtra("obId", obId);
					intent.putExtra("obName", obName);
					act.setResult(Activity.RESULT_OK, intent);
					isLockBackKey = false;
					act.finish();
				}
			});
		}

		@JavascriptInterface
		public void setLockBackKey(final boolean lock) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					isLockBackKey = lock;
				}
			});
		}

		@JavascriptInterface
		public void setBackJS(final String fn) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					backJS = jsString(fn);
				}
			});
		}

		/** 新窗口的功能按钮（extra_function_button_json） */
		private void putButton(Intent intent, JSONObject obj) {
			// The button JSON is forwarded unchanged, and only when it is non-empty.
			String button = obj.getString("button");
			if (!TextUtils.isEmpty(button)) {
				intent.putExtra(BaseWebViewActivity.EXTRA_FUNCTION_BUTTON_JSON, button);
			}
		}
	}
}
