/*
 * Shows a shop's sales list in a web view and opens the add page from the top-bar button. initData
 * reads the shop uuid and name, marks the sales tab and loads the list page for that uuid. The
 * action button passes the same uuid and name on to VisitShopXiaoLiangAdd.
 */
package com.selsanor.common.activity.visitshop;

import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;
import com.selsanor.common.view.VisitShopTabView;

public class VisitShopXiaoLiang extends BaseWebViewActivity{

	private String stuuid;
	private String shname;
	private VisitShopTabView vTabView;
	
	protected void initView() {
		setMyContentView(R.layout.visitshop_xiaoliang);
		topbar.setViewContent(null, "上报");
		mWebView = (SXBWebView) findViewById(R.id.mWebview);
		vTabView = (VisitShopTabView) findViewById(R.id.layoutTab);
	}

	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			public void onActionBtnClick() {
				Intent intent = new Intent(ctx, VisitShopXiaoLiangAdd.class);
				intent.putExtra("shname", shname);
				intent.putExtra("stuuid", stuuid);
				ctx.startActivity(intent);
			}
		});
	}

	protected void initData() {
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		vTabView.init(VisitShopTabView.TYPE_XIAOLIANG, this,shname, stuuid);
		// getFullApi builds the full address from this relative path; the uuid goes into the query
		// as is.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "sales/listpage?&mode=1&uuid="+stuuid));

	}
}
