/*
 * Part of the backend stand-in (see StubServer): customer visits (classic and fork), objects and their photos.
 * A visit ("patrols" table) belongs to the user it was made for (owner); status 0 not started, 1
 * started, 3 finished (then listed as history). Objects are the "objects" of data.json; the
 * visit brief asks for the "brief_properties" of data.json.
 */
package stubserver;

import static stubserver.StubServer.def;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pageOf;
import static stubserver.StubServer.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

class VisitApi {

	/** patrol/target lists the objects of a category within this distance of the fix (metres). */
	static final double NEAR = 5000;

	static void register(StubServer s) {
		s.route("patrol/list", r -> {
			int owner = r.user().getIntValue("uid");
			boolean history = r.intParam("type", 1) == 2;
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.table("patrols")) {
				JSONObject p = (JSONObject) o;
				if (p.getIntValue("owner") == owner && (p.getIntValue("status") == 3) == history) {
					mine.add(p);
				}
			}
			// Newest first; the table is in creation order, which decides between equal times.
			Collections.reverse(mine);
			mine.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("time")).reversed());
			JSONArray rows = new JSONArray();
			for (JSONObject p : pageOf(mine, r.intParam("page", 1))) {
				rows.add(pick(p, "uuid", "oname", "date", "time", "type", "status", "content"));
			}
			return rows;
		});
		s.route("patrol/add", r -> {
			JSONObject me = r.user();
			String object = r.param("object");
			JSONObject ob = s.find("objects", "obid", object);
			if (ob == null && r.param("obname", "").isEmpty()) {
				throw new StubServer.Refusal(703);
			}
			int person = r.intParam("person", 0);
			if (person != 0 && s.find("users", "uid", person) == null) {
				throw new StubServer.Refusal(703);
			}
			JSONObject p = new JSONObject(true);
			p.put("uuid", UUID.randomUUID().toString().replace("-", ""));
			p.put("owner", person == 0 ? me.getIntValue("uid") : person);
			p.put("creator", me.getIntValue("uid"));
			p.put("obid", object);
			p.put("oname", ob != null ? ob.getString("obname") : r.param("obname"));
			p.put("obloc", ob != null ? ob.getString("loc") : "");
			p.put("obaddr", ob != null ? ob.getString("addr") : "");
			p.put("type", r.intParam("type", 1));
			p.put("content", r.param("content", ""));
			p.put("addr", r.param("addr", ""));
			p.put("loc", r.param("loc", ""));
			p.put("time", System.currentTimeMillis());
			p.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			p.put("status", 0);
			p.put("start", 0L);
			p.put("end", 0L);
			p.put("photos", new JSONArray());
			p.put("pandian", new JSONArray());
			p.put("order", new JSONArray());
			s.table("patrols").add(p);
			return new JSONObject().fluentPut("uuid", p.getString("uuid"));
		});
		s.route("patrol/target", r -> {
			r.user();
			JSONArray rows = new JSONArray();
			for (JSONObject ob : near(s, r.param("loc", ""), NEAR)) {
				if (ob.getIntValue("catid") == r.intParam("type", 0)) {
					rows.add(new JSONObject(true).fluentPut("obid", ob.getIntValue("obid"))
							.fluentPut("target", ob.getString("obname")));
				}
			}
			return rows;
		});
		s.route("patrol/info", r -> pick(patrol(s, r), "uuid", "oname", "type", "content", "date", "status", "start",
				"end", "obloc", "obaddr"));
		s.route("patrol/start", r -> {
			JSONObject p = patrol(s, r);
			if (p.getIntValue("status") != 0) {
				return result(2);
			}
			p.put("status", 1);
			p.put("start", System.currentTimeMillis());
			p.put("startloc", r.param("loc", ""));
			return result(1);
		});
		s.route("patrol/end", r -> {
			JSONObject p = patrol(s, r);
			if (p.getIntValue("status") != 1) {
				return result(2);
			}
			if (p.getJSONArray("photos").isEmpty()) {
				return result(3);
			}
			p.put("status", 3);
			p.put("end", System.currentTimeMillis());
			p.put("endloc", r.param("loc", ""));
			return result(1);
		});
		s.route("patrol/transe", r -> {
			JSONObject p = patrol(s, r);
			if (s.find("users", "uid", r.param("uid")) == null) {
				throw new StubServer.Refusal(703);
			}
			// default 0: handed to the person who already has it, nothing is transferred
			if (p.getIntValue("owner") == r.intParam("uid", 0)) {
				return def(0);
			}
			p.put("owner", r.intParam("uid", 0));
			return def(1);
		});
		s.route("patrol/photo", r -> {
			JSONArray photos = new JSONArray();
			for (Object o : patrol(s, r).getJSONArray("photos")) {
				photos.add(pick((JSONObject) o, "id", "name", "remark", "path", "thumb", "addr", "loc", "time"));
			}
			return new JSONObject().fluentPut("photos", photos);
		});
		s.route("patrol/photo/add", r -> {
			JSONObject me = r.user();
			JSONObject p = patrol(s, r);
			byte[] jpeg = upload(r, 501);
			JSONObject photo = new JSONObject(true);
			photo.put("id", s.newId());
			photo.put("uuid", p.getString("uuid"));
			photo.put("name", me.getString("name"));
			photo.put("remark", r.param("remark", ""));
			photo.put("path", s.saveFile(jpeg, ".jpg"));
			photo.put("thumb", s.saveFile(thumb(jpeg), ".jpg"));
			photo.put("addr", r.param("addr", ""));
			photo.put("loc", r.param("loc", ""));
			photo.put("time", Long.parseLong(r.param("time", "" + System.currentTimeMillis())));
			p.getJSONArray("photos").add(photo);
			return r.intParam("ret_all", 0) == 1 ? photo : new JSONObject().fluentPut("id", photo.get("id"));
		});
		s.route("patrol/brief", r -> {
			JSONObject p = patrol(s, r);
			JSONObject brief = p.getJSONObject("brief");
			JSONArray rows = new JSONArray();
			for (Object o : s.table("brief_properties")) {
				JSONObject prop = (JSONObject) o;
				rows.add(new JSONObject(true).fluentPut("property", prop.get("property")).fluentPut("name", prop.get("name"))
						.fluentPut("content", brief == null ? "" : brief.getJSONObject("contents").getString(prop.getString("property")))
						.fluentPut("required", prop.get("required")));
			}
			JSONObject d = new JSONObject(true).fluentPut("brief_data", rows);
			if (brief != null) {
				d.put("id", brief.get("id"));
				d.put("time", brief.get("time"));
				d.put("oname", p.get("oname"));
			}
			return d;
		});
		s.route("patrol/brief/add", r -> {
			JSONObject p = patrol(s, r);
			JSONObject contents = new JSONObject();
			for (Object o : JSON.parseArray(r.param("brief_data"))) {
				contents.put(((JSONObject) o).getString("property"), ((JSONObject) o).getString("content"));
			}
			saveBrief(s, p, contents);
			return new JSONObject().fluentPut("id", p.getJSONObject("brief").get("id"));
		});
		s.route("patrol/charts", r -> {
			int owner = r.user().getIntValue("uid");
			String month = r.param("month", new SimpleDateFormat("yyyyMM").format(new Date()));
			int[] counts = new int[4];
			for (Object o : s.table("patrols")) {
				JSONObject p = (JSONObject) o;
				if (p.getIntValue("owner") == owner
						&& new SimpleDateFormat("yyyyMM").format(new Date(p.getLongValue("time"))).equals(month)) {
					counts[p.getIntValue("status")]++;
				}
			}
			return page("拜访统计", "<p>月份：" + month + " <button onclick=\"window.jsObj.openDateUI()\">选择月份</button></p>"
					+ "<p>未开始：" + counts[0] + "</p><p>进行中：" + counts[1] + "</p><p>已完成：" + counts[3] + "</p>"
					+ "<script>function getSelectDateResult(m){location.href=location.href.replace(/&month=\\d*/,'')+'&month='+m;}</script>");
		});
		s.route("brief/content", r -> {
			// mode 1: the brief of a visit (uuid); filled in on this page when there is none yet.
			JSONObject p = patrol(s, r);
			if (p.getJSONObject("brief") == null && r.params.containsKey("save")) {
				JSONObject contents = new JSONObject();
				for (Object o : s.table("brief_properties")) {
					String prop = ((JSONObject) o).getString("property");
					contents.put(prop, r.param("p" + prop, ""));
				}
				saveBrief(s, p, contents);
			}
			JSONObject brief = p.getJSONObject("brief");
			StringBuilder sb = new StringBuilder("<p>拜访对象：" + esc(p.getString("oname")) + "</p>");
			if (brief == null) {
				sb.append("<form method=\"get\" action=\"content\"><input type=\"hidden\" name=\"save\" value=\"1\">");
				for (String k : new String[] { "mode", "uuid", "e", "token" }) {
					sb.append("<input type=\"hidden\" name=\"" + k + "\" value=\"" + esc(r.param(k, "")) + "\">");
				}
			}
			for (Object o : s.table("brief_properties")) {
				JSONObject prop = (JSONObject) o;
				sb.append("<p>" + esc(prop.getString("name")) + "：");
				sb.append(brief == null ? "<input name=\"p" + prop.get("property") + "\">"
						: esc(brief.getJSONObject("contents").getString(prop.getString("property"))));
				sb.append("</p>");
			}
			sb.append(brief == null ? "<button type=\"submit\">提交小结</button></form>" : "");
			return page("小结", sb.toString());
		});
		s.route("patrol/pandian", r -> page("盘点", records(s, r, "pandian", "暂无盘点记录")));
		s.route("patrol/order", r -> page("订单", records(s, r, "order", "暂无订单")));
		s.route("object/search", r -> {
			// The objects nearest first, filtered by the keyword; a tap hands the object back to the
			// app through its bridge.
			r.user();
			String kw = r.param("kw", "");
			StringBuilder sb = new StringBuilder("<form method=\"get\" action=\"search\">");
			for (String k : new String[] { "e", "token", "loc", "source" }) {
				sb.append("<input type=\"hidden\" name=\"" + k + "\" value=\"" + esc(r.param(k, "")) + "\">");
			}
			sb.append("<input name=\"kw\" value=\"" + esc(kw) + "\"><button type=\"submit\">搜索</button></form><ul>");
			for (JSONObject ob : near(s, r.param("loc", ""), Double.MAX_VALUE)) {
				if (ob.getString("obname").contains(kw) || ob.getString("addr").contains(kw)) {
					sb.append("<li data-id=\"" + ob.get("obid") + "\" data-name=\"" + esc(ob.getString("obname"))
							+ "\" onclick=\"pick(this)\">" + esc(ob.getString("obname")) + "<br><small>"
							+ esc(ob.getString("addr")) + "</small></li>");
				}
			}
			return page("选择对象", sb + "</ul><script>function pick(li){window.jsObj.sendObid("
					+ "String(li.getAttribute('data-id')),li.getAttribute('data-name'));}</script>");
		});
		s.route("object/index", r -> {
			r.user();
			int catid = r.intParam("type", 0);
			JSONArray rows = new JSONArray();
			for (Object o : s.table("objects")) {
				JSONObject ob = (JSONObject) o;
				if (catid == 0 || ob.getIntValue("catid") == catid) {
					rows.add(new JSONObject(true).fluentPut("oid", ob.get("obid")).fluentPut("name", ob.get("obname")));
				}
			}
			return rows;
		});
		s.route("object/detail", r -> {
			r.user();
			JSONObject ob = object(s, r);
			JSONObject cat = s.find("categories", "catid", ob.get("catid"));
			JSONObject d = new JSONObject(true);
			d.put("name", ob.getString("obname"));
			d.put("loc", ob.getString("loc"));
			d.put("addr", ob.getString("addr"));
			d.put("type", cat == null ? "" : cat.getString("catname"));
			d.put("catid", ob.getIntValue("catid"));
			d.put("mobile", ob.getString("phone") == null ? "" : ob.getString("phone"));
			d.put("manager", ob.getString("contact") == null ? "" : ob.getString("contact"));
			d.put("mark", ob.getString("mark") == null ? "" : ob.getString("mark"));
			return d;
		});
		s.route("object/edit", r -> {
			r.user();
			JSONObject ob = object(s, r);
			if (r.param("name", "").isEmpty() || s.find("categories", "catid", r.param("type")) == null) {
				throw new StubServer.Refusal(703);
			}
			ob.put("obname", r.param("name"));
			ob.put("catid", r.intParam("type", 0));
			ob.put("phone", r.param("mobile", ""));
			ob.put("contact", r.param("manager", ""));
			ob.put("mark", r.param("mark", ""));
			return def(1);
		});
	}

	/** The visit of the request's uuid, for a logged-in user. */
	static JSONObject patrol(StubServer s, StubServer.Req r) {
		r.user();
		JSONObject p = s.find("patrols", "uuid", r.param("uuid"));
		if (p == null) {
			throw new StubServer.Refusal(702);
		}
		return p;
	}

	static JSONObject object(StubServer s, StubServer.Req r) {
		JSONObject ob = s.find("objects", "obid", r.param("oid"));
		if (ob == null) {
			throw new StubServer.Refusal(708);
		}
		return ob;
	}

	/**
	 * The stock-take or order rows (product, quantity) kept with the visit under key, a posted row
	 * added first, above a form posting back to the same page (path patrol/key).
	 */
	static String records(StubServer s, StubServer.Req r, String key, String none) {
		JSONObject p = patrol(s, r);
		JSONArray rows = p.getJSONArray(key);
		if (!r.param("product", "").isEmpty()) {
			rows.add(new JSONObject(true).fluentPut("product", r.param("product")).fluentPut("num", r.param("num", "")));
		}
		StringBuilder sb = new StringBuilder("<p>拜访对象：" + esc(p.getString("oname")) + "</p><table border=\"1\"><tr><th>商品</th><th>数量</th></tr>");
		for (Object o : rows) {
			sb.append("<tr><td>" + esc(((JSONObject) o).getString("product")) + "</td><td>" + esc(((JSONObject) o).getString("num")) + "</td></tr>");
		}
		sb.append("</table>" + (rows.isEmpty() ? "<p>" + none + "</p>" : "") + "<form method=\"post\" action=\"" + key + "\">");
		for (String k : new String[] { "uuid", "e", "token" }) {
			sb.append("<input type=\"hidden\" name=\"" + k + "\" value=\"" + esc(r.param(k, "")) + "\">");
		}
		return sb + "<p>商品 <input name=\"product\"></p><p>数量 <input name=\"num\"></p><button type=\"submit\">提交</button></form>";
	}

	/** Keeps a brief; refused when a required property is left empty. */
	static void saveBrief(StubServer s, JSONObject p, JSONObject contents) {
		for (Object o : s.table("brief_properties")) {
			JSONObject prop = (JSONObject) o;
			String c = contents.getString(prop.getString("property"));
			if (prop.getIntValue("required") == 1 && (c == null || c.trim().isEmpty())) {
				throw new StubServer.Refusal(24);
			}
		}
		p.put("brief", new JSONObject(true).fluentPut("id", s.newId()).fluentPut("time", System.currentTimeMillis())
				.fluentPut("contents", contents));
	}

	/** The objects within max metres of loc ("lng,lat"), nearest first; all of them without a loc. */
	static List<JSONObject> near(StubServer s, String loc, double max) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.table("objects")) {
			if (distance(loc, ((JSONObject) o).getString("loc")) <= max) {
				list.add((JSONObject) o);
			}
		}
		list.sort(Comparator.comparingDouble((JSONObject ob) -> distance(loc, ob.getString("loc"))));
		return list;
	}

	/** Metres between two "lng,lat" points; 0 when either is missing. */
	static double distance(String a, String b) {
		try {
			String[] p = a.split(","), q = b.split(",");
			double lat1 = Math.toRadians(Double.parseDouble(p[1])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
			double dLng = Math.toRadians(Double.parseDouble(q[0]) - Double.parseDouble(p[0]));
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(h));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A 120 px wide copy of the photo; the photo itself when it can't be read. */
	static byte[] thumb(byte[] jpeg) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
			if (img == null) {
				return jpeg;
			}
			int w = 120, h = Math.max(1, img.getHeight() * w / img.getWidth());
			BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(img, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			return jpeg;
		}
	}

	static JSONObject pick(JSONObject from, String... keys) {
		JSONObject d = new JSONObject(true);
		for (String k : keys) {
			d.put(k, from.get(k));
		}
		return d;
	}

	static JSONObject result(int result) {
		return new JSONObject().fluentPut("result", result);
	}
}
