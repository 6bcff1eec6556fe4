/*
 * Shows a web page with one day's attendance details for the user picked in the calendar. initData
 * reads the selected date, name and uuid from the intent and loads the detail page for that date.
 * The top-bar action opens a schedule page for the same uuid and date.
 */
package com.selsanor.common.activity.recview;

import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecviewDetail extends BaseWebViewActivity {

    private Calendar calSelected;
    private String uuid;
    private String name;

    @Override
    protected void initView() {
        setMyContentView(R.layout.webview_common);
        topbar.setViewContent("记录查询详情", "排班");
        mWebView = (SXBWebView) findViewById(R.id.mWebView);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

            @Override
            public void onActionBtnClick() {
                // 跳转到排班界面
                Date date = calSelected.getTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = format.format(date);
                Intent intent = new Intent(ctx, MyWebViewActivity.class);
                intent.putExtra("extra_api", "clock/checksche?uuid=" + uuid + "&date=" + dateStr);
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // calSelected must be present in the intent, since it is used below without a null check.
        calSelected = (Calendar) getIntent().getSerializableExtra("calSelected");
        name = getIntent().getStringExtra("name");
        uuid = getIntent().getStringExtra("uuid");
        // The detail page request carries the formatted date and the uuid of the viewed user.
        mWebView.loadUrl(MyTools.getFullApi(ctx, "clock/checkdetail?date="
                + MyTools.formatTime4(calSelected.getTimeInMillis()) + (uuid == null ? "" : "&uuid=" + uuid)));
    }

    @Override
    protected void refreshData(int flag) {
    }

}
