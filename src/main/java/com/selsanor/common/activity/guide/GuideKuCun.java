/*
 * Shows the stock alarm list for the user's level in a web view and marks the stock tab in
 * GuideTabView. The top-bar "操作" button opens a one-item menu whose only entry starts
 * MyWebViewActivity on the shortage-report page. Both URLs carry mode=2 and the level read from SP
 * under "level".
 */
package com.selsanor.common.activity.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.GuideTabView;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

public class GuideKuCun extends BaseWebViewActivity {
	private GuideTabView vTabView;
	
	@Override
	protected void initView() {
		setMyContentView(R.layout.guide_kucun);
		topbar.setViewContent(null, "操作");
		vTabView = (GuideTabView) findViewById(R.id.layoutTab);
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
		// ulevel is the stored "level" value, or -1 when none has been saved.
		mWebView.loadUrl(MyTools.getFullApi(ctx, "stock/alarmindex?mode=2&ulevel="+ SP.getSp(ctx).getInt("level", -1)));
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override
			public void onActionBtnClick() {
				// With a single entry the dialog can only report which == 0, so the default branch
				// is never reached.
				String[] array = {"缺货上报"};
				new AlertDialog.Builder( ctx )
						.setItems(array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								switch ( which ) {
									case 0: {
										Intent intent = new Intent( ctx, MyWebViewActivity.class );
										// The level is read again at click time, so a value
										// changed since the list loaded is used for the report
										// page.
										intent.putExtra( "extra_api", "stock/alarmaddpage?mode=2&ulevel=" + SP.getSp( ctx ).getInt( "level", -1 ) );
										ctx.startActivity( intent );
										break;
									}
									default:
										break;
								}
							}
						} ).show();
			}
		});
	}

	@Override
	protected void initData() {
		vTabView.init( GuideTabView.TYPE_KUCUN, this );
	}



}
