/*
 * Runs the cargo app's login screen: it makes sure a server public key is stored, sends encrypted
 * credentials to the server, and hands a logged-in user on to the menu screen. On each start, if
 * the "rsa_key" preferences hold no "serverPubKey", the local public key is posted to
 * /u/user/syncPubKey with user id 0 and the key returned in the reply message is saved. A login
 * encrypts the password with that server key and posts it to /u/user/login with the push
 * registration id, device id and cargo role. On success the session fields go to the
 * "fenrazoBindingCode" preferences and GlobalApplication, the key is synced again under the real
 * user id, and MenuActivity replaces this screen. A successful registration result triggers an
 * automatic login, and an EventBus "Event_Finish_Login" event closes the screen.
 */
package com.fenrazo.scfcargo.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.http.DeviceIdentifier;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.util.DeviceIdHelper;
import com.fenrazo.util.RsaCipher;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initViews, which onCreate calls before onStart reads or clears these fields.
     */
    private EditText loginNameEdit;
    private EditText passwordEdit;
    private LocationManager locationManager = null;

    private int loginCount = 0;
    /**
     * Counts retries of the anonymous key upload and is reset to 0 in onStart; retries continue
     * while it is at most 2, so one failed first attempt can be followed by three retries (counts
     * 0, 1, 2 allow a retry; at 3 the upload stops).
     */
    private int resendCount = 0;
    /**
     * Matched in onActivityResult to tell the register screen's result apart from others.
     */
    public static final int REQUEST_CODE_USER_REGISTER = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("进入登录界面");
        setContentView(R.layout.scf_activity_user_login);

        // Entering this screen always marks the application as not logged in, whatever state it
        // held before.
        GlobalApplication.getInstance().logined = false;

        initViews();

        loginCount = 0;

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // A caller may pass the login name as the "loginName" extra to prefill the field.
        String loginName = this.getIntent().getStringExtra("loginName");
        if (loginName != null) loginNameEdit.setText(loginName);

        // Registration is needed for onMessageEvent to receive events; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both fields are reset each time the screen becomes visible, including on return from
        // another screen. The login name keeps the value passed in the intent, if any.
        String passedLoginName = getIntent().getStringExtra("loginName");
        loginNameEdit.setText(passedLoginName != null ? passedLoginName : "");
        passwordEdit.setText("");
        // Mode 0 is private mode; the same preferences file is written by the upload callback once
        // the server replies.
        SharedPreferences rsa_key_setting = getSharedPreferences("rsa_key", 0);
        String rsaKey=rsa_key_setting.getString("serverPubKey", "");
        // An empty value means no server key has been stored yet, so an anonymous upload (user id
        // 0) is started; once a key is stored, later starts skip this.
        if (rsaKey.equals("")){
            try
            {
                // Resetting here gives each start that still lacks a key a fresh set of retries.
                resendCount = 0;
                uploadPublicKey(0L);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Logger.log("serverPubKey秘钥="+getSharedPreferences("rsa_key", 0).getString("serverPubKey",""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so the bus no longer holds this finished activity, matching the register
        // call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /* 初始化页面控件，绑定事件 */
    private void initViews() {
        loginNameEdit = (EditText) findViewById(R.id.loginName);
        passwordEdit = (EditText) findViewById(R.id.password);
        Button regBtn = (Button)findViewById(R.id.register);
        Button forgetBtn = (Button)findViewById(R.id.forgetpwd);
        Button loginBtn = (Button)findViewById(R.id.login_btn);
        regBtn.setOnClickListener(this);
        forgetBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    /**
     * Posts the local public key with the given user id and the device id; 0 stands for the upload
     * made before login, and only that case is retried on network failure. All four callbacks hop
     * to the UI thread because they touch the dialog, Toasts or this activity.
     */
    private void uploadPublicKey(final Long userId) {
        Logger.log("上传公钥:");
        String deviceId=new DeviceIdHelper(this).getDeviceId().toString();
        JSONObject jsonParam = new JSONObject();
        try {
            // Building the key can throw the keystore and certificate exceptions caught below; any
            // of them only prints a stack trace, and no request is sent.
            jsonParam.put("clientPubkey", RsaCipher.getLocalPublicKeyBase64());
            jsonParam.put("userId", userId);
            jsonParam.put("deviceId",deviceId);

            String json = jsonParam.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, json);
            Logger.log("提交参数json:" +json);
            AuthCallback authCallback=new AuthCallback(this,httpRequester, "/u/user/syncPubKey", body) {
                @Override
                public void onRequestStart(){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no loading dialog the request still goes ahead, just without a
                            // visible indicator.
                            if (loadingDialog==null)
                                return;
                            if (!loadingDialog.isShowing())
                                loadingDialog.show();
                        }
                    });

                }
                @Override
                public void onFailureMessage( String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            if (message != null) {
                                Toast.makeText(LoginActivity.this,message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                @Override
                public void onNetworkFailure(Call arg0, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Logger.log("上传/同步公钥 e="+e.getMessage());
                            // A retry happens only when the network is up, the upload was the
                            // anonymous one, and the error is not an unreachable-host kind; for
                            // example "Failed to connect to host/…" matches the pattern below and
                            // is not retried.
                            if(NetworkUtil.isNetworkAvailable()){
                                // A null message becomes empty so the equals and matches calls
                                // below cannot throw.
                                String err=e.getMessage()==null ? "" : e.getMessage();
                                if(userId==0) {
                                    if(!err.equals("No route to host")){
                                        if(!err.matches("(F|f)ailed to connect to.+")) {
                                            // retry the upload a limited number of times
                                            if(resendCount<=2){
                                                Logger.log("上传公钥失败，重新上传");
                                                // The new request is sent before the counter is
                                                // bumped; its reply comes back later on the UI
                                                // thread, so it sees the increased value.
                                                uploadPublicKey(0L);
                                                resendCount++;
                                            }else {
                                                Logger.log("上传公钥失败，超过最大重新上传数，停止请求");
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    });

                }

                @Override
                public void onResponse(Call arg0, final String c) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Logger.log("上传/同步公钥 c=" + c);
                            ConvertData convertData = new ConvertData(c);
                            // On success the reply's message field carries the server key; any
                            // other return code leaves the stored key empty, so the next start
                            // tries again.
                            if (convertData.getReturnCode().equals("Success")) {
                                String serverPubKey=convertData.getMessage();
                                Logger.log("服务器公钥serverPubKey=" + serverPubKey);
                                SharedPreferences.Editor editor = getSharedPreferences("rsa_key", 0).edit();
                                editor.putString("serverPubKey", serverPubKey);
                                // commit writes synchronously, so the key is on disk before a
                                // login can read it.
                                editor.commit();
                            }
                        }
                    });

                }
            };

            httpRequester.postRequest("/u/user/syncPubKey", body,authCallback );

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
     * Gathers push and device identifiers, encrypts the password, and posts the login request; the
     * result is handled in the UI-thread callbacks below.
     */
    private void login(final String loginName, final String password,final boolean isRegister) {
        //registrationId
        String registrationId = JPushInterface.getRegistrationID(this);
        // If no registration id is known yet, push is initialised and the id is read again; it may
        // still be empty and is sent as is.
        if (TextUtils.isEmpty(registrationId)) {
            JPushInterface.init(this);
            registrationId = JPushInterface.getRegistrationID(this);
        }
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // Sent as "simCardNo" but taken from DeviceIdentifier's device id.
        String simCardNo = DeviceIdentifier.getInstance(this).getDeviceId();

        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userName", loginName);
            jsonParam.put("client", "android");
            jsonParam.put("registrationId", registrationId);
            jsonParam.put("simCardNo", simCardNo);
            jsonParam.put("role", ScfRoleCode.cargo.name());
            try
            {
                // If encryption throws, login stops here with a Toast asking the user to try
                // later, and no request is sent.
                jsonParam.put("password", RsaCipher.encryptWithServerKey(password));
            }catch (Exception e)
            {
                e.printStackTrace();
                Logger.log("登录密码加密异常");
                Toast.makeText(this, "初始化未完成，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            String json = jsonParam.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, json);
            // the encrypted password is left out of the log
            JSONObject logParam = new JSONObject(json);
            logParam.remove("password");
            Logger.log("登录提交参数json:" +logParam);

            AuthCallback authCallback = new AuthCallback(this,httpRequester, "/u/user/login", body) {

                @Override
                public void onRequestStart(){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog==null)
                                return;
                            if (!loadingDialog.isShowing())
                                loadingDialog.show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            if (message != null) {
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call arg0, final IOException e) {
                    // Logged before the hop to the UI thread; the user always sees the same
                    // generic network Toast, whatever the cause.
                    Logger.log("登录 e="+e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }

                            Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call arg0, final String c) {
                    Logger.log("登录 c="+c);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            ConvertData convertData = new ConvertData(c);
                            // Only the "Success" return code counts as a login; every other code
                            // clears the global user and status.
                            if (convertData.getReturnCode().equals("Success")) {
                                // The content is expected to be a map of user fields from which
                                // ScfUserData is built.
                                ScfUserData userData = new ScfUserData((Map)convertData.getContent());
                                Logger.log("用户登录名:"+userData.getLoginName());
                                // Sets the push alias to the login name so notifications can be
                                // addressed to this user; 0 is the sequence number passed to
                                // JPush.
                                JPushInterface.setAlias(LoginActivity.this, 0, userData.getLoginName());
                                // Session fields stored in "fenrazoBindingCode" are written with
                                // commit, so they are on disk before MenuActivity starts.
                                SharedPreferences setting = getSharedPreferences("fenrazoBindingCode", MODE_PRIVATE);
                                SharedPreferences.Editor editor = setting.edit();
                                editor.putString("bindingCode", userData.getBindingCode());
                                editor.putString("loginName", userData.getLoginName());
                                editor.putString("nickName", userData.getNickName());
                                editor.putString("userLogo", userData.getUserLogo());
                                editor.putString("id",userData.getId().toString());
                                editor.commit();
                                // Global user data and status are set before MenuActivity starts,
                                // so that screen can read them.
                                GlobalApplication.getInstance().setUserData(userData);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.logined);
                                // Syncs the key again under the real user id; because that id is
                                // not 0, a network failure here is not retried.
                                uploadPublicKey(userData.getId());
                                loginCount++;
                                // finish removes the login screen from the back stack, so Back
                                // from the menu does not return here.
                                startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                finish();
                            } else {
                                GlobalApplication.getInstance().setUserData(null);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                // The server's message is shown when present, otherwise a generic
                                // login-failed Toast.
                                if (convertData.getMessage() != null) {
                                    Toast.makeText(LoginActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/login", body, authCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the soft keyboard for the field when status is "open" and hides it for any other
     * value, after a 300 ms delay on a Timer thread.
     */
    public static void KeyBoard(final EditText txtSearchKey, final String status)
    {
        // A new Timer is created per call, and the single task runs once after the delay.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) txtSearchKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (status.equals("open"))
                {
                    inputManager.showSoftInput(txtSearchKey, 2);
                }else
                {
                    inputManager.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                }
            }
        }, 300);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register: {
                // Started for a result so onActivityResult can log in with the new account.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_CODE_USER_REGISTER);
                break;
            }
            case R.id.login_btn:
                // The field values go straight to login; empty name or password are not checked
                // here and are left to the server to reject.
                loginCount=0;
                login(loginNameEdit.getText().toString(), passwordEdit.getText().toString(),false);
                break;
            case R.id.forgetpwd:
                startActivity(new Intent(this, VerificationLoginActivity.class));
                break;
        }
    }

    // Closes this screen when the finish-login event is posted
    @Subscribe
    public void onMessageEvent(TagHolder event){
        // The null check keeps an event without a name from throwing; events with other names are
        // ignored.
        if(event.getName()!=null && event.getName().equals("Event_Finish_Login")) {
            Logger.log("EventBus--关闭Login");
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match; a cancelled registration does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_USER_REGISTER){
            // The register screen is expected to return "loginName" and "password" extras, which
            // are used for an immediate login.
            login(data.getStringExtra("loginName"), data.getStringExtra("password"), true);
        }

    }

}
