/*
 * Singleton that starts one-shot location requests on the Baidu SDK, the AMap SDK or both. Each
 * request is tagged with a flag taken from the current time. Each SDK callback converts its result
 * through SXBLocationTools and passes it to saveAndSendLocation. That method first
 * reverse-geocodes a GPS result that has no address, caches fixes that are GPS or network results
 * (at most 5), then calls sendLocationBroadcast. sendLocationBroadcast delivers at most once per
 * flag, as a broadcast plus an optional listener callback. remainCountMap makes a failed provider
 * wait for the others when several run under one flag.
 */
package com.selsanor.common.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.data.DataRequestUtil;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位帮助类，支持百度地图、高德地图SDK
 * 
 */
public class SXBLocationHelper {

	static final String TAG = "SXBLocationHelper";

	private static SXBLocationHelper locHelper = null;
	/**
	 * Static and overwritten by every getInstance call, so SDK clients and broadcasts use
	 * whichever context was passed most recently.
	 */
	private static Context ctx;

	/**
	 * Set only by the listener overload and never cleared, so it also receives results of later
	 * requests made through the other overloads.
	 */
	private OnSXBLocationChangedListener onSXBLocationChangedListener;

	/** 定位缓存个数最大值 */
	private final static int CACHE_MAX = 5;

	/** 定位精确时间检测时间（单位：毫秒） */
	private final static int ACCURACY_CHECK_TIME = 3000;

	/**
	 * Newest fix is last. isOverLimit trims the list to CACHE_MAX by dropping the oldest entries.
	 */
	private List<SXBLocation> locationCache = new ArrayList<SXBLocation>();
	/**
	 * Marks flags whose result has already been delivered, so later results for the same flag are
	 * ignored.
	 */
	private HashMap<Long, Boolean> hasSendMap = new HashMap<Long, Boolean>();
	/**
	 * Number of providers still pending per flag. It must be stored before any provider starts,
	 * because sendLocationBroadcast unboxes this entry when a result fails.
	 */
	private HashMap<Long, Integer> remainCountMap = new HashMap<Long, Integer>();

	/**
	 * 定位显示广播Action
	 */
	public static final String ACTION_LOCATION_RECIVER = "com.selsanor.common.location.SXBLocationHelper.locationReceiver";
	public static final String EXTRA_SXBLOCATION = "extra_sxblocation";

	private SXBLocationHelper() {
	}

	public static SXBLocationHelper getInstance(Context ctx) {
		SXBLocationHelper.ctx = ctx;
		if (locHelper == null) {
			locHelper = new SXBLocationHelper();
		}
		return locHelper;
	}

	/**
	 * 发起定位(百度地图定位)<br>
	 * 当定位结束会发送广播（{@link #ACTION_LOCATION_RECIVER}, {@link #EXTRA_SXBLOCATION}）
	 */
	public void requestLocation() {
		final long flag = getFlag();
		remainCountMap.put(flag, 1);

		getLocByBD(null, flag);
	}

	/**
	 * 发起定位(百度地图定位)<br>
	 * 当定位结束回调 {@link OnSXBLocationChangedListener#onChanged}
	 * 
	 * @param onSXBLocationChanged
	 */
	public void requestLocation(OnSXBLocationChangedListener onSXBLocationChanged) {
		onSXBLocationChangedListener = onSXBLocationChanged;
		final long flag = getFlag();
		remainCountMap.put(flag, 1);

		getLocByBD(null, flag);
	}

	/**
	 * 发起定位(百度地图定位)，通过option设置参数<br>
	 * 当定位结束会发送广播({@link #ACTION_LOCATION_RECIVER}, {@link #EXTRA_SXBLOCATION}）
	 * 
	 * @param option
	 */
	public void requestLocation(SXBLocationOption option) {
		final long flag = getFlag();
		remainCountMap.put(flag, 1);

		getLocByBD(option, flag);
	}

	/**
	 * 发起定位(可选择地图：{@link SXBLocation#MAP_TYPE_BAIDU}百度,{@link SXBLocation#MAP_TYPE_AMAP}高德 ）<br>
	 * 当定位结束会发送广播({@link #ACTION_LOCATION_RECIVER}, {@link #EXTRA_SXBLOCATION}）
	 * 
	 * @param types 枚举值{@link SXBLocation#MAP_TYPE_BAIDU}或{@link SXBLocation#MAP_TYPE_AMAP}
	 */
	@SuppressWarnings("incomplete-switch")
	public void requestLocation(Integer... types) {
		final long flag = getFlag();
		// The count is the number of requested providers. For requestLocation(MAP_TYPE_BAIDU,
		// MAP_TYPE_AMAP), 2 is stored, so a failed first answer drops it to 1 and is held back,
		// and the second answer is delivered whatever it is. With no types, 0 is stored and
		// nothing starts.
		remainCountMap.put(flag, types.length);
		for (int i = 0; i < types.length; i++) {
			switch (types[i]) {
			case SXBLocation.MAP_TYPE_BAIDU:
				getLocByBD(null, flag);
				break;
			case SXBLocation.MAP_TYPE_AMAP:
				getLocByAMap(null, flag);
				break;
			}
		}
	}

	/**
	 * 发起定位(可选择地图：{@link SXBLocation#MAP_TYPE_BAIDU}百度,{@link SXBLocation#MAP_TYPE_AMAP}高德 ），
	 * 通过option设置参数<br>
	 * 当定位结束会发送广播（{@link #ACTION_LOCATION_RECIVER}, {@link #EXTRA_SXBLOCATION})
	 * 
	 * @param option
	 * 
	 * @param types 枚举值{@link SXBLocation#MAP_TYPE_BAIDU}或{@link SXBLocation#MAP_TYPE_AMAP}
	 */
	@SuppressWarnings("incomplete-switch")
	public void requestLocation(SXBLocationOption option, Integer... types) {
		final long flag = getFlag();
		remainCountMap.put(flag, types.length);

		for (int i = 0; i < types.length; i++) {
			switch (types[i]) {
			case SXBLocation.MAP_TYPE_BAIDU:
				getLocByBD(option, flag);
				break;
			case SXBLocation.MAP_TYPE_AMAP:
				getLocByAMap(option, flag);
				break;
			}
		}
	}

	/**
	 * 获取最新的经纬度信息
	 * 
	 * @return
	 */
	public String getLngLatStrLast() {
		if (locationCache == null || locationCache.size() == 0) {
			return "";
		}
		// The newest entry, because saveAndSendLocation appends at the end.
		return locationCache.get(locationCache.size() - 1).getLngLatStr();

	}

	/**
	 * 获取最新的地址信息
	 * 
	 * @return
	 */
	public String getAddressLast() {
		if (locationCache == null || locationCache.size() == 0) {
			return "";
		}
		return locationCache.get(locationCache.size() - 1).getAddress();

	}

	/**
	 * 获取最新的SXBLocation信息
	 * 
	 * @return
	 */
	public SXBLocation getLocationLast() {
		if (locationCache == null || locationCache.size() == 0) {
			// The fresh object is returned only and is not added to the cache, so it carries the
			// field defaults.
			return new SXBLocation();
		}
		return locationCache.get(locationCache.size() - 1);
	}

	/**
	 * 获取所有的SXBLocation信息
	 * 
	 * @return
	 */
	public List<SXBLocation> getLocationAll() {
		// Returns the live cache list itself, so changes made by the caller alter what the getters
		// above see.
		return locationCache;
	}

	private void saveAndSendLocation(final SXBLocation location, final long flag) {
		// A GPS result without an address detours through locToAddr. That method sets a non-empty
		// address and calls back in here, so the second pass takes the else branch.
		if (location.getRetCodeSXB() == SXBLocation.TYPE_GPS && TextUtils.isEmpty(location.getAddress())) {
			// 当GPS定位返回不带地址信息时，要追加逆地址解析功能：
			locToAddr(location.getLngLatStr(), location, flag);
		} else {
			long subTime = 0;
			if (locationCache.size() != 0) {
				// Elapsed time since the newest cached fix was taken, in device time. It stays 0
				// when the cache is empty.
				subTime = System.currentTimeMillis() - locationCache.get(locationCache.size() - 1).getTimeLocal();
			}

			// A fix cached less than 3000 ms ago is resent in place of the new one. For example,
			// cached timeLocal 10000 and now 11500 gives 1500, so the cached fix goes out. At
			// 13000 the difference is 3000, which fails the test, so the new fix is handled.
			if (subTime > 0 && subTime < ACCURACY_CHECK_TIME) {
				sendLocationBroadcast(locationCache.get(locationCache.size() - 1), flag);
			} else if (location.getRetCodeSXB() == SXBLocation.TYPE_GPS
					|| location.getRetCodeSXB() == SXBLocation.TYPE_NET) {
				// Only GPS (61) and network (161) results are cached. Any other code is sent on
				// below without caching, and sendLocationBroadcast treats it as a failure.
				locationCache.add(location);
				isOverLimit();
				sendLocationBroadcast(location, flag);
			} else {
				sendLocationBroadcast(location, flag);
			}
		}
	}

	private void getLocByAMap(SXBLocationOption opt, final long flag) {
		// A new client for each request. The listener tears it down after the first result, so
		// each client yields at most one callback.
		final AMapLocationClient client = new AMapLocationClient(ctx);
		AMapLocationClientOption option = new AMapLocationClientOption();

		// 设置定位模式：高精度模式
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 单次定位模式
		option.setOnceLocation(true);

		// With a null option, GPS-first is left at the SDK default.
		if (opt != null) {
			if (opt.isOpenGps()) {
				// 设置GPS优先，默认false
				option.setGpsFirst(true);
			} else {
				option.setGpsFirst(false);
			}
		}

		client.setLocationOption(option);

		client.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// 停止监听定位
				client.unRegisterLocationListener(this);
				// 停止定位
				client.stopLocation();
				// 销毁定位客户端
				client.onDestroy();

				/*
				 * LocationType:0,1为高精度定位结果     4,5,6为网络定位结果    2,3,9为离线定位结果
				 */
				MLog.d(TAG, "-------------高德定位结果：" + amapLocation.getAddress() + ",错误类型：" + amapLocation.getErrorCode() + ""
								+ ",定位类型：" + amapLocation.getLocationType() + ",时间：" + MyTools.formatTime(amapLocation.getTime()));
				// Converted to SXBLocation so both SDKs share the caching and delivery path.
				saveAndSendLocation(SXBLocationTools.amap2Location(amapLocation), flag);
			}
		});

		client.startLocation();
	}

	private void getLocByBD(SXBLocationOption opt, final long flag) {
		// A new client for each request. The listener unregisters itself and stops the client on
		// the first result, giving one result per client.
		final LocationClient client = new LocationClient(ctx);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式：这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
		option.setCoorType("bd09ll");// 设置返回值的坐标类型（bd09ll）否则不填默认国测局经纬度坐标系
		option.setIsNeedAddress(true);// 设置定位结果包含地址信息,默认不返回
		option.disableCache(true);// 禁止启用缓存
		// With a null option, OpenGps is left at the SDK default.
		if (opt != null) {
			if (opt.isOpenGps()) {
				option.setOpenGps(true);// 可选，设置是否使用gps，默认false
			} else {
				option.setOpenGps(false);// 可选，设置是否使用gps，默认false
			}
		}
		client.setLocOption(option);

		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				/*
				 * LocType:65 定位缓存的结果。 61 GPS定位结果，GPS定位成功 161 网络定位结果，网络定位成功 71 网络连接失败时，查找本地离线定位时对应的返回结果
				 * 162~167 服务端定位失败
				 */
				client.unRegisterLocationListener(this);// 取消注册的位置监听器
				client.stop(); // 注销掉定位服务
				MLog.d(TAG, "-------------百度定位结果：" + location.getAddrStr() + ",类型：" + location.getLocType()
						+ ",时间：" + location.getTime());
				saveAndSendLocation(SXBLocationTools.baidu2Location(location), flag);
			}
		});
		client.start(); // 开始定位
	}

	/**
	 * 判定定位缓存是否超上限了
	 */
	private void isOverLimit() {
		// For example, 6 entries give cNum 1, so index 0 (the oldest) is removed. Since one fix is
		// added per call, the size reaches at most 6 here.
		if (locationCache != null && locationCache.size() > CACHE_MAX) {
			int cNum = locationCache.size() - CACHE_MAX;
			for (int i = 0; i < cNum; i++) {
				locationCache.remove(0);
			}
		}
	}

	/**
	 * 发送定位广播，已经发送过的不重复发送，由于hasSendMap有可能很大，所以最大不要超过100，
	 * 超出后会移除所有的key，然后未过期的定位结果，可能会再次显示。
	 * 
	 * @param location
	 */
	private void sendLocationBroadcast(SXBLocation location, long flag) {
		// This flag was already delivered, so this result is dropped. Only then is the map's size
		// checked and cleared.
		if (hasSendMap.containsKey(flag)) {
			if (hasSendMap.size() > 100) {
				hasSendMap.clear();
			}

		} else {
			// A failed result with more than one provider pending decrements the count and
			// returns. The last pending provider's result is delivered even if it also failed.
			if (location.getRetCodeSXB() != SXBLocation.TYPE_GPS && location.getRetCodeSXB() != SXBLocation.TYPE_NET) {
				// 定位失败且还有其他定位未返回时，对remain-1计数，等待其他定位结果
				int remainCount = remainCountMap.get(flag);
				if (remainCount > 1) {
					remainCountMap.put(flag, remainCount - 1);
					return;
				}
			}

			Intent intent = new Intent(SXBLocationHelper.ACTION_LOCATION_RECIVER);
			intent.putExtra(SXBLocationHelper.EXTRA_SXBLOCATION, location);
			// Receivers read the SXBLocation from EXTRA_SXBLOCATION as a Serializable extra.
			ctx.sendBroadcast(intent);

			// 回调
			if (onSXBLocationChangedListener != null) {
				// Also receives results of requests made without a listener, if one was set
				// earlier.
				onSXBLocationChangedListener.onChanged(location);
			}

			// 已经发送
			hasSendMap.put(flag, true);
		}
	}

	/**
	 * 定位信息监听接口
	 * 
	 */
	public interface OnSXBLocationChangedListener {

		/**
		 * 当定位信息变更监听
		 */
		public void onChanged(SXBLocation location);

	}

	/**
	 * 百度地图逆地理编码请求（未开key的替代方式）
	 * 
	 * @param loc 经纬度，“,”分隔
	 */
	private void locToAddr(final String loc, final SXBLocation location, final long flag) {
		
		// 无网络直接返回经纬度
		if (!MyTools.isConnect(ctx)) {
			// Without a network, the address becomes a label holding the coordinates. Being
			// non-empty, it sends the recursive call to the caching branch.
			MLog.e(TAG, "locToAddr--无网络,直接返回");
			String addr = location.getRetCodeSXB() == SXBLocation.TYPE_GPS ? "GPS定位结果(" + location.getLngLatStr()
					+ ")" : "基站网络定位结果(" + location.getLngLatStr() + ")"; // 因为60多可能是基站网络定位，所以标注基站网络定位结果
			location.setAddress(addr);
			saveAndSendLocation(location, flag);
		} else {

			
			LeAsyncTask<Integer, Void, String> task = new LeAsyncTask<Integer, Void, String>() {

				@Override
				protected String doInBackground(Integer... params) {
					// The query gives latitude first, then longitude, and asks for a JSON reply.
					String url = "http://api.map.baidu.com/geocoder?location=" + location.getLatitude() + ","
							+ location.getLongitude() + "&output=json";
					String result = DataRequestUtil.getInstance().get(url, ctx);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					// This label is kept when the request fails or the JSON lacks
					// result.formatted_address or gives it empty.
					String addr = location.getRetCodeSXB() == SXBLocation.TYPE_GPS ? "GPS定位结果(" + location.getLngLatStr()
							+ ")" : "基站网络定位结果(" + location.getLngLatStr() + ")";

					if (result != null) {
						try {
							JSONObject json = new JSONObject(result);
							// getJSONObject and getString throw when "result" or
							// "formatted_address" is missing, which keeps the label set above.
							String formatted = json.getJSONObject("result").getString("formatted_address");
							if (!TextUtils.isEmpty(formatted)) {
								addr = formatted;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					location.setAddress(addr); // 因为60多可能是基站网络定位，所以标注基站网络定位结果

					// The address is now non-empty, so this call caches and delivers instead of
					// entering locToAddr again.
					saveAndSendLocation(location, flag);

				}

			};

			task.execute();
		}

	}

	/**
	 * Two requests started in the same millisecond get the same flag and so share one pending
	 * count and one delivery.
	 */
	private Long getFlag() {
		return System.currentTimeMillis();
	}
	
}
