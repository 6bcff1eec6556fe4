/*
 * Part of the backend stand-in (see StubServer): server time, log-in and the settings that the
 * app reads right after it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AccountApi {

	/** The key that Login encrypts the password with (AESUtil: AES/ECB/PKCS5, key zero-padded). */
	static final String AES_KEY = "YOUR_AES_KEY";

	static void register(StubServer s) {
		s.route("time", r -> {
			JSONObject d = new JSONObject(true);
			d.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			d.put("stamp", System.currentTimeMillis() / 1000);
			return d;
		});
		s.route("user/login", r -> {
			JSONObject u = s.find("users", "mobile", r.param("uid"));
			if (u == null) {
				throw new StubServer.Refusal(102);
			}
			if (!u.getString("pwd").equals(decrypt(r.param("pwd")))) {
				throw new StubServer.Refusal(108);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			s.sessions.put(token, u);
			u.put("jpushid", r.param("jpushid", ""));
			JSONObject d = new JSONObject(true);
			d.putAll(s.db.getJSONObject("app"));
			// a user's own home/module page config (data.json user_app by uuid) replaces the shared one
			JSONObject own = s.db.getJSONObject("user_app").getJSONObject(u.getString("uuid"));
			d.putAll(own == null ? new JSONObject() : own);
			for (String k : new String[] { "name", "level", "uuid", "cid", "did", "agent", "form", "picsign", "cfo" }) {
				d.put(k, u.get(k));
			}
			d.put("token", token);
			d.put("api", s.base());
			d.put("extapi", s.base() + "ext/");
			d.put("time", System.currentTimeMillis() / 1000);
			return d;
		});
		s.route("user/setting", r -> {
			r.user();
			return s.db.getJSONObject("setting");
		});
		s.route("user/chipset", r -> {
			// spec 1: a chip of the data file's list, whose location upload needs the CPU kept awake.
			String cpu = r.param("cpu", "").toLowerCase();
			int spec = 0;
			for (Object chip : s.table("wake_chipsets")) {
				if (!cpu.isEmpty() && cpu.contains(chip.toString())) {
					spec = 1;
				}
			}
			return new JSONObject().fluentPut("spec", spec);
		});
		s.route("lv/types", r -> {
			JSONObject d = new JSONObject();
			d.put("types", s.table("leave_types"));
			return d;
		});
		s.route("user/stuff", r -> {
			// Without id: the groups below the user's company; with id: that group's subgroups
			// (type 1) and people (type 2).
			JSONObject me = r.user();
			int id = r.intParam("id", -1);
			JSONArray rows = new JSONArray();
			for (Object o : s.table("groups")) {
				JSONObject g = (JSONObject) o;
				if (g.getIntValue("parent") == (id == -1 ? me.getIntValue("cid") : id)) {
					rows.add(new JSONObject(true).fluentPut("type", 1).fluentPut("uid", g.get("uid"))
							.fluentPut("name", g.get("name")));
				}
			}
			for (Object o : s.table("users")) {
				JSONObject u = (JSONObject) o;
				if (id != -1 && u.getIntValue("did") == id) {
					rows.add(new JSONObject(true).fluentPut("type", 2).fluentPut("uid", u.get("uid"))
							.fluentPut("uuid", u.get("uuid")).fluentPut("name", u.get("name")));
				}
			}
			return rows;
		});
		s.route("object/category", r -> {
			r.user();
			return s.table("categories");
		});
		s.route("store/phototype", r -> {
			JSONObject d = new JSONObject();
			d.put("storeptype", s.table("store_photo_types"));
			return d;
		});
	}

	static String decrypt(String base64) {
		try {
			byte[] key = new byte[16];
			byte[] given = AES_KEY.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(given, 0, key, 0, Math.min(given.length, 16));
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
