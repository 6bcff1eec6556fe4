/*
 * Shows the newest version name passed in the launching intent beside the installed version, and
 * opens a download link in a browser when the update button is tapped. onCreate calls initView,
 * initListener and initData in that order. initData stores the intent's "url" and "versionname"
 * extras in fields, and the click handler reads url from there later. updateVer builds the link
 * from DataProvider.SERVER_URL and that url with its first character dropped.
 */
package com.selsanor.common.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsanor.common.R;
import com.selsanor.common.data.DataProvider;

public class UpdateVerByUrl extends Activity {
    

    private TextView tvNewVer, tvNowVer;
    private ImageButton ivUpdate;

    private String url, vername;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initListener and initData both use the views it looks
        // up.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setContentView(R.layout.updatever);
        tvNewVer = (TextView) findViewById(R.id.tv_new_ver);
        tvNowVer = (TextView) findViewById(R.id.tv_now_ver);
        ivUpdate = (ImageButton) findViewById(R.id.iv_update);
        
        TextView textView4 = (TextView) findViewById(R.id.textView4);
        // The \r characters split the hint across lines, and the app name is taken from the string
        // resources.
        textView4.setText("点击安装按钮后，系统会自动开启浏览器进行下载\r下载完毕后请下拉顶部状态栏并开启安装向导，安\r装完毕后请从应用程序中重新启动" + getString(R.string.app_name) + "应用即可");
    }

    private void initListener() {

    	ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the url field when the button is tapped, so it uses the value initData
                // set; with no "url" extra the field is null and updateVer does nothing.
                updateVer(url);
            }
        });
    }

    @SuppressWarnings("deprecation")
	private void initData() {
        url = getIntent().getStringExtra("url");
        vername = getIntent().getStringExtra("versionname");

        tvNewVer.setText("最新版本：" + vername);

        // 获取当前软件的版本
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; if the
            // lookup fails, the current-version row is hidden.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            tvNowVer.setText("您的版本：" + packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tvNowVer.setVisibility(View.GONE);
        }
        
    }

    public void updateVer(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The first character of url is dropped before appending, e.g. "/files/a.apk" becomes
            // SERVER_URL + "files/a.apk".
            String absoluteUrl = DataProvider.SERVER_URL + url.substring(1, url.length());

            //调用系统自己的浏览器进行下载
            Intent fIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(absoluteUrl));
            // The explicit component sends the intent straight to the stock browser, with no app
            // chooser; a device without it opens the link in whatever app views it.
            fIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                startActivity(fIntent);
            } catch (ActivityNotFoundException e) {
                // Clearing the component turns it into an implicit ACTION_VIEW intent, so the
                // system picks any app that can open the link.
                fIntent.setComponent(null);
                startActivity(fIntent);
            }

        }
    }
}
