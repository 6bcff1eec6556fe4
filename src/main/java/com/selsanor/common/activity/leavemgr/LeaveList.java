/*
 * Lists the user's leave and overtime requests and, from the top bar action button, offers menus
 * to create a leave or overtime request by hour or by day. Users whose stored level is 1 also get
 * a menu entry that opens the approval list. initData sets the manager flag and the action button
 * text, then loads the list. onActivityResult reloads the list when a creation screen returns
 * RESULT_OK. The tab bar swaps between this screen and the history screen by starting one and
 * finishing the other.
 */
package com.selsanor.common.activity.leavemgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.TabView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请假加班流程
 */
public class LeaveList extends BaseActivity {
	// ui
	private TabView tabView;
	private ListView listView;

	// data
	private boolean isManager;

	@Override
	protected void initView() {
		setMyContentView(R.layout.leave_list);
		topbar.setViewContent("请假加班管理", null);
		tabView = (TabView) findViewById(R.id.tabView);
		listView = (ListView) findViewById(R.id.listview);

	}

	@Override
	protected void initListener() {
		// isManager, set in initData, is read on each tap. Both branches build the same leave and
		// overtime submenus, and only the manager branch adds the approval entry as index 2.
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				if (isManager) {
					// show dialog
					String[] array = new String[] { "创建请假条", "提交加班申请",
							"审批请假和加班" };
					new AlertDialog.Builder(ctx).setItems(array,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										String[] array1 = new String[] {
												"按小时请假", "按天数请假" };
										new AlertDialog.Builder(ctx)
												.setItems(
														array1,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switch (which) {
																case 0:
																	// 按小时请假
																	Intent intent = new Intent(
																			ctx,
																			LeaveCreate.class);
																	// The by-hour choice passes leavemode 9 and the
																	// by-day choice passes 0; JiaBanCreate receives the
																	// same pair below.
																	intent.putExtra(
																			"leavemode",
																			9);
																	// Request code 0 is used for every creation screen,
																	// and onActivityResult reloads on RESULT_OK without
																	// checking the code.
																	startActivityForResult(
																			intent,
																			0);
																	break;
																case 1:
																	// 按天数请假
																	Intent intent2 = new Intent(
																			ctx,
																			LeaveCreate.class);
																	intent2.putExtra(
																			"leavemode",
																			0);
																	startActivityForResult(
																			intent2,
																			0);
																	break;
																default:
																	break;
																}
															}
														}).show();
										break;
									case 1:
										// 创建加班
										String[] array1_2 = new String[] {
												"申请小时制加班", "申请天数制加班" };
										new AlertDialog.Builder(ctx)
												.setItems(
														array1_2,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switch (which) {
																case 0:
																	Intent intent = new Intent(
																			ctx,
																			JiaBanCreate.class);
																	// 小时制加班
																	intent.putExtra(
																			"leavemode",
																			9);
																	startActivityForResult(
																			intent,
																			0);
																	break;
																case 1:
																	Intent intent2 = new Intent(
																			ctx,
																			JiaBanCreate.class);
																	// 天数制加班
																	intent2.putExtra(
																			"leavemode",
																			0);
																	startActivityForResult(
																			intent2,
																			0);
																	break;
																default:
																	break;
																}
															}
														}).show();
										break;
									case 2:
										Intent intent = new Intent(ctx,
												LeaveApprovalList.class);
										// The approval list is started through ctx without
										// requesting a result, so approvals made there do not
										// trigger the reload in onActivityResult.
										ctx.startActivity(intent);
										break;
									default:
										break;
									}
								}
							}).show();
				} else {
					// not manager
					// show dialog
					String[] array = new String[] { "创建请假条", "提交加班申请" };
					// Without manager rights, indexes 0 and 1 mean the same as in the manager
					// menu, and there is no approval entry.
					new AlertDialog.Builder(ctx).setItems(array,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										String[] array1 = new String[] {
												"按小时请假", "按天数请假" };
										new AlertDialog.Builder(ctx)
												.setItems(
														array1,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switch (which) {
																case 0:
																	// 按小时请假
																	Intent intent = new Intent(
																			ctx,
																			LeaveCreate.class);
																	intent.putExtra(
																			"leavemode",
																			9);
																	startActivityForResult(
																			intent,
																			0);
																	break;
																case 1:
																	// 按天数请假
																	Intent intent2 = new Intent(
																			ctx,
																			LeaveCreate.class);
																	intent2.putExtra(
																			"leavemode",
																			0);
																	startActivityForResult(
																			intent2,
																			0);
																	break;
																default:
																	break;
																}
															}
														}).show();
										break;
									case 1:
										// 创建加班
										String[] array1_2 = new String[] {
												"申请小时制加班", "申请天数制加班" };
										new AlertDialog.Builder(ctx)
												.setItems(
														array1_2,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																switch (which) {
																case 0:
																	Intent intent = new Intent(
																			ctx,
																			JiaBanCreate.class);
																	// 小时制加班
																	intent.putExtra(
																			"leavemode",
																			9);
																	startActivityForResult(
																			intent,
																			0);
																	break;
																case 1:
																	Intent intent2 = new Intent(
																			ctx,
																			JiaBanCreate.class);
																	// 天数制加班
																	intent2.putExtra(
																			"leavemode",
																			0);
																	startActivityForResult(
																			intent2,
																			0);
																	break;
																default:
																	break;
																}
															}
														}).show();
										break;
									default:
										break;
									}
								}
							}).show();
				}
			}
		});

		// Tab 0 starts this list screen and tab 1 the history screen; either way the current
		// screen is finished, so only one of the two stays on the back stack.
		tabView.setOnMyCheckedChangeListener(new TabView.OnMyCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int pos) {
				switch (pos) {
				case 0: {
					Intent intent = new Intent(ctx, LeaveList.class);
					startActivity(intent);
					finish();
					break;
				}
				case 1: {
					Intent intentHistory = new Intent(ctx, LeaveHistory.class);
					startActivity(intentHistory);
					finish();
					break;
				}
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		getLeaveTypes();
		// Only a stored level of exactly 1 counts as manager; the 0 passed as default applies when
		// no level is stored.
		if (SP.getSp(ctx).getInt("level", 0) == 1) {
			// 是部门领导 显示 三个按钮
			isManager = true;
		} else {
			isManager = false;
		}
		if (isManager) {
			topbar.setViewContent(null, "操作");
		} else {
			topbar.setViewContent(null, "\ue61c");
		}
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				// Each load requests the list with argument 1 and replaces the whole adapter;
				// there is no incremental paging.
				return DataProvider.lvList(ctx, 1);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null result keeps the previous adapter, so a failed reload leaves the old rows
				// on screen.
				if (result != null) {
					listView.setAdapter(new MyBaseAdapter(result, ctx,
							"LeaveList"));
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child started for a result that returns RESULT_OK triggers a full reload, whatever
		// its requestCode.
		if (resultCode == Activity.RESULT_OK) {
			refreshData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches leave types in the background with no loading dialog, and onPostExecute only hands
	 * the result to the superclass.
	 */
	private void getLeaveTypes() {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				return DataProvider.lvTypes(ctx);
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				super.onPostExecute(result);
			}
		}.execute();
	}
}
