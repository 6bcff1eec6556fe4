/*
 * Takes one photo for a visit with the system camera, previews it and uploads it with a remark and
 * the last known location. initData picks a file under a per-uuid folder, starts a location
 * request and launches the camera. onActivityResult scales the photo and, when an address is
 * known, stamps it with the user name, visit target, time and address. It then saves it back to
 * the same file with EXIF coordinates. The submit button checks for a photo and a location before
 * refreshData sends the file through DataProvider.patrolPhotoAdd and renames it to the returned
 * id. cameraPath carries the pending camera file across a recreated screen.
 */
package com.selsanor.common.activity.visitfork;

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
import com.selsanor.common.activity.photo.PhotoList;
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
import com.selsanor.common.view.TopBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VisitForkPhotoAdd extends BaseActivity {

    private static final String TAG = "VisitShopPhotoDetail";

    private ItemView itemviewName;
    private ItemView itemviewMark;
    private Button btnSubmit;
    private ImageView ivPreview;
    /**
     * Null until the camera returns a usable photo. Submit refuses to upload while it is null.
     */
    private Bitmap resizedBitmap;

    private String uuid;
    private String oname;
    /**
     * Empty unless the remark field returns non-null text when the upload starts.
     */
    private String premark = "";

    /**
     * Set once the watermark has been saved, so a later camera result does not stamp the file a
     * second time.
     */
    private boolean isHaveSaved;
    /**
     * One file is used throughout: the camera writes it, the watermark overwrites it, the upload
     * reads it, and a successful upload renames it.
     */
    private String imagePath;

    @Override
    protected void initView() {
        setMyContentView(R.layout.visitfork_photodetail);
        topbar.setViewContent("业务拜访照片提交", "相册");

        itemviewName = (ItemView) findViewById(R.id.itemview_name);
        itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListener() {
        // Closes this screen, sends the PhotoList broadcast action, and opens PhotoList for the
        // same visit.
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            public void onActionBtnClick() {
                VisitForkPhotoAdd.this.finish();
                ctx.sendBroadcast(new Intent("com.selsanor.common.activity.photo.PhotoList"));
                Intent intent = new Intent(ctx, PhotoList.class);
                intent.putExtra("oname", oname);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, photo first. A latitude of exactly 0 counts as no fix yet
                // and starts another one-shot location request instead of uploading.
                if (resizedBitmap == null) {
                    MyToast("请先拍照");
                } else if (SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude() == 0) {
                    MyToast("请先等待获取位置");
                    LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
                } else {
                    refreshData(0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        uuid = getIntent().getStringExtra("uuid");
        oname = getIntent().getStringExtra("oname");

        // A temporary name under a per-uuid folder, made unique with the current millis. After a
        // successful upload it is renamed to the server id. A recreated screen keeps its camera's path.
        if (cameraPath != null) {
            imagePath = cameraPath;
        } else {
            imagePath = CommonValue.IMAGE_ROOTPATH_VISIT + uuid + File.separator + "temp" + System.currentTimeMillis() + ".jpg";
        }

        File imageFile = new File(imagePath);
        File imageParentFile = imageFile.getParentFile();
        // The per-uuid folder is created first, so the camera has a folder to write into.
        if (!imageParentFile.exists()) {
            imageParentFile.mkdirs();
        }

        itemviewName.setViewContent("拜访对象：", oname, null);

        itemviewMark.setViewContent("照片备注：", null, null);
        itemviewMark.setMiddleEditTextHint("输入照片备注(可选)");

        // A one-shot fix is started early, so a location is likely ready by the time the user
        // submits.
        LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);

        // A recreated screen waits for the photo of the camera it opened before.
        if (cameraPath != null) {
            return;
        }
        if (MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH_VISIT, true)) {
            //生成新的照片文件，直接调起相机拍照即可
            Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri capuri = Uri.fromFile(imageFile);
            icap.putExtra(MediaStore.EXTRA_OUTPUT, capuri);
            // The camera writes straight to imagePath through EXTRA_OUTPUT. onActivityResult does
            // not check the request code 1.
            startActivityForResult(icap, 1);
            // cameraPath is recorded only after the camera is launched, so a recreated screen
            // reuses this file and waits instead of opening the camera again.
            cameraPath = imagePath;
        } else {
            // When the check on the visit image root fails, the screen closes without taking a
            // photo.
            finish();
        }
    }

    @Override
    protected void refreshData(int flag) {
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                // The last known location supplies the address and a "longitude,latitude" string.
                // The time sent is the upload time.
                SXBLocation location = SXBLocationHelper.getInstance(ctx).getLocationLast();
                if (itemviewMark.getMiddleText() != null)
                    premark = itemviewMark.getMiddleText();
                return DataProvider.patrolPhotoAdd(ctx, uuid, premark, imagePath, location.getAddress(), location.getLongitude() + "," + location.getLatitude(), System.currentTimeMillis(), 0);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                if (result != null) {
                    // A reply without "id" still counts as success and closes the screen. A null
                    // reply keeps the screen open so the user can submit again.
                    if (result.containsKey("id")) {
                        String tempid = result.get("id").toString();
                        MyTools.reName(imagePath, tempid);
                    }
                    MyToast("提交照片成功!");
                    finish();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any camera result clears the pending path, whether it succeeded or not.
        cameraPath = null;
        // Cancelling the camera closes the screen.
        if (resultCode != RESULT_OK) {
            MLog.i(TAG, "拍照返回结果非RESULT_OK");
            finish();
        } else {
            File file = new File(imagePath);
            if (file.exists()) {
                // The photo is scaled with the 600 by 800 arguments, then passed to degreeImage
                // together with its path.
                Bitmap zoomBitmap = ImageTools.zoomImage(imagePath, 600, 800);
                resizedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);
                SXBLocation lastLocation = SXBLocationHelper.getInstance(ctx).getLocationLast();
                String nowAddr = lastLocation != null ? lastLocation.getAddress() : null;
                // The watermark is drawn only when the last location has a non-empty address.
                // Otherwise the unmarked image is previewed and the file on disk stays as the
                // camera wrote it.
                if (!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved) {
                    Bitmap bitmap = addWaterMark(resizedBitmap,
                            new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()),
                            nowAddr,
                            SP.getSp(ctx).getString("name", ""),
                            getString(R.string.brief_camera_shopname).replace("{name}", oname));
                    ivPreview.setImageBitmap(bitmap);
                    ImageTools.saveImage(bitmap, imagePath);
                    // EXIF gets "latitude,longitude", the reverse of the order the upload sends.
                    MyTools.addExifInfo(imagePath, SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude()
                            + "," + SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
                    isHaveSaved = true;
                } else {
                    ivPreview.setImageBitmap(resizedBitmap);
                }
            } else {
                // The log only tells whether external storage exists when the camera file is
                // missing. The screen then closes.
                if (MyTools.getSDPath() == null)
                    MLog.printLogFile(TAG + "，拍照文件不存在,SD卡不存在。");
                else
                    MLog.printLogFile(TAG + "，拍照文件不存在,SD卡存在。");
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns src unchanged if src, addr, date or name is null; shopName is not checked. Otherwise
     * it draws four white lines on a copy, one every 20 px upward from 25 px above the bottom. For
     * example, w 600 and h 800 put the text at x 250, with name at 715 and addr at 775.
     */
    private Bitmap addWaterMark(Bitmap src, String date, String addr, String name, String shopName) {
        if (src == null || addr == null || date == null || name == null) {
            MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpTemp);
        Paint p = new Paint();
        float textX = 0;
        p.setColor(Color.WHITE);
        p.setTextSize(18);
        p.setColor(Color.WHITE);
        p.setFakeBoldText(true); // 设置字体为粗体
        p.setAntiAlias(true); // 设置抗锯齿
        p.setDither(true); // 防抖动

        // Images narrower than 350 px use size 13 text from the left edge. Wider ones keep size 18
        // and start 350 px from the right edge.
        if (w < 350) {
            p.setTextSize(13f);
        } else {
            textX = w - 350;
        }
        // The source image is drawn first, so the text sits on top of it.
        canvas.drawBitmap(src, 0, 0, p);
        canvas.drawText(name, textX, h - 85, p);
        canvas.drawText(shopName, textX, h - 65, p);
        canvas.drawText(date, textX, h - 45, p);
        canvas.drawText(addr, textX, h - 25, p);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bmpTemp;
    }

    /**
     * Back closes the screen without the PhotoList broadcast and launch that the top bar action
     * does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
