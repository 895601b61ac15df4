/*
 * Previews a cargo plan as server-rendered HTML and submits it, either publishing a new cargo or
 * sending an order to a chosen ship. The caller passes a title, a preview url, the isAddCargo mode
 * and the cargo as Intent extras. Each onStart posts the cargo as JSON to the preview url and
 * loads the returned HTML into a MyX5WebView. In publish mode the right title button submits at
 * once. Otherwise it opens a verification-code dialog: its code button calls sendFeedback to
 * request a code, and its confirm button submits with the entered code. A successful submitPlan
 * posts Event_Submit_Cargo on the EventBus and finishes.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.view.MyX5WebView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class PreviewPlanActivity extends BaseActivity {

    /**
     * Path the preview request posts to, taken from the "url" extra.
     */
    private String url;
    private String title;
    private ScfCargoDto cargo; //选定船舶界面获取
    /**
     * true publishes a new cargo through addPlanCargo; false sends an order to a chosen ship
     * through sendOrder after a verification code. The extra defaults to true when absent.
     */
    private boolean addCargo = true ;  // 发货用途
    /**
     * Built on the first showVerifyDialog call and reused afterwards; onDestroy dismisses it if it
     * is still showing.
     */
    private CommonDialog verifyDialog;

    private MyX5WebView webView;
    private LinearLayout contentLayout, errorPageLayout,container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_user_agreement);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        addCargo = intent.getBooleanExtra("isAddCargo",true);
        // Cargo to preview and submit; the same object is serialized for the preview, for
        // submitPlan, and again after specifyShip is set.
        cargo = (ScfCargoDto) getIntent().getSerializableExtra("dto");
        initViews();

    }

    private void initViews() {

        contentLayout = (LinearLayout) findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) findViewById(R.id.ll_error_page);
        container = (LinearLayout) findViewById(R.id.ll);

        // The web view gets a cache path under external storage only when storage is mounted;
        // otherwise it is built with a null path.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/scfcargo/cache";
            webView = new MyX5WebView(this, path, null);
        } else {
            webView = new MyX5WebView(this, null, null);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // The web view is created in code and added to fl_id at full size, which is why onDestroy
        // removes it through its parent.
        contentLayout.addView(webView);

        // The right button's label and action both follow the mode: 发布 submits directly, 选定船舶
        // first asks for a verification code.
        String rightText = addCargo?"发布":"选定船舶";
        setRightText(rightText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addCargo) {
                    // Publish mode submits straight away with no confirmation or code step.
                    Gson gson = new GsonBuilder().serializeNulls().create(); //解决属性为空时，属性丢失的问题
                    String json = gson.toJson(cargo);
                    Logger.log("提交数据:" + json);
                    RequestBody requestBody = RequestBody.create(ApiClient.jsonType, json);
                    submitPlan(requestBody);
                } else {
                    showVerifyDialog(); // 输入验证码
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing title extra leaves the title blank instead of passing null.
        if (this.title != null) {
            setTitleText(this.title);
        } else {
            setTitleText("");
        }
        // The preview is requested on every onStart, so returning to this screen reloads it with
        // the cargo in its current state.
        loadPreview();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        webView.saveState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Loads empty content and clears history before detaching and destroying the web view;
        // setting the field to null lets preview callbacks that arrive late see that the view is
        // gone.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (verifyDialog != null && verifyDialog.isShowing())
            verifyDialog.dismiss();
        super.onDestroy();
    }

    /**
     * POSTs the serialized cargo to the caller's url and shows whatever comes back in the web
     * view: the HTML on success, or the exception or failure text as the page body otherwise. No
     * loading dialog is shown for this request.
     */
    private void loadPreview() {

        String requestUrl = url;

        // The same JSON body is given both to the AuthCallback and to postRequest.
        Gson gson = new GsonBuilder().serializeNulls().create(); //解决属性为空时，属性丢失的问题
        String json = gson.toJson(cargo);
        Logger.log("提交数据:" + json);
        RequestBody requestBody = RequestBody.create(ApiClient.jsonType, json);

        AuthCallback authCallback = new AuthCallback(this, this.httpRequester, requestUrl, requestBody) {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String c) {
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // webView is null once onDestroy has run, so a reply arriving after that
                        // is dropped.
                        if (webView != null)
                            webView.loadDataWithBaseURL(null, c, "text/html", "utf-8", null);
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null)
                            webView.loadDataWithBaseURL(null, e.getMessage(), "text/html", "utf-8", null);
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                Logger.log("运单预览 m=" + message);
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null)
                            webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
                    }
                });
            }
        };

        httpRequester.postRequest(requestUrl, requestBody, authCallback);
    }

    /**
     * 显示验证码输入对话框
     */
    private void showVerifyDialog() {

        // The dialog and its listeners are built once; later calls skip this block and only clear
        // the old input before showing it again.
        if (verifyDialog == null) {
            verifyDialog = new CommonDialog(PreviewPlanActivity.this, 2, "确定船舶信息发送给对方",
                    new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog, boolean ifConfirm) {
                            if (ifConfirm) {
                                String verifyCode = ((CommonDialog) dialog).getInput();
                                // An empty code keeps the dialog open with a prompt. A non-empty
                                // code is stored on the cargo as specifyShip, so it goes into the
                                // JSON body, and submitPlan sends it to sendOrder because addCargo
                                // is false in this mode.
                                if (!TextUtils.isEmpty(verifyCode)) {
                                    Gson gson = new GsonBuilder().serializeNulls().create(); //解决属性为空时，属性丢失的问题
                                    cargo.setSpecifyShip(verifyCode); // 发给指定船舶
                                    String json = gson.toJson(cargo);
                                    Logger.log("提交数据:" + json);
                                    RequestBody requestBody = RequestBody.create(ApiClient.jsonType, json);
                                    submitPlan(requestBody);

                                    // The dialog closes as soon as the request is started, before
                                    // its reply arrives.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    Toast.makeText(PreviewPlanActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
            verifyDialog.setEtNameText("验证码:");
            verifyDialog.setCodeListener(new CommonDialog.OnCodeClickListener() {
                @Override
                public void onCodeClick() {
                    // Requests a code for the cargo's id and ship id; in the flow from
                    // PlanSelectedShipActivity the ship id was copied from the chosen ship.
                    sendFeedback(cargo.getCargoId(), cargo.getShipId());
                }
            });
        }
        // Clearing on every show keeps a code typed in an earlier attempt from being sent again.
        verifyDialog.clearInput();
        verifyDialog.show();
    }

    /**
     * Posts a ready JSON body to addPlanCargo in publish mode or to sendOrder otherwise, showing
     * the loading dialog while the request runs.
     */
    protected void submitPlan(RequestBody requestBody) {
        String requestUrl;
        if (addCargo) {
            requestUrl = "/o/cargo/addPlanCargo";
        } else {
            requestUrl = "/o/cargo/sendOrder";
        }
        AuthCallback authCallback = new AuthCallback(this, this.httpRequester, requestUrl, requestBody) {

            @Override
            public void onRequestStart() {
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("提交计划结果 c:" + c);
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        ConvertData cd = new ConvertData(c);
                        // On Success the message is shown, Event_Submit_Cargo is posted so the
                        // subscribed PlanSelectedShipActivity finishes too, and this screen
                        // finishes; any other return code only shows the server message when
                        // present.
                        if (cd.getReturnCode().equals("Success")) {
                            Toast.makeText(PreviewPlanActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            //发送提交完成消息
                            TagHolder msg = new TagHolder();
                            msg.setName("Event_Submit_Cargo");
                            EventBus.getDefault().post(msg);
                            finish();
                        } else if (null != cd.getMessage()) {
                            Toast.makeText(PreviewPlanActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(PreviewPlanActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(String message) {
                final String m = message;
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Any non-null message is shown here, including an empty one.
                        if (m != null) {
                            Toast.makeText(PreviewPlanActivity.this, m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        // The right title text view is handed to the callback's disableView before the request is
        // sent.
        authCallback.disableView(this.rightTextView);

        this.httpRequester.postRequest(requestUrl, requestBody, authCallback);
    }

    /**
     * 获取验证码
     */
    private void sendFeedback(String cargoId, String shipId) {
        // For cargoId C1 and shipId S1 this builds /o/cargo/getVcode?cargoId=C1&shipId=S1, and the
        // callback is given that full path.
        final String requestUrl = "/o/cargo/getVcode?cargoId=" + cargoId;
        final String requestUrl1 = requestUrl + "&shipId=" + shipId;
        AuthCallback authCallback = new AuthCallback(this, httpRequester, requestUrl1) {

            @Override
            public void onRequestStart() {
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("货方定船前获取验证码 c=" + c);
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        ConvertData cd = new ConvertData(c);
                        // Success and other replies are handled the same way, by showing the
                        // server message if any; the user types the code in, since nothing from
                        // this reply is stored.
                        if (cd.getReturnCode().equals("Success")) {
                            if (null != cd.getMessage()) {
                                Toast.makeText(PreviewPlanActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (cd.getMessage() != null) {
                            Toast.makeText(PreviewPlanActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                Logger.log("货方定船前获取验证码 e=" + e.getMessage());
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A network failure shows the exception message after the fixed prefix,
                        // and the loading dialog is dismissed first.
                        Toast.makeText(PreviewPlanActivity.this, "获取验证码异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(String message) {
                final String m = message;
                PreviewPlanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (m != null && !m.equals("")) {
                            Toast.makeText(PreviewPlanActivity.this, m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        httpRequester.getRequest(requestUrl1, authCallback);
    }
}
