/*
 * Turns the numeric error codes defined here into short Chinese hint texts and shows them to the
 * user. errnoToHint is a pure lookup: a switch over the constants returns one fixed text per
 * listed code and a network-failure text for any other value. showErrnoToast builds on it and does
 * its work on the main thread. It ignores zero, which means no error. ERR_USER_UNLOGIN logs the
 * user out and opens Login, and every other code becomes a short toast of its hint. Several codes
 * share the same text, so the hint alone does not always tell which code was received.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selsanor.common.activity.Login;
import com.selsanor.common.base.BaseActivity;

/**
 * All members are static, so callers compare these plain int values directly with the codes they
 * receive.
 */
public class ErrorUtil {

	/**
	 * No case in errnoToHint matches this value, so it gets the default network-failure text, the
	 * same as any unlisted code.
	 */
	public static final int ERR_NET_FAIL = 99999;
	public static final int ERR_SYS_HALT = 1;
	public static final int ERR_SYS_ERROR = 2;
	public static final int ERR_INVALID_TOKEN = 3;
	public static final int ERR_INVALID_SNUMBER = 4;
	public static final int ERR_TOO_OLD = 10;
	public static final int ERR_NO_EDITION = 11;
	public static final int ERR_INVALID_PARAM = 12;
	// 操作重复
	public static final int ERR_ACTION_REPEA = 17;

	/**
	 * The only code showErrnoToast treats specially: instead of a toast it closes screens, drops
	 * the stored password and starts Login.
	 */
	public static final int ERR_USER_UNLOGIN = 101;

	public static final int ERR_USER_UNKOWN = 102;

	public static final int ERR_USER_LOGIN_FAIL = 103;

	public static final int ERR_USER_SNUMBER = 104;

	public static final int ERR_USER_UNMATCH = 105;

	public static final int ERR_USER_SHOTDOWN = 107;

	public static final int ERR_USER_WRONG_PSWD = 108;

	public static final int ERR_USER_LOCKED = 109;
	// 密码输入错误，超过(n-1)次尝试即锁定该帐号
	public static final int ERR_USER_PRELOCKED = 110;
	// 当前sim不匹配
	public static final int ERR_USER_WRONG_SIM = 111;
	// 用户过期
	public static final int ERR_USER_EXPIRE = 112;
	// 密码多次输入出错，账户被锁
	public static final int ERR_ACCOUNTLOCKED = 29;
	// 密码多次输入出错
	public static final int ERR_MULTIERR_PSWD = 30;
	// 定位失败1
	public static final int ERR_LOCATION_FAIL1 = 19;
	// 定位失败2
	public static final int ERR_LOCATION_FAIL2 = 20;
	// 定位失败
	public static final int ERR_LOCATION_FAIL = 18;

	/**
	 * 考勤规则错误
	 */
	// 无规则
	public static final int ERR_CLOCK_NO_RULE = 401;

	// 超出时间范围
	public static final int ERR_CLOCK_OUT_TIME = 402;

	// clock type
	public static final int ERR_CLOCK_CHECK_TYPE = 403;
	// clock repeat
	public static final int ERR_CLOCK_CHECK_REPEAT = 404;
	// clock时间不匹配
	public static final int ERR_CLOCK_INVALID_TIME = 405;
	// clock log不存在
	public static final int ERR_CLOCK_LOG_UNKNOW = 406;
	// 超过考勤范围
	public static final int ERR_CLOCK_OUT_RANGE = 407;

	// 缺少上班卡
	public static final int ERR_CLOCK_LACKIN = 408;
	// 打卡时间错误
	public static final int ERR_CLOCK_WRONG_TIME = 409;
	// 存在排班休息记录
	public static final int ERR_CLOCK_HASHOLIDAY = 410;
	// 存在请假记录
	public static final int ERR_CLOCK_LEAVING = 411;
	/**
	 * 请假加班
	 */
	// 存在重复的请假
	public static final int ERR_LV_REPEAT = 26;
	// 存在重复的加班
	public static final int ERR_OT_REPEAT = 27;
	// 请假余额已用完
	public static final int ERR_NOHOLIDAY = 28;

	/**
	 * 业务常用的错误代码
	 */
	// 缺少必要的参数
	public static final int ERR_LACK_OF_DATA = 24;

	// 格式不正确
	public static final int ERR_WRONG_FORMAT = 25;

	// 超出可提交的参数范围
	public static final int ERR_OUT_OF_RANGE = 220;

	// 无效的二维码
	public static final int ERR_WRONG_BARCODE = 221;

	/**
	 * 其他错误码
	 */
	// 照片上传失败
	public static final int ERR_PHOTO_FAILED = 22;
	// SQL语句执行失败
	public static final int ERR_SQL_FAILED = 23;

	/**
	 * 任务相关错误码
	 */
	// 任务不存在
	public static final int ERR_TASK_UNKNOW = 302;
	// 非法的UUID
	public static final int ERR_TASK_UUID = 301;
	// 非法的状态
	public static final int ERR_TASK_STATUS = 303;
	/**
	 * 上报并发问题
	 */
	// 存在重复记录
	public static final int ERR_REPEAT_REC = 190;
	/**
	 * 交接巡检问题
	 */
	// UUID不正确
	public static final int ERR_PATROL_UUID = 701;
	// 巡检记录不存在
	public static final int ERR_PATROL_UNKNOW = 702;
	// 参数不正确
	public static final int ERR_PATROL_PARAM = 703;
	// 添加记录失败
	public static final int ERR_PATROL_FIALED = 704;
	// 记录不存在
	public static final int ERR_PATROL_NOT_EXISTS = 708;
	// 简报不存在
	public static final int ERR_BRIEF_UNKNOW = 709;
	// 存在重复任务。
	public static final int ERR_TASK_REPEA = 710;

	/**
	 * 增加提交 错误码
	 */
	// 添加图片错误
	public static final int ERR_ADD_PHOTO = 501;

	// 添加二维码错误
	public static final int ERR_ADD_BARCODE = 502;

	// 添加节点错误
	public static final int ERR_ADD_NODE = 503;

	// 添加简报错误
	public static final int ERR_ADD_BRIEF = 504;

	// 上传文件错误
	public static final int ERR_UPLOAD_FAIL = 601;

	// 扫描订单条形码错误
	public static final int ERR_DELIVE_EXTRA_ID = 801;

	/**
	 * Returns the hint for errno. Example: 404 (ERR_CLOCK_CHECK_REPEAT) gives 重复考勤签到, while 5, 0
	 * or 99999 match no case and keep the network-failure text set first.
	 */
	public static String errnoToHint(int errno, Context ctx) {
		// Starting value, kept for every code with no case, including ERR_NET_FAIL and zero or
		// negative values.
		String retStr = "网络连接失败，请检查网络";
		// Each case label must be a distinct constant value, or the switch fails to compile. The
		// constants are not numbered in order, so check the whole list before adding a new code
		// here.
		switch (errno) {
		case ERR_ACCOUNTLOCKED:
			// The 30-minute figure is only text; nothing here times the lock.
			retStr = "因密码输入出错多次，账户被锁30分钟";
			break;
		case ERR_MULTIERR_PSWD:
			retStr = "多次输入出错，请谨慎输入以防账号被锁";
			break;
		case ERR_ADD_BRIEF:
			retStr = "添加简报错误";
			break;
		case ERR_UPLOAD_FAIL:
			retStr = "上传文件错误";
			break;
		case ERR_ADD_NODE:
			retStr = "添加节点错误";
			break;
		case ERR_ADD_BARCODE:
			retStr = "添加二维码错误";
			break;
		case ERR_ADD_PHOTO:
			retStr = "添加图片错误";
			break;
		case ERR_BRIEF_UNKNOW:
			retStr = "简报不存在";
			break;
		case ERR_TASK_REPEA:
			retStr = "创建失败，当天已有重复任务。";
			break;
		case ERR_PHOTO_FAILED:
			retStr = "照片上传失败，请重试";
			break;
		case ERR_NOHOLIDAY:
			retStr = "该请假类型的可用结余已用完";
			break;
		case ERR_SQL_FAILED:
			retStr = "数据库更新失败，请重试或联系管理员";
			break;
		case ERR_PATROL_FIALED:
			retStr = "添加记录失败";
			break;
		case ERR_OT_REPEAT:
			retStr = "存在或包含重复的加班记录，请检查";
			break;
		case ERR_LV_REPEAT:
			retStr = "存在或包含重复的请假申请，请检查";
			break;
		case ERR_ACTION_REPEA:
			retStr = "操作重复";
			break;
		case ERR_LOCATION_FAIL1:
			retStr = "该员工未绑定考勤方案或不在上班时间内，无法定位";
			break;
		case ERR_LOCATION_FAIL2:
			retStr = "时无法获取该员工位置，请稍后尝试";
			break;
		case ERR_LOCATION_FAIL:
			retStr = "定位失败";
			break;
		case ERR_CLOCK_WRONG_TIME:
			retStr = "超出允许打卡的时间范围";
			break;
		case ERR_CLOCK_HASHOLIDAY:
			retStr = "存在排班休息记录，无法考勤";
			break;
		case ERR_CLOCK_LEAVING:
			retStr = "该卡位已存在请假记录，无需考勤";
			break;
		case ERR_WRONG_FORMAT:
			retStr = "数据格式错误，请检查";
			break;
		case ERR_LACK_OF_DATA:
			retStr = "缺少必须的参数，请检查";
			break;
		// Same text as ERR_INVALID_PARAM, so the two codes look alike to the user.
		case ERR_PATROL_PARAM: // 参数不正确
			retStr = "参数不正确";
			break;
		case ERR_PATROL_UNKNOW: // 未找到巡检记录
			retStr = "巡检记录不存在";
			break;
		// Same text as ERR_TASK_UUID.
		case ERR_PATROL_UUID:
			retStr = "UUID不正确";
			break;
		// ERR_PATROL_NOT_EXISTS (708) differs from ERR_PATROL_UNKNOW (702) only in wording.
		case ERR_PATROL_NOT_EXISTS:
			retStr = "记录不存在";
			break;
		case ERR_TOO_OLD:
			retStr = "客户端太旧";
			break;
		case ERR_NO_EDITION:
			retStr = "客户端类型缺失";
			break;
		case ERR_SYS_HALT:
			retStr = "系统中断";
			break;
		case ERR_SYS_ERROR:
			retStr = "系统错误";
			break;
		case ERR_INVALID_TOKEN:
			retStr = "令牌不正确";
			break;
		case ERR_INVALID_SNUMBER:
			retStr = "SN不正确";
			break;
		case ERR_INVALID_PARAM:
			retStr = "参数不正确";
			break;
		case ERR_USER_UNLOGIN:
			retStr = "用户未登录";
			break;
		case ERR_USER_UNKOWN:
			retStr = "用户不存在";
			break;
		case ERR_USER_LOGIN_FAIL:
			retStr = "用户登录失败";
			break;
		case ERR_USER_SNUMBER:
			retStr = "设备不符，请联系管理员";
			break;
		case ERR_USER_UNMATCH:
			retStr = "用户错误";
			break;
		case ERR_USER_SHOTDOWN:
			retStr = "该账号已被停用，请联系管理员";
			break;
		case ERR_USER_WRONG_PSWD:
			retStr = "您输入的密码有误，请重试";
			break;
		case ERR_USER_LOCKED:
			retStr = "该帐号已被锁定，请联系管理员";
			break;
		case ERR_USER_PRELOCKED:
			// The text assumes exactly one attempt remains; no count is read here.
			retStr = "密码输入错误，还剩一次输入机会";
			break;
		case ERR_USER_WRONG_SIM:
			retStr = "当前SIM卡信息与账号不符，请联系管理员";
			break;
		case ERR_USER_EXPIRE:
			retStr = "账号已失效，请联系管理员";
			break;
		case ERR_REPEAT_REC: // 存在重复的记录
			retStr = "存在重复的记录，请检查";
			break;
		case ERR_TASK_UUID:
			retStr = "UUID不正确";
			break;
		case ERR_TASK_UNKNOW:
			retStr = "任务不存在";
			break;
		case ERR_TASK_STATUS:
			retStr = "任务状态不正确";
			break;
		case ERR_CLOCK_NO_RULE:
			retStr = "规则不存在";
			break;
		case ERR_CLOCK_OUT_TIME:
			retStr = "超出时间范围";
			break;
		case ERR_CLOCK_CHECK_TYPE:
			retStr = "考勤类型错误";
			break;
		case ERR_CLOCK_CHECK_REPEAT:
			retStr = "重复考勤签到";
			break;
		case ERR_CLOCK_INVALID_TIME:
			retStr = "时间参数不正确";
			break;
		case ERR_CLOCK_LOG_UNKNOW:
			retStr = "考勤记录不存在";
			break;
		case ERR_CLOCK_OUT_RANGE:
			retStr = "超出电子围栏范围";
			break;

		case ERR_CLOCK_LACKIN:
			retStr = "未找到上班打卡记录，无法进行下班考勤";
			break;
		case ERR_OUT_OF_RANGE:
			retStr = "超出可提交的参数范围，请重试";
			break;
		case ERR_WRONG_BARCODE:
			retStr = "失败：无效的二维码，请重试";
			break;
		case ERR_DELIVE_EXTRA_ID:
			retStr = "不匹配的订单条形码";
			break;
		// Unlisted codes keep the network-failure text from above.
		default:
			break;
		}
		return retStr;
	}

	/**
	 * Can be called from any thread, since all UI work is posted to the main looper; the call
	 * returns before the toast or re-login happens.
	 */
	public static void showErrnoToast(final Context context, final int errno) {
		// Zero is treated as success, and a null context has nothing to show on, so both return
		// without posting anything.
		if (context == null || errno == 0)
			return;
		// Toast and startActivity need a thread with a Looper; posting to the main looper meets
		// that even when the caller is a background thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Re-login path, in order: broadcast the close action, remove the saved password,
				// then start Login.
				if (errno == ErrorUtil.ERR_USER_UNLOGIN) {
					context.sendBroadcast(new Intent(
							BaseActivity.ACTION_COLSE_ACTIVITY));
					// commit applies the removal synchronously, before Login is started on the
					// next lines.
					SP.getSpEdit(context).remove("pwd").commit();
					Intent reloginIntent = new Intent(context, Login.class);
					// Login receives isChangeAccount set to true on this path.
					reloginIntent.putExtra("isChangeAccount", true);
					context.startActivity(reloginIntent);
				} else {
					// Unknown codes reach here and show the network-failure text from errnoToHint.
					Toast.makeText(context, errnoToHint(errno, context),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
