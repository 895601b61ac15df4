/*
 * Shows one freight's details in an embedded web view and, separately, fetches the freight record
 * so a preview button can be added to the title bar. onCreate and onNewIntent read freightId and
 * title from the intent. onStart sets the title, starts the freight request and loads the detail
 * page through webViewLoadUrl, which runs autoLogin first and either appends the session id or
 * sends the user to login. The remaining lifecycle methods forward pause and resume to the web
 * view and tear it down on destroy, and ToShipMonitor asks the server for a monitor URL and opens
 * ShipMonitorActivity with it.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.listeners.SimpleActionListener;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.scfreight.ScfFreightData;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.view.MyX5WebView;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.fenrazo.common.http.ProgressResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class FreightWebActivity extends BaseActivity {

    private LinearLayout mainLayout;
    /**
     * The web view is created in code in initViews and added here, so the layout only has to
     * provide this empty container.
     */
    private LinearLayout contentFrame; //WebView容器

    /**
     * Starts empty, so if no user data exists the page is requested with an empty sessionId
     * parameter; webViewLoadUrl overwrites it whenever user data is present.
     */
    private String sessionId = "";
    /**
     * Becomes 0 when the intent carries no freightId extra, and 0 is then sent to both the page
     * URL and the freight request.
     */
    private Long freightId;
    private String title;

    private MyX5WebView webView; //运单详情WebView
    private LinearLayout errorPageLayout; //webview错误异常页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_freight);

        freightId = getIntent().getLongExtra("freightId", 0);
        title = getIntent().getStringExtra("title");
        this.initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; the new values are only used
        // the next time onStart runs, because nothing here reloads the page.
        this.setIntent(intent);
        freightId = this.getIntent().getLongExtra("freightId", 0);
        title = this.getIntent().getStringExtra("title");
    }

    /**
     * 读取数据
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (title != null) {
            this.setTitleText(title);
        } else {
            this.setTitleText("运单信息");
        }
        // onStart runs each time the activity comes back to the foreground, so both the freight
        // request and the page load repeat on every return.
        loadFreightData();
        String url = "http://api.shipping.example:80/scfreight/view/freight/getFreight?caller=mobile&type=cargo&freightId=" + freightId;
        webViewLoadUrl(url);
    }

    private void loadFreightData() {
        // Declared final so the callback can hand the same map to ConvertData; it is filled just
        // before the request is sent.
        final Map<String, Object> p = new HashMap<String, Object>();
        // 服务器获取运单数据
        AsyncHttpResponseHandler freightHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String c) {
                super.onSuccess(c);

                ConvertData convertData = new ConvertData(c, "/scfreight/cargo/freight/getFreight", p);
                // Any return code other than Success is ignored without a message, and the preview
                // button is then never added.
                if (convertData.getReturnCode().equals("Success")) {

                    try {
                        Map<String, Object> resp = (Map<String, Object>) convertData.getContent();
                        Map<String, Object> data = (Map<String, Object>) resp.get("freightData");
                        // Without a freightData entry in the response the preview button is not
                        // shown.
                        if (data != null) {
                            final ScfFreightData freightData = new ScfFreightData(data);
                            FreightWebActivity.this.setRightText("预览", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(FreightWebActivity.this, FreightPreviewActivity.class);
                                    intent.putExtra("freightId", freightId);
                                    // The preview screen receives the freight status as a string
                                    // under the key code.
                                    intent.putExtra("code", freightData.getStatus().toString());
                                    FreightWebActivity.this.startActivity(intent);
                                }
                            });
                            FreightWebActivity.this.rightTextView.setBackgroundResource(R.drawable.text_background);
                        }
                    } catch (Exception ex) {
                        // A failed cast or a failure building ScfFreightData is shown as a toast
                        // with the exception's message instead of being thrown.
                        Toast.makeText(FreightWebActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only the exact "can't resolve host" text produces a toast; every other failure
                // is silent.
                if (content != null && content.equals("can't resolve host")) {
                    Toast.makeText(FreightWebActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        p.put("freightId", freightId);
        httpRequester.logDeprecatedRequest(freightHandler, "/scfreight/cargo/freight/getFreight", p, "get");
    }

    private void initViews() {
        contentFrame = (LinearLayout) this.findViewById(R.id.fl_id);
        errorPageLayout = (LinearLayout) FreightWebActivity.this.findViewById(R.id.ll_error_page);
        mainLayout = (LinearLayout) this.findViewById(R.id.ll);
        // The web view gets a cache directory under external storage only when the storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            webView = new MyX5WebView(FreightWebActivity.this, Environment.getExternalStorageDirectory() + "/scfcargo/cache", null);
        } else {                //若外部存储不可用，则不使用缓存目录
            webView = new MyX5WebView(FreightWebActivity.this, null, null);
        }
        // The tag is the freightId read in onCreate; a later onNewIntent does not update it.
        webView.setTag(freightId);
        LinearLayout.LayoutParams mWebViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(mWebViewLP);
        contentFrame.addView(webView);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Lets the web view add its own back and forward history to the saved state.
        webView.saveState(outBundle);
    }

    /**
     * The url must already contain a query string, because the session id is appended with an
     * ampersand.
     */
    public void webViewLoadUrl(final String url) {
        autoLogin(FreightWebActivity.this, new ApiClient(), new SimpleActionListener() {

            @Override
            public void onStart() {
                // For example, a session id of abc produces url followed by &sessionId=abc; when
                // user data is null the previous value of sessionId is kept.
                if (GlobalApplication.getInstance().getUserData() != null) {
                    sessionId = GlobalApplication.getInstance().getUserData().getSessionId();
                }
                FreightWebActivity.this.webView.loadUrl(url + "&sessionId=" + sessionId
                );
            }

            @Override
            public void onStop() {
                // Reached when autoLogin cannot restore a session: the login screen is opened,
                // this activity finishes and every activity registered with the application is
                // removed.
                FreightWebActivity.this.startActivity(new Intent(FreightWebActivity.this, LoginActivity.class));
                FreightWebActivity.this.finish();
                GlobalApplication.getInstance().removeAllActivity();
            }

        });
    }


    /**
     * 重写返回键返回操作,此处只处理WebView内部上一页返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web view's own history and only closes the activity once there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();        //返回上一页面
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
            // Loading an empty page and clearing history before detaching and destroying stops
            // page activity first; setting the field to null makes the null checks in onPause and
            // onResume skip it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 跳转船舶监控
     *
     * @param flag      监控标志
     * @param freightId 运单ID
     */
    public void ToShipMonitor(String flag, Long freightId) {
        //1.准备调用服务器的方法参数
        final Map<String, Object> p = new HashMap<>();
        //2.定义回调方法
        ProgressResponseHandler shipMonitorResHandler = new ProgressResponseHandler(this, httpRequester,
                "/mobile/home/getMonitorUrl", p, "get") {
            @Override
            public void handleSuccess(String c) {
                // ConvertData is given the same path and parameter map that were sent with the
                // request.
                ConvertData convertData = new ConvertData(c, "/mobile/home/getMonitorUrl", p);
                if (convertData.getReturnCode().equals("Success")) {
                    try {
                        Map<String, Object> content = (Map<String, Object>) convertData.getContent();
                        String url = (String) content.get("url");
                        // A null or empty url does nothing and shows no message.
                        if (url != null && !url.equals("")) {
                            startActivity(new Intent(FreightWebActivity.this, ShipMonitorActivity.class).putExtra("url", url)
                                    .putExtra("title", "船舶监控"));
                        }
                    } catch (Exception ex) {
                        Toast.makeText(FreightWebActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-success responses show the server's message.
                    Toast.makeText(FreightWebActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(Throwable error, String error_msg) {
                if (error_msg != null && error_msg.equals("can't resolve host")) {
                    Toast.makeText(FreightWebActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //3.放入java-web服务器方法参数
        p.put("flag", flag);
        // The map is filled after the handler is built, which works because the handler and the
        // request hold the same map object.
        p.put("freightId", freightId);
        //4.参数请求服务器的mobile方法名及参数和回调函数
        httpRequester.logDeprecatedRequest(shipMonitorResHandler, "/mobile/home/getMonitorUrl", p, "get");
    }
}
