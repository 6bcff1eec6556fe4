/*
 * Loads the sales entry page for one shop in a web view and receives results from the ZXing
 * scanner.
 */
package com.selsanor.common.activity.visitshop;

import android.content.Intent;
import android.text.TextUtils;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.solnodor.zxing.ZXingConstant;

public class VisitShopXiaoLiangAdd extends BaseWebViewActivity{

	private String stuuid;
	private String shname;
	
	protected void initView() {
		setMyContentView(R.layout.visitshop_xiaoliang_add);
		mWebView = (SXBWebView) findViewById(R.id.mWebview);
	}

	protected void initListener() {
	}

	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		// Same mode=1 and uuid query as the list page, but on the add page.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "sales/addpage?mode=1&uuid="+stuuid));
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaches the base class before the scanner check runs.
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner's result code is handled, and only its "result" string extra is read.
		if(resultCode==ZXingConstant.ResultCodeSuc){
			String reuslt = data.getStringExtra("result");
            if(!TextUtils.isEmpty(reuslt)){
			}
		}
	}
}
