/*
 * Shows an order detail page inside a MyX5WebView and, when the launching intent sets isType2,
 * adds a title-bar action that confirms the waybill. onCreate reads the intent extras and builds
 * the web view. onStart sets the title and loads the page, sending the user's session id as an
 * Authorization header. The pause, resume, save and destroy callbacks forward to the web view.
 * Confirmation goes through showConfirmDialog, which on a positive choice calls sendFeedback to
 * issue an authenticated GET; a Success reply closes the activity, and any other outcome only
 * shows a toast.
 */
package com.fenrazo.scfcargo.activity.order;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.view.MyX5WebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DetailedOrderWebActivity extends BaseActivity {

    /**
     * Created in setupViews and set to null in onDestroy; the null checks in onPause and onResume
     * rely on that.
     */
    private MyX5WebView webView;
    private LinearLayout contentLayout;
    private LinearLayout errorPageLayout;
    private LinearLayout rootLayout;
    /**
     * Held in a field so onDestroy can dismiss a dialog that is still on screen; each call to
     * showConfirmDialog replaces it.
     */
    private CommonDialog confirmDialog;

    private String title;
    private String url;
    /**
     * Session id sent as the Authorization header, refreshed on each onStart that finds user data
     * with a non-empty id.
     */
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_user_agreement);
        // title and url are kept in fields because onStart, not onCreate, applies them, so they
        // are reused on every restart.
        title = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");

        // These extras go only to setupViews, where the confirm button's listener captures them;
        // isType2 defaults to false, which leaves no confirm button.
        final boolean isType2 = this.getIntent().getBooleanExtra("isType2", false);
        final String content = this.getIntent().getStringExtra("content");
        final String orderId = this.getIntent().getStringExtra("orderId");
        final String orderPayId = this.getIntent().getStringExtra("orderPayId");

        setupViews(isType2, content, orderId, orderPayId);

    }

    private void setupViews(boolean isType2, final String content, final String orderId, final String orderPayId) {
        contentLayout = (LinearLayout) findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) findViewById(R.id.ll_error_page);
        rootLayout = (LinearLayout) findViewById(R.id.ll);

        // The web cache sits under the external storage directory only when that storage is
        // mounted; otherwise MyX5WebView gets null for the cache path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String appCachePath = Environment.getExternalStorageDirectory() + "/scfcargo/cache";
            webView = new MyX5WebView(DetailedOrderWebActivity.this, appCachePath, null);
        } else {
            webView = new MyX5WebView(DetailedOrderWebActivity.this, null, null);
        }

        // The web view fills its container in both directions before it is added.
        LinearLayout.LayoutParams wvLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wvLP);

        contentLayout.addView(webView);

        // The right-hand title text acts as the waybill confirm button; tapping it opens the
        // confirm dialog with the intent's content as the prompt.
        if (isType2) {
            this.setRightText("确认运单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(content, orderId, orderPayId);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing title is shown as an empty string rather than left as whatever the bar held.
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }
        // Loading in onStart means each return to the activity reloads the page; with no url extra
        // nothing is loaded.
        if (url != null) {
            Map<String, String> headers = new HashMap<>();
            // The header is added only when user data exists and its session id differs from the
            // empty string; otherwise the page loads without it.
            if (GlobalApplication.getInstance().getUserData() != null && !"".equals(GlobalApplication.getInstance().getUserData().getSessionId())) {
                sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                headers.put("Authorization", sessionId);
            }
            // The url extra is appended as-is to the fixed host and port, so it must carry its own
            // leading slash and any query.
            webView.loadUrl("http://api.freight-app.example:80" + url, headers);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the web view store its navigation state in the same bundle as the activity.
        webView.saveState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwarding pause and resume lets the web view suspend and restart its own work
            // together with the activity.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: blank the page, drop history, detach the view from its parent, then
        // destroy it; the field is nulled so later lifecycle callbacks skip it.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // A dialog still showing when the activity is destroyed would leave its window behind, so
        // it is dismissed first.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 确认运单
     *
     * @param orderId    运单ID
     * @param orderPayId 支付单ID
     */
    private void sendFeedback(String orderId, String orderPayId) {
        // Ids and role are sent as query parameters; for orderId 12 and orderPayId 34 the path
        // ends with ?orderId=12&orderPayId=34&role= followed by the string form of
        // ScfRoleCode.cargo.
        String path = "/o/task/sure?orderId=" + orderId + "&orderPayId=" + orderPayId + "&role=" + ScfRoleCode.cargo;
        // AuthCallback gets the requester and the path along with these handlers; each handler
        // does its UI work through runOnUiThread.
        AuthCallback aCallback = new AuthCallback(this, httpRequester, path) {

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("确认运单 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog shown by onRequestStart is closed on every outcome: a
                        // response, a failure message or a network failure.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ConvertData convertData = new ConvertData(c);
                        // Only the return code Success closes the activity; any other code keeps
                        // the page open and shows the server message if one was sent.
                        if (convertData.getReturnCode().equals("Success")) {
                            if (convertData.getMessage() != null) {
                                Toast.makeText(DetailedOrderWebActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            DetailedOrderWebActivity.this.finish();
                        } else {
                            if (convertData.getMessage() != null) {
                                Toast.makeText(DetailedOrderWebActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only if it is not already visible, so a repeated
                        // start does not show it twice.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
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
                        Toast.makeText(DetailedOrderWebActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        // Network errors show a fixed message, not the exception text.
                        Toast.makeText(DetailedOrderWebActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The request is issued here, and the handlers above deal with its result when it arrives.
        httpRequester.getRequest(path, aCallback);
    }

    /**
     * 显示确认对话框
     *
     * @param content    提示信息
     * @param orderId    运单ID
     * @param orderPayId 支付单ID
     */
    private void showConfirmDialog(String content, final String orderId, final String orderPayId) {
        // The dialog uses the intent's content as its prompt, and its listener receives the
        // clicked dialog together with the user's choice.
        confirmDialog = new CommonDialog(this, 2, content, new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, boolean confirm) {
                // Confirm starts the request and then dismisses the dialog; cancel only dismisses.
                // The dialog argument is null-checked in both branches.
                if (confirm) {
                    sendFeedback(orderId, orderPayId);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        confirmDialog.show();
    }

}
