/*
 * Base OkHttp callback that screens each response for a lost session and, if one is found, logs in
 * again silently and then replays the original request. It keeps the activity, the ApiClient and
 * the original url, body and method, so the replay can call postRequest or getRequest with itself
 * as the callback. Non-200 statuses go to onFailureMessage, transport errors to onNetworkFailure
 * and other bodies to onResponse(Call, String); these response hooks run on OkHttp's worker
 * thread. A button passed to disableView is turned back on after a network failure, a non-200
 * status or a "Failure" return code.
 */
package com.fenrazo.common.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录回调
 */
public abstract class AuthCallback implements Callback {
    // 上下文
    private Activity activity;
    // 自动登录成功后 重新请求
    private ApiClient client;
    /**
     * url, body and method describe the original request so it can be replayed after a successful
     * auto-login; the constructors below set method to "post", "get" or null.
     */
    private String url;
    private RequestBody body;
    private String method;

    // 提交按钮（提交时按钮不可用 防止用户连续点击）
    private View view;

    public AuthCallback(Activity activity, ApiClient client, String url, RequestBody body, String method) {
        this.activity = activity;
        this.client = client;
        this.url = url;
        this.body = body;
        this.method = method;
    }

    public AuthCallback(Activity activity, ApiClient client, String url, RequestBody body) {
        this(activity, client, url, body, "post");
    }

    /**
     * GET requests carry no body.
     */
    public AuthCallback(Activity activity, ApiClient client, String url) {
        this(activity, client, url, null, "get");
    }

    /**
     * An empty url and a null method mean responses are still screened for a lost session, but a
     * successful auto-login replays nothing.
     */
    public AuthCallback(Activity activity, ApiClient client) {
        this(activity, client, "", null, null);
    }

    /**
     * 不可用可点击按钮
     */
    public void disableView(View v) {
        // Must be called on the UI thread, as Android views require; the view is kept so
        // enableView can turn it back on later.
        this.view = v;
        this.view.setEnabled(false);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        clearPending();
        Logger.log("onFailure 返回call：" + e.getMessage());
        // 网络连接失败回调
        this.onNetworkFailure(call, e);
        // 启用 禁用的 view
        enableView();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        clearPending();
        Logger.log("结果返回response：" + response);
        // Only exactly 200 counts as success, so a 204 or 302 is also reported through
        // onFailureMessage with the status line's message. The response is closed here because its
        // body is never read.
        if (response.code() != 200) {// 请求状态失败
            // 后台返回消息
            String message = response.message() != null ? response.message() : "";
            this.onFailureMessage(message);
            enableView();
            response.close();
            return;
        }
        // string() reads the whole body and closes it, so the body can be read only once; the same
        // text is passed on to the subclass.
        String r = response.body().string();
        // matches requires the whole url to fit the pattern: "/o/order/preview" alone does not
        // match, but "/o/order/preview/12" does. Matching bodies skip the session check and the
        // view re-enable and go straight to the subclass.
        if (this.url.matches("/o/order/preview.+")) {
            onResponse(call, r);
        } else {
            ConvertData data = new ConvertData(r);
            // The autoLogin url is excluded so that a session-lost reply to the auto-login request
            // itself cannot start another auto-login; the three messages must match exactly.
            if (!"/u/user/autoLogin".equals(this.url) && ("用户信息未找到，请重新登录！".equals(data.getMessage()) ||
                    "session信息已丢失，正在重新连接，请稍后重试！".equals(data.getMessage()) ||
                    "未登录或许登录已超时,请重新登录".equals(data.getMessage()))) {
                // The binding code, the user id and the device id from DeviceIdentifier come from
                // the same preferences file that a successful auto-login updates and a refused one
                // clears.
                SharedPreferences prefs = activity.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
                String bindingCode = prefs.getString("bindingCode", "");
                DeviceIdentifier deviceIdentifier = DeviceIdentifier.getInstance(activity);
                String simCardNo = deviceIdentifier.getDeviceId(); // 手机唯一标示码
                String uid = prefs.getString("id", "");
                // In this case the original response is not delivered to onResponse; the outcome
                // comes from the replayed request or from a redirect to the login screen.
                autoLogin(bindingCode, simCardNo, uid);
            } else {
                // 启用 禁用的 view
                if (data != null && data.getReturnCode() != null && data.getReturnCode().equals("Failure")) {
                    enableView();
                }
                onResponse(call, r);
            }
        }
    }

    /**
     * 启用 禁用的 view
     */
    private void enableView() {
        // Skipped for a destroyed activity; otherwise posted to the UI thread, because this is
        // reached from OkHttp's worker thread.
        if (activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) view.setEnabled(true);
            }
        });
    }

    /**
     * 自动登录，成功后重新发起原请求
     *
     * @param bindingCode
     * @param simCardNo   手机唯一标示码
     * @param uid         用户id
     */
    public void autoLogin(String bindingCode, String simCardNo, String uid) {
        try {
            // A missing binding code or device id means no silent login is possible, so the user
            // goes straight to the login screen and no request is made; uid is not checked and may
            // be empty.
            if (bindingCode == null || simCardNo == null || bindingCode.equals("") || simCardNo.equals("")) {
                redirectToLogin();
            } else {
                // 初始化极光推送SDK服务
                String registrationId = JPushInterface.getRegistrationID(activity);
                // If the push registration id is empty, the push SDK is initialised and asked
                // again; the result may still be empty and is sent as it is.
                if (TextUtils.isEmpty(registrationId)) {
                    JPushInterface.init(activity);
                    registrationId = JPushInterface.getRegistrationID(activity);
                }
                if (JPushInterface.isPushStopped(activity)) {
                    JPushInterface.resumePush(activity.getApplicationContext());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "推送服务已停止,正在自动开启服务！", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                JSONObject json = new JSONObject();
                json.put("client", "android");
                json.put("simCardNo", simCardNo);
                json.put("uid", uid);
                json.put("bindingCode", bindingCode);
                json.put("registrationId", registrationId);
                // The role follows this app's package name: the ship role when the name contains
                // the ship app's package, otherwise cargo.
                if (activity.getPackageName().contains("com.fenrazo.scfship")) {
                    json.put("role", ScfRoleCode.ship.name());
                } else {
                    json.put("role", ScfRoleCode.cargo.name());
                }
                String auth = json.toString();

                RequestBody body = RequestBody.create(ApiClient.jsonType, auth);
                // The four-argument constructor makes this inner callback's method "post". Its url
                // is the autoLogin path, which the outer onResponse excludes from the session
                // check.
                AuthCallback autoCallback = new AuthCallback(activity, client,
                        "/u/user/autoLogin", body) {
                    @Override
                    public void onRequestStart() {
                        if (null == activity) {
                            return;
                        }
                        if (activity.isDestroyed()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final String response) {
                        if (null == activity) {
                            return;
                        }
                        if (activity.isDestroyed()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConvertData data = new ConvertData(response);
                                // Only the exact code "Success" counts, and the content is then
                                // cast to the user field map.
                                if (data.getReturnCode().equals("Success")) {
                                    Map<String, Object> userMap = (Map<String, Object>) data.getContent();
                                    ScfUserData scfUserData = new ScfUserData(userMap);

                                    SharedPreferences prefs = activity.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("loginName", scfUserData.getLoginName());
                                    edit.putString("nickName", scfUserData.getNickName());
                                    edit.putString("userLogo", scfUserData.getUserLogo());
                                    edit.putString("id", scfUserData.getId().toString());
                                    // commit writes synchronously. Only the profile fields and id
                                    // are saved; the binding code already stored is kept.
                                    edit.commit();

                                    // 设置用户信息
                                    GlobalApplication.getInstance().setUserData(scfUserData);
                                    // 设置登录状态
                                    GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.logined);

                                    // method, url and the replay callback belong to the outer
                                    // AuthCallback. postRequest and getRequest read the session id
                                    // from the global user data just set, so the replay carries
                                    // the new Authorization header. A null method, or any value
                                    // other than "post" or "get", replays nothing.
                                    if (method != null) {
                                        if (method.equals("post")) {
                                            client.postRequest(url, AuthCallback.this.body, AuthCallback.this);
                                        } else if (method.equals("get")) {
                                            client.getRequest(url, AuthCallback.this);
                                        }
                                    }
                                } else {
                                    // A refusal logs the user out: the global user and login
                                    // status are reset and the stored binding code, ids and
                                    // profile fields are blanked. The next session loss therefore
                                    // goes straight to login through the empty-binding-code check.
                                    Toast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                                    // 设置用户信息
                                    GlobalApplication.getInstance().setUserData(null);
                                    // 设置登录状态
                                    GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                    SharedPreferences prefs = activity.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("bindingCode", "");
                                    edit.putLong("existCompId", 0);
                                    edit.putString("loginName", "");
                                    edit.putString("nickName", "");
                                    edit.putString("userLogo", "");
                                    edit.putString("role", "");
                                    edit.putString("id", "");
                                    // 保存数据
                                    edit.commit();
                                    redirectToLogin();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailureMessage(final String message) {
                        if (null == activity) {
                            return;
                        }
                        if (activity.isDestroyed()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置用户信息
                                GlobalApplication.getInstance().setUserData(null);
                                // 设置登录状态
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                if (message != null) {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                                redirectToLogin();
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure(Call call, IOException e) {
                        if (null == activity) {
                            return;
                        }
                        if (activity.isDestroyed()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置用户信息
                                GlobalApplication.getInstance().setUserData(null);
                                // 设置登录状态
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                                redirectToLogin();
                            }
                        });
                    }
                };
                // The auto-login is sent through the same ApiClient, so it also carries whatever
                // session id the client's field holds.
                client.postRequest("/u/user/autoLogin", body, autoCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void redirectToLogin() {
        // The package of the running task's top activity decides which login screen class the
        // intent targets.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        String pkgName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
        Intent intent = new Intent();
        if (pkgName.contains("com.fenrazo.scfship")) {
            intent.setClassName(pkgName, "com.fenrazo.scfship.activity.user.LoginActivity");
        } else if (pkgName.contains("com.fenrazo.scfcargo")) {
            intent.setClassName(pkgName, "com.fenrazo.scfcargo.activity.user.LoginActivity");
        }
        // The login screen is started before this activity finishes, and the app's activity list
        // is then cleared through removeAllActivity.
        activity.startActivity(intent);
        activity.finish();
        GlobalApplication.getInstance().removeAllActivity();
    }

    private void clearPending() {
    }

    /**
     * Called synchronously by ApiClient on the caller's thread before the request is sent.
     */
    public abstract void onRequestStart();

    public abstract void onNetworkFailure(Call call, IOException e);

    /**
     * Receives the raw body text of a 200 response that was not a session-lost reply, on OkHttp's
     * worker thread.
     */
    public abstract void onResponse(Call call, String response);

    /**
     * Receives the status message of a non-200 response; an absent message arrives as an empty
     * string, never null.
     */
    public abstract void onFailureMessage(String message);
}
