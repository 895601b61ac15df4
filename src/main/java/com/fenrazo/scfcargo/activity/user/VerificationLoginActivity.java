/*
 * Drives the SMS-code login screen: it shows a server captcha, requests an SMS code for a mobile
 * number, then submits the mobile number, captcha text, SMS code and device data to log in.
 * Creating the screen clears the app-wide logged-in flag and fetches the first captcha, which
 * yields the cToken that login later sends back. Each network call builds an AuthCallback subclass
 * and posts it through httpRequester; every callback hops to the UI thread to show or hide the
 * shared loadingDialog and to toast messages. A successful login saves the profile to
 * SharedPreferences and GlobalApplication, uploads the local RSA public key, posts a finish event
 * on EventBus and opens MenuActivity.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.FormBody;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.http.DeviceIdentifier;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.enumeric.ScfCheckTypeCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.util.DeviceIdHelper;
import com.fenrazo.util.RsaCipher;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码登录
 */
public class VerificationLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three inputs hold the mobile number, the captcha text typed from captchaImage, and the
     * SMS code; login reads all three and trims them before checking they are not empty.
     */
    private EditText mobileEdit, vcodeEdit, smsEdit;
    private ImageView captchaImage;
    private Button smsButton;
    /**
     * Kept as a plain View because only its click listener is used, so the layout may use any view
     * type for it.
     */
    private View loginButton;
    // 获取验证码的令牌
    private String cToken = "";

    /**
     * Runs in a fixed order: the layout must be set before initViews looks up the views, and
     * loadCaptcha must run after captchaImage exists, because its response writes into that view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_verification_login);
        // Resets the application-wide logged-in flag each time this screen is created, so nothing
        // treats the user as logged in until loginWithSms succeeds.
        GlobalApplication.getInstance().logined = false;
        this.initViews();
        // Fetched at once so that cToken holds a real token before the user can press login.
        loadCaptcha();
    }

    private void initViews() {
        setTitleText("验证码登录");

        mobileEdit = (EditText) this.findViewById(R.id.et_verificationLogin_mobile);
        vcodeEdit = (EditText) this.findViewById(R.id.et_verificationLogin_vcode);
        smsEdit = (EditText) this.findViewById(R.id.et_verificationLogin_sms);

        captchaImage = (ImageView) this.findViewById(R.id.iv_verificationLogin_captcha);
        smsButton = (Button) this.findViewById(R.id.btn_verificationLogin_sms);
        loginButton = this.findViewById(R.id.btn_verificationLogin_login);

        captchaImage.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves three views: tapping the captcha image fetches a new captcha, the
        // SMS button requests a code, and the login button submits the form.
        switch (v.getId()) {
            case R.id.iv_verificationLogin_captcha:
                loadCaptcha();
                break;
            case R.id.btn_verificationLogin_sms:
                String mobile = mobileEdit.getText().toString().trim();
                // An empty mobile number stops here with a toast and focus on the field, so
                // neither the countdown nor the request starts.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    mobileEdit.requestFocus();
                    return;
                } else {
                    // SmsCodeTimer is given smsButton, a 60000 ms span and a 1000 ms step, which
                    // is 60 ticks. It starts before the request is sent, so it runs even when the
                    // request later fails.
                    new SmsCodeTimer(smsButton, 60000L, 1000L).start();
                    requestSmsCode();
                }
                break;
            case R.id.btn_verificationLogin_login:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Posts an empty form to /u/user/captcha. A "Success" reply carries a content map whose
     * "cToken" replaces the stored token and whose "img" string is decoded into captchaImage. Any
     * other reply toasts the server message when there is one.
     */
    private void loadCaptcha() {

        FormBody formBody = new FormBody.Builder().build();
        // The callback gets the same path and body that postRequest sends at the end of this
        // method.
        AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/captcha", formBody) {

            @Override
            public void onRequestStart() {
                VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call c, final String response) {
                Logger.log("获取验证码 c=" + response);
                VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Turns the captcha image back on after the response arrives; disableView
                        // switched it off before the request was posted.
                        captchaImage.setEnabled(true);

                        ConvertData cdata = new ConvertData(response);
                        if (cdata.getReturnCode().equals("Success")) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> m = (Map<String, Object>) cdata.getContent();
                            // Each successful captcha load overwrites the token, so login always
                            // sends the token of the image last shown.
                            cToken = (String) m.get("cToken");

                            String img = (String) m.get("img");
                            // The img value goes through stringToBitmap, which keeps only the text
                            // after the first comma; if decoding fails it returns null, and
                            // setImageBitmap(null) leaves the view empty.
                            Bitmap bitmap = stringToBitmap(img);
                            captchaImage.setImageBitmap(bitmap);

                        } else {
                            if (cdata.getMessage() != null) {
                                Toast.makeText(VerificationLoginActivity.this, cdata.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
            }

            @Override
            public void onNetworkFailure(Call httpCall, IOException e) {
                VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VerificationLoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VerificationLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // Disables the captcha image while the request is in flight, so repeated taps cannot stack
        // up captcha requests.
        callback.disableView(captchaImage);
        httpRequester.postRequest("/u/user/captcha", formBody, callback);
    }

    /**
     * Sends JSON of the form {"mobile": trimmed input, "checkType":
     * ScfCheckTypeCode.login.toString()} to /u/user/checkCode. The reply only drives a toast. A
     * JSONException while building the body is printed and no request is sent.
     */
    private void requestSmsCode() {
        try {
            JSONObject formMap = new JSONObject();
            formMap.put("mobile", mobileEdit.getText().toString().trim());
            formMap.put("checkType", ScfCheckTypeCode.login.toString());

            String json = formMap.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, json);
            Logger.log("验证码json:" + json);

            AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/checkCode", body) {

                @Override
                public void onRequestStart() {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final String response) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("获取手机验证码:" + response);
                            ConvertData cdata = new ConvertData(response);
                            // Both branches toast the server message, so success and failure look
                            // the same to the user apart from the text.
                            if (cdata.getReturnCode().equals("Success")) {
                                Toast.makeText(VerificationLoginActivity.this, cdata.getMessage(), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(VerificationLoginActivity.this, cdata.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(VerificationLoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(VerificationLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/checkCode", body, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects push and device identifiers, checks the three inputs in order (mobile, then
     * captcha, then SMS), and posts a JSON body to /u/user/loginWithSms. The first empty field
     * gets a toast and focus, and the method returns without sending. On failure of any kind a new
     * captcha is fetched, so the user must type a fresh captcha value for the new cToken.
     */
    private void login() {
        String registrationId = JPushInterface.getRegistrationID(this);

        // If JPush has no registration id yet, it is initialised and asked again. The value may
        // still be empty and is sent as it is.
        if (TextUtils.isEmpty(registrationId)) {
            JPushInterface.init(this);
            registrationId = JPushInterface.getRegistrationID(this);
        }
        final boolean pushStopped = JPushInterface.isPushStopped(this);
        // A stopped push service is resumed before login, so the alias set after a successful
        // login has a running service to attach to.
        if (pushStopped) {
            JPushInterface.resumePush(getApplicationContext());
        }

        // The "simCardNo" field below carries this value from DeviceIdentifier's getDeviceId.
        String phoneSIMNumber = DeviceIdentifier.getInstance(this).getDeviceId();
        final String mobile = mobileEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();
        String sms = smsEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(vcode)) {
            Toast.makeText(this, "随机验证码不能为空！", Toast.LENGTH_SHORT).show();
            vcodeEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(sms)) {
            Toast.makeText(this, "手机短信码不能为空！", Toast.LENGTH_SHORT).show();
            smsEdit.requestFocus();
            return;
        }
        try {
            JSONObject formMap = new JSONObject();
            formMap.put("mobile", mobile);
            formMap.put("cToken", cToken);
            formMap.put("vcode", vcode);
            formMap.put("sms", sms);
            formMap.put("simCardNo", phoneSIMNumber);//设备的sim卡号
            formMap.put("registrationId", registrationId);
            formMap.put("client", "android");
            // role uses the enum constant's name(), while requestSmsCode uses toString() for
            // checkType.
            formMap.put("role", ScfRoleCode.cargo.name());

            String json = formMap.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, json);
            // the sms code is left out of the log
            JSONObject logParam = new JSONObject(json);
            logParam.remove("sms");
            Logger.log("验证码登录提交参数json:" + logParam);

            AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/loginWithSms", body) {

                @Override
                public void onRequestStart() {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call c, final String response) {
                    Logger.log("登录 c=" + response);

                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ConvertData cdata = new ConvertData(response);
                            if (cdata.getReturnCode().equals("Success")) {
                                // The reply content is cast to a map and wrapped in ScfUserData;
                                // every field stored below comes from that object.
                                ScfUserData userData = new ScfUserData((Map<String, Object>) cdata.getContent());

                                Logger.log("用户登录名:" + userData.getLoginName());
                                // The push alias is set to the login name with sequence 0, so
                                // pushes can be addressed to this user.
                                JPushInterface.setAlias(VerificationLoginActivity.this, 0, userData.getLoginName());

                                // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously on
                                // the UI thread before the next screen starts.
                                SharedPreferences sharedPreferences = getSharedPreferences("fenrazoBindingCode", 0);//存在名为eyundaBindingCode.xml的文件中
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("bindingCode", userData.getBindingCode());
                                editor.putString("loginName", userData.getLoginName());
                                editor.putString("nickName", userData.getNickName());
                                editor.putString("userLogo", userData.getUserLogo());
                                editor.putString("id", userData.getId().toString());
                                editor.commit();

                                // Global user data and login status are set before syncPublicKey
                                // and before MenuActivity starts, so both see the logged-in user.
                                GlobalApplication.getInstance().setUserData(userData);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.logined);

                                // 上传公钥到服务器
                                Long id = userData.getId();
                                // Passes the real user id, which is not 0 for a normal account.
                                // The retry path in syncPublicKey's onNetworkFailure only runs
                                // when id is 0, so this first upload is not retried.
                                syncPublicKey(id);

                                TagHolder tagHolder = new TagHolder();
                                tagHolder.setName("Event_Finish_Login");
                                // Subscribers pick out this event by its name
                                // "Event_Finish_Login"; the event is posted before this activity
                                // starts MenuActivity and finishes.
                                EventBus.getDefault().post(tagHolder);
                                startActivity(new Intent(VerificationLoginActivity.this, MenuActivity.class));
                                finish();
                            } else {
                                // A rejected login fetches a fresh captcha and clears the global
                                // user data and status. The server message is shown, or "登录失败"
                                // when the message is null.
                                loadCaptcha();
                                GlobalApplication.getInstance().setUserData(null);
                                GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                                if (cdata.getMessage() != null) {
                                    Toast.makeText(VerificationLoginActivity.this, cdata.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(VerificationLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Network failure also refreshes the captcha, so the next attempt gets
                            // a new cToken.
                            loadCaptcha();
                            Toast.makeText(VerificationLoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            loadCaptcha();
                            Toast.makeText(VerificationLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/loginWithSms", body, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"clientPubkey", "userId", "deviceId"} to /u/user/syncPubKey. The key comes from
     * RsaCipher as Base64 and the device id from DeviceIdHelper. Reading the key can throw
     * keystore, certificate and algorithm exceptions; each is caught and printed, and in that case
     * no request is sent. On a "Success" reply the key from the message field is kept in
     * SharedPreferences.
     */
    private void syncPublicKey(final Long id) {
        Logger.log("上传公钥:");
        String deviceId = new DeviceIdHelper(this).getDeviceId().toString();
        JSONObject formMap = new JSONObject();
        try {
            formMap.put("clientPubkey", RsaCipher.getLocalPublicKeyBase64());
            formMap.put("userId", id);
            formMap.put("deviceId", deviceId);

            String json = formMap.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, json);
            Logger.log("提交参数json:" + json);

            AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/syncPubKey", body) {

                @Override
                public void onRequestStart() {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("上传/同步公钥 e=" + e.getMessage());

                            // A retry is considered only when the network is up and id is 0 (the
                            // Long is unboxed for the comparison). Then a message of exactly "No
                            // route to host", or one matching "Failed to connect to" followed by
                            // any text, ends handling. Any other message, null included because it
                            // becomes "", calls syncPublicKey(0L) again. For example, id 42 from
                            // login never retries, while a call made with 0L that fails with
                            // "timeout" calls itself with 0L.
                            boolean ok = NetworkUtil.isNetworkAvailable();
                            if (ok) {
                                String msg = e.getMessage() == null ? "" : e.getMessage();
                                if (id == 0) {
                                    if (msg.equals("No route to host")) {
                                        return;
                                    } else if (msg.matches("Failed to connect to.+")) {
                                        return;
                                    } else {
                                        Logger.log("上传公钥失败，重新上传");
                                        syncPublicKey(0L);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Null messages are skipped, so a failure without text shows nothing.
                            if (message != null) {
                                Toast.makeText(VerificationLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call httpCall, final String response) {
                    VerificationLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ConvertData cdata = new ConvertData(response);
                            // The server key is taken from the message field and stored under
                            // rsa_key/serverPubKey, only on "Success".
                            if (!"Success".equals(cdata.getReturnCode())) {
                                return;
                            }
                            String serverPubKey = cdata.getMessage();
                            Logger.log("服务器公钥serverPubKey=" + serverPubKey);
                            SharedPreferences preferences = getSharedPreferences("rsa_key", 0);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("serverPubKey", serverPubKey);
                            editor.commit();
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/syncPubKey", body, callback);
        } catch (JSONException e1) {
            e1.printStackTrace();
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
     * Takes the segment after the first comma, for example the payload after
     * "data:image/png;base64," in a data-URI style string, and decodes it as Base64 into a Bitmap.
     * If there is no comma, a later comma cuts the payload short, the input is null, or the Base64
     * is bad, the exception is caught and printed and null is returned. BitmapFactory also returns
     * null when the bytes are not an image.
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            string = string.split(",")[1];
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
