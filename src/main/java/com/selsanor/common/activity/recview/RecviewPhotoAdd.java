/*
 * Runs an attendance-appeal screen: it opens the camera for a photo, shrinks the photo, stamps the
 * user's name, the current time and the located address on it, and uploads it with a typed reason.
 * The photo result (onActivityResult) and the location fix (onLocationChanged) can arrive in
 * either order, so both check the shared resizedBitmap, nowAddr and isHaveSaved fields, and
 * whichever comes second draws and saves the watermark. Submitting is allowed only once both have
 * arrived, and the request runs in refreshData.
 */
package com.selsanor.common.activity.recview;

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

import com.selsanor.common.CommonValue;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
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

/**
 * 考勤申诉拍照提交界面
 *
 */
public class RecviewPhotoAdd extends BaseActivity {
	/**
	 * Log tag for MLog calls in this screen.
	 */
	private final static String TAG = "NewPhoto";
	private ImageView ivPreview;
	/**
	 * Row views for the appeal target, the current location and the editable reason.
	 */
	private ItemView itemviewArgu,itemviewLoc,itemviewContent;
	private Button btnSubmit;
	/**
	 * Scaled and rotated camera photo without the watermark; null until the camera returns a file.
	 */
	private Bitmap resizedBitmap;
	/** 是否已存过加水印的图片 */
	private boolean isHaveSaved = false;;
	/** type：1上班考勤，2下班考勤，9位置签到 */
	private int cid,type;
	/**考勤日期  */
	private long time;
	/** 拍照图片保存路径 */
	private String imagePath;
	/**
	 * nowAddr is the located address text; nowLoc is "lng,lat" (longitude first) as sent in the
	 * upload.
	 */
	private String nowAddr,nowLoc;

	@Override
	protected void initView() {
		this.setMyContentView(R.layout.recview_photo_add);
		topbar.setViewContent("申诉提交", null);
		ivPreview = (ImageView) this.findViewById(R.id.iv_preview);
		itemviewArgu = (ItemView) this.findViewById(R.id.itemview_argu);
		itemviewLoc = (ItemView) this.findViewById(R.id.itemview_loc);
		itemviewContent = (ItemView) this.findViewById(R.id.itemview_content);
		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
	}

	@Override
	protected void initListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values being set means one of the two watermark paths has already run and
				// written the stamped image to imagePath, which is the file uploaded.
				if(TextUtils.isEmpty(nowAddr) || resizedBitmap==null){
					MyToast("请等待获取位置...");
				}
				else{
					refreshData(0);
				}
			}
		});
	}

	@Override
	protected void initData() {
		//初始化生成保存文件
		// A recreated screen keeps its camera's path and does not open the camera again.
		if (cameraPath != null) {
			imagePath = cameraPath;
		} else {
			// The file name joins the stored uid and the current millisecond time under the image
			// root, so each capture gets its own file.
			imagePath = CommonValue.IMAGE_ROOTPATH+SP.getSp(this).getString("uid", "")+ System.currentTimeMillis() + ".jpg";
		}
		File imageFile = new File(imagePath);
		File imageParentFile = imageFile.getParentFile();
		// The camera writes to this path through EXTRA_OUTPUT, so the folder must exist before the
		// capture intent is sent.
		if (!imageParentFile.exists())
			imageParentFile.mkdirs();
		cid = getIntent().getIntExtra("cid",0);
		type = getIntent().getIntExtra("type",0);
		time = getIntent().getLongExtra("time",0);
		// The date label is shown only for types 1, 2 and 9; for any other type the target row
		// keeps no value.
		if(type==1){
			itemviewArgu.setViewContent("申诉对象：", new SimpleDateFormat("yyyy年MM月dd日").format(time)+"上班考勤", null);
		}else if(type==2){
			itemviewArgu.setViewContent("申诉对象：", new SimpleDateFormat("yyyy年MM月dd日").format(time)+"下班考勤", null);
		}
		else if(type==9){
			itemviewArgu.setViewContent("申诉对象：", new SimpleDateFormat("yyyy年MM月dd日").format(time)+"位置签到", null);
		}
		itemviewArgu.setMiddleColor(getResources().getColor(R.color.itemview_text_blue));
		itemviewLoc.setViewContent("当前位置：", "正在获取位置...", null);
		itemviewContent.setViewContent("申诉理由：", null, null);
		itemviewContent.setMiddleEditTextHint("（必填）");
		// A capture is already in progress for cameraPath, so the labels are set up but no second
		// camera intent is sent.
		if (cameraPath != null) {
			return;
		}
		// If the image folder check fails, the screen closes instead of taking a photo it could
		// not save.
		if (MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH, true)){
        	Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
    		startActivityForResult(icap, 1);
    		// Stored after launch so that a recreated screen reuses this path; onActivityResult
    		// clears it again.
    		cameraPath = imagePath;
		}else{
			finish();
		}
	}

	@Override
	protected void onLocationChanged(int errorCode, double lat, double lng,String addr) {
		// A failed fix only shows the error code; nowAddr stays empty, so submitting remains
		// blocked.
		if(errorCode!=0){
			itemviewLoc.setViewContent("当前位置：","定位失败("+errorCode+")", null);
		}else{
			itemviewLoc.setViewContent("当前位置：",addr, null);
			nowAddr = addr;
			nowLoc = lng + "," + lat;
			// Stamps and saves the photo only when it arrived first; isHaveSaved stops later fixes
			// from stamping the same photo twice.
			if(!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved){
				Bitmap bitmap = addWaterMark(resizedBitmap,
						new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()),
						nowAddr,SP.getSp(ctx).getString("name",""));
				ivPreview.setImageBitmap(bitmap);
				ImageTools.saveImage(bitmap, imagePath);
				isHaveSaved = true;
			}
		}
	}
	
	@Override
	protected void refreshData(int flag) {
		// The reason is required; with an empty field nothing is sent.
		if(TextUtils.isEmpty(itemviewContent.getMiddleText())){
			MyToast("请输入申诉理由");
		}else{
			// The reason is read here, on the main thread, before the request runs.
			final String reason = itemviewContent.getMiddleText();
			new LeAsyncTask<Integer, Void,HashMap<String, Object>>(){
				@Override
				protected void onPreExecute() {
					showLoadingDialog();
					super.onPreExecute();
				}
				@Override
				protected HashMap<String, Object> doInBackground(Integer... params) {
					// The upload uses the saved file at imagePath, which by this point holds the
					// watermarked image.
					return DataProvider.clockComplainAdd(ctx,cid,nowLoc,nowAddr, imagePath, reason);
				}
				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					dismissLoadingDialog();
					// A null result leaves the screen open so the user can press submit again.
					if(result!=null){
						MyToast("提交申诉成功!");
						finish();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A one-shot location request is made on every resume, including when coming back from the
		// camera app.
		LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The capture has ended, whatever the outcome, so a later recreation must not treat it as
		// pending.
		cameraPath = null;
		// A cancelled or failed capture closes the whole appeal screen.
		if (resultCode != RESULT_OK) {
			MLog.i(TAG, "拍照返回结果非RESULT_OK");
			this.finish();
			return;
		}
		File file = new File(imagePath);
		if (file.exists()) {
			// The full-size photo is loaded scaled with the bounds 600 and 800 and then passed to
			// ImageTools.degreeImage with the same path, producing the bitmap kept for
			// watermarking.
			Bitmap zoomBitmap = ImageTools.zoomImage(imagePath, 600.0, 800.0);
			resizedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);
			// Mirrors the check in onLocationChanged: stamp here only if the address arrived
			// first.
			if(!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved){
				Bitmap bitmap = addWaterMark(resizedBitmap,
						new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()),
						nowAddr,SP.getSp(ctx).getString("name",""));
				ivPreview.setImageBitmap(bitmap);
				ImageTools.saveImage(bitmap, imagePath);
				isHaveSaved = true;
			}else{
				ivPreview.setImageBitmap(resizedBitmap);
			}
		} else {
			// Logs whether external storage was present when the expected photo file was missing.
			if(MyTools.getSDPath()==null){
				MLog.printLogFile("NewPhoto，拍照文件不存在,SD卡不存在。");
			}
			else{
				MLog.printLogFile("NewPhoto，拍照文件不存在,SD卡存在。");
			}
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 在图片上绘制文字
	 *
	 * @param src
	 *            底图
	 * @param date
	 *            时间
	 * @param addr
	 *            地址
	 * @param name
	 *            人名
	 * @return 绘制了文字的图片
	 */
	private Bitmap addWaterMark(Bitmap src, String date, String addr,String name) {
		// Any missing input returns the original bitmap unchanged, so the saved file has no
		// watermark.
		if (src == null || addr == null || date == null || name == null) {
			MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
			return src;
		}

		int w = src.getWidth();
		int h = src.getHeight();

		// Drawing happens on a new mutable copy; the source bitmap is only read.
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图

		Canvas canvas = new Canvas(bmpTemp);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(18);

		p.setColor(Color.WHITE);// 采用的颜色
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		p.setDither(true);
		float textX = 0;
		// Narrow images use smaller text starting at the left edge; wider ones start text 350 px
		// from the right, e.g. w = 600 gives x = 250.
		if(w<350){
			p.setTextSize(13);
		}else{
			textX = w - 350;
		}
		canvas.drawBitmap(src, 0, 0, p);// 在 0，0坐标开始画入源图像
		// The three lines sit at fixed offsets from the bottom: for h = 800 the baselines are 735
		// (name), 755 (date) and 775 (address).
		canvas.drawText(name, textX, h - 65, p);// 在text字符串开始画
		canvas.drawText(date, textX, h - 45, p);// 在text字符串开始画
		canvas.drawText(addr, textX, h - 25, p);// 在text字符串开始画
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
