/*
 * Shows one leave or overtime request and lets the user act on it. With intent extra mode 1 the
 * requester views it and may withdraw it; with mode 2 an approver agrees or rejects it with a
 * written opinion. initView binds the widgets and fixed labels, and initListener wires the three
 * buttons. initData reads mode and id, shows or hides controls, then calls refreshData, which
 * loads the record in the background, fills the rows and may change button visibility again based
 * on the loaded status. agree, reject and cancel each send one request for the same id, and on a
 * non-null reply return RESULT_OK and close.
 */
package com.selsanor.common.activity.leavemgr;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataParse;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SubtitleView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请假加班流程详情页
 */
public class LeaveDetail extends BaseActivity {
	// ui
	private ItemView itemviewName, itemviewLeaveSubmitTime, itemviewDate,
			itemviewType, itemviewMark, itemviewStatus, itemviewYijian;
	private SubtitleView subtitleName, subtitleMark, subtitleStatus,
			subtitleYijian;
	/**
	 * The visibility of these buttons is decided in two steps: first by mode in initData, then by
	 * the loaded status in refreshData.
	 */
	private Button btnAgree, btnReject, btnCancel;

	// data
	/**
	 * 模式 1 查看申请 2 审批
	 */
	private int mode;
	/**
	 * 请假的id
	 */
	private int id;

	/**
	 * Every widget used by initListener and initData is bound here, so those methods need this one
	 * to have run first. itemviewYijian gets no view type here because initData picks one per
	 * mode.
	 */
	@Override
	protected void initView() {
		setMyContentView(R.layout.leave_detail);
		topbar.setViewContent("申请详情", null);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewName.setViewType(ItemView.TYPE_THREE);
		itemviewLeaveSubmitTime = (ItemView) findViewById(R.id.itemview_leave_submit_time);
		itemviewLeaveSubmitTime.setViewType(ItemView.TYPE_THREE);
		itemviewDate = (ItemView) findViewById(R.id.itemview_date);
		itemviewDate.setViewType(ItemView.TYPE_THREE);
		itemviewType = (ItemView) findViewById(R.id.itemview_type);
		itemviewType.setViewType(ItemView.TYPE_THREE);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		// The note row uses a different view type from the other rows, and refreshData writes its
		// text into the first slot instead of the second.
		itemviewMark.setViewType(ItemView.TYPE_ONE);
		itemviewStatus = (ItemView) findViewById(R.id.itemview_status);
		itemviewStatus.setViewType(ItemView.TYPE_THREE);
		itemviewYijian = (ItemView) findViewById(R.id.itemview_yijian);

		subtitleName = (SubtitleView) findViewById(R.id.subtitle_name);
		subtitleMark = (SubtitleView) findViewById(R.id.subtitle_mark);
		subtitleStatus = (SubtitleView) findViewById(R.id.subtitle_status);
		subtitleYijian = (SubtitleView) findViewById(R.id.subtitle_yijian);

		btnAgree = (Button) findViewById(R.id.btn_agree);
		btnReject = (Button) findViewById(R.id.btn_reject);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		subtitleMark.setViewContent("申请说明");
		subtitleStatus.setViewContent("申请状态");
		subtitleYijian.setViewContent("审批意见");

		// Only the first slot is filled here; refreshData later passes null first and the loaded
		// value second for these rows.
		itemviewType.setViewContent("申请类型：", null, null);
		itemviewName.setViewContent("申请员工：", null, null);
		itemviewDate.setViewContent("申请起止：", null, null);
		itemviewLeaveSubmitTime.setViewContent("申请时间：", null, null);
	}

	@Override
	protected void initListener() {
		btnAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// agree
				agree();
			}
		});
		// Rejecting requires a non-empty opinion, while agreeing sends whatever is typed, even an
		// empty string.
		btnReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(itemviewYijian.getMiddleText())) {
					MyToast("请填写审批意见");
				} else {
					// reject
					reject();
				}
			}
		});
		// In this code, the only place this button is made visible is refreshData, when status is
		// 0 in mode 1.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// cancel
				cancel();
			}
		});
	}

	@Override
	protected void initData() {
		// Missing extras default to mode 1 and id 0. A mode other than 1 or 2 leaves the layout's
		// visibility as it is and gives the opinion row no view type.
		mode = getIntent().getIntExtra("mode", 1);
		id = getIntent().getIntExtra("id", 0);
		if (mode == 1) {
			btnAgree.setVisibility(View.GONE);
			btnReject.setVisibility(View.GONE);
			subtitleStatus.setVisibility(View.VISIBLE);
			subtitleYijian.setVisibility(View.GONE);
			itemviewYijian.setVisibility(View.GONE);
			itemviewYijian.setViewType(ItemView.TYPE_ONE);

		} else if (mode == 2) {
			btnAgree.setVisibility(View.VISIBLE);
			btnReject.setVisibility(View.VISIBLE);
			subtitleStatus.setVisibility(View.GONE);
			subtitleYijian.setVisibility(View.VISIBLE);
			itemviewYijian.setVisibility(View.VISIBLE);
			// In mode 2 the opinion row is editable; its text is what agree and reject send and
			// what the reject check reads.
			itemviewYijian.setViewType(ItemView.TYPE_EDIT);
			itemviewYijian.setMiddleEditTextHint("请填写（必填）");
		}
		// refreshData does not read its flag argument here.
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// A null result is handled below by setting only the note row to 无 and leaving
				// every other row unfilled.
				return DataProvider.lvDetail(ctx, id);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					// A missing key or an empty mark both show 无.
					if (result.containsKey("mark")
							&& !TextUtils.isEmpty(result.get("mark").toString())) {
						itemviewMark
								.setViewContent(result.get("mark").toString(),
										null, null);
					} else {
						itemviewMark.setViewContent("无", null, null);
					}
					// Each # becomes an HTML line break, so a status text "A#B" renders as A and B
					// on two lines.
					String statuscn = result.get("statuscn").toString()
							.replaceAll("#", "<br/>");
					itemviewStatus.getMiddleTextView().setText(
							Html.fromHtml(statuscn));
					// status and type must come back as Integer and time as Long, or these casts
					// throw.
					int status = (Integer) result.get("status");
					if (status == 0 && mode == 1) {
						// 查看模式下 允许撤销申请
						btnCancel.setVisibility(View.VISIBLE);
					}
					// 审批结束 无需任何操作
					if (status == 1 || status == 2) {
						// Statuses 1 and 2 hide agree and reject even in mode 2, so a finished
						// request cannot be judged again.
						btnAgree.setVisibility(View.GONE);
						btnReject.setVisibility(View.GONE);
					}
					// 审批意见
					String reason = result.get("reason").toString();
					// In view mode the opinion rows stay hidden unless the reason is non-empty and
					// is not the literal text "null". In mode 2 the row remains the editable
					// input.
					if (mode == 1 && !TextUtils.isEmpty(reason)
							&& !reason.equals("null")) {
						subtitleYijian.setVisibility(View.VISIBLE);
						itemviewYijian.setVisibility(View.VISIBLE);
						itemviewYijian.setViewContent(reason, null, null);
					} else if (mode == 2) {
					}
					itemviewLeaveSubmitTime.setViewContent(null,
							MyTools.formatTime((Long) result.get("time")), null);
					String name = result.get("name").toString();
					int type = (Integer) result.get("type");
					if (!TextUtils.isEmpty(name)) {
						// Type 5 is treated as overtime for both the heading and the type row; an
						// empty name leaves the heading and name row unset.
						if (type == 5) {
							subtitleName.setViewContent(name + "的加班申请");
						} else {
							subtitleName.setViewContent(name + "的请假申请");
						}
						itemviewName.setViewContent(null, name, null);
					}
					if (type != 5) {
						// 是请假
						ArrayList<HashMap<String, Object>> list = DataParse
								.leaveTypesParse(ctx);
						// Entries are matched with containsValue, so the first map that holds the
						// Integer type under any key wins. For example, type 3 selects the first
						// entry with a value equal to Integer 3 and shows its "text" value. If
						// nothing matches, the type row keeps only its label.
						for (HashMap<String, Object> hm : list) {
							if (hm.containsValue(type)) {
								itemviewType.setViewContent(null, hm
										.get("text").toString(), null);
								break;
							}
						}
					} else {
						// 加班类型
						itemviewType.setViewContent(null, "加班", null);
					}
					String content = result.get("content").toString();
					itemviewDate.setViewContent(null, content, null);

				} else {
					itemviewMark.setViewContent("无", null, null);
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 同意该申请
	 */
	public void agree() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Decision 1 is sent for agree and 2 for reject, together with the current opinion
				// text.
				return DataProvider.lvJudge(ctx, id, 1,
						itemviewYijian.getMiddleText());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null reply leaves the screen open with no message. A non-null reply shows
				// success, sets RESULT_OK so the caller can reload, and closes the screen.
				if (result != null) {
					MyToast("同意申请成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 驳回该申请
	 */
	public void reject() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// This is the same call as agree, but with decision 2. The click handler has
				// already ensured the opinion is non-empty.
				return DataProvider.lvJudge(ctx,
						id, 2, itemviewYijian.getMiddleText());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					MyToast("驳回申请成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 撤销申请
	 */
	public void cancel() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Withdrawing needs only the request id; success is handled the same way as in
				// agree.
				return DataProvider.lvCancel(ctx,
						id);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					MyToast("撤销申请成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
