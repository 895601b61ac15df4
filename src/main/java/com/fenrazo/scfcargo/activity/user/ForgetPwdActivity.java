/*
 * Resets a forgotten password: the user asks for an SMS code for a mobile number, then submits the
 * mobile, the idCard6 field, the code and the new password twice. onClick sends the code button to
 * a countdown plus requestCheckCode, and the submit button to validateAndSubmit, which checks the
 * fields in a fixed order before submitFindPassword posts JSON. Both POST requests use
 * AuthCallback subclasses whose callbacks switch to the UI thread through runOnUiThread to show or
 * dismiss the shared loadingDialog and to show toasts. On a Success reply to the reset, the stored
 * login in SharedPreferences is blanked and the screen closes.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfCheckTypeCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// 忘记密码页面
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileEdit;    // 手机号
    private EditText pwdEdit;    // 输入新密码
    private EditText pwdAgainEdit;    // 确认新密码
    /**
     * Its value is sent under the JSON key trueName in submitFindPassword.
     */
    private EditText idCard6Edit;    // 输入身份证后6位
    private EditText checkCodeEdit;    // 输入验证码
    /**
     * Handed to SmsCodeTimer on each accepted tap, in addition to having this activity as its
     * click listener.
     */
    private Button codeButton;    // 验证码按钮
    private Button submitButton;    // 提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_forgetpwd);
        initViews();
    }

    // 控件的初始化
    private void initViews() {

        mobileEdit = (EditText) findViewById(R.id.mobile);
        pwdEdit = (EditText) findViewById(R.id.pwd);
        pwdAgainEdit = (EditText) findViewById(R.id.pwd_again);
        idCard6Edit = (EditText) findViewById(R.id.idCard6);
        checkCodeEdit = (EditText) findViewById(R.id.checkCode);
        codeButton = (Button) findViewById(R.id.codeBtn);

        submitButton = (Button) findViewById(R.id.submit);

        // 点击监听器
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    // 界面启动时设置标题
    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("忘记密码");
    }

    // 点击事件监听器
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.codeBtn:
                String mobile = mobileEdit.getText().toString().trim();
                // 先验证手机号是否为空
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                    mobileEdit.requestFocus();
                    // The value is trimmed, so spaces alone count as empty; returning here skips
                    // both the countdown and the code request.
                    return;
                }

                // 开始倒计时
                SmsCodeTimer timer = new SmsCodeTimer(codeButton, 1000 * 60, 1000);
                // The timer is built with 1000 * 60 = 60000 and 1000 and is started before
                // requestCheckCode runs, so it runs whatever the outcome of that request.
                timer.start();
                // 获取手机验证码
                requestCheckCode();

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
        // All five inputs are trimmed, so whitespace-only entries fail the emptiness checks and
        // surrounding spaces never reach the server, passwords included.
        String mobile = mobileEdit.getText().toString().trim();
        String idCard6 = idCard6Edit.getText().toString().trim();
        String newPwd = pwdEdit.getText().toString().trim();
        String newPwd2 = pwdAgainEdit.getText().toString().trim();
        String checkCode = checkCodeEdit.getText().toString().trim();
        // Checks run in screen order and stop at the first failure, which gets a toast and input
        // focus: mobile, idCard6, password, confirmation, their match, and last the code.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ForgetPwdActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(idCard6)) {
            Toast.makeText(this, "真实姓名不能为空！", Toast.LENGTH_SHORT).show();
            idCard6Edit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            pwdEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPwd2)) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
            pwdAgainEdit.requestFocus();
            return;
        }
        // The strings are compared after trimming, so "abc1" and "abc1 " match; on a mismatch both
        // password fields are wiped and focus goes back to the first one.
        if (!newPwd.equals(newPwd2)) {
            Toast.makeText(this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            pwdEdit.setText("");
            pwdAgainEdit.setText("");
            pwdEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            checkCodeEdit.requestFocus();
            return;
        }

        // 提交服务器用于修改密码
        submitFindPassword(mobile, checkCode, idCard6, newPwd);

    }

    // 异步提交找回密码
    private void submitFindPassword(String mobile, String checkCode, String idCard6, String newPwd) {

        try {
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("checkCode", checkCode);
            // The idCard6 input travels under the key trueName.
            json.put("trueName", idCard6);
            json.put("password", newPwd);

            String jsonStr = json.toString();
            // The body is built from jsonStr before the masking below, so the real password is
            // what gets posted.
            RequestBody requestBody = RequestBody.create(ApiClient.jsonType, jsonStr);
            // 日志中不输出密码
            JSONObject logJson = new JSONObject(jsonStr);
            // logJson is a separate object parsed from jsonStr, so replacing password with ***
            // changes only the logged copy, not the request body.
            logJson.put("password", "***");
            Logger.log("找回密码json:" + logJson);
            String urlTemplate = "/u/user/findPassword";

            AuthCallback authCallback = new AuthCallback(this, httpRequester, urlTemplate, requestBody) {

                @Override
                public void onRequestStart() {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 弹出对话框
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call httpCall, String response) {
                    Logger.log("找回密码结果:" + response);

                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            ConvertData cd = new ConvertData(response);
                            // Only the exact string Success counts as success; any other code
                            // shows the server message if there is one and keeps the screen open
                            // for another try.
                            if (cd.getReturnCode().equals("Success")) {
                                Toast.makeText(ForgetPwdActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                // On success the saved bindingCode and user fields in
                                // "fenrazoBindingCode" are overwritten with empty strings, so no
                                // stored login outlives the password change.
                                SharedPreferences sharedPreferences = getSharedPreferences("fenrazoBindingCode", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();//获取Editor
                                editor.putString("bindingCode", "");
                                editor.putString("loginName", "");
                                editor.putString("nickName", "");
                                editor.putString("userLogo", "");
                                editor.putString("role", "");
                                editor.putString("id", "");
                                // commit writes synchronously, so the blanked values are stored
                                // before finish closes the activity.
                                editor.commit();

                                ForgetPwdActivity.this.finish();
                            } else {
                                if (cd.getMessage() != null) {
                                    Toast.makeText(ForgetPwdActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    Logger.log("网络失败:" + e);

                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(ForgetPwdActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String mess) {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(ForgetPwdActivity.this, mess, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            // The request is sent only after the callback is fully built; its start, response and
            // failure hooks then drive the dialog and toasts.
            httpRequester.postRequest(urlTemplate, requestBody, authCallback);
        } catch (JSONException e) {
            // A JSONException while building the body ends the attempt with only a stack trace; no
            // request is sent and no toast is shown.
            e.printStackTrace();
        }

    }

    // 获取手机验证码
    private void requestCheckCode() {

        try {
            JSONObject json = new JSONObject();
            // The number is read from the field again rather than passed in from onClick, but it
            // is trimmed the same way, so it is the value that was checked there.
            json.put("mobile", mobileEdit.getText().toString().trim());
            json.put("checkType", ScfCheckTypeCode.findPassword.toString());
            String jsonStr = json.toString();
            RequestBody requestBody = RequestBody.create(ApiClient.jsonType, jsonStr);
            // Unlike the reset request, this body holds no password, so it is logged as it is.
            Logger.log("验证码json:" + jsonStr);
            String urlTemplate = "/u/user/checkCode";

            AuthCallback authCallback = new AuthCallback(this, httpRequester, urlTemplate, requestBody) {

                @Override
                public void onRequestStart() {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 弹出对话框
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call httpCall, String response) {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("获取手机验证码:" + response);
                            ConvertData cd = new ConvertData(response);
                            // Both branches show the server message; the only difference is that a
                            // failure without a message shows nothing.
                            if (cd.getReturnCode().equals("Success")) {
                                Toast.makeText(ForgetPwdActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                if (cd.getMessage() != null) {
                                    Toast.makeText(ForgetPwdActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, IOException e) {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Logger.log("网络失败:" + e.getMessage());
                            Toast.makeText(ForgetPwdActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String mess) {
                    ForgetPwdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏对话框
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            Toast.makeText(ForgetPwdActivity.this, mess, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            // The countdown was already started in onClick, so the button's countdown does not
            // wait for this reply.
            httpRequester.postRequest(urlTemplate, requestBody, authCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
