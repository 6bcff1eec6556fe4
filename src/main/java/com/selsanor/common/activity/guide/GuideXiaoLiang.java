/*
 * Lists sales records in a web view loaded from "sales/listpage?mode=2" and marks the sales tab in
 * GuideTabView. The top-bar "上报" button opens MyWebViewActivity on the sales entry page.
 */
package com.selsanor.common.activity.guide;

import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.GuideTabView;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

public class GuideXiaoLiang extends BaseWebViewActivity {
	private GuideTabView vTabView;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.guide_xiaoliang);
		topbar.setViewContent(null, "上报");
		vTabView = (GuideTabView) findViewById(R.id.layoutTab);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
		mWebView.loadUrl(MyTools.getFullApi(ctx, "sales/listpage?mode=2"));
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				Intent intent = new Intent( ctx, MyWebViewActivity.class );
				// extra_api is a relative API path and carries the same mode=2 as the list.
				intent.putExtra( "extra_api", "sales/addpage?mode=2" );
				ctx.startActivity( intent );
			}
		});
	}

	@Override
	protected void initData() {
		vTabView.init( GuideTabView.TYPE_XIAOLIANG, this );
	}
	


}
