/*
 * Reuses the recharge screen of FillMoneyActivity and turns it into a withdrawal screen when the
 * extra "flag" equals "fetch". In that case, onStart relabels the page, shows the balance views
 * and loads the balance from getAccoutNum. Next then posts the typed amount to payAction as an
 * outaccount fee item for the given account type. Every other flag value, including none, leaves
 * the screen title and clicks to the parent class. Both requests show the loading dialog and
 * report failures as toasts. A successful withdrawal closes the page.
 */
package com.fenrazo.common.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.ScfAccountTypeCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值/提现页面。extra "flag" 为 "fetch" 时是提现：显示可用余额，提交提现；其他情况与
 * FillMoneyActivity（充值）相同。extra "accountType" 为账户类型。
 */
public class FillFetchActivity extends FillMoneyActivity {

    private String flag;
    private String accountType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read after the parent's onCreate has run. onStart and onClick depend on
        // them through isFetch.
        flag = getIntent().getStringExtra("flag");
        accountType = getIntent().getStringExtra("accountType");
    }

    /**
     * A missing flag gives false, so the screen then behaves as a plain recharge.
     */
    private boolean isFetch() {
        return "fetch".equals(flag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch setup runs on every start, so the balance is loaded again each time the page
        // comes back to the front.
        if (isFetch()) {
            setTitleText("提现");
            findViewById(R.id.balance).setVisibility(View.VISIBLE);
            findViewById(R.id.balancetv).setVisibility(View.VISIBLE);
            findViewById(R.id.linear2).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tip_tv)).setText("提现金额将转入已绑定的银行卡");
            ((Button) findViewById(R.id.next_btn)).setText("提现");
            // The balance text is filled in only when the reply succeeds with the right key.
            // Otherwise it keeps what the layout or an earlier load put there.
            loadBalance();
        }
    }

    @Override
    public void onClick(View view) {
        // In recharge mode, every click goes to the parent unchanged.
        if (!isFetch()) {
            super.onClick(view);
            return;
        }
        // In fetch mode, only next_btn is handled here. Other views' clicks do nothing.
        if (view.getId() == R.id.next_btn) {
            String totalFeeStr = ((EditText) findViewById(R.id.totalFee)).getText().toString().trim();
            // Only emptiness is checked here. The trimmed text is sent as it is, with no number
            // parsing and no check against the balance.
            if (TextUtils.isEmpty(totalFeeStr)) {
                Toast.makeText(this, "请填写提现金额", Toast.LENGTH_SHORT).show();
                return;
            }
            submitFetch(totalFeeStr);
        }
    }

    // 余额字段：商户账户为 in_，一般账户为 out_
    private String balanceKey() {
        // For example, accountType "general" gives "out_totalBalance". Any other value, null
        // included, gives "in_totalBalance".
        return (ScfAccountTypeCode.general.toString().equals(accountType) ? "out_" : "in_") + "totalBalance";
    }

    private void loadBalance() {
        final String url = "/p/wallet/getAccoutNum";
        // This callback is built without a request body, because the balance is fetched with a
        // GET.
        AuthCallback callback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String body) {
                Logger.log("提现加载余额 c=" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData convertData = new ConvertData(body);
                        if (convertData.getReturnCode().equals("Success")) {
                            Map map = (Map) convertData.getContent();
                            // balanceKey is worked out again on each call. accountType is not
                            // reassigned after onCreate, so each call gives the same key.
                            if (map != null && map.get(balanceKey()) != null) {
                                ((TextView) findViewById(R.id.balance)).setText(map.get(balanceKey()).toString());
                            } else {
                                // A successful reply without this account's balance is reported as
                                // a failed balance load.
                                Toast.makeText(FillFetchActivity.this, "获取余额信息失败", Toast.LENGTH_SHORT).show();
                            }
                        } else if (convertData.getMessage() != null) {
                            Toast.makeText(FillFetchActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(FillFetchActivity.this, m, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(FillFetchActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, callback);
    }

    // 提交提现：费项 outaccount，从 accountType 账户转到绑定的银行卡
    private void submitFetch(String amount) {
        // Fields for a withdrawal through payAction. The fee item is outaccount, the buyer role is
        // cargo, and walletId and orderId are sent empty.
        Map<String, Object> params = new HashMap<>();
        params.put("walletId", "");
        params.put("orderId", "");
        params.put("feeItem", FeeItemCode.outaccount);
        params.put("payMoney", amount);
        params.put("buyerRole", ScfRoleCode.cargo);
        params.put("accountType", accountType);
        final String url = "/p/pinganpay/payAction";
        RequestBody requestBody = httpRequester.buildFormBody(params);
        AuthCallback callback = new AuthCallback(this, httpRequester, url, requestBody) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String body) {
                Logger.log("提现 c=" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData convertData = new ConvertData(body);
                        // On success, the message is shown and the page closes. On any other
                        // return code, the message is shown and the form stays, so the user can
                        // try again.
                        if (convertData.getReturnCode().equals("Success")) {
                            if (convertData.getMessage() != null)
                                Toast.makeText(FillFetchActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (convertData.getMessage() != null) {
                            Toast.makeText(FillFetchActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // Failure messages from the callback are shown for the long toast
                        // duration.
                        Toast.makeText(FillFetchActivity.this, m, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(FillFetchActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        // The POST goes through the same httpRequester and callback that were built above.
        httpRequester.postRequest(url, requestBody, callback);
    }
}
