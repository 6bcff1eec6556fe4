/*
 * Shows the server's H5 map overview and track query pages in a web view. Both URLs are templates
 * whose #e# and #token# placeholders are filled in by initData, which then loads the overview. The
 * top bar action opens a dialog that switches between the two pages or reloads the current one.
 * The dialog only works with filled URLs because initData has already rewritten the fields.
 */
package com.selsanor.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

/**
 * 地图浏览
 */
public class LocQuery extends BaseWebViewActivity {

    /**
     * 地图概览与轨迹查询页面Url
     */
    private String glUrl = DataProvider.SERVER_URL+ "H5/smap?e=#e#&token=#token#";
    /**
     * Both URL fields are rewritten in place by initData, so their placeholders are replaced only
     * once per activity.
     */
    private String gjUrl = DataProvider.SERVER_URL+ "H5/strack?e=#e#&token=#token#";
    /**
     * 设置界面布局
     * 初始化视图控件
     */
    @Override
    protected void initView() {
        setMyContentView(R.layout.loc_query);
        topbar.setViewContent("地图概览","功能");
        mWebView = (SXBWebView) findViewById(R.id.mWebview);
    }
    /**
     * 初始化控件监听器
     */
    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                String[] array = new String[]{"地图概览", "轨迹查询", "页面刷新"};
                // 带多项选择的对话框
                new AlertDialog.Builder(ctx)
                        .setTitle("功能")
                        .setItems(array, new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The which index follows the array order: 0 loads the overview, 1
                                // loads the track query, and 2 reloads whichever page is shown.
                                switch (which) {
                                    case 0:
                                        topbar.setViewContent("地图概览", null);
                                        mWebView.loadUrl(glUrl);
                                        break;
                                    case 1:
                                        topbar.setViewContent("轨迹查询", null);
                                        mWebView.loadUrl(gjUrl);
                                        break;
                                    case 2:
                                        mWebView.reload();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });
    }
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        glUrl = glUrl.replace("#e#", "1");
        // A missing "token" preference is replaced by an empty string, so the URL still loads with
        // an empty token parameter.
        glUrl = glUrl.replace("#token#", SP.getSp(ctx).getString("token", ""));
        gjUrl = gjUrl.replace("#e#", "1");
        gjUrl = gjUrl.replace("#token#", SP.getSp(ctx).getString("token", ""));
        // The overview is the starting page, which matches the initial title set in initView.
        mWebView.loadUrl(glUrl);
    }
}
