/*
 * Lists events in a web view loaded from "events/listpage?mode=2" and marks the task tab in
 * GuideTabView. The top-bar "创建" button opens MyWebViewActivity on the event creation page.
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

public class GuideTask extends BaseWebViewActivity {
	private GuideTabView vTabView;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.guide_task);
		topbar.setViewContent(null, "创建");
		vTabView = (GuideTabView) findViewById(R.id.layoutTab);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
		mWebView.loadUrl(MyTools.getFullApi(ctx, "events/listpage?mode=2"));
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				Intent intent = new Intent( ctx, MyWebViewActivity.class );
				// extra_api is a relative API path; it keeps the same mode=2 as the list page.
				intent.putExtra( "extra_api", "events/addpage?mode=2" );
				ctx.startActivity( intent );
			}
		});
	}

	@Override
	protected void initData() {
		vTabView.init( GuideTabView.TYPE_TASK, this );
	}
	


}
