/*
 * Part of the backend stand-in (see StubServer): work plans, business forms, the work diary and the shopping guide pages.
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

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

class PlanApi {

	/** Plan status: 0 not started, 1 running, 3 done, 4 awaiting approval, 5 cancelled, 6 cancel awaiting approval, 7 rejected. */
	static final List<Integer> CURRENT = List.of(0, 1, 4, 6), HISTORY = List.of(3, 5, 7), PENDING = List.of(4, 6);

	static void register(StubServer s) {
		// ---- work plans
		s.route("schedule/add", r -> {
			JSONObject me = r.user();
			int person = r.intParam("person", 0);
			JSONObject who = person == 0 ? me : s.find("users", "uid", person);
			String date = r.param("date");
			if (who == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || r.param("obid", "").isEmpty()) {
				throw new StubServer.Refusal(12);
			}
			JSONObject p = new JSONObject(true);
			p.put("sid", s.newId());
			p.put("uuid", who.get("uuid"));
			p.put("name", who.get("name"));
			p.put("did", who.get("did"));
			p.put("type", r.intParam("type", 1));
			p.put("date", date);
			p.put("time", r.intParam("time", 0));
			p.put("obid", r.param("obid"));
			p.put("obname", r.param("obname", ""));
			p.put("content", r.param("content", ""));
			// a manager's plans need no approval
			p.put("status", me.getIntValue("level") == 1 ? 0 : 4);
			p.put("reason", "");
			p.put("reply", "");
			s.table("plans").add(p);
			return def(p.get("sid"));
		});
		s.route("schedule/list", r -> {
			JSONObject me = r.user();
			int mode = r.intParam("mode", 1);
			String date = r.param("date", ""), uuid = r.param("uuid", mode == 1 ? me.getString("uuid") : "");
			List<Integer> st = mode == 2 ? PENDING : r.intParam("status", 0) == 3 ? HISTORY : CURRENT;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : rows(s, "plans")) {
				if ((mode == 2 ? sub(me, p) : true) && st.contains(p.getIntValue("status"))
						&& (date.isEmpty() || date.equals(p.getString("date")))
						&& (uuid.isEmpty() || uuid.equals(p.getString("uuid")))) {
					rows.add(p);
				}
			}
			rows.sort((a, b) -> a.getString("date").compareTo(b.getString("date")));
			JSONArray out = new JSONArray();
			for (JSONObject p : pageOf(rows, r.intParam("page", 1))) {
				JSONObject o = new JSONObject(true);
				for (String k : new String[] { "sid", "obname", "status", "type", "name", "time" }) {
					o.put(k, p.get(k));
				}
				o.put("date", LocalDate.parse(p.getString("date")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
				out.add(o);
			}
			return out;
		});
		s.route("schedule/info", r -> {
			r.user();
			JSONObject p = plan(s, r);
			JSONObject o = new JSONObject(true);
			for (String k : new String[] { "status", "content", "reason", "reply" }) {
				o.put(k, p.get(k));
			}
			return o;
		});
		s.route("schedule/cancel", r -> {
			JSONObject me = r.user();
			JSONObject p = plan(s, r);
			String reason = r.param("reason", "");
			if (reason.isEmpty()) {
				throw new StubServer.Refusal(12);
			}
			if (!me.getString("uuid").equals(p.getString("uuid"))) {
				throw new StubServer.Refusal(301);
			}
			int st = p.getIntValue("status");
			if (st != 0 && st != 4) {
				throw new StubServer.Refusal(303);
			}
			p.put("reason", reason);
			// a staff member's approved plan waits for the superior: 2; otherwise cancelled at once: 1
			boolean wait = st == 0 && me.getIntValue("level") != 1;
			p.put("status", wait ? 6 : 5);
			return def(wait ? 2 : 1);
		});
		s.route("schedule/getrec", r -> {
			JSONObject me = r.user();
			String month = r.param("month").replace("-", ""), uuid = r.param("uuid", me.getString("uuid"));
			TreeSet<Integer> yes = new TreeSet<Integer>(), err = new TreeSet<Integer>();
			for (JSONObject p : rows(s, "plans")) {
				if (uuid.equals(p.getString("uuid")) && p.getString("date").replace("-", "").startsWith(month)) {
					int st = p.getIntValue("status");
					if (st != 5) {
						(PENDING.contains(st) || st == 7 ? err : yes).add(day(p));
					}
				}
			}
			JSONObject o = new JSONObject(true);
			o.put("yes", join(yes));
			o.put("err", join(err));
			return o;
		});
		s.route("schedule/judgedate", r -> {
			JSONObject me = r.user();
			String month = r.param("date").replace("-", "");
			TreeSet<Integer> days = new TreeSet<Integer>();
			for (JSONObject p : rows(s, "plans")) {
				if (sub(me, p) && PENDING.contains(p.getIntValue("status"))
						&& p.getString("date").replace("-", "").startsWith(month)) {
					days.add(day(p));
				}
			}
			return def(join(days));
		});
		s.route("schedule/judgestuff", r -> {
			JSONObject me = r.user();
			JSONArray out = new JSONArray();
			for (JSONObject u : rows(s, "users")) {
				int count = 0;
				for (JSONObject p : rows(s, "plans")) {
					if (sub(me, p) && u.getString("uuid").equals(p.getString("uuid"))
							&& PENDING.contains(p.getIntValue("status"))) {
						count++;
					}
				}
				if (count > 0) {
					out.add(new JSONObject(true).fluentPut("uid", u.get("uid")).fluentPut("uuid", u.get("uuid"))
							.fluentPut("name", u.get("name")).fluentPut("count", count));
				}
			}
			return out;
		});
		s.route("schedule/judge", r -> {
			JSONObject me = r.user();
			JSONObject p = plan(s, r);
			int st = p.getIntValue("status"), result = r.intParam("result", 0);
			if (!sub(me, p) || !PENDING.contains(st) || (result != 1 && result != 2)) {
				throw new StubServer.Refusal(303);
			}
			if (st == 4) {
				p.put("status", result == 1 ? 0 : 7);
				if (result == 1) {
					p.put("date", r.param("date", p.getString("date")));
					p.put("time", r.intParam("time", p.getIntValue("time")));
				}
			} else {
				// a cancel request: approving it cancels the plan, rejecting it keeps the plan
				p.put("status", result == 1 ? 5 : 0);
			}
			p.put("reply", r.param("reply", ""));
			return def(1);
		});
		s.route("schedule/checkothers", r -> {
			JSONObject me = r.user();
			String date = r.param("date", "");
			StringBuilder b = new StringBuilder("<h3>" + date + " 同事的工作计划</h3><ul>");
			for (JSONObject p : rows(s, "plans")) {
				if (p.getIntValue("did") == me.getIntValue("did") && !me.getString("uuid").equals(p.getString("uuid"))
						&& date.equals(p.getString("date")) && p.getIntValue("status") != 5) {
					b.append("<li>").append(esc(p.getString("name"))).append("：").append(esc(p.getString("obname")))
							.append("</li>");
				}
			}
			return page("同事计划", b.append("</ul>").toString());
		});

		// ---- business forms
		s.route("form/type", r -> {
			r.user();
			return s.table("form_types");
		});
		s.route("form/add", r -> {
			JSONObject me = r.user();
			JSONObject ob = s.find("objects", "obid", r.intParam("obid", -1));
			JSONObject type = s.find("form_types", "fid", r.intParam("fid", -1));
			if (ob == null || type == null) {
				throw new StubServer.Refusal(12);
			}
			JSONObject f = new JSONObject(true);
			f.put("fr_id", s.newId());
			f.put("uuid", me.get("uuid"));
			f.put("name", me.get("name"));
			f.put("did", me.get("did"));
			f.put("obid", ob.get("obid"));
			f.put("obname", ob.get("obname"));
			f.put("fid", type.get("fid"));
			f.put("fname", type.get("fname"));
			f.put("fr_remark", r.param("remark", ""));
			f.put("formmark", r.param("formmark", ""));
			f.put("time", System.currentTimeMillis() / 1000);
			f.put("status", 1);
			f.put("signs", new JSONArray());
			s.table("forms").add(f);
			return def(f.get("fr_id"));
		});
		s.route("form/list", r -> {
			JSONObject me = r.user();
			int mode = r.intParam("mode", 1), status = r.intParam("status", 1);
			JSONArray out = new JSONArray();
			for (JSONObject f : rows(s, "forms")) {
				boolean mine = mode == 2 ? sub(me, f) : me.getString("uuid").equals(f.getString("uuid"));
				if (mine && (f.getIntValue("status") == 1) == (status == 1)) {
					JSONObject o = new JSONObject(true);
					for (String k : new String[] { "obid", "obname", "fr_id", "fname", "fr_remark", "time", "status" }) {
						o.put(k, f.get(k));
					}
					o.put("status_cn", formStatus(f));
					out.add(0, o);
				}
			}
			return out;
		});
		s.route("form/addSignPhoto", r -> {
			r.user();
			JSONObject f = form(s, r);
			byte[] img = upload(r, 12);
			int pid = s.newId();
			f.getJSONArray("signs").add(new JSONObject(true).fluentPut("pid", pid)
					.fluentPut("path", s.saveFile(img, ".jpg")).fluentPut("sid", r.intParam("sid", 0)));
			return def(pid);
		});
		s.route("form/detail", r -> {
			JSONObject me = r.user();
			JSONObject f = form(s, r);
			int mode = r.intParam("mode", 1);
			StringBuilder b = new StringBuilder("<table>");
			String[][] rows = { { "表单", "fname" }, { "客户对象", "obname" }, { "提交人", "name" },
					{ "表单标识", "formmark" }, { "备注", "fr_remark" } };
			for (String[] row : rows) {
				b.append("<tr><td>").append(row[0]).append("</td><td>").append(esc(f.getString(row[1])))
						.append("</td></tr>");
			}
			b.append("<tr><td>状态</td><td>").append(formStatus(f)).append("</td></tr></table><div>签字：");
			for (Object o : f.getJSONArray("signs")) {
				b.append("<img src=\"/").append(((JSONObject) o).getString("path")).append("\" width=\"200\"/>");
			}
			b.append("</div><script>function signResult(pid,mode,x){location.reload();}</script>");
			if (f.getIntValue("status") == 1 && mode == 1 && me.getString("uuid").equals(f.getString("uuid"))) {
				String arg = JSON.toJSONString(new JSONObject(true).fluentPut("fr_id", f.get("fr_id")).fluentPut("sid", 0)
						.fluentPut("mode", mode));
				b.append("<button onclick='window.jsObj.callFormSign(").append(JSON.toJSONString(arg))
						.append(")'>签字</button>");
			}
			if (f.getIntValue("status") == 1 && mode == 2 && sub(me, f)) {
				for (int result = 1; result <= 2; result++) {
					b.append("<a href=\"/form/judge?fr_id=").append(f.get("fr_id")).append("&result=").append(result)
							.append("&token=").append(r.params.get("token")).append("\">")
							.append(result == 1 ? "通过" : "驳回").append("</a> ");
				}
			}
			return page("业务表单", b.toString());
		});
		s.route("form/judge", r -> {
			JSONObject me = r.user();
			JSONObject f = form(s, r);
			int result = r.intParam("result", 0);
			if (!sub(me, f) || f.getIntValue("status") != 1 || (result != 1 && result != 2)) {
				throw new StubServer.Refusal(303);
			}
			f.put("status", result == 1 ? 6 : 7);
			return page("业务表单", "<p>" + formStatus(f) + "</p>" + CLOSE);
		});

		// ---- work diary
		s.route("diary/list", r -> {
			JSONObject me = r.user();
			boolean all = r.intParam("level", 0) == 1 && me.getIntValue("level") == 1;
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject d : rows(s, "diaries")) {
				if (me.getString("uuid").equals(d.getString("uuid")) || (all && sub(me, d))) {
					b.insert(4, "<li>" + d.getString("day") + " " + esc(d.getString("name")) + "：" + esc(d.getString("content"))
							+ "</li>");
				}
			}
			return page("工作日志", b.append("</ul>").toString());
		});
		s.route("api/diary/addpage", r -> {
			r.user();
			return page("写日志", addForm(r, "diary/add", ""));
		});
		s.route("diary/add", r -> {
			JSONObject me = r.user();
			JSONObject d = entry(s, me, r, "diaries");
			d.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return page("工作日志", "<p>已提交</p>" + CLOSE);
		});

		// ---- shopping guide: info and task tabs (sales and stock belong to the shops part)
		s.route("guide/index", r -> {
			JSONObject me = r.user();
			int n = 0;
			for (JSONObject e : rows(s, "events")) {
				n += me.getString("uuid").equals(e.getString("uuid")) ? 1 : 0;
			}
			return page("导购", "<p>导购：" + esc(me.getString("name")) + "</p><p>任务：" + n + "</p>");
		});
		s.route("events/listpage", r -> {
			JSONObject me = r.user();
			int mode = r.intParam("mode", 1);
			StringBuilder b = new StringBuilder("<ul>");
			for (JSONObject e : rows(s, "events")) {
				if (me.getString("uuid").equals(e.getString("uuid")) && e.getIntValue("mode") == mode) {
					b.insert(4, "<li>" + esc(e.getString("content")) + "</li>");
				}
			}
			return page("任务", b.append("</ul>").toString());
		});
		s.route("events/addpage", r -> {
			r.user();
			return page("创建任务", addForm(r, "events/add", "<input type=\"hidden\" name=\"mode\" value=\""
					+ r.intParam("mode", 1) + "\"/>"));
		});
		s.route("events/add", r -> {
			JSONObject me = r.user();
			entry(s, me, r, "events").put("mode", r.intParam("mode", 1));
			return page("任务", "<p>已提交</p>" + CLOSE);
		});
	}

	/** The page script that hands the result back to the opening screen (which reloads) and closes. */
	static final String CLOSE = "<script>window.jsObj.closeWindow('{\"refresh\":true}');</script>";

	static String addForm(StubServer.Req r, String action, String extra) {
		return "<form method=\"post\" action=\"/" + action + "\"><input type=\"hidden\" name=\"token\" value=\""
				+ r.params.get("token") + "\"/>" + extra + "<textarea name=\"content\"></textarea>"
				+ "<button type=\"submit\">提交</button></form>";
	}

	static JSONObject entry(StubServer s, JSONObject me, StubServer.Req r, String table) {
		String content = r.param("content", "");
		if (content.trim().isEmpty()) {
			throw new StubServer.Refusal(24);
		}
		JSONObject e = new JSONObject(true).fluentPut("id", s.newId()).fluentPut("uuid", me.get("uuid"))
				.fluentPut("name", me.get("name")).fluentPut("did", me.get("did")).fluentPut("content", content);
		s.table(table).add(e);
		return e;
	}

	static List<JSONObject> rows(StubServer s, String table) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : s.table(table)) {
			l.add((JSONObject) o);
		}
		return l;
	}

	/** A row of a manager's own group, made by someone else. */
	static boolean sub(JSONObject me, JSONObject row) {
		return me.getIntValue("level") == 1 && me.getIntValue("did") == row.getIntValue("did")
				&& !me.getString("uuid").equals(row.getString("uuid"));
	}

	static JSONObject plan(StubServer s, StubServer.Req r) {
		JSONObject p = s.find("plans", "sid", r.intParam("sid", -1));
		if (p == null) {
			throw new StubServer.Refusal(302);
		}
		return p;
	}

	static JSONObject form(StubServer s, StubServer.Req r) {
		JSONObject f = s.find("forms", "fr_id", r.intParam("fr_id", -1));
		if (f == null) {
			throw new StubServer.Refusal(302);
		}
		return f;
	}

	/** Form status: 1 awaiting approval, 6 approved, 7 rejected. */
	static String formStatus(JSONObject f) {
		int st = f.getIntValue("status");
		return st == 1 ? "待审核" : st == 6 ? "已通过" : "已驳回";
	}

	static int day(JSONObject p) {
		return Integer.parseInt(p.getString("date").substring(8));
	}

	static String join(TreeSet<Integer> days) {
		StringBuilder b = new StringBuilder();
		for (int d : days) {
			b.append(b.length() > 0 ? "," : "").append(d);
		}
		return b.toString();
	}
}
