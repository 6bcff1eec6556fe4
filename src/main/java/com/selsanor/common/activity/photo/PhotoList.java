/*
 * Lists the local JPEG files stored under a per-context folder in a grid and opens a tapped one in
 * PhotoDisplay so it can be picked. The context comes from the intent: a visit uuid, a shop stuuid
 * or a camera call with camaraUuid, first match wins. It chooses the root folder and is forwarded
 * to PhotoDisplay. findFile walks that folder recursively, appending absolute paths to listData,
 * which refreshData hands to ImageAdapter. A receiver for PHOTOLIST_COLSE lets PhotoDisplay close
 * this screen once a photo is chosen, and it is unregistered in onDestroy.
 */
package com.selsanor.common.activity.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.adapter.ImageAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoList extends BaseActivity {

    static final String TAG = "PhotoList";

    /**
     * Action of the close broadcast, which PhotoDisplay sends before it opens an add-photo screen.
     */
    public final static String PHOTOLIST_COLSE = "com.selsanor.common.activity.photo.PhotoList";
    private BroadcastReceiver colseActivityReceiver;

    private GridView gridView;
    /**
     * Each entry holds the single key "fname" with an absolute path; list order matches grid order
     * because the adapter is built from this list.
     */
    private ArrayList<HashMap<String, Object>> listData;
    private TextView tvEmptyHint;

    // 调用图片补传需要的参数
    private String uuid, stuuid, oname, shname;

    private String camaraPorts, camaraUuid, camaraPhototype, camaraCallback;
    private int apiMode;

    @Override
    protected void initView() {
        setMyContentView(R.layout.photo_list);
        topbar.setViewContent("本地照片", null);
        tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        gridView = (GridView) findViewById(R.id.photo_gridView);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped grid position and is used directly as the index into
                // listData.
                if (listData != null && listData.size() != 0) {
                    HashMap<String, Object> hm = listData.get(arg2);
                    if (hm != null) {
                        // 进入选择图片页呈现图片
                        Intent intent = new Intent(PhotoList.this, PhotoDisplay.class);
                        intent.putExtra("isSelectPage", true);
                        // findFile always sets "fname" on every entry it adds, so toString here
                        // gets a path.
                        intent.putExtra(PhotoDisplay.EXTRA_LOCAL_PATH, hm.get("fname").toString());
                        // Only the one context read in initData is forwarded, so PhotoDisplay sees
                        // exactly the extras it checks for.
                        if (uuid != null) {
                            intent.putExtra("uuid", uuid);
                            intent.putExtra("oname", oname);
                        } else if (stuuid != null) {
                            intent.putExtra("stuuid", stuuid);
                            intent.putExtra("shname", shname);
                        } else if (camaraPorts != null) {
                            intent.putExtra("extra_call_camara_ports", camaraPorts);
                            intent.putExtra("extra_call_camara_uuid", camaraUuid);
                            intent.putExtra("extra_call_camara_phototype", camaraPhototype);
                            intent.putExtra("extra_call_camara_callback", camaraCallback);
                            intent.putExtra("extra_call_camara_apimode", apiMode);
                        }
                        startActivity(intent);

                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        colseActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // The receiver only finishes this activity; it is unregistered in onDestroy.
        registerOwnReceiver(this, colseActivityReceiver, new IntentFilter(PHOTOLIST_COLSE));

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
            // Defaults to 1 when the caller gave no api mode.
            apiMode = getIntent().getIntExtra("extra_call_camara_apimode", 1);
        }

        // findFile appends into this list, so it must exist before refreshData runs.
        listData = new ArrayList<HashMap<String, Object>>();
        refreshData(0);
    }

    @Override
    protected void refreshData(int flag) {

        // Uses the same order as initData, so only one branch runs; the folder is the context root
        // plus the id, e.g. the visit root followed by the uuid. With no context, nothing is
        // listed and the hint is left as it is.
        if (uuid != null) {
            findFile(CommonValue.IMAGE_ROOTPATH_VISIT + uuid);
            if (listData.size() != 0) {
                gridView.setAdapter(new ImageAdapter(this, listData));
                tvEmptyHint.setVisibility(View.GONE);
            } else {
                tvEmptyHint.setVisibility(View.VISIBLE);
                tvEmptyHint.setText("尚未上传照片");
            }
        } else if (stuuid != null) {
            findFile(CommonValue.IMAGE_ROOTPATH_VISITSHOP + stuuid);
            if (listData.size() != 0) {
                gridView.setAdapter(new ImageAdapter(this, listData));
                tvEmptyHint.setVisibility(View.GONE);
            } else {
                tvEmptyHint.setVisibility(View.VISIBLE);
                tvEmptyHint.setText("尚未上传照片");
            }
        } else if (camaraPorts != null) {
            // The camera context names its folder by camaraUuid, not by the ports value.
            findFile(CommonValue.IMAGE_ROOTPATH_GUIDE + camaraUuid);
            if (listData.size() != 0) {
                gridView.setAdapter(new ImageAdapter(this, listData));
                tvEmptyHint.setVisibility(View.GONE);
            } else {
                tvEmptyHint.setVisibility(View.VISIBLE);
                tvEmptyHint.setText("尚未上传照片");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only a receiver that was actually created.
        if (colseActivityReceiver != null)
            unregisterReceiver(colseActivityReceiver);
        super.onDestroy();
    }

    /**
     * Depth-first walk; listFiles returns null for a missing or unreadable path, so such a folder
     * adds nothing.
     */
    public void findFile(String filePath) {
        File file = null;
        MLog.i(TAG, "循环查找本地图片路径：" + filePath);
        try {
            file = new File(filePath);

            File[] listFile = file.listFiles();
            if (listFile != null) {
                int lenghtFile = listFile.length;
                for (int i = 0; i < lenghtFile; i++) {
                    if (listFile[i].isDirectory()) {
                        findFile(listFile[i].getAbsolutePath());
                    } else {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        String fname = listFile[i].getAbsolutePath();
                        // Example: "/x/IMG_1.JPG" gives the suffix ".JPG", which matches ignoring
                        // case and is kept; "/x/a.png" or a name with no dot is skipped.
                        int dotIndex = fname.lastIndexOf(".");
                        if (dotIndex >= 0 && fname.substring(dotIndex, fname.length()).equalsIgnoreCase(".jpg")) {
                            map.put("fname", fname);
                            listData.add(map);
                            MLog.i(TAG, "找到图片名称是:" + map.get("fname"));
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception ends only the current folder's loop and keeps entries already added; a
            // failure in a nested call is caught there, so the parent loop goes on.
            e.printStackTrace();
        }
    }
}
