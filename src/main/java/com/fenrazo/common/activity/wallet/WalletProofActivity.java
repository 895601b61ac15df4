/*
 * Shows an accounting voucher in a WebView, loading a server page keyed by the id and settleType
 * extras plus the current session id. A progress dialog covers page loading, and network images
 * wait until the page finishes. A right title-bar button passes the same id and settleType to
 * ProofDownloadActivity.
 */
package com.fenrazo.common.activity.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.locatedb.NetworkUtil;

/**
 * 记账凭证
 */
public class WalletProofActivity extends BaseActivity {

    private WebView webView;

    private ProgressDialog progressDialog;// 进度条

    private String id, settleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_proof);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        settleType = intent.getStringExtra("settleType");
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // These settings are applied before loadUrl, so the first page already runs with them.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webView.getSettings().setSupportZoom(true);

        // Images stay blocked until onPageFinished lifts the block, so the text appears first.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setAppCacheEnabled(false);

        // The cache mode is fixed once at creation: LOAD_DEFAULT by default, switched to
        // LOAD_CACHE_ONLY when NetworkUtil reports no network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCachePath(
                Environment.getExternalStorageDirectory() + "/fenrazo/cache");

        // 没有网络时只使用缓存
        if (!NetworkUtil.isNetworkAvailable()) {
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ONLY);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Creates a dialog only when none is visible, so a repeated onPageStarted, for
                // example on a redirect, reuses the open one.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(WalletProofActivity.this,
                            null, "页面加载中，请稍候..");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
                // Lifting the block here loads the images held back during page load.
                webView.getSettings().setBlockNetworkImage(false);
            }
        });

        // Falls back to an empty session id when no application instance exists.
        String sessionId = GlobalApplication.getInstance() != null ? GlobalApplication
                .getInstance().getUserData().getSessionId() : "";

        // settleType, id and sessionId are appended to the query in that order, exactly as they
        // are, with no encoding.
        webView.loadUrl("http://api.freight.example:80/scfreight/wallet/showAct?settleType=" + settleType + "&id=" + id
                + "&sessionId=" + sessionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("记账凭证");
        // Set again on every onStart; the button forwards the voucher's id and settleType
        // unchanged.
        setRightIconButton(R.drawable.common_download,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDownloadActivity();
                    }
                });

    }

    private void openDownloadActivity() {
        Intent intent = new Intent(WalletProofActivity.this, ProofDownloadActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("settleType", settleType);
        startActivity(intent);

    }
}
