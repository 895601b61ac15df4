/*
 * Sets or changes the wallet payment password after SMS verification, choosing between two
 * endpoints by the title the screen was opened with. onCreate reads the optional "title" and
 * "btnTips" extras into fields before initViews, so the submit text is in place when the view
 * appears; onStart then applies the title. The code button starts an SmsCodeTimer and issues a GET
 * to checkCode. The submit button checks three fields and posts a JSON body built in sendFeedback.
 * Each request has its own AuthCallback subclass whose callbacks move to the main thread, show or
 * dismiss loadingDialog and report by toast; only a successful submit finishes the activity.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/修改支付密码
 *
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private EditText checkCodeInput;
    private Button codeButton;
    /**
     * Default title; sendFeedback also uses it to pick the endpoint, so it must stay equal to the
     * literal compared there.
     */
    private String title = "设置支付密码";
    /**
     * Default submit text, replaced by the "btnTips" extra when one is passed.
     */
    private String buttonText = "设置密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_set_pay_password);
        Intent intent = getIntent();
        // The null checks keep the defaults when an extra is absent; an extra that is present but
        // empty still replaces them.
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        }
        if (intent.getStringExtra("btnTips") != null) {
            buttonText = intent.getStringExtra("btnTips");
        }
        initViews();
    }

    private void initViews() {
        pwdInput = (EditText) findViewById(R.id.pwd);
        pwdAgainInput = (EditText) findViewById(R.id.pwd_again);
        checkCodeInput = (EditText) findViewById(R.id.checkCode);
        codeButton = (Button) findViewById(R.id.codeBtn);
        codeButton.setOnClickListener(this);
        Button submitButton = (Button) findViewById(R.id.submit);
        // Relies on onCreate setting buttonText before calling initViews; calling initViews
        // earlier would show the default text.
        submitButton.setText(buttonText);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) { // 需要填写支付密码、密码确认和验证码
            String pwd = pwdInput.getText().toString().trim();
            String pwdAgain = pwdAgainInput.getText().toString().trim();
            String checkCode = checkCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                pwdInput.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(pwdAgain)) {
                Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
                pwdAgainInput.requestFocus();
                return;
            }
            // Compared after trimming; a mismatch such as "1234" against "1243" clears both
            // password fields and refocuses the first.
            if (!pwd.equals(pwdAgain)) {
                Toast.makeText(this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
                pwdInput.setText("");
                pwdAgainInput.setText("");
                pwdInput.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(checkCode)) {
                Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                checkCodeInput.requestFocus();
                return;
            }
            sendFeedback(pwd, checkCode);
        } else if (v.getId() == R.id.codeBtn) {
            // No field is checked before the code request, and the timer starts before the request
            // goes out.
            new SmsCodeTimer(codeButton, 60000, 1000).start();
            requestCheckCode();
        }
    }

    /**
     * Builds a JSON body holding the password and check code, then posts it to one of two
     * endpoints chosen by title.
     */
    private void sendFeedback(String pwd, String checkcode) {
        String url;
        // Example: opened without a "title" extra, title stays "设置支付密码" and the request goes to
        // setPwd; any other title goes to reSetPwd.
        if (title.equals("设置支付密码")) {
            url = "/p/payPwd/setPwd";
        } else {
            url = "/p/payPwd/reSetPwd";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pwd", pwd);
            jsonObject.put("checkCode", checkcode);
            String json = jsonObject.toString();
            // Sent as a JSON body typed with ApiClient.jsonType, not as form fields.
            RequestBody requestBody = RequestBody.create(ApiClient.jsonType, json);
            AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {

                @Override
                public void onResponse(Call httpCall, String c) {
                    // The raw response is logged before switching threads, so it is recorded even
                    // if parsing later throws.
                    Logger.log("设置支付密码 c=" + c);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // Any exception while parsing or reading the result is printed and
                            // swallowed, leaving the dialog dismissed, the screen open and no
                            // toast.
                            try {
                                ConvertData cd = new ConvertData(c);
                                if (cd.getReturnCode().equals("Success")) {
                                    if (cd.getMessage() != null) {
                                        Toast.makeText(SetPayPasswordActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                    // Only a "Success" code closes the screen; if a message is
                                    // present, it is toasted first.
                                    finish();
                                } else if (cd.getMessage() != null) {
                                    Toast.makeText(SetPayPasswordActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String m) {
                    Logger.log("设置支付密码 m=" + m);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Failure texts use LENGTH_LONG, while server messages after a
                            // response use LENGTH_SHORT.
                            Toast.makeText(SetPayPasswordActivity.this, m, Toast.LENGTH_LONG).show();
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
                public void onNetworkFailure(Call call, final IOException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The exception is not shown; every network failure gets the same
                            // fixed text.
                            Toast.makeText(SetPayPasswordActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            };

            // If a JSON put above throws, control jumps to the catch and skips this call, so
            // nothing is sent and no toast appears.
            httpRequester.postRequest(url, requestBody, authCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    private void requestCheckCode() {
        final String url = "/p/payPwd/checkCode";
        // Built without a request body because the code is fetched with a GET that carries no
        // parameters.
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {

            @Override
            public void onResponse(Call httpCall, String c) {
                Logger.log("获取重置支付密码 验证码 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        try {
                            ConvertData cd = new ConvertData(c);
                            // Both outcomes only toast the server's message when it is non-null;
                            // the timer keeps counting whatever the result.
                            if (cd.getReturnCode().equals("Success")) {
                                if (cd.getMessage() != null) {
                                    Toast.makeText(SetPayPasswordActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else if (cd.getMessage() != null) {
                                Toast.makeText(SetPayPasswordActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                Logger.log("获取重置支付密码 验证码 m=" + m);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(SetPayPasswordActivity.this, m, Toast.LENGTH_LONG).show();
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
            public void onNetworkFailure(Call call, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(SetPayPasswordActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // Issued as a GET; the callback's onRequestStart shows the loading dialog.
        httpRequester.getRequest(url, authCallback);
    }
}
