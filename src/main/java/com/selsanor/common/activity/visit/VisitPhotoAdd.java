/*
 * Takes or receives one photo for a visit, watermarks it and uploads it with the last known
 * location. initData either shows a local image passed as extra_local_path or opens the camera on
 * a temp file in the visit's folder. onActivityResult scales the camera shot, stamps the user,
 * shop, time and address on it, saves it over the same file and adds EXIF coordinates. Submit
 * needs a photo and a non-zero latitude, then refreshData sends the uuid, remark, path, address
 * and coordinates through DataProvider.patrolPhotoAdd. When the reply holds an id, the file is
 * copied or renamed to that id, and any non-null reply closes the screen.
 */
package com.selsanor.common.activity.visit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsanor.common.CommonValue;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocation;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.ImageTools;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 	拜访照片添加
 */
public class VisitPhotoAdd extends BaseActivity {
	private static final String TAG = "VisitPhotoAdd";
	private ItemView itemviewName;
	private ItemView itemviewMark;
	private ImageView ivPreview;
	private Button btnSubmit;
	private String uuid;
	private String oname;
	/**
	 * Sent as the remark; stays empty when the edit field returns null.
	 */
	private String premark = "";
	/**
	 * Path of the file to upload: the local-image extra, the pending camera path, or a new temp
	 * name.
	 */
	private String imagePath;
	/**
	 * Set once the watermark is written, so a repeated camera result does not stamp the saved file
	 * a second time.
	 */
	private boolean isHaveSaved;
	/**
	 * Scaled camera shot; submit treats non-null as a camera photo being ready, unless the image
	 * came from local storage.
	 */
	private Bitmap resizedBitmap;
	private boolean isFromLocalImage = false;

	@Override
	protected void initView() {
		setMyContentView(R.layout.visit_photodetail);			
		topbar.setViewContent("业务拜访照片提交", null);
		
		itemviewName = (ItemView)findViewById(R.id.itemview_name);
		itemviewMark = (ItemView)findViewById(R.id.itemview_mark);
		ivPreview = (ImageView)findViewById(R.id.iv_preview);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
	}
	
	@Override
	protected void initListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A local image needs no camera shot, so only camera mode checks resizedBitmap.
				if (!isFromLocalImage && resizedBitmap == null) {
					MyToast("请先拍照");
				}else if(SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude()==0.00){
					MyToast("请先等待获取位置");
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				}else{					
					refreshData(0);
				}
			}
		});
	}

	@Override
	protected void initData() {
		uuid = getIntent().getStringExtra("uuid");
		oname = getIntent().getStringExtra("oname");
		itemviewName.setViewContent("拜访对象：", oname, null);
		itemviewMark.setViewContent("照片备注：", null, null);
		itemviewMark.setMiddleEditTextHint("输入照片备注(可选)");
		
		if(getIntent().hasExtra("extra_local_path")){
			imagePath = getIntent().getStringExtra("extra_local_path");
			ImageLoader.getInstance().displayImage("file://"+imagePath, ivPreview);
			isFromLocalImage = true;
		}else if(cameraPath!=null){
			// Recreated while its camera is open: that camera's photo is awaited.
			imagePath = cameraPath;
		}else{
			// The name is temp plus the current time in milliseconds, in a folder named by uuid,
			// so each capture gets a new file.
			imagePath = CommonValue.IMAGE_ROOTPATH_VISIT + uuid + File.separator +  "temp" + System.currentTimeMillis() + ".jpg";
	        File imageFile = new File(imagePath);
	        File imageParentFile = imageFile.getParentFile();
	        // The uuid folder is created before the camera is told to write into it.
	        if (!imageParentFile.exists()) {
	            imageParentFile.mkdirs();
	        }
	        
	        // If the visit image root fails the check, no camera opens and the screen closes.
	        if (MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH_VISIT, true)) {
	            Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
	            startActivityForResult(icap, 1);
	            // Recorded after launch so that a recreated activity reuses this path instead of
	            // opening a second camera.
	            cameraPath = imagePath;
	        } else {
	            finish();
	        }
		}
		
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requests a fresh fix on each resume, which can update the latitude the submit button
		// checks.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}
	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// The location is read at upload time, not capture time, and the coordinates are
				// sent as longitude,latitude.
				SXBLocation location = SXBLocationHelper.getInstance(ctx).getLocationLast();
				if (itemviewMark.getMiddleText() != null) {
					premark = itemviewMark.getMiddleText();
				}
				HashMap<String, Object> result = DataProvider.patrolPhotoAdd(ctx, uuid, premark, imagePath, location.getAddress(), location.getLongitude() + "," + location.getLatitude(), System.currentTimeMillis(), 0);
				return result;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// A null result only dismisses the dialog, leaving the screen open to submit
				// again.
				if(result!=null){
					if (result.containsKey("id")) {
						if (isFromLocalImage) {
							File s = new File(imagePath);
							// The copy gets the name that reName gives: /a.b/p.x.jpg with id 42 gives
							// /a.b/42.jpg. A local file is copied, keeping the original; a camera temp
							// file is renamed.
							MyTools.copyFile(s, MyTools.renamedFile(imagePath, result.get("id").toString()));
						}else{
							MyTools.reName(imagePath,result.get("id").toString());
						}
					}
          			// Success is reported and the screen closes for any non-null reply, with or
          			// without an id.
          			MyToast("提交照片成功!");
          			finish();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// Cleared first so a later recreation does not wait for a camera that has already
    	// returned.
    	cameraPath = null;
    	// On cancel or failure the screen closes without keeping a photo.
    	if (resultCode != RESULT_OK) {
    		MLog.i(TAG, "拍照返回结果非RESULT_OK");
			finish();
			return;
		}
    	
    	File file = new File(imagePath);
        if (file.exists()) {
			Bitmap zoomBitmap;
			
			// Scaled by zoomImage against 600 by 800, then passed with its path through
			// degreeImage.
			zoomBitmap = ImageTools.zoomImage(imagePath, 600.0, 800.0);
            resizedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);
            String nowAddr = SXBLocationHelper.getInstance(ctx).getLocationLast().getAddress();
            // The watermark needs an address; without one the unmarked image is shown but the file
            // is not rewritten.
            if (!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                Bitmap bitmap = addWaterMark(resizedBitmap, sdf.format(new Date()), nowAddr, SP.getSp(ctx).getString("name", ""),getString(R.string.brief_camera_shopname).replace("{name}", oname));
                ivPreview.setImageBitmap(bitmap);
                ImageTools.saveImage(bitmap, imagePath);
                // EXIF gets latitude,longitude, the reverse of the order used in the upload
                // string.
                MyTools.addExifInfo(imagePath,SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude()+","+SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
                isHaveSaved = true;
			}else{
				ivPreview.setImageBitmap(resizedBitmap);
			}

        }else {
            // A missing file is logged along with whether an SD path exists, and then the screen
            // closes.
            if (MyTools.getSDPath() == null) {
                MLog.printLogFile("VisitPhotoAdd，拍照文件不存在,SD卡不存在。");
            } else {
                MLog.printLogFile("VisitPhotoAdd，拍照文件不存在,SD卡存在。");
            }
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    
    // 加水印
    private Bitmap addWaterMark(Bitmap src, String date, String addr, String name, String shopName) {
        // Returns src unchanged when src, address, date or name is null.
        if (src == null || addr == null || date == null || name == null) {
            MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();

        // The text is drawn onto a new ARGB_8888 bitmap of the same size, so src itself is not
        // drawn on.
        Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(bmpTemp);
        Paint p = new Paint();
        float textX = 0;
        p.setColor(Color.WHITE);
        p.setTextSize(18);
        p.setColor(Color.WHITE);
        p.setFakeBoldText(true);
        p.setAntiAlias(true);
        p.setDither(true);
        // Images narrower than 350px get 13px text starting at x=0; wider ones keep 18px text
        // starting 350px from the right edge, so a width of 600 gives x=250.
        if (w < 350) {
            p.setTextSize(13);
        } else {
            textX = w - 350;
        }
        canvas.drawBitmap(src, 0, 0, p);// 在 0，0坐标开始画入src
        canvas.drawText(name, textX, h - 85, p);
        canvas.drawText(shopName, textX, h - 65, p);
        canvas.drawText(date, textX, h - 45, p);
        canvas.drawText(addr, textX, h - 25, p);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmpTemp;
    }
    
    
}
