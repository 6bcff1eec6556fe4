/*
 * Shows the visits as a paged list in two tabs, current and history, and has a third tab that
 * loads a statistics page in a WebView. The radio buttons set isCheckHistory and reset that tab's
 * page counter. refreshData then fetches a page in the background through DataProvider.patrolList.
 * It either replaces or appends to both the adapter and that tab's own list copy, and item clicks
 * read that copy to open VisitForkDetail. Pull-to-refresh, load-more and a RECEIVER_ACTION
 * broadcast all use the same page counters and refreshData. The statistics page can call back
 * through a JavaScript bridge to open a native date picker, whose year and month go back to the
 * page.
 */
package com.selsanor.common.activity.visitfork;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class VisitForkList extends BaseActivity {

	private CustomListView listview;
	private MyBaseAdapter adapter;
	private RadioButton radioCurrent;
	private RadioButton radioHistory;
	private WebView webView;
	private RadioButton radioTj;

	/**
	 * Copies of the rows each tab shows, kept so a click can find the row's uuid and oname. Pages
	 * 0 and 1 replace a copy, and later pages append to it.
	 */
	private ArrayList<HashMap<String, Object>> listDataCurrent;
	private ArrayList<HashMap<String, Object>> listDataHistory;

	/**
	 * Next page to fetch for each tab, starting at 1. Load-more raises it, and a failed load-more
	 * lowers it again.
	 */
	private int pageCurrent = 1;
	private int pageHistory = 1;

	private BroadcastReceiver refreshReceiver;

	/**
	 * False for the current tab and true for history. It picks the page counter, the list copy and
	 * the request type used below. Checking the statistics tab leaves it as it was.
	 */
	private boolean isCheckHistory;
	public static final String RECEIVER_ACTION = "com.selsanor.common.activity.visit.VisitForkList";
	static final String TAG = "VisitList";


	@Override
	protected void initView() {
		setMyContentView(R.layout.visitfork_list);
		topbar.setViewContent("业务拜访", "\ue61c");

		radioCurrent = (RadioButton) findViewById(R.id.radio_current);
		radioHistory = (RadioButton) findViewById(R.id.radio_history);
		radioTj = (RadioButton) findViewById(R.id.radio_tj);
		listview = (CustomListView) findViewById(R.id.listview);

		webView = (WebView) findViewById(R.id.webview);

		// The adapter starts empty and is filled by refreshData. It receives TAG along with the
		// context.
		adapter = new MyBaseAdapter(new ArrayList<HashMap<String, Object>>(), ctx, TAG);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		// The top bar action opens VisitForkCreate.
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			public void onActionBtnClick() {
				Intent intent = new Intent(ctx, VisitForkCreate.class);
				ctx.startActivity(intent);
			}
		});

		radioCurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts, because unchecking also calls the listener,
				// with false. This hides the web view and reloads the current tab from page 1.
				if (isChecked) {
					webView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					isCheckHistory = false;
					pageCurrent = 1;
					refreshData(0);
					topbar.setViewContent("业务拜访", "\ue61c");
				}
			}
		});

		radioHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					webView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					isCheckHistory = true;
					pageHistory = 1;
					refreshData(0);
					// Unlike the current tab, history passes null as the second top-bar value.
					topbar.setViewContent("业务拜访", null);
				}
			}
		});

		radioTj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					webView.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					topbar.setViewContent("拜访统计", null);

					// The {token} placeholder is filled from the stored "token" preference just
					// before loading, or left empty when none is stored.
					String allUrl = DataProvider.SERVER_URL + "patrol/charts?e=1&token={token}";
					// The WebView is set up again each time this tab is checked, and the bridge
					// object is added again under the same name "jsObj".
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebChromeClient(new WebChromeClient());
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.setWebViewClient(new WebViewClient() {
						// Every link the page follows loads inside this same WebView.
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}

						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// The loading dialog follows page loads. Any exception from showing or
							// dismissing it is printed and ignored, so loading goes on.
							try {
								dismissLoadingDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void onPageStarted(WebView view, String url,
												  Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
							try {
								showLoadingDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						public void onReceivedError(WebView view, int errorCode,
													String description, String failingUrl) {
						}
					});
					// 添加js接口
					webView.addJavascriptInterface(new Object() {
								@android.webkit.JavascriptInterface
								public void openDateUI() {
									// The page calls in on the bridge thread; the dialog is built and shown on
									// the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											Calendar c = Calendar.getInstance();
											// The picker opens at today's date.
											DatePickerDialog dialog = new DatePickerDialog(VisitForkList.this, new DatePickerDialog.OnDateSetListener() {
												public void onDateSet(DatePicker dp, int year, int monthOfYear,int dayOfMonth) {
													// The page gets the year followed by a two-digit
													// month: monthOfYear 8 gives "09" and 11 gives "12".
													// The day is dropped.
													String month = monthOfYear + 1 + "";
													if (monthOfYear + 1 < 10) {
														month = "0" + (monthOfYear + 1);
													}
													String result = year + month;
													MLog.i(TAG, "result:" + result);
													// The result reaches the page by calling its
													// getSelectDateResult function through a javascript:
													// URL.
													final String url = "javascript:getSelectDateResult(\"" + result + "\")";
													runOnUiThread(new Runnable() {
														public void run() {
															webView.loadUrl(url);
														}
													});
												}
											}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
													.get(Calendar.DAY_OF_MONTH));
											dialog.show();
										}
									});
								}
							}, "jsObj");
					allUrl = allUrl.replace(
							"{token}",
							SP.getSp(ctx)
									.getString("token", ""));
					MLog.i(TAG, "allUrl:" + allUrl);
					webView.loadUrl(allUrl);
					webView.requestFocus();
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Header rows are counted in position, so they are taken off before indexing the
				// tab's list copy.
				position = position - listview.getHeaderViewsCount();
				// A click before the tab's first successful load, or on an empty list, does
				// nothing.
				if (!isCheckHistory) {
					if (listDataCurrent != null
							&& listDataCurrent.size() != 0) {
						String uuid = (String) listDataCurrent.get(position).get("uuid");
						String oname = (String) listDataCurrent.get(position).get("oname");
						Intent intent = new Intent(ctx, VisitForkDetail.class);
						intent.putExtra("uuid", uuid);
						intent.putExtra("oname", oname);
						ctx.startActivity(intent);
					}
				} else {
					if (listDataHistory != null
							&& listDataHistory.size() != 0) {
						String uuid = (String) listDataHistory.get(position).get("uuid");
						String oname = (String) listDataHistory.get(position).get("oname");
						Intent intent = new Intent(ctx, VisitForkDetail.class);
						intent.putExtra("uuid", uuid);
						intent.putExtra("oname", oname);
						ctx.startActivity(intent);
					}
				}
			}
		});

		// Pull-to-refresh reloads only the active tab, from page 1.
		listview.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isCheckHistory) {
					pageCurrent = 1;
				} else {
					pageHistory = 1;
				}
				refreshData(0);
			}
		});

		listview.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (!isCheckHistory) {
					// Load-more asks for the next page of the active tab, and onPostExecute
					// appends it.
					pageCurrent = pageCurrent + 1;
				} else {
					pageHistory = pageHistory + 1;
				}
				refreshData(0);
			}
		});
	}

	@Override
	protected void initData() {
		// Any of the app's broadcasts with RECEIVER_ACTION reloads the active tab from page 1. It is
		// registered here and unregistered in onDestroy.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isCheckHistory) {
					pageCurrent = 1;
				} else {
					pageHistory = 1;
				}
				refreshData(0);
			}
		};
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(RECEIVER_ACTION));

		// First load is the current tab, because isCheckHistory starts false and pageCurrent
		// starts at 1.
		refreshData(0);
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			// The tab the list is asked for. A reply that comes after a switch to the other tab is
			// dropped, as that tab reloads from page 1 when it is checked again.
			private final boolean history = isCheckHistory;

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				if (!history) {
					// Current visits are requested with 1 as the last argument and history with 2,
					// each with its own page number.
					return DataProvider.patrolList(ctx, pageCurrent, 1);
				} else {
					return DataProvider.patrolList(ctx, pageHistory, 2);
				}
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				// A null result leaves the shown data and footer unchanged, and a failed load-more
				// gives its page back, so the next one asks for it again. onRefreshComplete still
				// runs, so the pull-to-refresh state is always reset.
				if (result != null && history == isCheckHistory) {
					if (!history) {
						// Pages 0 and 1 replace the tab's rows. Higher pages append to both the
						// adapter and the list copy, and are skipped while the copy is still null.
						if (pageCurrent == 0) {
							adapter.setListData(result);
							listDataCurrent = result;
						} else if (pageCurrent == 1) {
							adapter.setListData(result);
							listDataCurrent = result;
						} else if (pageCurrent > 1 && listDataCurrent != null) {
							adapter.addListData(result);
							listDataCurrent.addAll(result);
						}

					} else {
						if (pageHistory == 0) {
							adapter.setListData(result);
							listDataHistory = result;
						} else if (pageHistory == 1) {
							adapter.setListData(result);
							listDataHistory = result;
						} else if (pageHistory > 1 && listDataHistory != null) {
							adapter.addListData(result);
							listDataHistory.addAll(result);
						}

					}
					// A short page means there is nothing more to load: with loadItemNum 10, a
					// page of 7 rows removes the load-more footer, while a page of 10 keeps it.
					if (result.size() < listview.loadItemNum) {
						listview.removeFooter();
					} else {
						listview.addFooter();
					}
					adapter.notifyDataSetChanged();
				} else if (result == null && !history && pageCurrent > 1) {
					pageCurrent = pageCurrent - 1;
				} else if (result == null && history && pageHistory > 1) {
					pageHistory = pageHistory - 1;
				}
				listview.onRefreshComplete();
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	protected void onDestroy() {
		// The null check covers an activity that is destroyed before initData has created the
		// receiver.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 屏蔽掉天 和 月
	 */
	private void hidYearDay(Dialog dialog) {
		int SDKVersion = 0;
		try {
			SDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			SDKVersion = 0;
		}
		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (dp != null) {
			if (SDKVersion < Build.VERSION_CODES.HONEYCOMB) {
				((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(
						View.GONE);
				((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(
						View.GONE);
			} else if (SDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				View view1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(1);
				view1.setVisibility(View.GONE);

				View view2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(2);
				view2.setVisibility(View.GONE);
			}

		}
	}

	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
}
