package com.selsanor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.bean.ContactsDeptBean;
import com.selsanor.common.bean.ContactsUserBean;

import java.sql.SQLException;

/**
 * 数据库操作类
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	static final String TAG = "DatabaseHelper";
	/**
	 * Raising this number runs onUpgrade, which discards all cached rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "sxb.db";

	/**
	 * Only one instance is ever built. The context from the first getInstance call is kept, and
	 * later contexts are ignored.
	 */
	private static DBHelper db;
	
	// the DAO object we use to access the ClockSign table
	private Dao<ClockSignBean, Integer> clockSignDao = null;
	// the DAO object we use to access the ContactsDept table
	private Dao<ContactsDeptBean, Integer> contactsDeptDao = null;
	// the DAO object we use to access the ContactsUser table
	private Dao<ContactsUserBean, Integer> contactsUserDao = null;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The cached DAOs are dropped after closing, so the next getter call fetches a fresh DAO
	 * through getDao.
	 */
	@Override
	public void close() {
		super.close();
		if (clockSignDao != null) {
			clockSignDao = null;
		}
		if (contactsDeptDao != null) {
			contactsDeptDao = null;
		}
		if (contactsUserDao != null) {
			contactsUserDao = null;
		}
	}

	public static DBHelper getInstance(Context ctx) {
		if (db == null) {
			db = new DBHelper(ctx);
		}
		return db;
	}

    private DBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
    	super(context, databaseName, factory, databaseVersion);
    }

	/**
	 * 创建必要的表
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		try {
			// createTableIfNotExists lets this run against a file that already has some of the
			// tables.
			TableUtils.createTableIfNotExists(connectionSource, ClockSignBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactsDeptBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ContactsUserBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 因为是缓存数据库，所以进行数据库更新时直接把以前数据删除即可
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// true ignores errors such as a table that does not exist. The cached rows in these
			// tables are lost; the tables are then created anew.
			TableUtils.dropTable(connectionSource, ClockSignBean.class, true);
			TableUtils.dropTable(connectionSource, ContactsDeptBean.class, true);
			TableUtils.dropTable(connectionSource, ContactsUserBean.class, true);
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our ClockSignBean class. It will
	 * create it or just give the cached value.
	 */
	public Dao<ClockSignBean, Integer> getClockSignDao() {
		// If getDao throws, the field stays null. This call then returns null and the next call
		// tries again.
		if (clockSignDao == null) {
			try {
				clockSignDao = getDao(ClockSignBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return clockSignDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our ContactsDeptBean class. It will
	 * create it or just give the cached value.
	 */
	public Dao<ContactsDeptBean, Integer> getContactsDeptDao() {
		if (contactsDeptDao == null) {
			try {
				contactsDeptDao = getDao(ContactsDeptBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contactsDeptDao;
	}

	/**
	 * Returns the Database Access Object (DAO) for our ContactsUserBean class. It will
	 * create it or just give the cached value.
	 */
	public Dao<ContactsUserBean, Integer> getContactsUserDao() {
		if (contactsUserDao == null) {
			try {
				contactsUserDao = getDao(ContactsUserBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return contactsUserDao;
	}
}
