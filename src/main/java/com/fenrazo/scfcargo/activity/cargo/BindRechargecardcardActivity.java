/*
 * Shows a web page for binding a recharge card. The page is loaded after auto-login, with the
 * user's session id as the Authorization header. When started with the "firstin_activity" extra,
 * the screen also shows a progress header and turns on interception in the web view. That header
 * is recoloured from TagHolder events received through EventBus, which the screen listens to only
 * between onStart and onStop. The web view is built in code, its state survives recreation through
 * the saved bundle, and it is detached and destroyed in onDestroy.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.listeners.SimpleActionListener;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.view.MyX5WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 绑定充值卡
 */
public class BindRechargecardcardActivity extends BaseActivity {
    /**
     * Created in init and added to the fl_id layout. It is set to null in onDestroy, which the
     * lifecycle methods check.
     */
    private MyX5WebView webView;

    /**
     * Empty until auto-login finds a non-empty session id.
     */
    private String sessionToken = "";

    private TextView contentText, tipText1, tipText2;

    private View dividerLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_bindcard);
        // init must run first because both the restore and the load below use webView.
        init();

        if (savedInstanceState != null) {
            // A restored screen reloads its saved page state and skips auto-login and the fresh
            // page load.
            webView.restoreState(savedInstanceState);
        } else {
            autoLoginAndLoadBindCard();
        }
    }

    public void init() {
        try {
            LinearLayout myLayout = (LinearLayout) findViewById(R.id.fl_id);
            View registLayout = findViewById(R.id.registlayout);

            String firstin_activity = getIntent().getStringExtra("firstin_activity");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The cache directory is on external storage only when that storage is mounted;
                // otherwise both directory arguments are null.
                webView = new MyX5WebView(this, Environment.getExternalStorageDirectory() + "/scfship/cache", null);
            } else {
                webView = new MyX5WebView(this, null, null);
            }

            if (firstin_activity != null) {
                webView.setTag(firstin_activity);
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);
            // Interception is turned on here and switched off again below unless the first-in
            // marker is present.
            webView.setIsintercept(true);
            myLayout.addView(webView);
            setTitleText("绑定充值卡");
            // Only the exact "firstin_activity" value shows the registration header.
            if(!TextUtils.isEmpty(firstin_activity)&& "firstin_activity".equals(firstin_activity)){
                registLayout.setVisibility(View.VISIBLE);

                // These views are looked up only in this branch, and onMessageEvent recolours
                // them.
                contentText = (TextView) findViewById(R.id.tv_content2);
                dividerLine = findViewById(R.id.line1);
                tipText1 = (TextView) findViewById(R.id.tv_tip1);
                tipText2 = (TextView) findViewById(R.id.tv_tip2);
            }else{
                webView.setIsintercept(false);
                registLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void autoLoginAndLoadBindCard() {
        // The onStart callback loads the page. The onStop callback reports a failed auto-login,
        // opens LoginActivity and finishes this screen.
        BaseActivity.autoLogin(this, new ApiClient(), new SimpleActionListener() {
            @Override
            public void onStart() {
                Map<String, String> headers = new HashMap<>();
                // The Authorization header is added only when user data exists and its session id
                // is not the empty string. Otherwise the page loads without it.
                if (GlobalApplication.getInstance().getUserData() != null && !"".equals(GlobalApplication.getInstance().getUserData().getSessionId())) {
                    sessionToken = GlobalApplication.getInstance().getUserData().getSessionId();
                    headers.put("Authorization", sessionToken);
                }
                webView.loadUrl("https://wallet-host.example/p/pinganpay/autoJumpBindCard", headers);
            }

            @Override
            public void onStop() {
                Toast.makeText(BindRechargecardcardActivity.this, "网络原因自动登录失败,请重新尝试!", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(BindRechargecardcardActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events arrive only while the screen
        // is visible and EventBus never sees a second registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    // This method will be called when a TagHolder is posted
    @Subscribe
    public void onMessageEvent(TagHolder event) {
        // A name containing "result?" marks recharge card binding as done and sets
        // "is_show_dialog" to true.
        if (event.getName().contains("result?")) {
            GlobalApplication.getInstance().getmSharedPreferences().edit().putBoolean("is_show_dialog", true).apply();
            // 延时1秒
            tipText1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipText2.setBackgroundResource(R.drawable.shape_label_orange);
                    tipText2.setTextColor(getResources().getColor(R.color.white));
                    contentText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    dividerLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }, 1000);
        } else if (event.getName().contains("https://mcashier.test.95516.com/mobile/zh_CN/authPayIndex.action?")) {
            // When the name matches the cashier page instead, the second step is shown as not yet
            // done.
            tipText2.setBackgroundResource(R.drawable.shape_label_orange_un);
            contentText.setTextColor(getResources().getColor(R.color.black));
            dividerLine.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The saved web view state is what onCreate restores when the activity is recreated.
            webView.saveState(outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            // The web view is paused and resumed along with the activity.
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
            // A blank page is loaded and history cleared before the view is detached from its
            // parent and destroyed. The field is then nulled so later lifecycle calls skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
