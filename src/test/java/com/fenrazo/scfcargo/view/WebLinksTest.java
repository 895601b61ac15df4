package com.fenrazo.scfcargo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import backend.BackendServer;
import backend.CargoApi;
import backend.TaskApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.PostActivity;
import com.fenrazo.common.activity.wallet.FirstSetPayPasswordActivity;
import com.fenrazo.common.activity.wallet.GeneralPayActivity;
import com.fenrazo.common.activity.wallet.SetPayPasswordActivity;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.activity.cargo.BindRechargecardcardActivity;
import com.fenrazo.scfcargo.activity.cargo.EditFreightActivity;
import com.fenrazo.scfcargo.activity.cargo.FreightWebActivity;
import com.fenrazo.scfcargo.activity.cargo.ShipMonitorActivity;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * MyX5WebView's app links: each page the backend stand-in serves is fetched as the screen's web
 * view would load it (Robolectric's WebView loads nothing), and the link a person taps is handed
 * to the web view's own client (shouldOverrideUrlLoading). Each link opens its screen with the
 * extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    @Before
    public void trustHttps() {
        HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.trustingSocketFactory());
    }

    // ----- the order page (DetailedOrderWebActivity) -----

    /** tel: the ship master's phone opens the dialer. */
    @Test
    public void phoneLinkDials() {
        AppDriver.startLoggedIn();
        String orderId = rushedOrder();
        String phone = (String) BackendServer.store().orders.get(orderId).get("masterPhone");
        Activity page = orderPage(orderId);
        tap(page, link(page(page), phone));
        Intent dial = Device.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /** scf://payFreight: the pay screen on the freight's wallet record. */
    @Test
    public void payFreightLinkOpensPayment() {
        AppDriver.startLoggedIn();
        String orderId = orderToPay();
        Activity page = orderPage(orderId);
        tap(page, link(page(page), "支付运费"));
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        assertEquals(walletOf(orderId), pay.getIntent().getStringExtra("walletId"));
        assertEquals("订单信息", pay.getIntent().getStringExtra("title"));
    }

    /** scf://setPayPassword (no pay password yet): the password screen replaces the page. */
    @Test
    public void setPayPasswordLinkOpensPasswordScreen() {
        AppDriver.startLoggedIn();
        Activity page = orderPage(orderToPay());
        tap(page, link(page(page), "设置支付密码"));
        AppDriver.waitForScreen(SetPayPasswordActivity.class);
        assertTrue(page.isFinishing());
    }

    /** scf://bindCard (no card yet): the card binding screen, in its plain (not first-time) form. */
    @Test
    public void bindCardLinkOpensBinding() {
        AppDriver.startLoggedIn();
        Activity page = orderPage(orderToPay());
        tap(page, link(page(page), "绑定充值卡"));
        BindRechargecardcardActivity bind = AppDriver.waitForScreen(BindRechargecardcardActivity.class);
        assertEquals("bindCard", bind.getIntent().getStringExtra("firstin_activity"));
    }

    /** scf://saveBeef: the appeal screen for the order, on the cargo side. */
    @Test
    public void appealLinkOpensAppeal() {
        AppDriver.startLoggedIn();
        String orderId = orderToPay();
        Activity page = orderPage(orderId);
        tap(page, link(page(page), "申诉"));
        PostActivity appeal = AppDriver.waitForScreen(PostActivity.class);
        assertEquals(orderId, appeal.getIntent().getStringExtra("freightId"));
        assertEquals("cargo", appeal.getIntent().getStringExtra("mTag"));
    }

    // ----- the old freight page (FreightWebActivity, which nothing in the app starts) -----

    /** hy: the choice of history or present position, then the ship monitor on its address. */
    @Test
    public void monitorLinkOpensShipMonitor() {
        AppDriver.startLoggedIn();
        String orderId = rushedOrder();
        Activity page = freightPage(orderId);
        tap(page, link(page(page), "船舶监控"));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("历史轨迹", choices.getAdapter().getItem(0));
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShipMonitorActivity monitor = AppDriver.waitForScreen(ShipMonitorActivity.class);
        assertEquals("http://api.freight.example/scfreight/view/monitor?flag=1&freightId=" + orderId,
                monitor.getIntent().getStringExtra("url"));
        assertEquals("船舶监控", monitor.getIntent().getStringExtra("title"));
    }

    /** scf://editFreight: the cargo form on the order's cargo, its id a long as the form reads it. */
    @Test
    public void editFreightLinkOpensCargoForm() {
        AppDriver.startLoggedIn();
        String orderId = rushedOrder();
        Activity page = freightPage(orderId);
        tap(page, link(page(page), "修改货盘"));
        EditFreightActivity form = AppDriver.waitForScreen(EditFreightActivity.class);
        String cargoId = (String) BackendServer.store().orders.get(orderId).get("cargoId");
        assertEquals(Long.parseLong(cargoId), form.getIntent().getLongExtra("cargoId", 0));
    }

    // ----- the bank's card binding pages (BindRechargecardcardActivity) -----

    /** scf://finishActivity after a first binding: the first pay password screen, the binding closes. */
    @Test
    public void finishLinkAfterFirstBindingOpensFirstPassword() {
        AppDriver.startLoggedIn();
        Activity bind = firstBinding();
        tap(bind, link(bindResult(bind), "完成"));
        AppDriver.waitForScreen(FirstSetPayPasswordActivity.class);
        assertTrue(bind.isFinishing());
    }

    /** scf://goToBindCardActivityNoParam: a new binding screen replaces this one. */
    @Test
    public void bindAgainLinkReplacesBinding() {
        AppDriver.startLoggedIn();
        Activity bind = firstBinding();
        tap(bind, link(bindResult(bind), "继续绑卡"));
        BindRechargecardcardActivity again = AppDriver.waitForScreen(BindRechargecardcardActivity.class);
        assertEquals("bindCard", again.getIntent().getStringExtra("firstin_activity"));
        assertTrue(bind.isFinishing());
    }

    // ----- helpers -----

    /** The order page as the task lists open it. */
    private static Activity orderPage(String orderId) {
        return Device.start(new Intent(app(), DetailedOrderWebActivity.class).putExtra("title", "详细运单")
                .putExtra("url", "/o/order/info?oid=" + orderId + "&role=cargo"));
    }

    /** The old freight page: FreightWebActivity reads freightId as a long and a title. */
    private static Activity freightPage(String orderId) {
        return Device.start(new Intent(app(), FreightWebActivity.class).putExtra("freightId", Long.parseLong(orderId))
                .putExtra("title", "运单信息"));
    }

    /** The binding screen as BindHintActivity1 opens it the first time. */
    private static Activity firstBinding() {
        return Device.start(new Intent(app(), BindRechargecardcardActivity.class).putExtra("firstin_activity", "firstin_activity"));
    }

    /** The bank's binding form filled in and sent as the web view would; the result page it leads to. */
    private static String bindResult(Activity bind) {
        String form = page(bind);
        Matcher session = Pattern.compile("name=\"sessionId\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(form, session.find());
        String done = fetch("https://wallet-host.example/p/pinganpay/autoJumpBindCard/submit", "sessionId=" + session.group(1)
                + "&plantBankId=ICBC&accNo=6222021001000000001&accName=%E5%BC%A0%E4%B8%89&mobile=" + AppDriver.MOBILE, null);
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(done);
        assertTrue(done, next.find());
        return fetch("https://wallet-host.example" + next.group(1).replace("&amp;", "&"), null, null);
    }

    private static WebView webView(View view) {
        if (view instanceof MyX5WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen's web view shows: its last URL fetched with the headers it was given. */
    private static String page(Activity screen) {
        final WebView web = webView(screen.getWindow().getDecorView());
        AppDriver.waitFor("the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        return fetch(shadowOf(web).getLastLoadedUrl(), null, headers == null ? null : headers.get("Authorization"));
    }

    /** The href of the link that shows this text. */
    private static String link(String html, String text) {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(text)).matcher(html);
        assertTrue("no link " + text + " in " + html, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** A person taps the link: the web view's own client decides. */
    private static void tap(Activity screen, String href) {
        WebView web = webView(screen.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        Device.idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The seeded owner's cargo, taken by ship S001. */
    private static String rushedOrder() {
        Map<String, Object> cargo = new HashMap<String, Object>();
        cargo.put("cargoName", "电煤");
        cargo.put("startPortData", "外高桥");
        cargo.put("endPortData", "洋山");
        cargo.put("tonTeu", 1000);
        return CargoApi.rush(CargoApi.published(AppDriver.MOBILE, cargo), "S001", 1000, 30);
    }

    /** An order sent, confirmed by both sides and reported by the ship; the owner asked to pay it. */
    private static String orderToPay() {
        String orderId = rushedOrder();
        String cargoId = (String) BackendServer.store().orders.get(orderId).get("cargoId");
        call("/o/cargo/getVcode?cargoId=" + cargoId + "&shipId=S001", null);
        call("/o/cargo/sendOrder", "{\"cargoName\":\"电煤\",\"cargoId\":\"" + cargoId + "\",\"shipId\":\"S001\",\"orderId\":\""
                + orderId + "\",\"tons\":1000,\"price\":30,\"specifyShip\":\"" + CargoApi.lastVcode(cargoId, "S001") + "\"}");
        TaskApi.shipAccepts(orderId);
        call("/o/task/sure?orderId=" + orderId + "&orderPayId=" + ownTask(orderId) + "&role=cargo", null);
        TaskApi.shipReports(orderId, 980, 29400, 2, null);
        call("/o/task/pay?orderPayId=" + ownTask(orderId), null);
        return orderId;
    }

    private static String ownTask(String orderId) {
        for (Map<String, Object> task : BackendServer.store().tasks.values()) {
            if (orderId.equals(task.get("orderId")) && "cargo".equals(task.get("fromUserRole")) && !Boolean.TRUE.equals(task.get("done"))) {
                return (String) task.get("id");
            }
        }
        throw new AssertionError("no open task of order " + orderId);
    }

    private static String walletOf(String orderId) {
        for (Map<String, Object> wallet : BackendServer.store().wallets.values()) {
            if (orderId.equals(wallet.get("orderId"))) {
                return (String) wallet.get("id");
            }
        }
        throw new AssertionError("no wallet record of order " + orderId);
    }

    /** A request of the logged-in session to the backend (GET, or POST of JSON); it must succeed. */
    private static void call(String path, String json) {
        String reply = fetch("http://api.freight.example" + path, json, GlobalApplication.getInstance().getUserData().getSessionId());
        assertTrue(reply, reply.contains("\"returnCode\":\"Success\""));
    }

    private static String fetch(String url, String body, String session) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if (session != null) {
                http.setRequestProperty("Authorization", session);
            }
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", body.startsWith("{")
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                OutputStream out = http.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
