/*
 * Walks a user through wallet setup. A hint screen's button first starts bank card binding for a
 * result. Once a FLAG_BOUND result arrives, the screen switches to a red packet step, and the same
 * button then opens recharge card binding. In "only_bindCZCard" mode, the button goes straight to
 * recharge card binding and the one-yuan-back-thirty status is fetched at once. The title's skip
 * button stores false under the user's mobile number, opens GuideActivity and clears the activity
 * stack. A "canjoin" status reply has its fees, subject and id written into the application's
 * shared preferences.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.wallet.BindBankCardActivity;
import com.fenrazo.common.http.ProgressResponseHandler;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.UserAttenActivityStausCode;
import com.fenrazo.common.domain.scfreight.ScfPayReturnActivityData;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.GuideActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 开通钱包功能流程
 * 第三方资金托管
 * 您至少需要绑定一张银行充值卡
 */
public class BindHintActivity1 extends BaseActivity {
    private TextView confirmButton, freightInfoText, contentText, messageText, registTitleText, tipText;
    private View dividerLine;

    /**
     * Stays 0 until a bind result arrives. BindBankCardActivity.FLAG_BOUND means the withdrawal
     * card step finished.
     */
    private int bindState;//默认为0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only Resources.NotFoundException is caught. If inflating or a lookup fails, the
            // stack trace is printed and none of the later views or click listeners are set up.
            setContentView(R.layout.activity_bind_hint1);
            //是否只绑定充值卡
            boolean only_bankCZCard = getIntent().getBooleanExtra("only_bindCZCard", false);

            confirmButton = (TextView) findViewById(R.id.ok);
            freightInfoText = (TextView) findViewById(R.id.freight_info);
            contentText = (TextView) findViewById(R.id.tv_content2);
            dividerLine = findViewById(R.id.line1);
            registTitleText = (TextView) findViewById(R.id.tv_regist_title);
            messageText = (TextView) findViewById(R.id.message);
            tipText = (TextView) findViewById(R.id.tv_tip2);
            // This is the initial prompt. onActivityResult replaces it with the success text once
            // binding reports FLAG_BOUND.
            freightInfoText.setText("为了保障您的资金安全\n需要开通平安银行见证宝\n第三方资金托管\n您至少需要绑定一张银行充值卡");

            // Normal mode routes the button through bindState. The recharge-only mode skips bank
            // card binding and never changes the button's behaviour.
            if (!only_bankCZCard) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bindState becomes FLAG_BOUND only after the bind screen returns that flag. The
                        // same button then opens recharge card binding with the "firstin_activity"
                        // marker, and this screen is finished.
                        if (bindState == BindBankCardActivity.FLAG_BOUND) {
                            startActivity(new Intent(BindHintActivity1.this, BindRechargecardcardActivity.class).putExtra("firstin_activity", "firstin_activity"));
                            finish();
                        } else {
                            // The flag is written on every press made before binding succeeds, not
                            // just the first one, so it stays true while the user retries.
                            GlobalApplication.getInstance().getmSharedPreferences().edit().putBoolean("isFirstBindTXcard", true).apply();//是第一次绑定提现银行卡
                            // Request code 100 is not checked in onActivityResult. Any returned
                            // result carrying a "flag" extra updates bindState.
                            startActivityForResult(new Intent(BindHintActivity1.this, BindBankCardActivity.class), 100);
                        }
                    }
                });
            } else {
                //只绑定充值卡
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, so this is 80 px and not dp. Setting new
                // params replaces whatever width, height and margins the layout file gave this
                // view.
                lp.topMargin = 80;
                freightInfoText.setLayoutParams(lp);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the normal mode, this screen is not finished here, so backing out
                        // of the recharge card screen returns to it.
                        startActivity(new Intent(BindHintActivity1.this, BindRechargecardcardActivity.class).putExtra("firstin_activity", "firstin_activity"));
                    }
                });
                //加载一元返30的活动信息
                loadOneBackThirtyStatus();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Title and skip button are set in onStart, so they are applied again each time the screen
        // becomes visible.
        setTitleText("开通钱包功能流程");
        setRightText("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = getSharedPreferences(
                        "fenrazo", MODE_PRIVATE);
                // 以用户手机号为key

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The key is the mobile number from the logged-in user data, and the value is
                // false. Storing it needs getUserData() to be non-null at the time of the tap.
                editor.putBoolean(GlobalApplication.getInstance().getUserData().getMobile(), false);

                // commit() writes synchronously, so the value is on disk before GuideActivity
                // starts and the activity stack is cleared.
                editor.commit();

                Intent intent = new Intent(BindHintActivity1.this, GuideActivity.class);
                startActivity(intent);
                finish();
                // Runs after finish(), so every tracked activity is removed and GuideActivity
                // becomes the only screen the user returns to.
                GlobalApplication.getInstance().removeAllActivity();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A null intent, as when the bind screen closes without a result, leaves bindState
            // unchanged. An intent without "flag" resets it to 0.
            bindState = data.getIntExtra("flag", 0);
        }
        // Only FLAG_BOUND switches the screen into the red packet state. Any other value leaves it as it
        // was, so the user can try binding again.
        if (bindState == BindBankCardActivity.FLAG_BOUND) {
            // Only the label changes. The existing click listener now sees FLAG_BOUND and opens
            // recharge card binding instead of bank card binding.
            confirmButton.setText("领红包");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 80;
            freightInfoText.setLayoutParams(lp);
            freightInfoText.setText("您已成功注册\n平安银行见证宝\n第三方资金托管\n" + "\r\n" + "领取 " + "充1元获取30元红包");
            // Recolouring the divider, tip and content marks the first setup step as done in the
            // progress header.
            dividerLine.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tipText.setBackgroundResource(R.drawable.shape_label_orange);
            tipText.setTextColor(Color.parseColor("#ffffff"));
            contentText.setTextColor(getResources().getColor(R.color.colorPrimary));
            registTitleText.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);

            //加载一元返30的活动信息
            loadOneBackThirtyStatus();
        }
    }

    /**
     * 加载一元返30
     */
    private void loadOneBackThirtyStatus() {
        try {
            // The same GET request is sent from recharge-only onCreate and after a successful
            // bind, and each call rewrites the stored activity values.
            String requestPath = "/scfreight/wallet/payReturn/checkOneBackThirty";
            Map<String, Object> requestParams = new HashMap<>();
            ProgressResponseHandler responseHandler = new ProgressResponseHandler(this, httpRequester,
                    requestPath, requestParams, "get") {
                @Override
                public void handleSuccess(String arg0) {
                    ConvertData convertData = new ConvertData(arg0, requestPath, requestParams);
                    // Any return code other than "Success" only shows the server message and
                    // stores nothing.
                    if (convertData.getReturnCode().equals("Success")) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> returnMap = (Map<String, Object>) convertData.getContent();
                        // Enum.valueOf needs the exact constant name, so the server's code string
                        // must match a UserAttenActivityStausCode constant.
                        UserAttenActivityStausCode userAttenActivityStausCode = UserAttenActivityStausCode.valueOf((String) returnMap.get("userAttenActivityStausCode"));
                        // Only "canjoin" writes preferences. Any other status leaves values from
                        // an earlier call in place.
                        if (userAttenActivityStausCode == UserAttenActivityStausCode.canjoin) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> payReturnActivityMap = (Map<String, Object>) returnMap.get("activity");
                            ScfPayReturnActivityData payReturnActivityData = new ScfPayReturnActivityData(payReturnActivityMap);

                            double inFee = payReturnActivityData.getInFee();
                            double backFee = payReturnActivityData.getBackFee();
                            String subject = payReturnActivityData.getSubject();
                            Long activityId = payReturnActivityData.getId();

                            SharedPreferences.Editor editor = GlobalApplication.getInstance().getmSharedPreferences().edit();
                            // The doubles are narrowed to float for storage. A fee such as 30.0
                            // stays exact, while a value such as 0.1 is kept only approximately.
                            editor.putFloat("inFee", (float) inFee);
                            editor.putFloat("backFee", (float) backFee);
                            editor.putString("subject", subject);
                            // putLong takes a primitive, so the Long id is unboxed. The activity
                            // map therefore needs an id.
                            editor.putLong("activityId", activityId);
                            // The joined flag is reset to false each time a joinable activity is
                            // loaded.
                            editor.putBoolean("hased_join_oneBackthirty", false);// 是否已经参与一元返30
                            editor.apply();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), convertData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void handleError(Throwable arg0, String arg1) {
                    // arg1 is the handler's error text and is shown as is.
                    Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
                }
            };
            // The handler is built first because it holds the callbacks run when this GET request
            // completes.
            httpRequester.logDeprecatedRequest(responseHandler, requestPath, requestParams, "get");
        } catch (Exception e) {
            // Catches failures while building or sending the request and shows the exception
            // message.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
