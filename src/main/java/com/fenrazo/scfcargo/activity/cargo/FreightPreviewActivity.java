/*
 * Shows a freight preview page inside an embedded MyX5WebView. onCreate reads the freight id and
 * status code from the Intent and adds the web view to a container. Each onStart sets the title,
 * adds a download icon for four statuses, and calls webViewLoadUrl, which runs autoLogin and then
 * loads the preview with the session id appended, or, when login stops, opens LoginActivity and
 * clears the tracked activities. The other lifecycle overrides pass pause and resume to the web
 * view, save its state, let Back step through web history first, and tear it down in onDestroy.
 * ToShipMonitor asks the server for a monitor address and opens ShipMonitorActivity with it.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.ProgressResponseHandler;
import com.fenrazo.common.listeners.SimpleActionListener;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.view.MyX5WebView;

import java.util.HashMap;
import java.util.Map;

public class FreightPreviewActivity extends BaseActivity {
    /**
     * Refreshed from the global user data before each page load; when no user data exists it keeps
     * its last value.
     */
    private String sessionId ="";
    /**
     * Stays null when the "code" extra is missing or empty, and then no download icon is added.
     */
    private ScfFreightCode freightCode;//运单状态

    /**
     * 加载H5页面
     */
    private MyX5WebView webView;
    /**
     * Defaults to 0 when the Intent has no "freightId" extra.
     */
    private Long freightId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freight);
        Intent intent = getIntent();
        freightId = intent.getLongExtra("freightId", 0);

        String freightCodeString = intent.getStringExtra("code");
        if (freightCodeString != null && !freightCodeString.equals("")) {
            // Enum valueOf throws IllegalArgumentException for any string that is not a
            // ScfFreightCode constant name.
            freightCode = ScfFreightCode.valueOf(freightCodeString);
        }
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id is updated; freightCode and the web view tag keep their onCreate values,
        // while the next onStart loads the page for the new id.
        freightId = intent.getLongExtra("freightId", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("预览");
        // Only entered, loading, transporting and close get the download icon.
        if (freightCode == ScfFreightCode.entered ||freightCode == ScfFreightCode.loading||freightCode == ScfFreightCode.transporting
                ||freightCode == ScfFreightCode.close) {
            setRightIconButton(R.drawable.common_download,new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        // The page address is rebuilt and reloaded on every onStart. It must already hold a query
        // string, because webViewLoadUrl appends "&sessionId=".
        webViewLoadUrl("http://api.freight-service.example:80/scfreight/view/freight/freightPreview?caller=mobile&type=cargo&freightId=" + freightId);
    }

    private LinearLayout contentLayout;//WebView容器布局
    private LinearLayout errorPageLayout;//网络错误页面
    private LinearLayout pageLayout;

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) findViewById(R.id.ll_error_page);
        pageLayout = (LinearLayout) findViewById(R.id.ll);

        //创建一个WebView
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // The web view cache goes under a scfcargo/cache folder on external storage only when
            // that storage is mounted; otherwise no cache path is given.
            webView = new MyX5WebView(this, Environment.getExternalStorageDirectory() + "/" + "scfcargo" + "/cache", null);
        } else {
            webView = new MyX5WebView(this, null, null);
        }
        webView.setTag(freightId);
        LinearLayout.LayoutParams contentparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(contentparams);
        // The web view fills its container, since both dimensions are MATCH_PARENT.
        contentLayout.addView(webView);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    //自动登录后调用webview加载url页面
    public void webViewLoadUrl(final String url) {
        final ApiClient apiClient = new ApiClient();

        // Loading waits for the autoLogin outcome: onStart loads the page, and onStop sends the
        // user to the login screen.
        autoLogin(this, apiClient, new SimpleActionListener() {
            @Override
            public void onStart() {
                if (GlobalApplication.getInstance().getUserData() != null) {
                    sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                }
                webView.loadUrl(url + "&sessionId=" + sessionId);
            }

            @Override
            public void onStop() {
                startActivity(new Intent(FreightPreviewActivity.this, LoginActivity.class));
                finish();
                GlobalApplication.getInstance().removeAllActivity();
            }
        });
    }

    /**
     * 返回键优先返回网页的上一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while the web view has history; otherwise the normal Activity
            // handling runs.
            if (webView.canGoBack()) {
                webView.goBack();//返回上一页面
                return true;
            }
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
            // The web view shows a blank page, loses its history and is detached from its parent
            // before destroy(). The field is then nulled, so the null checks in onPause and
            // onResume skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // 船舶监控
    public void ToShipMonitor(String flag, Long freightId) {

        // The handler receives this same map object, so the entries put at the end of the method
        // are seen by the handler.
        final Map params = new HashMap();
        ProgressResponseHandler responseHandler = new ProgressResponseHandler(FreightPreviewActivity.this, httpRequester, "/mobile/home/getMonitorUrl", params, "get") {

            @Override
            public void handleSuccess(String response) {
                ConvertData convertData = new ConvertData(response, "/mobile/home/getMonitorUrl", params);

                // The content is cast to a Map and read for "url"; a cast failure is caught and
                // its message shown, and a null or empty url opens nothing.
                if (convertData.getReturnCode().equals("Success")) {
                    // 转到监控页面
                    try {
                        Map cont = (Map) convertData.getContent();
                        String url = (String) cont.get("url");
                        if (url != null && !url.equals("")) {
                            startActivity(new Intent(
                                    FreightPreviewActivity.this,
                                    ShipMonitorActivity.class)
                                    .putExtra("url", url)
                                    .putExtra("title", "船舶监控"));
                        }
                    } catch (Exception e) {
                        Toast.makeText(FreightPreviewActivity.this,
                                e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else { // 显示错误信息
                    Toast.makeText(FreightPreviewActivity.this,
                            convertData.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void handleError(Throwable e, final String content) {
                // Only the content "can't resolve host" shows a toast; every other error passes
                // silently.
                if (content != null && content.equals("can't resolve host")) {
                    Toast.makeText(FreightPreviewActivity.this, "网络连接异常",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        params.put("flag", flag);
        params.put("freightId", freightId);
        // Sends the GET request through httpRequester with the handler and the now-filled params.
        httpRequester.logDeprecatedRequest(responseHandler, "/mobile/home/getMonitorUrl", params, "get");
    }
}
