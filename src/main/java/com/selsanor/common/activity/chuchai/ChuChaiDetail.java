/*
 * Shows one trip report handed over from a list. Depending on the "mode" extra, it shows either
 * the report's review status (mode 1) or agree and reject buttons (mode 2). initData copies the
 * "hashmap" extra into the name, id, date text and status fields, fills the rows, then calls
 * refreshData to fetch the remark and destination by id. agree and reject send a decision for the
 * same id. On a non-null reply, each broadcasts ChuChaiList.RECEIVER_ACTION, sets RESULT_OK and
 * closes.
 */
package com.selsanor.common.activity.chuchai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.util.HashMap;

/**
 * 出差报备详情
 *
 */
public class ChuChaiDetail extends BaseActivity {

	private ItemView itemviewName,itemviewPurpose,itemviewDate,itemviewMark,itemviewStatus;
	private SubtitleView subtitleName,subtitleMark,subtitleStatus;
	private Button btnAgree,btnReject;
	/**
	 * Holds 1 for status-only, 2 for the decision buttons. It falls back to 1 when the intent
	 * carries no "mode" extra.
	 */
	private int mode;

	/** 员工姓名 */
	private String name;
	/** 报备id */
	private int tripId;
	/** 报备日期(获取列表带下来的) */
	private String content;
	/** 列表带下来的审批状态 */
	private int status;

	@Override
	protected void initView() {
		setMyContentView(R.layout.chuchai_detail);

		topbar.setViewContent("详情", null  );

		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewName.setViewType(ItemView.TYPE_THREE);
		itemviewPurpose = (ItemView) findViewById(R.id.itemview_purpose);
		itemviewPurpose.setViewType(ItemView.TYPE_THREE);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewDate.setViewType(ItemView.TYPE_THREE);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		itemviewMark.setViewType(ItemView.TYPE_ONE);
		itemviewStatus = (ItemView) findViewById(R.id.itemview_status);
		itemviewStatus.setViewType(ItemView.TYPE_ONE);

		subtitleName = (SubtitleView) findViewById(R.id.subtitle_name);
		subtitleMark = (SubtitleView) findViewById(R.id.subtitle_mark);
		subtitleStatus = (SubtitleView) findViewById(R.id.subtitle_status);

		btnAgree = (Button) findViewById(R.id.btn_agree);
		btnReject = (Button) findViewById(R.id.btn_reject);

		// The placeholder "无" stays when neither the intent nor the detail request supplies a
		// value for that row.
		itemviewName.setViewContent("出差员工：", "无", null);
		itemviewDate.setViewContent("起止日期：", "无", null);
		itemviewPurpose.setViewContent("目的地：", "无", null);
		itemviewMark.setViewContent("无", null,null);

		subtitleMark.setViewContent("出差报备说明");
		subtitleStatus.setViewContent("出差报备状态");
	}

	@Override
	protected void initListener() {
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				agree();
			}
		});

		btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reject();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		// 传过来的是hm
		HashMap<String, Object> hm = (HashMap<String, Object>) getIntent()
				.getSerializableExtra("hashmap");
		mode = getIntent().getIntExtra("mode", 1);

		// The map must hold "id" and "status" as Integers, since unboxing a missing entry throws.
		name = (String) hm.get("name");
		tripId = (int) hm.get("id");
		content = (String) hm.get("content");
		status = (int) hm.get("status");

		// An empty or missing name keeps the placeholder and leaves the name subtitle unset.
		if(!TextUtils.isEmpty(name)){
			subtitleName.setViewContent(name+"的出差报备：");
			itemviewName.setViewContent(null,name, null);
		}

		itemviewDate.setViewContent(null, content, null);

		// 设置状态文本
		if (status == 0) {
			// Status codes other than 0, 1 and 2 leave the status row without text from this
			// method.
			itemviewStatus.setViewContent("待审核", null,null);
		} else if (status == 1) {
			itemviewStatus.setViewContent("已批准", null,null);
		} else if (status == 2) {
			itemviewStatus.setViewContent("未批准", null,null);
		}

		/** 根据列表带过来的mode显示审批状态或审批按钮 */
		if (mode == 1) {
			// A mode other than 1 or 2 leaves the buttons and status rows as the layout declares
			// them.
			btnAgree.setVisibility(View.GONE);
			btnReject.setVisibility(View.GONE);
			subtitleStatus.setVisibility(View.VISIBLE);
			itemviewStatus.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			btnAgree.setVisibility(View.VISIBLE);
			btnReject.setVisibility(View.VISIBLE);
			subtitleStatus.setVisibility(View.GONE);
			itemviewStatus.setVisibility(View.GONE);
		}
		/** 获取报备说明和目的地 */
		refreshData(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshData(int flag) {
		// Unlike agree and reject, this task shows no loading dialog, so the screen stays usable
		// while the remark and destination load.
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.tripDetail(ctx, tripId);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if(result != null){
					// A non-null result must contain both "mark" and "dest", because toString() on
					// a missing entry throws. An empty value keeps the placeholder.
					String mark = result.get("mark").toString();
					if(!TextUtils.isEmpty(mark))
					{
						itemviewMark.setViewContent(mark,null, null);
					}
					String dest = result.get("dest").toString();
					if(!TextUtils.isEmpty(dest)){
						itemviewPurpose.setViewContent(null,dest, null);
					}

				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	public void agree() {
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				 showLoadingDialog();
				super.onPreExecute();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				// Decision code 1 here and 2 in reject line up with the status labels 已批准 and 未批准
				// used in initData.
				return DataProvider.tripJudge(ctx, tripId, 1);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null reply keeps the screen open, so the user can press agree or reject again.
				if(result != null){
					MyToast("同意出差报备成功");
					ctx.sendBroadcast(new Intent(ChuChaiList.RECEIVER_ACTION));
					// RESULT_OK lets a caller that waits for this screen's result, such as
					// ChuChaiApprovalList, reload its list.
					setResult(RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	public void reject() {
		new LeAsyncTask<Integer, Void, HashMap<String,Object>>() {
			@Override
			protected void onPreExecute() {
				 showLoadingDialog();
				super.onPreExecute();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected HashMap<String, Object> doInBackground(
					Integer... params) {
				return DataProvider.tripJudge(ctx, tripId, 2);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null reply behaves as in agree: no toast, no broadcast, and the screen stays
				// open for another try.
				if(result != null){
					MyToast("驳回出差报备成功");
					ctx.sendBroadcast(new Intent(ChuChaiList.RECEIVER_ACTION));
					setResult(RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
