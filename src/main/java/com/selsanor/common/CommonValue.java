package com.selsanor.common;

import android.os.Environment;

/**
 * 本地存储路径常量（SD卡下的sxb目录），目录路径均以"/"结尾
 */
public class CommonValue {

	/** 应用在SD卡上的根目录 */
	public static final String ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sxb/";

	/** 图片根目录（清除缓存时整个删除） */
	public static final String IMAGE_ROOTPATH = ROOTPATH + "image/";

	/** 拜访照片，按拜访uuid分子目录 */
	public static final String IMAGE_ROOTPATH_VISIT = IMAGE_ROOTPATH + "visit/";

	/** 巡店照片，按门店拜访stuuid分子目录 */
	public static final String IMAGE_ROOTPATH_VISITSHOP = IMAGE_ROOTPATH + "visitshop/";

	/** 上班考勤照片，按日期分子目录 */
	public static final String IMAGE_ROOTPATH_START_WORK = IMAGE_ROOTPATH + "startwork/";

	/** 下班考勤照片，按日期分子目录 */
	public static final String IMAGE_ROOTPATH_STOP_WORK = IMAGE_ROOTPATH + "stopwork/";

	/** 位置签到照片，按日期分子目录 */
	public static final String IMAGE_ROOTPATH_LOC_SIGN = IMAGE_ROOTPATH + "locsign/";

	/** 网页调用拍照（导购等）的照片，按uuid分子目录 */
	public static final String IMAGE_ROOTPATH_GUIDE = IMAGE_ROOTPATH + "guide/";

	/** 本地错误日志文件 */
	public static final String LOG_PATH = ROOTPATH + "log/sxb_log.txt";
}
