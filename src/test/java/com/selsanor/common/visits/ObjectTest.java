/*
 * Checks the customer module against rows inserted straight into the stub server's tables. A new
 * category and an object in it are added, the list is filtered by that category, and the object is
 * renamed and moved to another category through its detail screen. add and remove edit the
 * server's in-memory tables while holding the server's monitor. The finally block removes both
 * rows so other tests on the shared server do not see them.
 */
package com.selsanor.common.visits;

import static com.selsanor.common.TestSupport.action;
import static com.selsanor.common.TestSupport.choose;
import static com.selsanor.common.TestSupport.item;
import static com.selsanor.common.TestSupport.login;
import static com.selsanor.common.TestSupport.openModule;
import static com.selsanor.common.TestSupport.openStarted;
import static com.selsanor.common.TestSupport.position;
import static com.selsanor.common.TestSupport.server;
import static com.selsanor.common.TestSupport.table;
import static com.selsanor.common.TestSupport.tap;
import static com.selsanor.common.TestSupport.tapRow;
import static com.selsanor.common.TestSupport.waitFor;
import static com.selsanor.common.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.activity.object.ObjectDetail;
import com.selsanor.common.activity.object.ObjectList;
import com.selsanor.common.data.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ObjectTest {

	/**
	 * D7: a category that is not the first (its catid differs from its place in the dialog)
	 * filters the list; an object of it is edited and moved to another category.
	 */
	@Test
	public void objectsAreFilteredByCategoryAndOneIsEdited() throws Exception {
		// Fresh ids from the server keep these rows apart from the seeded data and from other
		// runs.
		int catid = server().newId(), obid = server().newId();
		Map<String, Object> cat = add("categories", "catid", catid, "catname", "测试分类" + catid);
		Map<String, Object> ob = add("objects", "obid", obid, "obname", "测试客户" + obid, "catid", catid,
				"loc", "0,0", "addr", "测试地址", "contact", "周", "phone", "1");
		try {
			login("13800000001", "123456");
			ObjectList list = openModule(9, ObjectList.class);
			ListView lv = list.findViewById(R.id.listview);
			waitFor(() -> position(lv, "华联超市") >= 0 && position(lv, "测试客户" + obid) >= 0);
			action(list);
			choose(4); // 测试分类
			// After filtering only one object remains, at position 0.
			waitFor(() -> lv.getCount() == 1 && position(lv, "测试客户" + obid) == 0);

			tapRow(lv, "测试客户" + obid);
			ObjectDetail detail = openStarted(ObjectDetail.class);
			waitFor(() -> ("测试分类" + catid).equals(item(detail, R.id.itemview_type).getMiddleText()));
			assertEquals("周", item(detail, R.id.itemview_dname).getMiddleText());
			item(detail, R.id.itemview_name).getMiddleEditText().setText("改名" + obid);
			item(detail, R.id.itemview_phone).getMiddleEditText().setText("13900000000");
			tap(detail, R.id.itemview_type);
			choose(1); // 便利店
			detail.findViewById(R.id.btn_agree).performClick();
			waitToast("提交成功！");
			waitFor(() -> position(lv, "改名" + obid) >= 0 && position(lv, "华联超市") >= 0);
			// The saved object is read back from the server after the list shows the new name.
			HashMap<String, Object> saved = DataProvider.objectDetail(list, obid);
			// The second dialog entry is stored as catid 2.
			assertEquals(2, saved.get("catid"));
			// The phone field is saved under the key mobile.
			assertEquals("13900000000", saved.get("mobile"));
		} finally {
			remove("categories", cat);
			remove("objects", ob);
		}
	}

	/** A row of the server's store (its JSON classes live outside the test sandbox, hence the reflection). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> add(String table, Object... keyValues) throws Exception {
		StubServer s = server();
		List<Map<String, Object>> rows = table(table);
		// The new row is an instance of the same class as the table's first row, made with its
		// no-argument constructor. An empty table makes get(0) throw.
		Map<String, Object> row = rows.get(0).getClass().getConstructor().newInstance();
		// keyValues alternate key, value. An odd count makes the last key's read throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		synchronized (s) {
			rows.add(row);
		}
		return row;
	}

	static void remove(String table, Map<String, Object> row) throws Exception {
		StubServer s = server();
		synchronized (s) {
			// Removes the row by equals, using the same map instance that add returned.
			table(table).remove(row);
		}
	}
}
