/*
 * Test screen with one button that opens NewWindowActivity on a fixed page address.
 */
package com.selsanor.common.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;

public class Test extends BaseActivity {

	@Override
	protected void initView() {
		// Calls setContentView directly, unlike the other screens here, which use
		// setMyContentView.
		setContentView(R.layout.test1);
		Button btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newWindow("http://www.baidu.com/");
			}
		});
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshData(int flag) {

	}

	/**
	 * Passes the target address to NewWindowActivity in the "url" extra.
	 */
	public void newWindow(String target) {
		Intent intent = new Intent(ctx, NewWindowActivity.class);
		intent.putExtra("url", target);
		startActivity(intent);
	}
}
