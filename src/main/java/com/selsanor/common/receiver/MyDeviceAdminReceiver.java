package com.selsanor.common.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器（防止卸载），解绑见BaseActivity.unBind
 *
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

}
