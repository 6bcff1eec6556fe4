/*
 * Base for the app's screens. onCreate restores cameraPath and then calls the subclass hooks in a
 * fixed order: initInstanceState, initView, initConfig, initListener, initData. It then registers
 * three receivers (close, location, refresh), which onDestroy unregisters. The class also supplies
 * a shared loading dialog, toasts, a root layout with a top bar, and map-view lifecycle
 * forwarding. Its options menu offers change account, unbind and exit, and the exit path's
 * behaviour depends on a stored "quit_mode" value.
 */
package com.selsanor.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.selsanor.common.MyApplication;
import com.selsanor.common.R;
import com.selsanor.common.activity.Login;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocation;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.receiver.MyDeviceAdminReceiver;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MapHelper;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBLoadingDialog;
import com.selsanor.common.view.TopBarView;

import java.util.HashMap;

public abstract class BaseActivity extends Activity {

	/**
	 * Every live screen built on this class finishes itself when this broadcast arrives, so
	 * sending it closes them all at once.
	 */
	public static final String ACTION_COLSE_ACTIVITY = "com.selsanor.common.activity.BaseActivity.CloseActivity";
	public static final String ACTION_REFRESH_DATA = "com.selsanor.common.activity.BaseActivity.RefreshData";

	/**
	 * The menu ids start at Menu.FIRST and stay distinct, so onOptionsItemSelected can tell the
	 * three entries apart.
	 */
	private static final int ITEM_ACCOUNT = Menu.FIRST;
	private static final int ITEM_UNBIND = Menu.FIRST + 1;
	private static final int ITEM_EXIT = Menu.FIRST + 2;
	static final String TAG = "BaseFragmentActivity";

	/**
	 * Created in onCreate before any hook runs. finish and onBackPressed dismiss it so it does not
	 * outlive the screen.
	 */
	private SXBLoadingDialog loadDialog;
	private BroadcastReceiver colseActivityReceiver;
	private BroadcastReceiver locationChangedReceiver;
	private BroadcastReceiver refreshReceiver;

	protected Context ctx;
	protected TopBarView topbar;
	/**
	 * Null unless a subclass assigns it. It is passed to MapHelper on pause, resume and destroy
	 * either way.
	 */
	protected MapView mMapView = null;
	protected MyApplication app;
	/**
	 * The file that a camera opened by this screen writes to, until its result comes. A screen
	 * recreated meanwhile (turned, or its process reclaimed) has it back before initData, and waits
	 * for that photo instead of opening the camera again.
	 */
	protected String cameraPath;

	protected abstract void initData();

	protected abstract void refreshData(int serialId);

	protected abstract void initView();

	protected abstract void initListener();

	/**
	 * On a GPS or network fix, errorCode is 0 and the real coordinates and address are passed.
	 * Otherwise the location's error code comes with 0, 0 and an empty address.
	 */
	protected void onLocationChanged(int errorCode, double latitude,
			double longitude, String retAddr) {

	}

	protected void onReceiveRefreshBroadcast() {

	}

	/**
	 * savedInstanceState is null on a first launch. This runs after cameraPath has been restored
	 * and before initView.
	 */
	protected void initInstanceState(Bundle savedInstanceState) {
	}

	protected void initConfig() {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the read in onCreate under the same "cameraPath" key.
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ctx and app are set before any hook, so subclasses may use them inside initView through
		// initData.
		ctx = this;
		app = (MyApplication) getApplication();

		loadDialog = new SXBLoadingDialog(ctx);

		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		initInstanceState(savedInstanceState);

		// Views are created before listeners attach to them and before initData fills them.
		initView();
		initConfig();
		initListener();
		initData();

		// The receivers are registered only after initData returns, so broadcasts sent during the
		// init hooks do not reach this screen.
		colseActivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerOwnReceiver(this, colseActivityReceiver, new IntentFilter(
				ACTION_COLSE_ACTIVITY));

		locationChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				SXBLocation sxbLocation = (SXBLocation) intent
						.getSerializableExtra("extra_sxblocation");

				// 61: GPS fix, 161: network fix
				if (sxbLocation.getRetCodeSXB() == SXBLocation.TYPE_GPS
						|| sxbLocation.getRetCodeSXB() == SXBLocation.TYPE_NET) {

					onLocationChanged(0, sxbLocation.getLatitude(),
							sxbLocation.getLongitude(),
							sxbLocation.getAddress());

				} else {

					// On failure the raw return code is reported, not the one used for the fix
					// test.
					onLocationChanged(sxbLocation.getRetCode(), 0, 0, "");
				}

			}
		};
		registerOwnReceiver(this, locationChangedReceiver, new IntentFilter(
				"com.selsanor.common.location.SXBLocationHelper.locationReceiver"));

		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveRefreshBroadcast();
			}
		};
		registerOwnReceiver(this, refreshReceiver, new IntentFilter(
				ACTION_REFRESH_DATA));

	}

	/**
	 * Registers a receiver of the app's own broadcasts: from Android 13 on, other apps' broadcasts
	 * do not reach it (earlier versions have no such flag).
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public TopBarView getTopbar() {
		return topbar;
	}

	@Override
	public void onBackPressed() {

		// The dialog is dismissed before the screen leaves, so it is not left attached to a
		// closing window.
		dismissLoadingDialog();
		super.onBackPressed();
	}

	@Override
	public void finish() {

		dismissLoadingDialog();
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		Resources res = getResources();
		menu.add(0, ITEM_ACCOUNT, 0, res.getString(R.string.menu_change_account));
		menu.add(0, ITEM_UNBIND, 0, res.getString(R.string.menu_unbind));
		menu.add(0, ITEM_EXIT, 0, res.getString(R.string.menu_exit));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_ACCOUNT:

			changeAccount();

			break;
		case ITEM_UNBIND:

			unBind();
			break;
		case ITEM_EXIT:

			quitApp();

			break;

		default:
			break;
		}

		// Handling the entry still falls through to the superclass result, which is what the
		// method returns.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The caller's layout is inflated into rootview's layout_root, and the wrapper becomes the
	 * content view. topbar, and so getTopbar, is null until this runs. The bar's back button goes
	 * through onBackPressed, so it also dismisses the loading dialog.
	 */
	protected void setMyContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View rootView = inflater.inflate(R.layout.rootview, null);
		LinearLayout rootLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_root);
		inflater = LayoutInflater.from(this);
		View view = inflater.inflate(layoutResID, null);
		rootLayout.addView(view);
		setContentView(rootView);
		topbar = (TopBarView) rootView.findViewById(R.id.topbar);
		topbar.setBackBtnClickListener(new TopBarView.MyBackBtnCallback() {

			@Override
			public void onBackBtnClick() {

				BaseActivity.this.onBackPressed();
			}
		});
	}

	protected void showLoadingDialog() {

		loadDialog.show();
	}

	protected void dismissLoadingDialog() {

		loadDialog.dismiss();
	}

	protected void MyToast(String msg) {

		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	protected void MyToast(int resID) {

		Toast.makeText(ctx, resID, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {

		super.onPause();
		MapHelper.getInstance().onPause(mMapView);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MapHelper.getInstance().onResume(mMapView);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The null checks guard against a screen destroyed before onCreate got as far as
		// registering.
		if (colseActivityReceiver != null) {
			unregisterReceiver(colseActivityReceiver);
		}

		if (locationChangedReceiver != null) {
			unregisterReceiver(locationChangedReceiver);
		}

		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}

		MapHelper.getInstance().onDestroy(mMapView);
	}

	/**
	 * 切换账号
	 */
	protected void changeAccount() {

		// This screen finishes, the close broadcast ends every other screen built on this class,
		// and then Login starts with isChangeAccount set to true.
		finish();
		ctx.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));

		Intent intent = new Intent(BaseActivity.this, Login.class);
		intent.putExtra("isChangeAccount", true);
		startActivity(intent);
	}

	/**
	 * 解绑
	 */
	protected void unBind() {

		// An empty entry only shows a prompt toast. A match removes MyDeviceAdminReceiver as an
		// active device admin, and an exception from that shows an error toast. A mismatch shows a
		// wrong-password toast.
		final EditText edt = new EditText(ctx);
		edt.setHint("请输入解绑密码");

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("解除绑定")
				.setView(edt)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								String edtStr = edt.getText().toString();

								if (!TextUtils.isEmpty(edtStr)) {

									if (edtStr.equals("777777")) {

										try {
											ComponentName mDeviceComponentName = new ComponentName(
													ctx,
													MyDeviceAdminReceiver.class);
											DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
											mDPM.removeActiveAdmin(mDeviceComponentName);
											Toast.makeText(ctx, "解除绑定成功",
													Toast.LENGTH_LONG).show();
										} catch (Exception e) {
											Toast.makeText(ctx, "解除绑定错误",
													Toast.LENGTH_LONG).show();
										}
									} else {

										Toast.makeText(ctx, "密码输入错误",
												Toast.LENGTH_LONG).show();
									}
								} else {

									Toast.makeText(ctx, "请输入密码",
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog.show();
	}

	/**
	 * 注销
	 */
	protected void quitApp() {
		// quit_mode is read from SP with -1 as the default. 1 refuses to quit. 2, 4 or unset ask
		// the server first. 3 or 9 exit at once. Any other value does nothing.
		if (SP.getSp(ctx).getInt("quit_mode", -1) == 1) {

			Toast.makeText(ctx, "当前状态，无法退出。", Toast.LENGTH_LONG).show();

		} else {
			if (SP.getSp(ctx).getInt("quit_mode", -1) == 2
					|| SP.getSp(ctx).getInt("quit_mode", -1) == 4
					|| SP.getSp(ctx).getInt("quit_mode", -1) == -1) {
				new AsyncTask<Object, Object, HashMap<String, Object>>() {

					@Override
					protected void onPreExecute() {

						showLoadingDialog();

						// A one-shot location request starts here. The background step then reads
						// whatever location SXBLocationHelper has last stored.
						LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);

						super.onPreExecute();

					}

					@Override
					protected HashMap<String, Object> doInBackground(
							Object... params) {
						HashMap<String, Object> hm = null;
						SXBLocation loc = SXBLocationHelper.getInstance(ctx)
								.getLocationLast();
						// With no stored location, hm stays null, and onPostExecute shows the
						// network-failure toast.
						if (loc != null) {
							// The location is sent as "longitude,latitude", for example 116.4 and
							// 39.9 become "116.4,39.9".
							hm = DataProvider.userQuit(ctx, loc.getLongitude()
									+ "," + loc.getLatitude(), loc.getAddress());
						}
						return hm;
					}

					@Override
					protected void onPostExecute(HashMap<String, Object> result) {

						super.onPostExecute(result);
						dismissLoadingDialog();
						if (result != null) {
							// The result must hold an Integer under "status". Only 1 allows
							// quitting, and any other value shows the still-on-shift toast.
							final int status = (Integer) result.get("status");
							if (status == 1) {
								// ctype is written as 2 as soon as the server allows quitting,
								// before the user confirms, so pressing cancel keeps it.
								SP.getSpEdit(ctx)
										.putInt("ctype", 2)
										.commit();

								AlertDialog alertDialog = new AlertDialog.Builder(
										ctx)
										.setTitle("提示")
										.setMessage("您确定要退出么？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														// Confirming stops the location service, closes
														// every screen, records is_have_all_exit as true and
														// finishes this one.
														LocCommandHelper
																.getInstance()
																.start(ctx,
																		LocCommandHelper.CMD_STOP_SERVICE);

														ctx.sendBroadcast(new Intent(
																BaseActivity.ACTION_COLSE_ACTIVITY));
														SP.getSpEdit(ctx)
																.putBoolean(
																		"is_have_all_exit",
																		true)
																.commit();

														finish();

													}
												})
										.setNegativeButton("取消", null).create();
								alertDialog.show();

							} else {
								Toast.makeText(
										ctx,
										"当前为上班状态，无法退出，请在下班考勤以后进行退出。",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ctx, "网络连接失败，请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				}.execute("");

			}
			// These modes skip the server check and the confirm dialog and run the same shutdown
			// steps as a confirmed quit.
			if (SP.getSp(ctx).getInt("quit_mode", -1) == 3
					|| SP.getSp(ctx).getInt("quit_mode", -1) == 9) {
				LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_STOP_SERVICE);

				ctx.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
				SP.getSpEdit(ctx).putBoolean("is_have_all_exit", true).commit();

				finish();
			}
		}
	}

}
