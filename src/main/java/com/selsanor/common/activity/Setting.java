/*
 * Settings screen with four rows and two buttons: GPS priority switch, error log upload, category
 * update, image cache clearing, quit and change account. The GPS switch state lives in shared
 * preferences under "gps_switch", where 2 means on and any other value means off. initData draws
 * the switch from that value, and each click flips both the value and the drawable. Log upload and
 * category update each run on an LeAsyncTask, showing a loading dialog before the work and
 * dismissing it after.
 */
package com.selsanor.common.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selsanor.common.CommonValue;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Setting extends BaseActivity {
	private ItemView itemviewGpsSwitch, itemviewUploadLog, itemviewUpdateCategory, itemviewClear;
	private Button btnExit, btnChangeAccount;

	@Override
	protected void initView() {
		setMyContentView(R.layout.setting);
		topbar.setViewContent("系统设置", null);
		itemviewGpsSwitch = (ItemView) findViewById(R.id.itemview_gpsswitch);
		itemviewUploadLog = (ItemView) findViewById(R.id.itemview_uploadLog);
		itemviewUpdateCategory = (ItemView) findViewById(R.id.itemview_update_category);
		itemviewClear = (ItemView) findViewById(R.id.itemview_clear);
		btnExit = (Button) findViewById(R.id.btn_exit);
		btnChangeAccount = (Button) findViewById(R.id.btn_changeaccount);

		itemviewGpsSwitch.setViewType(ItemView.TYPE_TWO);
		itemviewGpsSwitch.setViewContent("GPS卫星定位优先", null, null);
		itemviewUploadLog.setViewType(ItemView.TYPE_TWO);
		itemviewUploadLog.setViewContent("上报错误日志", null, null);
		itemviewUpdateCategory.setViewType(ItemView.TYPE_TWO);
		itemviewUpdateCategory.setViewContent("更新对象分类", null, null);
		itemviewClear.setViewType(ItemView.TYPE_TWO);
		itemviewClear.setViewContent("清除图片缓存", null, null);
	}

	@Override
	protected void initListener() {
		itemviewGpsSwitch.setOnMyRightBtnClickListener(new ItemView.OnMyRightBtnClickListener() {
			@Override
			public void onRightBtnClick(View v) {
				// Toggle: a stored 2 becomes 1, and anything else, including the missing-key
				// default -1, becomes 2.
				if (SP.getSp(Setting.this).getInt("gps_switch", -1) == 2) {
					itemviewGpsSwitch.setRightButtonBackground(R.drawable.btn_switch_bmp_n);
					SP.getSpEdit(Setting.this).putInt("gps_switch", 1).commit();
				} else {
					itemviewGpsSwitch.setRightButtonBackground(R.drawable.btn_switch_bmp_s);
					SP.getSpEdit(Setting.this).putInt("gps_switch", 2).commit();
				}
			}
		});

		itemviewUploadLog.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				String content = MLog.readLogFile();
				if (!TextUtils.isEmpty(content)) {
					String cpuName = null;
					String verName = null;
					String modelName = null;
					String root = "未知";
					// Each device probe is caught on its own, so one failure leaves only that
					// field blank, or root as 未知, and the rest still fill in.
					try {
						cpuName = MyTools.getCpuName();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						verName = MyTools.getSDKVersionNumber() + "";
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						modelName = MyTools.getPhoneMode();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						if (MyTools.isRoot()) {
							root = "是";
						} else {
							root = "否";
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// StringBuffer would print a null as "null", so nulls become empty strings
					// here.
					if (cpuName == null)
						cpuName = "";
					if (verName == null)
						verName = "";
					if (modelName == null)
						modelName = "";

					String uuid = MyTools.getUUID(ctx);
					String userNmae = SP.getSp(ctx).getString("uid", "");
					String nickName = SP.getSp(ctx).getString("name", "");
					String phone = SP.getSp(ctx).getString("mobile_phone", "");

					StringBuffer sb = new StringBuffer();
					sb.append("#####");
					sb.append("手机号码：").append(phone).append(",");
					sb.append("UID：").append(userNmae).append(",");
					sb.append("姓名：").append(nickName).append(",");
					sb.append("CPU：").append(cpuName).append(",");
					sb.append("版本：").append(verName).append(",");
					sb.append("手机型号：").append(modelName).append(",");
					sb.append("是否ROOT：").append(root).append(",");
					sb.append("当前时间：").append(MyTools.getDateStr()).append(",");
					sb.append("UUID：").append(uuid);
					sb.append("\r\n");
					// The sent text looks like "#####手机号码：…,UUID：…\r\n#####" followed by the log
					// contents.
					uploadLog(sb.toString() + "#####" + content);
				} else {
					MyToast("没有找到日志文件");
				}
			}
		});

		itemviewUpdateCategory.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				updateCategory();
			}
		});

		itemviewClear.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v) {
				System.out.println("Constants.IMAGE_ROOTPATH:" + CommonValue.IMAGE_ROOTPATH);
				MyTools.deleteFile(new File(CommonValue.IMAGE_ROOTPATH));
				MyToast("清除成功");
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quitApp();
			}
		});

		btnChangeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeAccount();
			}
		});
	}

	@Override
	protected void initData() {
		if (SP.getSp(this).getInt("gps_switch", -1) == 2) {
			itemviewGpsSwitch.setRightButtonBackground(R.drawable.btn_switch_bmp_s);
		} else {
			itemviewGpsSwitch.setRightButtonBackground(R.drawable.btn_switch_bmp_n);
		}
		// A stored 0 for gps_switch_is_available hides the row; a missing key (-1) leaves it
		// shown.
		if (SP.getSp(this).getInt("gps_switch_is_available", -1) == 0) {
			itemviewGpsSwitch.setVisibility(View.GONE);
		}
	}

	@Override
	protected void refreshData(int flag) {

	}

	/**
	 * 上传错误日志
	 * 
	 * @param content
	 */
	private void uploadLog(String content) {
		new LeAsyncTask<String, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				String contentParams = params[0];
				return DataProvider.userLog(ctx, contentParams);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();

				// A null result counts as failure: no toast appears and the local log is kept for
				// another try.
				if (result != null) {
					MyToast("错误日志上报成功");

					// 删除本地错误日志
					File file = new File(CommonValue.LOG_PATH);
					if (file.exists()) {
						// Retries the delete up to 10000 times, stopping at the first success and
						// logging each failed attempt.
						for (int i = 0; i < 10000; i++) {
							if (file.delete()) {
								MLog.i("删除本地错误日志 成功");
								break;
							} else {
								MLog.e("删除本地错误日志 失败");
							}
						}
					} else {
						MLog.e("除本地错误日志 不存在");
					}
				}
				super.onPostExecute(result);
			}

		}.execute(content);
	}

	/**
	 * 更新对象分类
	 */
	private void updateCategory() {
		// Runs DataProvider.objectCategory in the background between showing and dismissing the
		// loading dialog.
		new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			};

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Integer... arg0) {
				return DataProvider.objectCategory(ctx);
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
			};
		}.execute();
	}
}
