/*
 * Shows a page in a custom web view. The title and address come from the "title" and "url" intent
 * extras. The view is built in code, placed in a layout container, loaded on each onStart, paused
 * and resumed with the activity, and torn down in onDestroy.
 */
package com.fenrazo.scfcargo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.view.MyX5WebView;

/**
 * 公共web显示页面
 */
public class WebActivity extends BaseActivity {
    /**
     * 显示内容容器
     */
    private LinearLayout container;
    /**
     * 显示内容webview
     */
    private MyX5WebView webView;

    /**
     * 页面标题
     */
    private String title;
    /**
     * 显示内容地址相对完整
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_agreement);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        //初始化webview配置
        initWebView();
    }

    private void initWebView() {
        container = (LinearLayout) findViewById(R.id.fl_id);
        // 判断内存卡是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When external storage is mounted, the web view gets a cache path of "scfcargo/cache"
            // under the storage root; otherwise null is passed for that argument.
            webView = new MyX5WebView(this, Environment.getExternalStorageDirectory() + "/scfcargo/cache", null);
        } else {
            webView = new MyX5WebView(this, null, null);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        container.addView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing title is shown as empty text.
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }
        // Loading in onStart reloads the page each time the activity comes back from stopped, not
        // only when it is created.
        if(url!=null){
            webView.loadUrl(url);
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
        // The null check matters because onDestroy sets webView to null.
        if(webView!=null){
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webView!=null){
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Teardown order: blank the content, clear the history, detach the view from its
            // container, then destroy it and drop the reference, all before super.onDestroy.
            webView.loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
