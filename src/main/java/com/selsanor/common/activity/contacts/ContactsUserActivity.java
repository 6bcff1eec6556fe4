/*
 * Inflates the contacts_user layout for the staff-browsing screen; the listener, data and refresh
 * hooks of BaseActivity are left empty.
 */
package com.selsanor.common.activity.contacts;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;

/**
 * 通讯录->员工浏览
 * 
 */
public class ContactsUserActivity extends BaseActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.contacts_user);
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

}
