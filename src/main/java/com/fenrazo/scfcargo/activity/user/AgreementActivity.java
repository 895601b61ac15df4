/*
 * Opens a page from a fixed static host in a MyX5WebView, joining that host with the url path from
 * the intent. It loads without any Authorization header. Otherwise the flow matches the order
 * pages: onCreate builds the view, onStart sets the title and loads the page, and the other
 * lifecycle callbacks forward to the web view and destroy it.
 */
package com.fenrazo.scfcargo.activity.user;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.view.MyX5WebView;

public class AgreementActivity extends BaseActivity {
    /**
     * Static host prefix; the url extra is appended directly, so a url of "/a.html" loads the host
     * followed by /a.html.
     */
    private String baseUrl = "http://static.freight-app.example";
    private String url;
    private String title;
    private MyX5WebView webView;
    private LinearLayout contentLayout;
    private LinearLayout errorPageLayout;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_user_agreement);

        title = this.getIntent().getStringExtra("title");
        // Read once here and applied in onStart, so every restart reuses the same title and path.
        url = this.getIntent().getStringExtra("url");
        initWebView();
    }

    private void initWebView() {
        contentLayout = (LinearLayout) findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) findViewById(R.id.ll_error_page);
        rootLayout = (LinearLayout) findViewById(R.id.ll);

        // The cache folder is on external storage only when that storage is mounted; otherwise
        // null is passed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String appCachePath = Environment.getExternalStorageDirectory() + "/scfcargo/cache";
            webView = new MyX5WebView(AgreementActivity.this, appCachePath, null);
        } else {
            webView = new MyX5WebView(AgreementActivity.this, null, null);
        }

        LinearLayout.LayoutParams wvLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wvLP);
        contentLayout.addView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }
        // No headers are sent; with no url extra nothing is loaded and only the title is set.
        if (url != null) {
            webView.loadUrl(baseUrl + url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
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
        // Tear down in this order: clear content and history, detach, destroy, then null the field
        // so the pause and resume checks skip it.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
