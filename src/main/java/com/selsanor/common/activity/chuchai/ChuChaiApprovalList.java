/*
 * Lists trip reports for review and fetches the list again whenever a screen returns here with
 * RESULT_OK. initData runs refreshData once. Its background task fetches the list, and the result
 * replaces the adapter, which is tagged with this screen's name.
 */
package com.selsanor.common.activity.chuchai;

import android.content.Intent;
import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 出差批复
 *
 */
public class ChuChaiApprovalList extends BaseActivity {

	private ListView listView;

	@Override
	protected void initView() {
		setMyContentView(R.layout.chuchai_approval_list);

		topbar.setViewContent("出差报备审核", null  );
		listView = (ListView) findViewById(R.id.listview);

	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		refreshData(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String,Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return DataProvider.tripList(ctx, 2);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// Only a null result keeps the old adapter; an empty list still replaces it, so
				// the list shows no rows.
				if(result != null){
					listView.setAdapter(new MyBaseAdapter(result, ctx, "ChuChaiApprovalList"));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ChuChaiDetail sets RESULT_OK after a decision succeeds, so coming back that way reloads
		// the list without the handled report.
		if(resultCode == RESULT_OK){
			 refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
