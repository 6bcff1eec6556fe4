/*
 * Shows the signed-in user's complaint records in a list, with an approval action in the top bar.
 * initView binds the views, initListener wires the top-bar button, and initData calls refreshData.
 * refreshData loads the records on a background task and then fills the list and the subtitle. The
 * stored "level" preference decides whether the approval screen opens or a toast is shown.
 */
package com.selsanor.common.activity.argumgr;

import android.content.Intent;
import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SubtitleView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户申诉记录
 *
 */
public class Argumgr extends BaseActivity {

	private ListView listView;
	private SubtitleView subtitle;
	@Override
	protected void initView() {
		setMyContentView(R.layout.argumgr);

		if(SP.getSp(ctx).getInt("level", 0) == 1){
		}
		// The second label names the top-bar action button that initListener attaches the approval
		// check to.
		topbar.setViewContent("申诉记录", "审批"  );
		listView = (ListView) findViewById(R.id.listview);
		subtitle = (SubtitleView) findViewById(R.id.subtitle);
	}

	@Override
	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				// 只有管理者（level为1）可以进入申诉审批
				if(SP.getSp(ctx).getInt("level", 0) == 1){
					Intent intent = new Intent(ctx,ArguApproval.class);
					ctx.startActivity(intent);
				}else{
					MyToast("普通用户没有审批权限");
				}
			}
		});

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
				// The dialog opened here is dismissed first thing in onPostExecute, whatever the
				// result.
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return DataProvider.clockComplainResult(ctx, 1);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null or empty result leaves any earlier adapter in place and only switches the
				// subtitle to the no-records text.
				if(result != null && result.size() != 0){
					listView.setAdapter(new MyBaseAdapter(result, ctx, "Argumgr"));
					// The subtitle is prefixed with the name saved in preferences, or with nothing
					// when no name is stored.
					subtitle.setViewContent(SP.getSp(ctx).getString("name", "")+"最近的申诉记录");
				}else {
					subtitle.setViewContent(SP.getSp(ctx).getString("name", "")+"最近没有申诉记录");
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

}
