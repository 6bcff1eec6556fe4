/*
 * Shows the department-browsing screen from the contacts_dept layout. initData fills listResult
 * with what findByParentId returns when asked for parent id 0. The listener and refresh hooks are
 * left empty.
 */
package com.selsanor.common.activity.contacts;

import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.bean.ContactsDeptBean;

import java.util.ArrayList;

/**
 * 通讯录->部门浏览
 * 
 */
public class ContactsDeptActivity extends BaseActivity {
	// 部门列表
	private ArrayList<ContactsDeptBean> list = new ArrayList<ContactsDeptBean>();
	/**
	 * Holds the departments found for parent id 0 by initData.
	 */
	private ArrayList<ContactsDeptBean> listResult = new ArrayList<ContactsDeptBean>();
	@Override
	protected void initView() {
		setMyContentView(R.layout.contacts_dept);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		ArrayList<ContactsDeptBean> list = new ArrayList<ContactsDeptBean>();
		listResult.addAll(findByParentId(list, 0));
	}

	@Override
	protected void refreshData(int flag) {

	}
	/**
	 * Scans the list in order and keeps only the first entry whose getF() equals parent_id, so the
	 * result has zero or one element; an empty input list gives an empty result.
	 */
	private ArrayList<ContactsDeptBean> findByParentId(ArrayList<ContactsDeptBean> list,int parent_id){
		ArrayList<ContactsDeptBean> listTemp = new ArrayList<ContactsDeptBean>();
		for(int i = 0;i<list.size();i++){
			if(list.get(i).getF() == parent_id){
				listTemp.add(list.get(i));
				break;
			}
		}
		if(listTemp.size()!=0){
			findByParentId(list,0);
		}
		return listTemp;
	}
}
