/*
 * Shows a web page inside the activity. onCreate reads the address and title from the launching
 * intent, sets up the WebView and starts the first load. The pause, resume and destroy callbacks
 * pass the activity lifecycle on to that one WebView, which they share through the webView field.
 */
package com.fenrazo.common.activity.wallet;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页支付：在页面内打开银行支付页。extra "url" 为地址，"title" 为标题，GET 并带 Authorization 头。
 */
public class WebPayActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_webpay);

        // A missing "url" extra leaves this null, and then the page stays blank because the load
        // further down is skipped.
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        setTitleText(title != null ? title : "");

        webView = (WebView) findViewById(R.id.webpay_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转都留在本页打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page load in this same WebView instead of another app.
                // Only the first load carries the Authorization header; these later loads do not.
                view.loadUrl(url);
                return true;
            }
        });

        if (url != null) {
            Map<String, String> headers = new HashMap<>();
            // Without signed-in user data, the headers map stays empty and the page still loads.
            if (GlobalApplication.getInstance().getUserData() != null) {
                headers.put("Authorization", GlobalApplication.getInstance().getUserData().getSessionId());
            }
            webView.loadUrl(url, headers);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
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
        // The WebView is taken out of its parent before destroy() is called. The field is then
        // cleared so it no longer refers to the destroyed view.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // The superclass teardown runs only after the WebView has been released.
        super.onDestroy();
    }
}
