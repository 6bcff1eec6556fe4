/*
 * Captures a photo of a competing product for one shop, watermarks it and uploads it with the
 * user's remark, the brand id and the current location. initData reads the shop and brand extras,
 * builds a temporary jpg path in the shop's folder, starts a one-shot location request and opens
 * the camera so it writes to that path. onActivityResult scales the picture and, once an address
 * is known, draws a four-line watermark, saves it over the same file and writes the coordinates
 * into EXIF. Submit needs a photo and a non-zero latitude; refreshData then uploads in the
 * background and renames the file to the returned pid.
 */
package com.selsanor.common.activity.visitshop;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 功能：竞品创建，调用系统相机进行拍照，压缩相片，水印
 */
public class VisitShopJingPinAdd extends BaseActivity {
    static final String TAG = "VisitShopJingPinAdd";
    private ItemView itemviewName;
    private ItemView itemviewSelectType;
    private ItemView itemviewMark;
    private ImageView ivPreview;
    private Button btnSubmit;

    /**
     * Shop id from the intent; it names the photo folder and is sent with the upload.
     */
    private String stuuid;
    private String shname; // 店铺名
    private String pinpaiName = "";
    /**
     * Brand id sent with the upload; it is -1 when the starting intent has no "pinpai_id".
     */
    private int pinpaiId;

    /**
     * The camera writes here. A watermarked copy may later overwrite it, and after a successful
     * upload it is renamed to the pid.
     */
    private String imagePath; // 临时图片地址
    /**
     * Stays null until a photo has been taken, and the submit button checks it.
     */
    private Bitmap resizedBitmap;
    /**
     * Ensures the watermark is drawn and saved at most once per screen, so a later result that
     * reloads the saved file does not stack a second watermark on it.
     */
    private boolean isHaveSaved;

    @Override
    protected void initView() {
        setMyContentView(R.layout.visitshop_jingpin_add);

        // The action button text "相册" belongs to the button whose listener opens PhotoList.
        topbar.setViewContent("竞品信息采集", "相册");

        itemviewName = (ItemView) findViewById(R.id.itemview_name);
        itemviewSelectType = (ItemView) findViewById(R.id.itemview_select_type);
        itemviewMark = (ItemView) findViewById(R.id.itemview_mark);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        itemviewMark.setMiddleColorByRes(R.color.itemview_text_gray);
    }

    @Override
    protected void initListener() {
        // 跳转到相册列表
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {

                // The screen is finished first so it does not stay under PhotoList. A broadcast
                // whose action is PhotoList's class name goes out before a new PhotoList starts
                // with the same shop extras.
                finish();

                ctx.sendBroadcast(new Intent("com.selsanor.common.activity.photo.PhotoList"));
                Intent i = new Intent(ctx, PhotoList.class);
                i.putExtra("shname", shname);
                i.putExtra("stuuid", stuuid);
                startActivity(i);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo first, then location. A latitude of exactly 0 counts as no fix yet, and a
                // fresh one-shot request starts so that the user's next tap can go through.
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
        stuuid = getIntent().getStringExtra("stuuid");
        shname = getIntent().getStringExtra("shname");
        pinpaiId = getIntent().getIntExtra("pinpai_id", -1);
        pinpaiName = getIntent().getStringExtra("pinpai_name");
        // Example: the root plus stuuid, then "/temp1700000000000.jpg". The timestamp gives each
        // capture its own file inside the shop's folder. A recreated screen keeps its camera's path.
        if (cameraPath != null) {
            imagePath = cameraPath;
        } else {
            imagePath = CommonValue.IMAGE_ROOTPATH_VISITSHOP + stuuid + File.separator + "temp" + System.currentTimeMillis()
                    + ".jpg";
        }
        MLog.i(TAG, "巡店 竞品照片创建，构造图片路径：" + imagePath);

        // Creating the parent folders first gives the camera app an existing directory to write
        // the file into.
        File imageFile = new File(imagePath);
        File imageParentFile = imageFile.getParentFile();
        if (!imageParentFile.exists()) {
            imageParentFile.mkdirs();
        }

        itemviewName.setViewContent("归属店铺：", shname, null);
        itemviewSelectType.setViewContent("竞品品牌：", pinpaiName, null);
        itemviewMark.setViewContent("竞品信息：", null, null);

        itemviewMark.setMiddleEditTextHint("请输入竞品的情况(可选)");

        // Asking for a location this early gives it time to arrive before the photo returns, so
        // the watermark can include an address.
        LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);

        // A recreated screen waits for the photo of the camera it opened before.
        if (cameraPath != null) {
            return;
        }
        // If the check on the image root fails, the screen closes without opening the camera.
        if (MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH_VISITSHOP,true)) {
            Intent icap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With EXTRA_OUTPUT the camera saves the full-size image to imageFile, and
            // onActivityResult reads it from there.
            icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));

            startActivityForResult(icap, 1);
            // Recording the path marks a camera request as pending, and onActivityResult clears
            // it.
            cameraPath = imagePath;
        } else {
            finish();
        }
    }

    @Override
    protected void refreshData(final int flag) {
        // A loading dialog covers the upload, which runs off the UI thread, and is dismissed in
        // onPostExecute whatever the outcome.
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                // The submit button calls refreshData only after checking that
                // getLocationLast() has a fix.
                SXBLocation location = SXBLocationHelper.getInstance(ctx).getLocationLast();

                // Position is sent as "longitude,latitude". For example, longitude 120.5 and
                // latitude 30.2 give "120.5,30.2", the reverse of the order written into EXIF.
                return DataProvider.productsViephotoAdd(ctx, 1, stuuid,
                        itemviewMark.getMiddleText(), pinpaiId, imagePath, location.getAddress(),
                        location.getLongitude() + "," + location.getLatitude(), System.currentTimeMillis(), 0);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                // A null result leaves the screen open with the dialog closed, so the user can tap
                // submit again.
                if (result != null) {
                    if (result.containsKey("pid")) {
                        // The local photo is renamed to the pid returned by the server.
                        MyTools.reName(imagePath, result.get("pid").toString());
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
        // The pending-camera marker is cleared before anything else, whatever the result code.
        cameraPath = null;
        // With no photo there is nothing to submit, so a cancelled or failed capture closes the
        // screen.
        if (resultCode != RESULT_OK) {
            MLog.i(TAG, "拍照返回结果非RESULT_OK");
            finish();
        } else {
            File file = new File(imagePath);
            if (file.exists()) {
                // 压缩图片
                Bitmap zoomBitmap = ImageTools.zoomImage(imagePath, 600, 800);
                resizedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);

                // 位置可能尚未获取到，此时不加水印
                SXBLocation lastLocation = SXBLocationHelper.getInstance(ctx).getLocationLast();
                String nowAddr = lastLocation == null ? null : lastLocation.getAddress();

                // A watermark needs a non-empty address and a decoded bitmap, and isHaveSaved must
                // still be false.
                if (!TextUtils.isEmpty(nowAddr) && resizedBitmap != null && !isHaveSaved) {
                    String nowDate = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date());
                    SharedPreferences sp = SP.getSp(ctx);

                    // The user's name comes from the "name" preference, or "" if it is unset. The
                    // shop line is the brief_camera_shopname string with {name} replaced by
                    // shname.
                    Bitmap bitmap = addWaterMark(resizedBitmap, nowDate, nowAddr, sp.getString("name", ""),
                            getString(R.string.brief_camera_shopname).replace("{name}", shname));

                    ivPreview.setImageBitmap(bitmap);

                    // Overwriting the camera file means the upload in refreshData sends the
                    // watermarked image.
                    ImageTools.saveImage(bitmap, imagePath);
                    isHaveSaved = true;

                    // EXIF is written after saveImage because saving rewrites the file. The value
                    // here is "latitude,longitude".
                    MyTools.addExifInfo(imagePath, SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude()
                            + "," + SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
                } else {
                    // Without an address, the preview shows the unmarked bitmap and the file stays
                    // as the camera wrote it, so that is what gets uploaded.
                    ivPreview.setImageBitmap(resizedBitmap);
                }
            } else {
                // The log records whether the SD path was found when the photo file is missing,
                // then the screen closes.
                if (MyTools.getSDPath() == null) {
                    MLog.printLogFile(TAG + "，拍照文件不存在,SD卡不存在。");
                } else {
                    MLog.printLogFile(TAG + "，拍照文件不存在,SD卡存在。");
                }
                finish();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 功能：生成水印图片
     *
     * @param src      原始图片
     * @param date     时间String
     * @param addr     位置String
     * @param name     姓名String
     * @param shopName 店铺名String
     * @return 生成的水印图片Bitmap
     */
    private Bitmap addWaterMark(Bitmap src, String date, String addr, String name, String shopName) {
        // If any of these is null, src comes back unchanged. shopName is not checked here.
        if (src == null || addr == null || date == null || name == null) {
            MLog.e(TAG, "addWaterMark--  src == null ||  text == null");
            return src;
        } else {
            int w = src.getWidth();
            int h = src.getHeight();

            // A new ARGB_8888 bitmap the same size as src receives the original image and the text
            // on top, so src itself is not drawn on.
            Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpTemp);
            Paint p = new Paint();
            p.setColor(Color.WHITE);

            p.setTextSize(18);

            p.setColor(Color.WHITE);
            p.setFakeBoldText(true);
            p.setAntiAlias(true);
            p.setDither(true);

            float textX = 0;
            // Text size 18 starts 350 px left of the right edge. For example, w=600 gives x=250.
            // Images narrower than 350 px, such as w=300, use size 13 from x=0.
            if (w < 350) {
                p.setTextSize(13);
                textX = 0;
            } else {
                textX = w - 350;
            }

            canvas.drawBitmap(src, 0, 0, p);

            // The baselines sit 20 px apart, with the last one 25 px above the bottom. For h=800
            // they are 715, 735, 755 and 775.
            canvas.drawText(name, textX, (h - 85), p);
            canvas.drawText(shopName, textX, (h - 65), p);
            canvas.drawText(date, textX, (h - 45), p);
            canvas.drawText(addr, textX, (h - 25), p);

            // Save followed at once by restore leaves the canvas state as it was. All drawing is
            // already done.
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return bmpTemp;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, the same as finishing it.
        finish();
    }
}
