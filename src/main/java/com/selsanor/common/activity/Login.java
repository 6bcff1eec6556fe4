/*
 * Handles sign-in: it pre-fills the saved phone and password, then either skips straight to
 * MainTabsActivity using a cached session or sends a login request built from a server timestamp,
 * a signature, device details and the AES-encrypted password. A successful response is copied
 * field by field into the SP preferences store, and DataProvider.SERVER_URL may be set from it. It
 * then starts location commands, the alarm and push, and fires background requests for chipset,
 * upload mode, leave types and photo types. initConfig and initListener use the views that
 * initView looks up, so initView must run before them.
 */
package com.selsanor.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.MyApplication;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.AESUtil;
import com.selsanor.common.util.AppConfig;
import com.selsanor.common.util.ErrorUtil;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Login extends BaseActivity {
    private EditText edtUserName, edtPassword;
    private TextView tvShowPsw, tvDel;
    private TextView tvPSWIcon;
    private TextView tvNameIcon;
    private Button btnSubmit;
    static final String TAG = "Login";
    /**
     * Read from the intent in initData; when true, both the cached-session skip and the automatic
     * login are suppressed, so the user must press the button.
     */
    private boolean isChangeAccount;
    private RelativeLayout rl;
    private ImageView ivLoginBg;

    @Override
    protected void initView() {
        setContentView(R.layout.login);
        rl = (RelativeLayout) findViewById(R.id.rl);
        ivLoginBg = (ImageView) findViewById(R.id.ivLoginBg);
        tvNameIcon = (TextView) findViewById(R.id.tvNameIcon);
        tvPSWIcon = (TextView) findViewById(R.id.tvPSWIcon);
        edtUserName = (EditText) findViewById(R.id.edt_username);
        tvDel = (TextView) findViewById(R.id.tvDel);
        edtPassword = (EditText) findViewById(R.id.edt_psw);
        tvShowPsw = (TextView) findViewById(R.id.tvShowPsw);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Starts hidden with this exact flag pair; the show/hide toggle compares the whole input
        // type against the visible-password pair, so any other value is treated as hidden.
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void initConfig() {

        tvShowPsw.setTypeface(app.getTypeface());
        tvShowPsw.setTextColor(0xFF9F9F9F);
        tvDel.setTypeface(app.getTypeface());
        tvDel.setTextColor(0xFF9F9F9F);
        tvNameIcon.setTypeface(app.getTypeface());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // colour supplied by the login bean must be a valid colour string.
        tvNameIcon.setTextColor(Color.parseColor(AppConfig.getInstance(ctx).getLoginBean().getEditIconColor()));
        tvPSWIcon.setTypeface(app.getTypeface());
        tvPSWIcon.setTextColor(Color.parseColor(AppConfig.getInstance(ctx).getLoginBean().getEditIconColor()));
        rl.setBackgroundColor(Color.parseColor(AppConfig.getInstance(ctx).getLoginBean().getBgc()));
        edtUserName.setHint(AppConfig.getInstance(ctx).getLoginBean().getEditNameHint());
        // A value of 0 means no image resource is configured, and the layout's own background
        // image is kept.
        if (AppConfig.getInstance(ctx).getLoginBean().getBgi() != 0) {
            ivLoginBg.setImageResource(AppConfig.getInstance(ctx).getLoginBean().getBgi());
        }
        // The button background is built in code so that its colour comes from configuration;
        // GradientDrawable takes the corner radius in pixels.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(AppConfig.getInstance(ctx).getLoginBean().getLoginBtnColor()));
        gd.setCornerRadius(7);
        btnSubmit.setBackgroundDrawable(gd);
        btnSubmit.setText(AppConfig.getInstance(ctx).getLoginBean().getLoginBtnText());
    }

    @Override
    protected void initListener() {

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before any request, so an empty field or a short password only
                // shows a toast. refreshData does not read its what argument.
                if (checkUserOrPSW(edtUserName.getText().toString(),
                        edtPassword.getText().toString())) {
                    refreshData(0);
                }
            }
        });
        tvShowPsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the exact visible-password type switches back to hidden; every other type,
                // including the initial one, goes to the else branch and reveals the text.
                if (edtPassword.getInputType() == (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvShowPsw.setText("\ue600");
                    tvShowPsw.setTextColor(0xFF9F9F9F);
                } else {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tvShowPsw.setText("\ue614");
                    tvShowPsw.setTextColor(Color.parseColor(AppConfig.getInstance(ctx)
                            .getLoginBean().getEditIconColor()));
                }
            }
        });
        tvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtUserName.setText("");
            }
        });
        edtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // INVISIBLE rather than GONE keeps the clear button's layout space, so the field
                // does not shift as text is typed or cleared.
                if (TextUtils.isEmpty(edtUserName.getText().toString())) {
                    tvDel.setVisibility(View.INVISIBLE);
                } else {
                    tvDel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Must run before the token is read: on a version change this call removes the stored
        // token and records the current version, so a second call in the same run returns false.
        boolean isUpdateInstall = checkIsUpdateInstallVer();
        String spPhone = SP.getSp(ctx).getString("mobile_phone", "");
        String spPWD = SP.getSp(ctx).getString("pwd", "");
        // These saved values are what the automatic login below validates and submits.
        edtUserName.setText(spPhone);
        edtPassword.setText(spPWD);

        isChangeAccount = getIntent().getBooleanExtra("isChangeAccount", false);
        // On a fresh install the stored version code is -1 and never matches the current one, so
        // isUpdateInstall is true and this whole block is skipped without any toast.
        if (!isChangeAccount && !isUpdateInstall) {
            String token = SP.getSp(ctx).getString("token", null);
            String apiAddr = SP.getSp(ctx).getString("api_url", null);
            String category_mode = SP.getSp(ctx).getString("category_mode",
                    null);
            // If any part of the cached session is missing, the pre-filled credentials are
            // submitted instead; if they are empty, checkUserOrPSW shows its prompt toast.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(apiAddr) || category_mode == null) {
                if (checkUserOrPSW(edtUserName.getText().toString(),
                        edtPassword.getText().toString())) {
                    refreshData(0);
                }
            } else {
                // The stored API address is put back into the static URL before the services and
                // requests below use DataProvider.
                DataProvider.SERVER_URL = apiAddr;
                LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_START_SERVICE);
                LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_UPLOAD_NOW);
                MyTools.startAlarm(ctx);
                JPushInterface.init(ctx.getApplicationContext());
                checkChipset();
                initUploadMode();
                setPushTags();

                // Sets the same two flags as a fresh login, so the main screen sees the same state
                // whichever path was taken.
                SP.getSpEdit(ctx).putInt("temp_stop_upload_loc", 1).commit();
                SP.getSpEdit(ctx).putBoolean("is_have_all_exit", false).commit();
                finish();
                Intent intent = new Intent(ctx, MainTabsActivity.class);
                ctx.startActivity(intent);
            }
        }
    }

    @Override
    protected void refreshData(int what) {
        LeAsyncTask<Integer, Void, HashMap<String, Object>> async = new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... params) {
                HashMap<String, Object> map = null;

                HashMap<String, Object> timeHM = DataProvider.time(ctx);
                if (timeHM == null) {
                    map = new HashMap<String, Object>();
                    map.put("timeErr", true);
                } else {
                    // The signature and the timestamp sent with the request both come from the
                    // server clock, not the device clock.
                    long timestamp = (long) timeHM.get("stamp");
                    String sign = MyTools.getSign(ctx, timestamp, "YOUR_APP_ID",
                            "YOUR_APP_SECRET");
                    String cpuName = null;
                    String verName = null;
                    String modelName = null;
                    int root = -1;
                    // Each device probe has its own try block, so one failure leaves the other
                    // values intact; root stays -1 when isRoot throws and is otherwise 1 or 0.
                    try {
                        cpuName = MyTools.getCpuName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        verName = MyTools.getSDKVersionNumber() + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        modelName = MyTools.getPhoneMode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (MyTools.isRoot()) {
                            root = 1;
                        } else {
                            root = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String vName = MyTools.getVersionName(ctx);
                    // Probe failures are sent as empty strings rather than nulls.
                    if (cpuName == null) {
                        cpuName = "";
                    }
                    if (verName == null) {
                        verName = "";
                    }
                    if (modelName == null) {
                        modelName = "";
                    }
                    if (vName == null) {
                        vName = "";
                    }
                    // The password is passed through AESUtil before it is sent; the last known
                    // coordinates and the push registration id go with it.
                    map = DataProvider.userLogin(ctx,
                            MyTools.getUUID(ctx), edtUserName.getText().toString(),
                            AESUtil.AES_Encrypt("YOUR_AES_KEY", edtPassword.getText().toString()),
                            cpuName, verName, modelName, root,
                            MyTools.getIMSI(ctx), vName, SXBLocationHelper
                                    .getInstance(ctx).getLngLatStrLast(),
                            sign, timestamp + "", "YOUR_APP_ID",
                            MyApplication.JPUSH_RegistrationID);
                }
                return map;
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                // A null result only dismisses the dialog; the timeErr marker is checked first so
                // that a failed time fetch shows a network error.
                if (result != null) {
                    if (result.containsKey("timeErr")) {
                        ErrorUtil.showErrnoToast(ctx, ErrorUtil.ERR_NET_FAIL);
                        return;
                    }
                    // All the writes below go into one editor and are committed together; name,
                    // token, level, uid, cpu, cid, did, picsign, cfo, agent, apps, form, the
                    // index/item keys and quitmode must all be present, or a null dereference or
                    // failed cast stops the handler before the commit.
                    SharedPreferences.Editor edit = SP.getSpEdit(Login.this);
                    edit.putString("name", result.get("name").toString());
                    edit.putString("token", result.get("token").toString());
                    edit.putInt("level", (int) result.get("level"));
                    edit.putString("uid", result.get("uid").toString());
                    edit.putString("mobile_phone", edtUserName.getText().toString());
                    // Stored so that initData can pre-fill the fields and log in again
                    // automatically.
                    edit.putString("pwd", edtPassword.getText().toString());
                    edit.putInt("cup_fangan", (int) result.get("cpu"));
                    // ctype is forced to 1 here; initUploadMode writes 1 again once its request
                    // returns.
                    edit.putInt("ctype", 1);
                    String cid;
                    // cid may arrive as a String or as an Integer: casting an Integer to String
                    // throws ClassCastException, and the fallback turns, for example, 42 into
                    // "42", so the value is always stored as a string.
                    try {
                        cid = ((String) result.get("cid"));
                    } catch (Exception e) {
                        cid = ((int) result.get("cid")) + "";
                    }
                    edit.putString("cid", cid);
                    String did;
                    try {
                        did = ((String) result.get("did"));
                    } catch (Exception e) {
                        did = ((int) result.get("did")) + "";
                    }
                    edit.putString("did", did);
                    int picsign = (int) result.get("picsign");
                    edit.putInt("picsign", picsign);
                    int cfo = (int) result.get("cfo");
                    edit.putInt("fee_cfo_mode", cfo);
                    int agent = (int) result.get("agent");
                    edit.putInt("agent", agent);
                    edit.putInt("temp_stop_upload_loc", 1);
                    edit.putString("category_mode", result.get("apps")
                            .toString());

                    // A form value of 1 stores true and 0 stores false; any other value leaves the
                    // previously stored flag unchanged.
                    int form = (int) result.get("form");
                    if (form == 1) {
                        edit.putBoolean("is_show_visit_fork", true);
                    } else if (form == 0) {
                        edit.putBoolean("is_show_visit_fork", false);
                    }

                    edit.putString("index_slider", result.get("indexSlider")
                            .toString());
                    edit.putString("inde_shortcut", result.get("indexShortcut")
                            .toString());
                    edit.putString("index_category",
                            result.get("indexCategory").toString());
                    edit.putString("item_catgory", result.get("itemCatgory")
                            .toString());
                    edit.putString("index_msgupdate",
                            result.get("indexMsgupdate").toString());
                    edit.putInt("quit_mode", (int) result.get("quitmode"));

                    // Both key spellings are accepted; if both are present, extApi wins because it
                    // is written second.
                    if (result.containsKey("extapi")) {
                        edit.putString("ext_api", result.get("extapi").toString());
                    }
                    if (result.containsKey("extApi")) {
                        edit.putString("ext_api", result.get("extApi").toString());
                    }
                    if (result.containsKey("memosign")) {
                        edit.putInt("memosign", (int) result.get("memosign"));
                    }
                    // A gps value of 0 forces gps_switch to 1 and stores availability 0; a value
                    // of 1 only stores availability 1 and keeps the existing switch.
                    if (result.containsKey("gps")) {
                        if ((int) result.get("gps") == 0) {
                            edit.putInt("gps_switch", 1);
                        }
                        edit.putInt("gps_switch_is_available",
                                (int) result.get("gps"));
                    }
                    if (result.containsKey("titleset")) {
                        edit.putString("config_titleset", result.get("titleset")
                                .toString());
                    }
                    if (result.containsKey("tabset")) {
                        edit.putString("config_tabset", result.get("tabset")
                                .toString());
                    }
                    // ssl holds a JSON object string from which both fields are read; when it is
                    // absent, the keys are removed so values from an earlier login do not remain.
                    if (result.containsKey("ssl")) {
                        String sslStr = result.get("ssl").toString();
                        edit.putString("app_key", JSON.parseObject(sslStr)
                                .getString("app_key"));
                        edit.putString("app_secret", JSON.parseObject(sslStr)
                                .getString("app_secret"));
                    } else {
                        edit.remove("app_key");
                        edit.remove("app_secret");
                    }
                    if (result.containsKey("collectmode")) {
                        edit.putInt("collectmode",
                                (int) result.get("collectmode"));
                    }
                    edit.commit();

                    // The api key is required; an empty value or the text "null" keeps the
                    // previous SERVER_URL and api_url unchanged.
                    String apiAddr = result.get("api").toString().trim();
                    if (!TextUtils.isEmpty(apiAddr) && !apiAddr.equals("null")) {
                        DataProvider.SERVER_URL = apiAddr;
                        SP.getSpEdit(ctx).putString("api_url", apiAddr).commit();
                    }
                    // Same startup sequence as the cached-session path in initData, plus the
                    // leave-type and photo-type requests.
                    LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_START_SERVICE);
                    LocCommandHelper.getInstance().start(ctx, LocCommandHelper.CMD_UPLOAD_NOW);
                    MyTools.startAlarm(ctx);
                    JPushInterface.init(ctx.getApplicationContext());

                    checkChipset();
                    getLeaveTypes();
                    getVisitShopPhotoType();
                    initUploadMode();
                    setPushTags();

                    SP.getSpEdit(ctx).putBoolean("is_have_all_exit", false).commit();
                    // The close-activity broadcast is sent before MainTabsActivity is started.
                    ctx.sendBroadcast(new Intent(BaseActivity.ACTION_COLSE_ACTIVITY));
                    Intent intent = new Intent(ctx, MainTabsActivity.class);
                    ctx.startActivity(intent);

                    // 记录服务器时间与本地时间的差值
                    if (result.containsKey("time")) {
                        // The offset is server time minus local time, in whatever unit the server
                        // sends. For example, a server value of 1000500 against a local 1000000
                        // stores 500.
                        long serTime = (long) result.get("time");
                        long currentTime = System.currentTimeMillis();
                        SP.getSpEdit(ctx).putLong("ser_time_offset", serTime - currentTime).commit();
                    }
                }
                super.onPostExecute(result);
            }
        };
        async.execute();
    }

    /**
     * Checks run in order (both empty, username empty, password empty, too short) and only the
     * first failing case shows a toast. The length is counted after trimming, so "  12345 " counts
     * as 5 and is rejected; the username is not trimmed.
     */
    public boolean checkUserOrPSW(String uid, String pwd) {
        boolean ret = true;
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (TextUtils.isEmpty(uid)) {
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            ret = false;
        } else if (pwd.trim().length() < 6) {
            Toast.makeText(this, "请检查密码位数", Toast.LENGTH_SHORT)
                    .show();
            ret = false;
        }
        return ret;
    }

    /**
     * 极光推送设置标签
     */
    public void setPushTags() {
        // Builds one version tag plus one tag each for cid, did and agent, then binds them
        // together with the device UUID as alias.
        Set<String> tags = new HashSet<String>();
        try {
            String verNameStr = MyTools.getVersionName(ctx);
            if (!TextUtils.isEmpty(verNameStr)) {
                // The version name must parse as a number: "1.5" becomes the tag "150", while a
                // name such as "1.2.3" throws NumberFormatException, which is swallowed, so no
                // version tag is added.
                double verName100 = Double.parseDouble(verNameStr) * 100;
                int verNameInt = (int) verName100;
                tags.add(verNameInt + "");
            }
        } catch (Exception e) {

        }

        try {
            // getString throws ClassCastException if cid was stored as an int, so the int is read
            // instead; an empty cid still yields the tag "c".
            tags.add("c" + SP.getSp(ctx).getString("cid", ""));
        } catch (Exception e) {
            tags.add("c" + SP.getSp(ctx).getInt("cid", 0));
        }

        try {
            tags.add("d" + SP.getSp(ctx).getString("did", ""));
        } catch (Exception e) {
            tags.add("d" + SP.getSp(ctx).getInt("did", 0));
        }

        // Defaults to 1 when no agent has been stored.
        int agent = SP.getSp(ctx).getInt("agent", 1);
        tags.add("a" + agent);

        // The callback logs the same message whatever code it receives.
        JPushInterface.setAliasAndTags(ctx, MyTools.getUUID(ctx), tags,
                new TagAliasCallback() {

                    @Override
                    public void gotResult(int code, String alias,
                                          Set<String> tags) {

                        MLog.i(TAG, "成功绑定tags");

                    }
                });

    }

    /*
     * 根据手机CPU型号确定芯片方案
     */
    public void checkChipset() {
        // Devices that MyTools reports as needing the wake light get chipset 1 locally; for any
        // other CPU, the server's spec value decides, and nothing is stored if the request returns
        // null.
        final String cpuName = MyTools.getCpuName();
        if (MyTools.isNeedWakeLight(cpuName)) {
            SharedPreferences.Editor e = SP.getSpEdit(ctx);
            e.putInt("chipset", 1);
            e.commit();
        } else {
            AsyncTask<Object, Object, HashMap<String, Object>> ayncTask = new AsyncTask<Object, Object, HashMap<String, Object>>() {

                @Override
                protected void onPostExecute(HashMap<String, Object> result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        int spec = (int) result.get("spec");
                        SharedPreferences.Editor e = SP.getSpEdit(ctx);
                        e.putInt("chipset", spec);
                        e.commit();
                    }
                }

                @Override
                protected HashMap<String, Object> doInBackground(
                        Object... params) {
                    return DataProvider.userChipset(ctx, cpuName);
                }
            };
            ayncTask.execute("");
        }
    }

    /**
     * 判断上传模式
     */
    private void initUploadMode() {
        // Any non-null userSetting response sets ctype to 1; the contents of the response are not
        // read.
        AsyncTask<Object, Object, HashMap<String, Object>> t = new AsyncTask<Object, Object, HashMap<String, Object>>() {

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                if (result != null) {
                    SharedPreferences.Editor editor = SP.getSpEdit(ctx);
                    editor.putInt("ctype", 1);
                    editor.commit();
                }
                super.onPostExecute(result);
            }

            @Override
            protected HashMap<String, Object> doInBackground(Object... params) {
                return DataProvider.userSetting(ctx);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        };
        t.execute("");

    }

    /*
     * 获取请休假类型
     */
    private void getLeaveTypes() {
        // onPostExecute does nothing with the list, so this method only triggers
        // DataProvider.lvTypes.
        LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> folloAsync = new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(
                    Integer... params) {
                return DataProvider.lvTypes(ctx);
            }

            @Override
            protected void onPostExecute(
                    ArrayList<HashMap<String, Object>> result) {
                super.onPostExecute(result);
            }
        };
        folloAsync.execute();
    }

    /*
     * 获取门店照片类型
     */
    private void getVisitShopPhotoType() {
        LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> async = new LeAsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Integer... params) {
                return DataProvider.storePhotoType(ctx);
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                if (result != null) {
                    if (result.size() != 0) {
                    }
                }
                super.onPostExecute(result);
            }
        };
        async.execute();
    }

    /**
     * Compares the stored version code and name with the installed ones. A mismatch, including the
     * -1 default on first run, returns true and clears the token and object_category. The current
     * version is always written afterwards.
     */
    public boolean checkIsUpdateInstallVer() {
        boolean result;
        int vercode = SP.getSp(this).getInt("version_code", -1);
        String verName = SP.getSp(this).getString("version_name", "");
        int currentVerCode = MyTools.getVersionCode(this);
        String currentVerName = MyTools.getVersionName(this);
        if (vercode == currentVerCode
                && verName.equalsIgnoreCase(currentVerName)) {
            result = false;
        } else {
            result = true;
            SP.getSpEdit(this).remove("token").commit();
            SP.getSpEdit(this).remove("object_category").commit();
        }
        SP.getSpEdit(this).putInt("version_code", currentVerCode).commit();
        SP.getSpEdit(this).putString("version_name", currentVerName).commit();
        return result;
    }
}
