/*
 * Wraps the server endpoints the app calls in static methods that build name/value pairs, send
 * them through the DataRequestUtil singleton and flatten the JSON reply into a HashMap or a list
 * of HashMaps. Most methods follow one path: a null reply string counts as a network failure, a
 * reply whose ret equals JSON_RET_ZERO carries an errno and yields null, and any other ret means
 * the payload sits under data. Most URLs are built from the shared static SERVER_URL, so it must
 * be assigned before those methods run; userLogin and time read their base address from a string
 * resource instead. Some lookups also cache the raw reply text in preferences through SP, and
 * uploadImage reads an alternative base address from there.
 */
package com.selsanor.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.selsanor.common.R;
import com.selsanor.common.bean.PushBean;
import com.selsanor.common.util.ErrorUtil;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 和服务器提供数据的接口类
public class DataProvider {
	// 接口传回json中ret
	public static final int JSON_RET_ZERO = 0;

	// 日志的标记
	static final String TAG = "DataInterface";

	// 服务器的地址
	public static String SERVER_URL = null;

	/**
	 * 接口XXXX的请求和返回 返回单个HashMap
	 * 
	 * @param ctx
	 * @return
	 */
	public static HashMap<String, Object> xxxx(Context ctx) {
		// The endpoint path is appended to SERVER_URL with no separator, so SERVER_URL must
		// already end with one; while SERVER_URL is still null, Java string concatenation yields
		// the literal text null followed by the path.
		String url = SERVER_URL + "xxxx";
		// Stays null unless the reply parses and ret is non-zero, so the caller sees the same null
		// for a network failure, a server-reported error and an unparseable reply.
		HashMap<String, Object> hmResult = null;
		// DataRequestUtil hands back the reply body as a string; this code treats a null result as
		// a failed request and reads nothing else from it.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		if (null == returnStr) {
			// The network failure is reported through ErrorUtil with the shared ERR_NET_FAIL code,
			// and the method then falls through to return null.
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {
			// A JSONException from bad JSON text, a missing key or a wrongly typed value is caught
			// below, so this method never throws for a malformed reply.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取ret
				int ret = jObject.getInt("ret");

				// 处理
				if (ret == JSON_RET_ZERO) {
					// 解析错误码
					int errno = jObject.getInt("errno");
					// Only a ret exactly equal to JSON_RET_ZERO takes this branch; every other
					// value, negative ones included, is treated as success and read as data.
					ErrorUtil.showErrnoToast(ctx, errno);
				} else {
					// Created before data is read, so if data is missing or lacks default the
					// caller receives an empty map instead of null.
					hmResult = new HashMap<String, Object>();
					JSONObject dataObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataObj.getInt("default");
					// org.json getInt also accepts a numeric string such as "1" and converts it; a
					// missing key or a non-numeric value throws and leaves the map empty.
					hmResult.put("default", def);
				}

			} catch (JSONException e) {
				// Only the stack trace is printed; the user gets no error report for a reply that
				// fails to parse.
				e.printStackTrace();
			}
		}

		// Returns null on a failed request, a zero ret or a failure before the map is created, an
		// empty map when data cannot be read, or a map holding default.
		return hmResult;
	}

	/**
	 * 接口YYYY的请求和返回 返回ArrayList<HashMap<String, Object>>
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> yyyy(Context ctx) {
		// Same path rules as xxxx: the endpoint path is appended directly to SERVER_URL.
		String url = SERVER_URL + "yyyy";
		// Stays null on every failure path; on success it is a list, empty when data is an empty
		// array.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters; only the URL varies between the placeholder endpoints.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		if (null == returnStr) {
			// ERR_NET_FAIL is shown and the method returns the still-null list.
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {
			// Parsing failures below are swallowed by the catch at the end of this block.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取ret
				int ret = jObject.getInt("ret");

				// 处理
				if (ret == JSON_RET_ZERO) {
					// ret等于0，解析错误码
					int errno = jObject.getInt("errno");
					// The server's errno is passed on for display and the method returns null
					// without reading data.
					ErrorUtil.showErrnoToast(ctx, errno);
				} else {
					// Allocated before data is read, so a reply whose data is not an array returns
					// an empty list rather than null.
					alResult = new ArrayList<HashMap<String, Object>>();

					// getJSONArray throws when data is an object, a string or missing, which ends
					// parsing with the empty list above.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map is built per array element, in the order the server sent them.
					for (int i = 0; i < len; i++) {
						// Each element must itself be a JSON object; a string or number element
						// throws and the caller receives only the elements collected before it.
						JSONObject tem = dataArray.getJSONObject(i);
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值		
						String str = tem.getString("");
						hmTemp.put("", str);

						// The element's map is added only after its value has been read, so a
						// failing element never enters the list half filled.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// Swallowed like every other parse failure in this class; alResult keeps whatever
				// was added before the exception.
				e.printStackTrace();
			}
		}

		// Null, an empty list, a partial list or the full list, depending on where the path above
		// stopped.
		return alResult;
	}

	/*用户的各种接口*/

	/**
	 * user/login 用户登陆接口
	 * 
	 * @param ctx
	 * @param sn
	 * @param uid
	 * @param pwd
	 * @param cpu
	 * @param ver
	 * @param model
	 * @param root
	 * @param imsi
	 * @param vname
	 * @param loc
	 * @param sign
	 *            根据时间戳和sn号加密的
	 * @param timestamp
	 *            时间戳
	 * @return
	 */
	public static HashMap<String, Object> userLogin(Context ctx, String sn,
			String uid, String pwd, String cpu, String ver, String model,
			int root, String imsi, String vname, String loc,
			String sign, String timestamp, String app_key, String jpushid) {
		// The base address comes from the init_server_url string resource instead of SERVER_URL,
		// so this call does not depend on SERVER_URL having been assigned.
		String url = ctx.getString(R.string.init_server_url) + "user/login";
		// Remains null for a failed request, a zero ret or a reply that cannot even yield data.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_sn = new BasicNameValuePair("sn", sn);
		// Every pair is built up front; which of them are actually sent is decided by the loc
		// check further down.
		NameValuePair pair_uid = new BasicNameValuePair("uid", uid);
		// The password travels as an ordinary form pair; any protection depends on DataRequestUtil
		// and the URL scheme.
		NameValuePair pair_pwd = new BasicNameValuePair("pwd", pwd);
		NameValuePair pair_cpu = new BasicNameValuePair("cpu", cpu);
		NameValuePair pair_ver = new BasicNameValuePair("ver", ver);
		NameValuePair pair_model = new BasicNameValuePair("model", model);
		// root is converted to its decimal text, so 1 is sent as "1" and 0 as "0".
		NameValuePair pair_root = new BasicNameValuePair("root", root + "");
		NameValuePair pair_imsi = new BasicNameValuePair("imsi", imsi);
		NameValuePair pair_vcode = new BasicNameValuePair("vcode", vname);
		NameValuePair pair_vname = new BasicNameValuePair("vname", vname);
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// sign is passed through as supplied by the caller; it is not computed here.
		NameValuePair pair_sign = new BasicNameValuePair("sign", sign);
		NameValuePair pair_jpushid = new BasicNameValuePair("jpushid", jpushid);
		NameValuePair pair_timestamp = new BasicNameValuePair("timestamp",
				timestamp);
		// app_key is appended as the thirteenth or fourteenth pair depending on whether loc is
		// sent.
		NameValuePair pair_app_key = new BasicNameValuePair("app_key", app_key);
		// Assigned in exactly one of the two branches below, so it is never left at this initial
		// null by the branching itself.
		String returnStr = null;

		// 没有定位坐标时不上传loc
		if (loc.equals("0.0,0.0")) {
			// When loc is exactly "0.0,0.0" the loc pair is dropped and fourteen pairs are posted;
			// loc must not be null here, because equals is called on it and would throw
			// NullPointerException.
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_sn,
					pair_uid, pair_pwd, pair_cpu, pair_ver, pair_model,
					pair_root, pair_imsi, pair_vcode, pair_vname, pair_sign,
					pair_timestamp, pair_app_key, pair_jpushid);
		} else {
			// Any other loc, including an empty string or "0,0", is sent as a fifteenth pair
			// between vname and sign.
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_sn,
					pair_uid, pair_pwd, pair_cpu, pair_ver, pair_model,
					pair_root, pair_imsi, pair_vcode, pair_vname, pair_loc,
					pair_sign, pair_timestamp, pair_app_key, pair_jpushid);
		}

		// Login reports a failed request through ErrorUtil like the other interactive endpoints
		// and returns null.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {
			// Parse failures from here on are printed and swallowed; the returned value then
			// depends on how far parsing got.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// data is read before the map is created, so a reply without a data object
					// returns null rather than an empty map.
					JSONObject data = jObject.getJSONObject("data");
					// From here a failing required key returns the map with only the keys stored
					// before it; callers cannot tell a partial map from a complete one.
					hmResult = new HashMap<String, Object>();
					// 获取返回值

					hmResult.put("name", data.getString("name"));
					// name, token, level and the other keys below are required; a missing one
					// throws and stops the copying at that key.
					hmResult.put("token", data.getString("token"));
					hmResult.put("level", data.getInt("level"));
					// The server's uuid field is stored under the key uid, so callers look it up
					// as uid.
					hmResult.put("uid", data.getString("uuid"));
					hmResult.put("api", data.getString("api"));
					// cpu is read back from the reply as an int, while the request sent it as a
					// string.
					hmResult.put("cpu", data.getInt("cpu"));
					hmResult.put("cid", data.getInt("cid"));
					hmResult.put("did", data.getInt("did"));
					// picsign, cfo, agent and form are stored as boxed Integers, so callers must
					// cast to Integer when reading them.
					hmResult.put("picsign", data.getInt("picsign"));
					hmResult.put("cfo", data.getInt("cfo"));
					// apps has leading and trailing whitespace removed before it is stored; other
					// strings are kept as sent.
					hmResult.put("apps", data.getString("apps").trim());
					hmResult.put("agent", data.getInt("agent"));
					hmResult.put("form", data.getInt("form"));

					// time goes through MyTools.timeStampFix and is stored as a boxed Long.
					long time = MyTools.timeStampFix(data.getLong("time"));
					hmResult.put("time", time);

					// 添加主框架配置
					hmResult.put("indexSlider", data.getString("indexSlider"));
					// indexShortcut, indexCategory and the other layout values are kept as the raw
					// strings the server sent; any JSON inside them is not parsed here.
					hmResult.put("indexShortcut",
							data.getString("indexShortcut"));
					// indexCategory is required; its absence throws and drops the remaining
					// configuration keys.
					hmResult.put("indexCategory",
							data.getString("indexCategory"));
					// The key itemCatgory is used as spelled for both the reply field and the map
					// key.
					hmResult.put("itemCatgory", data.getString("itemCatgory"));
					// indexMsgupdate is stored as text, like the other layout values.
					hmResult.put("indexMsgupdate",
							data.getString("indexMsgupdate"));
					// quitmode is the last required key; everything after it is optional.
					hmResult.put("quitmode", data.getInt("quitmode"));

					// extapi and extApi are checked separately and each is copied under its own
					// spelling, so the map may hold either, both or neither.
					if (data.has("extapi")) {
						hmResult.put("extapi", data.getString("extapi"));
					}
					// Stored under extApi exactly as received.
					if (data.has("extApi")) {
						hmResult.put("extApi", data.getString("extApi"));
					}
					// has() is true even when the value is JSON null, in which case getInt throws
					// and the remaining optional keys are not copied.
					if (data.has("memosign")) {
						hmResult.put("memosign", data.getInt("memosign"));
					}
					// gps is copied as an Integer only when the key exists.
					if (data.has("gps")) {
						hmResult.put("gps", data.getInt("gps"));
					}
					// 添加配置
					if (data.has("titleset"))
						hmResult.put("titleset", data.getString("titleset"));
					// tabset is copied as raw text when present, like titleset above.
					if (data.has("tabset"))
						hmResult.put("tabset", data.getString("tabset"));
					// ssl is copied only when present and its text is non-empty, so an empty ssl
					// leaves the key absent exactly as if the server had omitted it.
					if (data.has("ssl")) {
						// getString is called twice on the same key; both calls return the same
						// text.
						if (!data.getString("ssl").equals("")) {
							hmResult.put("ssl", data.getString("ssl"));
						}
					}
					// collectmode is the final optional key; when absent the map simply has no
					// collectmode entry.
					if (data.has("collectmode"))
						hmResult.put("collectmode", data.getInt("collectmode"));

				}

			} catch (JSONException e) {
				// A partial map built before the failure is still returned below.
				e.printStackTrace();
			}
		}

		// Null, a partly filled map or the full map, as traced above.
		return hmResult;
	}

	/**
	 * 
	 * 考勤打卡
	 * 
	 * @param ctx
	 * @param type
	 *            打卡类型，0按时间打卡，1按地点打卡
	 * @param addr
	 *            打卡的地址描述
	 * @param loc
	 *            经纬度坐标，用,分割
	 * @param offline
	 *            是否为离线数据，0为在线数据，1为离线数据
	 * @param offtime
	 *            离线时的时间戳，offline等于1时候需要
	 * @param data
	 *            base64处理的图片二进制数据
	 * @return
	 */
	public static HashMap<String, Object> clockCheck(Context ctx, int type,
			String addr, String loc, int offline, long offtime, String data,
			String dataremark) {
		// The call and three of its inputs are logged through MLog; the photo data and remark are
		// not logged.
		MLog.i(TAG, "调用接口:clockCheck");
		MLog.i(TAG, "addr:" + addr);
		MLog.i(TAG, "loc:" + loc);
		MLog.i(TAG, "offline:" + offline);
		// The path clock/check is appended to SERVER_URL.
		String url = SERVER_URL + "clock/check";
		// On a failed request this becomes a map holding outtime instead of staying null.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// addr and loc are sent as given, with no check for emptiness.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// offline goes out as "0" or "1" text.
		NameValuePair pair_offline = new BasicNameValuePair("offline", offline
				+ "");
		// offtime is sent on every path below, even for online punches where offline is 0, as the
		// decimal text of the long.
		NameValuePair pair_offtime = new BasicNameValuePair("offtime", offtime
				+ "");
		// Built even when data is empty; it is only used by the branches that send a photo.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// Built unconditionally; the branches below decide whether it is sent.
		NameValuePair pair_dataremark = new BasicNameValuePair("dataremark",
				dataremark);
		// Assigned by exactly one of the four checks below.
		String returnStr = null;

		// The photo and its remark decide which pairs are posted. When both are present both are
		// sent, when neither is present neither is sent, and when only one is present it is sent
		// alone.
		if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(dataremark)) {
			// 两者都不为空时，一起发送
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_type,
					pair_addr, pair_loc, pair_offline, pair_offtime, pair_data,
					pair_dataremark);
		}

		// TextUtils.isEmpty treats null and "" alike, so a null photo or remark behaves exactly
		// like an empty one.
		if (TextUtils.isEmpty(data) && TextUtils.isEmpty(dataremark)) {
			// Only the five base pairs, type, addr, loc, offline and offtime, are posted in this
			// case.
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_type,
					pair_addr, pair_loc, pair_offline, pair_offtime);
		}

		// The four checks are mutually exclusive and together cover every combination, so exactly
		// one post is sent per call.
		if (!TextUtils.isEmpty(data) && TextUtils.isEmpty(dataremark)) {
			// The photo goes out as the sixth pair with no remark pair.
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_type,
					pair_addr, pair_loc, pair_offline, pair_offtime, pair_data);
		}

		// Example: data "" and dataremark "late" posts the five base pairs plus dataremark only.
		if (TextUtils.isEmpty(data) && !TextUtils.isEmpty(dataremark)) {
			returnStr = DataRequestUtil.getInstance().post(url, ctx, pair_type,
					pair_addr, pair_loc, pair_offline, pair_offtime, pair_dataremark);
		}

		// A failed request here does not show ERR_NET_FAIL; it returns a map with outtime set to
		// true, so callers must check that key before reading default.
		if (null == returnStr) {
			// 如果没能获取到，标记为超时
			hmResult = new HashMap<String, Object>();
			// outtime is a boxed Boolean and is the only key in this map.
			hmResult.put("outtime", true);
		} else {
			// The raw reply is logged in full before it is parsed.
			MLog.i(TAG, "clockCheck，获取到的数据是：" + returnStr);
			// Parse failures below are logged through MLog and then swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read, so a reply without default returns an empty
					// map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object here.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
					// Logged only after default has been stored.
					MLog.i(TAG, "调用接口:clockCheck成功");
				}

			} catch (JSONException e) {
				// The caller then receives the empty map created above, or null if parsing failed
				// earlier.
				MLog.e(TAG, "调用接口:clockCheck出错");
				e.printStackTrace();
			}
		}

		// Null for a zero ret or an early parse failure, a map with outtime for a failed request,
		// otherwise a map with default or an empty map.
		return hmResult;
	}

	/**
	 * 获取打卡记录
	 * 
	 * @param ctx
	 * @param type
	 *            返回的数据类型，0返回被考勤人的数据，1返回考勤人的数据
	 * @param uuid
	 *            uuid，返回数据时必须有此参数，返回用户本人的记录时可以为空
	 * @param month
	 *            查询记录的时间，格式是2014-05
	 * @return
	 */
	public static HashMap<String, Object> clockRec(Context ctx, int type,
			String uuid, String month) {
		// The path clock/rec is appended to SERVER_URL.
		String url = SERVER_URL + "clock/rec";
		// Stays null unless a non-zero ret is received.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// The uuid pair is sent even when uuid is empty.
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		NameValuePair pair_month = new BasicNameValuePair("month", month);
		// All three pairs are sent as a GET.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_type, pair_uuid, pair_month);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be an object holding break, abnormal, leave and preleave.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// getString renders a JSON array as its JSON text, so stripping [, ] and
					// double quotes turns ["3","15"] into 3,15, a comma-separated string; an empty
					// array becomes "".
					hmResult.put("break", dataJsonObj.getString("break")
							.replace("[", "").replace("]", "").replace("\"", ""));
					// abnormal is flattened the same way as break.
					hmResult.put("abnormal", dataJsonObj.getString("abnormal")
							.replace("[", "").replace("]", "")
							.replace("\"", ""));
					// leave is flattened the same way.
					hmResult.put("leave",
							dataJsonObj.getString("leave").replace("[", "")
									.replace("]", "").replace("\"", ""));
					// preleave is the last of the four flattened fields.
					hmResult.put("preleave",
							dataJsonObj.getString("preleave").replace("[", "")
									.replace("]", "").replace("\"", ""));

					// A field that is JSON null comes back from getString as the text null, which
					// the stripping leaves intact, so it is replaced by "" here.
					if (hmResult.get("break") == null
							|| hmResult.get("break").equals("null")) {
						hmResult.put("break", "");
					}
					// Same normalisation for abnormal.
					if (hmResult.get("abnormal") == null
							|| hmResult.get("abnormal").equals("null")) {
						hmResult.put("abnormal", "");
					}
					// Same normalisation for leave.
					if (hmResult.get("leave") == null
							|| hmResult.get("leave").equals("null")) {
						hmResult.put("leave", "");
					}
					// After these four checks each key holds a comma-separated list or an empty
					// string.
					if (hmResult.get("preleave") == null
							|| hmResult.get("preleave").equals("null")) {
						hmResult.put("preleave", "");
					}

				}

			} catch (JSONException e) {
				// A missing field leaves the map with only the fields read before it, without the
				// null normalisation.
				e.printStackTrace();
			}
		}

		// Null, a partial map or the four normalised strings.
		return hmResult;
	}

	/**
	 * 下级查询
	 * 
	 * @param ctx
	 * @param id
	 *            指定的id，返回数据时必须有此参数，返回用户本人的数据时可以为空
	 * @param limit
	 *            返回数据的层级，返回1级同级，返回2级下属
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> userStuff(Context ctx,
			int id, int limit) {
		// The path user/stuff is appended to SERVER_URL.
		String url = SERVER_URL + "user/stuff";
		// Stays null on failure; an empty list means the server returned no entries.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// limit is always sent as decimal text.
		NameValuePair pair_limit = new BasicNameValuePair("limit", limit + "");
		// Set by one of the two branches below.
		String returnStr = null;

		// -1 is the marker for no id: the id pair is then omitted and only limit is sent; any
		// other value, including 0, is sent as id.
		if (id != -1) {
			// 返回数据时必须有此参数，返回用户本人的数据时可以为空
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id,
					pair_limit);
		} else {
			// 返回数据的层级，返回1级同级，返回2级下属
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_limit);
		}

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a data value that is not an array yields an
					// empty list.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array here.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("type", tem.getInt("type"));
						// uuid and uid are each optional per element, so a map may hold either,
						// both or neither; type and name are required and throw when missing.
						if (tem.has("uuid")) {
							hmTemp.put("uuid", tem.getString("uuid"));
						}
						// uid is stored as an Integer while uuid is stored as a String.
						if (tem.has("uid")) {
							hmTemp.put("uid", tem.getInt("uid"));
						}
						// name is read last and is required.
						hmTemp.put("name", tem.getString("name"));

						// Added only after all its keys are read, so a failing element is not
						// added.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 
	 * 考勤申诉(打卡申诉)
	 * 
	 * @param ctx
	 * @param cid
	 *            申诉记录的id
	 * @param loc
	 *            当前的经纬度坐标，用,分割
	 * @param addr
	 *            当前位置的描述
	 * @param data
	 *            base64处理的图片二进制数据
	 * @param reason
	 *            申诉原因
	 * @return
	 */
	public static HashMap<String, Object> clockComplainAdd(Context ctx,
			int cid, String loc, String addr, String data, String reason) {
		// Logs the call name through MLog.
		MLog.i(TAG, "调用接口:clockComplainAdd");
		// The path clock/complain/add is appended to SERVER_URL.
		String url = SERVER_URL + "clock/complain/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// Logs cid, loc, addr and reason; the image data is not logged.
		MLog.i(TAG, "输入参数：cid:" + cid + ",loc:" + loc + ",addr:" + addr
				+ ",reason:" + reason);
		// 封装参数
		NameValuePair pair_cid = new BasicNameValuePair("cid", cid + "");
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// data is built into a pair even when empty.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// reason is sent as given.
		NameValuePair pair_reason = new BasicNameValuePair("reason", reason);

		// All five pairs are posted, even when data or reason is empty.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_cid, pair_loc, pair_addr, pair_data, pair_reason);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {
			// The raw reply is logged before parsing.
			MLog.i(TAG, "clockComplainAdd，获取到的数据是：" + returnStr);
			// Parse failures are logged through MLog and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read, so a reply without default yields an empty map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					Integer def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer, the same type the int-based methods
					// store.
					hmResult.put("default", def);
					// Logged only after default has been stored.
					MLog.i(TAG, "调用接口:clockComplainAdd成功");
				}

			} catch (JSONException e) {
				// The caller then receives the empty map or null.
				MLog.e(TAG, "调用接口:clockComplainAdd出错");
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取指定第page页的历史申诉记录列表
	 * 
	 * @param ctx
	 * @param page
	 *            页码，从0开始
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> clockComplainResult(
			Context ctx, int page) {
		// The path clock/complain/result is appended to SERVER_URL.
		String url = SERVER_URL + "clock/complain/result";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// page is sent as decimal text as the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_page);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a non-array data yields an empty list.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per element; maps are not shared between list entries.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						long time = MyTools.timeStampFix(tem.getLong("time"));
						// time is normalised through MyTools.timeStampFix and stored as a Long,
						// while result, type and status stay as the server's ints.
						hmTemp.put("time", time);
						hmTemp.put("result", tem.getInt("result"));
						hmTemp.put("type", tem.getInt("type"));
						hmTemp.put("status", tem.getInt("status"));
						// Added only after all four keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取待处理的申诉列表
	 * 
	 * @param ctx
	 * @param page
	 *            页码，从0开始
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> clockComplainList(
			Context ctx, int page) {
		// The path clock/complain/list is appended to SERVER_URL.
		String url = SERVER_URL + "clock/complain/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// page is sent as decimal text.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_page);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per element.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						long time = MyTools.timeStampFix(tem.getLong("time"));
						// time is read before any key is stored, so a bad time aborts the element
						// before its map gets any entries; the map joins the list only at the end.
						hmTemp.put("cid", tem.getInt("cid"));
						hmTemp.put("name", tem.getString("name"));
						hmTemp.put("type", tem.getInt("type"));
						// The normalised time is stored as a Long.
						hmTemp.put("time", time);

						// Added only after all four keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 查看申诉信息
	 * 
	 * @param ctx
	 * @param cid
	 *            申诉或被判决过的申诉id
	 * @return
	 */
	public static HashMap<String, Object> clockComplainDetail(Context ctx,
			int cid) {
		// The path clock/complain/detail is appended to SERVER_URL.
		String url = SERVER_URL + "clock/complain/detail";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_cid = new BasicNameValuePair("cid", cid + "");
		// cid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_cid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read; every field below is optional, so an empty map
					// is a valid result.
					hmResult = new HashMap<String, Object>();

					// data must be a JSON object; its absence leaves the map empty.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					if (!dataJsonObj.isNull("o_time")) {
						// isNull is true both for a missing key and for a JSON null value, so each
						// field here is optional and an absent one simply leaves its key out of
						// the map.
						long time = MyTools.timeStampFix(dataJsonObj
								.getLong("o_time"));
						// The normalised time is stored as a Long.
						hmResult.put("o_time", time);
					}

					// o_mode is copied as an Integer when present and non-null.
					if (!dataJsonObj.isNull("o_mode")) {
						int o_mode;
						o_mode = dataJsonObj.getInt("o_mode");
						// Stored as a boxed Integer.
						hmResult.put("o_mode", o_mode);
					}
					// o_loc is copied as text.
					if (!dataJsonObj.isNull("o_loc")) {
						String o_loc;
						o_loc = dataJsonObj.getString("o_loc");
						// Stored as a String.
						hmResult.put("o_loc", o_loc);
					}

					// o_addr is copied as text.
					if (!dataJsonObj.isNull("o_addr")) {
						String o_addr;
						o_addr = dataJsonObj.getString("o_addr");
						// Stored as a String.
						hmResult.put("o_addr", o_addr);
					}
					// c_loc is copied as text.
					if (!dataJsonObj.isNull("c_loc")) {
						String c_loc;
						c_loc = dataJsonObj.getString("c_loc");
						// Stored as a String.
						hmResult.put("c_loc", c_loc);
					}

					// c_addr is copied as text.
					if (!dataJsonObj.isNull("c_addr")) {
						String c_addr;
						c_addr = dataJsonObj.getString("c_addr");
						// Stored as a String.
						hmResult.put("c_addr", c_addr);
					}

					// The photo comes from photo when that is non-null, otherwise from c_photo;
					// either way it is stored under c_photo, so callers read a single key.
					if (!dataJsonObj.isNull("photo")) {
						String c_photo;
						c_photo = dataJsonObj.getString("photo");
						// Stored under c_photo even though the source field is photo.
						hmResult.put("c_photo", c_photo);
					} else if (!dataJsonObj.isNull("c_photo")) {
						String photo;
						photo = dataJsonObj.getString("c_photo");
						// Stored under the same c_photo key.
						hmResult.put("c_photo", photo);
					}

					// c_reason is the last optional field.
					if (!dataJsonObj.isNull("c_reason")) {
						String c_reason;
						c_reason = dataJsonObj.getString("c_reason");
						// Stored as a String.
						hmResult.put("c_reason", c_reason);
					}

				}

			} catch (JSONException e) {
				// A type mismatch in any field leaves the fields read before it.
				e.printStackTrace();
			}
		}

		// Null, or a map holding only the fields the server supplied.
		return hmResult;
	}

	/**
	 * 打卡申诉判决
	 * 
	 * @param ctx
	 * @param cid
	 *            申诉记录的id
	 * @param result
	 *            判决的结果
	 * @return
	 */
	public static HashMap<String, Object> clockComplainJudge(Context ctx,
			int cid, int result) {
		// The path clock/complain/judge is appended to SERVER_URL.
		String url = SERVER_URL + "clock/complain/judge";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_cid = new BasicNameValuePair("cid", cid + "");
		// result is sent as decimal text.
		NameValuePair pair_result = new BasicNameValuePair("result", result
				+ "");
		// The judgement is sent as a GET with cid and result.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_cid, pair_result);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read, so a missing default yields an empty map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取请假/任务的列表
	 * 
	 * @param ctx
	 * @param mode
	 *            模式，1为请假，2为任务
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> lvList(Context ctx,
			int mode) {
		// The path lv/list is appended to SERVER_URL.
		String url = SERVER_URL + "lv/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// mode is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_mode);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per element.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("name", tem.getString("name"));
						// id, type and status are Integers; name and content are Strings.
						hmTemp.put("id", tem.getInt("id"));
						// type is required.
						hmTemp.put("type", tem.getInt("type"));
						// content is kept as raw text.
						hmTemp.put("content", tem.getString("content"));
						// status is read last and is required.
						hmTemp.put("status", tem.getInt("status"));
						// Added only after all five keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取请假/任务的详细信息
	 * 
	 * @param ctx
	 * @param id
	 *            请假信息id
	 * @return
	 */
	public static HashMap<String, Object> lvDetail(Context ctx, int id) {
		// The path lv/detail is appended to SERVER_URL.
		String url = SERVER_URL + "lv/detail";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// id is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();

					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					hmResult.put("name", dataJsonObj.getString("name"));
					// All nine fields read below are required.
					hmResult.put("id", dataJsonObj.getInt("id"));
					// type is stored as an Integer.
					hmResult.put("type", dataJsonObj.getInt("type"));
					// content is stored as raw text.
					hmResult.put("content", dataJsonObj.getString("content"));
					// status is stored as an Integer.
					hmResult.put("status", dataJsonObj.getInt("status"));
					// mark is required even when the user left it empty.
					hmResult.put("mark", dataJsonObj.getString("mark"));
					// time is normalised through MyTools.timeStampFix and stored as a Long.
					long time = MyTools.timeStampFix(dataJsonObj
							.getLong("time"));
					// Stored before statuscn and reason, so a missing statuscn still leaves time
					// in the map.
					hmResult.put("time", time);
					// statuscn is stored as text.
					hmResult.put("statuscn", dataJsonObj.getString("statuscn"));
					// reason is the last required field.
					hmResult.put("reason", dataJsonObj.getString("reason"));

				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all nine fields.
		return hmResult;
	}

	/**
	 * 请假申请
	 * 
	 * @param ctx
	 * @param type
	 *            请假的类型
	 * @param mode
	 *            请假的模式，0为整天，1为时段
	 * @param begin
	 *            开始时间的时间戳
	 * @param end
	 *            结束时间的时间戳
	 * @param mark
	 *            备注
	 * @return
	 */
	public static HashMap<String, Object> lvSubmit(Context ctx, int type,
			int mode, long begin, long end, String mark) {
		// The path lv/submit is appended to SERVER_URL.
		String url = SERVER_URL + "lv/submit";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// mode is sent as decimal text.
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// begin and end go out as the decimal text of the longs, with no unit conversion here.
		NameValuePair pair_begin = new BasicNameValuePair("begin", begin + "");
		// end is formatted the same way as begin.
		NameValuePair pair_end = new BasicNameValuePair("end", end + "");
		// mark is sent as given.
		NameValuePair pair_mark = new BasicNameValuePair("mark", mark);
		// The submission is sent as a GET with five pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_type, pair_mode, pair_begin, pair_end, pair_mark);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 请假申请的判决
	 * 
	 * @param ctx
	 * @param cid
	 *            请假id
	 * @param result
	 *            判决结果，2为通过，3为不通过
	 * @param reason
	 *            判决的理由
	 * @return
	 */
	public static HashMap<String, Object> lvJudge(Context ctx, int cid,
			int result, String reason) {
		// The path lv/judge is appended to SERVER_URL.
		String url = SERVER_URL + "lv/judge";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_cid = new BasicNameValuePair("cid", cid + "");
		// result is sent as decimal text.
		NameValuePair pair_result = new BasicNameValuePair("result", result
				+ "");
		// reason is sent as given.
		NameValuePair pair_reason = new BasicNameValuePair("reason", reason);
		// Sent as a GET with cid, result and reason.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_cid, pair_result, pair_reason);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 取消请假记录
	 * 
	 * @param ctx
	 * @param id
	 *            请假id
	 * @return
	 */
	public static HashMap<String, Object> lvCancel(Context ctx, int id) {
		// The path lv/cancel is appended to SERVER_URL.
		String url = SERVER_URL + "lv/cancel";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// id is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取请假的类型
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> lvTypes(Context ctx) {
		// The path lv/types is appended to SERVER_URL.
		String url = SERVER_URL + "lv/types";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported, null is returned and the cached preference is left
		// unchanged.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before either data shape is read, so a failure in locating the array
					// returns an empty list.
					alResult = new ArrayList<HashMap<String, Object>>();

					// list格式(含[]与不含[]两种可能)
					JSONArray dataArray;
					// The raw reply text is searched for types, not only the parsed keys: if it
					// appears, data must be an object holding a types array, otherwise data itself
					// must be the array; {"data":{"types":[...]}} takes the first path and
					// {"data":[...]} the second.
					if (returnStr.contains("types")) {
						JSONObject dataJsonObj = jObject
								.getJSONObject("data");
						// Throws when data is not an object or has no types array.
						dataArray = dataJsonObj.getJSONArray("types");
					} else {
						// Throws when data is not an array.
						dataArray = jObject.getJSONArray("data");
					}

					// 保存json数据
					SharedPreferences.Editor editor = SP.getSpEdit(ctx);
					// The whole reply string, not the parsed list, is stored under leave_types, so
					// readers of that preference must parse the JSON again, handling both shapes.
					editor.putString("leave_types", returnStr);
					// commit writes synchronously and its boolean result is ignored; the cache is
					// written before the elements are read, so it is updated even if an element
					// later fails.
					editor.commit();

					// The loop reads whichever array was selected above.
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per element.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("num", tem.getInt("num"));
						// num is an Integer and text a String.
						hmTemp.put("text", tem.getString("text"));

						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty list, a partial list or the full list.
		return alResult;
	}

	/**
	 * 用户第一次打卡时候提交新客户
	 * 
	 * @param ctx
	 * @param loc
	 *            经纬度坐标，用,分割
	 * @param addr
	 *            地址描述
	 * @param mark
	 *            如跟进或者拜访，用户的描述
	 * @param type
	 *            客户的具体拜访点的类型
	 * @return
	 */
	public static HashMap<String, Object> uploadNewclient(Context ctx,
			String loc, String addr, String mark, String type) {
		// The path upload/newclient is appended to SERVER_URL.
		String url = SERVER_URL + "upload/newclient";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// mark is sent as given.
		NameValuePair pair_mark = new BasicNameValuePair("mark", mark);
		// type is already a String and is sent unchanged.
		NameValuePair pair_type = new BasicNameValuePair("type", type);
		// Sent as a GET with four pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_loc, pair_addr, pair_mark, pair_type);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int result = dataJsonObj.getInt("result");
					// result is stored as an Integer.
					hmResult.put("result", result);
					// msg is stored as text.
					String msg = dataJsonObj.getString("msg");
					// Stored before obid is read.
					hmResult.put("msg", msg);
					// obid is read as text even when the server sends a number.
					String obid = dataJsonObj.getString("obid");
					// The last of the three required fields.
					hmResult.put("obid", obid);

				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or result, msg and obid.
		return hmResult;
	}

	/**
	 * 获取打卡相关的所有信息
	 * 
	 * @param ctx
	 * @param type
	 *            需要一次获取信息时候，type为-1
	 * @return
	 */
	public static HashMap<String, Object> clockRechecklog(Context ctx, int type) {
		// The path clock/rechecklog is appended to SERVER_URL.
		String url = SERVER_URL + "clock/rechecklog";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// type is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_type);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/*************************** 一些公用辅助接口, 不提供ctx *************************************/
	/**
	 * 解析推送
	 * 
	 * @param jsonText
	 * @return
	 */
	public static PushBean getPushBean(String jsonText) {
		// Parses a push payload already in hand; no request is made and no Context is needed.
		MLog.i(TAG, "调用接口:getPushBean");

		// null and "" both return null before any parsing is attempted.
		if (TextUtils.isEmpty(jsonText)) {
			// Logged at error level through MLog.
			MLog.e(TAG, "getPush--TextUtils.isEmpty(jsonText)");
			return null;
		}

		// Stays null unless every required field is read.
		PushBean pb = null;
		// A parse failure anywhere returns null.
		try {
			JSONObject jo = new JSONObject(jsonText);

			// type, body, extra and time are required; a missing one throws before the bean
			// exists, so the result is null.
			int typeIntr = jo.getInt("type");
			// body is kept as text.
			String bodyStr = jo.getString("body");
			// extra is kept as raw text and is not parsed here.
			String extraStr = jo.getString("extra");
			// time goes through MyTools.timeStampFix before being stored.
			long sendtime = MyTools.timeStampFix(jo.getLong("time"));
			// id defaults to 0.
			int id = 0;
			// isNull covers both a missing id and a JSON null id, so either case keeps the default
			// of 0.
			if (!jo.isNull("id"))
				id = jo.getInt("id");

			// Built only after every field has been read, so the result is either fully populated
			// or null.
			pb = new PushBean();
			// The fields are copied in one pass.
			pb.setType(typeIntr);
			pb.setBody(bodyStr);
			pb.setExtra(extraStr);
			pb.setTime(sendtime);
			pb.setId(id);
			// Logged only when the bean is complete.
			MLog.i(TAG, "调用接口:getPushBean成功");
		} catch (JSONException e) {
			// pb is still null here.
			MLog.e(TAG, "调用接口:getPushBean出错");
			e.printStackTrace();
		}

		// A complete bean or null.
		return pb;
	}

	/**
	 * 上报经纬度
	 * 
	 * @param context
	 * @param city
	 * @param loc
	 * @param addr
	 * @param type
	 * @return
	 */
	public static HashMap<String, Object> userLoc(Context context, String city,
			String loc, String addr, int battery, int type, int speed,
			int accuracy) {
		// The path user/loc is appended to SERVER_URL.
		String url = SERVER_URL + "user/loc";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_city = new BasicNameValuePair("city", city);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// battery is sent as decimal text.
		NameValuePair pair_battery = new BasicNameValuePair("battery", battery
				+ "");
		// type is sent as decimal text.
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// speed is sent as decimal text.
		NameValuePair pair_speed = new BasicNameValuePair("speed", speed + "");
		// accuracy is sent as decimal text.
		NameValuePair pair_accuracy = new BasicNameValuePair("accuracy",
				accuracy + "");
		// Sent as a GET with seven pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, context,
				pair_city, pair_loc, pair_addr, pair_battery, pair_type,
				pair_speed, pair_accuracy);

		// 没能获取到时不提示
		if (null != returnStr) {

			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 返回null
					return null;

				} else {
					// A zero ret returns null without reading or reporting errno, unlike most
					// endpoints; this method reports nothing to the user on any path.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

					// time is normalised through MyTools.timeStampFix.
					long time = MyTools.timeStampFix(dataJsonObj
							.getLong("time"));
					// Stored as a Long after default.
					hmResult.put("time", time);
				}

			} catch (JSONException e) {
				// The map keeps default if only time failed.
				e.printStackTrace();
			}
		}
		// Null, a map with default only, or default and time.
		return hmResult;
	}

	/**
	 * 获取个推心跳频率
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, Object> userRintv(Context context) {
		// The path user/rintv is appended to SERVER_URL.
		String url = SERVER_URL + "user/rintv";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, context);

		// 没能获取到时不提示
		if (null != returnStr) {

			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently, without reading errno.
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int intv = dataJsonObj.getInt("intv");
					// intv is stored as a boxed Integer.
					hmResult.put("intv", intv);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}
		// Null, an empty map or a map holding intv.
		return hmResult;
	}

	/**
	 * 获取超市货柜列表
	 * 
	 * @param ctx
	 * @param page
	 * @param type
	 *            列表页类型取值： 0所有拜访点，1自己的拜访点
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> storeList(Context ctx,
			int page, int type) {
		// The path store/list is appended to SERVER_URL.
		String url = SERVER_URL + "store/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// type is sent as decimal text.
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");

		// Sent as a GET with page and type.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_page, pair_type);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per element, in server order.
					for (int i = 0; i < len; i++) {
						// Each element must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per element.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("stuuid", tem.getString("stuuid"));
						// shname is stored as text.
						hmTemp.put("shname", tem.getString("shname"));
						// sttime is normalised through MyTools.timeStampFix and stored as a Long.
						hmTemp.put("sttime",
								MyTools.timeStampFix(tem.getLong("sttime")));
						// type and status are Integers.
						hmTemp.put("type", tem.getInt("type"));
						// status is required.
						hmTemp.put("status", tem.getInt("status"));
						// status_cn is stored as text.
						hmTemp.put("status_cn", tem.getString("status_cn"));
						// content is stored as raw text.
						hmTemp.put("content", tem.getString("content"));
						// date is kept as the server's text and is not converted.
						hmTemp.put("date", tem.getString("date"));
						// Added only after all eight keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the elements added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 上报超市货柜客户核对信息
	 * 
	 * @param ctx
	 * @param shid
	 * @param loc
	 * @param addr
	 * @param person
	 * @return
	 */
	public static HashMap<String, Object> storeAdd(Context ctx, int shid,
			String loc, String addr, int person, String content) {
		// The path store/add is appended to SERVER_URL.
		String url = SERVER_URL + "store/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_shid = new BasicNameValuePair("shid", shid + "");
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// person is sent as decimal text.
		NameValuePair pair_person = new BasicNameValuePair("person", person
				+ "");
		// content is sent as given.
		NameValuePair pair_content = new BasicNameValuePair("content", content);

		// Sent as a GET with five pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_shid, pair_loc, pair_addr, pair_person, pair_content);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取超市拜访点的图片列表(用作陈列信息录入时候回显用)
	 * 
	 * @param ctx
	 * @param stuuid
	 *            点的UUID
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> storePhoto(Context ctx,
			String stuuid) {
		// The path store/photo is appended to SERVER_URL.
		String url = SERVER_URL + "store/photo";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_stuuid = new BasicNameValuePair("stuuid", stuuid);
		// stuuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_stuuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();
					// data must be an object here, unlike endpoints whose data is itself the
					// array.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					// photos inside data must be an array; its absence yields the empty list.
					JSONArray jsonArr = dataJsonObj.getJSONArray("photos");
					// list格式(含[]与不含[]两种可能)
					int len = jsonArr.length();
					// One map per photo, in server order.
					for (int i = 0; i < len; i++) {
						// Each photo must be an object.
						JSONObject jsonObjTemp = jsonArr.getJSONObject(i);
						// A fresh map per photo.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", jsonObjTemp.getInt("id"));
						// subtype is stored as an Integer.
						hmTemp.put("subtype", jsonObjTemp.getInt("subtype"));
						// 照片的类型中文名
						hmTemp.put("typename", jsonObjTemp.getString("typename"));
						// path is stored as text.
						hmTemp.put("path", jsonObjTemp.getString("path"));
						// thumb is stored as text.
						hmTemp.put("thumb", jsonObjTemp.getString("thumb"));
						// remark is required even when empty.
						hmTemp.put("remark", jsonObjTemp.getString("remark"));
						// 照片的名称，如可口可乐
						hmTemp.put("name", jsonObjTemp.getString("name"));
						// Added only after all seven keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the photos added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 添加超市拜访点的图片列表
	 * 
	 * @param ctx
	 * @param stuuid
	 * @param pname
	 * @param subtype
	 * @param remark
	 * @param type
	 * @param data
	 * @param addr
	 * @param loc
	 * @param time
	 * @param ret_all
	 * @return
	 */
	public static HashMap<String, Object> storePhotoAdd(Context ctx,
			String stuuid, String pname, String subtype, String remark,
			int type, String data, String addr, String loc, long time,
			int ret_all) {
		// The path store/photo/add is appended to SERVER_URL.
		String url = SERVER_URL + "store/photo/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_stuuid = new BasicNameValuePair("stuuid", stuuid);
		// 考核项（如有）对应的备注
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// type is sent as decimal text.
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// data is sent as given.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// time is sent as the decimal text of the long.
		NameValuePair pair_time = new BasicNameValuePair("time", time + "");
		// 0表示这张照片是在vie照片已经传完后的补传
		NameValuePair pair_ret_all = new BasicNameValuePair("ret_all", ret_all
				+ "");
		// 考核项名称
		NameValuePair pair_pname = new BasicNameValuePair("pname", pname);
		// 考核项类型
		NameValuePair pair_subtype = new BasicNameValuePair("subtype", subtype
				+ "");
		// Posted with ten pairs; subtype is already a String, so the + "" above only changes a
		// null into the text null.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_stuuid, pair_remark, pair_type, pair_data, pair_addr,
				pair_loc, pair_time, pair_ret_all, pair_pname, pair_subtype);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int pid = dataJsonObj.getInt("pid");
					// pid is stored as a boxed Integer.
					hmResult.put("pid", pid);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding pid.
		return hmResult;
	}

	/**
	 * 获取拜访点照片分类
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> storePhotoType(Context ctx) {
		// The path store/phototype is appended to SERVER_URL.
		String url = SERVER_URL + "store/phototype";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported, null is returned and the cached preference is left
		// unchanged.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently, without reading or reporting errno.
					return null;

				} else {
					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					// storeptype inside data must be an array; when it is missing the cache below
					// is not written.
					JSONArray dataJsonArray = dataJsonObj
							.getJSONArray("storeptype");

					// 保存json数据
					SharedPreferences.Editor editor = SP.getSpEdit(ctx);
					// The whole reply text is cached under visitshop_phototype, so readers must
					// parse it again and find storeptype inside data.
					editor.putString("visitshop_phototype", returnStr);
					// commit writes synchronously; the cache is updated before the elements are
					// read.
					editor.commit();

					// list格式(含[]与不含[]两种可能)
					int len = dataJsonArray.length();
					// One map per type, in server order.
					for (int i = 0; i < len; i++) {
						// Each type must be an object.
						JSONObject dateJsonTemp = dataJsonArray
								.getJSONObject(i);
						// A fresh map per type.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", dateJsonTemp.getInt("id"));
						// id is an Integer and name a String.
						hmTemp.put("name", dateJsonTemp.getString("name"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the types added before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty list, a partial list or the full list.
		return alResult;
	}

	/**
	 * 退出登录
	 * 
	 * @param context
	 * @param loc
	 * @param addr
	 * @return
	 */
	public static HashMap<String, Object> userQuit(Context context,
			String loc, String addr) {
		// The path user/quit is appended to SERVER_URL.
		String url = SERVER_URL + "user/quit";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_loc = new BasicNameValuePair("loc", "" + loc);
		// Prefixing "" turns a null addr into the text null, so the pair never carries a null
		// value; loc above is handled the same way.
		NameValuePair pair_addr = new BasicNameValuePair("addr", "" + addr);
		// Sent as a GET with loc and addr.
		String returnStr = DataRequestUtil.getInstance().get(url, context,
				pair_loc, pair_addr);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(context, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(context, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int status = dataJsonObj.getInt("status");
					// status is stored as a boxed Integer.
					hmResult.put("status", status);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}
		// Null, an empty map or a map holding status.
		return hmResult;
	}

	/**
	 * 根据cpu字符串返回芯片平台
	 * 
	 * @param context
	 * @param cpu
	 * @return
	 */
	public static HashMap<String, Object> userChipset(Context context, String cpu) {
		// The path user/chipset is appended to SERVER_URL.
		String url = SERVER_URL + "user/chipset";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_cpu = new BasicNameValuePair("cpu", cpu);
		// cpu is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, context,
				pair_cpu);

		// 没能获取到时不提示
		if (null != returnStr) {

			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently.
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					int spec = dataJsonObj.getInt("spec");
					// spec is stored as a boxed Integer.
					hmResult.put("spec", spec);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}
		// Null, an empty map or a map holding spec.
		return hmResult;
	}

	/**
	 * 个推回执
	 * 
	 * @param context
	 * @param type
	 * @param id
	 * @return
	 */
	public static HashMap<String, Object> pushCallback(Context context,
			int type, int id) {
		// The path push/callback is appended to SERVER_URL.
		String url = SERVER_URL + "push/callback";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// id is sent as decimal text.
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// Sent as a GET with type and id.
		String returnStr = DataRequestUtil.getInstance().get(url, context,
				pair_type, pair_id);

		// 没能获取到时不提示
		if (null != returnStr) {

			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently.
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObj.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}
		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 消息列表
	 * 
	 * @param ctx
	 * @param page
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> msgList(Context ctx,
			int page) {
		// The path msg/list is appended to SERVER_URL.
		String url = SERVER_URL + "msg/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;

		// 封装参数
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// page is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_page);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per message, in server order.
					for (int i = 0; i < len; i++) {
						// Each message must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per message.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", tem.getInt("id"));
						// title is stored as text.
						hmTemp.put("title", tem.getString("title"));
						// preview is stored as text.
						hmTemp.put("preview", tem.getString("preview"));
						// sender is stored as text.
						hmTemp.put("sender", tem.getString("sender"));
						// sendtime is kept as the server's text and does not go through
						// MyTools.timeStampFix, unlike the numeric time fields elsewhere.
						hmTemp.put("sendtime", tem.getString("sendtime"));
						// status is an Integer.
						hmTemp.put("status", tem.getInt("status"));
						// redot is read last and is required.
						hmTemp.put("redot", tem.getInt("redot"));
						// Added only after all seven keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the messages added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取用户设置
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, Object> userSetting(Context context) {
		// The path user/setting is appended to SERVER_URL.
		String url = SERVER_URL + "user/setting";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, context);

		// 没能获取到时不提示
		if (null != returnStr) {

			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently.
					return null;

				} else {
					// Created before data is read, so a missing data or mode yields an empty map.
					hmResult = new HashMap<String, Object>();
					// data is looked up separately for mode and ctype; both values are read before
					// either is stored.
					int mode = jObject.getJSONObject("data").getInt("mode");
					// If ctype is missing, mode is not stored either, because the puts come after
					// both reads.
					int ctype = jObject.getJSONObject("data").getInt("ctype");
					hmResult.put("mode", mode);
					// The map holds mode and ctype together or neither.
					hmResult.put("ctype", ctype);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}
		// Null, an empty map or a map holding mode and ctype.
		return hmResult;
	}

	/**
	 * 巡视接口
	 * 
	 * @param ctx
	 * @param object
	 * @param content
	 * @param person
	 * @param type
	 * @param addr
	 * @param loc
	 * @return
	 */
	public static HashMap<String, Object> patrolAdd(Context ctx, int object,
			String content, int person, int type, String addr, String loc) {
		// The path patrol/add is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// object is sent as decimal text.
		NameValuePair pair_object = new BasicNameValuePair("object", object
				+ "");
		// content is sent as given.
		NameValuePair pair_content = new BasicNameValuePair("content", content);
		// person is sent as decimal text.
		NameValuePair pair_person = new BasicNameValuePair("person", person
				+ "");
		// 0为巡视活动1为调查活动(调查接口)
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// Sent as a GET with six pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_object, pair_content, pair_person, pair_type, pair_addr,
				pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String uuid = dataJsonObject.getString("uuid");
					// uuid is stored as text.
					hmResult.put("uuid", uuid);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding uuid.
		return hmResult;
	}

	/**
	 * 巡视(调查)记录
	 * 
	 * @param ctx
	 * @param page
	 * @param type
	 *            列表色彩类型
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> patrolList(Context ctx,
			int page, int type) {
		// The path patrol/list is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;

		// 封装参数
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// type is sent as decimal text and is also copied into every element below.
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// Sent as a GET with page and type.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_page, pair_type);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per record, in server order.
					for (int i = 0; i < len; i++) {
						// Each record must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per record.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("uuid", tem.getString("uuid"));
						// oname is stored as text.
						hmTemp.put("oname", tem.getString("oname"));
						// date is kept as text.
						hmTemp.put("date", tem.getString("date"));
						// time is normalised through MyTools.timeStampFix.
						long time = MyTools.timeStampFix(tem.getLong("time"));
						// Stored as a Long.
						hmTemp.put("time", time);
						// type is required.
						hmTemp.put("type", tem.getInt("type"));
						// status is optional; a record without it has no status key.
						if (tem.has("status")) {
							// Stored as an Integer.
							hmTemp.put("status", tem.getInt("status"));
						}
						// content is optional as well.
						if (tem.has("content")) {
							// Stored as raw text.
							hmTemp.put("content", tem.getString("content"));
						}

						// 当前类型是巡视(0)或者调查(1)类型的
						hmTemp.put("finish_type", type);
						// Each record also carries finish_type, copied from the type argument
						// rather than from the reply, so every map in one list holds the same
						// value.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the records added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 巡视(调查)某一任务的信息
	 * 
	 * @param ctx
	 * @param uuid
	 * @return
	 */
	public static HashMap<String, Object> patrolInfo(Context ctx, String uuid) {
		// The path patrol/info is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/info";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// uuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String patroluuid = dataJsonObject.getString("uuid");
					// The reply's uuid is stored under uuid.
					hmResult.put("uuid", patroluuid);
					String oname = dataJsonObject.getString("oname");
					// oname is stored as text.
					hmResult.put("oname", oname);
					int type = dataJsonObject.getInt("type");
					// type is stored as an Integer.
					hmResult.put("type", type);
					String content = dataJsonObject.getString("content");
					// content is stored as raw text.
					hmResult.put("content", content);
					String date = dataJsonObject.getString("date");
					// date is stored as text.
					hmResult.put("date", date);
					int status = dataJsonObject.getInt("status");
					// status is stored as an Integer.
					hmResult.put("status", status);
					// 巡视开始的时间戳
					long start = dataJsonObject.getLong("start");
					// start is stored as the server's long without MyTools.timeStampFix, unlike
					// the time fields in most other methods.
					hmResult.put("start", start);
					// 如为0则显示未记录
					long end = dataJsonObject.getLong("end");
					// end is stored unchanged as well, so 0 stays 0.
					hmResult.put("end", end);
					String obloc = dataJsonObject.getString("obloc");
					// obloc is stored as text.
					hmResult.put("obloc", obloc);
					String obaddr = dataJsonObject.getString("obaddr");
					// obaddr is the last required field.
					hmResult.put("obaddr", obaddr);
				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all eleven fields.
		return hmResult;
	}

	/**
	 * 巡视(调查)获取任务内容(大分类、小分类)
	 * 
	 * @param ctx
	 * @param uuid
	 * @return
	 */
	public static HashMap<String, Object> patrolBrief(Context ctx, String uuid) {
		// The path patrol/brief is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/brief";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// uuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read; it receives the item list and three optional
					// header fields.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject
							.getJSONObject("data");
					// brief_data inside data must be an array; its absence leaves the map empty.
					JSONArray jsonArray = dataJsonObject
							.getJSONArray("brief_data");

					// One item map per entry, in server order.
					int length = jsonArray.length();
					// Collected separately and stored under list only after every item is read, so
					// a failing item leaves list absent.
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < length; i++) {
						// Each item must be an object.
						JSONObject jObjectTemp = jsonArray.getJSONObject(i);
						// A fresh map per item.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// property is required.
						hmTemp.put("property", jObjectTemp.getInt("property"));
						// A missing or JSON null name is stored as "", so every item map has a
						// name key.
						if (!jObjectTemp.isNull("name")) {
							hmTemp.put("name", jObjectTemp.getString("name"));
						} else {
							// The empty-string default keeps callers free of null checks on name.
							hmTemp.put("name", "");
						}
						// content is defaulted the same way as name.
						if (!jObjectTemp.isNull("content")) {
							hmTemp.put("content",
									jObjectTemp.getString("content"));
						} else {
							// An empty string replaces a missing or null content.
							hmTemp.put("content", "");
						}

						// 是否必填此项，0为不需要1为需要
						hmTemp.put("required", jObjectTemp.getInt("required"));
						// Added only after all four keys are read.
						list.add(hmTemp);
					}
					// The item list is stored under the key list.
					hmResult.put("list", list);

					// 巡视才有这个字段
					if (dataJsonObject.has("id")) {
						// id is read only when present; has() is true even for JSON null, in which
						// case getInt throws and time and oname are not read.
						int id = dataJsonObject.getInt("id");
						// Stored as an Integer.
						hmResult.put("id", id);
					}
					// 巡视才有这个字段
					if (dataJsonObject.has("time")) {
						// 获取返回的值
						long time = MyTools.timeStampFix(dataJsonObject
								.getLong("time"));
						// time goes through MyTools.timeStampFix and is stored as a Long.
						hmResult.put("time", time);
					}
					// 巡视才有这个字段
					if (dataJsonObject.has("oname")) {
						// 获取返回的值
						String oname = dataJsonObject.getString("oname");
						// oname is stored as text.
						hmResult.put("oname", oname);
					}
				}

			} catch (JSONException e) {
				// The map keeps whatever was stored before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty map, a map with list, or list plus any header fields present.
		return hmResult;
	}

	/**
	 * 巡视(调查)获取当次任务已经录制的照片
	 * 
	 * @param ctx
	 * @param uuid
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> patrolPhoto(Context ctx,
			String uuid) {
		// The path patrol/photo is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/photo";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// uuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON object.
					JSONObject dataJsonObject = jObject
							.getJSONObject("data");
					// photos inside data must be an array.
					JSONArray dataArray = dataJsonObject
							.getJSONArray("photos");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per photo, in server order.
					for (int i = 0; i < len; i++) {
						// Each photo must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per photo.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", tem.getInt("id"));
						// name is stored as text.
						hmTemp.put("name", tem.getString("name"));
						// path is stored as text.
						hmTemp.put("path", tem.getString("path"));
						// thumb is stored as text.
						hmTemp.put("thumb", tem.getString("thumb"));
						// addr is stored as text.
						hmTemp.put("addr", tem.getString("addr"));
						// loc is stored as text.
						hmTemp.put("loc", tem.getString("loc"));
						// time is normalised through MyTools.timeStampFix.
						long time = MyTools.timeStampFix(tem.getLong("time"));
						// Stored as a Long.
						hmTemp.put("time", time);
						// Added only after all seven keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the photos added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 巡视(调查)结束该任务
	 * 
	 * @param ctx
	 * @param uuid
	 * @param addr
	 * @param loc
	 * @return
	 */
	public static HashMap<String, Object> patrolEnd(Context ctx, String uuid,
			String addr, String loc) {
		// The path patrol/end is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/end";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// Sent as a GET with uuid, addr and loc.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_addr, pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					// 0为终止巡视，1为通过巡视
					int result = dataJsonObject.getInt("result");
					// result is stored as a boxed Integer.
					hmResult.put("result", result);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding result.
		return hmResult;
	}

	/**
	 * 巡视(调查)提交回执内容
	 * 
	 * @param ctx
	 * @param uuid
	 * @param brief_data
	 *            经过json化处理的回执内容数组
	 * @return
	 */
	public static HashMap<String, Object> patrolBriefAdd(Context ctx,
			String uuid, String brief_data) {
		// The path patrol/brief/add is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/brief/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// brief_data is expected to be JSON text already; it is sent as a single string value.
		NameValuePair pair_brief_data = new BasicNameValuePair("brief_data",
				brief_data);
		// Sent as a GET with uuid and brief_data.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_brief_data);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					int id = dataJsonObject.getInt("id");
					// id is stored as a boxed Integer.
					hmResult.put("id", id);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding id.
		return hmResult;
	}

	/**
	 * 巡视 上传照片
	 * 
	 * @param ctx
	 * @param uuid
	 * @param remark
	 * @param data
	 * @param addr
	 * @param loc
	 * @param time
	 * @param ret_all
	 * @return
	 */
	public static HashMap<String, Object> patrolPhotoAdd(Context ctx,
			String uuid, String remark, String data, String addr, String loc,
			long time, int ret_all) {
		// The path patrol/photo/add is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/photo/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// remark is sent as given.
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// data is sent as given.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// time is sent as the decimal text of the long.
		NameValuePair pair_time = new BasicNameValuePair("time", time + "");
		// 0表示这张照片是在vie照片已经传完后的补传
		NameValuePair pair_ret_all = new BasicNameValuePair("ret_all", ret_all
				+ "");
		// Posted with seven pairs.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_uuid, pair_remark, pair_data, pair_addr, pair_loc,
				pair_time, pair_ret_all);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 有name或path时返回完整的照片信息
					if (dataJsonObject.has("name")
							|| dataJsonObject.has("path")) {
						// The presence of either name or path selects the full form, in which all
						// nine fields, name and path included, must exist.
						int id = dataJsonObject.getInt("id");
						hmResult.put("id", id);
						String uuidStr = dataJsonObject.getString("uuid");
						// uuid is stored as text.
						hmResult.put("uuid", uuidStr);
						String name = dataJsonObject.getString("name");
						// name is stored as text.
						hmResult.put("name", name);
						String remarkStr = dataJsonObject.getString("remark");
						// remark is stored as text.
						hmResult.put("remark", remarkStr);
						String path = dataJsonObject.getString("path");
						// path is stored as text.
						hmResult.put("path", path);
						String thumb = dataJsonObject.getString("thumb");
						// thumb is stored as text.
						hmResult.put("thumb", thumb);
						String addrStr = dataJsonObject.getString("addr");
						// addr is stored as text.
						hmResult.put("addr", addrStr);
						String locStr = dataJsonObject.getString("loc");
						// loc is stored as text.
						hmResult.put("loc", locStr);
						// time is normalised through MyTools.timeStampFix.
						long timeLong = MyTools.timeStampFix(dataJsonObject
								.getLong("time"));
						// Stored as a Long.
						hmResult.put("time", timeLong);
					} else {
						// 只返回id
						int id = dataJsonObject.getInt("id");
						// With neither name nor path the map holds only id.
						hmResult.put("id", id);
					}
				}
			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty map, a map with id only, or the full photo record.
		return hmResult;
	}

	/**
	 * 巡视(调查) 当前拜访点获取任务内容
	 *
	 * @param ctx
	 * @param type
	 * @param loc
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> patrolTarget(Context ctx,
																 int type, String loc) {
		// The path patrol/target is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/target";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;

		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);

		// Sent as a GET with type and loc.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_type, pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per target, in server order.
					for (int i = 0; i < len; i++) {
						// Each target must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per target.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("obid", tem.getInt("obid"));
						// obid is an Integer and target a String.
						hmTemp.put("target", tem.getString("target"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the targets added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 巡视(调查) 调查活动转让某人
	 * 
	 * @param ctx
	 * @param uuid
	 * @param uid
	 * @return
	 */
	public static HashMap<String, Object> patrolTranse(Context ctx,
			String uuid, int uid) {
		// The path patrol/transe is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/transe";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// uid is sent as decimal text.
		NameValuePair pair_uid = new BasicNameValuePair("uid", uid + "");
		// Sent as a GET with uuid and uid.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_uid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					// The local is named result but holds the reply's default field.
					int result = dataJsonObject.getInt("default");
					// Stored under the key default.
					hmResult.put("default", result);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 巡视(调查) 开始任务
	 * 
	 * @param ctx
	 * @param uuid
	 * @param addr
	 * @param loc
	 * @return
	 */
	public static HashMap<String, Object> patrolStart(Context ctx, String uuid,
			String addr, String loc) {
		// The path patrol/start is appended to SERVER_URL.
		String url = SERVER_URL + "patrol/start";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// Sent as a GET with uuid, addr and loc.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_addr, pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					int result = dataJsonObject.getInt("result");
					// result is stored as a boxed Integer.
					hmResult.put("result", result);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding result.
		return hmResult;
	}

	/**
	 * 获取费用申请列表
	 * 
	 * @param ctx
	 * @param mode
	 *            模式，0为申请列表，1为审核列表
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> feeList(Context ctx,
			int mode, int page) {
		// The path fee/list is appended to SERVER_URL.
		String url = SERVER_URL + "fee/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// page is sent as decimal text.
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// Sent as a GET with mode and page.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_mode, pair_page);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per request, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("name", tem.getString("name"));
						// id is an Integer.
						hmTemp.put("id", tem.getInt("id"));
						// date is a numeric timestamp here, normalised through
						// MyTools.timeStampFix and stored as a Long.
						hmTemp.put("date",
								MyTools.timeStampFix(tem.getLong("date")));
						// amount is kept as text, so no numeric rounding happens here.
						hmTemp.put("amount", tem.getString("amount"));
						// status is read last and is required.
						hmTemp.put("status", tem.getInt("status"));
						// Added only after all five keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取费用申请的详细信息
	 * 
	 * @param ctx
	 * @param id
	 * @param mode
	 * @return
	 */
	public static HashMap<String, Object> feeInfo(Context ctx, int id, int mode) {
		// The path fee/info is appended to SERVER_URL.
		String url = SERVER_URL + "fee/info";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// mode is sent as decimal text.
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// Sent as a GET with id and mode.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_id, pair_mode);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					if (dataJsonObject.has("remark")) {
						// remark, process, date and dname are optional header fields copied as
						// text when present.
						String remark = dataJsonObject.getString("remark");
						hmResult.put("remark", remark);
					}
					if (dataJsonObject.has("process")) {
						// Stored as text.
						String process = dataJsonObject.getString("process");
						hmResult.put("process", process);
					}
					if (dataJsonObject.has("date")) {
						// date is read as text here, unlike fee/list where it is a numeric
						// timestamp.
						String date = dataJsonObject.getString("date");
						hmResult.put("date", date);
					}
					if (dataJsonObject.has("dname")) {
						// dname is the last optional header field.
						String dname = dataJsonObject.getString("dname");
						hmResult.put("dname", dname);
					}

					// fee_data is mandatory; its absence throws and leaves the map with only the
					// header fields read so far.
					ArrayList<HashMap<String, Object>> feeDataList = new ArrayList<HashMap<String, Object>>();
					// Must be an array.
					JSONArray feeDataArray = dataJsonObject
							.getJSONArray("fee_data");
					// One map per fee item, in server order.
					int feeDatasize = feeDataArray.length();
					// Each item must be an object.
					for (int i = 0; i < feeDatasize; i++) {
						// A fresh map per item.
						JSONObject tem = feeDataArray.getJSONObject(i);
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("property", tem.getInt("property"));
						// name is stored as text.
						hmTemp.put("name", tem.getString("name"));
						// content is stored as text.
						hmTemp.put("content", tem.getString("content"));
						// required is stored as an Integer.
						hmTemp.put("required", tem.getInt("required"));
						// format is read last and is required.
						hmTemp.put("format", tem.getInt("format"));

						// Added only after all five keys are read.
						feeDataList.add(hmTemp);
					}
					// The item list is stored only after every item is read, so a failing item
					// leaves fee_data absent.
					hmResult.put("fee_data", feeDataList);

					// multijudge is optional; when it is absent the map has no multijudge key at
					// all rather than an empty list.
					if (dataJsonObject.has("multijudge")) {
						// Collected separately and stored only after every entry is read.
						ArrayList<HashMap<String, Object>> multijudgeList = new ArrayList<HashMap<String, Object>>();
						JSONArray multijudgeArray = dataJsonObject
								.getJSONArray("multijudge");
						// One map per approver entry, in server order.
						int multijudgeSize = multijudgeArray.length();
						for (int i = 0; i < multijudgeSize; i++) {
							// Each entry must be an object.
							JSONObject tem = multijudgeArray.getJSONObject(i);
							HashMap<String, Object> hmTemp = new HashMap<String, Object>();

							// 储存	list中的值
							hmTemp.put("cfoid", tem.getInt("cfoid"));
							// cfoname is stored as text.
							hmTemp.put("cfoname", tem.getString("cfoname"));
							// cfodname is stored as text.
							hmTemp.put("cfodname", tem.getString("cfodname"));

							// Added only after all three keys are read.
							multijudgeList.add(hmTemp);
						}
						// Stored under multijudge.
						hmResult.put("multijudge", multijudgeList);
					}
				}

			} catch (JSONException e) {
				// The map keeps whatever was stored before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty map, or the headers with fee_data and any multijudge list.
		return hmResult;
	}

	/**
	 * 提交费用申请
	 * 
	 * @param ctx
	 * @param remark
	 * @param date
	 * @param cfo
	 * @param fee_data
	 * @return
	 */
	public static HashMap<String, Object> feeAdd(Context ctx, String remark,
			long date, int cfo, String fee_data) {
		// The path fee/add is appended to SERVER_URL.
		String url = SERVER_URL + "fee/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// date is sent as the decimal text of the long.
		NameValuePair pair_date = new BasicNameValuePair("date", date + "");
		// Built even when cfo is -1; the branch below decides whether it is sent.
		NameValuePair pair_cfo = new BasicNameValuePair("cfo", cfo + "");
		// fee_data is sent as the caller's text.
		NameValuePair pair_fee_data = new BasicNameValuePair("fee_data",
				fee_data);
		// Set by one of the two branches below.
		String returnStr = null;

		// -1 marks no cfo: the cfo pair is omitted and three pairs are sent; any other value,
		// including 0, is sent between date and fee_data.
		if (cfo == -1) {
			// Sent as a GET with remark, date and fee_data.
			returnStr = DataRequestUtil.getInstance().get(url, ctx,
					pair_remark, pair_date, pair_fee_data);
		} else {
			// Sent as a GET with four pairs.
			returnStr = DataRequestUtil.getInstance().get(url, ctx,
					pair_remark, pair_date, pair_cfo, pair_fee_data);
		}
		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 提交日志内容
	 * 
	 * @param ctx
	 * @param content
	 *            经过base64处理的日志内容
	 * @return
	 */
	public static HashMap<String, Object> userLog(Context ctx, String content) {
		// The path user/log is appended to SERVER_URL.
		String url = SERVER_URL + "user/log";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_content = new BasicNameValuePair("content", content);
		// Posted rather than sent as a GET, with content as the only pair.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_content);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 删除费用申请
	 * 
	 * @param ctx
	 * @param id
	 * @return
	 */
	public static HashMap<String, Object> feeDelete(Context ctx, int id) {
		// The path fee/delete is appended to SERVER_URL.
		String url = SERVER_URL + "fee/delete";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// id is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 提交行程
	 * 
	 * @param ctx
	 * @param begin
	 *            行程开始时间
	 * @param end
	 *            行程结束时间
	 * @param dest
	 *            行程目的地
	 * @param mark
	 *            行程备注
	 * @return
	 */
	public static HashMap<String, Object> tripSubmit(Context ctx, long begin,
			long end, String dest, String mark) {
		// The path trip/submit is appended to SERVER_URL.
		String url = SERVER_URL + "trip/submit";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_begin = new BasicNameValuePair("begin", begin + "");
		// end is sent as the decimal text of the long, like begin.
		NameValuePair pair_end = new BasicNameValuePair("end", end + "");
		// dest is sent as given.
		NameValuePair pair_dest = new BasicNameValuePair("dest", dest);
		// mark is sent as given.
		NameValuePair pair_mark = new BasicNameValuePair("mark", mark);
		// Sent as a GET with four pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_begin, pair_end, pair_dest, pair_mark);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取某种类型的行程列表
	 * 
	 * @param ctx
	 * @param mode
	 *            模式，0为申请列表，1为审核列表
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> tripList(Context ctx,
			int mode) {
		// The path trip/list is appended to SERVER_URL.
		String url = SERVER_URL + "trip/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// mode is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_mode);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per trip, in server order.
					for (int i = 0; i < len; i++) {
						// Each trip must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per trip.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("name", tem.getString("name"));
						// id is an Integer.
						hmTemp.put("id", tem.getInt("id"));
						// content is stored as text.
						hmTemp.put("content", tem.getString("content"));
						// status is read last and is required.
						hmTemp.put("status", tem.getInt("status"));
						// Added only after all four keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the trips added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 查看行程详细信息
	 * 
	 * @param ctx
	 * @param id
	 * @return
	 */
	public static HashMap<String, Object> tripDetail(Context ctx, int id) {
		// The path trip/detail is appended to SERVER_URL.
		String url = SERVER_URL + "trip/detail";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// id is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					hmResult.put("name", dataJsonObject.getString("name"));
					// id is stored as an Integer.
					hmResult.put("id", dataJsonObject.getInt("id"));
					// content is stored as text.
					hmResult.put("content", dataJsonObject.getString("content"));
					// status is stored as an Integer.
					hmResult.put("status", dataJsonObject.getInt("status"));
					// dest is stored as text.
					hmResult.put("dest", dataJsonObject.getString("dest"));
					// mark is required even when empty.
					hmResult.put("mark", dataJsonObject.getString("mark"));
					// time is normalised through MyTools.timeStampFix.
					long time = MyTools.timeStampFix(dataJsonObject
							.getLong("time"));
					// Stored as a Long, the last field read.
					hmResult.put("time", time);

				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all seven fields.
		return hmResult;
	}

	/**
	 * 行程通过或者拒绝
	 * 
	 * @param ctx
	 * @param id
	 *            行程id
	 * @param result
	 *            判决结果，5为通过，6为拒绝
	 * @return
	 */
	public static HashMap<String, Object> tripJudge(Context ctx, int id,
			int result) {
		// The path trip/judge is appended to SERVER_URL.
		String url = SERVER_URL + "trip/judge";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// result is sent as decimal text.
		NameValuePair pair_result = new BasicNameValuePair("result", result
				+ "");
		// Sent as a GET with id and result.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_id,
				pair_result);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 费用申请审批
	 * 
	 * @param ctx
	 * @param id
	 * @param cfo
	 * @param result
	 * @param feedback
	 * @return
	 */
	public static HashMap<String, Object> feeJudge(Context ctx, int id,
			int cfo, int result, String feedback) {
		// The path fee/judge is appended to SERVER_URL.
		String url = SERVER_URL + "fee/judge";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_id = new BasicNameValuePair("id", id + "");
		// cfo is sent whatever its value, -1 included, unlike feeAdd, which drops it for -1.
		NameValuePair pair_cfo = new BasicNameValuePair("cfo", cfo + "");
		// result is sent as decimal text.
		NameValuePair pair_result = new BasicNameValuePair("result", result
				+ "");
		// feedback is sent as given.
		NameValuePair pair_feedback = new BasicNameValuePair("feedback",
				feedback);
		// Sent as a GET with four pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_id, pair_cfo, pair_result, pair_feedback);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取拜访点的大分类列表
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> objectCategory(Context ctx) {
		// The path object/category is appended to SERVER_URL.
		String url = SERVER_URL + "object/category";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;

		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported, null is returned and the cache is left unchanged.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// 保存json数据
					SharedPreferences.Editor editor = SP.getSpEdit(ctx);
					// The whole reply is cached under object_category before data is inspected, so
					// a reply whose data later fails to parse is still cached.
					editor.putString("object_category", returnStr);
					// commit writes synchronously and its result is ignored.
					editor.commit();

					// Created after the cache write but before data is read, so a non-array data
					// returns an empty list.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray jsonArr = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = jsonArr.length();
					// One map per category, in server order.
					for (int i = 0; i < len; i++) {
						// Each category must be an object.
						JSONObject jsonObjTemp = jsonArr.getJSONObject(i);
						// A fresh map per category.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("catid", jsonObjTemp.getInt("catid"));
						// catid is an Integer and catname a String.
						hmTemp.put("catname", jsonObjTemp.getString("catname"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the categories added before the failure.
				e.printStackTrace();
			}
		}

		// Null, an empty list, a partial list or the full list.
		return alResult;
	}

	/**
	 * 获取拜访点的列表
	 * 
	 * @param ctx
	 * @param type
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> objectIndex(Context ctx,
			int type) {
		// The path object/index is appended to SERVER_URL.
		String url = SERVER_URL + "object/index";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// type is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_type);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per visit point, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("oid", tem.getInt("oid"));
						// oid is an Integer and name a String.
						hmTemp.put("name", tem.getString("name"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取拜访点的详细信息
	 * 
	 * @param ctx
	 * @param oid
	 * @return
	 */
	public static HashMap<String, Object> objectDetail(Context ctx, int oid) {
		// The path object/detail is appended to SERVER_URL.
		String url = SERVER_URL + "object/detail";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_oid = new BasicNameValuePair("oid", oid + "");
		// oid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_oid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String name = dataJsonObject.getString("name");
					// name is stored as text.
					hmResult.put("name", name);
					String loc = dataJsonObject.getString("loc");
					// loc is stored as text.
					hmResult.put("loc", loc);
					String addr = dataJsonObject.getString("addr");
					// addr is stored as text.
					hmResult.put("addr", addr);
					// type is read with getString, so a numeric value comes back as its text, e.g.
					// 2 becomes "2", even though objectEdit sends type as an int.
					String type = dataJsonObject.getString("type");
					hmResult.put("type", type);
					int catid = dataJsonObject.getInt("catid");
					// catid is stored as an Integer.
					hmResult.put("catid", catid);
					String mobile = dataJsonObject.getString("mobile");
					// mobile is kept as text.
					hmResult.put("mobile", mobile);
					String manager = dataJsonObject.getString("manager");
					// manager is stored as text.
					hmResult.put("manager", manager);
					String mark = dataJsonObject.getString("mark");
					// mark is the last required field.
					hmResult.put("mark", mark);
				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all eight fields.
		return hmResult;
	}

	/**
	 * 编辑拜访点
	 * 
	 * @param ctx
	 * @param oid
	 * @param name
	 * @param type
	 * @param mobile
	 * @param manager
	 * @param mark
	 * @return
	 */
	public static HashMap<String, Object> objectEdit(Context ctx, int oid,
			String name, int type, String mobile, String manager, String mark) {
		// The path object/edit is appended to SERVER_URL.
		String url = SERVER_URL + "object/edit";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_oid = new BasicNameValuePair("oid", oid + "");
		// name is sent as given.
		NameValuePair pair_name = new BasicNameValuePair("name", name);
		// type is sent as decimal text.
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// mobile is sent as given.
		NameValuePair pair_mobile = new BasicNameValuePair("mobile", mobile);
		// manager is sent as given.
		NameValuePair pair_manager = new BasicNameValuePair("manager", manager);
		// mark is sent as given.
		NameValuePair pair_mark = new BasicNameValuePair("mark", mark);
		// Sent as a GET with six pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_oid, pair_name, pair_type, pair_mobile, pair_manager,
				pair_mark);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 用户批量上报经纬度
	 * 
	 * @param ctx
	 * @param data_arr
	 * @return
	 */
	public static HashMap<String, Object> userLocb(Context ctx, String data_arr) {
		// The path user/locb is appended to SERVER_URL.
		String url = SERVER_URL + "user/locb";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// 封装参数
		NameValuePair pair_data_arr = new BasicNameValuePair("data_arr",
				data_arr);
		// The batch is posted as one data_arr pair holding the caller's text.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_data_arr);

		// 没能获取到时不提示
		if (null != returnStr) {
			// Parse failures are printed and swallowed without a user report.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// A zero ret returns null silently, without reading errno.
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
					// time is normalised through MyTools.timeStampFix.
					long time = MyTools.timeStampFix(dataJsonObject
							.getLong("time"));
					// Stored as a Long after default.
					hmResult.put("time", time);

				}

			} catch (JSONException e) {
				// The map keeps default if only time failed.
				e.printStackTrace();
			}
		}
		// Null, a map with default only, or default and time.
		return hmResult;
	}

	/**
	 * 提交调查表单
	 * 
	 * @param ctx
	 * @param obid
	 * @param fid
	 * @param remark
	 * @param formmark
	 *            用于客户识别的新的备注
	 * @return
	 */
	public static HashMap<String, Object> formAdd(Context ctx, int obid,
			int fid, String remark, String formmark) {
		// The path form/add is appended to SERVER_URL.
		String url = SERVER_URL + "form/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_obid = new BasicNameValuePair("obid", obid + "");
		// fid is sent as decimal text.
		NameValuePair pair_fid = new BasicNameValuePair("fid", fid + "");
		// remark is sent as given.
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// formmark is sent as given.
		NameValuePair pair_formmark = new BasicNameValuePair("formmark",
				formmark);
		// Sent as a GET with four pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_obid, pair_fid, pair_remark, pair_formmark);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取调查表单列表
	 * 
	 * @param ctx
	 * @param status
	 *            以前是fr_status，兼容服务器
	 * @param mode
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> formList(Context ctx,
			int status, int mode) {
		// The path form/list is appended to SERVER_URL.
		String url = SERVER_URL + "form/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_status = new BasicNameValuePair("status", status
				+ "");
		// mode is sent as decimal text.
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// Sent as a GET with status and mode.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_status, pair_mode);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per form record, in server order.
					for (int i = 0; i < len; i++) {
						// Each record must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per record.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("obid", tem.getInt("obid"));
						// obname is stored as text.
						hmTemp.put("obname", tem.getString("obname"));
						// fr_id is an Integer.
						hmTemp.put("fr_id", tem.getInt("fr_id"));
						// fname is stored as text.
						hmTemp.put("fname", tem.getString("fname"));
						// fr_remark is stored as text.
						hmTemp.put("fr_remark", tem.getString("fr_remark"));

						// time is normalised through MyTools.timeStampFix.
						long time = MyTools.timeStampFix(tem.getLong("time"));
						// Stored as a Long.
						hmTemp.put("time", time);
						// status is an Integer.
						hmTemp.put("status", tem.getInt("status"));
						// status_cn is read last and is required.
						hmTemp.put("status_cn", tem.getString("status_cn"));
						// Added only after all eight keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the records added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 提交表单上传的图片
	 * 
	 * @param ctx
	 * @param fr_id
	 * @param data
	 * @param mode
	 *            0：普通指定，1：预约抢单点，2：预约自建点 3：调查
	 * @param sid
	 *            指定预约点用
	 * @return
	 */
	public static HashMap<String, Object> formAddSignPhoto(Context ctx,
			int fr_id, String data, int mode, int sid) {
		// The path form/addSignPhoto is appended to SERVER_URL.
		String url = SERVER_URL + "form/addSignPhoto";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_fr_id = new BasicNameValuePair("fr_id", fr_id + "");
		// data is sent as given.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// mode is sent as decimal text.
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// sid is sent whatever its value.
		NameValuePair pair_sid = new BasicNameValuePair("sid", sid + "");
		// Posted with four pairs.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_fr_id, pair_data, pair_mode, pair_sid);
		// The raw reply, or the text null on failure, is written to the Android log at error level
		// before any check.
		Log.e("wst", "returnStr:" + returnStr);
		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);

				}

			} catch (JSONException e1) {
				// The caller then receives the empty map.
				e1.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取表单类型列表
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> formType(Context ctx) {
		// The path form/type is appended to SERVER_URL.
		String url = SERVER_URL + "form/type";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per form type, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("fid", tem.getInt("fid"));
						// fid is an Integer and fname a String.
						hmTemp.put("fname", tem.getString("fname"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 日程类型
	 * 
	 * @param ctx
	 * @param status
	 *            1为审请过的，2为不通过的
	 * @param mode
	 *            模式，0为下属的申请列表，1为自己的申请列表
	 * @param date
	 *            格式为2014-05
	 * @param page
	 * @param uuid
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> scheduleList(Context ctx,
			int status, int mode, String date, int page, String uuid) {
		// The path schedule/list is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/list";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_status = new BasicNameValuePair("status", status
				+ "");
		// mode is sent as decimal text.
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// date is sent as given.
		NameValuePair pair_date = new BasicNameValuePair("date", date);
		// page is sent as decimal text.
		NameValuePair pair_page = new BasicNameValuePair("page", page + "");
		// uuid is sent even when empty.
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// Sent as a GET with five pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_status, pair_mode, pair_date, pair_page, pair_uuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArray = jObject.getJSONArray("data");

					// list格式(含[]与不含[]两种可能)
					int len = dataArray.length();
					// One map per schedule entry, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject tem = dataArray.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("sid", tem.getInt("sid"));
						// obname is stored as text.
						hmTemp.put("obname", tem.getString("obname"));
						// status is an Integer.
						hmTemp.put("status", tem.getInt("status"));
						// date is a numeric timestamp here, normalised through
						// MyTools.timeStampFix and stored as a Long.
						hmTemp.put("date",
								MyTools.timeStampFix(tem.getLong("date")));
						// type is an Integer.
						hmTemp.put("type", tem.getInt("type"));
						// name is stored as text.
						hmTemp.put("name", tem.getString("name"));
						// time is stored as a plain Integer without MyTools.timeStampFix.
						hmTemp.put("time", tem.getInt("time"));
						// Added only after all seven keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 获取日程的详细信息
	 * 
	 * @param ctx
	 * @param sid
	 * @return
	 */
	public static HashMap<String, Object> scheduleInfo(Context ctx, int sid) {
		// The path schedule/info is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/info";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_sid = new BasicNameValuePair("sid", sid + "");
		// sid is the only parameter.
		String returnStr = DataRequestUtil.getInstance()
				.get(url, ctx, pair_sid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					hmResult.put("status", dataJsonObject.getInt("status"));
					// content is stored as text.
					hmResult.put("content", dataJsonObject.getString("content"));
					// reason is required even when empty.
					hmResult.put("reason", dataJsonObject.getString("reason"));

					// reply is the last required field.
					hmResult.put("reply", dataJsonObject.getString("reply"));
				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all four fields.
		return hmResult;
	}

	/**
	 * 添加载我的日程
	 * 
	 * @param ctx
	 * @param type
	 * @param date
	 * @param obid
	 * @param content
	 * @param time
	 * @param obname
	 *            如果未ID为-1，此时为预约建立的场所名，为+
	 *            如果obid为-2，此时为预约指定人的时候，为-
	 * @param person
	 *            被预约人的ID
	 * @return
	 */
	public static HashMap<String, Object> scheduleAdd(Context ctx, int type,
			String date, String obid, String content, int time, String obname,
			int person) {
		// The path schedule/add is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// date is sent as given.
		NameValuePair pair_date = new BasicNameValuePair("date", date);
		// obid is a String here and is sent unchanged.
		NameValuePair pair_obid = new BasicNameValuePair("obid", obid);
		// person is sent as decimal text.
		NameValuePair pair_person = new BasicNameValuePair("person", person
				+ "");
		// content is sent as given.
		NameValuePair pair_content = new BasicNameValuePair("content", content);
		// obname is sent as given.
		NameValuePair pair_obname = new BasicNameValuePair("obname", obname);
		// Set by one of the two branches below.
		String returnStr = null;

		// -1 marks no time: six pairs are sent; any other value adds a time pair between content
		// and obname, e.g. 30 is sent as "30".
		if (time == -1) {
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_type,
					pair_date, pair_obid, pair_person, pair_content, pair_obname);
		} else {
			// Built only in this branch.
			NameValuePair pair_time = new BasicNameValuePair("time", time + "");
			// Sent as a GET with seven pairs.
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_type,
					pair_date, pair_obid, pair_person, pair_content, pair_time,
					pair_obname);
		}

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 获取日程任务每日数据
	 * 
	 * @param ctx
	 * @param month
	 *            格式：2014-05
	 * @param uuid
	 * @return
	 */
	public static HashMap<String, Object> scheduleGetrec(Context ctx,
			String month, String uuid) {
		// The path schedule/getrec is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/getrec";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_month = new BasicNameValuePair("month", month);
		// uuid is sent even when empty.
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// Sent as a GET with month and uuid.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_month, pair_uuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					hmResult.put("yes", dataJsonObject.getString("yes"));
					// yes and err are kept as the raw text getString returns; an array value
					// arrives as its JSON text and is not split here.
					hmResult.put("err", dataJsonObject.getString("err"));

				}

			} catch (JSONException e) {
				// The map keeps yes if only err failed.
				e.printStackTrace();
			}
		}

		// Null, a partial map or both strings.
		return hmResult;
	}

	/**
	 * 根据日期检测此人此日是否有任务/预约
	 * 
	 * @param ctx
	 * @param date
	 * @return
	 */
	public static HashMap<String, Object> scheduleJudgedate(Context ctx,
			String date) {
		// The path schedule/judgedate is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/judgedate";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_date = new BasicNameValuePair("date", date);
		// date is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_date);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// default is read with getString below, so this map holds it as text, e.g.
					// "1", while most other endpoints store default as an Integer.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					hmResult.put("default", dataJsonObject.getString("default"));
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default as a String.
		return hmResult;
	}

	/**
	 * 获取下属的任务/预约数量
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> scheduleJudgestuff(
			Context ctx) {
		// The path schedule/judgestuff is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/judgestuff";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();
					// data must be a JSON array.
					JSONArray jsonArr = jObject.getJSONArray("data");
					// list格式(含[]与不含[]两种可能)
					int len = jsonArr.length();
					// One map per subordinate, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject jsonObjTemp = jsonArr.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("uid", jsonObjTemp.getInt("uid"));
						// uuid is stored as text alongside the Integer uid.
						hmTemp.put("uuid", jsonObjTemp.getString("uuid"));
						// name is stored as text.
						hmTemp.put("name", jsonObjTemp.getString("name"));
						// count is read last and is required.
						hmTemp.put("count", jsonObjTemp.getInt("count"));
						// Added only after all four keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 取消任务/预约
	 * 
	 * @param ctx
	 * @param sid
	 * @param reason
	 * @return
	 */
	public static HashMap<String, Object> scheduleCancel(Context ctx, int sid,
			String reason) {
		// The path schedule/cancel is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/cancel";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_sid = new BasicNameValuePair("sid", sid + "");
		// reason is sent as given.
		NameValuePair pair_reason = new BasicNameValuePair("reason", reason);
		// Sent as a GET with sid and reason.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_sid,
				pair_reason);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 审批任务/预约(预约时候有可能是修改申请)
	 * 
	 * @param ctx
	 * @param sid
	 *            要修改的预约ID
	 * @param result
	 * @param date
	 * @param time
	 *            预约时长，分钟级，为-1时不上传
	 * @param reply
	 * @return
	 */
	public static HashMap<String, Object> scheduleJudge(Context ctx, int sid,
			int result, String date, int time, String reply) {
		// The path schedule/judge is appended to SERVER_URL.
		String url = SERVER_URL + "schedule/judge";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_sid = new BasicNameValuePair("sid", sid + "");
		// result is sent as decimal text.
		NameValuePair pair_result = new BasicNameValuePair("result", result
				+ "");
		// date is sent as given.
		NameValuePair pair_date = new BasicNameValuePair("date", date);
		// Built even for -1; only the second branch below sends it.
		NameValuePair pair_time = new BasicNameValuePair("time", time + "");
		// reply is sent as given.
		NameValuePair pair_reply = new BasicNameValuePair("reply", reply);
		// Set by one of the two branches below.
		String returnStr = null;

		// -1 leaves the time pair out; any other value, 0 included, is sent between date and
		// reply.
		if (time == -1) {
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_sid,
					pair_result, pair_date, pair_reply);
		} else {
			// Sent as a GET with five pairs.
			returnStr = DataRequestUtil.getInstance().get(url, ctx, pair_sid,
					pair_result, pair_date, pair_time, pair_reply);
		}

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");

					// 获取返回的值
					int def = dataJsonObject.getInt("default");
					// default is stored as a boxed Integer.
					hmResult.put("default", def);
				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding default.
		return hmResult;
	}

	/**
	 * 巡视
	 * 
	 * @param ctx
	 * @param object
	 * @param content
	 * @param person
	 * @param type
	 * @param addr
	 * @param loc
	 * @param obname
	 * @return
	 */
	public static HashMap<String, Object> patrolAddFork(Context ctx,
			String object, String content, int person, int type, String addr,
			String loc, String obname) {
		// Uses the same patrol/add path as patrolAdd, adding an obname pair and taking object as
		// text.
		String url = SERVER_URL + "patrol/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// object is already a String, so the + "" only turns a null into the text null.
		NameValuePair pair_object = new BasicNameValuePair("object", object
				+ "");
		// content is sent as given.
		NameValuePair pair_content = new BasicNameValuePair("content", content);
		// person is sent as decimal text.
		NameValuePair pair_person = new BasicNameValuePair("person", person
				+ "");
		// 0为巡视活动1为调查活动(调查接口)
		NameValuePair pair_type = new BasicNameValuePair("type", type + "");
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// obname is the extra seventh pair.
		NameValuePair pair_obname = new BasicNameValuePair("obname", obname);
		// Sent as a GET with seven pairs.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_object, pair_content, pair_person, pair_type, pair_addr,
				pair_loc, pair_obname);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String uuid = dataJsonObject.getString("uuid");
					// uuid is stored as text.
					hmResult.put("uuid", uuid);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding uuid.
		return hmResult;
	}

	/**
	 * 检测是否有新版本
	 * 
	 * @param ctx
	 * @param ver
	 * @return
	 */
	public static HashMap<String, Object> userCheckversion(Context ctx,
			String ver) {
		// The path user/checkversion is appended to SERVER_URL.
		String url = SERVER_URL + "user/checkversion";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_ver = new BasicNameValuePair("ver", ver);
		// ver is the only parameter.
		String returnStr = DataRequestUtil.getInstance()
				.get(url, ctx, pair_ver);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {

					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					// link is stored as text; no version comparison happens here.
					hmResult.put("link", dataJsonObject.getString("link"));
					// lastver is kept as the server's text for the caller to compare.
					hmResult.put("lastver",
							dataJsonObject.getString("lastver"));

				}

			} catch (JSONException e) {
				// The map keeps link if only lastver failed.
				e.printStackTrace();
			}
		}

		// Null, a partial map or link and lastver.
		return hmResult;
	}

	/**
	 * 获取巡察照片列表(用作陈列信息录入时候回显用)
	 * 
	 * @param ctx
	 * @param stuuid
	 *            点的UUID
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> storeViePhoto(
			Context ctx, String stuuid) {
		// The path store/vie/photo is appended to SERVER_URL.
		String url = SERVER_URL + "store/vie/photo";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// 封装参数
		NameValuePair pair_stuuid = new BasicNameValuePair("stuuid", stuuid);
		// stuuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_stuuid);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					// photos inside data must be an array.
					JSONArray jsonArr = dataJsonObj.getJSONArray("photos");
					// list格式(含[]与不含[]两种可能)
					int len = jsonArr.length();
					// One map per photo, in server order.
					for (int i = 0; i < len; i++) {
						// Each photo must be an object.
						JSONObject jsonObjTemp = jsonArr.getJSONObject(i);
						// A fresh map per photo.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", jsonObjTemp.getInt("id"));
						// name is stored as text.
						hmTemp.put("name", jsonObjTemp.getString("name"));
						// remark is stored as text.
						hmTemp.put("remark", jsonObjTemp.getString("remark"));
						// path is stored as text.
						hmTemp.put("path", jsonObjTemp.getString("path"));
						// thumb is read last and is required.
						hmTemp.put("thumb", jsonObjTemp.getString("thumb"));
						// Added only after all five keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the photos added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 上传陈列信息的照片内容信息
	 * 
	 * @param ctx
	 * @param mode
	 * @param uuid
	 * @param remark
	 * @param subtype
	 * @param data
	 * @param addr
	 * @param loc
	 * @param time
	 * @param ret_all
	 * @return
	 */
	public static HashMap<String, Object> productsViephotoAdd(Context ctx,
			int mode, String uuid, String remark, int subtype, String data,
			String addr, String loc, long time, int ret_all) {
		// The path products/viephoto/add is appended to SERVER_URL.
		String url = SERVER_URL + "products/viephoto/add";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_mode = new BasicNameValuePair("mode", mode + "");
		// uuid is sent as given.
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// remark is sent as given.
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// subtype is an int here and is sent as decimal text.
		NameValuePair pair_subtype = new BasicNameValuePair("subtype", subtype
				+ "");
		// 上传照片的二进制字符串
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);
		// time is sent as the decimal text of the long.
		NameValuePair pair_time = new BasicNameValuePair("time", time + "");
		// 0表示这张照片是在vie照片已经传完后的补传
		NameValuePair pair_ret_all = new BasicNameValuePair("ret_all", ret_all
				+ "");

		// Posted with nine pairs.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_mode, pair_uuid, pair_remark, pair_subtype, pair_data,
				pair_addr, pair_loc, pair_time, pair_ret_all);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					int pid = dataJsonObj.getInt("pid");
					// pid is stored as a boxed Integer.
					hmResult.put("pid", pid);

				}

			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding pid.
		return hmResult;
	}

	/**
	 * 获取组名列表
	 * 
	 * @param ctx
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> productsViebrand(
			Context ctx) {
		// The path products/viebrand is appended to SERVER_URL.
		String url = SERVER_URL + "products/viebrand";
		// Stays null on failure.
		ArrayList<HashMap<String, Object>> alResult = null;
		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read.
					alResult = new ArrayList<HashMap<String, Object>>();

					// data must be a JSON array.
					JSONArray dataArr = jObject.getJSONArray("data");
					// list格式(含[]与不含[]两种可能)
					int len = dataArr.length();
					// One map per group, in server order.
					for (int i = 0; i < len; i++) {
						// Each entry must be an object.
						JSONObject jsonObjTemp = dataArr.getJSONObject(i);
						// A fresh map per entry.
						HashMap<String, Object> hmTemp = new HashMap<String, Object>();

						// 储存	list中的值
						hmTemp.put("id", jsonObjTemp.getInt("id"));
						// id is an Integer and brand a String.
						hmTemp.put("brand", jsonObjTemp.getString("brand"));
						// Added only after both keys are read.
						alResult.add(hmTemp);
					}

				}

			} catch (JSONException e) {
				// The list keeps the entries added before the failure.
				e.printStackTrace();
			}
		}

		// Null, a possibly partial list or the full list.
		return alResult;
	}

	/**
	 * 上传照片的二进制字符串（包含调查流程）
	 * 
	 * @param ctx
	 * @param ports
	 * @param uuid
	 * @param phototype
	 * @param remark
	 * @param data
	 * @param apimode
	 *            为2且有ext_api时使用ext_api地址
	 * @return
	 */
	public static HashMap<String, Object> uploadImage(Context ctx, String ports,
			String uuid, String phototype, String remark, String data,
			int apimode) {
		// Logs the call name through MLog.
		MLog.i(TAG, "调用接口:uploadImage");
		// Reads the alternative base address stored under ext_api in the SP preferences; it is
		// null when never stored.
		String extApi = SP.getSp(ctx).getString("ext_api", null);
		String url;
		// The alternative base is chosen only when it is non-empty and apimode is 2; with apimode
		// 2 but no stored value, or any other apimode, SERVER_URL is used.
		if (!TextUtils.isEmpty(extApi) && apimode == 2) {
			// ports is the full endpoint path and is appended with no separator.
			url = extApi + ports;
		} else {
			// The same ports path, joined to SERVER_URL.
			url = SERVER_URL + ports;
		}
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// phototype is sent as given.
		NameValuePair pair_phototype = new BasicNameValuePair("phototype",
				phototype);
		// remark is sent as given.
		NameValuePair pair_remark = new BasicNameValuePair("remark", remark);
		// data is sent as given.
		NameValuePair pair_data = new BasicNameValuePair("data", data);
		// Posted with four pairs to whichever base was chosen above.
		String returnStr = DataRequestUtil.getInstance().post(url, ctx,
				pair_uuid, pair_phototype, pair_remark, pair_data);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {
			// The raw reply is logged before parsing.
			MLog.i(TAG, "uploadImage，获取到的数据是：" + returnStr);
			// Parse failures are logged through MLog and swallowed.
			try {

				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read; both fields below are optional, so an empty map
					// is a valid success.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObj = jObject.getJSONObject("data");
					// callback is copied as text only when present.
					if (dataJsonObj.has("callback")) {
						String callback = dataJsonObj.getString("callback");
						hmResult.put("callback", callback);
					}
					// photoid is copied as an Integer only when present.
					if (dataJsonObj.has("photoid")) {
						int photoid = dataJsonObj.getInt("photoid");
						hmResult.put("photoid", photoid);
					}
					// Logged after the optional fields are copied.
					MLog.i(TAG, "调用接口:uploadImage成功");
				}

			} catch (JSONException e) {
				// The caller then receives the empty or partial map.
				MLog.e(TAG, "调用接口:uploadImage出错");
				e.printStackTrace();
			}
		}

		// Null, or a map with callback, photoid, both or neither.
		return hmResult;
	}

	/**
	 * 获取某次巡查信息
	 *
	 * @param ctx
	 * @param uuid
	 * @return
	 */
	public static HashMap<String, Object> storeInfo(Context ctx, String uuid) {
		// The path store/info is appended to SERVER_URL; the reply is read with the same fields as
		// patrolInfo.
		String url = SERVER_URL + "store/info";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_uuid_nvp = new BasicNameValuePair("uuid", uuid);
		// uuid is the only parameter.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid_nvp);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String patroluuid = dataJsonObject.getString("uuid");
					// The reply's uuid is stored under uuid.
					hmResult.put("uuid", patroluuid);
					String oname = dataJsonObject.getString("oname");
					// oname is stored as text.
					hmResult.put("oname", oname);
					int type = dataJsonObject.getInt("type");
					// type is stored as an Integer.
					hmResult.put("type", type);
					String content = dataJsonObject.getString("content");
					// content is stored as text.
					hmResult.put("content", content);
					String date = dataJsonObject.getString("date");
					// date is stored as text.
					hmResult.put("date", date);
					int status = dataJsonObject.getInt("status");
					// status is stored as an Integer.
					hmResult.put("status", status);
					// 巡视开始的时间戳
					long start = dataJsonObject.getLong("start");
					// start is stored unchanged, without MyTools.timeStampFix.
					hmResult.put("start", start);
					// 如为0则显示未记录
					long end = dataJsonObject.getLong("end");
					// end is stored unchanged as well, so 0 stays 0.
					hmResult.put("end", end);
					String obloc = dataJsonObject.getString("obloc");
					// obloc is stored as text.
					hmResult.put("obloc", obloc);
					String obaddr = dataJsonObject.getString("obaddr");
					// obaddr is the last required field.
					hmResult.put("obaddr", obaddr);
				}
			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or all eleven fields.
		return hmResult;
	}

	/**
	 * 开始某次巡查
	 *
	 * @param ctx
	 * @param uuid
	 * @param addr
	 * @param loc
	 * @return
	 */
	public static HashMap<String, Object> storeStart(Context ctx, String uuid,
													 String addr, String loc) {
		// The path store/start is appended to SERVER_URL.
		String url = SERVER_URL + "store/start";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);

		// Sent as a GET with uuid, addr and loc.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_addr, pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					int result = dataJsonObject.getInt("result");
					// result is stored as a boxed Integer.
					hmResult.put("result", result);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding result.
		return hmResult;
	}

	/**
	 * 结束某次巡查
	 *
	 * @param ctx
	 * @param uuid
	 * @param addr
	 * @param loc
	 * @return
	 */
	public static HashMap<String, Object> storeEnd(Context ctx, String uuid,
												   String addr, String loc) {
		// The path store/end is appended to SERVER_URL.
		String url = SERVER_URL + "store/end";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;
		// 封装参数
		NameValuePair pair_uuid = new BasicNameValuePair("uuid", uuid);
		// addr is sent as given.
		NameValuePair pair_addr = new BasicNameValuePair("addr", addr);
		// loc is sent as given.
		NameValuePair pair_loc = new BasicNameValuePair("loc", loc);

		// Sent as a GET with uuid, addr and loc.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx,
				pair_uuid, pair_addr, pair_loc);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					int result = dataJsonObject.getInt("result");
					// result is stored as a boxed Integer.
					hmResult.put("result", result);
				}
			} catch (JSONException e) {
				// The caller then receives the empty map.
				e.printStackTrace();
			}
		}

		// Null, an empty map or a map holding result.
		return hmResult;
	}

	/**
	 * 检查信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static HashMap<String, Object> userCheckinfo(Context ctx) {
		// The path user/checkinfo is appended to SERVER_URL.
		String url = SERVER_URL + "user/checkinfo";
		// Stays null on failure.
		HashMap<String, Object> hmResult = null;

		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// A failed request is reported and null is returned.
		if (null == returnStr) {
			// 如果没能获取到，设置失败
			ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
		} else {

			// Parse failures are printed and swallowed.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {

					// 获取错误码
					int errno = jObject.getInt("errno");

					// 显示错误码
					ErrorUtil.showErrnoToast(ctx, errno);

					// 返回null
					return null;

				} else {
					// Created before data is read, so a missing field returns a partly filled map.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					int needLogin = dataJsonObject.getInt("needLogin");
					// needLogin is stored as an Integer.
					hmResult.put("needLogin", needLogin);
					int newmsg = dataJsonObject.getInt("newmsg");
					// newmsg is stored as an Integer.
					hmResult.put("newmsg", newmsg);
					// time is read with getInt and widened to long for MyTools.timeStampFix.
					long time = MyTools.timeStampFix(dataJsonObject
							.getInt("time"));
					// Stored as a Long, the last field read.
					hmResult.put("time", time);
				}

			} catch (JSONException e) {
				// The map keeps the fields read before the failure.
				e.printStackTrace();
			}
		}

		// Null, a partial map or needLogin, newmsg and time.
		return hmResult;
	}

	/**
	 * 获取服务器的当前时间，防止时间不同步的问题
	 * 
	 * @param ctx
	 * @return
	 */
	public static HashMap<String, Object> time(Context ctx) {
		// Like userLogin, the base address comes from the init_server_url resource, so this call
		// does not depend on SERVER_URL being assigned.
		String url = ctx.getString(R.string.init_server_url) + "time";
		// Stays null unless ret is non-zero.
		HashMap<String, Object> hmResult = null;

		// A GET with no parameters.
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);

		// 没能获取到时不提示
		if (null != returnStr) {
			// Parse failures are printed and swallowed without a user report.
			try {
				// 转化为JsonObject
				JSONObject jObject = new JSONObject(returnStr);

				// 获取返回值
				int ret = jObject.getInt("ret");

				// 根据ret来处理返回的数据
				if (ret == JSON_RET_ZERO) {
					// A zero ret returns null silently.
					return null;
				} else {
					// Created before data is read.
					hmResult = new HashMap<String, Object>();
					// data must be a JSON object.
					JSONObject dataJsonObject = jObject.getJSONObject("data");
					String date = dataJsonObject.getString("date");
					// date is kept as the server's text.
					hmResult.put("date", date);
					// stamp is stored as the server's long without MyTools.timeStampFix.
					long stamp = dataJsonObject.getLong("stamp");
					// Stored as a Long after date.
					hmResult.put("stamp", stamp);
				}

			} catch (JSONException e) {
				// The map keeps date if only stamp failed.
				e.printStackTrace();
			}
		}

		// Null, a map with date only, or date and stamp.
		return hmResult;
	}

}
