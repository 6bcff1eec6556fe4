/*
 * Shows the stock page as a web view inside the shop-visit tab bar and offers a single "缺货上报"
 * (shortage report) action. The main page URL is built from the logged-in user's level and uid in
 * shared preferences. The report page instead receives the shop's stuuid from the intent and opens
 * in MyWebViewActivity. initData hands the shop name and id to the tab bar, marking this tab as
 * selected.
 */
package com.selsanor.common.activity.visitshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;
import com.selsanor.common.view.VisitShopTabView;

/**
 * 功能：库存信息公共界面(网页)
 */
public class VisitShopKuCun extends BaseWebViewActivity {
    private VisitShopTabView vTabView;
    private String stuuid;
    private String shname;

    @Override
    protected void initView() {
        setMyContentView(R.layout.visitshop_kucun);

        topbar.setViewContent(null, "操作");

        vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);

        mWebView = (SXBWebView) findViewById(R.id.mWebView);
        // The relative path goes to getFullApi. For example, level 2 and uid "abc" give
        // "stock/alarmindex?mode=1&ulevel=2&uuid=abc". A missing level becomes -1 and a missing
        // uid becomes "".
        mWebView.loadUrl(MyTools.getFullApi(ctx, String.format("stock/alarmindex?mode=1&ulevel=%d&uuid=%s", SP.getSp(ctx).getInt("level", -1),SP.getSp(ctx).getString("uid",""))));
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                // There is only one item, so the dialog's which is always 0 for it.
                final String[] array = { "缺货上报" };

                new AlertDialog.Builder(ctx).setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(ctx, MyWebViewActivity.class);
                                // MyWebViewActivity gets only a relative path under "extra_api".
                                // Here uuid carries the shop's stuuid, not the user's uid used on
                                // the main page.
                                intent.putExtra(
                                        "extra_api",
                                        String.format("stock/alarmaddpage?mode=1&ulevel=%d&uuid=%s", SP.getSp(ctx)
                                                .getInt("level", -1), stuuid));
                                ctx.startActivity(intent);
                                break;

                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initData() {
        stuuid = getIntent().getStringExtra("stuuid");
        shname = getIntent().getStringExtra("shname");

        // TYPE_KUCUN selects this tab. vTabView is assigned in initView, and shname and stuuid are
        // only read here.
        vTabView.init(VisitShopTabView.TYPE_KUCUN, this, shname, stuuid);

    }
}
