/*
 * Wraps the ClockSignBean DAO of the shared DBHelper with insert, delete-by-id, update and two
 * filtered queries. Each call fetches the DAO again through DBHelper.getInstance, which returns
 * the one helper and its cached DAO. SQLExceptions are printed and swallowed, so a failed write
 * leaves no trace for the caller.
 */
package com.selsanor.common.db;

import android.content.Context;

import com.selsanor.common.bean.ClockSignBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日常巡检签到签退信息，数据库管理类
 */
public class ClockSignDataManager {
	
	// 数据最大条数
	private static final int MAX_ITEMS = 100;
	/**
	 * Used only to reach DBHelper.getInstance, which builds the shared helper from the first
	 * context ever passed there.
	 */
	private Context mContext;

	public ClockSignDataManager(Context context) {
		mContext = context;
	}

	/**
	 * 新增一条签到签退信息数据
	 * @param clock
	 */
	public void insert(ClockSignBean clock) {
		try {
			DBHelper.getInstance(mContext).getClockSignDao().create(clock);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id删除一条签到签退信息数据
	 * @param id
	 */
	public void delete(int id) {
		try {
			DBHelper.getInstance(mContext).getClockSignDao().deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改一条签到签退信息数据
	 * @param clock
	 */
	public void update(ClockSignBean clock) {
		try {
			DBHelper.getInstance(mContext).getClockSignDao().update(clock);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据uid，查询这个用户所有数据
	 * @param uid 用户id
	 * @return
	 */
	public List<ClockSignBean> queryByUid(String uid) {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<ClockSignBean> list = null;
		try {
			list = DBHelper.getInstance(mContext).getClockSignDao().queryForEq("uid", uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据uid，状态 查询这个用户所有数据，
	 * @param uid 用户id
	 * @param submitStatus
	 * @return
	 */
	public List<ClockSignBean> queryByUidAndStatus(String uid, int submitStatus) {
		List<ClockSignBean> list = null;
		try {
			// ORMLite joins these entries with AND, so only rows matching both uid and
			// submitStatus come back. The keys must equal the bean's column names.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			map.put("submitStatus", submitStatus);
			list = DBHelper.getInstance(mContext).getClockSignDao().queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
