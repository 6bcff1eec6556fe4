/*
 * Shows one form in a web view. The detail URL is built from the fr_id, mode and status extras
 * that FormList and FormApprovalList put in the starting intent. When a started screen returns
 * RESULT_OK, its pid is passed to the page's signResult script together with the same mode and
 * status.
 */
package com.selsanor.common.activity.form;

import android.content.Intent;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.SXBWebView;

public class FormDetail extends BaseWebViewActivity {

	public static final String EXTRA_FR_ID="extra_fr_id";
	public static final String EXTRA_MODE="extra_mode";
	public static final String EXTRA_STATUS="extra_status";
	
	private String allUrl;
	
	private int fr_id;
	private int mode;
	private int status;

	@Override
	protected void initView() {
		setMyContentView(R.layout.form_detail);
		topbar.setViewContent("业务表单", null);
		
		mWebView = (SXBWebView) findViewById(R.id.mWebview);
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
		// Each missing extra falls back to 0, and the URL is built only once here, so refreshData
		// always reloads the same address.
		fr_id = getIntent().getIntExtra(EXTRA_FR_ID, 0);
		mode = getIntent().getIntExtra(EXTRA_MODE, 0);
		status = getIntent().getIntExtra(EXTRA_STATUS, 0);
		allUrl = MyTools.getFullApi(ctx, "form/detail?&fr_id="+fr_id+"&mode="+mode+"&status="+status);
		
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		MLog.i("FormDetail使用的allUrl:"+allUrl);
		mWebView.loadUrl(allUrl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode ==RESULT_OK){
			int pid = data.getIntExtra("pid", 0);
			String url="javascript:signResult("+pid+","+mode+","+status+")";
			mWebView.loadUrl(url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
