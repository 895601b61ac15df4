/*
 * Sets the wallet's payment password as the second step of a three-step progress strip, then
 * restarts the app at its guide screen. initViews colours the first connector line and the step-2
 * label so step 2 shows as current. submit checks both inputs before sendFeedback posts them to
 * the resetpw endpoint through a ProgressResponseHandler. Only on a "Success" return code is step
 * 3 coloured, the guide screen launched and every tracked activity closed. On any other reply the
 * user stays here and sees the server's message.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.ProgressResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class FirstSetPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private View line2View;
    private TextView tip3View, content3View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_set_pay_password);

        this.initViews();
    }

    /**
     * Step 3's label, its text and the second connector line are kept in fields because the
     * success callback recolours them later.
     */
    private void initViews() {
        TextView tip2View = (TextView) findViewById(R.id.tv_tip2);
        tip3View = (TextView) findViewById(R.id.tv_tip3);

        TextView content2View = (TextView) findViewById(R.id.tv_content2);
        content3View = (TextView) findViewById(R.id.tv_content3);

        View line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);

        line1View.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tip2View.setBackgroundResource(R.drawable.shape_label_orange);
        tip2View.setTextColor(Color.parseColor("#ffffff"));
        content2View.setTextColor(getResources().getColor(R.color.colorPrimary));

        passwordEditText = (EditText) findViewById(R.id.pwd);
        confirmPasswordEditText = (EditText) findViewById(R.id.pwd_again);

        Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.setTitleText("设置支付密码");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            this.submit();
        }
    }

    /**
     * Runs its checks in order, and the first one that fails stops the submit. Empty password,
     * then empty confirmation, then a mismatch. Only a mismatch clears both fields and moves focus
     * back to the first.
     */
    private void submit() {
        String pwd = passwordEditText.getText().toString().trim();
        String repwd = confirmPasswordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            passwordEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(repwd)) {
            Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
            confirmPasswordEditText.requestFocus();
            return;
        }
        if (!pwd.equals(repwd)) {
            Toast.makeText(this, "两次输入密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
            passwordEditText.requestFocus();
            return;
        }

        // 发送
        this.sendFeedback(pwd, repwd);
    }

    /**
     * The handler is built around the same params map before the entries are added. The entries
     * still reach it because they are put in before logDeprecatedRequest runs.
     */
    private void sendFeedback(String pwd, String repwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        ProgressResponseHandler handler = new ProgressResponseHandler(this, httpRequester, "/scfreight/wallet/myWallet/resetpw", params, "post") {
            @Override
            public void handleSuccess(String response) {
                try {
                    // The reply is parsed together with the endpoint path and the sent params. If
                    // the return code is null, the equals call throws, and the catch below only
                    // prints the trace, so the user sees nothing.
                    ConvertData cd = new ConvertData(response, "/scfreight/wallet/myWallet/resetpw", params);
                    if (cd.getReturnCode().equals("Success")) {
                        tip3View.setBackgroundResource(R.drawable.shape_label_orange);
                        tip3View.setTextColor(getResources().getColor(R.color.white));
                        content3View.setTextColor(getResources().getColor(R.color.colorPrimary));
                        line2View.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The guide activity's class is picked by package name. A package
                        // containing the cargo prefix opens the cargo app's guide, and every other
                        // package, including a null name, falls through to the ship app's guide.
                        if (getPackageName() != null && getPackageName().contains("com.fenrazo.scfcargo")) {
                            intent.setClassName(getPackageName(), "com.fenrazo.scfcargo.activity.GuideActivity");
                        } else {
                            intent.setClassName(getPackageName(), "com.fenrazo.scfship.activity.GuideActivity");
                        }
                        startActivity(intent);
                        // 结束掉所有activity
                        GlobalApplication.getInstance().removeAllActivity();
                    } else {
                        Toast.makeText(getApplicationContext(), cd.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleError(Throwable error, String message) {
                // Only this exact message from the HTTP layer maps to the network-error toast.
                // Every other failure shows the generic retry text.
                if (message != null && message.equals("can't resolve host")) {
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "设置支付密码失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // 发送
        params.put("type", 2);
        params.put("paypwd", pwd);
        params.put("repaypwd", repwd);
        httpRequester.logDeprecatedRequest(handler, "/scfreight/wallet/myWallet/resetpw", params, "post");
    }
}
