/*
 * Drives the app's wallet screens end to end under Robolectric, against an in-process backend.
 * Each test starts from the logged-in menu and covers balances, setting and resetting the pay
 * password, transfers, top-ups, withdrawals, sweeps between the two accounts, paying an order and
 * the bill lists. Every test logs in through loggedIn, which can also store the pay password, then
 * walks the screens with AppDriver. It waits on polled conditions because replies arrive
 * asynchronously. Tests read and seed the shared BackendServer store directly for SMS codes, pay
 * passwords, unpaid freights and bills, and check the money moved through WalletApi balances. The
 * "general" account is the payment (out) wallet and "merchant" is the income (in) wallet; they
 * start at 50000 and 12000.
 */
package com.fenrazo.common.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.WalletApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.fragment.BillListFragment;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.activity.GuideActivity;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs J44-J51: the wallet, from the app's start (我的 → 我的钱包). */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Mobile of the logged-in user; WalletApi and lastSmsCode both look accounts up by it.
     */
    private static final String ME = AppDriver.MOBILE;
    /**
     * Backend id of the same user; the store keeps pay passwords under it, and seeded freights and
     * bills name it as buyer or owner.
     */
    private static final long MY_ID = 1001;
    /**
     * Mobile of the freight's counterparty; its merchant balance starts at 3000, so a paid freight
     * of 800 shows as 3800.
     */
    private static final String SHIP = "13900000011";
    private static final String PAY_PWD = "135790";
    /**
     * Card numbers whose last four digits, 0001 and 0002, appear in the bank labels the screens
     * show.
     */
    private static final String ICBC = "6222021001000000001";
    private static final String CCB = "6217001001000000002";

    @Test
    public void j44SeeBalances() {
        // The income balance loads from the server after the screen opens, so the test waits for
        // it before reading the out balance once.
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        waitForText(wallet, R.id.balance_in, "可用余额：12000.0元");
        assertEquals("可用余额：50000.0元", AppDriver.text(wallet, R.id.balance_out));
        // Each account row opens its own home screen, which shows the bare number without the
        // label.
        AppDriver.click(wallet, R.id.ll_in);
        waitForText(AppDriver.waitForScreen(WalletHomeInActivity.class), R.id.balance, "12000.0");
        AppDriver.click(wallet, R.id.ll_out);
        waitForText(AppDriver.waitForScreen(WalletHomeOutActivity.class), R.id.balance, "50000.0");
    }

    @Test
    public void j45SetThePayPassword() {
        // Logging in without a pay password makes the wallet show a prompt whose submit button
        // opens the set screen.
        SelectAccountActivity wallet = toWallet(loggedIn(false));
        Dialog prompt = waitForDialogWith("您尚未设置支付密码，请前往设置!");
        prompt.findViewById(R.id.dialog_submit).performClick();
        SetPayPasswordActivity set = AppDriver.waitForScreen(SetPayPasswordActivity.class);
        AppDriver.click(set, R.id.codeBtn);
        AppDriver.waitForToast("验证码已发送至手机尾号0000，请注意查收");
        AppDriver.type(set, R.id.pwd, PAY_PWD);
        AppDriver.type(set, R.id.pwd_again, PAY_PWD);
        // The code is read back from the backend, which records the last code sent to each mobile;
        // the toast wait above makes sure the send has completed.
        AppDriver.type(set, R.id.checkCode, BackendServer.lastSmsCode(ME));
        AppDriver.click(set, R.id.submit);
        AppDriver.waitForToast("支付密码设置成功");
        // On success the set screen finishes itself, and the store holds the new password under
        // the user's id.
        assertTrue(set.isFinishing());
        assertEquals(PAY_PWD, BackendServer.store().payPasswords.get(MY_ID));
    }

    /**
     * J45 on the old-style screens (com.ta.util.http): the first password, then a reset by SMS code.
     * Both send the password in a POST body, never in the URL.
     */
    @Test
    public void j45OldScreensSetAndResetThePayPassword() {
        // Logged in without a pay password, so the first-set screen has no earlier password to
        // replace.
        loggedIn(false);
        // Standard output is swapped for an auto-flushing buffer so the backend's request log can
        // be searched afterwards; the finally restores the console even when a step fails.
        PrintStream console = System.out;
        ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(backendLog, true));
        try {
            setAndResetOnTheOldScreens();
        } finally {
            System.setOut(console);
        }
        // The log lines carry method, path and outcome, so the reset must show up as a POST
        // answered with Success and never as a GET.
        assertFalse(backendLog.toString().contains("GET /scfreight/wallet/myWallet/resetpw"));
        assertTrue(backendLog.toString().contains("POST /scfreight/wallet/myWallet/resetpw -> Success"));
    }

    private static void setAndResetOnTheOldScreens() {
        // started as the bank's bind-card page starts it when done (MyX5WebView scf://finishActivity)
        FirstSetPayPasswordActivity first = (FirstSetPayPasswordActivity) Device.start(
                new Intent(RuntimeEnvironment.getApplication(), FirstSetPayPasswordActivity.class));
        AppDriver.type(first, R.id.pwd, "246810");
        AppDriver.type(first, R.id.pwd_again, "246810");
        AppDriver.click(first, R.id.submit);
        AppDriver.waitForToast("支付密码设置成功");
        // The first-set screen moves on to the guide screen when done, and only then does the test
        // read the stored password.
        AppDriver.waitForScreen(GuideActivity.class);
        assertEquals("246810", BackendServer.store().payPasswords.get(MY_ID));

        // nothing in the app starts this screen
        ResetPaymentPwdActivity reset = (ResetPaymentPwdActivity) Device.start(
                new Intent(RuntimeEnvironment.getApplication(), ResetPaymentPwdActivity.class));
        // Unlike the newer set screen, the reset screen asks for the mobile, and the code is sent
        // to that number.
        AppDriver.type(reset, R.id.mobile, ME);
        AppDriver.click(reset, R.id.codeBtn);
        AppDriver.waitForToast("验证码已发送，请注意查收");
        AppDriver.type(reset, R.id.pwd, PAY_PWD);
        AppDriver.type(reset, R.id.pwd_again, PAY_PWD);
        AppDriver.type(reset, R.id.checkCode, BackendServer.lastSmsCode(ME));
        AppDriver.click(reset, R.id.submit);
        AppDriver.waitForToast("支付密码重置成功");
        // The reset replaces the first password, 246810, with PAY_PWD under the same user id.
        assertEquals(PAY_PWD, BackendServer.store().payPasswords.get(MY_ID));
    }

    @Test
    public void j46TransferOutToOwnCardWithSmsCode() {
        MenuActivity menu = loggedIn(true);
        // The withdraw card is bound to the income account before the wallet opens, and the test
        // waits for the self-transfer button to show before tapping it.
        WalletApi.bindCard(ME, "withdraw", "merchant", ICBC);
        SelectAccountActivity wallet = toWallet(menu);
        waitForVisible(wallet, R.id.btn_sdz);
        AppDriver.click(wallet, R.id.btn_sdz);
        // The amount goes through the amount dialog; the next screen shows it with two decimals,
        // followed by the bank name and the card's last four digits.
        enterAmount("1000");
        SelfTranslateActivity transfer = AppDriver.waitForScreen(SelfTranslateActivity.class);
        assertEquals("转出 1000.00元至中国工商银行(尾号0001)", AppDriver.text(transfer, R.id.tv_selfTranslate_body));
        AppDriver.click(transfer, R.id.btn_selfTranslate_code);
        waitForSms();
        AppDriver.type(transfer, R.id.et_selfTranslate_checkCode, BackendServer.lastSmsCode(ME));
        AppDriver.click(transfer, R.id.btn_selfTranslate_submit);
        AppDriver.waitForToast("转出成功，资金已转入中国工商银行(尾号0001)");
        // 12000 less 1000 leaves 11000 in the income account, and the card ends at 201000.
        assertEquals(11000.0, WalletApi.balance(ME, "merchant"), 0.001);
        assertEquals(201000.0, WalletApi.bankBalance(ICBC), 0.001);
    }

    /** J47 with the wallet balance: an order's freight, as the task list's 支付 opens the pay screen (J37). */
    @Test
    public void j47PayAnOrderFromTheWallet() {
        loggedIn(true);
        // A seeded unpaid freight of 800 is paid through the wallet option of the pay screen; the
        // confirm screen shows the amount as a plain double.
        ConfirmPayActivity confirm = payByWallet(unpaidFreight(800.0));
        assertEquals("800.0", AppDriver.text(confirm, R.id.confirmpay_amount));
        AppDriver.type(confirm, R.id.confirmpay_pwd, PAY_PWD);
        AppDriver.click(confirm, R.id.confirmpay_submit);
        AppDriver.waitForToast("支付成功");
        assertTrue(confirm.isFinishing());
        // 50000 less 800 leaves 49200 in the payment account, and the seller's merchant account
        // goes from 3000 to 3800.
        assertEquals(49200.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(3800.0, WalletApi.balance(SHIP, "merchant"), 0.001);
    }

    /** J48 with J47's bound card: 支出钱包 → 充值 → 选择已绑定银行卡 → the SMS code. */
    @Test
    public void j48TopUpFromABoundCard() {
        MenuActivity menu = loggedIn(true);
        // The pay card is bound to the payment account, so the pay screen has a bound card to
        // offer.
        WalletApi.bindCard(ME, "pay", "general", CCB);
        SelectAccountActivity wallet = toWallet(menu);
        AppDriver.click(wallet, R.id.ll_out);
        WalletHomeOutActivity out = AppDriver.waitForScreen(WalletHomeOutActivity.class);
        AppDriver.click(out, R.id.fill);
        FillMoneyActivity fill = AppDriver.waitForScreen(FillMoneyActivity.class);
        AppDriver.type(fill, R.id.totalFee, "500");
        AppDriver.click(fill, R.id.next_btn);
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        // Once the loading view is gone the options have settled: on a top-up the bound-card
        // option shows and the wallet option stays hidden.
        waitForGone(pay, R.id.bandingPay);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.bandCardPay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.walletPay).getVisibility());
        AppDriver.click(pay, R.id.bandCardPay);
        // The bound cards come up as a list in a dialog; the first row is the card bound above.
        pickFirstRow(AppDriver.waitForDialog());
        ConfirmPayActivity confirm = AppDriver.waitForScreen(ConfirmPayActivity.class);
        assertEquals("中国建设银行(尾号：0002)", AppDriver.text(confirm, R.id.confirmpay_payType));
        AppDriver.click(confirm, R.id.confirmpay_codeBtn);
        waitForSms();
        AppDriver.type(confirm, R.id.confirmpay_code, BackendServer.lastSmsCode(ME));
        AppDriver.click(confirm, R.id.confirmpay_submit);
        AppDriver.waitForToast("支付成功");
        // The top-up adds 500 to 50000 and takes it from the card, which ends at 29500.
        assertEquals(50500.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(29500.0, WalletApi.bankBalance(CCB), 0.001);
    }

    /** J49: 收入钱包 → 绑定银行卡 (the menu) → 提现. */
    @Test
    public void j49WithdrawToTheBoundCard() {
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        AppDriver.click(wallet, R.id.ll_in);
        WalletHomeInActivity in = AppDriver.waitForScreen(WalletHomeInActivity.class);
        AppDriver.click(in, R.id.bindcard);
        // The bindcard button opens a popup menu, reached through Robolectric's latest popup
        // window; its second item opens the bind screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu2).performClick();
        BindBankCardActivity bind = AppDriver.waitForScreen(BindBankCardActivity.class);
        AppDriver.type(bind, R.id.bindcard_accName, "张三");
        AppDriver.type(bind, R.id.bindcard_accNo, ICBC);
        AppDriver.type(bind, R.id.bindcard_bankName, "工商银行");
        AppDriver.click(bind, R.id.bindcard_submit);
        AppDriver.waitForToast("绑定成功：中国工商银行(尾号0001)");

        // The card just bound is the target of the withdrawal, started from the same income home
        // screen.
        AppDriver.click(in, R.id.fetch);
        FillFetchActivity fetch = AppDriver.waitForScreen(FillFetchActivity.class);
        // The fetch screen loads the available balance before any amount can be checked against
        // it.
        waitForText(fetch, R.id.balance, "12000.0");
        AppDriver.type(fetch, R.id.totalFee, "2000");
        AppDriver.click(fetch, R.id.next_btn);
        AppDriver.waitForToast("提现成功，资金已转入中国工商银行(尾号0001)");
        // 12000 less 2000 leaves 10000 in the income account, and the card ends at 202000.
        assertEquals(10000.0, WalletApi.balance(ME, "merchant"), 0.001);
        assertEquals(202000.0, WalletApi.bankBalance(ICBC), 0.001);
    }

    /** J50: 划款 from the payment account to the income account, the pay password on the keypad. */
    @Test
    public void j50CashSweepWithTheKeypad() {
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        waitForText(wallet, R.id.balance_out, "可用余额：50000.0元");
        // The sweep button opens the amount dialog; after the amount, the pay password is asked
        // for on a keypad fragment instead of a text field.
        AppDriver.click(wallet, R.id.btn_delegate);
        enterAmount("1000");
        Fragment keypad = waitForKeypad(wallet);
        typeOnKeypad(keypad, PAY_PWD);
        // The keypad takes the password only through its digit keys; commit sends it.
        keypad.getView().findViewById(R.id.btn_commit).performClick();
        AppDriver.waitForToast("划款成功");
        // The 1000 leaves the payment account (50000 to 49000) and lands in the income account
        // (12000 to 13000).
        assertEquals(49000.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(13000.0, WalletApi.balance(ME, "merchant"), 0.001);
    }

    /** J51: 收入钱包 → the balance → 我的账务, tabs 提现 and 收入. */
    @Test
    public void j51BillsByType() {
        MenuActivity menu = loggedIn(true);
        // Two income-account bills and two payment-account bills are seeded; only the income ones
        // belong on this screen, one on each tab.
        bill("merchant", "withdraw", "outaccount", "提现 300.00元");
        bill("merchant", "income", "prefee", "运费 800.00元");
        bill("general", "recharge", "inaccount", "充值 500.00元");
        bill("general", "output", "prefee", "运费 200.00元");
        SelectAccountActivity wallet = toWallet(menu);
        AppDriver.click(wallet, R.id.ll_in);
        WalletHomeInActivity in = AppDriver.waitForScreen(WalletHomeInActivity.class);
        AppDriver.click(in, R.id.balanceContainer);
        UserSettlesActivity settles = AppDriver.waitForScreen(UserSettlesActivity.class);
        String[] tabs = {"提现", "收入"};
        // Each row is the body, two spaces, then the signed amount: withdrawals negative, income
        // positive.
        String[] rows = {"提现 300.00元  -300.00元", "运费 800.00元  +800.00元"};
        TabLayout tabLayout = (TabLayout) settles.findViewById(R.id.tabLayout);
        // For each tab, the list must hold exactly one row, and that row's text must match.
        for (int i = 0; i < 2; i++) {
            assertEquals(tabs[i], tabLayout.getTabAt(i).getText().toString());
            assertEquals("[" + rows[i] + "]", bodies(waitForRows(billList(settles, i), 1)).toString());
        }
    }

    /** J51: load more appends the next page; a refresh starts the list anew. */
    @Test
    public void billRefreshStartsTheListAnew() {
        MenuActivity menu = loggedIn(true);
        // Twelve payment bills, so the list needs a second page.
        for (int i = 1; i <= 12; i++) {
            bill("general", "output", "prefee", "运费 " + i + ".00元");
        }
        SelectAccountActivity wallet = toWallet(menu);
        AppDriver.click(wallet, R.id.ll_out);
        AppDriver.click(AppDriver.waitForScreen(WalletHomeOutActivity.class), R.id.balanceContainer);
        UserSettlesActivity settles = AppDriver.waitForScreen(UserSettlesActivity.class);
        BillListFragment output = billList(settles, 1);
        // The first page holds 10 rows; load more appends the other 2, and a refresh drops back to
        // 10 instead of staying at 12.
        waitForRows(output, 10);
        SmartRefreshLayout refresh = (SmartRefreshLayout) output.getView().findViewById(R.id.smartrefresh);
        refresh.autoLoadMore();
        waitForRows(output, 12);
        refresh.autoRefresh();
        waitForRows(output, 10);
    }

    // ----- the rules -----

    @Test
    public void amountsNotAboveZeroAreRefused() {
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        waitForText(wallet, R.id.balance_out, "可用余额：50000.0元");
        AppDriver.click(wallet, R.id.btn_delegate);
        // enterAmount presses OK, so the toast comes from the dialog, which must stay open for
        // another try.
        AlertDialog dialog = enterAmount("0");
        AppDriver.waitForToast("填入金额需要大于0");
        assertTrue(dialog.isShowing());
        // Clearing recorded toasts makes the next wait match a new toast, not the one already
        // shown.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.editText)).setText("0.00");
        // "0.00" is refused too, so the check is on the value and not only on the text "0".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("填入金额需要大于0");

        // The same rule holds on the withdraw screen.
        AppDriver.click(wallet, R.id.ll_in);
        AppDriver.click(AppDriver.waitForScreen(WalletHomeInActivity.class), R.id.fetch);
        FillFetchActivity fetch = AppDriver.waitForScreen(FillFetchActivity.class);
        ShadowToast.reset();
        AppDriver.type(fetch, R.id.totalFee, "0");
        AppDriver.click(fetch, R.id.next_btn);
        AppDriver.waitForToast("填入金额需要大于0");

        AppDriver.click(wallet, R.id.ll_out);
        AppDriver.click(AppDriver.waitForScreen(WalletHomeOutActivity.class), R.id.fill);
        FillMoneyActivity fill = AppDriver.waitForScreen(FillMoneyActivity.class);
        ShadowToast.reset();
        AppDriver.type(fill, R.id.totalFee, "0");
        AppDriver.click(fill, R.id.next_btn);
        // The top-up screen lets zero through to the pay screen, and the refusal toast comes from
        // there.
        AppDriver.waitForScreen(GeneralPayActivity.class);
        AppDriver.waitForToast("填入金额需要大于0");
        assertEquals(50000.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(12000.0, WalletApi.balance(ME, "merchant"), 0.001);
        // None of the refused attempts created an order, and both balances are unchanged.
        assertTrue(BackendServer.store().wallets.isEmpty());
    }

    @Test
    public void amountsAboveTheBalanceAreRefused() {
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        waitForText(wallet, R.id.balance_out, "可用余额：50000.0元");
        AppDriver.click(wallet, R.id.btn_delegate);
        // An amount above the balance is not refused but capped: the field is reset to the payment
        // balance, 50000.0, and the dialog is dismissed without confirming.
        AlertDialog dialog = enterAmountOnly("60000");
        assertEquals("50000.0", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.dismiss();

        WalletApi.bindCard(ME, "withdraw", "merchant", ICBC);
        AppDriver.click(wallet, R.id.ll_in);
        AppDriver.click(AppDriver.waitForScreen(WalletHomeInActivity.class), R.id.fetch);
        FillFetchActivity fetch = AppDriver.waitForScreen(FillFetchActivity.class);
        waitForText(fetch, R.id.balance, "12000.0");
        // One cent over the 12000 income balance is refused with a toast.
        AppDriver.type(fetch, R.id.totalFee, "12000.01");
        AppDriver.click(fetch, R.id.next_btn);
        AppDriver.waitForToast("提现金额不能大于可用余额");

        // A freight of 50000.01 is one cent over the payment balance; it is refused, and the
        // confirm screen stays open.
        ConfirmPayActivity confirm = payByWallet(unpaidFreight(50000.01));
        AppDriver.type(confirm, R.id.confirmpay_pwd, PAY_PWD);
        AppDriver.click(confirm, R.id.confirmpay_submit);
        AppDriver.waitForToast("账户余额不足");
        assertFalse(confirm.isFinishing());
        // No account moved: payment stays at 50000, income at 12000 and the seller at 3000.
        assertEquals(50000.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(12000.0, WalletApi.balance(ME, "merchant"), 0.001);
        assertEquals(3000.0, WalletApi.balance(SHIP, "merchant"), 0.001);
    }

    @Test
    public void aWrongPayPasswordIsRefused() {
        SelectAccountActivity wallet = toWallet(loggedIn(true));
        waitForText(wallet, R.id.balance_out, "可用余额：50000.0元");
        AppDriver.click(wallet, R.id.btn_delegate);
        enterAmount("1000");
        Fragment keypad = waitForKeypad(wallet);
        // Any password other than PAY_PWD is wrong; the keypad shows the error both as a toast and
        // in its own error text.
        typeOnKeypad(keypad, "111111");
        keypad.getView().findViewById(R.id.btn_commit).performClick();
        AppDriver.waitForToast("支付密码错误");
        assertEquals("支付密码错误", ((TextView) keypad.getView().findViewById(R.id.error_msg)).getText().toString());

        // J45's reset: 忘记密码 on the keypad
        keypad.getView().findViewById(R.id.forget_password).performClick();
        // Forget-password on the keypad opens the same set screen as the first setup; here it
        // reports a reset, because a password already exists.
        SetPayPasswordActivity reset = AppDriver.waitForScreen(SetPayPasswordActivity.class);
        AppDriver.click(reset, R.id.codeBtn);
        waitForSms();
        AppDriver.type(reset, R.id.pwd, "864200");
        AppDriver.type(reset, R.id.pwd_again, "864200");
        AppDriver.type(reset, R.id.checkCode, BackendServer.lastSmsCode(ME));
        AppDriver.click(reset, R.id.submit);
        AppDriver.waitForToast("支付密码重置成功");
        assertEquals("864200", BackendServer.store().payPasswords.get(MY_ID));

        // Clears earlier toasts so the wait below can only match the refusal on the confirm
        // screen.
        ShadowToast.reset();
        ConfirmPayActivity confirm = payByWallet(unpaidFreight(800.0));
        // 111111 is also wrong for the new password 864200, so the payment is refused and no
        // balance moves.
        AppDriver.type(confirm, R.id.confirmpay_pwd, "111111");
        AppDriver.click(confirm, R.id.confirmpay_submit);
        AppDriver.waitForToast("支付密码错误");
        assertEquals(50000.0, WalletApi.balance(ME, "general"), 0.001);
        assertEquals(12000.0, WalletApi.balance(ME, "merchant"), 0.001);
        assertEquals(3000.0, WalletApi.balance(SHIP, "merchant"), 0.001);
    }

    /** J47's new card: the bank's page opens in the app with the session (the button is hidden, see the report). */
    @Test
    public void theBankPageOpensWithTheSession() {
        loggedIn(true);
        // The bank page URL carries the wallet id of a seeded freight; the params extra is empty
        // and the method is get.
        String walletId = unpaidFreight(800.0);
        WebPayActivity web = (WebPayActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class)
                .putExtra("params", "").putExtra("method", "get")
                .putExtra("url", "http://api.pay.example:80/p/pinganpay/autoJump/?type=2&walletId=" + walletId
                        + "&plantBankId=ICBC-D&feeItem=prefee")
                .putExtra("title", "示例支付"));
        // Robolectric's WebView shadow records the last URL and headers, so the test reads what
        // the activity asked it to load.
        WebView page = (WebView) web.findViewById(R.id.webpay_webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("walletId=" + walletId));
        // The session id from the logged-in user data must arrive as the Authorization header.
        assertEquals(GlobalApplication.getInstance().getUserData().getSessionId(),
                shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    // ----- helpers -----

    private static MenuActivity loggedIn(boolean withPayPassword) {
        // When a test needs the pay password, it is set through the API rather than the screens.
        MenuActivity menu = AppDriver.startLoggedIn();
        if (withPayPassword) {
            WalletApi.setPayPassword(ME, PAY_PWD);
        }
        return menu;
    }

    /** 我的 tab → 我的钱包. */
    private static SelectAccountActivity toWallet(MenuActivity menu) {
        AppDriver.click(menu, R.id.navigation_menu3);
        AppDriver.click(menu, R.id.mine_left2);
        // Returns as soon as the wallet screen is in front, while its balances may still be
        // loading.
        return AppDriver.waitForScreen(SelectAccountActivity.class);
    }

    /** An unpaid freight of this user to the ship's owner, as the task flow makes it (TaskApi). */
    private static String unpaidFreight(double amount) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        // Each freight takes a fresh id from the store's "wallet" counter, and the same string
        // serves as both the map key and the id field.
        String id = String.valueOf(BackendServer.store().nextId("wallet"));
        w.put("id", id);
        w.put("buyerId", String.valueOf(MY_ID));
        // The seller id is fixed; the payment tests check its credit through SHIP's merchant
        // balance.
        w.put("sellerId", "2001");
        w.put("feeItem", "prefee");
        // The amount is stored as a double, so 800.0 and 50000.01 keep their decimals.
        w.put("totalFee", amount);
        w.put("buyerRole", "cargo");
        w.put("status", "unpaid");
        w.put("body", "运单运费");
        BackendServer.store().wallets.put(id, w);
        return id;
    }

    /** A bill as the server writes it when money moves. */
    private static void bill(String accountType, String settleType, String feeItem, String body) {
        Map<String, Object> b = new LinkedHashMap<String, Object>();
        // Bills draw their ids from a separate "bill" counter.
        String id = String.valueOf(BackendServer.store().nextId("bill"));
        b.put("id", id);
        b.put("userId", String.valueOf(MY_ID));
        b.put("accountType", accountType);
        b.put("settleType", settleType);
        b.put("feeItem", feeItem);
        b.put("body", body);
        // The amount is taken from the body by dropping every character except digits and dots:
        // "提现 300.00元" gives "300.00", which parses to 300.0.
        b.put("amount", Double.parseDouble(body.replaceAll("[^0-9.]", "")));
        b.put("paymentStatus", "TRADE_SUCCESS");
        b.put("gmtPayment", "2024-05-01 10:00:00");
        b.put("createTime", System.currentTimeMillis());
        BackendServer.store().bills.put(id, b);
    }

    /** The pay screen as the task list opens it (walletId, title 支付), then 钱包支付. */
    private static ConfirmPayActivity payByWallet(String walletId) {
        // Starts the pay screen directly with the extras the task list passes, then waits for the
        // loading view to go before choosing the wallet option.
        GeneralPayActivity pay = (GeneralPayActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(),
                GeneralPayActivity.class).putExtra("walletId", walletId).putExtra("title", "支付"));
        waitForGone(pay, R.id.bandingPay);
        AppDriver.click(pay, R.id.walletPay);
        return AppDriver.waitForScreen(ConfirmPayActivity.class);
    }

    /** Types the amount into the amount dialog and confirms it. */
    private static AlertDialog enterAmount(String amount) {
        AlertDialog dialog = enterAmountOnly(amount);
        // Idling the device lets the click's posted work and replies run before the caller checks
        // toasts or screens.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        return dialog;
    }

    private static AlertDialog enterAmountOnly(String amount) {
        // Fills the field without pressing OK, so callers can inspect the field or confirm it
        // themselves.
        AlertDialog dialog = (AlertDialog) AppDriver.waitForDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(amount);
        return dialog;
    }

    private static Fragment waitForKeypad(final FragmentActivity activity) {
        // The fragment is found by its "PasswordKeypad" tag and counts as ready only once its view
        // exists, because the keys live in that view.
        AppDriver.waitFor("the keypad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
                return f != null && f.getView() != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentByTag("PasswordKeypad");
    }

    private static void typeOnKeypad(Fragment keypad, String digits) {
        View keyboard = keypad.getView().findViewById(R.id.password_keyboard);
        // For each digit, taps the first view in the keyboard whose text contains that digit;
        // keys.get(0) throws if none does.
        for (char c : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<View>();
            keyboard.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    /** Taps the first row of the list in a dialog. */
    private static void pickFirstRow(Dialog dialog) {
        // The dialog's list is found by walking its decor view, and the first row is tapped only
        // once the adapter has bound it.
        final RecyclerView list = findRecycler(dialog.getWindow().getDecorView());
        AppDriver.waitFor("a row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first: returns the view itself if it is a RecyclerView, otherwise the first match
        // among its children in order, otherwise null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BillListFragment billList(UserSettlesActivity settles, int tab) {
        ((ViewPager) settles.findViewById(R.id.viewPager)).setCurrentItem(tab);
        Device.idle();
        List<Fragment> fragments = settles.getSupportFragmentManager().getFragments();
        return (BillListFragment) fragments.get(tab);
    }

    private static RecyclerView waitForRows(BillListFragment list, final int rows) {
        // Polls until the adapter reports exactly the wanted count, so a list with more rows also
        // keeps the wait going; returns the list so rows can be read.
        final RecyclerView view = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        AppDriver.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter().getItemCount() == rows;
            }
        });
        return view;
    }

    private static List<String> bodies(RecyclerView list) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its row
        // views under Robolectric; only rows that fit on that area are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> bodies = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            bodies.add(((TextView) list.getChildAt(i).findViewById(R.id.bill_body)).getText().toString());
        }
        return bodies;
    }

    private static void waitForSms() {
        AppDriver.waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done as soon as the backend has any code recorded for the user's mobile.
                return BackendServer.lastSmsCode(ME) != null;
            }
        });
    }

    private static Dialog waitForDialogWith(final String text) {
        // A one-element array carries the match out of the anonymous callable, which can only
        // capture final locals; if several showing dialogs hold the text, the last in the list
        // wins.
        final Dialog[] found = new Dialog[1];
        AppDriver.waitFor("a dialog with " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Device.texts collects the texts under the decor view; only dialogs still
                    // showing count.
                    if (d.isShowing() && Device.texts(d.getWindow().getDecorView()).contains(text)) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        AppDriver.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the view's whole text, so a partly loaded value keeps the wait going.
                return AppDriver.text(activity, id).equals(text);
            }
        });
    }

    private static void waitForGone(final Activity activity, final int id) {
        AppDriver.waitFor("view gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view must exist on the activity, or findViewById returns null and the
                // callable throws.
                return activity.findViewById(id).getVisibility() == View.GONE;
            }
        });
    }

    private static void waitForVisible(final Activity activity, final int id) {
        AppDriver.waitFor("view visible", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Used for a button that appears only after the wallet data has loaded.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }
}
