/*
 * Resets the wallet payment password in two server round trips. The code button checks the phone
 * number, starts an SmsCodeTimer on that button and requests a verification code. The submit
 * button checks four fields and then posts the reset. Both requests go through
 * httpRequester.logDeprecatedRequest with a ProgressResponseHandler subclass. The callbacks of
 * those subclasses only show toasts, except that a successful reset also closes the activity. The
 * fields are looked up once in initViews, after setContentView, and each click reads their current
 * text.
 */
package com.fenrazo.common.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.ProgressResponseHandler;
import com.fenrazo.custom.SmsCodeTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新设置支付密码
 *
 */
public class ResetPaymentPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileInput;
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private EditText checkCodeInput;
    private Button codeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_setpaypwd);
        initViews();
    }

    private void initViews() {
        mobileInput = (EditText) findViewById(R.id.mobile);
        // The layout has an ID-card row, which is hidden because this flow never reads or sends
        // that field.
        findViewById(R.id.ll_sfzcardno).setVisibility(View.GONE);
        pwdInput = (EditText) findViewById(R.id.pwd);
        pwdAgainInput = (EditText) findViewById(R.id.pwd_again);
        checkCodeInput = (EditText) findViewById(R.id.checkCode);
        codeButton = (Button) findViewById(R.id.codeBtn);
        // Kept local because nothing after setup touches it; clicks reach onClick, which tells the
        // two buttons apart by view id.
        Button submitButton = (Button) findViewById(R.id.submit);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so the title is applied again every time the activity comes back into
        // view.
        setTitleText("重置支付密码");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.codeBtn) {
            String mobile = mobileInput.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
                mobileInput.requestFocus();
                return;
            }
            // The timer starts before the request is sent, so it keeps running even when the
            // request later fails; only an empty phone number stops both.
            new SmsCodeTimer(codeButton, 60000, 1000).start();
            requestCheckCode();
        } else if (id == R.id.submit) {
            submit();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one toast and
     * focus lands on the field to fix. A mismatch also clears both password fields: "1234" against
     * "1243" empties both and focuses the first. Text is trimmed first, so " 1234 " and "1234"
     * count as equal.
     */
    private void submit() {
        String mobile = mobileInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String pwdAgain = pwdAgainInput.getText().toString().trim();
        String checkCode = checkCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
            mobileInput.requestFocus();
            return;
        }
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
        if (!pwd.equals(pwdAgain)) {
            Toast.makeText(this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            pwdInput.setText("");
            pwdAgainInput.setText("");
            pwdInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            checkCodeInput.requestFocus();
            return;
        }

        resetPassword(mobile, checkCode, pwd, pwdAgain);
    }

    private void resetPassword(String mobile, String checkCode, String pwd, String pwdAgain) {
        final String url = "/scfreight/wallet/myWallet/resetpw";
        Map<String, Object> parameters = new HashMap<>();
        // The handler gets the same parameters map object that is filled below and later passed to
        // logDeprecatedRequest.
        ProgressResponseHandler responseHandler = new ProgressResponseHandler(ResetPaymentPwdActivity.this, httpRequester, url, parameters, "post") {

            @Override
            public void handleSuccess(String c) {
                try {
                    // Any exception thrown while reading the response is only printed, so the user
                    // sees no toast in that case.
                    ConvertData cd = new ConvertData(c, url, parameters);
                    // Only "Success" closes the screen; any other code leaves the form as filled,
                    // and both branches toast the server's message.
                    if (cd.getReturnCode().equals("Success")) {
                        Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleError(Throwable throwable, String message) {
                // A "can't resolve host" failure produces a network toast; every other error
                // produces a generic failure toast.
                if (message != null && message.equals("can't resolve host")) {
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "重置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Both the password and its confirmation are sent, though submit has already made sure
        // they match; type is fixed at 1.
        parameters.put("mobile", mobile);
        parameters.put("type", 1);
        parameters.put("code", checkCode);
        parameters.put("paypwd", pwd);
        parameters.put("repaypwd", pwdAgain);

        httpRequester.logDeprecatedRequest(responseHandler, url, parameters, "post");
    }

    /**
     * 获取验证码
     */
    private void requestCheckCode() {
        // The code request is a GET carrying only the phone number.
        final String url = "/scfreight/wallet/checkCode";
        Map<String, Object> parameters = new HashMap<>();
        ProgressResponseHandler responseHandler = new ProgressResponseHandler(ResetPaymentPwdActivity.this, httpRequester, url, parameters, "get") {

            @Override
            public void handleSuccess(String c) {
                ConvertData cd = new ConvertData(c, url, parameters);
                if (cd.getReturnCode().equals("Success")) {
                    // Both outcomes only toast the server's message; the timer started in onClick
                    // keeps running either way.
                    Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(Throwable throwable, String message) {
                // Same host-resolution check as in resetPassword; only the fallback text differs.
                if (message != null && message.equals("can't resolve host")) {
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The phone number is read again here rather than passed in; onClick rejects an empty
        // value before calling this.
        parameters.put("mobile", mobileInput.getText().toString().trim());

        httpRequester.logDeprecatedRequest(responseHandler, url, parameters, "get");
    }

}
