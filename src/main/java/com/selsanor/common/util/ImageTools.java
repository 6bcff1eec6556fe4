/*
 * Loads, rotates, watermarks and saves photo bitmaps. zoomImage decodes a file downsampled and
 * then scales it so its longer side matches the longer limit. degreeImage rotates a bitmap by the
 * file's EXIF orientation, and addWaterMarkForClockSign draws four text lines near the bottom.
 * saveImage writes a bitmap as a JPEG. Each method checks its arguments first and logs an error
 * instead of throwing: zoomImage and degreeImage then return null, and the watermark method
 * returns the source unchanged.
 */
package com.selsanor.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	private static final String TAG = "ImageTools";

	/**
	 * 缩放图片
	 * 
	 * @param imagePath
	 *            原始图片路径
	 * @param maxWidth
	 *            缩放后最大宽度
	 * @param maxHeight
	 *            缩放后最大高度
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImage(String imagePath, double maxWidth,
			double maxHeight) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imagePath) && !(maxWidth <= 0)
				&& !(maxHeight <= 0)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
			// decoded.
			BitmapFactory.decodeFile(imagePath, opts);
			double srcWidth = opts.outWidth;
			double srcHeight = opts.outHeight;
			double tempSrcWidth, tempSrcHeight, tempMaxWidth, tempMaxHeight;
			// Both limits and both source sides are sorted into longer and shorter, so a portrait
			// photo is compared with the limits turned the same way.
			if (maxWidth > maxHeight) {
				tempMaxWidth = maxWidth;
				tempMaxHeight = maxHeight;
			} else {
				tempMaxWidth = maxHeight;
				tempMaxHeight = maxWidth;
			}
			if (srcWidth > srcHeight) {
				tempSrcWidth = srcWidth;
				tempSrcHeight = srcHeight;
			} else {
				tempSrcWidth = srcHeight;
				tempSrcHeight = srcWidth;
			}
			double desFirst = -1;
			// 原图超出最大尺寸时才计算采样比例
			if (!(tempSrcWidth <= tempMaxWidth && tempSrcHeight <= tempMaxHeight)) {
				double desWidth = tempSrcWidth / tempMaxWidth;
				double desHeight = tempSrcHeight / tempMaxHeight;
				if (desWidth > desHeight) {
					desFirst = desWidth;
				} else {
					desFirst = desHeight;
				}
			}
			// 一次缩放
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			if (desFirst != -1) {
				// Truncated to int, and the decoder rounds it down to a power of two. Example:
				// 4000x3000 against 800x600 gives ratios 5 and 5, so inSampleSize is 5, decoded as
				// 4 to 1000x750.
				newOpts.inSampleSize = (int) desFirst;
			}
			bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
			// A missing or undecodable file gives null, as bad parameters do.
			if (bitmap == null) {
				return null;
			}

			MLog.i(TAG, "zoomImage，按照特定宽高读取图片：宽" + bitmap.getWidth()
					+ ",高" + bitmap.getHeight());
			int bWidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			// The second pass scales the decoded longer side to exactly tempMaxWidth, up or down.
			// 1000x750 becomes 800x600, and a 400x300 image that skipped sampling is enlarged to
			// 800x600.
			double desDouble = bWidth > bHeight ? tempMaxWidth / bitmap.getWidth()
					: tempMaxWidth / bitmap.getHeight();
			MLog.i(TAG, "zoomImage，二次缩放比例double：" + desDouble);
			Matrix matrix = new Matrix();
			matrix.postScale((float) desDouble, (float) desDouble);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			MLog.i(TAG, "zoomImage，缩放结果尺寸：宽" + bitmap.getWidth() + ",高"
					+ bitmap.getHeight());

		} else {
			MLog.e(TAG, "zoomImage--参数错误");
		}
		return bitmap;
	}

	/**
	 * 对图片进行旋转操作
	 * 
	 * @param bitmapSrc
	 *            源图片
	 * @param imagePath
	 *            源图片路径
	 * @return 旋转后的图片
	 */
	public static Bitmap degreeImage(Bitmap bitmapSrc, String imagePath) {
		Bitmap bitmap = null;
		int degree = 0;
		if (!TextUtils.isEmpty(imagePath) && bitmapSrc != null) {
			// 获取源图文件的exif信息，包括旋转角度、尺寸、经纬度等信息
			try {
				ExifInterface exifInterface = new ExifInterface(imagePath);
				// 拍摄时设定的旋转角度
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Only the three plain rotations are mapped; any other value, mirrored ones
				// included, leaves degree at 0.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:// 090°
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: // 180°
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270: // 270°
					degree = 270;
					break;

				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			MLog.i(TAG, "图片旋转角度：" + degree);
			bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(),
					bitmapSrc.getHeight(), matrix, true);

		} else {
			MLog.e(TAG, "degreeImage--参数错误");
		}
		return bitmap;
	}

	/**
	 * 将文件保存到指定路径
	 * 
	 * @param bitmap
	 *            要保存的图片
	 * @param imagePath
	 *            保存路径
	 */
	public static void saveImage(Bitmap bitmap, String imagePath) {
		if (bitmap != null && !TextUtils.isEmpty(imagePath)) {
			FileOutputStream out;
			try {
				// Creates or truncates the file before compressing, so a failed compress can still
				// leave an empty file.
				out = new FileOutputStream(imagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			try {
				// JPEG quality 30 on the 0 to 100 scale; the stream is flushed only after a
				// successful compress.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
					out.flush();
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			MLog.e(TAG, "saveBitmap--参数错误");
		}
	}

	/**
	 * 图片生成方案(加水印)
	 */
	public static Bitmap addWaterMarkForClockSign(Bitmap src, String date,
			String addr, String name, String typeName) {
		// Missing text or bitmap returns src itself, so the caller gets back the same object.
		if (src == null || addr == null || date == null || name == null) {
			MLog.e(TAG, "addWaterMarkForClockSign--  参数错误");
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Draws onto a new ARGB_8888 bitmap of the same size; src itself is not drawn on.
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTemp);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(18);
		float baseX = 0f;
		p.setColor(Color.WHITE);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setDither(true);
		// Images under 350 px wide get 13 px text from the left edge. Wider ones keep 18 px text
		// starting 350 px from the right edge; for example, a width of 1080 gives x = 730.
		if (w < 350) {
			p.setTextSize(13f);
			baseX = 0;
		} else {
			baseX = w - 350;
		}
		canvas.drawBitmap(src, 0, 0, p);
		canvas.drawText(name, baseX, h - 85, p);
		canvas.drawText(typeName, baseX, h - 65, p);
		canvas.drawText(date, baseX, h - 45, p);
		canvas.drawText(addr, baseX, h - 25, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}

}
