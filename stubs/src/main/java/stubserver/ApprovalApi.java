/*
 * Part of the backend stand-in (see StubServer): leave, overtime, business trips and fee claims with their approvals.
 * Leave and trip requests are approved by a manager (level 1) of the applicant's group; fee claims
 * go along the reviewer chain of data.json "fee_reviewers" (nearest first).
 */
package stubserver;

import static stubserver.StubServer.def;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pageOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers handlers on the StubServer that read and change its in-memory JSON tables leaves,
 * trips and fees. They answer with JSON rows, HTML pages or def codes, or throw
 * StubServer.Refusal. Leave and trip rows follow one lifecycle: owned creates them at status 0,
 * and listed picks them out either for the applicant or for a level-1 user with the same did.
 * judge then sets them to status 1 or 2. Fee claims instead carry a cfo uid, which nextReviewer
 * seeds from the fee_reviewers chain and fee/judge may reassign when it forwards a claim.
 */
class ApprovalApi {

	static final String[] LEAVE_STATUS = { "待审核", "已批准", "未批准", "审核中" };

	static void register(StubServer s) {
		// ---- leave (type 5 = overtime) ----
		s.route("lv/submit", r -> {
			JSONObject me = r.user();
			int type = r.intParam("type", 0);
			long begin = Long.parseLong(r.param("begin"));
			long end = Long.parseLong(r.param("end"));
			if (overlaps(s.table("leaves"), me, begin, end)) {
				return def(2);
			}
			if (type == 5 ? begin >= end : overQuota(s, me, type, end - begin)) {
				return def(3);
			}
			JSONObject lv = owned(s, me);
			lv.put("type", type);
			lv.put("mode", r.intParam("mode", 0));
			lv.put("begin", begin);
			lv.put("end", end);
			lv.put("mark", r.param("mark", ""));
			lv.put("reason", "");
			lv.put("judge", "");
			s.table("leaves").add(lv);
			return def(1);
		});
		s.route("lv/list", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject lv : listed(s, "leaves", r)) {
				rows.add(new JSONObject(true).fluentPut("name", lv.get("name")).fluentPut("id", lv.get("id"))
						.fluentPut("type", lv.get("type")).fluentPut("content", leaveSpan(lv))
						.fluentPut("status", lv.get("status")));
			}
			return rows;
		});
		s.route("lv/detail", r -> {
			r.user();
			JSONObject lv = row(s, "leaves", r.param("id"));
			String statuscn = LEAVE_STATUS[lv.getIntValue("status")];
			if (!lv.getString("judge").isEmpty()) {
				statuscn += "#" + lv.getString("judge");
			}
			return new JSONObject(true).fluentPut("name", lv.get("name")).fluentPut("id", lv.get("id"))
					.fluentPut("type", lv.get("type")).fluentPut("content", leaveSpan(lv))
					.fluentPut("status", lv.get("status")).fluentPut("mark", lv.get("mark"))
					.fluentPut("time", lv.getLongValue("time") / 1000).fluentPut("statuscn", statuscn)
					.fluentPut("reason", lv.get("reason"));
		});
		s.route("lv/judge", r -> {
			JSONObject me = r.user();
			JSONObject lv = row(s, "leaves", r.param("cid"));
			judge(me, lv, r.intParam("result", 0));
			lv.put("reason", r.param("reason", ""));
			return def(1);
		});
		s.route("lv/cancel", r -> {
			JSONObject me = r.user();
			JSONObject lv = row(s, "leaves", r.param("id"));
			if (lv.getIntValue("uid") != me.getIntValue("uid") || lv.getIntValue("status") != 0) {
				throw new StubServer.Refusal(303);
			}
			s.table("leaves").remove(lv);
			return def(1);
		});
		s.route("lv/stats", r -> {
			JSONObject me = r.user();
			StringBuilder h = new StringBuilder("<h3>").append(esc(me.getString("name"))).append("的请假加班统计</h3>")
					.append("<table border=\"1\"><tr><th>类型</th><th>申请次数</th><th>已批准</th></tr>");
			List<Object[]> types = new ArrayList<Object[]>();
			for (Object o : s.table("leave_types")) {
				types.add(new Object[] { ((JSONObject) o).getIntValue("num"), ((JSONObject) o).getString("text") });
			}
			types.add(new Object[] { 5, "加班" });
			StringBuilder list = new StringBuilder("<ul>");
			for (Object[] t : types) {
				int count = 0, approved = 0;
				for (Object o : s.table("leaves")) {
					JSONObject lv = (JSONObject) o;
					if (lv.getIntValue("uid") == me.getIntValue("uid") && lv.getIntValue("type") == (Integer) t[0]) {
						count++;
						approved += lv.getIntValue("status") == 1 ? 1 : 0;
						list.append("<li>").append(esc((String) t[1])).append(" ").append(leaveSpan(lv)).append(" ")
								.append(LEAVE_STATUS[lv.getIntValue("status")]).append("</li>");
					}
				}
				h.append("<tr><td>").append(esc((String) t[1])).append("</td><td>").append(count).append("</td><td>")
						.append(approved).append("</td></tr>");
			}
			return page("历史统计", h.append("</table>").append(list).append("</ul>").toString());
		});

		// ---- business trips ----
		s.route("trip/submit", r -> {
			JSONObject me = r.user();
			long begin = Long.parseLong(r.param("begin"));
			long end = Long.parseLong(r.param("end"));
			if (overlaps(s.table("trips"), me, begin, end)) {
				return def(2);
			}
			JSONObject trip = owned(s, me);
			trip.put("begin", begin);
			trip.put("end", end);
			trip.put("dest", r.param("dest", ""));
			trip.put("mark", r.param("mark", ""));
			s.table("trips").add(trip);
			return def(1);
		});
		s.route("trip/list", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject t : listed(s, "trips", r)) {
				rows.add(new JSONObject(true).fluentPut("name", t.get("name")).fluentPut("id", t.get("id"))
						.fluentPut("content", span(t, "yyyy-MM-dd", "yyyy-MM-dd")).fluentPut("status", t.get("status")));
			}
			return rows;
		});
		s.route("trip/detail", r -> {
			r.user();
			JSONObject t = row(s, "trips", r.param("id"));
			return new JSONObject(true).fluentPut("name", t.get("name")).fluentPut("id", t.get("id"))
					.fluentPut("content", span(t, "yyyy-MM-dd", "yyyy-MM-dd")).fluentPut("status", t.get("status"))
					.fluentPut("dest", t.get("dest")).fluentPut("mark", t.get("mark"))
					.fluentPut("time", t.getLongValue("time") / 1000);
		});
		s.route("trip/judge", r -> {
			judge(r.user(), row(s, "trips", r.param("id")), r.intParam("result", 0));
			return def(1);
		});

		// ---- fee claims: status 1 pending, 2 approved, 3 rejected, 4 forwarded for review ----
		s.route("fee/info", r -> {
			JSONObject me = r.user();
			int id = r.intParam("id", -1);
			JSONObject fee = id == -1 ? null : row(s, "fees", String.valueOf(id));
			JSONArray data = new JSONArray();
			for (Object o : s.table("fee_properties")) {
				JSONObject p = (JSONObject) ((JSONObject) o).clone();
				String content = fee == null ? null : fee.getJSONObject("items").getString(p.getString("property"));
				p.put("content", content == null ? "" : content);
				data.add(p);
			}
			JSONObject d = new JSONObject(true).fluentPut("fee_data", data);
			if (fee != null) {
				d.put("remark", fee.get("remark"));
				d.put("process", String.join("#", fee.getJSONArray("process").toJavaList(String.class)));
				d.put("date", fee.getLongValue("date") / 1000);
				d.put("dname", fee.get("dname"));
			}
			// The reviewer above the user (for the applicant: the first one he may hand the claim to).
			JSONObject next = nextReviewer(s, me);
			if (next != null && (fee == null || r.intParam("mode", 1) == 2)) {
				d.put("multijudge", new JSONArray().fluentAdd(next));
			}
			return d;
		});
		s.route("fee/add", r -> {
			JSONObject me = r.user();
			JSONObject items = new JSONObject();
			BigDecimal amount = BigDecimal.ZERO;
			for (Object o : JSON.parseArray(r.param("fee_data"))) {
				JSONObject item = (JSONObject) o;
				String content = item.getString("content");
				if (item.getIntValue("format") == 1) {
					if (content == null || !content.matches("\\d+(\\.\\d+)?")) {
						throw new StubServer.Refusal(25);
					}
					amount = amount.add(new BigDecimal(content));
				}
				items.put(item.getString("property"), content);
			}
			JSONObject next = nextReviewer(s, me);
			int cfo = r.intParam("cfo", next == null ? -1 : next.getIntValue("cfoid"));
			JSONObject fee = owned(s, me);
			fee.put("status", 1);
			fee.put("date", Long.parseLong(r.param("date")));
			fee.put("remark", r.param("remark", ""));
			fee.put("items", items);
			fee.put("amount", amount.stripTrailingZeros().toPlainString());
			fee.put("cfo", cfo);
			fee.put("dname", groupName(s, me));
			fee.put("process", new JSONArray().fluentAdd(me.getString("name") + " 提交申报 " + now()));
			s.table("fees").add(fee);
			return def(1);
		});
		s.route("fee/list", r -> {
			JSONObject me = r.user();
			boolean review = r.intParam("mode", 0) == 2;
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.table("fees")) {
				JSONObject f = (JSONObject) o;
				int st = f.getIntValue("status");
				if (review ? f.getIntValue("cfo") == me.getIntValue("uid") && (st == 1 || st == 4)
						: f.getIntValue("uid") == me.getIntValue("uid")) {
					mine.add(0, f);
				}
			}
			JSONArray rows = new JSONArray();
			// the reviewer's list (FeeApprovalList) has no load-more: every waiting claim at once
			for (JSONObject f : review ? mine : pageOf(mine, r.intParam("page", 1))) {
				rows.add(new JSONObject(true).fluentPut("name", f.get("name")).fluentPut("id", f.get("id"))
						.fluentPut("date", f.getLongValue("date") / 1000).fluentPut("amount", f.get("amount"))
						.fluentPut("status", f.get("status")));
			}
			return rows;
		});
		s.route("fee/delete", r -> {
			JSONObject fee = row(s, "fees", r.param("id"));
			if (fee.getIntValue("uid") != r.user().getIntValue("uid")) {
				throw new StubServer.Refusal(303);
			}
			s.table("fees").remove(fee);
			return def(1);
		});
		s.route("fee/judge", r -> {
			JSONObject me = r.user();
			JSONObject fee = row(s, "fees", r.param("id"));
			int result = r.intParam("result", 0);
			int cfo = r.intParam("cfo", -1);
			if (fee.getIntValue("cfo") != me.getIntValue("uid") || result < 1 || result > 3 || result == 3 && cfo == -1) {
				throw new StubServer.Refusal(12);
			}
			String step = me.getString("name") + (result == 2 ? " 驳回" : " 同意");
			if (result == 3) {
				JSONObject to = s.find("users", "uid", cfo);
				step += "，转交" + (to == null ? "" : to.getString("name")) + "复审";
				fee.put("cfo", cfo);
			}
			String feedback = r.param("feedback", "");
			fee.getJSONArray("process").add(step + " " + now() + (feedback.isEmpty() ? "" : "：" + feedback));
			fee.put("status", result == 1 ? 2 : result == 2 ? 3 : 4);
			return def(1);
		});
	}

	/** A new request of the user: id, applicant, group, status 0 (pending), submit time. */
	static JSONObject owned(StubServer s, JSONObject me) {
		return new JSONObject(true).fluentPut("id", s.newId()).fluentPut("uid", me.get("uid"))
				.fluentPut("name", me.get("name")).fluentPut("did", me.get("did")).fluentPut("status", 0)
				.fluentPut("time", System.currentTimeMillis());
	}

	static JSONObject row(StubServer s, String table, String id) {
		JSONObject row = s.find(table, "id", id);
		if (row == null) {
			throw new StubServer.Refusal(302);
		}
		return row;
	}

	/** Mode 2: the requests that a manager of their group may judge (not his own); else the user's own. */
	static List<JSONObject> listed(StubServer s, String table, StubServer.Req r) {
		JSONObject me = r.user();
		boolean review = r.intParam("mode", 1) == 2;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : s.table(table)) {
			JSONObject row = (JSONObject) o;
			boolean own = row.getIntValue("uid") == me.getIntValue("uid");
			if (review ? !own && me.getIntValue("level") == 1 && row.getIntValue("did") == me.getIntValue("did") : own) {
				rows.add(0, row);
			}
		}
		return rows;
	}

	/** result 1 approves, 2 rejects; only a manager of the applicant's group may judge. */
	static void judge(JSONObject me, JSONObject row, int result) {
		if (me.getIntValue("level") != 1 || row.getIntValue("did") != me.getIntValue("did") || result < 1 || result > 2) {
			throw new StubServer.Refusal(12);
		}
		row.put("status", result);
		row.put("judge", me.getString("name") + " " + now() + (result == 1 ? " 批准" : " 驳回"));
	}

	/** Whether a pending or approved request of the user's covers any of begin..end. */
	static boolean overlaps(JSONArray table, JSONObject me, long begin, long end) {
		for (Object o : table) {
			JSONObject row = (JSONObject) o;
			if (row.getIntValue("uid") == me.getIntValue("uid") && row.getIntValue("status") != 2
					&& begin <= row.getLongValue("end") && row.getLongValue("begin") <= end) {
				return true;
			}
		}
		return false;
	}

	/** Whether the days of this type (data.json "leave_quota") would be used up with span more. */
	static boolean overQuota(StubServer s, JSONObject me, int type, long span) {
		JSONObject quota = s.find("leave_quota", "num", type);
		if (quota == null) {
			return false;
		}
		long used = span;
		for (Object o : s.table("leaves")) {
			JSONObject lv = (JSONObject) o;
			if (lv.getIntValue("uid") == me.getIntValue("uid") && lv.getIntValue("type") == type
					&& lv.getIntValue("status") != 2) {
				used += lv.getLongValue("end") - lv.getLongValue("begin");
			}
		}
		return used > quota.getLongValue("days") * 24 * 3600 * 1000;
	}

	/** The reviewer after the user in the chain; for one outside it, the first. Null at the top. */
	static JSONObject nextReviewer(StubServer s, JSONObject me) {
		JSONArray chain = s.table("fee_reviewers");
		int at = -1;
		for (int i = 0; i < chain.size(); i++) {
			if (chain.getJSONObject(i).getIntValue("cfoid") == me.getIntValue("uid")) {
				at = i;
			}
		}
		if (at + 1 >= chain.size()) {
			return null;
		}
		JSONObject next = (JSONObject) chain.getJSONObject(at + 1).clone();
		JSONObject u = s.find("users", "uid", next.get("cfoid"));
		next.put("cfoname", u == null ? "" : u.getString("name"));
		return next;
	}

	static String groupName(StubServer s, JSONObject user) {
		JSONObject g = s.find("groups", "uid", user.get("did"));
		return g == null ? "" : g.getString("name");
	}

	static String leaveSpan(JSONObject lv) {
		return lv.getIntValue("mode") == 9 ? span(lv, "yyyy-MM-dd HH:mm", "HH:mm") : span(lv, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	static String span(JSONObject row, String from, String to) {
		return new SimpleDateFormat(from).format(new Date(row.getLongValue("begin"))) + "至"
				+ new SimpleDateFormat(to).format(new Date(row.getLongValue("end")));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
