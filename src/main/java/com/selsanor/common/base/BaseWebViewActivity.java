/*
 * Base activity for screens built around an SXBWebView, driven by the extras it was launched with.
 * onCreate registers a receiver for image-upload results, then stores the base URL before the URL
 * and API extras load pages against it, and finally sets up the top bar's function button or
 * search mode. Results from other activities, the upload broadcast and top-bar clicks all reach
 * the page as javascript: URLs that call named page functions. mWebView is never assigned here; if
 * it is still null when the extras are read, URL and API extras load nothing. Back handling and
 * finish() share the web view's back-key lock, so while it is set, leaving needs the user's
 * confirmation.
 */
package com.selsanor.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsanor.common.bean.MultiViewLayoutBean;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

/**
 * 继承自BaseActivity，为使用SXBWebView的Activity而设计的基类<br>
 * 在onCreate()中读取传入的extras（extra_base_url、extra_url、extra_api、extra_function_button_json、extra_search_mode），
 * 并据此加载页面、设置TopBar的功能按钮或进入搜索模式<br>
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    private static final String TAG = "BaseWebViewActivity";
    /**
     * Every page call goes through this view. The receiver, activity results, top-bar clicks and
     * search mode use it without a null check and assume it is set.
     */
    protected SXBWebView mWebView;

    public static final String EXTRA_BASE_URL = "extra_base_url";
    public static final String EXTRA_IS_NEED_SIGN = "extra_is_need_sign";
    public static final String EXTRA_API = "extra_api";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_FUNCTION_BUTTON_JSON = "extra_function_button_json";
    public static final String EXTRA_SEARCH_MODE = "extra_search_mode";

    //Multitab专用参数
    private boolean isHaveLoadedMultitabData;

    private String baseUrl = null;//加载网页的BaseUrl


    private BroadcastReceiver uploadImageSucReceiver;

    //图片上传成功的广播，带有camera_callback_name时回调对应的js函数
    public static final String ACTION_UPLOAD_IMAGE_SUC =
            "com.selsanor.common.activity.BaseWebViewActivity.UploadImageSuc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the page function named in camera_callback_name with camera_callback_content as
        // one single-quoted argument; for example, name onPic and content a.jpg give
        // javascript:onPic('a.jpg').
        uploadImageSucReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a callback name there is no page function to call, so the broadcast is
                // ignored.
                if (intent == null || !intent.hasExtra("camera_callback_name")) {
                    return;
                }

                mWebView.loadUrl("javascript:" + intent.getStringExtra("camera_callback_name") +
                        "('" + intent.getStringExtra("camera_callback_content") + "')");
            }
        };

        // Paired with the unregisterReceiver call in onDestroy.
        registerOwnReceiver(this, uploadImageSucReceiver, new IntentFilter(ACTION_UPLOAD_IMAGE_SUC));

        //获取extras，自动读取其中的包含的参数
        if (getIntent().hasExtra(EXTRA_BASE_URL)) {
            // Order matters here: the base URL must be stored before extraUrl and extraApi run,
            // because both pass it to each load.
            extraBaseUrl();
        }
        if (getIntent().hasExtra(EXTRA_URL)) {
            extraUrl();
        }
        if (getIntent().hasExtra(EXTRA_API)) {
            extraApi();
        }
        if (getIntent().hasExtra(EXTRA_FUNCTION_BUTTON_JSON)) {

            String fun = getIntent().getStringExtra(EXTRA_FUNCTION_BUTTON_JSON);
            // Both this and extraSearchMode call setActionBtnClickListener, and search mode runs
            // last when both extras are present.
            extraFunctionButtonJson(topbar, fun);
        }
        if (getIntent().hasExtra(EXTRA_SEARCH_MODE)) {
            extraSearchMode();
        }

        //为了展示topbar标题
        if (mWebView != null) {
            // Shows the page title in the top bar once it is known, but only when the bar has a
            // title view and the title is non-empty, so a blank title keeps the existing text.
            mWebView.setOnGettedTitleListener(new SXBWebView.OnGettedTitleListener() {
                @Override
                public void getted(String title) {
                    if (topbar != null && topbar.getTitle() != null) {
                        if (!TextUtils.isEmpty(title)) {
                            topbar.setViewContent(title, null);
                        }
                    }
                }
            });
        }
    }
    /**
     * Left empty because web pages are refreshed through onReceiveRefreshBroadcast instead.
     */
    @Override
    protected void refreshData(int flag) {
    }

    @Override
    protected void onReceiveRefreshBroadcast() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * There are three outcomes. With no web view, or with no back function, the activity goes back
     * normally. When the page has set a back function, the press goes to it (goBack becomes
     * javascript:goBack()) and the activity stays. When the back key is locked, a dialog asks
     * before leaving unsaved data.
     */
    @Override
    public void onBackPressed() {
        if (mWebView == null) {
            super.onBackPressed();
            return;
        }
        if (!mWebView.isLockBackKey()) {
            //如果函数名不为空，使用js函数
            if (!TextUtils.isEmpty(mWebView.getBackJS())) {
                String url = "javascript:" + mWebView.getBackJS() + "()";
                mWebView.loadUrl(url);
            } else {
                super.onBackPressed();
            }
            return;
        }

        new AlertDialog.Builder(ctx)
                .setTitle("数据丢失风险")
                .setMessage("当前页面有未保存或未提交的数据，请问是否确定要离开本页？")
                .setPositiveButton("返回上一页",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lock must be cleared first, because finish() does nothing while the
                        // back key is locked.
                        mWebView.setLockBackKey(false);
                        finish();
                    }
                })
                .setNegativeButton("停留在本页",new DialogInterface.OnClickListener() {
                    // Staying only dismisses the dialog and leaves the lock and the page
                    // unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uploadImageSucReceiver != null) {
            unregisterReceiver(uploadImageSucReceiver);
        }

        // Dismisses the load dialog so it is not left showing after its activity is destroyed.
        if (mWebView != null && mWebView.getWebviewLoadDialog() != null) {
            mWebView.getWebviewLoadDialog().dismiss();
        }
    }

    /**
     * While the back key is locked, finish() is ignored, so no caller can close the page until the
     * lock is cleared.
     */
    @Override
    public void finish() {
        if (mWebView == null) {
            super.finish();
            return;
        }
        if (!mWebView.isLockBackKey()) {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data reach the page. Cancelled results are dropped.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 90000: {
                //自定义回调html函数
                if (data.hasExtra("jsname") && data.hasExtra("value")) {
                    // value is inserted without quotes, so the page receives it as a JavaScript
                    // expression. jsname show with value 3 gives javascript:show(3), so a string
                    // value must already be quoted.
                    mWebView.loadUrl("javascript:"+data.getStringExtra("jsname")+"("+data.getStringExtra("value")+")");
                }

                // Checked separately from the callback, so one result can both call a function and
                // reload the page.
                if (data.hasExtra("refresh")) {
                    mWebView.reload();
                }
            }
            break;

            // Same handling as 90003: result is wrapped in single quotes and passed to the
            // function named by callback.
            case 90001:
            {
                String result = data.getStringExtra("result");
                String callback = data.getStringExtra("callback");
                mWebView.loadUrl("javascript:"+callback+"('"+result+"')");
            }
            break;

            //签名结果回调
            case 90002:
                // Missing extras default to 0. The arguments go out as pid, mode, sid, not in the
                // order they are read: pid 7, sid 2, mode 1 give javascript:signResult(7,1,2).
                int pid = data.getIntExtra("pid", 0);
                int sid = data.getIntExtra("sid", 0);
                int mode = data.getIntExtra("mode", 0);
                StringBuffer sb = new StringBuffer();
                sb.append("javascript:signResult(");
                sb.append(pid);
                sb.append(",");
                sb.append(mode);
                sb.append(",");
                sb.append(sid);
                sb.append(")");
                mWebView.loadUrl(sb.toString());
                break;

            case 90003: {
                String result = data.getStringExtra("result");
                String callback = data.getStringExtra("callback");
                mWebView.loadUrl("javascript:"+callback+"('"+result+"')");
            }
            break;

        }
    }

    public SXBWebView getWebView() {
        return mWebView;
    }

    private void extraBaseUrl () {
        baseUrl = getIntent().getStringExtra(BaseWebViewActivity.EXTRA_BASE_URL);
        if (baseUrl != null && !baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
            baseUrl = "http://" + baseUrl;
        }
    }

    private void extraUrl () {
        //读取extra_url并加载
        String url = getIntent().getStringExtra(BaseWebViewActivity.EXTRA_URL);
        // The text null, in any letter case, counts as a missing value, so nothing is loaded.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null")) {
            if (mWebView != null) {
                if (baseUrl == null && !url.startsWith("http")) {
                    url = "http://" + url;
                }
                mWebView.loadUrl(baseUrl, url);
            }

        }
    }

    private void extraApi () {
        //读取extra_api，拼接成完整地址后加载
        String urlApi = getIntent().getStringExtra(BaseWebViewActivity.EXTRA_API);
        if (!TextUtils.isEmpty(urlApi) && !urlApi.equalsIgnoreCase("null")) {
            String fApi = MyTools.getFullApi(ctx, urlApi);

            if (mWebView != null) {
                // Only the presence of EXTRA_IS_NEED_SIGN is checked, so the extra set to false
                // still selects the three-argument signed load.
                if (getIntent().hasExtra(EXTRA_IS_NEED_SIGN)) {
                    mWebView.loadUrl(baseUrl, fApi, true);
                } else {
                    mWebView.loadUrl(baseUrl, fApi);
                }
            }
            // Logged whenever a full API URL was built, even if mWebView was null and nothing
            // loaded.
            MLog.i(TAG, "传入EXTRA_API_URL，拼接后url：" + fApi);
        }
    }

    /**
     * fun is JSON with name, the button label, and value, an array of actions that each have a
     * mode and a link. With exactly one action the button runs it directly; with any other count,
     * each click shows a list of action names. Modes 1 to 3 call window.jsObj.newApi, newWindow or
     * extApi with the link quoted, mode 4 calls link as a function name, mode 5 treats link as
     * search-settings JSON, and other modes do nothing.
     */
    public void extraFunctionButtonJson (TopBarView topbar, String fun) {

        //如果传入了extra_function_button_json,读取到String fun中，用于topbar设置功能按钮
        if(!TextUtils.isEmpty(fun)&&!fun.equalsIgnoreCase("null")){
            String nameFunBtn = JSON.parseObject(fun).getString("name");
            topbar.setViewContent(null, nameFunBtn);
            // fun is parsed a second time to read the actions. If the value key is missing,
            // jsonArr is null and size() throws.
            final JSONArray jsonArr =  JSON.parseObject(fun).getJSONArray("value");
            if(jsonArr.size()==1){
                final JSONObject obj = jsonArr.getJSONObject(0);
                // Read once when the listener is built, so every click repeats the same action.
                final int mode = obj.getIntValue("mode");
                final String link = obj.getString("link");
                topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
                    @Override
                    public void onActionBtnClick() {
                        switch (mode) {
                            case 1: // query新的功能模块
                                mWebView.loadUrl("javascript:window.jsObj.newApi('" + link + "')");
                                break;
                            case 2: // 新弹出子窗口
                                mWebView.loadUrl("javascript:window.jsObj.newWindow('" + link + "')");
                                break;
                            case 3: // 调用扩展API
                                mWebView.loadUrl("javascript:window.jsObj.extApi('"+link+"')");
                                break;
                            case 4: // call Javascript
                                mWebView.loadUrl("javascript:"+link+"()");
                                break;
                            case 5: // search mode
                                // link holds JSON here. Each of its five fields is wrapped in
                                // quotes, so a missing field reaches the page as the string
                                // 'null'.
                                JSONObject objSearch = JSON.parseObject(link);
                                String target = "'"+objSearch.getString("target")+"'";
                                String text = "'"+objSearch.getString("text")+"'";
                                String dosearch = "'"+objSearch.getString("dosearch")+"'";
                                String suggest = "'"+objSearch.getString("suggest")+"'";
                                String extra = "'"+objSearch.getString("extra")+"'";
                                mWebView.loadUrl("javascript:window.jsObj.callSearchView("+target+","+text+","+dosearch+","+suggest+","+extra+")");
                                break;
                        }
                    }
                });
            }else {//多个拼接功能按钮的item点击事件，以弹出框形式映射到页面
                topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
                    @Override
                    public void onActionBtnClick() {

                        // Names are rebuilt in array order on every click, so the clicked index
                        // which selects the matching action from jsonArr.
                        String[] array = new String[jsonArr.size()];
                        for (int i = 0; i < jsonArr.size(); i++) {
                            String name = jsonArr.getJSONObject(i).getString("name");
                            array[i] = name;
                        }
                        new AlertDialog.Builder(ctx).setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject obj = jsonArr.getJSONObject(which);
                                int mode = obj.getIntValue("mode");
                                String link = obj.getString("link");
                                switch (mode) {
                                    case 1: // query新的功能模块
                                        mWebView.loadUrl("javascript:window.jsObj.newApi('" + link + "')");
                                        break;
                                    case 2: // 新弹出子窗口
                                        mWebView.loadUrl("javascript:window.jsObj.newWindow('" + link + "')");
                                        break;
                                    case 3: // 调用扩展API
                                        mWebView.loadUrl("javascript:window.jsObj.extApi('"+link+"')");
                                        break;
                                    case 4: // call Javascript
                                        mWebView.loadUrl("javascript:"+link+"()");
                                        break;
                                    case 5: // search mode
                                        JSONObject objSearch = JSON.parseObject(link);
                                        String target = "'"+objSearch.getString("target")+"'";
                                        String text = "'"+objSearch.getString("text")+"'";
                                        String dosearch = "'"+objSearch.getString("dosearch")+"'";
                                        String suggest = "'"+objSearch.getString("suggest")+"'";
                                        String extra = "'"+objSearch.getString("extra")+"'";
                                        mWebView.loadUrl("javascript:window.jsObj.callSearchView("+target+","+text+","+dosearch+","+suggest+","+extra+")");
                                        break;
                                }
                            }
                        }).show();
                    }
                });
            }
        }
    }

    /**
     * Sets up a tab page: it hides the top bar and, on the first call only, turns the bean's link
     * mode into extras and reuses the extra handlers. Mode 1 loads target as a signed API, mode 2
     * treats target as host/path, mode 3 builds the URL from the stored ext_api host, and mode 4
     * calls target as a page function. Later calls only hide the bar.
     */
    public void extraMultitabBean(MultiViewLayoutBean bean) {
        topbar.setVisibility(View.GONE); //多标签的topbar是不能显示的

        if (!isHaveLoadedMultitabData) {
            // The flag is set before the null check, so a first call with a null bean also blocks
            // later loads.
            isHaveLoadedMultitabData = true;
            if (bean != null) {
                int linkmode = bean.getLinkmode();
                String target = bean.getTaget();
                switch (linkmode) {
                    case 1:
                        getIntent().putExtra(EXTRA_API, target);
                        // This key matches EXTRA_IS_NEED_SIGN, so extraApi picks the signed load.
                        getIntent().putExtra("extra_is_need_sign", true);
                        extraApi();
                        break;
                    case 2:
                        String baseUrl = null;
                        if (!TextUtils.isEmpty(target)) {
                            baseUrl = target.split("/")[0];
                            if (!baseUrl.startsWith("http://")) {
                                baseUrl = "http://" + baseUrl;
                            }
                        }
                        getIntent().putExtra(EXTRA_URL, baseUrl == null ? target : "http://" + target);
                        getIntent().putExtra(EXTRA_BASE_URL, baseUrl);
                        // Re-reads the base URL extra into the field so that extraUrl uses this
                        // tab's host.
                        extraBaseUrl();
                        extraUrl();
                        break;
                    case 3:
                        String extApi = SP.getSp(ctx).getString("ext_api", "");
                        String baseUrl1 = null;
                        if (!TextUtils.isEmpty(extApi)) {
                            baseUrl1 = extApi.replace("http://", "").split("/")[0];
                            baseUrl1 = "http://" + baseUrl1;
                        }

                        getIntent().putExtra(EXTRA_URL, MyTools.getFullApiByExtapi(ctx, target));
                        getIntent().putExtra(EXTRA_BASE_URL, baseUrl1);
                        extraBaseUrl();
                        extraUrl();
                        break;
                    case 4:
                        mWebView.loadUrl("javascript:" + target + "()");
                        break;
                }
            }
        }


    }

    /**
     * Reads the plain extras target, text, dosearch, suggest and extra, which have no extra_
     * prefix. It shows the edit box in place of the title, with text as its hint, and loads the
     * target page with signing.
     */
    private void extraSearchMode () {
        final String target = getIntent().getStringExtra("target");
        String text = getIntent().getStringExtra("text");
        final String dosearch = getIntent().getStringExtra("dosearch");
        final String suggest = getIntent().getStringExtra("suggest");
        String extra = getIntent().getStringExtra("extra");
        topbar.getEdt().setVisibility(View.VISIBLE);
        topbar.getEdt().setHint(text);
        topbar.getTitle().setVisibility(View.GONE);


        //extra为JSON，其中text为按钮文字，color为按钮文字颜色
        if(TextUtils.isEmpty(extra)){
            // Without styling JSON the button reads 搜索. Otherwise the text field labels it, and
            // color must be a value Color.parseColor accepts, such as #FF0000, or parsing throws.
            topbar.setViewContent("","搜索");
        }else {
            topbar.setViewContent("",JSON.parseObject(extra).getString("text"));
            String color = JSON.parseObject(extra).getString("color");
            topbar.getActionBtn().setTextColor(Color.parseColor(color));
        }

        // Only when a suggest function is named does each edit send the current text to it.
        if (!TextUtils.isEmpty(suggest)) {
            topbar.getEdt().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Backslashes are escaped before quotes so that the backslashes added for
                    // quotes are not doubled. Input it's is sent as 'it\'s', which the page reads
                    // back as it's.
                    mWebView.loadUrl("javascript:"+suggest+"('"+topbar.getEdt().getText().toString()
                            .replace("\\", "\\\\").replace("'", "\\'")+"')");
                }
            });
        }

        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                String content = topbar.getEdt().getText().toString();
                // Empty input does nothing. Otherwise the input is URL-encoded and appended to
                // dosearch, so dosearch s with input a b gives s?keyword=a%20b before
                // MyTools.getFullApi expands it.
                if (!TextUtils.isEmpty(content)) {
                    String queryString = dosearch + "?keyword=" + Uri.encode(content);
                    String searchUrl = MyTools.getFullApi(ctx, queryString);
                    mWebView.loadUrl(null, searchUrl, true);
                }
            }
        });

        // Loads the initial search page on each creation in search mode, separately from any URL
        // extras.
        mWebView.loadUrl(null, MyTools.getFullApi(ctx, target), true);

    }

}
