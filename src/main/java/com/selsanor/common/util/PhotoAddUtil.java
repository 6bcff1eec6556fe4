/*
 * Takes a shop-visit photo and stamps it. initData needs the host activity, shop id and shop name.
 * It makes a unique temp JPEG path in the shop's folder, requests one location fix, checks the
 * storage path and starts the camera (request code 1), writing to that file. When the result comes
 * back, onActivityResult reads that shared path and state. It scales and rotates the image and, if
 * an address is known, draws a watermark with the user name, shop name, time and address. It then
 * shows the image, saves it over the file and writes the coordinates into EXIF.
 */
package com.selsanor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.location.SXBLocationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoAddUtil extends Activity {

	private static final String TAG = "VisitShopPhotoDetail";
	/**
	 * Both ctx and act refer to the host activity passed to initData.
	 */
	private Context ctx;
	private Activity act;
	private ImageView ivPreview;
	private String stuuid;
	private String imagePath;
	/**
	 * Once a stamped image is saved this is set, and later results only show the resized bitmap
	 * without stamping it again.
	 */
	private boolean isHaveSaved;
	private Bitmap resizedBitmap;
	private String premark = "";
	private String shname;
	private int selectedPtid;

	protected void initData(Activity act,String stuuid,String shname) {
		this.act=act;
		ctx=act;
		this.stuuid=stuuid;
		this.shname=shname;
		ivPreview=(ImageView) act.findViewById(R.id.iv_preview);
		
		
		// The current epoch milliseconds give each call its own file name: "temp" plus those
		// digits, plus ".jpg".
		String datetime = System.currentTimeMillis() + "";
		imagePath = CommonValue.IMAGE_ROOTPATH_VISITSHOP + stuuid + File.separator + "temp" + datetime + ".jpg";
		File file = new File(imagePath);
		File p = file.getParentFile();
		// The camera needs this directory to exist before it can write to EXTRA_OUTPUT.
		if (!p.exists()) {
			p.mkdirs();
		}
		LocCommandHelper.getInstance().start(act, LocCommandHelper.CMD_LOCATION_ONCE);// 启动定位


		//检查拍照存储路径
		if(!MyTools.filePathCheck(act, CommonValue.IMAGE_ROOTPATH_VISITSHOP, true)){
			// If the storage check fails, the screen closes before the camera is launched.
			finish();
			return;
		}
		
		
		//打开拍照后回调
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动拍照功能
		// The camera writes the full image to this file rather than returning a thumbnail in the
		// result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		act.startActivityForResult(intent, 1);
	}

	/**
	 * 拍照完毕后显示图片的Activity回调到此
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture just closes the screen.
		if (resultCode != RESULT_OK) {// 启动相机界面出错时候的处理-
			MLog.i(TAG, "拍照返回结果非RESULT_OK");
			finish();
		} else {// 从相机界面返回时
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				// The photo is decoded within 600 by 800 bounds, then degreeImage, given the same
				// path, returns the bitmap used from here on.
				Bitmap bm = ImageTools.zoomImage(imagePath, 600d, 800d);
				resizedBitmap = ImageTools.degreeImage(bm, imagePath);

				// 加水印
				String nowAddr=SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
				// The watermark is drawn only when the last known address is non-empty, decoding
				// succeeded and nothing was saved yet.
				if (!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved) {
					
					Bitmap waterBitmap = addWaterMark(resizedBitmap, 
							new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()),nowAddr,
							SP.getSp(act).getString("name", ""), getString(R.string.brief_camera_shopname).replace("{name}", shname));
					
					ivPreview.setImageBitmap(waterBitmap);
					// The stamped bitmap overwrites the camera's file at the same path; the
					// "latitude,longitude" EXIF text is added after this save.
					ImageTools.saveImage(waterBitmap, imagePath);
					
					isHaveSaved=true;

					// 添加Location
					MyTools.addExifInfo(imagePath,
							SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude() + ","
									+ SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
				} else {
					ivPreview.setImageBitmap(resizedBitmap);
				}

			} else {
				// A missing photo file is written to the local log, noting whether an SD card path
				// is available.
				if (MyTools.getSDPath() == null) {
					MLog.printLogFile("VisitShopPhotoDetail，拍照文件不存在,SD卡不存在。");
				} else {
					MLog.printLogFile("VisitShopPhotoDetail，拍照文件不存在,SD卡存在。");
				}

				finish();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 添加水印
	 */
	private Bitmap addWaterMark(Bitmap src, String text, String address,String name,String shopName) {
		// If any of these is null, src is returned unchanged; shopName is not checked here.
		if (src == null || address == null||text == null||name == null) {
			MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
			return src;
		}
		// 获取原始图片的宽与高
		int w = src.getWidth();
		int h = src.getHeight();

		// A new ARGB_8888 bitmap of the same size is created; src is drawn onto it first and the
		// text on top.
		Bitmap.Config config = Bitmap.Config.ARGB_8888;// 获取位图的处理方式ARGB_8888

		// 建立一个空的BItMap
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, config);

		// 在bmpTemp上创建画布
		Canvas canvas = new Canvas(bmpTemp);

		Paint p = new Paint();

		p.setColor(Color.WHITE);
		p.setTextSize(18);
		p.setColor(Color.WHITE);
		// 字体设置为粗体
		p.setFakeBoldText(true);

		/**
		 * 抗锯齿、防抖动
		 */
		p.setAntiAlias(true);
		p.setDither(true);
		
		float textLeft=0;
		// Images narrower than 350 px get 13 px text starting at x = 0; wider ones get 18 px text
		// starting 350 px from the right edge, so w = 600 gives textLeft = 250.
		if(w<350){
			p.setTextSize(13);
		}else{
			textLeft=w-350;
		}

		// 首先字体显示的坐标
		int y = h;// 字的y坐标,基于图片的结尾处
		
		canvas.drawBitmap(src, 0, 0, p);
		// The four text baselines sit 85, 65, 45 and 25 px above the bottom edge, 20 px apart; for
		// h = 800 they fall at y = 715, 735, 755 and 775.
		canvas.drawText(name, textLeft, y - 85, p);
		canvas.drawText(shopName, textLeft, y - 65, p);
		canvas.drawText(text, textLeft, y - 45, p);
		canvas.drawText(address, textLeft, y - 25, p);

		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		return bmpTemp;// 用画笔画到临时的bmpTemp上面;
	}

}
