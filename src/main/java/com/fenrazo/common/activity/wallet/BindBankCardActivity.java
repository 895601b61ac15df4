/*
 * Collects the holder's name, the card number and the bank name, checks that none is blank, and
 * posts them with the account type to the bindCard endpoint. The request goes through the shared
 * httpRequester with an AuthCallback. A loading dialog is shown while the request runs. Every
 * reply, failure or network error is shown as a toast. Only a "Success" return code ends the
 * screen with a result; any other outcome keeps the form open, so the user can correct the input
 * and submit again.
 */
package com.fenrazo.common.activity.wallet;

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
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfAccountTypeCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定提现银行卡。extra "accountType" 为账户类型，未给时为商户账户。
 * 绑定成功后返回 RESULT_OK，结果中 "flag" 为 100。
 */
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {

    // 绑定成功的返回标志
    public static final int FLAG_BOUND = 100;

    private String accountType;
    private EditText accNameEdit, accNoEdit, bankNameEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_bindcard);

        // The account type is read once here and sent unchanged with the bind request. Without the
        // extra, it falls back to the merchant type's string form.
        accountType = getIntent().getStringExtra("accountType");
        if (accountType == null) {
            accountType = ScfAccountTypeCode.merchant.toString();
        }
        accNameEdit = (EditText) findViewById(R.id.bindcard_accName);
        accNoEdit = (EditText) findViewById(R.id.bindcard_accNo);
        bankNameEdit = (EditText) findViewById(R.id.bindcard_bankName);
        submitButton = (Button) findViewById(R.id.bindcard_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("绑定银行卡");
    }

    @Override
    public void onClick(View v) {
        // The fields are checked in screen order. The first blank one stops the submit, shows its
        // toast and takes the focus, so the user fixes one field at a time. Text is trimmed first,
        // so a field of only spaces counts as blank.
        if (v.getId() == R.id.bindcard_submit) {
            String accName = accNameEdit.getText().toString().trim();
            String accNo = accNoEdit.getText().toString().trim();
            String bankName = bankNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(accName)) {
                Toast.makeText(this, "持卡人姓名不能为空！", Toast.LENGTH_SHORT).show();
                accNameEdit.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(accNo)) {
                Toast.makeText(this, "银行卡号不能为空！", Toast.LENGTH_SHORT).show();
                accNoEdit.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(bankName)) {
                Toast.makeText(this, "开户银行不能为空！", Toast.LENGTH_SHORT).show();
                bankNameEdit.requestFocus();
                return;
            }
            bindCard(accName, accNo, bankName);
        }
    }

    // 提交绑卡
    private void bindCard(String accName, String accNo, String bankName) {
        // Form fields as the bindCard endpoint receives them. The account type is the value fixed
        // in onCreate.
        Map<String, Object> params = new HashMap<>();
        params.put("accountType", accountType);
        params.put("accName", accName);
        params.put("accNo", accNo);
        params.put("bankName", bankName);
        final String url = "/p/wallet/myWallet/bindCard";
        RequestBody requestBody = httpRequester.buildFormBody(params);
        // The callback is given the url and body as well as being passed to postRequest. Every
        // override switches to the UI thread with runOnUiThread before it touches the dialog or
        // shows a toast.
        AuthCallback callback = new AuthCallback(this, httpRequester, url, requestBody) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check keeps a second start from showing the dialog on top
                        // of one that is already up.
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("绑卡 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData convertData = new ConvertData(c);
                        // The server's message is shown whatever the return code is, so failures
                        // and successes are both reported from the reply.
                        if (convertData.getMessage() != null)
                            Toast.makeText(BindBankCardActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        // Only the exact string "Success" counts as bound. Callers started for a
                        // result get RESULT_OK with flag FLAG_BOUND (100).
                        if ("Success".equals(convertData.getReturnCode())) {
                            setResult(RESULT_OK, new Intent().putExtra("flag", FLAG_BOUND));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // A failure message from the callback is shown as it arrives, for longer
                        // than a normal reply.
                        Toast.makeText(BindBankCardActivity.this, message, Toast.LENGTH_LONG).show();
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
                        Toast.makeText(BindBankCardActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        httpRequester.postRequest(url, requestBody, callback);
    }
}
