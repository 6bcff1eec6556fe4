/*
 * Inflates the contacts_detail layout for the personal-detail screen; the listener, data and
 * refresh hooks of BaseActivity are left empty.
 */
package com.selsanor.common.activity.contacts;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;

/**
 * 通讯录->个人详细信息
 * 
 */
public class ContactsDetailActivity extends BaseActivity {

	@Override
	protected void initView() {
		setMyContentView(R.layout.contacts_detail);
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
