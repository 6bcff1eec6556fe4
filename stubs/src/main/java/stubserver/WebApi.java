/*
 * Part of the backend stand-in (see StubServer): the web modules' pages and the page photo upload.
 * Each page shows the token's user and that user's rows of its part of data.json "web_pages"; the
 * ext_api pages (the login reply's extapi = base + "ext/") sit under "ext/". Every page defines
 * refreshPage() for a function button (mode 4) to call. A page link calls the app's bridge
 * window.jsObj with the page's ARG: the sales page asks for a day (callScrollDayPicker, answer pickDay), the stock page
 * opens its tabs (newMultiTab), the new hire page asks for a photo (callCamara, answer photoDone),
 * which the app posts to ext/upload/photo.
 */
package stubserver;

import static stubserver.StubServer.esc;
import static stubserver.StubServer.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class WebApi {

	/** The stock page's tabs: all, and short (with a refresh button calling refreshPage). */
	static final String STOCK_TABS = "{\"title\":\"库存\",\"layout\":[{\"tabname\":\"全部\",\"linkmode\":1,"
			+ "\"taget\":\"stock/indexpage?\"},{\"tabname\":\"缺货\",\"linkmode\":1,\"taget\":\"stock/indexpage?short=1\","
			+ "\"extra\":\"{\\\"name\\\":\\\"刷新\\\",\\\"value\\\":[{\\\"name\\\":\\\"刷新\\\",\\\"mode\\\":4,\\\"link\\\":\\\"refreshPage\\\"}]}\"}]}";

	static void register(StubServer s) {
		s.route("sales/indexpage", r -> {
			// date=yyyy-MM-dd shows that day only; the day comes from the app's day picker
			String date = r.param("date", "");
			return page(s, r, "销量查询", "sales", "date:日期,product:产品,qty:数量,amount:金额",
					row -> date.isEmpty() || date.equals(row.getString("date")),
					"<p>" + (date.isEmpty() ? "全部日期" : date) + "</p>", "选择日期", "callScrollDayPicker",
					"{\"title\":\"选择日期\",\"dayset\":\"" + date + "\",\"callback\":\"pickDay\"}",
					"function pickDay(d){location.href='?e=1&token=" + r.param("token") + "&date='+d;}");
		});
		s.route("stock/indexpage", r -> {
			boolean onlyShort = r.intParam("short", 0) == 1;
			return page(s, r, "库存管理", "stock", "product:产品,qty:库存,min:警戒量",
					row -> !onlyShort || row.getIntValue("qty") < row.getIntValue("min"), "", "分类查看",
					"newMultiTab", STOCK_TABS, "");
		});
		s.route("vip/indexpage", r -> page(s, r, "VIP管理", "vip", "name:会员,phone:电话,level:等级,points:积分",
				row -> row.getString("name").contains(r.param("keyword", "")), "", null, null, null, ""));
		s.route("ext/WebService/AppVacation/MyVacation", r -> page(s, r, "我的休假", "vacation",
				"type:假别,total:总天数,used:已休,left:剩余", row -> true, "", null, null, null, ""));
		s.route("ext/WebService/AppOT/MyOvertime", r -> page(s, r, "我的加班", "overtime",
				"date:日期,hours:小时,status:状态", row -> true, "", null, null, null, ""));
		s.route("ext/WebService/AppPayroll/PayrollList", r -> page(s, r, "工资单", "payroll",
				"month:月份,base:基本工资,bonus:奖金,total:实发", row -> true, "", null, null, null, ""));
		s.route("ext/WebService/AppPersonnel/MyWorkCard", r -> page(s, r, "工作证", "workcard",
				"no:工号,dept:部门,post:岗位,joined:入职日期", row -> true, "", null, null, null, ""));
		s.route("ext/user/newin", r -> {
			JSONObject me = r.user();
			StringBuilder photos = new StringBuilder();
			for (Object o : s.table("web_photos")) {
				JSONObject p = (JSONObject) o;
				if (me.getString("uuid").equals(p.getString("user"))) {
					photos.append("<p>").append(esc(p.getString("phototype"))).append(" ").append(p.get("photoid"))
							.append("<br><img width=\"120\" src=\"/").append(p.getString("file")).append("\"></p>");
				}
			}
			return page(s, r, "新人入职", "newin", "item:事项,status:状态", row -> true, photos.toString(), "上传照片",
					"callCamara", "{\"ports\":\"upload/photo\",\"uuid\":\"" + me.getString("uuid")
							+ "\",\"phototype\":\"入职照片\",\"callback\":\"photoDone\",\"apimode\":2}",
					"function photoDone(id){location.reload();}");
		});
		s.route("ext/user/quitoff", r -> page(s, r, "离职", "quitoff", "date:申请日期,reason:原因,status:状态",
				row -> true, "", null, null, null, ""));
		// the page photo upload (DataProvider.uploadImage): uuid, phototype, remark, data = the photo
		// in Base64; replies photoid and callback (handed to the page's callback function)
		s.route("ext/upload/photo", r -> {
			JSONObject me = r.user();
			byte[] photo = upload(r, 12);
			if (photo.length == 0) {
				throw new StubServer.Refusal(12);
			}
			int id = s.newId();
			s.table("web_photos").add(new JSONObject(true).fluentPut("photoid", id).fluentPut("user", me.get("uuid"))
					.fluentPut("uuid", r.param("uuid", "")).fluentPut("phototype", r.param("phototype", ""))
					.fluentPut("remark", r.param("remark", "")).fluentPut("file", s.saveFile(photo, ".jpg")));
			return new JSONObject(true).fluentPut("photoid", id).fluentPut("callback", String.valueOf(id));
		});
	}

	interface RowFilter {
		boolean keep(JSONObject row);
	}

	/**
	 * A page: title, the user's name, extra HTML, a link calling window.jsObj.&lt;method&gt;(ARG) with
	 * ARG = the JSON arg (when link is given), then a table of the user's rows of web_pages[part].
	 */
	static StubServer.Page page(StubServer s, StubServer.Req r, String title, String part, String columns,
			RowFilter filter, String extra, String link, String method, String arg, String script) {
		JSONObject me = r.user();
		String[] cols = columns.split(",");
		StringBuilder html = new StringBuilder("<script>function refreshPage(){location.reload();}").append(script)
				.append(arg == null ? "" : "var ARG=" + arg + ";//ARG\n").append("</script><p>")
				.append(esc(me.getString("name"))).append("</p>").append(extra);
		if (link != null) {
			html.append("<p><a href=\"javascript:void(0)\" onclick=\"window.jsObj.").append(method)
					.append("(JSON.stringify(ARG))\">").append(link).append("</a></p>");
		}
		html.append("<table border=\"1\"><tr>");
		for (String c : cols) {
			html.append("<th>").append(c.split(":")[1]).append("</th>");
		}
		html.append("</tr>");
		JSONArray rows = s.db.getJSONObject("web_pages").getJSONArray(part);
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			if (me.getString("uuid").equals(row.getString("uuid")) && filter.keep(row)) {
				html.append("<tr>");
				for (String c : cols) {
					html.append("<td>").append(esc(row.getString(c.split(":")[0]))).append("</td>");
				}
				html.append("</tr>");
			}
		}
		return StubServer.page(title, html.append("</table>").toString());
	}
}
