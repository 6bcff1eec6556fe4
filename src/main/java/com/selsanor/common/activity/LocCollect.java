/*
 * Collects a new object record: the user enters a name, picks a category and waits for a location
 * fix, then the record is uploaded in the background through DataProvider.uploadNewclient.
 * initView binds the widgets and the map, initListener wires the buttons, and initData sets the
 * location hint and preselects the category when the cached list holds exactly one entry. onResume
 * requests a single location fix, and onLocationChanged moves the map and shows the address. The
 * category dialogs write listType and selectedTypeId, and refreshData reads selectedTypeId when it
 * submits.
 */
package com.selsanor.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MapHelper;
import com.selsanor.common.util.NetworkManager;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象采集
 */
public class LocCollect extends BaseActivity {
    // 上报按钮
    private Button btnSubmitLoc;
    // 对象名称
    private EditText edtDescribe;
    // 定位信息
    private Button btnLoc;
    /**
     * Tapping this image clears the location label to a network-dependent hint and requests one
     * more location fix.
     */
    private ImageView ivGetLoc;
    // 对象类别
    private ItemView itemviewSelectType;
    // 对象类别数据
    private ArrayList<HashMap<String, Object>> listType;
    // 已选择的类别ID
    private int selectedTypeId;
    /**
     * 设置界面布局
     * 初始化视图控件
     */
    @Override
    protected void initView() {
        // The findViewById lookups below resolve against this layout, so it has to be set first.
        setMyContentView(R.layout.loccollect);
        topbar.setViewContent("对象采集", "\ue613");
        btnSubmitLoc = (Button) findViewById(R.id.btn_submit_loc);
        edtDescribe = (EditText) findViewById(R.id.edt_describe);
        btnLoc = (Button) findViewById(R.id.btn_loc);
        ivGetLoc = (ImageView) findViewById(R.id.iv_get_loc);
        itemviewSelectType = (ItemView) findViewById(R.id.itemview_select_type);
        // The middle text "选择对象类别" doubles as the nothing-selected marker: the submit check
        // compares against it and a successful upload restores it, so all three strings must stay
        // identical.
        itemviewSelectType.setViewContent("类别：", "选择对象类别",null);

        // mMapView is kept in a field because onLocationChanged later passes it to MapHelper to
        // move the current-location marker.
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 初始化地图工具
        MapHelper.getInstance().initMyLocation(mMapView);
    }

    /**
     * 初始化控件监听器
     */
    @Override
    protected void initListener() {
        // The top bar action opens the web view on the "object/clientlist" api.
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
            @Override
            public void onActionBtnClick() {
                Intent intent = new Intent(ctx, MyWebViewActivity.class);
                intent.putExtra("extra_api", "object/clientlist");
                ctx.startActivity(intent);
            }
        });
        btnSubmitLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 基本信息的验证
                if (edtDescribe.getText().toString().equals("")) {
                    MyToast("请输入对象名称");
                    return;
                }
                // The check tests the displayed text rather than selectedTypeId, so a category
                // chosen automatically by updateCategorySelectSingle also passes.
                if (itemviewSelectType.getMiddleText().equals("选择对象类别")) {
                    MyToast("请选择对象类别");
                    return;
                }
                double latitude = SXBLocationHelper.getInstance(ctx)
                        .getLocationLast().getLatitude();
                // A latitude of exactly 0 counts as no fix yet. Nothing is uploaded; a fresh fix
                // is requested instead, and the user must tap submit again once it arrives.
                if (latitude == 0) {
                    MyToast("请等待获取位置...");
                    btnLoc.setText(getLocationHint(ctx));
                    LocCommandHelper.getInstance().start(ctx,
                            LocCommandHelper.CMD_LOCATION_ONCE);
                } else {
                    // 开始上报对象信息
                    refreshData(0);
                }

            }
        });

        // Tapping the category row opens the chooser, which reads the cached list or downloads
        // one.
        itemviewSelectType
                .setOnMyItemClickListener(new ItemView.OnMyItemClickListener() {

                    @Override
                    public void onItemClick(View v) {

                        updateCategory();
                    }
                });
        ivGetLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLoc.setText(getLocationHint(ctx));
                LocCommandHelper.getInstance().start(ctx,
                        LocCommandHelper.CMD_LOCATION_ONCE);

            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // This hint stays on the label until onLocationChanged replaces it with the address or a
        // failure text.
        btnLoc.setText(getLocationHint(ctx));
        // 初始化对象类别
        updateCategorySelectSingle();
    }

    /**
     * 定位结束回调方法
     */
    @Override
    protected void onLocationChanged(int errCode, double lat, double lon,
                                     String desc) {
        // A nonzero errCode is shown inside the label text, and the map is left where it was.
        if (errCode != 0) {
            btnLoc.setText("定位失败(" + errCode + ")");
        } else {

            // The map is centred on the helper's last stored location rather than on the lat and
            // lon arguments, so it shows the same point the upload will read.
            MapHelper.getInstance().updateMyLocation(
                    mMapView,
                    SXBLocationHelper.getInstance(ctx).getLocationLast()
                            .getLatitude(),
                    SXBLocationHelper.getInstance(ctx).getLocationLast()
                            .getLongitude());
            btnLoc.setText(desc);
        }
    }

    /**
     * 刷新数据源并更新
     */
    @Override
    protected void refreshData(int type) {
        // The type argument is ignored. Each call starts one upload with a loading dialog that
        // stays up until onPostExecute.
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(
                    Integer... params) {
                // The address and coordinate string are read at upload time in the background, so
                // they reflect the latest fix rather than the fix seen when submit was tapped.
                String locDesc = SXBLocationHelper.getInstance(ctx)
                        .getLocationLast().getAddress();
                String lngLatStr = SXBLocationHelper.getInstance(ctx)
                        .getLngLatStrLast();
                // The category id is sent as a string built by concatenation, e.g. selectedTypeId
                // 12 becomes "12".
                return DataProvider.uploadNewclient(ctx, lngLatStr,
                        locDesc, edtDescribe.getText().toString(), ""
                                + selectedTypeId);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> resultHM) {
                dismissLoadingDialog();
                // A null result only dismisses the dialog, with no toast and no reset. A non-null
                // map must hold "result" as an Integer plus "msg" and "obid", because each is read
                // without a check.
                if (null != resultHM) {
                    int result = (Integer) resultHM.get("result");
                    String msg = resultHM.get("msg").toString();
                    String obid = resultHM.get("obid").toString();
                    // The form is reset only when result is 1, so a rejected upload keeps its
                    // input for another try. The server message is shown in both cases.
                    if (result == 1) {
                        // 重置对象类别
                        itemviewSelectType.setViewContent("类别：",
                                "选择对象类别", null);
                        selectedTypeId = 0;
                        // 重置对象名称
                        edtDescribe.setText("");

                        // 获取当前采集模式
                        int cMode = SP.getSp(ctx).getInt("collectmode", -1);
                        // A missing "collectmode" gives -1, so no page opens. Mode 1 opens the
                        // fill-in page for the new object, e.g. obid 42 becomes
                        // "object/infofill?obid=42".
                        if (cMode == 1) {
                            // 跳转到web端信息维护页面
                            Intent intent = new Intent(ctx,
                                    MyWebViewActivity.class);
                            intent.putExtra("extra_api",
                                    "object/infofill?obid=" + obid);
                            ctx.startActivity(intent);
                        }
                    }
                    MyToast("" + msg);
                }

                super.onPostExecute(resultHM);
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        // Requesting a fix on every resume refreshes the location when the user returns to this
        // screen.
        super.onResume();
        // 启动定位行为
        LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_LOCATION_ONCE);
    }

    /**
     * 更新对象类别
     */
    private void updateCategory() {
        // The cached JSON must look like {"data":[{"catid":int,"catname":string},...]}. A
        // JSONException stops the loop, and the entries parsed before it are kept.
        String str = SP.getSp(ctx).getString("object_category", null);
        if (!TextUtils.isEmpty(str)) {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            try {
                JSONObject obj = new JSONObject(str);
                JSONArray array = obj.getJSONArray("data");

                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jObject = array.getJSONObject(i);
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("catid", jObject.getInt("catid"));
                    hm.put("catname", jObject.getString("catname"));
                    list.add(hm);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog items are built in list order, so the tapped index maps straight back to
            // the matching listType entry.
            if (null != list) {
                listType = list;
                String[] array = new String[listType.size()];
                for (int i = 0; i < listType.size(); i++) {
                    array[i] = (String) listType.get(i).get("catname");
                }
                // 带多项选择的对话框
                new AlertDialog.Builder(ctx)
                        .setTitle("选择对象类别")
                        .setItems(array,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        MLog.i("选择对象分类selectedTypeId:" + selectedTypeId);
                                        // The cast to int assumes catid was stored as an Integer,
                                        // which getInt guarantees here.
                                        selectedTypeId = (int) listType.get(
                                                which).get("catid");
                                        itemviewSelectType.setViewContent(null,
                                                (String) listType.get(which)
                                                        .get("catname"), null);
                                    }
                                }).show();
            }

        }
        else {
            // 下载对象类别中...
            new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

                @Override
                protected void onPreExecute() {
                    showLoadingDialog();
                    super.onPreExecute();
                }

                @Override
                protected ArrayList<HashMap<String, Object>> doInBackground(
                        Integer... params) {
                    // Runs only when no cached category JSON exists, fetching the list through
                    // DataProvider.objectCategory.
                    return DataProvider.objectCategory(ctx);
                }

                @Override
                protected void onPostExecute(
                        ArrayList<HashMap<String, Object>> result) {
                    dismissLoadingDialog();
                    // A null download result only dismisses the loading dialog, so no chooser
                    // appears.
                    if (null != result) {
                        listType = result;

                        String[] array = new String[listType.size()];
                        for (int i = 0; i < listType.size(); i++) {
                            array[i] = (String) listType.get(i).get("catname");
                        }
                        // 带多项选择的对话框
                        new AlertDialog.Builder(ctx)
                                .setTitle("选择对象类别")
                                .setItems(array,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                MLog.i("选择对象分类selectedTypeId:" + selectedTypeId);
                                                // Only this callback changes selectedTypeId after a
                                                // download. Dismissing the dialog without choosing
                                                // keeps the previous value.
                                                selectedTypeId = (int) listType.get(
                                                        which).get("catid");
                                                itemviewSelectType.setViewContent(
                                                        null, (String) listType
                                                                .get(which).get(
                                                                "catname"), null);
                                            }
                                        }).show();
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        }
    }

    /**
     * 更新对象类别，如果只有一条数据，那么直接选中
     */
    private void updateCategorySelectSingle() {
        // Parses the same cache as updateCategory but never downloads or shows a dialog, so with
        // no cache the category stays unselected.
        String str = SP.getSp(ctx).getString("object_category", null);
        if (!TextUtils.isEmpty(str)) {
            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            try {
                JSONObject obj = new JSONObject(str);
                JSONArray array = obj.getJSONArray("data");

                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jObject = array.getJSONObject(i);
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("catid", jObject.getInt("catid"));
                    hm.put("catname", jObject.getString("catname"));
                    list.add(hm);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != list) {
                listType = list;
                // With exactly one entry, e.g. catid 3, selectedTypeId becomes 3 and its name
                // replaces the placeholder. With zero or several entries the placeholder stays.
                if (list.size() == 1) {
                    selectedTypeId = (int) listType.get(0).get("catid");
                    itemviewSelectType.setViewContent(null,
                            (String) listType.get(0).get("catname"), null);
                }

            }

        }

    }

    /**
     * 获取当前地理位置提示
     */
    private String getLocationHint(Context ctx) {
        // An empty string is returned when the network type is none of the listed values.
        String result = "";
        if (!NetworkManager.checkNet(ctx)) {
            result = "当前无网络,请检查网络设置..";
        } else {
            String netType = NetworkManager.getCurrentNetType(ctx);
            // The literal "null" string from getCurrentNetType is treated like checkNet failing.
            if (netType.equals("null")) {
                result = "当前无网络,请检查网络设置..";
            } else if (netType.equals("wifi")) {
                result = "(Wifi)正在获取地理位置...";
            } else if (netType.equals("2g")) {
                result = "正在获取地理位置,2G网络较慢,请耐心等待或刷新......";
            } else if (netType.equals("3g")) {
                result = "(3G网络)正在获取地理位置...";
            } else if (netType.equals("4g")) {
                result = "(4G网络)正在获取地理位置...";
            }
        }
        return result;
    }
}
