/*
 * Entry screen that runs once at launch. It records an error if the location service isn't running
 * and may clear stored credentials per the login config. It then always hands over to Login.
 */
package com.selsanor.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selsanor.common.R;
import com.selsanor.common.util.AppConfig;
import com.selsanor.common.util.LocCacheUtil;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;

public class Loading extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// The service is looked up by its class name string, so renaming that class would make
		// this check always record the error.
		if (!MyTools.isServiceWork(this, "com.selsanor.common.LocationService")) {
			LocCacheUtil.getInstance(this).writeError(LocCacheUtil.ERROR_SERVICE_NOT_RUNNING, 0, 0);
		}
		boolean isClearToken = AppConfig.getInstance(this).getLoginBean().isOpenAppIsClearToken();
		if (isClearToken) {
			// 删掉SP密码和token
			SP.getSpEdit(this).remove("pwd").commit();
			SP.getSpEdit(this).remove("token").commit();
		}
		startActivity(new Intent(this, Login.class));
		// Finishing removes this screen from the back stack, so Back from Login won't return here.
		finish();
	}
}
