/*
 * Displays a page from the app's API host in a full-size MyX5WebView, with the title and relative
 * url taken from the launching intent. onCreate reads the extras and builds the view. onStart sets
 * the title and loads the page, sending the current session id as an Authorization header when one
 * is present. The remaining lifecycle callbacks pass saved state, pause and resume to the web view
 * and tear it down on destroy.
 */
package com.fenrazo.scfcargo.activity.order;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.view.MyX5WebView;

import java.util.HashMap;
import java.util.Map;

public class OptListWebActivity extends BaseActivity {

    /**
     * Relative path from the intent, appended to the fixed host in onStart.
     */
    private String url;
    private String title;
    private MyX5WebView webView;
    private LinearLayout layoutContainer;
    /**
     * Session id sent with the last load; overwritten on each onStart that finds user data.
     */
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_user_agreement);

        title = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");
        initWebView();
    }

    private void initWebView() {
        layoutContainer = (LinearLayout) findViewById(R.id.fl_id);

        // With external storage mounted, the web cache lives in a folder there; otherwise no cache
        // path is passed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String appCachePath = Environment.getExternalStorageDirectory() + "/scfcargo/cache";
            webView = new MyX5WebView(OptListWebActivity.this, appCachePath, null);
        } else {
            webView = new MyX5WebView(OptListWebActivity.this, null, null);
        }

        LinearLayout.LayoutParams wvLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wvLP);
        layoutContainer.addView(webView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (title != null) {
            setTitleText(title);
        } else {
            setTitleText("");
        }
        // The load happens in onStart, so each return from the background reloads the page;
        // without a url extra the view stays blank.
        if (url != null) {
            Map<String, String> headers = new HashMap<>();
            // The header is set only for non-null user data with a session id other than the empty
            // string.
            if (GlobalApplication.getInstance().getUserData() != null && !"".equals(GlobalApplication.getInstance().getUserData().getSessionId())) {
                sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                headers.put("Authorization", sessionId);
            }
            webView.loadUrl("http://api.freight-app.example:80" + url, headers);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view writes its own navigation state into the activity's bundle.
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
        // The page is blanked and history cleared before the view leaves its parent and is
        // destroyed; nulling the field makes onPause and onResume skip it afterwards.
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
