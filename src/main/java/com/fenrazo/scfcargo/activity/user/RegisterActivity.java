/*
 * Runs the registration screen: the user enters a phone number, an SMS code and a password typed
 * twice. The code button checks the phone number, starts a countdown on that button and posts JSON
 * to /u/user/checkCode. The submit button checks all fields, encrypts the password with RsaCipher
 * and posts a form to /u/user/register. On a "Success" reply the screen returns the phone number
 * and plaintext password through setResult and closes. Both requests share the inherited
 * loadingDialog, which is shown on start and dismissed on every outcome, and each callback makes
 * its UI changes through runOnUiThread.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfCheckTypeCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.util.RsaCipher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册。注册成功后把手机号（登录名）和密码带回 LoginActivity，由它直接登录。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The six views are bound in initViews and stay null until onCreate has set the layout.
     */
    private EditText mobileEdit;    // 手机号
    private EditText checkCodeEdit;    // 验证码
    private EditText pwdEdit;    // 密码
    private EditText pwdAgainEdit;    // 确认密码
    private Button codeButton;    // 验证码按钮
    private Button submitButton;    // 注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_register);
        // Must follow setContentView, because findViewById searches the layout set there; called
        // earlier, every field would be null and the listener calls would throw.
        initViews();
    }

    private void initViews() {
        mobileEdit = (EditText) findViewById(R.id.mobile);
        checkCodeEdit = (EditText) findViewById(R.id.checkCode);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        pwdAgainEdit = (EditText) findViewById(R.id.pwd_again);
        codeButton = (Button) findViewById(R.id.codeBtn);
        submitButton = (Button) findViewById(R.id.submit);

        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so the title is applied each time the screen becomes visible again, not
        // just on creation.
        setTitleText("注册");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.codeBtn:
                // Trimmed, so a number made only of spaces counts as empty and no timer or request
                // is started.
                String mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    mobileEdit.requestFocus();
                    return;
                }
                // 开始倒计时
                new SmsCodeTimer(codeButton, 1000 * 60, 1000).start();
                // The countdown above is started before the request and runs for 60 000 ms in 1000
                // ms ticks whatever the request's outcome, including a JSONException in
                // requestCheckCode.
                requestCheckCode(mobile);
                break;
            case R.id.submit:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    // 校验并提交
    private void validateAndSubmit() {
        // All four inputs are trimmed. The checks run in field order and stop at the first
        // failure, putting focus on that field.
        String mobile = mobileEdit.getText().toString().trim();
        String checkCode = checkCodeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String pwd2 = pwdAgainEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            checkCodeEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            pwdEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
            pwdAgainEdit.requestFocus();
            return;
        }
        // On a mismatch both password fields are cleared, not just the confirmation. For example,
        // "abc" and "abd" leave both fields empty with focus on the first.
        if (!pwd.equals(pwd2)) {
            Toast.makeText(this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            pwdEdit.setText("");
            pwdAgainEdit.setText("");
            pwdEdit.requestFocus();
            return;
        }
        // The password is still plaintext here; submitRegister encrypts it only for the request
        // body.
        submitRegister(mobile, checkCode, pwd);
    }

    // 提交注册：密码用服务器公钥加密
    private void submitRegister(final String mobile, String checkCode, final String pwd) {
        Map<String, Object> params = new HashMap<>();
        // The login name is the phone number itself.
        params.put("loginName", mobile);
        try {
            // If encryption throws, the return below means no request is sent and the user is
            // asked to try again later.
            params.put("password", RsaCipher.encryptWithServerKey(pwd));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("注册密码加密异常");
            Toast.makeText(this, "初始化未完成，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("smsCode", checkCode);
        final String url = "/u/user/register";
        // Sent as a form body, unlike the JSON body of requestCheckCode.
        RequestBody requestBody = httpRequester.buildFormBody(params);

        // The callback receives the same url and body that postRequest sends.
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {

            @Override
            public void onRequestStart() {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check keeps a second start from showing the dialog again.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, final String response) {
                Logger.log("注册结果:" + response);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ConvertData cd = new ConvertData(response);
                        // Only the return code "Success" closes the screen. Any other code only
                        // shows the server's message, if there is one, and the user can retry.
                        if (cd.getReturnCode().equals("Success")) {
                            if (cd.getMessage() != null) {
                                Toast.makeText(RegisterActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // LoginActivity 收到后用这两个值直接登录
                            Intent data = new Intent();
                            data.putExtra("loginName", mobile);
                            // pwd is the trimmed plaintext entered by the user, not the encrypted
                            // value placed in params.
                            data.putExtra("password", pwd);
                            // The result data is set only on this path; finishing any other way
                            // returns no login name or password.
                            setResult(RESULT_OK, data);
                            RegisterActivity.this.finish();
                        } else if (cd.getMessage() != null) {
                            Toast.makeText(RegisterActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call httpCall, IOException e) {
                // A network failure only logs, dismisses the dialog and shows a generic message;
                // the inputs are kept for a retry.
                Logger.log("网络失败:" + e);
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(RegisterActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String mess) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(RegisterActivity.this, mess, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.postRequest(url, requestBody, authCallback);
    }

    // 获取注册用的手机验证码
    private void requestCheckCode(String mobile) {
        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            // checkType marks the code as being requested for registration, using the register
            // constant of ScfCheckTypeCode.
            json.put("checkType", ScfCheckTypeCode.register.toString());
            String jsonStr = json.toString();
            // The body is JSON with ApiClient.jsonType, while the register request uses a form
            // body.
            RequestBody requestBody = RequestBody.create(ApiClient.jsonType, jsonStr);
            Logger.log("验证码json:" + jsonStr);
            String url = "/u/user/checkCode";

            AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {

                @Override
                public void onRequestStart() {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call httpCall, final String response) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("获取手机验证码:" + response);
                            ConvertData cd = new ConvertData(response);
                            // The server's message is shown whatever the return code is; no field
                            // or button changes here, and the countdown keeps running.
                            if (cd.getMessage() != null) {
                                Toast.makeText(RegisterActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(RegisterActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String mess) {
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(RegisterActivity.this, mess, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            httpRequester.postRequest(url, requestBody, authCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
