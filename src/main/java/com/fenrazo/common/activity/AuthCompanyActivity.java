/*
 * Submits a company identity-verification application for the code passed in the launching intent.
 * onCreate stores the "ctCodeStr" extra, and the screen's button posts that code as a form field
 * to the apply endpoint through the inherited httpRequester. Each request callback switches to the
 * UI thread before it touches the inherited loadingDialog or shows a toast. The screen closes
 * itself only when the server answers with the return code "Success".
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 公司身份认证页面
 *
 */
public class AuthCompanyActivity extends BaseActivity {
    // 申请
    private Button applyButton;
    /**
     * Code read from the launching intent; it stays null if the intent carries no "ctCodeStr"
     * extra.
     */
    private String ctCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scf_activity_authcompany);

        Intent intent = getIntent();
        // Read before initViews, so the code is already set by the time the button can be pressed.
        ctCode = intent.getStringExtra("ctCodeStr");

        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        applyButton = (Button) findViewById(R.id.activity_ac_btn);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitApply();
            }
        });

    }

    /**
     * 申请信息整理
     */
    private void submitApply() {

        // Relative path; the form carries a single field, under the same key the intent used.
        String url = "/f/api/companyAuth_apply";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ctCodeStr", ctCode);
        RequestBody requestBody = httpRequester.buildFormBody(map);

        // The same URL and body are handed to the callback and to postRequest below.
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url, requestBody) {
            @Override
            public void onRequestStart() {
                // OkHttp callbacks arrive on a worker thread, so every dialog and toast change is
                // posted with runOnUiThread; the isShowing checks keep show and dismiss from being
                // repeated.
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
            public void onResponse(Call call, final String c) {

                Logger.log("公司认证申请 c=" + c);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // On "Success" any server message is toasted and the screen finishes; any
                        // other return code leaves the screen open, again toasting the message
                        // only when it is non-null.
                        ConvertData convertData = new ConvertData(c);
                        if (convertData.getReturnCode().equals("Success")) {
                            if (convertData.getMessage() != null) {
                                Toast.makeText(AuthCompanyActivity.this, convertData.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            finish();
                        } else {
                            if (convertData.getMessage() != null) {
                                Toast.makeText(AuthCompanyActivity.this, convertData.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The message from the callback is shown as given, as a short toast.
                        Toast.makeText(AuthCompanyActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Transport errors get a fixed network-error text instead of the exception
                        // detail.
                        Toast.makeText(AuthCompanyActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.postRequest(url, requestBody, authCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart rather than onCreate, so it is reapplied each time the
        // screen becomes visible.
        setTitleText("认证");
    }
}
