/*
 * Takes one photo for upload, either an existing file named by "extra_local_path" or a new camera
 * shot, and uploads it with the port, uuid, type and callback passed as extras. For a new shot,
 * initData builds a temp jpg path, launches the camera to write to it and records that path in
 * cameraPath. onActivityResult then shrinks, rotates and watermarks the image, saves it back over
 * that path and writes the last known location into its EXIF data. The submit button runs
 * refreshData, which uploads in a LeAsyncTask, broadcasts the server's callback to the web view
 * side, renames or copies the file to the returned photoid and closes the screen.
 */
package com.selsanor.common.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsanor.common.CommonValue;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.ImageTools;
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
 * 本地相机拍照上传界面
 */
public class MyWebViewPhotoAdd extends BaseActivity {
    private ImageView ivPreview;
    private Button btnSubmit;
    private ItemView itemviewType;
    private ItemView itemviewMark;
    private static final String TAG = "MyWebViewPhotoAdd";
    /**
     * Read with a default of 1 when absent, while the other four extras below are required.
     */
    public static final String EXTRA_CALL_CAMARA_APIMODE = "extra_call_camara_apimode";

    /**
     * 照片类型
     */
    public static final String EXTRA_CALL_CAMARA_PHOTOTYPE = "extra_call_camara_phototype";

    /**
     * webview回调
     */
    public static final String EXTRA_CALL_CAMARA_CALLBACK = "extra_call_camara_callback";

    public static final String EXTRA_CALL_CAMARA_UUID = "extra_call_camara_uuid";
    public static final String EXTRA_CALL_CAMARA_PORTS = "extra_call_camara_ports";

    /**
     * True when previewing an existing file. Such a photo skips onActivityResult, so it is
     * uploaded without a watermark.
     */
    private boolean isFromLocalImage = false;
    private Bitmap mResultBitmap;
    private String imagePath;

    private String camaraPorts;
    private String camaraUuid;
    private String camaraPhototype;
    private String camaraCallback;
    private int apiMode;


    @Override
    protected void initView() {
        setMyContentView(R.layout.webview_photoadd);
        topbar.setViewContent(getString(R.string.image_submit), null);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        itemviewType = (ItemView) findViewById(R.id.itemview_type);
        itemviewMark = (ItemView) findViewById(R.id.itemview_mark);

        itemviewType.setViewContent("照片类型：", null, null);
        itemviewMark.setViewContent(getString(R.string.photos_remarks), null, null);
        itemviewMark.setMiddleEditTextHint(getString(R.string.enter_the_photo_comment));
    }

    @Override
    protected void initListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A camera photo can be submitted only after onActivityResult has produced
                // mResultBitmap. That bitmap stays null if the shot file was missing.
                if (!isFromLocalImage && mResultBitmap == null) {
                    MyToast(R.string.hint_please_take_pictures);
                    return;
                }
                refreshData(0);
            }
        });

    }

    @Override
    protected void initData() {

        if (getIntent().getExtras() == null) {//传递参数为空提示关闭
            MyToast(R.string.parameter_error);
            finish();
            return;
        }

        // sdcard是否存在
        if (!MyTools.isSDCardEnable()) {
            MyToast(R.string.sd_card_is_not_available);
            finish();
            return;
        }

        // All four extras must be present; otherwise the screen reports a parameter error and
        // closes.
        if (getIntent().hasExtra(EXTRA_CALL_CAMARA_PORTS)
                && getIntent().hasExtra(EXTRA_CALL_CAMARA_UUID)
                && getIntent().hasExtra(EXTRA_CALL_CAMARA_PHOTOTYPE)
                && getIntent().hasExtra(EXTRA_CALL_CAMARA_CALLBACK)) {

            camaraPorts = getIntent().getStringExtra(EXTRA_CALL_CAMARA_PORTS);
            camaraUuid = getIntent().getStringExtra(EXTRA_CALL_CAMARA_UUID);
            camaraPhototype = getIntent().getStringExtra(EXTRA_CALL_CAMARA_PHOTOTYPE);
            camaraCallback = getIntent().getStringExtra(EXTRA_CALL_CAMARA_CALLBACK);
            apiMode = getIntent().getIntExtra(EXTRA_CALL_CAMARA_APIMODE, 1);
            itemviewType.setViewContent(null, camaraPhototype, null);

            if (getIntent().hasExtra("extra_local_path")) {
                //从已有照片加载
                imagePath = getIntent().getStringExtra("extra_local_path");
                ImageLoader.getInstance().displayImage("file://" + imagePath, ivPreview);
                isFromLocalImage = true;

            } else if (cameraPath != null) {
                // Recreated while its camera is open: that camera's photo is awaited.
                imagePath = cameraPath;
            } else {
                //本地拍摄图片命名：路径uuid\temp缀毫秒数

                imagePath = CommonValue.IMAGE_ROOTPATH_GUIDE + camaraUuid + File.separator + "temp"
                        + System.currentTimeMillis() + ".jpg";
                // Example: with uuid u1 and a clock of 1000 ms, the path is IMAGE_ROOTPATH_GUIDE +
                // "u1/temp1000.jpg". The millisecond suffix keeps successive shots from sharing a
                // file.
                File imageFile = new File(imagePath);
                File imageParentFile = imageFile.getParentFile();
                // The uuid folder is created up front because the camera app writes straight to
                // the EXTRA_OUTPUT file.
                if (!imageParentFile.exists()) {
                    imageParentFile.mkdirs();
                }

                //路径是否创建成功
                if (MyTools.filePathCheck(ctx, CommonValue.IMAGE_ROOTPATH, true)) {
                    Intent icap = new Intent("android.media.action.IMAGE_CAPTURE");
                    icap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                    // onActivityResult does not check request code 1 and treats any result as this
                    // camera result.
                    startActivityForResult(icap, 1);
                    // Stored only after the launch, so a recreated screen reuses this path instead
                    // of opening a second camera.
                    cameraPath = imagePath;
                } else {
                    MyToast(R.string.unable_to_create_a_path_to_taking_pictures);
                    finish();
                }
            }


        } else {
            MyToast(R.string.parameter_error);
            finish();
            return;
        }
    }

    @Override
    protected void refreshData(final int flag) {
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                return DataProvider.uploadImage(ctx, camaraPorts, camaraUuid, camaraPhototype, itemviewMark.getMiddleText(), imagePath, apiMode);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                // On a null result the dialog is gone but the screen stays open, so the user can
                // press submit again.
                if (result != null) {
                    Intent intent = new Intent("com.selsanor.common.activity.BaseWebViewActivity.UploadImageSuc");
                    // The callback name is attached only when the result carries a callback, but
                    // the broadcast below is sent either way.
                    if (result.containsKey("callback")) {
                        intent.putExtra("camera_callback_content", result.get("callback").toString());
                        intent.putExtra("camera_callback_name", camaraCallback);
                    }

                    if (result.containsKey("photoid")) {
                        // A local file is copied so the source stays in place, while a camera temp
                        // file is renamed.
                        if (isFromLocalImage) {
                            File s = new File(imagePath);
                            // 扩展名取文件名最后一个点之后的部分
                            String extension = s.getName().substring(s.getName().lastIndexOf('.') + 1);
                            // Example: imagePath ".../pic.png" with photoid 42 gives a copy at
                            // ".../42.png" in the same folder.
                            File t = new File(s.getParent() + File.separator + result.get("photoid").toString() + "." + extension);
                            MyTools.copyFile(s, t);
                        } else {
                            MyTools.reName(imagePath, result.get("photoid").toString());
                        }
                    }

                    ctx.sendBroadcast(intent);
                    finish();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result, so a later recreation no longer treats the camera as open.
        cameraPath = null;

        // 非正常返回
        if (resultCode != Activity.RESULT_OK) {
            MLog.i(TAG, "拍照返回结果非RESULT_OK");
            finish();
            return;
        } else {

            File f = new File(imagePath);
            if (f.exists()) {
                // 对拍摄出来的照片做瘦身处理
                Bitmap zoomBitmap = ImageTools.zoomImage(imagePath, 600.0, 800.0);
                Bitmap degreedBitmap = ImageTools.degreeImage(zoomBitmap, imagePath);

                // The three watermark lines are the name stored under "name" in SP (empty if
                // unset), the photo type and the current local time to the minute.
                mResultBitmap = addWaterMark(degreedBitmap, SP.getSp(ctx).getString("name", ""),
                        camaraPhototype, new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date()));
                ivPreview.setImageBitmap(mResultBitmap);
                ImageTools.saveImage(mResultBitmap, imagePath);


                // The location is written as "latitude,longitude" from the last known location.
                MyTools.addExifInfo(imagePath, SXBLocationHelper.getInstance(ctx).getLocationLast().getLatitude() + "," + SXBLocationHelper.getInstance(ctx).getLocationLast().getLongitude());
            } else if (null == MyTools.getSDPath()) {
                MLog.printLogFile("MyWebViewPhotoAdd，拍照文件不存在,SD卡不存在。");
            } else {
                MLog.printLogFile("MyWebViewPhotoAdd，拍照文件不存在,SD卡存在。");
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加文字水印
     *
     * @param src  原图
     * @param name 名字
     * @param type 类型
     * @param date 日期
     * @return 水印
     */
    private Bitmap addWaterMark(Bitmap src, String name, String type, String date) {
        // Returns src unchanged if any argument is null. Otherwise it returns a new ARGB_8888
        // bitmap of the same size that holds src with three white bold text lines drawn near the
        // bottom.
        Bitmap bmpTemp = null;
        if (src == null || name == null || type == null || date == null) {
            MLog.e(TAG, "addWaterMark--  参数为空");
            return src;
        } else {
            int w = src.getWidth();
            int h = src.getHeight();
            bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
            Canvas canvas = new Canvas(bmpTemp);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(18);
            p.setColor(Color.WHITE);
            p.setFakeBoldText(true); // 设置是否为粗体文字
            p.setAntiAlias(true);
            p.setDither(true);
            float x;
            // Narrow images get 13px text at the left edge, while wider ones keep 18px text
            // starting 350px from the right. Example: w=600 gives x=250, and w=300 gives x=0 at
            // size 13.
            if (w < 350) {
                p.setTextSize(13);
                x = 0f;
            } else {
                x = w - 350;
            }
            canvas.drawBitmap(src, 0, 0, p);
            // The baselines sit 85, 65 and 45 px above the bottom, 20 px apart, for name, type and
            // date.
            canvas.drawText(name, x, h - 85, p);
            canvas.drawText(type, x, h - 65, p);
            canvas.drawText(date, x, h - 45, p);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return bmpTemp;
    }
}
