/*
 * Runs a same-name transfer, confirmed by SMS code, for the wallet whose id comes in the "id"
 * Intent extra. The screen's title and body text also come from extras. The code button starts an
 * SmsCodeTimer and posts to getMsg; a successful answer stores a serial number in serialNo. The
 * submit button later posts that serial number and the typed code to confirmPay. Each request is a
 * form post through httpRequester.postRequest with its own AuthCallback subclass, whose callbacks
 * move to the main thread, show or dismiss loadingDialog and report through toasts. Only a
 * "Success" confirmation finishes the activity.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 同名互转
 *
 */
public class SelfTranslateActivity extends BaseActivity {

    private String walletId;
    private EditText checkCodeInput;
    private Button codeButton, submitButton;

    /**
     * Shared by the two requests: written on requestCode's success path and read when submit is
     * clicked, so a confirmation sent before any code arrives carries this initial value.
     */
    private String serialNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_translate);
        Intent data = getIntent();
        // Read once and sent as walletId by both requests, so a missing extra leaves it null for
        // every request.
        walletId = data.getStringExtra("id");  // 钱包id
        String body = data.getStringExtra("body");
        // sendFeedback sets the title and wires the views, so it must run after setContentView;
        // without it the buttons have no listeners.
        sendFeedback(data.getStringExtra("subject"), body);
    }

    private void sendFeedback(String title, String body) {
        // A null subject falls back to the default title, while an empty subject is used as it is.
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("同名互转");
        }
        TextView detail = (TextView) findViewById(R.id.tv_selfTranslate_body);
        checkCodeInput = (EditText) findViewById(R.id.et_selfTranslate_checkCode);
        codeButton = (Button) findViewById(R.id.btn_selfTranslate_code);
        submitButton = (Button) findViewById(R.id.btn_selfTranslate_submit);
        detail.setText(body);

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer starts before the request goes out, so it runs whether or not a serial
                // number comes back.
                new SmsCodeTimer(codeButton, 60000, 1000).start();
                requestCode();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the code is checked here; serialNo is sent in whatever state requestCode
                // left it.
                String checkCode = checkCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(checkCode)) {
                    Toast.makeText(SelfTranslateActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                confirmPay(serialNo, checkCode);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        // The getMsg body holds only the wallet id.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("walletId", walletId);

        RequestBody requestBody = httpRequester.buildFormBody(parameters);
        final String url = "/p/pinganpay/api/getMsg";
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {

            @Override
            public void onResponse(Call httpCall, String c) {
                // Each callback posts its work with runOnUiThread, so the dialog, toast and field
                // writes run on the main thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("收到支 获取验证码c=" + c);
                        ConvertData cd = new ConvertData(c);

                        if (cd.getReturnCode().equals("Success")) {
                            // content is cast to a map of strings; a response without serialNo
                            // leaves the earlier value in place, so a repeat request that omits it
                            // keeps the first serial number.
                            Map<String, String> content = (Map<String, String>) cd.getContent();
                            if (content.get("serialNo") != null) {
                                serialNo = content.get("serialNo");
                            }
                        } else {
                            // On failure the message is toasted but serialNo is left unchanged.
                            Toast.makeText(SelfTranslateActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(SelfTranslateActivity.this, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing checks here and in the other callbacks mean a start that
                        // arrives while the dialog is already visible does nothing, and neither
                        // does a dismiss on a closed dialog.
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
                        // The IOException message is joined to the prefix; a null message shows as
                        // "null".
                        Toast.makeText(SelfTranslateActivity.this, "异常:" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        // Sent as a form post; from onRequestStart on, the callback controls the loading dialog.
        httpRequester.postRequest(url, requestBody, authCallback);
    }

    /**
     * 确认支付
     *
     * @param serialNo 发送验证码时后台生成的流水号
     * @param code 短信验证码
     */
    private void confirmPay(String serialNo, String code) {
        // The serialNo parameter shadows the field; the submit listener passes the field's value
        // as it is at click time.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("walletId", walletId);
        parameters.put("serialNo", serialNo);
        parameters.put("messageCode", code);

        RequestBody requestBody = httpRequester.buildFormBody(parameters);
        final String url = "/p/pinganpay/api/confirmPay";
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {

            @Override
            public void onResponse(Call httpCall, String c) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("收到支确认 c=" + c);
                        ConvertData cd = new ConvertData(c);

                        // On success any message is toasted and the activity finishes either way;
                        // a failure leaves the screen open so the user can request a new code.
                        if (cd.getReturnCode().equals("Success")) {
                            if (cd.getMessage() != null) {
                                Toast.makeText(SelfTranslateActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        } else if (cd.getMessage() != null) {
                            Toast.makeText(SelfTranslateActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(SelfTranslateActivity.this, m, Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(SelfTranslateActivity.this, "异常:" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.postRequest(url, requestBody, authCallback);
    }
}
