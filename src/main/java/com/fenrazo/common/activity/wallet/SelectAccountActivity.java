/*
 * Shows the balances of the two wallet accounts, "in" and "out". It opens each account's detail
 * screen and the bind-card screen, and it runs two money flows started from an amount dialog. When
 * the screen is created it checks whether a payment password has been set. Each time it starts, it
 * reloads both balances and asks the server whether a card is bound, and that answer decides
 * whether the transfer-out button or the bind-card button is shown. Transfer-out posts a JSON
 * order and passes the returned id, body and subject to another screen. Cash sweep posts a form,
 * keeps the returned wallet id and opens a password keypad; the keypad's commit view sends taps
 * back through onClick, which submits the password.
 */
package com.fenrazo.common.activity.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.ScfAccountTypeCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.domain.scfreight.ScfWalletData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.listeners.ViewActionListener;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.custom.PasswordDialogFragment;
import com.fenrazo.log.Logger;
import com.fenrazo.util.RsaCipher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人钱包主页
 */
public class SelectAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceIn;         // in 账户可用余额
    private TextView balanceTransIn;    // in 账户可提现余额
    private TextView balanceOut;        // out 账户可用余额
    private TextView balanceTransOut;   // out 账户可提现余额
    /**
     * Raw available balance of the in account, filled only by a successful balance load. It stays
     * null until then, and showSweepDialog returns at once for a null amount, so the transfer-out
     * button does nothing until loadBalance has succeeded.
     */
    private Double inBalance;           // in 账户可用余额
    /**
     * Raw available balance of the out account. It is the cap for the cash-sweep amount and is
     * null under the same conditions as inBalance.
     */
    private Double outBalance;           // out 账户可用余额
    /**
     * Transfer-out button. checkBankCardBound makes it visible only when the server returns
     * bound-card data, and then hides smrzButton; in every other case it does the reverse.
     */
    private Button sdzButton;
    private Button smrzButton;    // 绑定银行卡
    /**
     * A new instance is created for each successful pay-action response. sendFeedback's callback
     * calls methods on it, so a password can only be submitted after that response has arrived and
     * the keypad has been shown.
     */
    private PasswordDialogFragment passwordKeypad;
    /**
     * Assigned in the keypad's onViewClick callback. sendFeedback makes it unclickable after a
     * successful sweep and clickable again after a rejected one.
     */
    private View commitButtonView;      // 提交按钮
    private View cancelButtonView;      // 取消按钮
    /**
     * Set when the keypad submits text and cleared when the keypad resets. onClick requires
     * exactly six characters before it sends anything.
     */
    private String payPassword;      // 支付密码
    /**
     * Wallet record id taken from the pay-action response. It is sent as the walletId form field
     * when the password is submitted.
     */
    private String walletId;      // 钱包记录 id
    /**
     * Built lazily by showSetPasswordDialog and reused on later calls. onDestroy dismisses it if
     * it is still showing.
     */
    private CommonDialog setPasswordDialog; // 提示设置支付密码的弹框
    /**
     * 全局异常拦截器
     */
    private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Prints the exception message to standard output, then passes the thread and throwable to the
     * earlier handler so that handler's behavior still runs. When there was no earlier handler,
     * nothing else happens here.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            String message = ex.getMessage();
            System.out.println(message);
            if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_select);

        // This replaces the process-wide default handler, not one scoped to this screen, and
        // nothing in this class puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        // The in block opens the merchant-typed detail screen and the out block opens the
        // general-typed one; the routing is in onClick.
        View inLinearLayout = findViewById(R.id.ll_in);
        inLinearLayout.setOnClickListener(this);
        View outLinearLayout = findViewById(R.id.ll_out);
        outLinearLayout.setOnClickListener(this);
        balanceIn=  (TextView) findViewById(R.id.balance_in);
        balanceTransIn=  (TextView) findViewById(R.id.balanceTrans_in);
        balanceOut=  (TextView) findViewById(R.id.balance_out);
        balanceTransOut=  (TextView) findViewById(R.id.balanceTrans_out);
        //划款（cashsweep）
        Button delegate = (Button) findViewById(R.id.btn_delegate);
        delegate.setOnClickListener(this);
        //转出（selfTranslate）
        sdzButton = (Button) findViewById(R.id.btn_sdz);
        sdzButton.setOnClickListener(this);
        //绑定银行卡
        smrzButton = (Button) findViewById(R.id.btn_smrz);
        smrzButton.setOnClickListener(this);
        //检查是否设置支付密码
        checkPayPasswordSet();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("我的钱包");
        // Both checks run on every start, not only on create, so coming back from the bind-card or
        // detail screens refreshes the balances and the choice of button. The two requests share
        // one loading dialog, so the first response to arrive hides it.
        loadBalance();
        checkBankCardBound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the set-password prompt if it is still visible, so its window is not left
        // attached to a finished activity.
        if (setPasswordDialog != null && setPasswordDialog.isShowing()) setPasswordDialog.dismiss();
    }

    /**
     * One click handler, dispatched by view id. It serves the views from this layout and also the
     * keypad's commit and forget-password views, which the pay-action callback routes to this
     * activity.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_in) {
            Intent intent_wallet = new Intent(this, WalletHomeInActivity.class);
            // Each detail screen receives its account type as an extra: merchant for the in
            // account and general for the out account.
            intent_wallet.putExtra("accountType", ScfAccountTypeCode.merchant.toString());//账户类型
            startActivity(intent_wallet);
        } else if (id == R.id.ll_out) {
            Intent intent_wallet = new Intent(this, WalletHomeOutActivity.class);
            intent_wallet.putExtra("accountType", ScfAccountTypeCode.general.toString());//账户类型
            // The bind-card branch below also uses the merchant type. The transfer-out button
            // opens the amount dialog capped by inBalance, and the cash-sweep button opens it
            // capped by outBalance.
            startActivity(intent_wallet);
        } else if (id == R.id.btn_smrz) {
            //商户绑定银行卡
            startActivity(new Intent(this, BindBankCardActivity.class)
                    .putExtra("accountType", ScfAccountTypeCode.merchant.toString()));
        }else if (id == R.id.btn_sdz) {
            //转出（selfTranslate）
            showSweepDialog(inBalance, FeeItemCode.selfTranslate);
        }else if (id == R.id.btn_delegate) {
            //划款（cashsweep）
            showSweepDialog(outBalance, FeeItemCode.cashsweep);
        }else if (id == R.id.btn_commit) {
            // Reached from the keypad's commit view. A non-null password of any length other than
            // six gets the length toast. A null or empty password falls through to the empty
            // check. So a five-character entry gets the length message, no entry gets the empty
            // message, and only six characters reach sendFeedback together with the stored
            // walletId.
            if (payPassword != null && payPassword.length() != 6) {
                Toast.makeText(getApplicationContext(), "支付密码只能为6位！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(payPassword)) {
                Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                sendFeedback(walletId, payPassword);
            }
        } else if (id == R.id.forget_password) {
            // Opens the password screen in reset mode through the title and button-label extras.
            // showSetPasswordDialog opens the same screen with set-mode labels.
            Intent intent = new Intent(this, SetPayPasswordActivity.class);
            intent.putExtra("title", "重置支付密码");
            intent.putExtra("btnTips", "重置密码");
            startActivity(intent);
        }
    }
    /**
     * 输入金额去发起支付
     */
    private void showSweepDialog(final Double amount,final FeeItemCode feeitem) {
        // Opens an amount dialog whose confirm button goes to cash sweep or to transfer-out,
        // depending on feeitem. A null amount means the balances have not loaded yet, so no dialog
        // is shown.
        if (amount == null) {
            return;
        }

        View v = LayoutInflater.from(SelectAccountActivity.this).inflate(R.layout.dialog_input_text, null);

        final EditText inputEdit = (EditText) v.findViewById(R.id.editText);
        // The hint shows the cap using Double.toString; for example, an amount of 120.5 gives the
        // hint 可转出120.5元.
        inputEdit.setHint("可转出"+amount.toString()+"元");
        //监听不能输入大于金额
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // A lone dot becomes "0." with the cursor at the end, so the text can still be
                // parsed as a number. A value above the cap is replaced by the cap: with an amount
                // of 100.0, typing 150 gives 100.0. Setting the text here fires this watcher
                // again, but the new text matches neither branch when the cap is not negative, so
                // it settles after one extra pass.
                if(editable.toString().equals(".")){
                    inputEdit.setText("0.");
                    inputEdit.setSelection("0.".length());
                }
                else if(!editable.toString().isEmpty() && Double.valueOf(editable.toString())>amount){
                    inputEdit.setText(amount.toString());
                    inputEdit.setSelection(amount.toString().length());
                }
            }
        });

        // The positive button gets a null listener here and is wired again in onShow.
        // AlertDialog's own button handling would close the dialog on every tap, and a failed
        // amount check has to keep it open.
        final AlertDialog dialog =
                new AlertDialog.Builder(SelectAccountActivity.this)
                        .setTitle(feeitem.getDescription())
                        .setPositiveButton("确认", null)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setView(v)
                        .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons can only be fetched after it is shown, which is why the
                // confirm listener is attached in onShow and not at build time.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Rejects blank text and the exact string "0". Other zero forms such as
                        // "0.0" or "0." pass this check and are stopped by the amount <= 0 guard
                        // in the two target methods.
                        if (TextUtils.isEmpty(inputEdit.getText().toString().trim()) || inputEdit.getText().toString().equals("0")  ) {
                            Toast.makeText(SelectAccountActivity.this, "填入金额需要大于0", Toast.LENGTH_SHORT).show();
                            inputEdit.requestFocus();// 获取焦点
                        } else {
                            // Cash sweep asks the server to start a payment and then opens the
                            // keypad; transfer-out creates an order and opens another screen. The
                            // dialog closes in both cases, before any response arrives.
                            if(feeitem==FeeItemCode.cashsweep){
                                startPaymentWithKeypad(Double.valueOf(inputEdit.getText().toString()));
                            }else if(feeitem==FeeItemCode.selfTranslate){
                                createSelfTranslateOrder(Double.valueOf(inputEdit.getText().toString()));
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        // Touches outside the dialog no longer close it, so a stray tap does not lose the typed
        // amount.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 获取账户总余额
     */
    private void loadBalance() {

        // Fetches the totals for both accounts. The callback gets the same path as the request,
        // and every override wraps its work in runOnUiThread before it touches views, fields or
        // the shared loading dialog.
        AuthCallback authCallback = new AuthCallback(this, httpRequester, "/p/wallet/getAccoutNum") {
            @Override
            public void onRequestStart() {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final String c) {
                Logger.log("加载余额 c=" + c);
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                        ConvertData convertData = new ConvertData(c);
                        // Only a Success return code updates the labels and balance fields. Any
                        // other code shows the server's message when there is one.
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                // The content must be a HashMap with Double values under the four
                                // keys. A missing key or another type throws inside the try, and
                                // the exception message is toasted. The labels are set before the
                                // fields, so a throw on an out key leaves the in labels updated
                                // while inBalance keeps its old value.
                                Map data = (HashMap) convertData.getContent();
                                if (data != null) {
                                    balanceIn.setText("可用余额：" + ((Double) data.get("in_totalBalance")).toString()+"元");
                                    balanceTransIn.setText("可提现余额：" + ((Double) data.get("in_totalTranOutAmount")).toString()+"元");
                                    balanceOut.setText("可用余额：" + ((Double) data.get("out_totalBalance")).toString()+"元");
                                    balanceTransOut.setText("可提现余额：" + ((Double) data.get("out_totalTranOutAmount")).toString()+"元");
                                    // These raw values become the caps for the amount dialog: the
                                    // in total for transfer-out and the out total for cash sweep.
                                    inBalance=((Double)data.get("in_totalBalance"));
                                    outBalance=((Double)data.get("out_totalBalance"));
                                } else {
                                    Toast.makeText(SelectAccountActivity.this, "获取余额信息失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(SelectAccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (convertData.getMessage() != null)
                                Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                // Server-reported failures and transport failures both hide the loading dialog and
                // show a long toast; only this path writes to the log.
                Logger.log("加载余额 m=" + message);
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // 发起请求
        httpRequester.getRequest("/p/wallet/getAccoutNum", authCallback);
    }
    /** 检查是否设置支付密码 */
    private void checkPayPasswordSet(){
        // Runs once, from onCreate, and never shows the loading dialog. A Success response carries
        // a Boolean in its content: false opens the set-password prompt and true does nothing.
        AuthCallback authCallback = new AuthCallback(this, httpRequester, "/p/payPwd/findPwd") {
            @Override
            public void onRequestStart() {
            }
            @Override
            public void onResponse(final Call call, final String c) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("是否设置过支付密码 c=" + c);
                        ConvertData convertData = new ConvertData(c);
                        if (convertData.getReturnCode().equals("Success")) {
                            // Only an explicit false opens the prompt. A non-Success code shows
                            // the server message instead, when it is present.
                            if(!(Boolean)convertData.getContent()){
                                showSetPasswordDialog();
                            }

                        } else {
                            if (convertData.getMessage() != null)
                                Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                Logger.log("是否设置过支付密码 m=" + message);
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // 发起请求
        httpRequester.getRequest("/p/payPwd/findPwd", authCallback);
    }
    /**
     * 创建转出（selfTranslate）订单并跳转到 SelfTranslateActivity
     */
    private void createSelfTranslateOrder(Double amount) {

        // Catches the zero forms that the dialog's text check lets through, such as "0.0", and
        // also negative values.
        if (amount <= 0) {
            Toast.makeText(SelectAccountActivity.this, "填入金额需要大于0", Toast.LENGTH_SHORT).show();
            return;
        }
        // The signed-in user's id fills both buyer and seller. Any exception from here until the
        // post, including one from building the JSON, is only printed: the user sees no message
        // and no request is sent.
        ScfUserData userData = GlobalApplication.getInstance().getUserData();
        JSONObject json = new JSONObject();
        try {
            json.put("buyerId", userData.getId());
            json.put("sellerId", userData.getId());
            json.put("feeItem", FeeItemCode.selfTranslate.getDescription());//费项
            // The amount goes as a JSON number in yuan, and the fee item and role go as their
            // description strings. The cash-sweep form in startPaymentWithKeypad puts the enum
            // objects themselves.
            json.put("totalFee", amount);    // 金额，单位元
            // The role comes from the app's package name. Any package containing
            // "com.fenrazo.scfship" acts as carrier (ship), and every other build acts as cargo
            // owner.
            if (this.getPackageName().contains("com.fenrazo.scfship")) {
                json.put("buyerRole", ScfRoleCode.ship.getDescription()); // 承运人
            } else {
                json.put("buyerRole", ScfRoleCode.cargo.getDescription()); // 货主
            }
            String postBody = json.toString();
            // The body is built once and given both to the callback and to the post call below.
            final RequestBody requestBody = RequestBody.create(ApiClient.jsonType, postBody);

            Logger.log("收到支 输入金额json:" + postBody);

            AuthCallback authCallback = new AuthCallback(SelectAccountActivity.this, httpRequester, "/p/pinganpay/api/createWallet", requestBody) {
                @Override
                public void onRequestStart() {
                    SelectAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shares the activity's single loading dialog with the other requests;
                            // it is shown only if it is not already visible.
                            if(loadingDialog!=null && !loadingDialog.isShowing()) loadingDialog.show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final String c) {
                    SelectAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Logger.log("收到支 输入金额 c=" + c);
                            ConvertData convertData = new ConvertData(c);
                            // On Success, the content map's id, body and subject are passed to the
                            // transfer-out screen, each one an empty string when absent. A
                            // non-Success response only hides the loading dialog and shows no
                            // message.
                            if (convertData.getReturnCode().equals("Success")) {
                                Map data = (Map) convertData.getContent();
                                String id = "";
                                if (data.get("id") != null) {
                                    id = (String) data.get("id");
                                }
                                String body = "";
                                if (data.get("body") != null) {
                                    body = (String) data.get("body");
                                }
                                String subject = "";
                                if (data.get("subject") != null) {
                                    subject = (String) data.get("subject");
                                }
                                Intent intent = new Intent();
                                intent.setClass(SelectAccountActivity.this, SelfTranslateActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("body", body);
                                intent.putExtra("subject", subject);
                                startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    SelectAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call call, IOException e) {
                    SelectAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            // Posts the JSON order to the wallet-creation path that the callback was also given.
            httpRequester.postRequest("/p/pinganpay/api/createWallet", requestBody, authCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /** 输入金额后去发起支付 */
    private void startPaymentWithKeypad(Double amount) {
        // The same zero-or-negative guard as in the transfer-out path.
        if (amount <= 0) {
            Toast.makeText(SelectAccountActivity.this, "填入金额需要大于0", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // walletId and orderId are sent empty. The wallet id used later for the password step
        // comes back in this call's response.
        params.put("walletId", "");
        params.put("orderId", "");//订单id
        params.put("feeItem", FeeItemCode.cashsweep);//费项
        params.put("payMoney", amount);    // 金额，单位元
        // The same package-name test as in the transfer-out order chooses between carrier and
        // cargo owner.
        if (this.getPackageName().contains("com.fenrazo.scfship")) {
            params.put("buyerRole", ScfRoleCode.ship); // 承运人
        } else {
            params.put("buyerRole", ScfRoleCode.cargo); // 货主
        }
        // Form-encoded body, unlike the JSON body used for the transfer-out order.
        final RequestBody requestBody = httpRequester.buildFormBody(params);
        AuthCallback authCallback = new AuthCallback(SelectAccountActivity.this, httpRequester, "/p/pinganpay/payAction", requestBody) {
            @Override
            public void onRequestStart() {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && !loadingDialog.isShowing()) loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();

                        ConvertData convertData = new ConvertData(c);
                        // On Success, the nested walletData map supplies the wallet id that
                        // sendFeedback will submit. Then a new keypad dialog is shown and its
                        // listener attached.
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                Map<String, Object> data = (HashMap<String, Object>) convertData.getContent();
                                // The content must be a HashMap that holds another HashMap under
                                // walletData. A cast failure, or any other throw before the keypad
                                // is shown, is caught below and toasted, and no keypad appears.
                                HashMap<String, Object> walletDataMap = (HashMap<String, Object>) data.get("walletData");
                                ScfWalletData walletData = new ScfWalletData(walletDataMap);
                                    walletId = walletData.getId();
                                    passwordKeypad = new PasswordDialogFragment();
                                    passwordKeypad.show(getSupportFragmentManager(), "PasswordKeypad");
                                    passwordKeypad.setListener(new ViewActionListener() {
                                        @Override
                                        public void onTextSubmit(CharSequence s) {
                                            // Only stores the entered text. Submission waits for a
                                            // tap on the commit view, which onClick checks before
                                            // sending.
                                            if (s != null) payPassword = s.toString();
                                        }

                                        @Override
                                        public void onDismiss() {
                                            // Closing the keypad reloads the balances whether or
                                            // not a sweep went through.
                                            passwordKeypad.dismiss();
                                            loadBalance();
                                        }

                                        @Override
                                        public void onReset() {
                                            // After a reset, a commit tap with no new entry hits
                                            // the empty-password toast.
                                            payPassword = null;
                                        }

                                        @Override
                                        public void onViewClick(View v) {
                                            // Hides the code input and its button, then routes
                                            // commit and forget-password taps to this activity's
                                            // onClick. The cancel view is only stored so that
                                            // sendFeedback can toggle it; no listener is set on it
                                            // here.
                                            v.findViewById(R.id.et_code).setVisibility(View.GONE);
                                            v.findViewById(R.id.btn_code).setVisibility(View.GONE);
                                            commitButtonView = v.findViewById(R.id.btn_commit);
                                            cancelButtonView = v.findViewById(R.id.cancel_dialog);
                                            commitButtonView.setOnClickListener(SelectAccountActivity.this);
                                            v.findViewById(R.id.forget_password).setOnClickListener(SelectAccountActivity.this);
                                        }
                                    });

                            } catch (Exception e) {
                                Toast.makeText(SelectAccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.postRequest("/p/pinganpay/payAction", requestBody, authCallback);
    }
    /**
     * 提交支付密码进行划款
     *
     * @param id       钱包记录 id
     * @param password 支付密码
     */
    private void sendFeedback(String id, String password) {
        // Sends the wallet id together with the password after it passes through
        // RsaCipher.encryptWithServerKey. If that call throws, the stack trace is printed and the
        // form goes out with no pwd field.
        Map<String, Object> params = new HashMap<>();
        params.put("walletId", id);
        try {
            params.put("pwd", RsaCipher.encryptWithServerKey(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RequestBody requestBody = httpRequester.buildFormBody(params);
        AuthCallback authCallback = new AuthCallback(this, httpRequester, "/p/pinganpay/cashSweep", requestBody) {

            @Override
            public void onRequestStart() {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && !loadingDialog.isShowing()) loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final String c) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        ConvertData convertData = new ConvertData(c);
                        // Success makes both keypad buttons unclickable and puts the keypad into
                        // its loading state. Failure makes them clickable again and shows the
                        // server message in the keypad as well as in a toast. Both branches rely
                        // on onViewClick having stored the views before the commit tap that led
                        // here.
                        if (convertData.getReturnCode().equals("Success")) {
                            commitButtonView.setClickable(false);
                            cancelButtonView.setClickable(false);
                            passwordKeypad.setLoading(true);
                            Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            commitButtonView.setClickable(true);
                            cancelButtonView.setClickable(true);
                            passwordKeypad.showStatus(false, convertData.getMessage());
                            Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        // Posts the wallet id and the processed password to the cash-sweep path the callback was
        // given.
        httpRequester.postRequest("/p/pinganpay/cashSweep", requestBody, authCallback);
    }
    /**
     * 检查是否绑定银行卡，据此显示转出按钮或绑卡按钮
     */
    private void checkBankCardBound() {

        // The bind-card status is always checked for the merchant account type, the same type the
        // bind-card button passes on.
        String url = "/p/wallet/myWallet/bindCardInit?accountType=" + ScfAccountTypeCode.merchant.toString();

        AuthCallback authCallback = new AuthCallback(SelectAccountActivity.this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && !loadingDialog.isShowing()) loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Logger.log("绑卡初始化 c=" + c);
                        ConvertData convertData = new ConvertData(c);
                        if ("Success".equals(convertData.getReturnCode())) {
                            try {
                                Map returnData = (Map) convertData.getContent();
                                // Any non-null userBankData counts as bound: the transfer-out
                                // button is shown and the bind-card button hidden, and otherwise
                                // the reverse. The string literal sits on the left of equals, so a
                                // null return code simply takes the else branch.
                                if (returnData.get("userBankData") != null) {
                                    sdzButton.setVisibility(View.VISIBLE);
                                    smrzButton.setVisibility(View.GONE);
                                } else {
                                    sdzButton.setVisibility(View.GONE);
                                    smrzButton.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Toast.makeText(SelectAccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (convertData.getMessage() != null)
                                Toast.makeText(SelectAccountActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                Logger.log("绑卡初始化 m=" + message);
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                SelectAccountActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog!=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(SelectAccountActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, authCallback);
    }
    /**
     * 显示设置支付密码对话框
     */
    private void showSetPasswordDialog() {
        // The dialog is created on the first call and reused afterwards. The non-cancelable flags
        // below are set again on every show.
        if (setPasswordDialog == null) {
            setPasswordDialog = new CommonDialog(this, 1, "您尚未设置支付密码，请前往设置!",
                    new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(Dialog dialog, boolean isConfirm) {
                            // Confirm opens the password screen with set-mode labels and then
                            // dismisses the prompt; cancel only dismisses it. Because the dialog
                            // is not cancelable, these two buttons are the only way to close it.
                            if (isConfirm) { // 前往设置
                                Intent intent = new Intent(SelectAccountActivity.this, SetPayPasswordActivity.class);
                                intent.putExtra("title", "设置支付密码");
                                intent.putExtra("btnTips", "设置密码");
                                startActivity(intent);
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } else { // 取消
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            }
                        }
                    });
        }
        // With both flags off, neither an outside touch nor the back key can close the prompt.
        setPasswordDialog.setCanceledOnTouchOutside(false);
        setPasswordDialog.setCancelable(false);
        setPasswordDialog.show();
    }
}
