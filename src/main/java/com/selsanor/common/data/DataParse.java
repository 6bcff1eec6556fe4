/*
 * Turns settings cached in SharedPreferences through SP into lists the screens can use, and builds
 * the fixed module list. Each of the two parse methods reads a JSON string by key, walks one array
 * and copies two fields of each entry into a HashMap. When the key is missing or empty, or the
 * JSON fails to parse, they return an empty or partly filled list instead of throwing. modeParse
 * uses no JSON: it creates one ModeBean per module in a set order and reads one preference flag to
 * pick the visit screen.
 */
package com.selsanor.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.selsanor.common.activity.GeRenZiLiaoActivity;
import com.selsanor.common.activity.GongZiActivity;
import com.selsanor.common.activity.JiaBanActivity;
import com.selsanor.common.activity.KuCunActivity;
import com.selsanor.common.activity.LiZhiActivity;
import com.selsanor.common.activity.LocCollect;
import com.selsanor.common.activity.LocQuery;
import com.selsanor.common.activity.Message;
import com.selsanor.common.activity.Setting;
import com.selsanor.common.activity.Vip;
import com.selsanor.common.activity.XiaoLiangActivity;
import com.selsanor.common.activity.XinRenRuZhiActivity;
import com.selsanor.common.activity.XiuJiaActivity;
import com.selsanor.common.activity.argumgr.Argumgr;
import com.selsanor.common.activity.chuchai.ChuChaiList;
import com.selsanor.common.activity.clocksign.ClockSign;
import com.selsanor.common.activity.diary.DiaryList;
import com.selsanor.common.activity.fee.FeeList;
import com.selsanor.common.activity.form.FormList;
import com.selsanor.common.activity.guide.GuideInfo;
import com.selsanor.common.activity.leavemgr.LeaveList;
import com.selsanor.common.activity.object.ObjectList;
import com.selsanor.common.activity.offline.OfflineClockSignList;
import com.selsanor.common.activity.recview.Recview;
import com.selsanor.common.activity.schedule.ScheduleCalendar;
import com.selsanor.common.activity.visit.VisitList;
import com.selsanor.common.activity.visitfork.VisitForkList;
import com.selsanor.common.activity.visitshop.VisitShopList;
import com.selsanor.common.bean.ModeBean;
import com.selsanor.common.util.SP;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析数据的公共类
 */
public class DataParse {

	/**
	 * 解析请假类型
	 */
	public static ArrayList<HashMap<String, Object>> leaveTypesParse(Context ctx) {
		// The null default means an absent key falls to the empty check below, and an empty list
		// is returned.
		String leaveTypes = SP.getSp(ctx).getString("leave_types", null);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (!TextUtils.isEmpty(leaveTypes)) {
			try {
				JSONObject jObject = new JSONObject(leaveTypes);
				JSONArray jsonArray = null;
				// This is a substring test on the whole raw text, not a key lookup. If the word
				// appears anywhere, data is read as an object holding a types array, as in
				// {"data":{"types":[...]}}; otherwise data itself must be the array, as in
				// {"data":[...]}.
				if (leaveTypes.contains("types")) {
					jsonArray = jObject.getJSONObject("data").getJSONArray(
							"types");
				} else {
					jsonArray = jObject.getJSONArray("data");
				}

				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject1 = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// getInt and getString throw when a key is missing or has the wrong type; the
					// catch below then ends the loop, and the entries already added stay in the
					// list.
					hm.put("num", jObject1.getInt("num"));
					hm.put("text", jObject1.getString("text"));
					list.add(hm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析巡店任务图片类型
	 */
	public static ArrayList<HashMap<String, Object>> visitShopPhotoTypeParse(
			Context ctx) {
		// Reads the cached store photo types under visitshop_phototype; an absent or empty value
		// gives an empty list.
		String visitShopPhotoType = SP.getSp(ctx).getString(
				"visitshop_phototype", null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (!TextUtils.isEmpty(visitShopPhotoType)) {
			try {
				JSONObject jObject = new JSONObject(visitShopPhotoType);
				// Expects data to be an object with a storeptype array whose entries each hold an
				// int id and a string name; for example, {"id":1,"name":"..."} becomes a map with
				// the keys id and name.
				JSONArray jsonArray = jObject.getJSONObject("data")
						.getJSONArray("storeptype");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jObject1 = jsonArray.getJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("id", jObject1.getInt("id"));
					hm.put("name", jObject1.getString("name"));
					list.add(hm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 解析模块数据类
	 */
	public static ArrayList<ModeBean> modeParse(Context ctx) {
		// List order is insertion order. Ids are fixed and not contiguous: they run 1 to 15 (6
		// becomes 16 when the fork flag is on), then 20 to 23, 25, 26, and 51 to 56.
		ArrayList<ModeBean> modes = new ArrayList<ModeBean>();
		ModeBean mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.KAOQIN);
		mode.setId(1);
		mode.setName("考勤签到");
		mode.setActivity(ClockSign.class);
		modes.add(mode);

		// A fresh ModeBean is made before each module. The list keeps references, so reusing one
		// object would make every entry show the last values set.
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.KAOQIN);
		mode.setId(2);
		mode.setName("记录查询");
		mode.setActivity(Recview.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.KAOQIN);
		mode.setId(3);
		mode.setName("请假&加班");
		mode.setActivity(LeaveList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.KAOQIN);
		mode.setId(4);
		mode.setName("申诉记录");
		mode.setActivity(Argumgr.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(5);
		mode.setName("巡店任务");
		mode.setActivity(VisitShopList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(6);
		mode.setName("业务拜访");

		// When the is_show_visit_fork flag is true, the visit module gets id 16 and opens
		// VisitForkList; otherwise it keeps id 6 and opens VisitList. The flag defaults to false
		// when absent.
		boolean is_show_visit_fork = SP.getSp(ctx).getBoolean(
				"is_show_visit_fork", false);
		if (is_show_visit_fork) {
			mode.setId(16);
			mode.setActivity(VisitForkList.class);
		} else {
			mode.setActivity(VisitList.class);
		}
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(7);
		mode.setName("费用申报");
		mode.setActivity(FeeList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(8);
		mode.setName("我的出差");
		mode.setActivity(ChuChaiList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(9);
		mode.setName("对象管理");
		mode.setActivity(ObjectList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(10);
		mode.setName("工作日志");
		mode.setActivity(DiaryList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(11);
		mode.setName("对象采集");
		mode.setActivity(LocCollect.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.PUSH);
		mode.setId(12);
		mode.setName("消息推送");
		mode.setActivity(Message.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.SETTING);
		mode.setId(13);
		mode.setName("系统设置");
		mode.setActivity(Setting.class);
		modes.add(mode);

		// This WORK module is added after the SETTING module. Consumers that need modules grouped
		// must therefore filter or sort by getMainType rather than rely on position.
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(14);
		mode.setName("业务表单");
		mode.setActivity(FormList.class);
		modes.add(mode);
		
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(15);
		mode.setName("工作计划");
		mode.setActivity(ScheduleCalendar.class);
		modes.add(mode);
		
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(20);
		mode.setName("定位查询");
		mode.setActivity(LocQuery.class);
		modes.add(mode);
		
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(21);
		mode.setName("导购管理");
		mode.setActivity(GuideInfo.class);
		modes.add(mode);
		
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.WORK);
		mode.setId(22);
		mode.setName("VIP管理");
		mode.setActivity(Vip.class);
		modes.add(mode);
		
		// From here to the end, every module belongs to the DATA group.
		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(23);
		mode.setName("离线数据");
		mode.setActivity(OfflineClockSignList.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(25);
		mode.setName("销量查询");
		mode.setActivity(XiaoLiangActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(26);
		mode.setName("库存管理");
		mode.setActivity(KuCunActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(51);
		mode.setName("休假管理");
		mode.setActivity(XiuJiaActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(52);
		mode.setName("我的加班");
		mode.setActivity(JiaBanActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(53);
		mode.setName("工资查询");
		mode.setActivity(GongZiActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(54);
		mode.setName("个人资料");
		mode.setActivity(GeRenZiLiaoActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(55);
		mode.setName("新人入职");
		mode.setActivity(XinRenRuZhiActivity.class);
		modes.add(mode);

		mode = new ModeBean();
		mode.setMainType(ModeBean.MainType.DATA);
		mode.setId(56);
		mode.setName("离职管理");
		mode.setActivity(LiZhiActivity.class);
		modes.add(mode);
		// Returns 27 modules on every call. Nothing is cached, so each call builds new objects and
		// rereads the flag.
		return modes;
	}

}
