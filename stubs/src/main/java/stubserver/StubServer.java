/*
 * Stand-in for the company backend that the app talks to (DataProvider.SERVER_URL and the web
 * pages). Plain JDK HTTP server on 127.0.0.1 that keeps what the app sends in memory and answers
 * from it; its starting data is stubs/data.json. Replies are {"ret":1,"errno":0,"data":..}, or
 * {"ret":0,"errno":N} for a refusal. Each area of the API registers its paths in its own class.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

	/** One path of the API: returns the reply's data, a Page, or throws Refusal. */
	public interface Api {
		Object handle(Req r) throws Exception;
	}

	/** An HTML (or other raw) reply. */
	public static class Page {
		final String type;
		final byte[] body;

		public Page(String html) {
			this("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public Page(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** A refusal: ret 0 with this errno. */
	public static class Refusal extends RuntimeException {
		final int errno;

		public Refusal(int errno) {
			super("errno " + errno);
			this.errno = errno;
		}
	}

	/** A request: its path, its parameters (query and form body), the token's user. */
	public class Req {
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;

		Req(String path, Map<String, String> params, byte[] body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String param(String name) {
			String v = params.get(name);
			if (v == null) {
				throw new Refusal(12);
			}
			return v;
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int intParam(String name, int def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
		}

		/** The logged-in user of the request's token; errno 101 sends the app back to Login. */
		public JSONObject user() {
			String token = params.get("token");
			JSONObject u = token == null ? null : sessions.get(token);
			if (u == null) {
				throw new Refusal(101);
			}
			return u;
		}
	}

	public static final int DEFAULT_PORT = 18080;

	private static StubServer running;

	public final int port;
	public final JSONObject db;
	public final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, Api> routes = new LinkedHashMap<String, Api>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer http;
	private int nextId = 1000;
	/** How many requests reached the server. */
	public volatile int requests;

	public StubServer(int port, File data) throws IOException {
		this.port = port;
		this.db = JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		AccountApi.register(this);

		HomeApi.register(this);

		AttendanceApi.register(this);

		ApprovalApi.register(this);

		VisitApi.register(this);

		ShopApi.register(this);

		PlanApi.register(this);

		WebApi.register(this);
	}

	/** Starts the server once per process (tests share it) on the port of -Dstub.port. */
	public static synchronized StubServer ensure() throws IOException {
		if (running == null) {
			int port = Integer.getInteger("stub.port", DEFAULT_PORT);
			running = new StubServer(port, new File(System.getProperty("stub.data", "stubs/data.json")));
			running.start();
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		ensure();
		System.out.println("stub server on http://127.0.0.1:" + running.port + "/");
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		http.start();
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** The handler registered for a path so far, or null. */
	public Api api(String path) {
		return routes.get(path);
	}

	/** The server's own address, which the login reply hands out as api. */
	public String base() {
		return "http://127.0.0.1:" + port + "/";
	}

	public synchronized int newId() {
		return nextId++;
	}

	/** The rows of a table of the store, created empty on first use. */
	public synchronized JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	/** The first row of a table whose field equals value, or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(value).equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/** Keeps an uploaded file and returns the path (without the leading slash) it is served at. */
	public synchronized String saveFile(byte[] data, String ext) {
		String name = "files/" + UUID.randomUUID() + ext;
		files.put(name, data);
		return name;
	}

	/** The rows of a table whose field equals value, in stored order. */
	public synchronized List<JSONObject> rows(String table, String field, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : table(table)) {
			if (String.valueOf(value).equals(((JSONObject) o).getString(field))) {
				rows.add((JSONObject) o);
			}
		}
		return rows;
	}

	/** Page n (from 1; below 1 the first) of 10 rows (the app's CustomListView.loadItemNum). */
	public static <T> List<T> pageOf(List<T> rows, int n) {
		int from = Math.min((Math.max(n, 1) - 1) * 10, rows.size());
		return rows.subList(from, Math.min(from + 10, rows.size()));
	}

	/** The uploaded photo: param data, the file's Base64; refused with errno when it is not Base64. */
	public static byte[] upload(Req r, int errno) {
		try {
			return Base64.getDecoder().decode(r.param("data"));
		} catch (IllegalArgumentException e) {
			throw new Refusal(errno);
		}
	}

	/** The reply {"default": value}. */
	public static JSONObject def(Object value) {
		return new JSONObject(true).fluentPut("default", value);
	}

	/** A plain HTML page; the title is put in as given. */
	public static Page page(String title, String body) {
		return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	/** Text made safe for HTML, also inside quoted attributes; null gives "". */
	public static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private void serve(HttpExchange ex) throws IOException {
		requests++;
		byte[] body = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		Object result;
		try {
			byte[] file;
			synchronized (this) {
				file = files.get(path);
			}
			Api api = routes.get(path);
			if (file != null) {
				result = new Page("image/jpeg", file);
			} else if (api == null) {
				send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
				return;
			} else {
				// a request carrying data.json's app_key (the signed pages; Login's placeholder key is not it) needs its sign
				JSONObject ssl = JSON.parseObject(db.getJSONObject("app").getString("ssl"));
				if (ssl.getString("app_key").equals(params.get("app_key")) && !String.format("%032x", new BigInteger(1,
						MessageDigest.getInstance("MD5").digest((ssl.getString("app_key") + params.get("timestamp")
								+ ssl.getString("app_secret")).getBytes(StandardCharsets.UTF_8)))).equals(params.get("sign"))) {
					throw new Refusal(3);
				}
				synchronized (this) {
					result = api.handle(new Req(path, params, body));
				}
			}
		} catch (Refusal r) {
			JSONObject reply = new JSONObject(true);
			reply.put("ret", 0);
			reply.put("errno", r.errno);
			result = reply;
			// a page's form, whose page the browser names as Referer: that page again, with the refusal's text
			String referer = ex.getRequestHeaders().getFirst("Referer");
			URI from = referer == null ? null : URI.create(referer);
			Api page = from == null ? null : routes.get(from.getPath().replaceAll("^/+", ""));
			if (page != null) {
				Map<String, String> query = new HashMap<String, String>();
				parse(from.getRawQuery(), query);
				try {
					Object again;
					synchronized (this) {
						again = page.handle(new Req(from.getPath(), query, new byte[0]));
					}
					String text = db.getJSONObject("errors").getString(String.valueOf(r.errno));
					result = !(again instanceof Page) ? reply : new Page(new String(((Page) again).body, StandardCharsets.UTF_8)
							.replaceFirst("<body>", "<body><p>" + esc(text == null ? "提交失败（" + r.errno + "）" : text) + "</p>"));
				} catch (Exception e) {
					// the page itself refused: the plain refusal
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (result instanceof Page) {
			send(ex, 200, ((Page) result).type, ((Page) result).body);
			return;
		}
		if (!(result instanceof JSONObject && ((JSONObject) result).containsKey("ret"))) {
			JSONObject reply = new JSONObject(true);
			reply.put("ret", 1);
			reply.put("errno", 0);
			reply.put("data", result);
			result = reply;
		}
		send(ex, 200, "application/json; charset=utf-8",
				JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
