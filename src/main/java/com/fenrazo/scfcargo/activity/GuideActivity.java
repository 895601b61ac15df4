/*
 * Runs the app's launch screen: it checks permissions, asks the server whether the site is
 * available, optionally offers an app update, then either logs in silently with a stored binding
 * code or sends the user to LoginActivity. Control runs onCreate → checkSiteUpgrade → initAndLogin
 * → checkVersionUpdate → loginWithCachedBinding → autoLogin, and a successful login goes on to
 * syncPublicKey and openMainMenu. The HTTP callbacks pass their UI work back through
 * runOnUiThread. State is shared through the GlobalApplication singleton (user data, login status,
 * badge count) and the SharedPreferences files "fenrazo", "fenrazoBindingCode", "noUpdate" and
 * "rsa_key".
 */
package com.fenrazo.scfcargo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.RequestBody;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.fenrazo.badge.BadgeUtil;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.UpdateInfoData;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.http.DeviceIdentifier;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.update.AppUpdater;
import com.fenrazo.util.DeviceIdHelper;
import com.fenrazo.util.RsaCipher;
import com.fenrazo.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

    /**
     * Version that is not offered as an update: checkVersionUpdate reloads it from the "noUpdate"
     * preferences before it compares it with the server's version, so the empty default only means
     * nothing has been stored yet.
     */
    private String noUpdateVersion = "";
    /**
     * Bundle from the "NotifyGotoActivity" extra, set in initAndLogin; openMainMenu takes the
     * notification path only when it is non-null.
     */
    private Bundle notifyExtras = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When the launcher sends MAIN/LAUNCHER to an app whose task already exists, this second
        // instance finishes at once, so the existing task comes back without the login flow
        // running again.
        if (!isTaskRoot()) {// 判断当前Activity是不是所在任务栈的根
            Logger.log("引导页，不是第一个activity");
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                finish();
                Logger.log("关闭重新启动的引导页");
                return;
            }
        }

        // The logo is loaded through Glide into the welcome image, with no placeholder or error
        // handling.
        ImageView iVGuidePage = (ImageView) findViewById(R.id.iv_welcome);
        Glide.with(this)
                .load(R.mipmap.app_logo)
                .into(iVGuidePage);

        // 设置用户未登录
        GlobalApplication.getInstance().logined = false;

        // 修改status_bar_icon
        CustomPushNotificationBuilder mCustomPushNotificationBuilder = new CustomPushNotificationBuilder(
                this, R.layout.customer_notitfication_layout, R.id.icon,
                R.id.title, R.id.text);
        // The builder is registered with JPush under builder id 1 just below, so only
        // notifications that ask for builder 1 use this layout and these icons.
        mCustomPushNotificationBuilder.statusBarDrawable = R.mipmap.app_logo;
        // 指定最顶层状态栏小图标
        mCustomPushNotificationBuilder.layoutIconDrawable = R.mipmap.app_logo;
        // 指定下拉状态栏时显示的通知图标
        JPushInterface.setPushNotificationBuilder(1,
                mCustomPushNotificationBuilder);

        // 将角标置为0
        GlobalApplication.getInstance().badgeCount = 0;
        // Both the in-app counter and the launcher badge are reset, so a cold start always shows
        // zero unread.
        BadgeUtil.setBadgeCount(this, 0);

        // When checkPermissions returns false, the flow continues only after a permission result
        // arrives: handlePermissionResult runs this check again and calls checkSiteUpgrade once it
        // passes.
        boolean yes = checkPermissions();
        if (yes) {
            checkSiteUpgrade();
        }
    }

    @Override
    protected void onStart() {
        super.onStart(); // Always call the superclass method first
    }

    private void initAndLogin() {
        Intent intent = getIntent();
        // Read here so that openMainMenu, which runs later from an async login callback, can still
        // see whether the launch came from a notification.
        notifyExtras = intent.getBundleExtra("NotifyGotoActivity");
        boolean updateLater = intent.getBooleanExtra("updateLater", false);
        boolean isManualLogin = intent.getBooleanExtra("manual_login", false);

        SharedPreferences shared = getSharedPreferences("fenrazo", MODE_PRIVATE);
        // The flag defaults to true, so a fresh install reports device info exactly once; it is
        // set false before the upload, so later launches skip it even if this upload fails.
        boolean isUploadDP = shared.getBoolean("isUploadDP", true);
        if (isUploadDP) {
            SharedPreferences.Editor edit = shared.edit();
            edit.putBoolean("isUploadDP", false);
            edit.apply();
        }
        if (isUploadDP) {
            uploadAppInfo();
        }
        // With updateLater set, the version check is skipped and login goes straight to the cached
        // binding code; this does the same steps as loginWithCachedBinding.
        if (updateLater) {
            SharedPreferences shared_bindingCode = getSharedPreferences(
                    "fenrazoBindingCode", MODE_PRIVATE);
            String bindingCode = shared_bindingCode.getString("bindingCode", "");
            String simCardNo = DeviceIdentifier.getInstance(this).getDeviceId();
            String uid = shared_bindingCode.getString("id", "");
            autoLogin(bindingCode, simCardNo, uid);// 自动登录
            fetchAllPorts();// 后台获取代码
        } else {
            checkVersionUpdate(isManualLogin);
        }
    }

    /**
     * Silent login: posts the stored binding code, device id, user id and push registration id; on
     * success it stores the profile and opens the main menu, and on any failure it clears the
     * login state and opens LoginActivity.
     */
    public void autoLogin(String bindingCode, final String simCardNo, String uid) {
        try {
            // Both the binding code and the device id must be non-empty, or the user is sent to
            // manual login without a request; an empty uid is not checked and is sent as is.
            if (bindingCode == null || simCardNo == null
                    || bindingCode.equals("") || simCardNo.equals("")) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
                return;
            }

            // If the registration id is still empty, JPush is initialised and asked once more; the
            // id may stay empty and is sent anyway.
            String registrationId = JPushInterface.getRegistrationID(this);
            if (TextUtils.isEmpty(registrationId)) {
                JPushInterface.init(this);
                registrationId = JPushInterface.getRegistrationID(this);
            }

            // Push is resumed before login so that the registration id sent with the request can
            // still receive notifications.
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(getApplicationContext());
                Toast.makeText(this, "推送服务已停止,正在自动开启服务！", Toast.LENGTH_LONG).show();
            }
            JSONObject param = new JSONObject();
            param.put("client", "android");
            param.put("simCardNo", simCardNo);
            param.put("uid", uid);
            param.put("bindingCode", bindingCode);
            param.put("registrationId", registrationId);
            // The role is fixed to the cargo role, so the server treats this client as the cargo
            // app.
            param.put("role", ScfRoleCode.cargo.name());
            String json = param.toString();
            RequestBody jsonBody = RequestBody.create(ApiClient.jsonType, json);

            // The path and body given to the callback are the same as those passed to postRequest
            // at the end of this method, and the two must match.
            AuthCallback autoLoginCallback = new AuthCallback(this,
                    httpRequester, "/u/user/autoLogin", jsonBody) {
                @Override
                public void onNetworkFailure(okhttp3.Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // loadingDialog is shown in onRequestStart and dismissed in every
                            // outcome, so each branch checks isShowing before it dismisses.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A network failure is treated like a rejected login: the cached user
                            // is dropped and the status set to noLogin before LoginActivity opens.
                            GlobalApplication.getInstance().setUserData(null);
                            GlobalApplication.getInstance().setLoginStatus(
                                    LoginStatusCode.noLogin);
                            Toast.makeText(GuideActivity.this, "网络连接异常",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            GlobalApplication.getInstance().setUserData(null);
                            GlobalApplication.getInstance().setLoginStatus(
                                    LoginStatusCode.noLogin);
                            // The server message may be null, so it is shown only when present;
                            // navigation to LoginActivity happens either way.
                            if (message != null) {
                                Toast.makeText(GuideActivity.this, message,
                                        Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }

                @Override
                public void onRequestStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });

                }

                @Override
                public void onResponse(okhttp3.Call call, final String content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("自动登录结果:" + content);
                            ConvertData convertData = new ConvertData(content);
                            // Only the "Success" return code counts as a login; any other code
                            // takes the branch that wipes the stored binding.
                            if (convertData.getReturnCode().equals("Success")) {
                                try {
                                    // The content is cast to a Map; if it is not one, the
                                    // exception goes to the catch below and no navigation happens.
                                    ScfUserData UserData = new ScfUserData(
                                            (Map) convertData.getContent());
                                    //以loginName为alias
                                    JPushInterface.setAlias(GuideActivity.this, 0,
                                            UserData.getLoginName());

                                    // 保存用户的相关信息
                                    SharedPreferences shared = getSharedPreferences(
                                            "fenrazoBindingCode", MODE_PRIVATE);
                                    // apply writes in the background; the profile fields here are
                                    // what a later launch reads, and the stored id is replaced by
                                    // the id the server returns.
                                    shared.edit()
                                            .putString("loginName", UserData.getLoginName())
                                            .putString("nickName", UserData.getNickName())
                                            .putString("userLogo", UserData.getUserLogo())
                                            .putString("id", UserData.getId().toString())
                                            .apply();

                                    GlobalApplication.getInstance().setUserData(UserData);
                                    GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.logined);

                                    // The key sync is started first but only completes later;
                                    // openMainMenu finishes this activity, and the sync's
                                    // callbacks still run on it.
                                    syncPublicKey(UserData.getId());  //同步当前的公钥
                                    openMainMenu();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A rejected binding code is cleared together with the profile, so
                                // on the next launch autoLogin sees an empty code and goes
                                // straight to LoginActivity; commit writes it synchronously before
                                // LoginActivity starts.
                                Toast.makeText(GuideActivity.this, convertData.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                GlobalApplication.getInstance().setUserData(null);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                SharedPreferences shared = getSharedPreferences("fenrazoBindingCode", MODE_PRIVATE);
                                shared.edit()
                                        .putString("bindingCode", "")
                                        .putString("loginName", "")
                                        .putString("nickName", "")
                                        .putString("userLogo", "")
                                        .putString("id", "")
                                        .commit();
                                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/autoLogin", jsonBody, autoLoginCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the latest cargo app version; if no update is needed it logs in with the
     * cached binding, otherwise it hands control to AppUpdater and does not log in.
     */
    private void checkVersionUpdate(final boolean isManualLogin) {
        AuthCallback versionCallback = new AuthCallback(GuideActivity.this,
                httpRequester, "/u/mobile/update?id=cargo") {
            @Override
            public void onResponse(okhttp3.Call call, final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("版本更新=" + content);
                        ConvertData convertData = new ConvertData(content);
                        // Any non-success code, a network failure or a failure message all lead to
                        // the same login path, so an unreachable update service never blocks
                        // startup.
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                HashMap _map_content = (HashMap) convertData.getContent();
                                UpdateInfoData upd = new UpdateInfoData(_map_content);
                                SharedPreferences shared = getSharedPreferences("noUpdate", MODE_PRIVATE);
                                noUpdateVersion = shared.getString("noUpdate", "");
                                Logger.log("版本更新v=" + upd.getVersion());
                                // Login goes ahead when the server version is missing or empty,
                                // equals the installed versionName, or equals the version stored
                                // under "noUpdate". For example, installed "2.1.0", server "2.2.0"
                                // and noUpdate "2.2.0" goes to login, while noUpdate "" shows the
                                // updater.
                                if (upd.getVersion() == null
                                        || upd.getVersion().equals("")
                                        || getVersionName().equals(upd.getVersion())
                                        || noUpdateVersion.equals(upd.getVersion())) {
                                    loginWithCachedBinding(isManualLogin);
                                } else {
                                    // The dialog text joins the current version and the server's
                                    // note with CRLF; login is not started on this branch.
                                    AppUpdater au = new AppUpdater(GuideActivity.this, upd.getUrl(),
                                            "当前版本为：" + getVersionName() + "\r\n"
                                                    + upd.getNote(), upd.getVersion());
                                    au.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            loginWithCachedBinding(false);
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuideActivity.this, "网络连接异常",
                                Toast.LENGTH_SHORT).show();
                        loginWithCachedBinding(false);
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && !message.equals("")) {
                            Toast.makeText(GuideActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        }
                        loginWithCachedBinding(false);
                    }
                });
            }

            @Override
            public void onRequestStart() {

            }
        };

        // Without a network the version request is skipped and the cached-binding login runs
        // directly; it then takes autoLogin's own failure paths.
        if (NetworkUtil.isNetworkAvailable()) {
            httpRequester.getRequest("/u/mobile/update?id=cargo",
                    versionCallback);
        } else {
            SharedPreferences shared_bindingCode = getSharedPreferences(
                    "fenrazoBindingCode", MODE_PRIVATE);
            String bindingCode = shared_bindingCode.getString("bindingCode", "");
            String simCardNo = DeviceIdentifier.getInstance(this).getDeviceId();
            String uid = shared_bindingCode.getString("id", "");
            autoLogin(bindingCode, simCardNo, uid);// 自动登录
            fetchAllPorts();// 后台获取代码
        }
    }

    /**
     * 获取当前客户端版本信息
     */
    private String getVersionName() {
        // Returns the installed versionName, or "" if the package lookup fails; that "" is then
        // compared with the server version and added to the "Cargo_" prefix.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取港口信息并保存到本地文件
     */
    private void fetchAllPorts() {
        // Downloads the port list in the background at the same time as autoLogin; failures are
        // ignored, and only a successful response is kept.
        AuthCallback allPortsCallback = new AuthCallback(this, httpRequester,
                "/u/common/port/allPorts") {

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onFailureMessage(String message) {

            }

            @Override
            public void onResponse(okhttp3.Call call, final String content) {
                Logger.log("获取港口content=" + content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData convertData = new ConvertData(content);
                        // The whole response text, not only its content field, is written to the
                        // private file "area"; openFileOutput with MODE_PRIVATE truncates the
                        // file, so each success replaces the previous list.
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                FileOutputStream outStream = openFileOutput("area",
                                        Context.MODE_PRIVATE);
                                outStream.write(content.getBytes());
                                outStream.flush();
                                outStream.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        };
        httpRequester.getRequest("/u/common/port/allPorts", allPortsCallback);
    }

    /**
     * Request codes that onRequestPermissionsResult maps to a label used in the denial messages; a
     * code not listed here only reaches the super call.
     */
    protected static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;// 手机状态
    protected static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;// 存储卡
    protected static final int PERMISSIONS_REQUEST_CAMERA = 3;// 摄像头
    protected static final int PERMISSIONS_REQUEST_READ_CONTACTS = 4;// 通讯录
    protected static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 5;// 定位系统
    protected static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 6;// 麦克风

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_PHONE_STATE: // 手机状态
                handlePermissionResult(permissions, grantResults, "手机状态");
                break;
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION://定位系统
                handlePermissionResult(permissions, grantResults, "定位系统");
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:// 存储卡
                handlePermissionResult(permissions, grantResults, "存储卡");
                break;
            case PERMISSIONS_REQUEST_CAMERA:// 摄像头
                handlePermissionResult(permissions, grantResults, "摄像头");
                break;
            case PERMISSIONS_REQUEST_READ_CONTACTS:// 通讯录
                handlePermissionResult(permissions, grantResults, "通讯录");
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:// 麦克风
                handlePermissionResult(permissions, grantResults, "麦克风");
                break;
            default:

                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only the first entry of the result arrays is checked, so each request is treated as being
     * for a single permission.
     */
    private void handlePermissionResult(String[] permissions,
            int[] grantResults, final String message) {
        try {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant the whole permission check runs again, and the site check starts only
                // once checkPermissions reports true.
                boolean yes = checkPermissions();
                if (yes) {
                    checkSiteUpgrade();
                }
            } else {
                // An empty permissions array with a denial has no permission to ask about, so it
                // is logged and the screen stays as it is.
                if (permissions.length == 0) {
                    Log.e("权限申请异常", "permissions.length =" + permissions.length);
                    return;
                }
                // false here after a denial means the system will no longer show the prompt (the
                // user chose "don't ask again"), so the only way out is the app settings page;
                // true means a plain refusal, and the app closes.
                boolean shouldShow = ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                permissions[0]);
                if (!shouldShow) {
                    // 如果用户选择了“不再询问”
                    new AlertDialog.Builder(this)
                            .setTitle("错误!!!")
                            .setMessage(
                                    "用户拒绝应用访问" + message + "，并且不再提示访问，是否跳转到设置中开启该应用的"
                                            + message + "权限？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Both buttons finish this activity, so after a
                                            // permanent denial the user has to relaunch once the
                                            // permission is granted in settings.
                                            dialog.dismiss();
                                            Intent appDetails = new Intent();
                                            appDetails
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // API 9 and later open the app details screen by
                                            // action and package URI; the else branch targets the
                                            // older settings component by class name with the
                                            // package as an extra.
                                            if (Build.VERSION.SDK_INT >= 9) {
                                                appDetails
                                                        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                appDetails.setData(Uri
                                                        .fromParts(
                                                                "package",
                                                                getPackageName(),
                                                                null));
                                            } else if (Build.VERSION.SDK_INT <= 8) {
                                                appDetails
                                                        .setAction(Intent.ACTION_VIEW);
                                                appDetails
                                                        .setClassName(
                                                                "com.android.settings",
                                                                "com.android.settings.InstalledAppDetails");
                                                appDetails
                                                        .putExtra(
                                                                "com.android.settings.ApplicationPkgName",
                                                                getPackageName());
                                            }
                                            startActivity(appDetails);
                                            finish();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            Toast.makeText(
                                                    GuideActivity.this,
                                                    "用户拒绝应用访问"
                                                            + message
                                                            + "，请在设置中开启该应用的"
                                                            + message + "权限",
                                                    Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }).create().show();
                } else {
                    Toast.makeText(this,
                            "用户拒绝应用访问" + message + "，应用将关闭",
                            Toast.LENGTH_LONG).show();
                    finish();
                    // 如果用户拒绝权限的申请
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传publicKey
     */
    private void syncPublicKey(final Long userId) {
        // Sends this device's RSA public key with the user id and device id, and stores the
        // server's public key from the reply under "rsa_key"/"serverPubKey".
        Logger.log("x上传公钥:");
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(this);
        String deviceId = deviceIdHelper.getDeviceId().toString();
        JSONObject param = new JSONObject();
        try {
            // Reading the local key can throw the keystore and crypto exceptions caught at the end
            // of this method; in that case nothing is sent.
            param.put("clientPubkey", RsaCipher.getLocalPublicKeyBase64());
            param.put("userId", userId);
            param.put("deviceId", deviceId);
            String json = param.toString();
            RequestBody formBody = RequestBody.create(ApiClient.jsonType, json);
            Logger.log("json:" + json);
            AuthCallback logCallback = new AuthCallback(this, httpRequester,
                    "/u/user/syncPubKey", formBody) {

                @Override
                public void onNetworkFailure(okhttp3.Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("网络失败:" + e.getMessage());
                            // A retry happens only when the network is available, userId is 0 and
                            // the error is neither "No route to host" nor a message starting
                            // "Failed to connect to". For example, userId 0 with message "timeout"
                            // calls syncPublicKey(0L) again, and each such failure starts another
                            // attempt.
                            if (NetworkUtil.isNetworkAvailable()) {
                                String msg = e.getMessage() == null ? "" : e.getMessage();
                                // autoLogin passes the logged-in user's id, so the retry applies
                                // only to calls made with 0.
                                if (userId == 0) {//未登录
                                    if (msg.equals("No route to host")) {
                                        return;
                                    }
                                    if (!msg.matches("Failed to connect to.+")) {
                                        Logger.log("上传公钥失败，重新上传");
                                        syncPublicKey(0L);
                                    }
                                }

                            }

                        }
                    });
                }

                @Override
                public void onRequestStart() {
                }

                @Override
                public void onFailureMessage(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GuideActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final String content) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConvertData convertData = new ConvertData(content);
                            // The server returns its key in the message field rather than the
                            // content, and a non-success reply leaves any stored key unchanged.
                            if (!"Success".equals(convertData.getReturnCode())) {
                                return;
                            }
                            String serverPubKey = convertData.getMessage();
                            Logger.log("服务器公钥:" + serverPubKey);
                            SharedPreferences.Editor editor = getSharedPreferences("rsa_key",
                                    MODE_PRIVATE).edit();
                            editor.putString("serverPubKey", serverPubKey);
                            // commit stores the key synchronously, so later encrypted calls read
                            // the key from this reply.
                            editor.commit();
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/syncPubKey", formBody,
                    logCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached binding code and uid, takes the device id from DeviceIdentifier, then
     * starts autoLogin and fetchAllPorts; the two requests run at the same time.
     */
    private void loginWithCachedBinding(boolean isManualLogin) {
        SharedPreferences shared_bindingCode = getSharedPreferences(
                "fenrazoBindingCode", MODE_PRIVATE);
        String bindingCode = shared_bindingCode.getString("bindingCode", "");
        String simCardNo = DeviceIdentifier.getInstance(this).getDeviceId();
        String uid = shared_bindingCode.getString("id", "");
        autoLogin(bindingCode, simCardNo, uid);// 自动登录
        fetchAllPorts();// 后台获取代码
    }

    private void openMainMenu() {
        // Without notification extras this is a plain switch to MenuActivity.
        if (notifyExtras == null) {
            startActivity(new Intent(GuideActivity.this, MenuActivity.class));
            finish();
        } else {
            // With notification extras, MenuActivity is started with FLAG_ACTIVITY_NEW_TASK
            // through startActivities.
            Intent intent = new Intent(this, MenuActivity.class);//返回主菜单
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The bundle must carry an "activity" string, since equals is called on it directly.
            String targetActivity = notifyExtras.getString("activity");
            if (targetActivity.equals("NewChatAllHistoryActivity")) {

            } else if (targetActivity.equals("CargoPreviewActivity")) {
            } else if (targetActivity.equals("MyshipActivity")) {
            }
            startActivities(new Intent[]{intent});
            finish();
        }
    }

    /**
     * 上传应用信息
     */
    private void uploadAppInfo() {
        // Reports the channel, app version and device details once per install, as initAndLogin's
        // preference flag decides; the reply is only logged.
        Map<String, Object> params = new HashMap<>();
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // The manifest must define meta-data, or metaData is null and this call throws; only
            // NameNotFoundException is caught.
            String source = appInfo.metaData.getString("UMENG_CHANNEL");
            System.out.println("UMENG_CHANNEL值=" + source);
            // The version is prefixed with "Cargo_", e.g. versionName "2.1.0" is sent as
            // "Cargo_2.1.0", and a failed lookup sends "Cargo_".
            String version = "Cargo_" + getVersionName();
            params.put("type", "Android");
            params.put("version", version);
            params.put("source", source);

            params.put("optVersion", Build.VERSION.RELEASE);
            params.put("optName", Build.MANUFACTURER);
            params.put("phoneName", Build.MODEL);

            RequestBody formBody = httpRequester.buildFormBody(params);
            AuthCallback appInfoCallback = new AuthCallback(this,
                    httpRequester, "/u/mobile/app/info", formBody) {
                @Override
                public void onResponse(okhttp3.Call call, String content) {
                    Logger.log("手机参数上传 c=" + content);
                }

                @Override
                public void onFailureMessage(final String message) {
                    Logger.log("手机参数上传 m=" + message);
                }

                @Override
                public void onNetworkFailure(okhttp3.Call call, IOException e) {
                    Logger.log("手机参数上传 e=" + e.getMessage());
                }

                @Override
                public void onRequestStart() {
                }

            };
            httpRequester.postRequest("/u/mobile/app/info", formBody,
                    appInfoCallback);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认站点是否升级中，如果正在升级，则显示提示，让用户等待；如果站点正常，则继续初始化并登录
     */
    private void checkSiteUpgrade() {
        // 判断是否升级中
        AuthCallback siteStatusCallback = new AuthCallback(this, httpRequester) {
            // The site status reply decides startup: "Success" goes on to initAndLogin, and
            // anything else shows the server's message in a dialog, or nothing if the message is
            // null.
            @Override
            public void onResponse(okhttp3.Call call, String content) {
                Logger.log("确认网站是否升级中  c=" + content);
                final String _c = content;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData convertData = new ConvertData(_c);
                        if (convertData.getReturnCode().equals("Success")) {
                            initAndLogin();
                        } else {
                            if (convertData.getMessage() != null) {
                                showMessageDialog(convertData.getMessage());
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailureMessage(final String message) {
                // A failure message or a network error only shows a toast; no retry is made and
                // the splash stays on screen.
                Logger.log("确认网站是否升级中  m=" + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuideActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                Logger.log("确认网站是否升级中  e=" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GuideActivity.this, "网络连接异常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRequestStart() {

            }
        };
        // This request is the only way initAndLogin is reached, so every login path on this screen
        // depends on it succeeding.
        httpRequester.fetchMobileInfo(siteStatusCallback);
    }


    // 查看升级中的提示框
    private void showMessageDialog(String message) {
        // Confirming finishes the activity and cancelling only closes the dialog; in both cases no
        // new site check is started, so the user has to relaunch to try again.
        CommonDialog dialog = new CommonDialog(this, 1, message,
                new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, boolean confirm) {
                        if (confirm) {// 确定
                            finish();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {// 取消
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
        dialog.show();
    }
}
