/*
 * Hosts a MyX5WebView that shows the page named by the url and title extras, with the user's
 * session id added to its query string. onCreate builds the web view, then either restores its
 * saved state or calls webViewLoadUrl. webViewLoadUrl goes through BaseActivity.autoLogin, whose
 * listener either loads the page or sends the user to LoginActivity. The lifecycle overrides
 * pause, resume, save and tear down the web view, and the back key steps through page history
 * before leaving.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.listeners.SimpleActionListener;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.view.MyX5WebView;

public class ShipMonitorActivity extends BaseActivity {

    private LinearLayout flContainer, errorPageLayout, rootLayout;
    private MyX5WebView webView;

    /**
     * sessionId starts empty and keeps its last value if no user data is found when a page is
     * loaded.
     */
    private String url, title, sessionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freight);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        initViews();

        // When saved state is restored into the web view, the URL is not loaded again, so the
        // restored back/forward list stays in place.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            return;
        }
        webViewLoadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText(title);
    }

    private void initViews() {
        flContainer = (LinearLayout) findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) findViewById(R.id.ll_error_page);
        rootLayout = (LinearLayout) findViewById(R.id.ll);
        // The web view gets a cache directory under external storage only when that storage is
        // mounted; otherwise no directory is passed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            webView = new MyX5WebView(this, Environment.getExternalStorageDirectory() + "/scfcargo/cache", null);
        } else {
            webView = new MyX5WebView(this, null, null);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // The web view is added in code rather than declared in the layout, so onDestroy removes
        // it from this container itself.
        flContainer.addView(webView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate.
        webView.saveState(outState);
    }

    public void webViewLoadUrl(final String url) {
        BaseActivity.autoLogin(this, new ApiClient(), new SimpleActionListener() {

            @Override
            public void onStart() {
                // 拼接sessionId：URL含有？时跟在后面，否则新建？；含？但不含http时补上http://
                if (GlobalApplication.getInstance().getUserData() != null) {
                    sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                }

                if (url.contains("?")) {
                    if (!url.contains("http")) {
                        webView.loadUrl("http://" + url + "&sessionId=" + sessionId);
                    } else {
                        webView.loadUrl(url + "&sessionId=" + sessionId);
                    }
                } else {
                    webView.loadUrl(url + "?sessionId=" + sessionId);
                }
            }

            @Override
            public void onStop() {
                // When the listener's onStop runs, the login screen is started, this activity
                // finishes and removeAllActivity is called on the application.
                startActivity(new Intent(ShipMonitorActivity.this, LoginActivity.class));
                finish();
                GlobalApplication.getInstance().removeAllActivity();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history. The activity handles the key only when the page cannot
        // go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        if (webView != null) {
            // The content is blanked and the history cleared first. The view is then detached from
            // its parent before destroy, and setting it to null lets the null checks in onPause
            // and onResume skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
