/*
 * Shows an order's number, amount, description and pay type as given by the caller, then confirms
 * the payment in one of two ways chosen by the extra "source". With source 2, the user first asks
 * for an SMS code through getMsg, which saves the returned serialNo. Confirming then sends that
 * serialNo, the typed code and the card identifiers. With any other source, the confirm request
 * carries a six-character payment password encrypted with RsaCipher. Both ways post to confirmPay
 * with the same walletId and payMode. On a "Success" reply, the screen posts an Event_TaskPay tag
 * on the default EventBus and closes.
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

import okhttp3.Call;
import okhttp3.RequestBody;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.SmsCodeTimer;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.util.RsaCipher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 确认支付。source 1 为钱包支付（输入支付密码），source 2 为银行卡快捷支付（短信验证码）。
 * 订单号、金额、描述、支付方式由 extra orderNoVal、orderNumVal、orderDescVal、payTypeVal 给出。
 */
public class ConfirmPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values come from the intent in onCreate and are sent unchanged with the code request
     * and the confirm request. None of them is checked for null here.
     */
    private String walletId;
    private String payMode;
    private int source;
    private String openId;
    private String issInsCode;
    private String payReturnWalletId;

    private EditText pwdEdit, codeEdit;
    private Button codeButton, submitButton;

    // 最近一次获取验证码返回的流水号
    private String serialNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_confirmpay);

        Intent data = getIntent();
        walletId = data.getStringExtra("walletId");
        payMode = data.getStringExtra("payMode");
        // A missing source counts as 1, the password way. Any value other than 2 takes the
        // password branch everywhere in this class.
        source = data.getIntExtra("source", 1);
        openId = data.getStringExtra("openId");
        issInsCode = data.getStringExtra("issInsCode");
        payReturnWalletId = data.getStringExtra("payReturnWalletId");

        ((TextView) findViewById(R.id.confirmpay_orderNo)).setText(data.getStringExtra("orderNoVal"));
        ((TextView) findViewById(R.id.confirmpay_amount)).setText(data.getStringExtra("orderNumVal"));
        ((TextView) findViewById(R.id.confirmpay_desc)).setText(data.getStringExtra("orderDescVal"));
        ((TextView) findViewById(R.id.confirmpay_payType)).setText(data.getStringExtra("payTypeVal"));

        pwdEdit = (EditText) findViewById(R.id.confirmpay_pwd);
        codeEdit = (EditText) findViewById(R.id.confirmpay_code);
        codeButton = (Button) findViewById(R.id.confirmpay_codeBtn);
        submitButton = (Button) findViewById(R.id.confirmpay_submit);
        // 钱包支付只要支付密码，快捷支付只要短信验证码
        if (source == 2) {
            findViewById(R.id.confirmpay_pwd_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.confirmpay_code_layout).setVisibility(View.GONE);
        }
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("确认支付");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirmpay_codeBtn) {
            // The countdown on the code button starts before the request is sent, whatever the
            // outcome of the request.
            new SmsCodeTimer(codeButton, 60000, 1000).start();
            requestCode();
        } else if (id == R.id.confirmpay_submit) {
            // The common fields for both ways. The branch below adds either the SMS fields or the
            // encrypted password.
            Map<String, Object> params = new HashMap<>();
            params.put("walletId", walletId);
            params.put("payMode", payMode);
            if (source == 2) {
                String code = codeEdit.getText().toString().trim();
                // Only an empty code is refused. The code's length and format are left to the
                // server.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is the serialNo from the latest successful getMsg reply. If the user types
                // a code without having asked for one in this screen, the initial value is sent.
                params.put("serialNo", serialNo);
                params.put("messageCode", code);
                params.put("openId", openId);
                params.put("issInsCode", issInsCode);
                params.put("payReturnWalletId", payReturnWalletId);
            } else {
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is counted after trimming. For example, "12345 " becomes "12345", which
                // has 5 characters and is refused, while "123456" passes. Only the length is
                // checked, so letters are accepted.
                if (pwd.length() != 6) {
                    Toast.makeText(this, "支付密码只能为6位！", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Only the encrypted form goes into the form body. If encryption throws,
                    // nothing is sent, and the user is asked to try again later.
                    params.put("pwd", RsaCipher.encryptWithServerKey(pwd));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "初始化未完成，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            confirmPay(params);
        }
    }

    /**
     * 获取快捷支付的短信验证码，返回 content.serialNo
     */
    private void requestCode() {
        // Sends the same walletId, payMode, openId and issInsCode that the confirm request will
        // carry with the code.
        Map<String, Object> params = new HashMap<>();
        params.put("walletId", walletId);
        params.put("payMode", payMode);
        params.put("openId", openId);
        params.put("issInsCode", issInsCode);
        final String url = "/p/pinganpay/api/getMsg";
        RequestBody requestBody = httpRequester.buildFormBody(params);
        AuthCallback callback = new AuthCallback(this, httpRequester, url, requestBody) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("确认支付 获取验证码c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData cd = new ConvertData(c);
                        // A reply other than "Success", or a reply without serialNo, leaves the
                        // previous serialNo in place. Asking again therefore replaces the value
                        // only when a new one arrives.
                        if ("Success".equals(cd.getReturnCode())) {
                            Map content = (Map) cd.getContent();
                            if (content != null && content.get("serialNo") != null) {
                                serialNo = content.get("serialNo").toString();
                            }
                        }
                        // The message is shown after the serialNo is stored, for success and
                        // failure alike.
                        if (cd.getMessage() != null)
                            Toast.makeText(ConfirmPayActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(ConfirmPayActivity.this, m, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(ConfirmPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        httpRequester.postRequest(url, requestBody, callback);
    }

    /**
     * 提交支付，成功后发出 Event_TaskPay 并关闭页面
     */
    private void confirmPay(Map<String, Object> params) {
        // The form body is built from the map prepared in onClick. This method adds no fields of
        // its own.
        final String url = "/p/pinganpay/api/confirmPay";
        RequestBody requestBody = httpRequester.buildFormBody(params);
        AuthCallback callback = new AuthCallback(this, httpRequester, url, requestBody) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("确认支付 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData cd = new ConvertData(c);
                        // The server's message is shown before the result is checked, so a failed
                        // payment keeps the screen open with the reason on it.
                        if (cd.getMessage() != null)
                            Toast.makeText(ConfirmPayActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        if ("Success".equals(cd.getReturnCode())) {
                            // 运输任务已支付完成：任务列表据此打开评价
                            TagHolder tagHolder = new TagHolder();
                            tagHolder.setName("Event_TaskPay");
                            // Any listener for Event_TaskPay learns of the payment through this
                            // event. The screen closes without setting an activity result.
                            EventBus.getDefault().post(tagHolder);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(ConfirmPayActivity.this, m, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(ConfirmPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        httpRequester.postRequest(url, requestBody, callback);
    }
}
