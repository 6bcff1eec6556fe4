/*
 * Takes one photo for a shop visit, from the camera or from a local path in the intent, and
 * submits it with a category, a remark and the current location. initData either uses the given
 * local file or starts the camera writing to a fresh file under the shop's image folder.
 * onActivityResult then scales and rotates that file, stamps name, shop, time and address onto it,
 * and saves it back in place. The submit button needs a photo and a location fix before
 * refreshData uploads the file; a non-null result closes the screen, and if it carries "pid" the
 * file on disk gets that pid as its name.
 */
package com.selsanor.common.activity.visitshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.selsanor.common.data.DataParse;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class VisitShopPhotoAdd extends BaseActivity{

	static final String TAG = "VisitShopPhotoAdd";
	private ItemView itemviewName;
	private ItemView itemviewSelectType;
	private ItemView itemviewMark;
	private ImageView ivPreview;
	private Button btnSubmit;
	
	private String stuuid;
	private String shname;
	/**
	 * For camera shots this file is the capture target and also the file that is watermarked,
	 * uploaded and renamed.
	 */
	private String imagePath;
	/**
	 * Set once the watermark has been written back, so a later result cannot stamp the stamped
	 * file a second time.
	 */
	private boolean isHaveSaved;
	/**
	 * Id of the category chosen in the dialog; stays 0 if none is chosen and is sent as a string
	 * such as "0".
	 */
	private int selectedPtid;	
	/**
	 * For camera shots the scaled, rotated bitmap; for local images a placeholder decoded from a
	 * resource, so this field is non-null in both cases.
	 */
	private Bitmap resizedBitmap;
	/**
	 * True when the path came from the intent instead of the camera; after upload it selects
	 * copying over renaming.
	 */
	private boolean isFromLocalImage = false; 
	
	protected void initView() {
		setMyContentView(R.layout.visitshop_photo_add);
		topbar.setViewContent("巡店照片提交", null);
		itemviewName = (ItemView) findViewById(R.id.itemview_name);
		itemviewSelectType = (ItemView) findViewById(R.id.itemview_select_type);
		itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
		ivPreview = (ImageView) findViewById(R.id.iv_preview);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		itemviewMark.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewSelectType.setMiddleColorByRes(R.color.itemview_text_gray);
		itemviewName.setViewContent("归属店铺：", null, null);
		itemviewSelectType.setViewContent("照片类别：", "输入或选择照片类别", null);
		itemviewMark.setViewContent("照片备注：", null, null);
		itemviewMark.setMiddleEditTextHint("输入照片备注(可选)");
		
	}

	protected void initListener() {
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A camera shot needs a decoded bitmap; a local image passes on the flag alone.
				if(!isFromLocalImage && resizedBitmap==null){
					MyToast("请先拍照");
					
				} else if(SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude()==0){
					MyToast("请先等待获取位置");
					LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
				} else {
					refreshData(0);
				}
			}
		});
		
		itemviewSelectType.setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {
			public void onItemClick(View v) {
				// A null parse result means no categories are available yet, which takes the else
				// branch and starts a fetch.
				final ArrayList<HashMap<String, Object>> photoListData = DataParse.visitShopPhotoTypeParse(ctx);
				if(photoListData!=null){
					String[] items = new String[photoListData.size()];
					for(int i=0; i<photoListData.size(); i++){
						items[i]=(String) photoListData.get(i).get("name");
					}
					new AlertDialog.Builder(ctx).setTitle("选择照片类型").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes photoListData directly because items was filled in the
							// same order.
							selectedPtid = (Integer) photoListData.get(which).get("id");
							// The shown name is what doInBackground later reads back with
							// getMiddleText as the category text.
							itemviewSelectType.setViewContent(null, (String) photoListData.get(which).get("name"), null);
							itemviewSelectType.setMiddleColorByRes(R.color.itemview_text_normal);
						}
					}).show();
				} else {
					MyToast("请等待获取照片类型");
					getVisitShopPhotoType();
				}
			}
		});
	}

	protected void initData() {
		// Started before anything else so categories may be ready when the picker is first opened.
		getVisitShopPhotoType();
		
		stuuid = getIntent().getStringExtra("stuuid");
		shname = getIntent().getStringExtra("shname");
		itemviewName.setViewContent(null, shname, null);
		if (getIntent().hasExtra("extra_local_path")) {// 选择了本地图像
			
			this.imagePath = getIntent().getStringExtra("extra_local_path"); 
			ImageLoader.getInstance().displayImage("file://"+imagePath, ivPreview);
			// Placeholder only, so the non-null bitmap check on submit passes for local images.
			resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);
			this.isFromLocalImage = true;
			
		} else if (cameraPath != null) {
			// Recreated while its camera is open: that camera's photo is awaited.
			imagePath = cameraPath;
		} else {
			// For uuid "ab" this is IMAGE_ROOTPATH_VISITSHOP + "ab/temp<millis>.jpg"; the
			// timestamp keeps repeated shots apart.
			this.imagePath = CommonValue.IMAGE_ROOTPATH_VISITSHOP + stuuid + File.separator + "temp" + System.currentTimeMillis() + ".jpg";
			MLog.i(TAG,"巡店照片创建，构造图片路径："+ imagePath);
			File imageFile = new File(imagePath);
			File imageParentFile = imageFile.getParentFile();
			// The camera app writes to this path, so its folder has to exist first.
			if (!imageParentFile.exists()) {
				imageParentFile.mkdirs();
			}
			
			// If the check fails the screen closes before the camera is started.
			if(!MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH_VISITSHOP, true)){
				finish();
				return;
			}
			// 使用相机取照片
			Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			// onActivityResult does not check this request code of 1.
			startActivityForResult(icap, 1);
			// Set only after the camera has been launched; onActivityResult clears it.
			cameraPath = imagePath;
		}
	}

	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>(){

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				dismissLoadingDialog();
				// On a null result the screen stays open with no toast, so the user can submit
				// again.
				if(result!=null){
					if(result.containsKey("pid")){
						if(isFromLocalImage){
							File s= new File(imagePath);
							// For example, "/x.y/img.v2.png" with pid 42 becomes "/x.y/42.png", the
							// name that reName gives. The source file is copied, not moved.
							MyTools.copyFile(s, MyTools.renamedFile(imagePath, result.get("pid").toString()));
						} else {
							// The camera file is renamed in place, so no copy is left under the
							// temp name.
							MyTools.reName(imagePath, result.get("pid").toString());
						}
						
					}
					MyToast("提交照片成功!");
					finish();
				}

				super.onPostExecute(result);
			}

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				// The location is read again here. The submit click already checked that it has a
				// fix.
				SXBLocation location = SXBLocationHelper.getInstance(ctx).getLocationLast();
				// The fixed values 4 and 0 are passed unchanged; the location is sent as
				// "longitude,latitude", for example "120.1,30.2", and the time in milliseconds.
				return DataProvider.storePhotoAdd(ctx, stuuid, 
						itemviewSelectType.getMiddleText(), 
						""+selectedPtid, 
						itemviewMark.getMiddleText(), 
						4, 
						imagePath, 
						location.getAddress(), 
						location.getLongitude()+","+location.getLatitude(), 
						System.currentTimeMillis(),
						0);
			}
			
		}.execute();
		
	}

	protected void onResume() {
		super.onResume();
		// Each resume requests a fresh one-shot fix for both the watermark address and the submit
		// check.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}
	
	
	private void getVisitShopPhotoType(){
		
		// Category data cached in shared preferences; the network fetch runs only when it is
		// missing or empty.
		String result = SP.getSp(ctx).getString("visitshop_phototype", null);
		if(TextUtils.isEmpty(result) ){
			new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>(){
				
				protected void onPreExecute(){
					super.onPreExecute();
				};
				
				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
					return DataProvider.storePhotoType(ctx);
				}
				
				@Override
				protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
					if(result!=null && result.size()!=0){
					}
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first, so any result, success or not, ends the wait on this camera.
		cameraPath = null;
		// Without RESULT_OK there is no photo to submit, so the screen closes.
		if (resultCode != RESULT_OK) {
			MLog.i(TAG, "拍照返回结果非RESULT_OK");
			finish();
			
		} else { // 成功拍照

			File file = new File(imagePath);
			if (file.exists()) {

				// 拿到图片生成Bitmap
				Bitmap zoomBitmap= ImageTools.zoomImage(imagePath, 600, 800);
				// The image is scaled with 600 and 800 as bounds, then rotated by degreeImage
				// using the file at imagePath.
				resizedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);
				
				SXBLocation lastLocation = SXBLocationHelper.getInstance(ctx).getLocationLast();
				String nowAddr = lastLocation == null ? null : lastLocation.getAddress();
				// The stamp needs a known address, a decoded bitmap and no earlier save; otherwise
				// the preview shows the plain bitmap and the file stays as the camera wrote it.
				if (!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved) {
					Bitmap bitmap = addWaterMark(resizedBitmap, new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date()), nowAddr, 
							SP.getSp(ctx).getString("name", ""), getString(R.string.brief_camera_shopname).replace("{name}", shname));
					ivPreview.setImageBitmap(bitmap);
					
					// Overwrites the camera file, so the file uploaded later carries the
					// watermark.
					ImageTools.saveImage(bitmap, imagePath); 
					isHaveSaved = true;
					
					// 添加照片Exif信息，写经纬度到Tag
					MyTools.addExifInfo(imagePath, SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude() + "," + SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
				} else {
					ivPreview.setImageBitmap(resizedBitmap);
				}
			} else {// 图片文件不存在,SD卡不存在，或占用
				// Only the log text depends on whether an SD path exists; both cases close the
				// screen.
				if(MyTools.getSDPath()==null){
					MLog.printLogFile("VisitShopPhotoAdd，拍照文件不存在,SD卡不存在。");
				} else {
					MLog.printLogFile("VisitShopPhotoAdd，拍照文件不存在,SD卡存在。");
				}
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Draws src onto a new ARGB_8888 bitmap of the same size, then four text lines in white. A
	 * null src, addr, date or name returns src unchanged; shopName is not checked.
	 */
	private Bitmap addWaterMark(Bitmap src, String date, String addr, String name, String shopName) {
		Bitmap bmpTemp;
		int w, h;
		if (src == null || addr == null || date == null || name == null) {
			MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
			bmpTemp = src;
		} else {
			w = src.getWidth();
			h = src.getHeight();
			bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpTemp);
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(18);
			p.setColor(Color.WHITE);
			p.setFakeBoldText(true);// 是否粗体
			p.setAntiAlias(true);// 是否抗锯齿
			p.setDither(true);// 防抖动

			float textX;
			// Width 600 puts the text at x 250 with size 18; width 300 puts it at x 0 with size
			// 13.
			if (w < 350) {// 小屏幕水印调整
				p.setTextSize(13);
				textX = 0;
			} else {
				textX = w - 350;
			}

			// Baselines sit 85, 65, 45 and 25 px above the bottom edge, stacking name, shop, date
			// and address 20 px apart.
			canvas.drawBitmap(src, 0, 0, p);
			// 绘制图片右下角文字
			canvas.drawText(name, textX, h - 85, p);
			canvas.drawText(shopName, textX, h - 65, p);
			canvas.drawText(date, textX, h - 45, p);
			canvas.drawText(addr, textX, h - 25, p);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bmpTemp;
	}

}
