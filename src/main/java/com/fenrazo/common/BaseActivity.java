/*
 * Base screen for the app's activities. On creation it registers itself with GlobalApplication and
 * builds an ApiClient and a modal loading dialog; after setContentView it binds the shared title
 * bar views that the setter helpers then use. On each onStart, if GlobalApplication holds a user,
 * the first cached push notification is shown in a dialog. Confirming that dialog posts feedback
 * through sendFeedback, whose callbacks fetch the next notification and reopen the dialog, so
 * queued notifications appear one after another. The static autoLogin posts the stored binding
 * code with the device and push ids, updates the shared login state and stored profile, and then
 * calls the listener's onStart or onStop.
 */
package com.fenrazo.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.NotificationDto;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.http.DeviceIdentifier;
import com.fenrazo.common.listeners.BooleanListener;
import com.fenrazo.common.listeners.SimpleActionListener;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.util.PermissionCodes;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must go through the setContentView(int) override below for the title-bar fields to be
 * bound; until then they are null.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Title-bar views are found by id in setContentView, and each stays null when the layout has
     * no view with that id.
     */
    protected View backButton;
    protected TextView titleView;
    protected View rightIconButton;
    protected View rightButton2;
    protected TextView rightTextView;

    // 标题栏
    protected View titleLayout;

    /**
     * Created once per activity in onCreate and used by sendFeedback for its request.
     */
    protected ApiClient httpRequester;

    /**
     * Touching outside does not close it, so only sendFeedback's callbacks hide it, and onDestroy
     * dismisses it if it is still showing so it does not outlive the window.
     */
    protected AlertDialog loadingDialog;

    /**
     * Only one notification dialog can be open at a time: showJgtuDialog refuses to open another
     * while this one is showing, and the dialog's buttons set it back to null.
     */
    private CommonDialog notificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with removeActivity in onDestroy.
        GlobalApplication.getInstance().addActivity(this);
        httpRequester = new ApiClient();
        loadingDialog = new AlertDialog.Builder(this, R.style.Dialog_noBackground)
                .setView(R.layout.dialog_loading_progress)
                .create();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The lookups must follow super.setContentView, because findViewById searches the view
        // tree it just built; only this overload binds the bar, so a layout set through another
        // overload leaves the fields null.
        super.setContentView(layoutResID);

        // 初始化标题栏
        backButton = findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightIconButton = findViewById(R.id.top_btn1);
        rightButton2 = findViewById(R.id.top_btn2);
        rightTextView = (TextView) findViewById(R.id.top_text);
        titleLayout = findViewById(R.id.common_title_layout);
        // The back arrow closes the screen with finish(); this is skipped when the layout has no
        // top_back.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a logged-in user the method stops after the toast, so cached notifications wait
        // until a later onStart finds user data.
        if (GlobalApplication.getInstance().getUserData() == null) {
            Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查推送通知是否有缓存
        NotificationDto dto = GlobalApplication.getInstance().getFirstNotification();
        if (dto != null) {
            showJgtuDialog(dto.getTitle(), dto.getContent(), dto.getTaskId(), dto.getMsgId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog is only dismissed, not set to null; since showJgtuDialog tests isShowing
        // rather than null, the next onStart can still open a fresh dialog.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        GlobalApplication.getInstance().removeActivity(this);

    }

    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the bar keeps its space; setContentView must have found
     * top_back.
     */
    protected void setBackButtonVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * top_btn1 must be an ImageView for the cast below; a null listener keeps any earlier click
     * listener instead of clearing it.
     */
    protected void setRightIconButton(int iconRes, View.OnClickListener listener) {
        rightIconButton.setVisibility(View.VISIBLE);
        ((ImageView) rightIconButton).setImageResource(iconRes);
        if (listener != null) {
            rightIconButton.setOnClickListener(listener);
        }
    }

    /**
     * The layout must contain top_text; as with the icon button, a null listener leaves an earlier
     * one in place.
     */
    protected void setRightText(String text, View.OnClickListener listener) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        if (listener != null) {
            rightTextView.setOnClickListener(listener);
        }
    }

    /**
     * Receives the outcome of request code 1, the phone-state request from checkPermissions: true
     * when the first result is granted, and false when it is denied or the result array is empty.
     */
    public BooleanListener onPermissionListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 is handled here; codes 2, 5 and 3 from checkPermissions (storage, location,
        // camera) go to the superclass, so the listener hears nothing about them.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (onPermissionListener != null) {
                    onPermissionListener.onToggle(true);
                }
            } else {
                if (onPermissionListener != null) {
                    onPermissionListener.onToggle(false);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks phone state, storage, fine location and camera in that order, and requests only the
     * first missing one before returning false. For example, with phone state granted but storage
     * missing, it asks for PermissionCodes.STORAGE under code 2 and never checks location or
     * camera. It returns true only when all four are granted, so callers must call it again after
     * each grant to move down the list.
     */
    protected boolean checkPermissions() {
        if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(BaseActivity.this,
                    PermissionCodes.PHONE_STATE,
                    1);
            return false;
        }

        if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    PermissionCodes.STORAGE,
                    2);
            return false;
        }


        if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    PermissionCodes.LOCATION,
                    5);
            return false;
        }


        if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    PermissionCodes.CAMERA,
                    3);
            return false;
        }
        return true;
    }

    /**
     * 使用本地保存的绑定码和设备识别信息尝试自动登录
     * <br>
     * 绑定码与设备号均存在时调用自动登录接口，否则在网络可用时回调 onStop
     */
    public static void autoLogin(final Activity activity, final ApiClient httpRequester, final SimpleActionListener listener) {
        // A null listener ends the call before anything is read or sent.
        if (listener == null) {
            return;
        }
        // Mode 0 is MODE_PRIVATE. The response handler writes back to the same file and keys, so a
        // rejected login that clears bindingCode makes the next call stop at the empty-value
        // check.
        SharedPreferences bindApp = activity.getSharedPreferences("fenrazoBindingCode", 0);
        final String bindingCode = bindApp.getString("bindingCode", "");
        final String simCardNo = DeviceIdentifier.getInstance(activity).getDeviceId();

        final String uid = bindApp.getString("id", "");

        try {
            // Without a binding code or device id there is nothing to log in with: offline, only a
            // toast is shown and the listener is never called; online, the listener gets onStop.
            if (bindingCode == null || simCardNo == null || "".equals(bindingCode) || "".equals(simCardNo)) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    Toast.makeText(activity, "网络已断开!", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.onStop();
                return;
            }
            // An empty registration id triggers JPush initialisation and a second read; if that
            // read is still empty, the empty id is sent as is.
            String registrationId = JPushInterface.getRegistrationID(activity);
            if (TextUtils.isEmpty(registrationId)) {
                JPushInterface.init(activity);
                registrationId = JPushInterface.getRegistrationID(activity);
            }
            if (JPushInterface.isPushStopped(activity)) {
                JPushInterface.resumePush(activity);
                Toast.makeText(activity, "推送服务已停止,正在自动开启服务！", Toast.LENGTH_LONG).show();
            }

            // uid is an empty string when no id has been stored yet.
            JSONObject json = new JSONObject();
            json.put("client", "android");
            json.put("simCardNo", simCardNo);
            json.put("uid", uid);
            json.put("bindingCode", bindingCode);
            json.put("registrationId", registrationId);
            // The role follows the installed package: any package name containing
            // "com.fenrazo.scfship" logs in as ship, everything else as cargo.
            if (activity.getPackageName().contains("com.fenrazo.scfship")) {
                json.put("role", ScfRoleCode.ship.name());
            } else {
                json.put("role", ScfRoleCode.cargo.name());
            }
            String jsonStr = json.toString();
            final RequestBody formBody = RequestBody.create(ApiClient.jsonType, jsonStr);
            // 日志中不输出绑定码
            JSONObject logJson = new JSONObject(jsonStr);
            logJson.remove("bindingCode");
            Logger.log("自动登录json:" + logJson.toString());
            // AuthCallback receives the same path and body as the post below; each override that
            // does work moves it onto the UI thread with runOnUiThread, because it touches toasts
            // and shared state.
            AuthCallback callBack = new AuthCallback(activity, httpRequester, "/u/user/autoLogin", formBody) {

                @Override
                public void onRequestStart() {
                }

                @Override
                public void onResponse(Call call, final String response) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Logger.log("自动登录结果:" + response);
                            ConvertData cd = new ConvertData(response);
                            // On success the content becomes ScfUserData, the login name becomes
                            // the push alias, and the profile is saved with apply, an asynchronous
                            // write. The shared login state is set before listener.onStart. An
                            // exception anywhere in this block is only printed, so the listener
                            // then gets neither onStart nor onStop.
                            if (cd.getReturnCode().equals("Success")) {  // 登录成功
                                try {
                                    ScfUserData ud = new ScfUserData((Map) cd.getContent());

                                    JPushInterface.setAlias(activity, 0, ud.getLoginName());
                                    // 保存绑定手机串号的登录名
                                    SharedPreferences bindApp = activity.getSharedPreferences("fenrazoBindingCode", 0);
                                    SharedPreferences.Editor bindAppEditor = bindApp.edit();
                                    bindAppEditor.putString("loginName", ud.getLoginName());
                                    bindAppEditor.putString("nickName", ud.getNickName());
                                    bindAppEditor.putString("userLogo", ud.getUserLogo());
                                    bindAppEditor.putString("id", ud.getId().toString());
                                    bindAppEditor.apply();
                                    // 保存绑定手机串号的用户信息
                                    GlobalApplication.getInstance().setUserData(ud);
                                    GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.logined);
                                    listener.onStart();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // A rejected login while offline only shows a toast and leaves
                                // stored data, login state and the listener untouched. Online, the
                                // server message is shown and the stored binding and profile are
                                // cleared with commit, a synchronous write, so the next autoLogin
                                // finds no binding code.
                                if (!NetworkUtil.isNetworkAvailable()) {
                                    Toast.makeText(activity, "网络已断开!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(activity, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                GlobalApplication.getInstance().setUserData(null);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);

                                SharedPreferences bindApp = activity.getSharedPreferences("fenrazoBindingCode", 0);
                                SharedPreferences.Editor bindAppEditor = bindApp.edit();
                                bindAppEditor.putString("bindingCode", "");
                                bindAppEditor.putString("loginName", "");
                                bindAppEditor.putString("nickName", "");
                                bindAppEditor.putString("userLogo", "");
                                bindAppEditor.putString("id", "");
                                bindAppEditor.commit();
                                listener.onStop();
                                return;
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(String error) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Offline, only the toast is shown. Online, the in-memory user is
                            // cleared and onStop is called, but the stored binding code is kept,
                            // so a later autoLogin tries again with it.
                            if (!NetworkUtil.isNetworkAvailable()) {
                                Toast.makeText(activity, "网络已断开!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            GlobalApplication.getInstance().setUserData(null);
                            GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);

                            listener.onStop();
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call call, final IOException ioException) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An I/O failure is handled the same way as onFailureMessage.
                            if (!NetworkUtil.isNetworkAvailable()) {
                                Toast.makeText(activity, "网络已断开!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            GlobalApplication.getInstance().setUserData(null);
                            GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                            listener.onStop();
                        }
                    });
                }
            };
            // 自动登录
            httpRequester.postRequest("/u/user/autoLogin", formBody, callBack);
        } catch (JSONException e) {
            // A JSONException while building the body ends the call with no request sent and no
            // listener callback.
            e.printStackTrace();
        }
    }


    /**
     * 显示极光推送弹窗
     */
    public void showJgtuDialog(String title, String content, final String taskId, final String msgId) {
        // While a dialog is showing, the new request is dropped and nothing is sent.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            return;
        }
        Logger.log("新建-弹窗");
        // The dialog cannot be cancelled by the back key or an outside touch (set below), so one
        // of its two buttons must close it. Confirming sends feedback for this taskId and msgId;
        // cancelling only closes it, with no feedback and no removeNotification call.
        notificationDialog = new CommonDialog(this, 1,
                content, new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, boolean isConfirmed) {
                if (isConfirmed) {// 确定
                    // The isShowing check stops a tap on an already dismissed dialog from sending
                    // the feedback a second time.
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    sendFeedback(taskId, msgId);
                    dialog.dismiss();
                    notificationDialog = null;
                } else {// 取消
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    dialog.dismiss();
                    notificationDialog = null;
                }
            }
        });
        notificationDialog.setTitleText(title);
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.setCancelable(false);
        notificationDialog.show();

    }

    /**
     * Posts taskId and msgId as a form body. Each completion callback hides the loading dialog and
     * then opens whichever cached notification it obtains, which chains the dialogs.
     */
    private void sendFeedback(final String taskId, final String msgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("msgId", msgId);

        final RequestBody formBody = httpRequester.buildFormBody(params);
        AuthCallback callBack = new AuthCallback(this, httpRequester, "/o/ship/feedback", formBody) {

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
            public void onResponse(Call call, final String c) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("消息通知反馈 c=" + c);
                        ConvertData cd = new ConvertData(c);
                        // Both branches do the same thing: the server message, when present, is
                        // shown whether or not the feedback succeeded.
                        if (cd.getReturnCode().equals("Success")) {
                            if (cd.getMessage() != null) {
                                Toast.makeText(BaseActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (cd.getMessage() != null) {
                                Toast.makeText(BaseActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The value returned by removeNotification is what gets shown next; a null
                        // return ends the chain.
                        NotificationDto dto = GlobalApplication.getInstance().removeNotification(taskId, msgId);  // 去除缓存
                        if (dto != null) {
                            showJgtuDialog(dto.getTitle(), dto.getContent(), dto.getTaskId(), dto.getMsgId());
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // 反馈失败,继续提示
                        NotificationDto dto = GlobalApplication.getInstance().removeNotification(taskId, msgId);

                        if (dto != null) {
                            showJgtuDialog(dto.getTitle(), dto.getContent(), dto.getTaskId(), dto.getMsgId());
                        }

                        Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException ioException) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // 网络异常,反馈失败,继续提示
                        NotificationDto dto = GlobalApplication.getInstance().getFirstNotification();
                        // Unlike the other two callbacks, this one makes no removeNotification
                        // call; it shows whatever getFirstNotification returns.
                        if (dto != null) {
                            showJgtuDialog(dto.getTitle(), dto.getContent(), dto.getTaskId(), dto.getMsgId());
                        }

                        Toast.makeText(BaseActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.postRequest("/o/ship/feedback", formBody, callBack);
    }
}
