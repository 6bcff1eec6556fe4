/*
 * Part of the backend stand-in (see StubServer): shop visits, shop and competitor photos, sales, brief and stock pages.
 */
package stubserver;

import static stubserver.StubServer.def;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pageOf;
import static stubserver.StubServer.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

class ShopApi {

	static final String[] STATUS = { "未开始", "进行中", "", "已完成" };

	static void register(StubServer s) {
		s.route("store/list", r -> {
			// type 1: open visits (not ended), 2: ended ones; the user's own (as executor or creator), newest first
			JSONObject me = r.user();
			int type = r.intParam("type", 0);
			JSONArray mine = new JSONArray();
			for (Object o : s.table("store_visits")) {
				JSONObject v = (JSONObject) o;
				boolean ended = v.getIntValue("status") == 3;
				if ((me.getString("uuid").equals(v.getString("user")) || me.getString("uuid").equals(v.getString("creator")))
						&& (type == 2 ? ended : type != 1 || !ended)) {
					mine.add(0, v);
				}
			}
			JSONArray rows = new JSONArray();
			for (Object o : pageOf(mine, r.intParam("page", 1))) {
				JSONObject v = (JSONObject) o;
				rows.add(new JSONObject(true).fluentPut("stuuid", v.get("stuuid")).fluentPut("shname", v.get("shname"))
						.fluentPut("sttime", v.get("sttime")).fluentPut("type", v.get("type"))
						.fluentPut("status", v.get("status")).fluentPut("status_cn", STATUS[v.getIntValue("status")])
						.fluentPut("content", v.get("content")).fluentPut("date", v.get("date")));
			}
			return rows;
		});
		s.route("store/add", r -> {
			// default 2: the executor already has a visit of that shop with the same content today
			JSONObject me = r.user();
			JSONObject shop = s.find("objects", "obid", r.param("shid"));
			int person = r.intParam("person", 0);
			JSONObject executor = person == 0 ? me : s.find("users", "uid", person);
			if (shop == null || executor == null) {
				throw new StubServer.Refusal(12);
			}
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String content = r.param("content", "");
			for (Object o : s.table("store_visits")) {
				JSONObject v = (JSONObject) o;
				if (v.getString("user").equals(executor.getString("uuid")) && v.getString("shid").equals(r.param("shid"))
						&& v.getString("date").equals(date) && v.getString("content").equals(content)) {
					return def(2);
				}
			}
			JSONObject v = new JSONObject(true);
			v.put("stuuid", UUID.randomUUID().toString());
			v.put("user", executor.getString("uuid"));
			v.put("creator", me.getString("uuid"));
			v.put("shid", r.param("shid"));
			v.put("shname", shop.getString("obname"));
			v.put("obloc", shop.getString("loc"));
			v.put("obaddr", shop.getString("addr"));
			v.put("content", content);
			v.put("type", 1);
			v.put("status", 0);
			v.put("date", date);
			v.put("sttime", System.currentTimeMillis() / 1000);
			v.put("start", 0L);
			v.put("end", 0L);
			v.put("addr", r.param("addr", ""));
			v.put("loc", r.param("loc", ""));
			s.table("store_visits").add(v);
			return def(1);
		});
		s.route("store/info", r -> {
			r.user();
			JSONObject v = visit(s, r.param("uuid"));
			return new JSONObject(true).fluentPut("uuid", v.get("stuuid")).fluentPut("oname", v.get("shname"))
					.fluentPut("type", v.get("type")).fluentPut("content", v.get("content")).fluentPut("date", v.get("date"))
					.fluentPut("status", v.get("status")).fluentPut("start", v.get("start")).fluentPut("end", v.get("end"))
					.fluentPut("obloc", v.get("obloc")).fluentPut("obaddr", v.get("obaddr"));
		});
		s.route("store/start", r -> {
			// result 1 started, 2 already started or ended
			r.user();
			JSONObject v = visit(s, r.param("uuid"));
			if (v.getIntValue("status") != 0) {
				return new JSONObject().fluentPut("result", 2);
			}
			v.put("status", 1);
			v.put("start", System.currentTimeMillis());
			v.put("start_addr", r.param("addr", ""));
			v.put("start_loc", r.param("loc", ""));
			return new JSONObject().fluentPut("result", 1);
		});
		s.route("store/end", r -> {
			// result 1 ended (the visit moves to history), 2 not started
			r.user();
			JSONObject v = visit(s, r.param("uuid"));
			if (v.getIntValue("status") != 1) {
				return new JSONObject().fluentPut("result", 2);
			}
			v.put("status", 3);
			v.put("end", System.currentTimeMillis());
			v.put("end_addr", r.param("addr", ""));
			v.put("end_loc", r.param("loc", ""));
			return new JSONObject().fluentPut("result", 1);
		});
		s.route("store/photo", r -> {
			r.user();
			return new JSONObject().fluentPut("photos", s.rows("store_photos", "stuuid", r.param("stuuid")));
		});
		s.route("store/photo/add", r -> {
			JSONObject me = r.user();
			JSONObject v = visit(s, r.param("stuuid"));
			JSONObject type = s.find("store_photo_types", "id", r.param("subtype", "0"));
			JSONObject p = photo(s, r, me, v);
			p.put("subtype", r.intParam("subtype", 0));
			p.put("typename", type == null ? "" : type.getString("name"));
			p.put("name", r.param("pname", ""));
			s.table("store_photos").add(p);
			return new JSONObject().fluentPut("pid", p.get("id"));
		});
		s.route("store/vie/photo", r -> {
			r.user();
			return new JSONObject().fluentPut("photos", s.rows("store_vie_photos", "stuuid", r.param("stuuid")));
		});
		s.route("products/viebrand", r -> {
			r.user();
			return s.table("vie_brands");
		});
		s.route("products/viephoto/add", r -> {
			JSONObject me = r.user();
			JSONObject v = visit(s, r.param("uuid"));
			JSONObject brand = s.find("vie_brands", "id", r.param("subtype"));
			if (brand == null) {
				throw new StubServer.Refusal(12);
			}
			JSONObject p = photo(s, r, me, v);
			p.put("subtype", brand.get("id"));
			p.put("name", brand.getString("brand"));
			s.table("store_vie_photos").add(p);
			return new JSONObject().fluentPut("pid", p.get("id"));
		});

		// Pages (mode 1 from a shop visit with its uuid, mode 2 from the guide module without one):
		// they show the reports of the visit given by uuid, else the token's user's own.
		s.route("sales/listpage", r -> page("销量上报",
				list(s, r, "sales_reports", "商品", "product", "数量", "num", "金额", "amount")));
		s.route("sales/addpage", r -> page("销量上报", add(s, r, "sales_reports", "sales/addpage",
				"商品", "product", "数量", "num", "金额", "amount")));
		s.route("stock/alarmindex", r -> page("缺货信息",
				list(s, r, "stock_alarms", "商品", "product", "缺货数量", "num", "备注", "note")));
		s.route("stock/alarmaddpage", r -> page("缺货上报", add(s, r, "stock_alarms",
				"stock/alarmaddpage", "商品", "product", "缺货数量", "num", "备注", "note")));
		// Mode 1 is a customer visit's brief, which VisitApi (registered before) serves.
		StubServer.Api visitBrief = s.api("brief/content");
		s.route("brief/content", r -> r.intParam("mode", 2) == 1 ? visitBrief.handle(r)
				: page("情况简报", brief(s, r)));
	}

	static JSONObject visit(StubServer s, String stuuid) {
		JSONObject v = s.find("store_visits", "stuuid", stuuid);
		if (v == null) {
			throw new StubServer.Refusal(702);
		}
		return v;
	}

	/** A new photo row of the visit from an upload whose data is the file's Base64. */
	static JSONObject photo(StubServer s, StubServer.Req r, JSONObject me, JSONObject v) {
		String path = s.saveFile(upload(r, 601), ".jpg");
		JSONObject p = new JSONObject(true);
		p.put("id", s.newId());
		p.put("stuuid", v.getString("stuuid"));
		p.put("user", me.getString("uuid"));
		p.put("remark", r.param("remark", ""));
		p.put("path", path);
		p.put("thumb", path);
		p.put("addr", r.param("addr", ""));
		p.put("loc", r.param("loc", ""));
		p.put("time", r.param("time", ""));
		return p;
	}

	/** The rows of a report table for the visit of the page's uuid, else for the user. */
	static String list(StubServer s, StubServer.Req r, String table, String... cols) {
		JSONObject me = r.user();
		JSONObject v = s.find("store_visits", "stuuid", r.param("uuid", "-"));
		List<JSONObject> rows = v != null ? s.rows(table, "uuid", v.getString("stuuid")) : s.rows(table, "user", me.getString("uuid"));
		StringBuilder b = new StringBuilder("<p>" + esc(v != null ? v.getString("shname") + " " + v.getString("date")
				: me.getString("name")) + "</p><table border=\"1\"><tr><th>日期</th>");
		for (int i = 0; i < cols.length; i += 2) {
			b.append("<th>").append(cols[i]).append("</th>");
		}
		b.append("</tr>");
		for (Object o : rows) {
			b.append("<tr><td>").append(esc(((JSONObject) o).getString("date"))).append("</td>");
			for (int i = 1; i < cols.length; i += 2) {
				b.append("<td>").append(esc(((JSONObject) o).getString(cols[i]))).append("</td>");
			}
			b.append("</tr>");
		}
		return b.append("</table>").append(rows.isEmpty() ? "<p>暂无记录</p>" : "").toString();
	}

	/** The report form, posting back to the same page; a posted report is stored, then listed. */
	static String add(StubServer s, StubServer.Req r, String table, String path, String... cols) {
		JSONObject me = r.user();
		StringBuilder b = new StringBuilder();
		if (r.params.containsKey(cols[1])) {
			if (r.param(cols[1], "").isEmpty() || r.param(cols[3], "").isEmpty()) {
				b.append("<p>请填写").append(cols[0]).append("和").append(cols[2]).append("</p>");
			} else {
				JSONObject v = s.find("store_visits", "stuuid", r.param("uuid", "-"));
				JSONObject row = new JSONObject(true);
				row.put("id", s.newId());
				row.put("uuid", v == null ? "" : v.getString("stuuid"));
				row.put("user", me.getString("uuid"));
				row.put("mode", r.param("mode", ""));
				row.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				for (int i = 1; i < cols.length; i += 2) {
					row.put(cols[i], r.param(cols[i], ""));
				}
				s.table(table).add(row);
				return "<p>上报成功</p>" + list(s, r, table, cols);
			}
		}
		b.append("<form method=\"post\" action=\"").append(s.base()).append(path).append("\">");
		for (String k : new String[] { "e", "token", "mode", "ulevel", "uuid" }) {
			b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.param(k, "")))
					.append("\">");
		}
		for (int i = 0; i < cols.length; i += 2) {
			b.append("<p>").append(cols[i]).append(" <input name=\"").append(cols[i + 1]).append("\"></p>");
		}
		return b.append("<p><input type=\"submit\" value=\"上报\"></p></form>").toString();
	}

	/** The shop visit of the uuid with what was reported for it, else the user's shop visits. */
	static String brief(StubServer s, StubServer.Req r) {
		JSONObject me = r.user();
		String uuid = r.param("uuid", "-");
		JSONObject v = s.find("store_visits", "stuuid", uuid);
		StringBuilder b = new StringBuilder();
		if (v == null) {
			b.append("<p>").append(esc(me.getString("name"))).append("的巡店</p>");
			for (Object o : s.rows("store_visits", "user", me.getString("uuid"))) {
				JSONObject x = (JSONObject) o;
				b.append("<p>").append(esc(x.getString("date") + " " + x.getString("shname") + " "
						+ STATUS[x.getIntValue("status")] + " " + x.getString("content"))).append("</p>");
			}
			return b.toString();
		}
		String[][] labels = { { "shname", "巡店对象" }, { "date", "日期" }, { "content", "内容" },
				{ "start", "开始时间" }, { "end", "结束时间" } };
		for (String[] l : labels) {
			if (v.get(l[0]) != null) {
				String val = v.getString(l[0]);
				if (l[0].equals("start") || l[0].equals("end")) {
					val = v.getLongValue(l[0]) == 0 ? "未记录" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(v.getLongValue(l[0])));
				}
				b.append("<p>").append(l[1]).append("：").append(esc(val)).append("</p>");
			}
		}
		String[][] parts = { { "store_photos", "stuuid", "照片", "typename", "name", "remark" },
				{ "store_vie_photos", "stuuid", "竞品", "name", "remark" }, { "sales_reports", "uuid", "销量", "product", "num", "amount" },
				{ "stock_alarms", "uuid", "缺货", "product", "num", "note" } };
		for (String[] part : parts) {
			b.append("<h4>").append(part[2]).append("</h4>");
			for (Object o : s.rows(part[0], part[1], uuid)) {
				b.append("<p>");
				for (int i = 3; i < part.length; i++) {
					b.append(esc(((JSONObject) o).getString(part[i]))).append(" ");
				}
				b.append("</p>");
			}
		}
		return b.toString();
	}
}
