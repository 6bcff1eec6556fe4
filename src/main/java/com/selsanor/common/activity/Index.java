/*
 * Runs the home screen: a local HTML page in a WebView, a left sliding menu, and a floating
 * overlay view. Stored values such as the user name, last address and last upload time are pushed
 * into page JavaScript functions. This happens when loading completes, on resume, on location
 * callbacks and on upload-time broadcasts. onResume also checks for updates, requests one
 * location, and asks the server at most every five minutes whether login is needed or messages are
 * new. The floating view is static, so each new instance replaces the last one, and onDestroy
 * removes it only if this instance added it.
 */
package com.selsanor.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.activity.offline.OfflineClockSignList;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.AppConfig;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.util.VerUpdateHelper;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class Index extends BaseWebViewActivity implements View.OnClickListener {

	/**
	 * Broadcasts with this action make the receiver registered in initData re-send the last upload
	 * time to the page.
	 */
	public static final String ACTION_UPLOAD_LOC_TIME = "om.selsanor.common.activity.action_upload_loc_time";
	private BroadcastReceiver receiverUploadLocTime;
	/**
	 * Static, so it outlives this activity. initFloatWindow removes any view left by an earlier
	 * instance before adding a new one.
	 */
	private static View floatView;
	private SlidingMenu mMenu;
	/**
	 * Starts at 0, so the first onResume always passes the five-minute check: the current millis
	 * minus 0 exceeds 300000.
	 */
	private long checkLoginOrMsgTime;

	@Override
	protected void initView() {
		// The layout is set directly here, so topbar and mWebView are looked up from it in this
		// method.
		setContentView(R.layout.index);
		topbar = (TopBarView) findViewById(R.id.rlTop);
		topbar.setViewContent(null, "\ue61a");
		topbar.getBackBtn().setText("\ue613");
		mWebView = (SXBWebView) findViewById(R.id.mWebView);
		initSlidingMenu();
		initFloatWindow();
	}

	@Override
	protected void initConfig() {
		// The index config alone decides whether the top bar is visible.
		if (AppConfig.getInstance(this).getIndexBean().isShowTopBottom()) {
			topbar.setVisibility(View.VISIBLE);
		} else {
			topbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		topbar.setBackBtnClickListener(new TopBarView.MyBackBtnCallback() {

			@Override
			public void onBackBtnClick() {
				if (mMenu != null)
					mMenu.toggle();
			}
		});
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

			@Override
			public void onActionBtnClick() {
				Intent i = new Intent(ctx, Setting.class);
				ctx.startActivity(i);
			}
		});
		mWebView.setOnProgressChangedListener(new SXBWebView.OnProgressChangedListener() {

			@Override
			public void onChanged(int newProgress) {
				// Runs only on full progress. Each value is read fresh from SP, with empty
				// defaults except where noted. The address gets "附近" appended before it reaches
				// indexCuraddr.
				if (newProgress == 100) {
					mWebView.loadUrl("javascript:indexName('" + SP.getSp(ctx).getString("name", "") + "')");
					mWebView.loadUrl(
							"javascript:indexCuraddr('" + SXBLocationHelper.getInstance(ctx).getAddressLast() + "附近')");
					mWebView.loadUrl("javascript:indexLastupdate('"
							+ MyTools.formatTime2(SP.getSp(ctx).getLong("last_upload_time", 0L)) + "')");
					mWebView.loadUrl("javascript:indexSlider('"
							+ SP.getSp(ctx).getString("index_slider", "") + "')");
					mWebView.loadUrl("javascript:indexShortcut('"
							+ SP.getSp(ctx).getString("inde_shortcut", "") + "')");
					mWebView.loadUrl("javascript:indexCategory('"
							+ SP.getSp(ctx).getString("index_category", "") + "')");
					mWebView.loadUrl("javascript:indexMsgupdate('"
							+ SP.getSp(ctx).getString("index_msgupdate", "") + "')");
				}
			}
		});
	}

	@Override
	protected void initData() {
		String appName = getString(R.string.app_name);
		// Worked example: an app name "AppV3" is shown as "App"; names without "V3" stay
		// unchanged.
		if (appName.contains("V3")) {
			appName = appName.replace("V3", "");
		}
		topbar.setViewContent(appName, null);
		MyTools.filePathCheck(this, null, false);
		String dateCurrent = MyTools.getDateStrOnly2();
		// This limits the category refresh to once a day. The date is stored before updateCategory
		// starts, so a second initData on the same date skips it even if that task fails.
		if (!SP.getSp(ctx).getString("is_update_objectCategory", "").equals(dateCurrent)) {
			SP.getSpEdit(ctx).putString("is_update_objectCategory", dateCurrent).commit();
			updateCategory();
		}
		mWebView.setGetTitle(false);
		mWebView.loadUrl("file:///android_asset/index.html");
		// Keeps the page's last-update text in step with upload broadcasts until onDestroy
		// unregisters this receiver.
		receiverUploadLocTime = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mWebView.loadUrl("javascript:indexLastupdate('"
						+ MyTools.formatTime2(SP.getSp(ctx).getLong("last_upload_time", 0L)) + "')");
			}
		};
		registerOwnReceiver(this, receiverUploadLocTime, new IntentFilter(ACTION_UPLOAD_LOC_TIME));
	}

	@Override
	protected void refreshData(int flag) {

	}

	/**
	 * 初始化侧滑
	 */
	private void initSlidingMenu() {
		mMenu = new SlidingMenu(ctx);
		mMenu.setMode(SlidingMenu.LEFT);

		// With TOUCHMODE_NONE a swipe cannot open the menu, so it opens only through the toggle
		// calls from the buttons.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 250 dp is converted to pixels for the current screen density.
		mMenu.setBehindWidth(MyTools.dip2px(ctx, 250.0f));

		mMenu.setFadeDegree(0.35f);

		mMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(R.layout.slidingmenu);
		View viewSlidingMenu = mMenu.getMenu();

		TopBarView menuTopBar = (TopBarView) viewSlidingMenu.findViewById(R.id.rlTop);
		TextView tvName = (TextView) viewSlidingMenu.findViewById(R.id.tvName);
		ImageView ivHead = (ImageView) viewSlidingMenu.findViewById(R.id.ivHead);
		LinearLayout llQuit = (LinearLayout) viewSlidingMenu.findViewById(R.id.llQuit);
		LinearLayout llChangePSW = (LinearLayout) viewSlidingMenu.findViewById(R.id.llChangePSW);
		LinearLayout llRelogin = (LinearLayout) viewSlidingMenu.findViewById(R.id.llRelogin);
		LinearLayout llOfflinedata = (LinearLayout) viewSlidingMenu.findViewById(R.id.llOfflinedata);
		LinearLayout llCheckver = (LinearLayout) viewSlidingMenu.findViewById(R.id.llCheckver);
		ivHead.setOnClickListener(this);
		llQuit.setOnClickListener(this);
		llChangePSW.setOnClickListener(this);
		llRelogin.setOnClickListener(this);
		llOfflinedata.setOnClickListener(this);
		llCheckver.setOnClickListener(this);
		menuTopBar.getBackBtn().setText("\ue609");
		menuTopBar.getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMenu != null)
					mMenu.toggle();
			}
		});
		// Shows "未登录" when no name is stored; onResume refreshes this text each time the screen
		// returns.
		tvName.setText(SP.getSp(ctx).getString("name", "未登录"));
	}

	/**
	 * 初始化悬浮窗
	 */
	private void initFloatWindow() {
		WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The old view may belong to a destroyed instance; removing it first keeps only one
		// overlay on screen.
		if (floatView != null)
			mWindowManager.removeView(floatView);
		floatView = new TextView(this);
		WindowManager.LayoutParams mLayout = new WindowManager.LayoutParams();
		// A TYPE_SYSTEM_ALERT window needs the SYSTEM_ALERT_WINDOW permission, and addView fails
		// without it.
		mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
		mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayout.format = PixelFormat.RGBA_8888;
		mLayout.gravity = Gravity.TOP;
		mLayout.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManager.addView(floatView, mLayout);
	}

	@Override
	protected void onLocationChanged(int errorCode, double lat, double lng, String addr) {
		// Worked example: errorCode 12 shows "定位失败(12)". Zero shows the helper's last address
		// instead of addr.
		if (errorCode != 0) {
			mWebView.loadUrl("javascript:indexCuraddr('定位失败(" + errorCode + ")')");
		} else {
			mWebView.loadUrl(
					"javascript:indexCuraddr('" + SXBLocationHelper.getInstance(ctx).getAddressLast() + "附近')");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.loadUrl("javascript:indexCuraddr('" + SXBLocationHelper.getInstance(ctx).getAddressLast() + "附近')");
		// 检查版本更新
		VerUpdateHelper.getInstance().checkUpdate(ctx);
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
		if (mMenu != null && mMenu.getMenu() != null) {
			TextView tvName = (TextView) mMenu.getMenu().findViewById(R.id.tvName);
			tvName.setText(SP.getSp(ctx).getString("name", "未登录"));
		}
		// A 300000 ms throttle, which is five minutes: resuming two minutes after a check skips
		// it, while resuming six minutes after runs it again.
		if (System.currentTimeMillis() - checkLoginOrMsgTime > 300000L) {
			checkLoginOrMsg();
			checkLoginOrMsgTime = System.currentTimeMillis();
		}

		mWebView.loadUrl("javascript:indexLastupdate('"
				+ MyTools.formatTime2(SP.getSp(ctx).getLong("last_upload_time", 0L)) + "')");
	}

	@Override
	protected void onDestroy() {
		if (receiverUploadLocTime != null) {
			unregisterReceiver(receiverUploadLocTime);
		}
		// Only the instance whose context created the view removes it, so a newer Index that
		// already replaced it keeps its own overlay.
		if (floatView != null && floatView.getContext() == this) {
			((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The avatar and relogin entries both open Login with isChangeAccount true. The
		// check-version entry only closes the menu.
		int id = v.getId();
		if (id == R.id.ivHead) {
			mMenu.toggle();
			Intent it = new Intent(this, Login.class);
			it.putExtra("isChangeAccount", true);
			startActivity(it);
		} else if (id == R.id.llQuit) {
			mMenu.toggle();
			quitApp();
		} else if (id == R.id.llChangePSW) {
			mMenu.toggle();
			Intent intent = new Intent(ctx, MyWebViewActivity.class);
			// The change-password page is chosen by passing an API path through the "extra_api"
			// extra.
			intent.putExtra("extra_api", "user/pwdchange");
			ctx.startActivity(intent);
		} else if (id == R.id.llRelogin) {
			mMenu.toggle();
			Intent intentRelogin = new Intent(this, Login.class);
			intentRelogin.putExtra("isChangeAccount", true);
			startActivity(intentRelogin);
		} else if (id == R.id.llOfflinedata) {
			Intent intentOffline = new Intent(this, OfflineClockSignList.class);
			startActivity(intentOffline);
			mMenu.toggle();
		} else if (id == R.id.llCheckver) {
			mMenu.toggle();
		}
	}

	/**
	 * 更新物品类别
	 */
	private void updateCategory() {
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
				// Fetched off the main thread; onPostExecute only calls the superclass with the
				// list.
				return DataProvider.objectCategory(ctx);
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * 检测登录和消息
	 */
	private void checkLoginOrMsg() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.userCheckinfo(ctx);
			}

			protected void onPostExecute(HashMap<String, Object> result) {
				if (result != null) {
					// These casts expect needLogin and newmsg as Integer and time as Long in the
					// returned map.
					int needLogin = (Integer) result.get("needLogin");
					int newmsg = (Integer) result.get("newmsg");
					long time = (Long) result.get("time");
					// needLogin 1 triggers changeAccount. newmsg 1 broadcasts "action_msg_changed"
					// so receivers show a red point. A non-zero time overwrites the last
					// location's timestamp.
					if (needLogin == 1) {
						changeAccount();
					}
					if (newmsg == 1) {
						Intent intent = new Intent("action_msg_changed");
						intent.putExtra("isShowRedPoint", true);
						sendBroadcast(intent);
					}
					if (time != 0) {
						SXBLocationHelper.getInstance(ctx).getLocationLast().setTime(time);
					}
				}
			};
		}.execute();
	}

}
