/*
 * Part of the backend stand-in (see StubServer): clock-in, attendance records and appeals.
 * Records (clock_records): id, uuid, type (1 start work, 2 end work, 9 location sign), time (ms),
 * addr, loc, mode (1 live, 2 sent offline), photo, remark, status (1 normal, 2 late, 3 left early,
 * by data.json "clock_rule"). Appeals (complaints): id, rid (the record), uuid, name, cid (the
 * company), loc, addr, photo, reason, result (1 waiting, 2 upheld, 3 rejected); managers (level 1)
 * of the company judge them. Leave days of the calendar come from ApprovalApi's "leaves".
 */
package stubserver;

import static stubserver.StubServer.def;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pageOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

class AttendanceApi {

	static final String[] TYPES = { "", "上班考勤", "下班考勤", "", "", "", "", "", "", "位置签到" };
	static final String[] STATUS = { "", "正常", "迟到", "早退" };
	static final String[] RESULTS = { "", "待审核", "申诉成功", "被驳回" };

	static void register(StubServer s) {
		s.route("clock/check", r -> {
			JSONObject me = r.user();
			boolean offline = r.intParam("offline", 0) == 1;
			int type = r.intParam("type", 0);
			record(s, me, type, offline ? Long.parseLong(r.param("offtime")) : System.currentTimeMillis(),
					r.param("addr", ""), r.param("loc", ""), offline ? 2 : 1, photo(s, r), r.param("dataremark", ""));
			// Clocking in puts the user on duty (user/quit then refuses), clocking out ends it.
			if (type == 1 || type == 2) {
				me.put("onduty", type == 1);
			}
			return def(1);
		});
		s.route("clock/rechecklog", r -> {
			// Whether today's record of the type (-1: any) reached the server; 406 when it did not.
			JSONObject me = r.user();
			int type = r.intParam("type", -1);
			for (JSONObject rec : records(s, me.getString("uuid"), day(System.currentTimeMillis()))) {
				if (type == -1 || rec.getIntValue("type") == type) {
					return def(1);
				}
			}
			throw new StubServer.Refusal(406);
		});
		s.route("clock/rec", r -> {
			// Days of the month (yyyyMM) of the user: break = only normal records, abnormal = a late or
			// early record, leave / preleave = approved / waiting leave.
			JSONObject u = person(s, r);
			String month = r.param("month");
			month = month.substring(0, 4) + "-" + month.substring(month.length() - 2);
			TreeSet<Integer> normal = new TreeSet<Integer>(), abnormal = new TreeSet<Integer>();
			for (JSONObject rec : records(s, u.getString("uuid"), month)) {
				int d = Integer.parseInt(day(rec.getLongValue("time")).substring(8));
				(rec.getIntValue("status") == 1 ? normal : abnormal).add(d);
			}
			normal.removeAll(abnormal);
			TreeSet<Integer> leave = new TreeSet<Integer>(), preleave = new TreeSet<Integer>();
			for (Object o : s.table("leaves")) {
				JSONObject lv = (JSONObject) o;
				if (lv.getIntValue("type") != 5 && u.getString("uid").equals(lv.getString("uid"))) {
					for (long t = lv.getLongValue("begin"); t <= lv.getLongValue("end"); t += 86400000L) {
						if (day(t).startsWith(month)) {
							(lv.getIntValue("status") == 1 ? leave : preleave).add(Integer.parseInt(day(t).substring(8)));
						}
					}
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("break", strings(normal));
			d.put("abnormal", strings(abnormal));
			d.put("leave", strings(leave));
			d.put("preleave", strings(preleave));
			return d;
		});
		s.route("clock/checkdetail", r -> {
			// The records of the day of the person (param uuid, else the token's user); on the user's own
			// day a late or early one without an appeal offers one.
			JSONObject u = person(s, r);
			StringBuilder b = head(esc(u.getString("name")) + " " + r.param("date"));
			for (JSONObject rec : records(s, u.getString("uuid"), r.param("date"))) {
				b.append("<div class='rec'><p>").append(TYPES[rec.getIntValue("type")]).append(" ")
						.append(hm(rec.getLongValue("time"))).append(" ").append(STATUS[rec.getIntValue("status")])
						.append("</p><p>").append(esc(rec.getString("addr"))).append(" ").append(esc(rec.getString("remark")))
						.append("</p>");
				if (rec.getString("photo") != null) {
					b.append("<img width='160' src='/").append(rec.getString("photo")).append("'>");
				}
				JSONObject c = s.find("complaints", "rid", rec.get("id"));
				if (c != null) {
					b.append("<p>申诉：").append(RESULTS[c.getIntValue("result")]).append("</p>");
				} else if (rec.getIntValue("status") != 1 && u == r.user()) {
					b.append("<button onclick='window.jsObj.complain(").append(rec.get("id")).append(",")
							.append(rec.get("type")).append(",").append(rec.get("time")).append(")'>申诉</button>");
				}
				b.append("</div>");
			}
			return page("考勤详情", b.toString());
		});
		s.route("clock/checksche", r -> {
			JSONObject u = person(s, r);
			JSONObject rule = s.db.getJSONObject("clock_rule");
			StringBuilder b = head(esc(u.getString("name")) + " " + r.param("date"));
			b.append("<p>上班 ").append(rule.getString("on")).append("　下班 ").append(rule.getString("off")).append("</p>");
			b.append("<p>当天记录 ").append(records(s, u.getString("uuid"), r.param("date")).size()).append(" 条</p>");
			return page("排班", b.toString());
		});
		s.route("clock/clockstatslist", r -> {
			// This month's records of each person of the manager's company.
			JSONObject me = r.user();
			String month = day(System.currentTimeMillis()).substring(0, 7);
			StringBuilder b = head(month);
			if (me.getIntValue("level") != 1) {
				return page("考勤统计", b.append("<p>没有权限</p>").toString());
			}
			b.append("<table><tr><th>姓名</th><th>记录</th><th>异常</th></tr>");
			for (Object o : s.table("users")) {
				JSONObject u = (JSONObject) o;
				if (u.getIntValue("cid") == me.getIntValue("cid")) {
					int all = 0, bad = 0;
					for (JSONObject rec : records(s, u.getString("uuid"), month)) {
						all++;
						bad += rec.getIntValue("status") == 1 ? 0 : 1;
					}
					b.append("<tr><td>").append(esc(u.getString("name"))).append("</td><td>").append(all)
							.append("</td><td>").append(bad).append("</td></tr>");
				}
			}
			return page("考勤统计", b.append("</table>").toString());
		});
		s.route("clock/memosign", r -> {
			// The memo sign-in page (flag 9); its form posts the memo back here, which records it.
			JSONObject me = r.user();
			if (r.params.containsKey("memo")) {
				record(s, me, 9, System.currentTimeMillis(), r.param("addr", ""), r.param("loc", ""), 1, null, r.param("memo"));
				return page("备忘签到", head("位置签到成功").append(
						"<button onclick='window.jsObj.closeWindow(null)'>返回</button>").toString());
			}
			StringBuilder b = head(esc(r.param("addr", "")));
			b.append("<form method='post' action='/clock/memosign'>");
			for (String k : new String[] { "token", "addr", "loc" }) {
				b.append("<input type='hidden' name='").append(k).append("' value='").append(esc(r.param(k, ""))).append("'>");
			}
			return page("备忘签到", b.append("<textarea name='memo'></textarea><button type='submit'>签到</button></form>").toString());
		});
		s.route("clock/complain/add", r -> {
			JSONObject me = r.user();
			JSONObject rec = s.find("clock_records", "id", r.param("cid"));
			if (rec == null || !me.getString("uuid").equals(rec.getString("uuid"))) {
				throw new StubServer.Refusal(406);
			}
			JSONObject c = new JSONObject(true);
			c.put("id", s.newId());
			c.put("rid", rec.get("id"));
			c.put("uuid", me.get("uuid"));
			c.put("name", me.get("name"));
			c.put("cid", me.get("cid"));
			c.put("loc", r.param("loc", ""));
			c.put("addr", r.param("addr", ""));
			c.put("photo", photo(s, r));
			c.put("reason", r.param("reason", ""));
			c.put("result", 1);
			s.table("complaints").add(c);
			return def(1);
		});
		s.route("clock/complain/result", r -> {
			JSONObject me = r.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("complaints", "uuid", me.get("uuid"))) {
				JSONObject rec = s.find("clock_records", "id", c.get("rid"));
				rows.add(0, new JSONObject(true).fluentPut("time", rec.get("time")).fluentPut("result", c.get("result"))
						.fluentPut("type", rec.get("type")).fluentPut("status", rec.get("status")));
			}
			return pageOf(rows, r.intParam("page", 1));
		});
		s.route("clock/complain/list", r -> {
			// The waiting appeals that this manager judges: his company's, not his own; all at once, as
			// ArguApproval has no load-more.
			JSONObject me = r.user();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.rows("complaints", "cid", me.get("cid"))) {
				if (me.getIntValue("level") == 1 && c.getIntValue("result") == 1 && !c.get("uuid").equals(me.get("uuid"))) {
					JSONObject rec = s.find("clock_records", "id", c.get("rid"));
					rows.add(new JSONObject(true).fluentPut("cid", c.get("id")).fluentPut("name", c.get("name"))
							.fluentPut("type", rec.get("type")).fluentPut("time", rec.get("time")));
				}
			}
			return rows;
		});
		s.route("clock/complain/detail", r -> {
			JSONObject c = complaint(s, r);
			JSONObject rec = s.find("clock_records", "id", c.get("rid"));
			JSONObject d = new JSONObject(true);
			d.put("o_time", rec.get("time"));
			d.put("o_mode", rec.get("mode"));
			d.put("o_loc", rec.get("loc"));
			d.put("o_addr", rec.get("addr"));
			d.put("c_loc", c.get("loc"));
			d.put("c_addr", c.get("addr"));
			d.put("c_photo", c.get("photo"));
			d.put("c_reason", c.get("reason"));
			return d;
		});
		s.route("clock/complain/judge", r -> {
			JSONObject c = complaint(s, r);
			int result = r.intParam("result", 0);
			if (result != 2 && result != 3) {
				throw new StubServer.Refusal(12);
			}
			c.put("result", result);
			return def(1);
		});
	}

	static void record(StubServer s, JSONObject me, int type, long time, String addr, String loc, int mode, String photo,
			String remark) {
		if (type != 1 && type != 2 && type != 9) {
			throw new StubServer.Refusal(403);
		}
		JSONObject rule = s.db.getJSONObject("clock_rule");
		String at = hm(time);
		int status = type == 1 && at.compareTo(rule.getString("on")) > 0 ? 2
				: type == 2 && at.compareTo(rule.getString("off")) < 0 ? 3 : 1;
		JSONObject rec = new JSONObject(true);
		rec.put("id", s.newId());
		rec.put("uuid", me.get("uuid"));
		rec.put("type", type);
		rec.put("time", time);
		rec.put("addr", addr);
		rec.put("loc", loc);
		rec.put("mode", mode);
		rec.put("photo", photo);
		rec.put("remark", remark);
		rec.put("status", status);
		s.table("clock_records").add(rec);
	}

	/** The uploaded photo (the Base64 of param data), kept as a served file; null without one. */
	static String photo(StubServer s, StubServer.Req r) {
		String data = r.param("data", null);
		return data == null ? null : s.saveFile(Base64.getDecoder().decode(data), ".jpg");
	}

	/** The user of param uuid, or the token's user when it is empty. */
	static JSONObject person(StubServer s, StubServer.Req r) {
		JSONObject me = r.user();
		String uuid = r.param("uuid", me.getString("uuid"));
		JSONObject u = s.find("users", "uuid", uuid);
		if (u == null) {
			throw new StubServer.Refusal(12);
		}
		return u;
	}

	/** An appeal (param cid) that the token's user, a manager of its company, may judge. */
	static JSONObject complaint(StubServer s, StubServer.Req r) {
		JSONObject me = r.user();
		JSONObject c = s.find("complaints", "id", r.param("cid"));
		if (c == null || me.getIntValue("level") != 1 || c.getIntValue("cid") != me.getIntValue("cid")) {
			throw new StubServer.Refusal(406);
		}
		return c;
	}

	/** The user's records whose day (yyyy-MM-dd) starts with the prefix, oldest first. */
	static List<JSONObject> records(StubServer s, String uuid, String prefix) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.table("clock_records")) {
			JSONObject rec = (JSONObject) o;
			if (uuid.equals(rec.getString("uuid")) && day(rec.getLongValue("time")).startsWith(prefix)) {
				rows.add(rec);
			}
		}
		rows.sort((a, b) -> Long.compare(a.getLongValue("time"), b.getLongValue("time")));
		return rows;
	}

	static JSONArray strings(TreeSet<Integer> days) {
		JSONArray a = new JSONArray();
		for (Integer d : days) {
			a.add(String.valueOf(d));
		}
		return a;
	}

	static String day(long time) {
		return format("yyyy-MM-dd", time);
	}

	static String hm(long time) {
		return format("HH:mm", time);
	}

	static String format(String pattern, long time) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern(pattern));
	}

	/** A page body that starts with the heading sub. */
	static StringBuilder head(String sub) {
		return new StringBuilder("<h3>").append(sub).append("</h3>");
	}
}
