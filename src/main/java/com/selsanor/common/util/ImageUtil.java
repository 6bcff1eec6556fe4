/*
 * Loads images into ImageViews off the main thread. A request builds a key from the path or URL
 * plus the size limit, tags the view with it, and for thumbnails tries an in-memory LRU cache
 * first. On a miss a pool thread reads the local file, or downloads the URL and writes the bytes
 * to the local path, then decodes with power-of-two subsampling. The bitmap is posted back to the
 * main thread and shown only if the view's tag still matches, so a recycled view is not given a
 * stale image.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.selsanor.common.CommonValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载工具<br>
 * 先找本地缓存文件，没有时从服务器下载并存为该文件，再在后台解码后显示到ImageView；
 * 缩略图另有内存缓存。
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/** 缩略图的最大边长 */
	private static final int THUMB_SIZE = 240;
	/** 大图显示的最大边长 */
	private static final int DISPLAY_SIZE = 1280;
	private static final int TIMEOUT = 15 * 1000;

	private static ImageUtil instance;

	/**
	 * Up to three images are fetched or decoded at once; further requests wait in the pool's
	 * queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper so decoded bitmaps are set on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;

	private ImageUtil() {
		// One eighth of the maximum heap, in bytes; sizeOf also returns bytes, so the cache holds
		// bitmaps up to that total and evicts the least recently used.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageUtil getIntance(Context ctx) {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	/**
	 * 照片的本地缓存路径（与上传成功后照片改名为“照片id.jpg”的规则一致）
	 * 
	 * @param type 1 拜访照片；2 巡店照片；10 按照片id缓存的缩略图；其他（0）不缓存，返回null
	 * @param uuid 拜访或巡店的uuid
	 * @param id 照片id
	 */
	public String getLocalPath(int type, String uuid, int id) {
		// E.g. type 1, uuid "u1", id 42 gives IMAGE_ROOTPATH_VISIT + "u1/42.jpg"; type 10 ignores
		// the uuid.
		switch (type) {
		case 1:
			return CommonValue.IMAGE_ROOTPATH_VISIT + uuid + File.separator + id + ".jpg";
		case 2:
			return CommonValue.IMAGE_ROOTPATH_VISITSHOP + uuid + File.separator + id + ".jpg";
		case 10:
			return CommonValue.IMAGE_ROOTPATH + "thumb" + File.separator + id + ".jpg";
		default:
			return null;
		}
	}

	/**
	 * 异步加载缩略图
	 * 
	 * @param remoteUrl 服务器地址，可为null（只读本地）
	 * @param localPath 本地路径，可为null（不缓存到文件）
	 */
	public void asyncLoadImage(String remoteUrl, String localPath, ImageView imageView) {
		load(remoteUrl, localPath, imageView, THUMB_SIZE, true);
	}

	/**
	 * 异步加载大图（照片查看）
	 */
	public void asyncLoadImageDisPlay(String remoteUrl, String localPath, ImageView imageView) {
		load(remoteUrl, localPath, imageView, DISPLAY_SIZE, false);
	}

	private void load(final String remoteUrl, final String localPath, final ImageView imageView,
			final int maxSize, final boolean useMemoryCache) {
		// The size limit is part of the key, so a thumbnail and a full-size load of the same file
		// never share a cache entry or tag; e.g. "/p/42.jpg#240".
		final String key = (localPath != null ? localPath : remoteUrl) + "#" + maxSize;
		if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(remoteUrl)) {
			return;
		}
		// Tagging before the work starts lets the posted callback tell whether the view has since
		// been given another request.
		imageView.setTag(key);
		// Full-size loads skip the memory cache, so each one reads or downloads again.
		Bitmap cached = useMemoryCache ? memoryCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(remoteUrl, localPath, maxSize);
				if (bitmap == null) {
					return;
				}
				if (useMemoryCache) {
					memoryCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用的ImageView已换成其他图片时不再显示
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String remoteUrl, String localPath, int maxSize) {
		try {
			// A local file wins over the URL even when both are given.
			if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
				return decode(null, localPath, maxSize);
			}
			if (TextUtils.isEmpty(remoteUrl)) {
				return null;
			}
			byte[] data = download(remoteUrl);
			if (data == null) {
				return null;
			}
			// Saving the downloaded bytes lets the next load of the same path skip the network.
			if (!TextUtils.isEmpty(localPath)) {
				File file = new File(localPath);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			// Decodes from the downloaded bytes rather than re-reading the file just written.
			return decode(data, null, maxSize);
		} catch (Exception e) {
			MLog.e(TAG, "图片加载失败：" + remoteUrl + "，" + localPath + "，" + e);
			return null;
		}
	}

	/** 按最大边长取样解码 */
	private static Bitmap decode(byte[] data, String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if (data != null) {
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} else {
			BitmapFactory.decodeFile(path, opts);
		}
		int sample = 1;
		// Doubles the sample while halving again still leaves a side at or above the limit; e.g.
		// 4000x3000 with limit 1280: 2000 ≥ 1280 gives 2, then 1000 and 750 stop it, so the bitmap
		// is 2000x1500.
		while (opts.outWidth / (sample * 2) >= maxSize || opts.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		// Fresh options so inJustDecodeBounds is off and the second pass returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 gives null, with no retry.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MLog.e(TAG, "HTTP " + conn.getResponseCode() + "：" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on success, on non-200 and on exceptions alike; exceptions then propagate to
			// loadBitmap.
			conn.disconnect();
		}
	}
}
