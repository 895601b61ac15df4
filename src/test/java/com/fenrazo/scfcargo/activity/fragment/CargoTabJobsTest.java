/*
 * Tests the menu screen's cargo tab from a logged-in start against the in-process backend. Each
 * test seeds data either over HTTP with the app's session (`http`) or through `CargoApi`, then
 * checks both what the screens show and what the store holds. State passes between helpers and
 * tests in fields. `publishPlan` sets `cargoId` and `rushS001`, and `openSendDialog` also sets
 * `menu`, `selected` and `preview`, which the code-dialog tests read afterwards. `stored` and
 * `assertDemand` read the store under `BackendServer.LOCK`, and `stored` returns a copy. Views are
 * found by walking the decor view: `find` returns the first visible match, and `clickText` climbs
 * to the nearest ancestor with a click listener.
 */
package com.fenrazo.scfcargo.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.CargoApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.ContactPlatformActivity;
import com.fenrazo.common.activity.OrderTakingRecordActivity;
import com.fenrazo.common.activity.VisitCargoRecordActivity;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.cargo.PlanSelectedShipActivity;
import com.fenrazo.scfcargo.activity.cargo.PreviewPlanActivity;
import com.fenrazo.scfcargo.activity.cargo.SimpleFreightActivity;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The 请船 tab (J13, J20-J27), from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CargoTabJobsTest {

    // a plan cargo as the publishing screens post it
    private static final String PLAN = "{\"status\":\"published\",\"cargoName\":\"煤炭\",\"cargoBigType\":\"bulk\","
            + "\"cargoType\":\"coal\",\"measure\":\"ton\",\"startPortNo\":\"P0001\",\"startPortData\":\"上海 外高桥\","
            + "\"endPortNo\":\"P0004\",\"endPortData\":\"南通 狼山\",\"layStartDate\":\"2030-01-01\","
            + "\"layEndDate\":\"2030-01-05\",\"tonTeu\":5000,\"price\":30}";

    private MenuActivity menu;
    /**
     * The id the server gave the plan published by `publishPlan`. It addresses rushes, codes,
     * order requests and store lookups.
     */
    private String cargoId;
    /**
     * Set by `openSendDialog` so the code tests can check afterwards whether this screen and
     * `preview` are finishing.
     */
    private PlanSelectedShipActivity selected;
    private PreviewPlanActivity preview;

    /** J13: my published cargo with the ships that took it and their countdowns. */
    @Test
    public void browseMyCargoWithTheShipsThatTookIt() throws Exception {
        menu = AppDriver.startLoggedIn();
        // Two ships rush the cargo: S001 with 4000 and S002 with 0. Hence "接单 2 艘", while no ship
        // has read it yet.
        publishPlan("S001", "S002");
        String screen = AppDriver.screenText(menu);
        for (String seen : new String[]{"煤炭", "发布中", "上海 外高桥", "南通 狼山", "2030-01-01 ~ 2030-01-05",
                "看单 0 艘", "接单 2 艘", "取消发布", "长江001", "海鸿168", "1小时59分"}) {
            assertTrue(seen + " in " + screen, screen.contains(seen));
        }
        // The first countdown text is kept, and the test then polls until the shown text differs
        // from it.
        final String countdown = AppDriver.text(menu, R.id.tv_adapterOrderTaking_time);
        AppDriver.waitFor("the countdown to tick", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppDriver.text(menu, R.id.tv_adapterOrderTaking_time).equals(countdown);
            }
        });
    }

    /** J21: unpublish a cargo; the ships that took it are let go. */
    @Test
    public void unpublishCargo() throws Exception {
        menu = AppDriver.startLoggedIn();
        publishPlan("S001");
        clickText(menu, "取消发布");
        // Checks the dialog asks this question before pressing its submit button.
        confirm("是否取消发布该需求？");
        AppDriver.waitForToast("已取消发布");
        waitForText(menu, "暂停发布中");
        assertFalse(AppDriver.screenText(menu).contains("长江001"));
        assertFalse(AppDriver.screenText(menu).contains("取消发布"));
        // Unpublishing puts the stored status back to "edit".
        assertEquals("edit", stored(BackendServer.store().cargos, cargoId).get("status"));
    }

    /** J22: delete a cargo. */
    @Test
    public void deleteCargo() throws Exception {
        menu = AppDriver.startLoggedIn();
        publishPlan();
        AppDriver.click(menu, R.id.im_delete);
        confirm("是否删除该需求？");
        AppDriver.waitForToast("删除成功");
        waitForText(menu, "暂无货盘，点击右上角发布");
        // `stored` gives null once the cargo is gone from the store.
        assertNull(stored(BackendServer.store().cargos, cargoId));
    }

    /** J23: invite a shipper: the share chooser with the invitation and its working link. */
    @Test
    public void inviteAShipper() throws Exception {
        menu = AppDriver.startLoggedIn();
        openAddMenu().findViewById(R.id.choose_share).performClick();
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("张三诚意邀请您使用货运通，点击查看 http://www.freight.example/scfreight/view/invite/generate"
                + "?userName=%E5%BC%A0%E4%B8%89&mobile=13800000000", text);
        // With a null body `http` sends a GET. The invitation page must show the inviting user's
        // name.
        assertTrue(http(text.substring(text.indexOf("http")), null).contains("张三"));
    }

    /** J24: contact the platform through an adviser, and switch the floating call button off. */
    @Test
    public void contactThePlatformAndHideTheCallButton() throws Exception {
        menu = AppDriver.startLoggedIn();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu0_call).getVisibility());
        AppDriver.click(menu, R.id.menu0_call);
        ContactPlatformActivity contact = AppDriver.waitForScreen(ContactPlatformActivity.class);
        waitForText(contact, "李顾问");
        clickText(contact, "李顾问");
        AppDriver.type(contact, R.id.edit, "希望增加长江航线");
        // Ticking the checkbox before submitting is what hides the menu's floating call button.
        AppDriver.click(contact, R.id.checkbox);
        AppDriver.click(contact, R.id.btn);
        AppDriver.waitForToast("提交成功，顾问会尽快与您联系");
        assertTrue(contact.isFinishing());
        // The menu's button and the saved "isShowCall" flag are checked only after the contact
        // screen has gone through onPause and onStop.
        leave(contact);
        assertEquals(View.GONE, menu.findViewById(R.id.menu0_call).getVisibility());
        assertFalse(menu.getSharedPreferences("fenrazo", Activity.MODE_PRIVATE).getBoolean("isShowCall", true));
        // The last stored demand must name the chosen adviser, A002.
        assertDemand("contact", "希望增加长江航线", "A002", "13900000002");
        // and on again, from the "+" menu
        openAddMenu().findViewById(R.id.choose_contact_platform).performClick();
        ContactPlatformActivity again = AppDriver.waitForScreen(ContactPlatformActivity.class);
        // The checkbox opens unticked even while the button is hidden. Ticking it and going back
        // turns the button on again.
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
        AppDriver.click(again, R.id.checkbox);
        again.onBackPressed();
        leave(again);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu0_call).getVisibility());
    }

    /** With no advisers on the server, a demand to the platform goes out without one. */
    @Test
    public void contactThePlatformWithNoAdvisers() throws Exception {
        menu = AppDriver.startLoggedIn();
        synchronized (BackendServer.LOCK) {
            // With the adviser list cleared under the lock, the demand must go out with empty
            // adviser id and mobile.
            BackendServer.store().advisers.clear();
        }
        AppDriver.click(menu, R.id.menu0_call);
        ContactPlatformActivity contact = AppDriver.waitForScreen(ContactPlatformActivity.class);
        AppDriver.type(contact, R.id.edit, "希望增加长江航线");
        AppDriver.click(contact, R.id.btn);
        AppDriver.waitForToast("提交成功，顾问会尽快与您联系");
        assertTrue(contact.isFinishing());
        assertDemand("contact", "希望增加长江航线", "", "");
    }

    /** J20: a simple ship demand to an adviser. */
    @Test
    public void postASimpleDemandToAnAdviser() throws Exception {
        menu = AppDriver.startLoggedIn();
        openAddMenu().findViewById(R.id.choose_add_demand).performClick();
        SimpleFreightActivity demand = AppDriver.waitForScreen(SimpleFreightActivity.class);
        // Waits for the adviser list to load before tapping one by name.
        waitForText(demand, "赵顾问");
        assertTrue(AppDriver.screenText(demand).contains("暂不需要顾问服务"));
        clickText(demand, "赵顾问");
        AppDriver.type(demand, R.id.edit, "5000吨煤炭 上海到南通");
        AppDriver.click(demand, R.id.btn);
        AppDriver.waitForToast("提交成功，顾问会尽快与您联系");
        assertTrue(demand.isFinishing());
        assertDemand("cargoDemand", "5000吨煤炭 上海到南通", "A003", "13900000003");
    }

    /** J20, J24: an empty demand is refused before anything is sent. */
    @Test
    public void anEmptyDemandIsRefused() throws Exception {
        menu = AppDriver.startLoggedIn();
        openAddMenu().findViewById(R.id.choose_add_demand).performClick();
        SimpleFreightActivity demand = AppDriver.waitForScreen(SimpleFreightActivity.class);
        // Text of only spaces counts as an empty demand.
        AppDriver.type(demand, R.id.edit, "   ");
        AppDriver.click(demand, R.id.btn);
        AppDriver.waitForToast("请填写您的货盘信息");
        AppDriver.click(menu, R.id.menu0_call);
        ContactPlatformActivity contact = AppDriver.waitForScreen(ContactPlatformActivity.class);
        AppDriver.click(contact, R.id.btn);
        AppDriver.waitForToast("请填写您的需求，投诉及建议");
        // Neither screen closes, and nothing reaches the store.
        assertFalse(demand.isFinishing() || contact.isFinishing());
        synchronized (BackendServer.LOCK) {
            assertTrue(BackendServer.store().demands.isEmpty());
        }
    }

    /** J25: choose a ship that took the order and send it the order with the code. */
    @Test
    public void sendTheOrderToAShipThatTookIt() throws Exception {
        Dialog dialog = openSendDialog();
        dialog.findViewById(R.id.dialog_btnCode).performClick();
        AppDriver.waitForToast("验证码已发送至您的手机，请注意查收");
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText(CargoApi.lastVcode(cargoId, "S001"));
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("运单已发送，等待船方确认");
        // A sent order closes both the preview and the ship screen, and the cargo leaves the list.
        assertTrue(preview.isFinishing() && selected.isFinishing());
        waitForText(menu, "暂无货盘，点击右上角发布");
        Map<String, Object> order = stored(BackendServer.store().orders, rushS001);
        assertEquals("sended", order.get("status"));
        // 4000 is the amount S001 rushed with in `publishPlan`.
        assertEquals(4000.0, order.get("tons"));
    }

    /** J25: no code is refused by the screen, a wrong one by the server; the order stays unsent. */
    @Test
    public void aMissingOrWrongCodeIsRefused() throws Exception {
        Dialog dialog = openSendDialog();
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("请输入验证码");
        dialog.findViewById(R.id.dialog_btnCode).performClick();
        AppDriver.waitForToast("验证码已发送至您的手机，请注意查收");
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        String wrong = "000000".equals(CargoApi.lastVcode(cargoId, "S001")) ? "111111" : "000000";
        ((EditText) dialog.findViewById(R.id.dialog_et)).setText(wrong);
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("验证码错误或已过期");
        assertFalse(preview.isFinishing());
        // After the refused code the order is still only rushed.
        assertEquals("rushed", stored(BackendServer.store().orders, rushS001).get("status"));
    }

    /** J26: who read a cargo is for VIP members only; the seeded user is refused by the app. */
    @Test
    public void readersAreForVipOnly() throws Exception {
        menu = AppDriver.startLoggedIn();
        publishPlan();
        // S002 reads the cargo, so the list shows "看单 1 艘" after the refresh.
        CargoApi.shipReads(cargoId, "S002");
        refresh();
        clickText(menu, "看单 1 艘");
        AppDriver.waitForToast("VIP用户才可以查看数据详情");
        // The app refuses before starting any screen.
        assertNull(Device.nextStarted());
    }

    /** J26: a VIP member sees who read the cargo. */
    @Test
    public void aVipSeesWhoReadTheCargo() throws Exception {
        LoginActivity login = AppDriver.startToLogin();
        synchronized (BackendServer.LOCK) {
            // The stored user is made a VIP before logging in, under the lock. `logIn` then sets
            // `menu`.
            BackendServer.store().userByName(AppDriver.MOBILE).isVip = "yes";
        }
        logIn(login);
        publishPlan();
        CargoApi.shipReads(cargoId, "S002");
        refresh();
        clickText(menu, "看单 1 艘");
        VisitCargoRecordActivity visits = AppDriver.waitForScreen(VisitCargoRecordActivity.class);
        waitForText(visits, "李船东(海鸿168)");
        assertTrue(AppDriver.screenText(visits).contains("13900000011"));
    }

    /**
     * J27: the rush records of a cargo whose order went to a ship that let it lapse, and that
     * order's page.
     */
    @Test
    public void rushRecordsAndAnOrdersPage() throws Exception {
        menu = AppDriver.startLoggedIn();
        publishPlan("S001", "S002");
        // Fetches a fresh code, then sends the order over HTTP with that code in specifyShip.
        http("/o/cargo/getVcode?cargoId=" + cargoId + "&shipId=S001", null);
        http("/o/cargo/sendOrder", "{\"cargoId\":\"" + cargoId + "\",\"shipId\":\"S001\",\"orderId\":\"" + rushS001
                + "\",\"specifyShip\":\"" + CargoApi.lastVcode(cargoId, "S001") + "\"}");
        synchronized (BackendServer.LOCK) {
            // the ship lets the day it has to confirm the waybill pass
            for (Map<String, Object> task : BackendServer.store().tasks.values()) {
                if (rushS001.equals(task.get("orderId"))) {
                    task.put("expireTime", 1L);
                }
            }
        }
        refresh();
        clickText(menu, "接单 2 艘");
        OrderTakingRecordActivity records = AppDriver.waitForScreen(OrderTakingRecordActivity.class);
        waitForText(records, "海鸿168");
        assertTrue(AppDriver.screenText(records).contains("长江001"));
        // Taps the first visible 查看 in the records list.
        clickText(records, "查看");
        DetailedOrderWebActivity page = AppDriver.waitForScreen(DetailedOrderWebActivity.class);
        assertEquals("详细运单", Device.titleOf(page));
        WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
        // The order page loads its server URL with this order's id and the cargo role, and the
        // same URL is fetched below to check its content.
        assertEquals("http://api.freight-app.example:80/o/order/info?oid=" + rushS001 + "&role=cargo",
                shadowOf(web).getLastLoadedUrl());
        String html = http(shadowOf(web).getLastLoadedUrl(), null);
        assertTrue(html, html.contains("长江001") && html.contains("运单超时未确认"));
    }

    // ----- helpers -----

    private String rushS001;

    /** Publishes a plan cargo through the server, lets these ships take it and pulls the list down. */
    private void publishPlan(String... ships) throws Exception {
        // The plan is posted as the JSON in PLAN, and `content.cargoId` in the reply becomes
        // `cargoId`.
        Map<?, ?> reply = new Gson().fromJson(http("/o/cargo/addPlanCargo", PLAN), Map.class);
        cargoId = (String) ((Map<?, ?>) reply.get("content")).get("cargoId");
        for (String ship : ships) {
            // S001 rushes with 4000 and every other ship with 0, and only S001's order id is kept.
            // With no ships, `rushS001` stays unset.
            String orderId = CargoApi.rush(cargoId, ship, ship.equals("S001") ? 4000 : 0, 28);
            if (ship.equals("S001")) {
                rushS001 = orderId;
            }
        }
        refresh();
    }

    /** Pulls the cargo list down and waits for its reload. */
    private void refresh() {
        final SmartRefreshLayout layout = (SmartRefreshLayout) menu.findViewById(R.id.menu0_smartrefresh);
        // `autoRefresh` must report that it started. The wait then ends when the layout's state is
        // back to None.
        assertTrue(layout.autoRefresh());
        AppDriver.waitFor("the cargo list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getState() == RefreshState.None;
            }
        });
        Device.idle();
    }

    /** J25 up to the code dialog: tap the ship in the list, preview the order, 选定船舶. */
    private Dialog openSendDialog() throws Exception {
        // Starts the app itself, so tests using this helper do not log in first.
        menu = AppDriver.startLoggedIn();
        publishPlan("S001");
        clickText(menu, "长江001");
        selected = AppDriver.waitForScreen(PlanSelectedShipActivity.class);
        // The ship screen shows the 4000 tons S001 rushed with.
        waitForText(selected, "4000吨");
        String ship = AppDriver.screenText(selected);
        assertTrue(ship, ship.contains("李船东") && ship.contains("13900000011") && ship.contains("长江001"));
        AppDriver.click(selected, R.id.btn_preview);
        preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        final WebView web = find(preview.getWindow().getDecorView(), WebView.class, null);
        AppDriver.waitFor("the preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until HTML has been loaded into the preview's WebView and names the ship.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("长江001");
            }
        });
        clickText(preview, "选定船舶");
        Dialog dialog = AppDriver.waitForDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("确定船舶信息发送给对方"));
        return dialog;
    }

    private void logIn(final LoginActivity login) {
        AppDriver.waitFor("the server key", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Typing waits until the server's public key is saved in "rsa_key", since logging
                // in needs it.
                return login.getSharedPreferences("rsa_key", Activity.MODE_PRIVATE).contains("serverPubKey");
            }
        });
        AppDriver.type(login, R.id.loginName, AppDriver.MOBILE);
        AppDriver.type(login, R.id.password, AppDriver.PASSWORD);
        AppDriver.click(login, R.id.login_btn);
        menu = AppDriver.waitForScreen(MenuActivity.class);
    }

    /** The screen goes out of sight (its onPause and onStop), as when it closes. */
    private static void leave(Activity activity) {
        // Calls only onPause and onStop, then runs the queue; the activity is not destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        Device.idle();
    }

    private Dialog openAddMenu() {
        AppDriver.click(menu, R.id.top_btn1);
        return AppDriver.waitForDialog();
    }

    /** Confirms the shown CommonDialog with this question. */
    private static void confirm(String question) {
        // The dialog shown now must contain this question; its dialog_submit is then pressed.
        Dialog dialog = AppDriver.waitForDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains(question));
        dialog.findViewById(R.id.dialog_submit).performClick();
    }

    private static void waitForText(final Activity activity, final String text) {
        AppDriver.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /** Taps the row or button showing this text (the nearest view with a click listener). */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), TextView.class, text);
        assertTrue("no " + text + " on " + AppDriver.screenText(activity), view != null);
        // Climbs from the text to the first ancestor with a click listener, such as a list row
        // around a label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Device.idle();
    }

    /**
     * Depth-first and first match wins. Only the matching view's own visibility is checked, not
     * its parents'. A non-null `text` needs a TextView type, since the view is cast to TextView
     * for the comparison.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the most recent demand in the store. Every demand from these screens is expected
     * to carry roleCode "cargo".
     */
    private static void assertDemand(String type, String content, String advisorId, String advisorMobile) {
        synchronized (BackendServer.LOCK) {
            List<Map<String, Object>> demands = BackendServer.store().demands;
            Map<String, Object> demand = demands.get(demands.size() - 1);
            assertEquals(type, demand.get("demandType"));
            assertEquals(content, demand.get("content"));
            assertEquals(advisorId, demand.get("advisorId"));
            assertEquals(advisorMobile, demand.get("advisorMobile"));
            assertEquals("cargo", demand.get("roleCode"));
        }
    }

    /**
     * Returns a copy of the record taken under the lock, or null when no record has this id.
     */
    private static Map<String, Object> stored(Map<String, Map<String, Object>> records, String id) {
        synchronized (BackendServer.LOCK) {
            Map<String, Object> record = records.get(id);
            return record == null ? null : new HashMap<String, Object>(record);
        }
    }

    /** A request with the app's session, as its own client sends it (JSON body: POST). */
    private static String http(String path, String json) throws Exception {
        // A full URL is used as given; a path gets the API base in front. Without JSON the request
        // stays a GET.
        Request.Builder request = new Request.Builder()
                .url(path.startsWith("http") ? path : "http://api.freight.example" + path)
                .addHeader("Authorization", GlobalApplication.getInstance().getUserData().getSessionId());
        if (json != null) {
            request.post(RequestBody.create(ApiClient.jsonType, json));
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
