/*
 * Part of the backend stand-in (see StubServer): home page, account menu, location upload, push, version, object collection and location pages.
 * Stored data (data.json): "messages" {id, to (uuid), title, body, sender, sendtime, status 0 unread / 1 read},
 * "versions" {ver, link} (the newest is offered; its link is served as the package file), "loc_interval"
 * (seconds between uploads); kept as sent: "locations" {uuid, loc, addr, time, ...}, "user_logs", "push_acks",
 * "stale_tokens" (sessions of a user whose password changed elsewhere: checkinfo answers needLogin 1).
 * A collected client is a row of "objects" with creator = the user's uuid. A user is on duty (user/quit
 * refuses) while the user's row holds onduty true.
 */
package stubserver;

import static stubserver.StubServer.def;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.pageOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on the StubServer for session checks, location uploads, messages, the version
 * download, password change and collected objects, each resolving the caller through r.user()
 * except the version routes. mine matches a user's rows by uuid through s.rows and filters them in
 * stored order. Times written here are seconds from now(), and time() formats them back. pwdchange
 * and infofill show their form when the posted fields are absent and apply them when they are
 * present.
 */
class HomeApi {

	static void register(StubServer s) {
		s.route("user/checkinfo", r -> {
			JSONObject u = r.user();
			boolean unread = !mine(s, "messages", "to", u, m -> m.getIntValue("status") == 0).isEmpty();
			return new JSONObject(true).fluentPut("needLogin", s.table("stale_tokens").contains(r.param("token")) ? 1 : 0)
					.fluentPut("newmsg", unread ? 1 : 0).fluentPut("time", now());
		});
		s.route("user/quit", r -> {
			JSONObject u = r.user();
			return new JSONObject().fluentPut("status", u.getBooleanValue("onduty") ? 0 : 1);
		});
		s.route("user/log", r -> {
			JSONObject u = r.user();
			s.table("user_logs").add(new JSONObject(true).fluentPut("uuid", u.get("uuid"))
					.fluentPut("content", r.param("content")).fluentPut("time", now()));
			return def(1);
		});
		s.route("user/checkversion", r -> {
			JSONObject last = null;
			for (Object o : s.table("versions")) {
				if (last == null || newer(((JSONObject) o).getString("ver"), last.getString("ver"))) {
					last = (JSONObject) o;
				}
			}
			return new JSONObject(true).fluentPut("link", "/download/app?ver=" + last.getString("ver"))
					.fluentPut("lastver", last.getString("ver"));
		});
		s.route("download/app", r -> {
			JSONObject v = s.find("versions", "ver", r.param("ver"));
			if (v == null) {
				throw new StubServer.Refusal(12);
			}
			// Answers with a short text body under the Android package MIME type, not an
			// installable package.
			return new StubServer.Page("application/vnd.android.package-archive",
					("sxb package " + v.getString("ver")).getBytes(StandardCharsets.UTF_8));
		});
		s.route("user/rintv", r -> {
			r.user();
			return new JSONObject().fluentPut("intv", s.db.getIntValue("loc_interval"));
		});
		s.route("user/loc", r -> {
			saveLoc(s, r.user(), r, r.param("type", ""));
			return def(1).fluentPut("time", now());
		});
		s.route("user/locb", r -> {
			// data_arr: [{loc, addr, time, type, ...}] kept in the background while offline
			JSONObject u = r.user();
			for (Object o : JSON.parseArray(r.param("data_arr"))) {
				JSONObject l = (JSONObject) o;
				s.table("locations").add(new JSONObject(true).fluentPut("uuid", u.get("uuid")).fluentPut("loc", l.get("loc"))
						.fluentPut("addr", l.getString("addr")).fluentPut("type", l.get("type"))
						.fluentPut("time", l.containsKey("time") ? l.getLongValue("time") : now()));
			}
			return def(1).fluentPut("time", now());
		});
		s.route("push/callback", r -> {
			JSONObject u = r.user();
			s.table("push_acks").add(new JSONObject(true).fluentPut("uuid", u.get("uuid"))
					.fluentPut("type", r.intParam("type", 0)).fluentPut("id", r.intParam("id", 0)).fluentPut("time", now()));
			return def(1);
		});
		s.route("msg/list", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject m : pageOf(mine(s, "messages", "to", r.user(), m -> true), r.intParam("page", 1))) {
				rows.add(new JSONObject(true).fluentPut("id", m.get("id")).fluentPut("title", m.get("title"))
						.fluentPut("preview", m.getString("body")).fluentPut("sender", m.get("sender"))
						.fluentPut("sendtime", m.getString("sendtime")).fluentPut("status", m.get("status"))
						.fluentPut("redot", m.getIntValue("status") == 0 ? 1 : 0));
			}
			return rows;
		});
		s.route("msg/msglistview", r -> {
			StringBuilder b = new StringBuilder();
			for (JSONObject m : mine(s, "messages", "to", r.user(), m -> true)) {
				b.append("<li><a href=\"msgdetail?e=1&token=").append(r.param("token")).append("&id=").append(m.get("id"))
						.append("\">").append(m.getIntValue("status") == 0 ? "[未读] " : "").append(esc(m.getString("title")))
						.append("</a><br>").append(esc(m.getString("sender"))).append(" ")
						.append(time(m.getLongValue("sendtime"))).append("</li>");
			}
			return page("消息", b.length() == 0 ? "<p>暂无消息</p>" : "<ul>" + b + "</ul>");
		});
		s.route("msg/msgdetail", r -> {
			JSONObject u = r.user();
			JSONObject m = s.find("messages", "id", r.param("id"));
			if (m == null || !u.getString("uuid").equals(m.getString("to"))) {
				throw new StubServer.Refusal(12);
			}
			m.put("status", 1);
			return page(esc(m.getString("title")), "<p>" + esc(m.getString("sender")) + " "
					+ time(m.getLongValue("sendtime")) + "</p><p>" + esc(m.getString("body")) + "</p>");
		});
		s.route("user/pwdchange", r -> {
			JSONObject u = r.user();
			String msg = "";
			if (r.params.containsKey("oldpwd")) {
				String pwd = r.param("newpwd", "");
				if (!u.getString("pwd").equals(r.param("oldpwd"))) {
					msg = "原密码错误";
				} else if (pwd.length() < 6 || !pwd.equals(r.param("newpwd2", ""))) {
					msg = "新密码至少6位，且两次输入一致";
				} else {
					u.put("pwd", pwd);
					for (Map.Entry<String, JSONObject> e : s.sessions.entrySet()) {
						if (e.getValue() == u && !e.getKey().equals(r.param("token"))) {
							s.table("stale_tokens").add(e.getKey());
						}
					}
					return page("修改密码", "<p>密码已修改</p>");
				}
			}
			return page("修改密码", "<p>" + msg + "</p><form method=\"post\" action=\"pwdchange\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + r.param("token") + "\">"
					+ "<p>原密码 <input type=\"password\" name=\"oldpwd\"></p><p>新密码 <input type=\"password\" name=\"newpwd\"></p>"
					+ "<p>确认新密码 <input type=\"password\" name=\"newpwd2\"></p><input type=\"submit\" value=\"确定\"></form>");
		});
		s.route("upload/newclient", r -> {
			JSONObject u = r.user();
			JSONObject d = new JSONObject(true);
			String name = r.param("mark", "").trim();
			if (name.isEmpty() || s.find("categories", "catid", r.param("type", "0")) == null) {
				return d.fluentPut("result", 0).fluentPut("msg", name.isEmpty() ? "请输入对象名称" : "对象类别错误")
						.fluentPut("obid", "");
			}
			int obid = s.newId();
			s.table("objects").add(new JSONObject(true).fluentPut("obid", obid).fluentPut("obname", name)
					.fluentPut("catid", Integer.parseInt(r.param("type"))).fluentPut("loc", r.param("loc", ""))
					.fluentPut("addr", r.param("addr", "")).fluentPut("contact", "").fluentPut("phone", "")
					.fluentPut("creator", u.get("uuid")).fluentPut("time", now()));
			return d.fluentPut("result", 1).fluentPut("msg", "采集成功").fluentPut("obid", String.valueOf(obid));
		});
		s.route("object/clientlist", r -> {
			StringBuilder b = new StringBuilder();
			for (JSONObject o : mine(s, "objects", "creator", r.user(), o -> true)) {
				JSONObject cat = s.find("categories", "catid", o.get("catid"));
				b.append("<li><a href=\"infofill?e=1&token=").append(r.param("token")).append("&obid=").append(o.get("obid"))
						.append("\">").append(esc(o.getString("obname"))).append("</a> ")
						.append(cat == null ? "" : esc(cat.getString("catname"))).append("<br>")
						.append(esc(o.getString("addr"))).append("</li>");
			}
			return page("我采集的对象", b.length() == 0 ? "<p>暂无采集的对象</p>" : "<ul>" + b + "</ul>");
		});
		s.route("object/infofill", r -> {
			r.user();
			JSONObject o = s.find("objects", "obid", r.param("obid"));
			if (o == null) {
				throw new StubServer.Refusal(12);
			}
			String done = "";
			if (r.params.containsKey("contact")) {
				for (String k : new String[] { "contact", "phone", "addr" }) {
					o.put(k, r.param(k, ""));
				}
				done = "<p>已保存</p>";
			}
			StringBuilder f = new StringBuilder("<form method=\"post\" action=\"infofill\"><input type=\"hidden\" name=\"token\" value=\""
					+ r.param("token") + "\"><input type=\"hidden\" name=\"obid\" value=\"" + o.get("obid") + "\">");
			for (String[] k : new String[][] { { "contact", "联系人" }, { "phone", "电话" }, { "addr", "地址" } }) {
				f.append("<p>").append(k[1]).append(" <input name=\"").append(k[0]).append("\" value=\"")
						.append(esc(o.getString(k[0]))).append("\"></p>");
			}
			return page(esc(o.getString("obname")), done + f + "<input type=\"submit\" value=\"保存\"></form>");
		});
		s.route("H5/smap", r -> {
			// the last location of each person the user may see: a manager sees the company, others themselves
			JSONObject me = r.user();
			StringBuilder b = new StringBuilder();
			for (Object o : s.table("users")) {
				JSONObject u = (JSONObject) o;
				if (u == me || me.getIntValue("level") == 1 && u.getIntValue("cid") == me.getIntValue("cid")) {
					List<JSONObject> locs = mine(s, "locations", "uuid", u, l -> true);
					JSONObject l = locs.isEmpty() ? null : locs.get(locs.size() - 1);
					b.append("<li>").append(esc(u.getString("name"))).append("：").append(l == null ? "暂无位置"
							: esc(l.getString("addr")) + " (" + l.get("loc") + ") " + time(l.getLongValue("time"))).append("</li>");
				}
			}
			return page("地图概览", "<ul>" + b + "</ul>");
		});
		s.route("H5/strack", r -> {
			StringBuilder b = new StringBuilder();
			for (JSONObject l : mine(s, "locations", "uuid", r.user(), l -> true)) {
				b.append("<li>").append(time(l.getLongValue("time"))).append(" ").append(esc(l.getString("addr")))
						.append(" (").append(l.get("loc")).append(")</li>");
			}
			return page("轨迹查询", b.length() == 0 ? "<p>暂无轨迹</p>" : "<ol>" + b + "</ol>");
		});
	}

	private static void saveLoc(StubServer s, JSONObject u, StubServer.Req r, String type) {
		if (!r.param("loc", "").isEmpty() && !r.param("loc", "").startsWith("null")) {
			s.table("locations").add(new JSONObject(true).fluentPut("uuid", u.get("uuid")).fluentPut("loc", r.param("loc"))
					.fluentPut("addr", r.param("addr", "")).fluentPut("city", r.param("city", "")).fluentPut("type", type)
					.fluentPut("battery", r.param("battery", "")).fluentPut("speed", r.param("speed", ""))
					.fluentPut("accuracy", r.param("accuracy", "")).fluentPut("time", now()));
		}
	}

	/** The rows of a table whose field holds the user's uuid and that pass the test, in stored order. */
	private static List<JSONObject> mine(StubServer s, String table, String field, JSONObject u,
			java.util.function.Predicate<JSONObject> test) {
		List<JSONObject> rows = s.rows(table, field, u.getString("uuid"));
		rows.removeIf(test.negate());
		return rows;
	}

	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** A plain page with the title as its heading. */
	private static StubServer.Page page(String title, String body) {
		return StubServer.page(title, "<h3>" + title + "</h3>" + body);
	}
}
