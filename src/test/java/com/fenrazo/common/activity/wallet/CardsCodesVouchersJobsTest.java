/*
 * Robolectric tests that start the app logged in and walk its wallet screens through the shared
 * AppDriver and Device helpers, while seeding and reading backend data through
 * BackendServer.store() and the Api helper classes. Each job test follows one whole flow: binding
 * cards, paying by a scanned code, company payment, viewing and downloading a voucher, the
 * open-wallet walkthrough and looking up an account. The rule tests then check edge cases of the
 * scan and pay screens. The helpers at the bottom talk to the backend directly: call adds the
 * backend host and the logged-in session, fetch does the raw GET or POST, and content unwraps the
 * JSON reply after asserting it succeeded. openScanner takes the wallet screen that openWallet
 * returns, so the two are always called in that order.
 */
package com.fenrazo.common.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;
import backend.CargoApi;
import backend.LegacyApi;
import backend.TaskApi;
import backend.WalletApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.adapter.SuggestionAdapter;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.cargo.BindHintActivity1;
import com.fenrazo.scfcargo.activity.cargo.BindRechargecardcardActivity;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J52-J57: bank cards, paying by a scanned code, company payment, accounting vouchers, the
 * open-wallet walkthrough and looking up an account, from the app's start against the backend
 * stand-in. The bank's pages are fetched from the stand-in as the web view would load them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CardsCodesVouchersJobsTest {

    /**
     * The same card number is typed into the in-app bind form and passed to WalletApi.bindCard. It
     * ends in 0001, which is the tail the success toasts quote.
     */
    private static final String ICBC_CARD = "6222021001000000001";
    /**
     * The payee of every issued pay code. It begins with "1390", the prefix that the lookup test
     * types.
     */
    private static final String SHIP_OWNER = "13900000011";

    // ----- the jobs -----

    /** J52: a withdrawal card bound in the app, then a payment card at the bank's page, listed after. */
    @Test
    public void manageBankCards() {
        // The wallet screen returned here stays open under every later screen, so the second half
        // of the test can click on it again.
        SelectAccountActivity wallet = openWallet(AppDriver.startLoggedIn());
        AppDriver.click(wallet, R.id.btn_smrz);
        BindBankCardActivity bindCard = AppDriver.waitForScreen(BindBankCardActivity.class);
        AppDriver.type(bindCard, R.id.bindcard_accName, "张三");
        AppDriver.type(bindCard, R.id.bindcard_accNo, ICBC_CARD);
        AppDriver.type(bindCard, R.id.bindcard_bankName, "工商银行");
        AppDriver.click(bindCard, R.id.bindcard_submit);
        AppDriver.waitForToast("绑定成功：中国工商银行(尾号0001)");
        assertTrue(bindCard.isFinishing());

        // The bind screen has finished, so the wallet screen underneath is live again.
        AppDriver.click(wallet, R.id.ll_out);
        WalletHomeOutActivity home = AppDriver.waitForScreen(WalletHomeOutActivity.class);
        // The payment-card list is reached only through the popup menu that the bindcard view
        // anchors.
        tapPopupItem(home, R.id.bindcard, R.id.menu1);
        OutBankCardActivity cards = AppDriver.waitForScreen(OutBankCardActivity.class);
        assertEquals("支付卡列表", Device.titleOf(cards));
        AppDriver.click(cards, R.id.top_btn1);
        BindRechargecardcardActivity bank = AppDriver.waitForScreen(BindRechargecardcardActivity.class);
        // This second card ends in 0002 and is bound through the bank's web flow, not the app's
        // form. It is the one the list is expected to show.
        bindAtBank(bank, "6217001001000000002");
        assertTrue(bank.isFinishing());

        // The list must refresh when the screen resumes, so the screen is paused and resumed
        // rather than started again.
        comeBack(cards);
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.recyclerView);
        // waitForRows checks the laid-out children as well as the adapter, so getChildAt(0) below
        // is never null.
        waitForRows(list, 1);
        List<String> row = Device.texts(list.getChildAt(0));
        assertTrue(row.toString(), row.contains("中国建设银行") && row.contains("尾号:0002"));
    }

    /** J53: the camera permission granted on the wallet page opens the scanner; a payee's code opens its payment. */
    @Test
    public void scanPaymentCode() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // A payment card is bound first so the pay screen has one to offer;
        // noPaymentCardLeadsToBindMessage covers the case with none.
        WalletApi.bindCard(AppDriver.MOBILE, "pay", "general", ICBC_CARD);
        // issuePayCode returns the text that the scanner is then fed.
        String code = LegacyApi.issuePayCode(SHIP_OWNER, 88.5, "船舶代理费");
        CaptureActivity capture = openScanner(openWallet(menu));
        assertEquals("扫一扫", Device.titleOf(capture));

        scan(capture, code);
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        assertTrue(capture.isFinishing());
        assertEquals("扫码支付", Device.titleOf(pay));
        // The card choice appears only after the pay screen has loaded its data, so the test waits
        // for it before reading the screen's texts.
        waitForText(pay, "选择已绑定银行卡");
        List<String> seen = Device.texts(pay.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.contains("88.5") && seen.contains("船舶代理费"));
        // The pay screen receives the key of a wallet record as the valueId extra, and the test
        // reads that record from the backend's store by this key.
        String walletId = pay.getIntent().getStringExtra("valueId");
        assertEquals("1001", BackendServer.store().wallets.get(walletId).get("buyerId"));
    }

    /** J54: the owner's certified company is asked to pay the owner's task; choosing none is refused. */
    @Test
    public void applyForCompanyPayment() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The owner's company is certified directly against the backend. content() fails the test
        // unless the reply says Success.
        content(call("/f/api/companyAuth_apply?ctCodeStr=91310115MA1H000001", null));
        // freightTask finds the task that the ship's report in reportedOrder leaves for the owner
        // to pay.
        String taskId = freightTask(reportedOrder());
        // The screen is started straight from an intent carrying the task id, not through the
        // menus.
        CompanyPayActivity companyPay = (CompanyPayActivity) Device.start(
                new Intent(menu, CompanyPayActivity.class).putExtra("taskId", taskId));
        assertEquals("公司支付", Device.titleOf(companyPay));
        RecyclerView list = (RecyclerView) companyPay.findViewById(R.id.activity_cp_rv);
        waitForRows(list, 1);
        assertTrue(Device.texts(list.getChildAt(0)).contains("上海示例贸易有限公司"));

        // After one click on the row the submit is refused and nothing is stored. After a second
        // click on the same row it goes through, so the outcome depends on how many times the row
        // is clicked.
        list.getChildAt(0).performClick();
        AppDriver.click(companyPay, R.id.activity_cp_btn);
        AppDriver.waitForToast("请选择支付公司");
        assertTrue(BackendServer.store().payApplies.isEmpty());
        list.getChildAt(0).performClick();
        AppDriver.click(companyPay, R.id.activity_cp_btn);
        AppDriver.waitForToast("企业支付申请已提交");
        assertTrue(companyPay.isFinishing());
        // The stored apply must name this task.
        assertEquals(taskId, BackendServer.store().payApplies.get(0).get("taskId"));
    }

    /** J55: a withdrawal's voucher page, then its PDF downloaded and opened. */
    @Test
    public void viewAndDownloadVoucher() throws Exception {
        // The helper sets up a 100 元 withdrawal and opens its voucher page.
        WalletProofActivity proof = withdrawalVoucher();
        String billId = proof.getIntent().getStringExtra("id");
        assertEquals("记账凭证", Device.titleOf(proof));
        // The top button must carry an image, since it is the one that opens the download screen.
        assertNotNull(((ImageView) proof.findViewById(R.id.top_btn1)).getDrawable());
        // The test reads the page's content by fetching the URL the web view last loaded, with no
        // session attached.
        String page = fetch(shadowOf((WebView) proof.findViewById(R.id.webView)).getLastLoadedUrl(), null, null);
        assertTrue(page, page.contains("<td>提现（提现）</td>") && page.contains("<td>100.00元</td>"));

        AppDriver.click(proof, R.id.top_btn1);
        ProofDownloadActivity download = AppDriver.waitForScreen(ProofDownloadActivity.class);
        // Opening stays disabled until a download has finished.
        assertFalse(download.findViewById(R.id.btn_answer).isEnabled());
        AppDriver.click(download, R.id.download_img);
        waitForText(download, "下载成功！");
        // The file path is built from the bill id. For a bill id of B1 it is <external
        // storage>/fenrazo/download/proof/B1/1001_withdraw_B1.pdf.
        File pdf = new File(android.os.Environment.getExternalStorageDirectory(),
                "fenrazo/download/proof/" + billId + "/1001_withdraw_" + billId + ".pdf");
        // ISO_8859_1 maps each byte to exactly one char, so the binary file's first four bytes can
        // be compared with "%PDF".
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        AppDriver.click(download, R.id.btn_answer);
        // The open button must start a view intent for a PDF; nextStarted returns that intent.
        Intent open = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    /** A voucher page that starts twice (a redirect) and then finishes leaves no loading dialog over it. */
    @Test
    public void voucherPageRedirectLeavesNoLoadingDialog() {
        WalletProofActivity proof = withdrawalVoucher();
        WebView web = (WebView) proof.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The client's callbacks are driven directly, in the order a redirect produces: two
        // starts, then a single finish. A dialog opened on each start but closed only once would
        // stay showing.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // Device.idle() runs any dismissal the finish posted before the dialogs are checked.
        Device.idle();
        // getShownDialogs also lists dialogs that have been dismissed, so each one is checked for
        // isShowing rather than the list for being empty.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** J56: the walkthrough: withdrawal card, the promotion's red packet, the recharge card, then the pay password. */
    @Test
    public void openWalletWalkthrough() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The walkthrough screen is started directly, not from a menu.
        BindHintActivity1 hint = (BindHintActivity1) Device.start(new Intent(menu, BindHintActivity1.class));
        assertEquals("开通钱包功能流程", Device.titleOf(hint));
        AppDriver.click(hint, R.id.ok);
        BindBankCardActivity bindCard = AppDriver.waitForScreen(BindBankCardActivity.class);
        AppDriver.type(bindCard, R.id.bindcard_accName, "张三");
        AppDriver.type(bindCard, R.id.bindcard_accNo, ICBC_CARD);
        AppDriver.type(bindCard, R.id.bindcard_bankName, "工商银行");
        AppDriver.click(bindCard, R.id.bindcard_submit);
        AppDriver.waitForToast("绑定成功：中国工商银行(尾号0001)");
        // The bind screen's result is handed to the hint screen by hand with receiveResult, using
        // the result code and intent the bind screen set before it finished.
        ShadowActivity bound = shadowOf(bindCard);
        shadowOf(hint).receiveResult(new Intent(hint, BindBankCardActivity.class), bound.getResultCode(), bound.getResultIntent());

        // Once the card result arrives, the same ok button moves on to the red-packet step and
        // changes its label.
        assertEquals("领红包", AppDriver.text(hint, R.id.ok));
        final SharedPreferences prefs = GlobalApplication.getInstance().getmSharedPreferences();
        // The promotion arrives asynchronously and is saved to the app's shared preferences; the
        // presence of the activityId key marks its arrival.
        AppDriver.waitFor("the promotion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.contains("activityId");
            }
        });
        // A float is compared with a small delta; 30 is the promotion's back fee.
        assertEquals(30f, prefs.getFloat("backFee", 0), 0.001);
        assertEquals("一元返30", prefs.getString("subject", null));

        AppDriver.click(hint, R.id.ok);
        BindRechargecardcardActivity bank = AppDriver.waitForScreen(BindRechargecardcardActivity.class);
        // The registration part of the bank screen is checked to be visible when the screen is
        // reached from the walkthrough.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.registlayout).getVisibility());
        bindAtBank(bank, "6217001001000000002");
        // After the bank binding the walkthrough goes on to set the pay password, and the bank
        // screen finishes.
        FirstSetPayPasswordActivity password = AppDriver.waitForScreen(FirstSetPayPasswordActivity.class);
        assertEquals("设置支付密码", Device.titleOf(password));
        assertTrue(bank.isFinishing());
    }

    /**
     * J57: typing part of a login name lists matching users' income accounts after a pause. The
     * lookup waits for the server off the main thread, which stays free meanwhile.
     */
    @Test
    public void lookUpAccountByLoginName() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The field and adapter are built on their own, not taken from a screen; the watcher links
        // them, turning typed text into suggestions.
        AutoCompleteTextView field = new AutoCompleteTextView(menu);
        final SuggestionAdapter adapter = new SuggestionAdapter(menu, R.layout.scf_adapter_suggestion);
        AccountNameWatcher watcher = new AccountNameWatcher(field, adapter);
        field.addTextChangedListener(watcher);
        // Holding BackendServer.LOCK keeps the server from answering while main-thread time is
        // advanced. If the lookup waited for the server on the main thread, idleFor would not
        // return while the lock is held.
        synchronized (BackendServer.LOCK) {
            // the server answers only after the countdown has run out on the main thread
            field.setText("1390");
            // 700 ms of main-thread time is run so that the watcher's pause before it asks the
            // server is over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        // Once the lock is released the server answers, and the suggestions arrive later off the
        // main thread.
        AppDriver.waitFor("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 0;
            }
        });
        assertEquals(1, adapter.getCount());
        // Each suggestion reads name, a colon, then the income account number.
        assertEquals("李船东:621600002001002", adapter.getItem(0));
        assertEquals("李船东:621600002001002",
                ((TextView) adapter.getView(0, null, null).findViewById(R.id.userName)).getText().toString());
        // getAccountData maps a suggestion's text back to the account record it came from.
        assertEquals("621600002001002", watcher.getAccountData("李船东:621600002001002").getAccountNo());

        // A one-character text clears the suggestions at once, with no pause and no server call to
        // wait for.
        field.setText("1");
        assertEquals(0, adapter.getCount());
    }

    // ----- the rules they rest on -----

    /** The scan reply is split at ';': a remark that had one keeps its place, so the amount and days stay right. */
    @Test
    public void scanReplySplitsIntoItsFields() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The remark itself contains a ';', the same character the scan reply is split on.
        String code = LegacyApi.issuePayCode(SHIP_OWNER, 1200, "滞期费;2天");
        CaptureActivity capture = openScanner(openWallet(menu));
        scan(capture, code);
        Intent pay = AppDriver.waitForScreen(GeneralPayActivity.class).getIntent();
        // The amount 1200 arrives formatted as "1200.00". The remark's ';' comes back as "，", and
        // suretyDays stays 0, so "2天" was not taken as the days field.
        assertEquals("1200.00", pay.getStringExtra("payMoney"));
        assertEquals("滞期费，2天", pay.getStringExtra("remark"));
        assertEquals(0, pay.getIntExtra("suretyDays", -1));
        // A scanned code is paid with type "face".
        assertEquals("face", pay.getStringExtra("type"));
        // The valueId extra must name a wallet record the backend really holds.
        assertTrue(BackendServer.store().wallets.containsKey(pay.getStringExtra("valueId")));
    }

    /** A blank scan and a code the server does not know each leave the scanner open with a message. */
    @Test
    public void codesThatPayNothingKeepTheScanner() {
        MenuActivity menu = AppDriver.startLoggedIn();
        CaptureActivity capture = openScanner(openWallet(menu));
        // An empty text fails to parse and gives the retry message.
        scan(capture, "");
        AppDriver.waitForToast("解析二维码失败,请重新尝试!");
        // A well-formed URL that is not a pay code gives the unrecognised-code message instead.
        scan(capture, "http://example.com/not-a-pay-code");
        AppDriver.waitForToast("无法识别的二维码");
        assertFalse(capture.isFinishing());
        // Every intent started since is drained, and each one must be implicit; an intent with a
        // component would mean a screen was opened.
        for (Intent next; (next = Device.nextStarted()) != null; ) {
            assertNull(next.toString(), next.getComponent());
        }
    }

    /** With no payment card bound, the pay screen offers no card and says to bind one. */
    @Test
    public void noPaymentCardLeadsToBindMessage() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String code = LegacyApi.issuePayCode(SHIP_OWNER, 20, "代收运费");
        scan(openScanner(openWallet(menu)), code);
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        // With no card bound, the pay screen opens and then warns, and both card rows stay GONE.
        AppDriver.waitForToast("您还没有绑定充值卡无法充值,请前去绑卡!");
        assertEquals(View.GONE, pay.findViewById(R.id.bandCardPay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.bandingPay).getVisibility());
    }

    // ----- helpers -----

    /** Logged in, a 100 元 withdrawal to a bound card, then its voucher page. */
    private static WalletProofActivity withdrawalVoucher() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // A merchant withdrawal card must be bound before the withdrawal below can be paid to it.
        WalletApi.bindCard(AppDriver.MOBILE, "withdraw", "merchant", ICBC_CARD);
        // The withdrawal is asked for directly against the backend. Its 100 shows on the voucher
        // as 100.00元.
        content(call("/p/pinganpay/payAction", "{\"feeItem\":\"outaccount\",\"accountType\":\"merchant\",\"payMoney\":\"100\"}"));
        // The first key in bills is taken as this withdrawal's bill, which relies on it being the
        // only bill in the store.
        String billId = BackendServer.store().bills.keySet().iterator().next();
        return (WalletProofActivity) Device.start(new Intent(menu, WalletProofActivity.class)
                .putExtra("id", billId).putExtra("settleType", "withdraw"));
    }

    /** 我的 → 我的钱包 (with a pay password set, so no prompt covers it). */
    private static SelectAccountActivity openWallet(final MenuActivity menu) {
        // The pay password is set before navigating, so the wallet screen opens with no password
        // prompt over it.
        WalletApi.setPayPassword(AppDriver.MOBILE, "123456");
        AppDriver.click(menu, R.id.navigation_menu3);
        // The 我的 tab builds its views after the click, so the test waits until mine_left2 exists
        // before clicking it.
        AppDriver.waitFor("我的", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.mine_left2) != null;
            }
        });
        AppDriver.click(menu, R.id.mine_left2);
        return AppDriver.waitForScreen(SelectAccountActivity.class);
    }

    /** 支出钱包 with the camera not yet allowed: the person allows it when asked, and the scanner opens. */
    private static CaptureActivity openScanner(SelectAccountActivity wallet) {
        // The camera permission is denied first so that entering the out-wallet makes the screen
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppDriver.click(wallet, R.id.ll_out);
        WalletHomeOutActivity home = AppDriver.waitForScreen(WalletHomeOutActivity.class);
        // The screen must have requested the camera permission with its own request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(WalletHomeOutActivity.REQUEST_CAMERA_PERM, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The person's answer is played out: the permission is granted in the shadow application,
        // then the result is passed to the screen, which should then open the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return AppDriver.waitForScreen(CaptureActivity.class);
    }

    /** The scanner reads this text. */
    private static void scan(CaptureActivity capture, String text) {
        // Toasts are cleared so that waitForToast only sees the message from this scan.
        ShadowToast.reset();
        ((CaptureFragment) capture.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).deliverScanResult(text);
        // The scan result's handling, and any screen it starts, runs on the main looper, so the
        // looper is idled here.
        Device.idle();
    }

    /** Taps the anchor, then the item of the popup menu it shows. */
    private static void tapPopupItem(Activity activity, int anchor, int item) {
        AppDriver.click(activity, anchor);
        // A popup menu is added to the window manager as its own view, so the shadow's list of
        // views holds it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The list is searched from the end, so the newest window, which is the popup just opened,
        // is tried first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = windows.get(i).findViewById(item);
            // isShown skips copies of the item that are hidden.
            if (found != null && found.isShown()) {
                found.performClick();
                Device.idle();
                return;
            }
        }
        // The failure names the item's resource entry so it can be found.
        fail("no popup item " + activity.getResources().getResourceEntryName(item));
    }

    /**
     * At the bank's binding page the screen's web view was sent to: the person fills in the card,
     * follows the page to its result and taps its 完成 link, which the app's link handler gets.
     * The stand-in serves the bank's pages over plain http. (The app's link handler is the
     * deprecated String form.)
     */
    @SuppressWarnings("deprecation")
    private static void bindAtBank(BindRechargecardcardActivity bank, String accNo) {
        // The bank's web view is the last child added to the fl_id holder.
        ViewGroup holder = (ViewGroup) bank.findViewById(R.id.fl_id);
        final WebView web = (WebView) holder.getChildAt(holder.getChildCount() - 1);
        // The page is loaded asynchronously, so the test waits until the web view has a URL.
        AppDriver.waitFor("the bank's page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://wallet-host.example/p/pinganpay/autoJumpBindCard", url);
        // The same Authorization header the app attached to the load is sent, so the backend sees
        // the same session.
        String page = fetch(url.replace("https:", "http:"), null, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        // The page's hidden sessionId field is captured for the form submit.
        Matcher session = Pattern.compile("name=\"sessionId\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(page, page.contains("绑定充值卡") && session.find());
        // The card is submitted as a form; the name is URL-encoded as UTF-8, and CCB is the bank
        // chosen.
        String sent = fetch("http://wallet-host.example/p/pinganpay/autoJumpBindCard/submit", "sessionId=" + session.group(1)
                + "&plantBankId=CCB&accNo=" + accNo + "&accName=" + encode("张三") + "&mobile=" + AppDriver.MOBILE, null);
        // The reply redirects with a url=<path>" attribute. The captured path, up to the closing
        // quote, is fetched against the same host.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(sent);
        assertTrue(sent, next.find());
        String result = fetch("http://wallet-host.example" + next.group(1), null, null);
        assertTrue(result, result.contains("已绑定 中国建设银行(尾号0002)") && result.contains("href=\"scf://finishActivity\""));
        // The 完成 link is handed straight to the client's shouldOverrideUrlLoading, as if the
        // person had tapped it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scf://finishActivity");
        Device.idle();
    }

    /** The person leaves the screen for another and comes back to it. */
    private static void comeBack(Activity activity) {
        // The lifecycle calls run in the order of leaving the screen and coming back: pause, stop,
        // restart, start, resume. Any refresh the screen does on start or resume then runs.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        Device.idle();
    }

    /**
     * The wait stops only on exactly the given number of rows, both in the adapter and as laid-out
     * children; more rows keep it waiting.
     */
    private static void waitForRows(final RecyclerView list, final int rows) {
        AppDriver.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    /**
     * The wait polls the activity's on-screen text until it contains the given text.
     */
    private static void waitForText(final Activity activity, final String text) {
        AppDriver.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /** The freight task (待支付运费) the owner pays for an order. */
    private static String freightTask(String orderId) {
        // The first task of the order whose itemName is "freight" is returned.
        for (Map<String, Object> task : BackendServer.store().tasks.values()) {
            if (orderId.equals(task.get("orderId")) && "freight".equals(task.get("itemName"))) {
                return (String) task.get("id");
            }
        }
        // A missing task fails the test and names the order.
        throw new AssertionError("no freight task of order " + orderId);
    }

    /** An order sent to ship S001, confirmed by both sides and reported by the ship (as in the 任务 tab's tests). */
    private static String reportedOrder() {
        // The cargo fields are shared by addCargo and sendOrder, so both requests describe the
        // same cargo.
        String cargo = "\"cargoName\":\"电煤\",\"cargoBigType\":\"bulk\",\"cargoType\":\"coal\",\"measure\":\"ton\","
                + "\"startPortNo\":\"P0001\",\"startPortData\":\"外高桥\",\"endPortNo\":\"P0002\",\"endPortData\":\"洋山\","
                + "\"tonTeu\":1000,\"price\":30,\"layStartDate\":\"2026-01-10\",\"layEndDate\":\"2026-01-12\"";
        String cargoId = (String) content(call("/o/cargo/addCargo", "{" + cargo + "}")).get("cargoId");
        // The order id returned here is used by every later step.
        String orderId = CargoApi.rush(cargoId, "S001", 1000, 30);
        // Asking for a code makes the backend issue one; CargoApi.lastVcode reads it back for the
        // specifyShip field.
        content(call("/o/cargo/getVcode?cargoId=" + cargoId + "&shipId=S001", null));
        content(call("/o/cargo/sendOrder", "{" + cargo + ",\"cargoId\":\"" + cargoId + "\",\"shipId\":\"S001\",\"orderId\":\""
                + orderId + "\",\"tons\":1000,\"specifyShip\":\"" + CargoApi.lastVcode(cargoId, "S001") + "\"}"));
        // After the ship accepts, the cargo side's unfinished task is the one that confirms the
        // order. If several match, the last one iterated wins.
        TaskApi.shipAccepts(orderId);
        String confirm = null;
        for (Map<String, Object> task : BackendServer.store().tasks.values()) {
            if (orderId.equals(task.get("orderId")) && "cargo".equals(task.get("fromUserRole")) && !Boolean.TRUE.equals(task.get("done"))) {
                confirm = (String) task.get("id");
            }
        }
        // The order is confirmed as the cargo side, using that task's id.
        content(call("/o/task/sure?orderId=" + orderId + "&orderPayId=" + confirm + "&role=cargo", null));
        // The ship's report is the step that creates the freight task found by freightTask.
        TaskApi.shipReports(orderId, 1000, 30000, 0, null);
        return orderId;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(String reply) {
        // Gson parses the reply into a raw Map, so nested objects come back as maps and numbers as
        // Double.
        Map<String, Object> map = new Gson().fromJson(reply, Map.class);
        // The whole reply is the assertion message, so a failure shows the backend's answer.
        assertEquals(reply, "Success", map.get("returnCode"));
        return (Map<String, Object>) map.get("content");
    }

    /** A request of the logged-in session to the backend (GET, or POST of JSON). */
    private static String call(String path, String json) {
        // The backend host is put before the path, and the session id of the logged-in user is
        // sent as Authorization.
        return fetch("http://api.freight.example" + path, json, GlobalApplication.getInstance().getUserData().getSessionId());
    }

    private static String encode(String text) {
        try {
            // UTF-8 is always supported, so the exception is not expected and is rethrown as an
            // assertion failure.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** GET, or POST of a JSON ({...}) or form body, with the session as Authorization when given. */
    private static String fetch(String url, String body, String session) {
        try {
            // Each call opens a new connection; nothing is shared between calls.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if (session != null) {
                http.setRequestProperty("Authorization", session);
            }
            if (body != null) {
                http.setDoOutput(true);
                // The content type is chosen by the body's first character: "{...}" is sent as
                // JSON, and anything else, such as bindAtBank's "sessionId=..." form, as
                // form-encoded.
                http.setRequestProperty("Content-Type", body.startsWith("{")
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // HttpURLConnection.getInputStream throws on an error status. That surfaces as an
            // AssertionError carrying the URL.
            InputStream in = http.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole reply is read in 4 KB chunks until the stream ends.
            for (int n; (n = in.read(buf)) > 0; ) {
                read.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8, so the Chinese text on pages and in replies compares
            // correctly.
            return new String(read.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
