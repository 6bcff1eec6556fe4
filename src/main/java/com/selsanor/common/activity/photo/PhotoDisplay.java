/*
 * Shows one image, zoomable, loaded from the remote path and/or local path passed as intent
 * extras. When PhotoList opens it with the isSelectPage flag, it also reads one upload context: a
 * visit uuid, a shop stuuid or a web camera call, checked in that order. The top-bar action button
 * then closes this screen and the list behind it with the PHOTOLIST_COLSE broadcast. It also opens
 * the add-photo screen for that context, passing along the local path.
 */
package com.selsanor.common.activity.photo;

import android.content.Intent;

import com.polites.android.GestureImageView;
import com.selsanor.common.R;
import com.selsanor.common.activity.visit.VisitPhotoAdd;
import com.selsanor.common.activity.visitshop.VisitShopPhotoAdd;
import com.selsanor.common.activity.webview.MyWebViewPhotoAdd;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.view.TopBarView;

public class PhotoDisplay extends BaseActivity {

    static final String TAG = "PhotoDisplay";

    // 图片全地址
    public final static String EXTRA_REMOTE_PATH = "extra_remote_path";

    /**
     * Key for the local file path, which is also forwarded under the same literal
     * "extra_local_path" to the add-photo screens.
     */
    public final static String EXTRA_LOCAL_PATH = "extra_local_path";
    private String imgRemotePath, imgLocalPath;

    private GestureImageView imageview;

    // 调用图片补传需要的参数
    private String uuid, stuuid, oname, shname;

    /**
     * Set only when the intent carries "extra_call_camara_ports"; all four are passed unchanged to
     * MyWebViewPhotoAdd.
     */
    private String camaraPorts, camaraUuid, camaraPhototype, camaraCallback;
    /**
     * Becomes 1 when the camera context is present but has no api-mode extra; otherwise it keeps
     * the field default 0.
     */
    private int apiMode;

    @Override
    protected void initView() {
        setMyContentView(R.layout.photo_display);
        topbar.setViewContent("图片", null);
        imageview = (GestureImageView) findViewById(R.id.dmImageView);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

            @Override
            public void onActionBtnClick() {
                // Branches on which context field is non-null, in the same order initData fills
                // them, so at most one runs; with no context set, a tap does nothing.
                if (uuid != null) {
                    // Finishing and then broadcasting closes both this screen and the PhotoList
                    // beneath it, so the add screen opened next replaces them.
                    finish();
                    ctx.sendBroadcast(new Intent(PhotoList.PHOTOLIST_COLSE));// 关闭列表页
                    Intent intent = new Intent(ctx, VisitPhotoAdd.class);
                    intent.putExtra("extra_local_path", imgLocalPath);
                    intent.putExtra("uuid", uuid);
                    intent.putExtra("oname", oname);
                    ctx.startActivity(intent);
                } else if (stuuid != null) {
                    finish();
                    ctx.sendBroadcast(new Intent(PhotoList.PHOTOLIST_COLSE));
                    Intent intent = new Intent(ctx, VisitShopPhotoAdd.class);
                    intent.putExtra("extra_local_path", imgLocalPath);
                    intent.putExtra("stuuid", stuuid);
                    intent.putExtra("shname", shname);
                    ctx.startActivity(intent);
                } else if (camaraPorts != null) {
                    finish();
                    ctx.sendBroadcast(new Intent(PhotoList.PHOTOLIST_COLSE));
                    Intent intent = new Intent(ctx, MyWebViewPhotoAdd.class);
                    intent.putExtra("extra_local_path", imgLocalPath);
                    intent.putExtra("extra_call_camara_ports", camaraPorts);
                    intent.putExtra("extra_call_camara_uuid", camaraUuid);
                    intent.putExtra("extra_call_camara_phototype", camaraPhototype);
                    intent.putExtra("extra_call_camara_callback", camaraCallback);
                    intent.putExtra("extra_call_camara_apimode", apiMode);
                    ctx.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Either path may be missing; a missing one stays null and is passed to ImageUtil as null.
        if (getIntent().hasExtra(EXTRA_REMOTE_PATH)) {
            imgRemotePath = getIntent().getStringExtra(EXTRA_REMOTE_PATH);
        }
        if (getIntent().hasExtra(EXTRA_LOCAL_PATH)) {
            imgLocalPath = getIntent().getStringExtra(EXTRA_LOCAL_PATH);
        }
        // Only with this flag does the action button get its second label and the context fields
        // get read; without it the screen is view-only.
        if (getIntent().hasExtra("isSelectPage")) {// 是否从选择图片页进来的
            topbar.setViewContent("图片", "选取");
            // The else-if chain keeps at most one context even if several extras are present,
            // matching PhotoList, which forwards only one.
            if (getIntent().hasExtra("uuid")) {
                uuid = getIntent().getStringExtra("uuid");
                oname = getIntent().getStringExtra("oname");
            } else if (getIntent().hasExtra("stuuid")) {
                stuuid = getIntent().getStringExtra("stuuid");
                shname = getIntent().getStringExtra("shname");
            } else if (getIntent().hasExtra("extra_call_camara_ports")) {
                camaraPorts = getIntent().getStringExtra("extra_call_camara_ports");
                camaraUuid = getIntent().getStringExtra("extra_call_camara_uuid");
                camaraPhototype = getIntent().getStringExtra("extra_call_camara_phototype");
                camaraCallback = getIntent().getStringExtra("extra_call_camara_callback");
                apiMode = getIntent().getIntExtra("extra_call_camara_apimode", 1);
            }
        }

        refreshData(0);
    }

    @Override
    protected void refreshData(int flag) {
        // The flag is ignored; each call loads from both stored paths again.
        ImageUtil.getIntance(ctx).asyncLoadImageDisPlay(imgRemotePath, imgLocalPath, imageview);

    }
}
