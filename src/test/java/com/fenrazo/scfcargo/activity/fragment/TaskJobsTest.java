/*
 * Robolectric tests that drive the task tab from a logged-in start. Each test seeds orders first,
 * through HTTP requests to the backend and TaskApi's ship-side hooks, then opens the tab, waits
 * for the list to hold the expected rows, taps views, and checks the screens and the backend
 * store. Orders are built by sentOrder and reportedOrder on top of call, content and fetch. Lists
 * are reached through openTasks or finishedList, which use page and waitForRows. Rows are found
 * and tapped by their visible text with rowView, row and clickText. Ids passed between requests
 * come from ownTask, which reads the store directly.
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
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.CargoApi;
import backend.TaskApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.PicturePreviewActivity;
import com.fenrazo.common.activity.wallet.GeneralPayActivity;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;
import com.fenrazo.scfcargo.activity.order.OptListWebActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * J32-J37: the 任务 tab (tasks in progress, finished orders, an order's page, confirming,
 * cancelling and paying), from the app's start against the backend stand-in. The ship side is
 * played by TaskApi's hooks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TaskJobsTest {

    // ----- the jobs -----

    /** J32: a waybill the ship accepted waits for the owner, with its countdown and buttons. */
    @Test
    public void browseTasksInProgress() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        // The single row is found by its status text, so the assertions below do not depend on the
        // row's position.
        List<String> row = row(openTasks(menu, 1), "待确认运单");
        assertEquals(orderId + "(大宗散货.电煤)", row.get(0));
        assertTrue(row.toString(), row.contains("外高桥") && row.contains("洋山") && row.contains("2026-01-10 ~ 2026-01-12"));
        // The countdown is read as the text right after its label, and it must start just under 24
        // hours.
        assertTrue(row.toString(), row.contains("剩余时间：") && row.get(row.indexOf("剩余时间：") + 1).startsWith("23小时59分"));
        assertTrue(row.toString(), row.contains("确认运单") && row.contains("取消运单"));
    }

    /** J33: an ended order with its history; a history link opens its page. */
    @Test
    public void browseFinishedOrders() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        // The cancel goes straight to the backend with the owner's open task id, so the
        // in-progress list is expected empty before the finished tab is opened.
        content(call("/o/task/cancel?orderId=" + orderId + "&orderPayId=" + ownTask(orderId), null));
        openTasks(menu, 0);
        RecyclerView list = finishedList(menu, 1);
        List<String> row = Device.texts(list.getChildAt(0));
        assertEquals(orderId, row.get(0));
        assertTrue(row.toString(), row.contains("电煤") && row.contains("1000吨") && row.contains("外高桥~洋山") && row.contains("30元/吨"));
        // The finished row lists the order's history: the ship's accept, the owner's send and the
        // owner's cancel.
        assertTrue(row.toString(), row.contains("船方接单") && row.contains("货方发送运单") && row.contains("货方取消运单"));

        clickText(list.getChildAt(0), "查看");
        OptListWebActivity page = AppDriver.waitForScreen(OptListWebActivity.class);
        // The opened page is refetched with its session header, so the cancelled state is checked
        // in the served HTML.
        assertTrue(pageOf(page).contains("运单已取消"));
    }

    /** J34: tapping a task opens the order's page, loaded with the session. */
    @Test
    public void viewOrderPage() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        RecyclerView list = openTasks(menu, 1);
        // A tap on the row's layout, not on a button, opens the read-only page; its title differs
        // from the one the confirm button opens in J35.
        list.getChildAt(0).findViewById(R.id.freight_task_layout_1).performClick();
        DetailedOrderWebActivity page = AppDriver.waitForScreen(DetailedOrderWebActivity.class);
        assertEquals("详细运单", Device.titleOf(page));
        String html = pageOf(page);
        assertTrue(html, html.contains("<td>" + orderId + "</td>") && html.contains("长江001") && html.contains("船方已确认，等待货方确认运单"));
    }

    /** J35: acknowledge a tip, then confirm the waybill on its page. */
    @Test
    public void acknowledgeTipAndConfirmWaybill() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        TaskApi.tip(orderId, "船舶已到达装货港");
        // Two rows are expected, the waybill awaiting confirmation and the tip.
        RecyclerView list = openTasks(menu, 2);
        clickText(rowView(list, "船舶已到达装货港"), "确定");
        AppDriver.waitForToast("已确认");
        // Acknowledging removes the tip row and leaves only the waybill.
        waitForRows(list, 1);

        clickText(rowView(list, "待确认运单"), "确认运单");
        DetailedOrderWebActivity page = AppDriver.waitForScreen(DetailedOrderWebActivity.class);
        assertEquals("详细运单及合同", Device.titleOf(page));
        // On this screen the top text view is the confirm control, and it asks through a dialog
        // first.
        AppDriver.click(page, R.id.top_text);
        Dialog dialog = AppDriver.waitForDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("是否确认运单?"));
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("运单已确认");
        // A successful confirm closes the page, and the backend moves the order on to
        // transporting.
        assertTrue(page.isFinishing());
        assertEquals("transporting", order(orderId).get("status"));
    }

    /** J36: cancel a waybill from its row; the list empties and the cargo is open again. */
    @Test
    public void cancelWaybill() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        RecyclerView list = openTasks(menu, 1);
        clickText(list.getChildAt(0), "取消运单");
        Dialog dialog = AppDriver.waitForDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("是否取消运单？"));
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("运单已取消");
        waitForRows(list, 0);
        assertEquals("canceled", order(orderId).get("status"));
        // Cancelling also reopens the order's cargo, read through the order's cargoId.
        assertEquals("published", BackendServer.store().cargos.get(order(orderId).get("cargoId")).get("status"));
    }

    /** J37: pay the reported freight: the report, the amount, then the pay screen on the new wallet record. */
    @Test
    public void payFreight() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = reportedOrder();
        clickText(openTasks(menu, 1).getChildAt(0), "支付运费");
        Dialog dialog = AppDriver.waitForDialog();
        List<String> texts = Device.texts(dialog.getWindow().getDecorView());
        // The report gives 29400 plus 980 of demurrage (0.5 per ton per day × 980 t × 2 days), so
        // the total shown is 30380.0.
        assertTrue(texts.toString(), texts.contains("0.5 元/吨·天") && texts.contains("980") && texts.contains("29400")
                && texts.contains("30380.0") && texts.contains("查看单证"));
        ((EditText) dialog.findViewById(R.id.dialog_et_payCost)).setText("30380");
        // The entered amount equals the report's total, so the dialog goes on to create a wallet
        // record instead of showing the mismatch dialog.
        dialog.findViewById(R.id.dialog_submit2).performClick();
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        // The pay screen gets only the wallet id as an extra, and the amount and order are checked
        // on the stored record.
        Map<String, Object> wallet = BackendServer.store().wallets.get(pay.getIntent().getStringExtra("walletId"));
        assertEquals(30380.0, (Double) wallet.get("totalFee"), 0.001);
        assertEquals(orderId, wallet.get("orderId"));
        assertEquals("支付", Device.titleOf(pay));
    }

    // ----- the rules they rest on -----

    /** Buttons by task type and status: only the owner's own tasks have them. */
    @Test
    public void buttonsFollowTaskTypeAndStatus() {
        MenuActivity menu = AppDriver.startLoggedIn();
        sentOrder();
        String accepted = sentOrder();
        TaskApi.shipAccepts(accepted);
        TaskApi.tip(accepted, "请注意装货时间");
        String confirmed = sentOrder();
        TaskApi.shipAccepts(confirmed);
        content(call("/o/task/sure?orderId=" + confirmed + "&orderPayId=" + ownTask(confirmed) + "&role=cargo", null));
        reportedOrder();
        // Five rows: one order the ship has not accepted, one accepted waybill plus its tip, one
        // confirmed order awaiting the ship's report, and one reported order awaiting payment.
        RecyclerView list = openTasks(menu, 5);

        List<String> shipToConfirm = row(list, "待船方确认运单");
        assertTrue(shipToConfirm.contains("剩余时间："));
        // Rows waiting on the ship show a countdown but no owner buttons.
        assertFalse(shipToConfirm.contains("确认运单") || shipToConfirm.contains("取消运单"));
        assertTrue(row(list, "待确认运单").containsAll(Arrays.asList("剩余时间：", "确认运单", "取消运单")));
        List<String> tip = row(list, "请注意装货时间");
        assertTrue(tip.contains("确定") && !tip.contains("剩余时间："));
        List<String> shipReport = row(list, "待船方申报运费");
        // The report is the ship's job, so the owner's row has neither the report button nor a
        // countdown.
        assertFalse(shipReport.contains("申报运费") || shipReport.contains("剩余时间："));
        List<String> freight = row(list, "待支付运费");
        assertTrue(freight.contains("支付运费") && !freight.contains("取消运单"));
    }

    /** A waybill's countdown runs out: the row goes without a reload, and the server closes the order. */
    @Test
    public void expiredWaybillLeavesTheList() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        // The owner's task is set to expire 3000 ms from now, so the row opens showing between 0
        // and 3 seconds.
        BackendServer.store().tasks.get(ownTask(orderId)).put("expireTime", System.currentTimeMillis() + 3000);
        RecyclerView list = openTasks(menu, 1);
        assertTrue(row0(list).toString(), row0(list).get(row0(list).indexOf("剩余时间：") + 1).matches("[0-3]秒"));
        // The list empties with no new request, so the row is removed on the client when its
        // countdown ends.
        waitForRows(list, 0);
        // The expired status is checked only after this list request, so the test relies on the
        // server closing the order while it builds the list.
        call("/o/task/taskList?type=1&pageNo=1&pageSize=5&role=cargo", null);
        assertEquals("expired", order(orderId).get("status"));
    }

    /** No amount, or one other than the report's total, pays nothing. */
    @Test
    public void amountOtherThanTheReportIsRefused() {
        MenuActivity menu = AppDriver.startLoggedIn();
        reportedOrder();
        clickText(openTasks(menu, 1).getChildAt(0), "支付运费");
        Dialog payDialog = AppDriver.waitForDialog();
        // Submitting with the amount still empty gives a toast and opens no further dialog.
        payDialog.findViewById(R.id.dialog_submit2).performClick();
        AppDriver.waitForToast("请输入支付金额");

        ((EditText) payDialog.findViewById(R.id.dialog_et_payCost)).setText("30000");
        // 30000 differs from the reported 30380, so a second dialog states the mismatch.
        payDialog.findViewById(R.id.dialog_submit2).performClick();
        Dialog mismatch = AppDriver.waitForDialog();
        assertTrue(Device.texts(mismatch.getWindow().getDecorView()).contains("你输入的金额和船方要求的金额不一致"));
        // Earlier toasts are cleared, so the wait below can only be met by a toast raised after
        // the mismatch dialog's button.
        ShadowToast.reset();
        mismatch.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("你输入的金额和船方要求的金额不一致");
        assertTrue(BackendServer.store().wallets.isEmpty());
        // Neither a wallet record nor a started activity may result from a refused amount.
        assertNull(Device.nextStarted());
    }

    /** A task's photo: the row's upload link, the picked picture, its preview with the task's ids, the upload. */
    @Test
    public void uploadTaskPhoto() throws Exception {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        clickText(openTasks(menu, 1).getChildAt(0), "上传图片");
        // The picker is read from the menu activity's started-for-result queue, which is also
        // where the result is delivered back.
        Intent picker = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File photo = new File(menu.getCacheDir(), "photo.png");
        // A real 64×48 PNG is written to the cache dir, so the preview has a decodable picture to
        // load.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        PicturePreviewActivity preview = AppDriver.waitForScreen(PicturePreviewActivity.class);
        assertEquals(orderId, preview.getIntent().getStringExtra("orderId"));
        // The preview carries both ids of the task whose row was tapped, and the upload attaches
        // the file to that order.
        assertEquals(ownTask(orderId), preview.getIntent().getStringExtra("orderPayId"));
        AppDriver.click(preview, R.id.picturepreview_upload);
        AppDriver.waitForToast("上传成功");
        assertEquals(1, ((List<?>) order(orderId).get("files")).size());
    }

    // ----- helpers -----

    /** The 任务 tab, once its list of tasks in progress shows this many rows. */
    private static RecyclerView openTasks(final MenuActivity menu, int rows) {
        // The bottom navigation item opens the task tab; it is clicked again on every call.
        AppDriver.click(menu, R.id.navigation_menu2);
        RecyclerView list = page(menu, TaskListFragment.class);
        waitForRows(list, rows);
        return list;
    }

    /** The 已结束 tab, once it shows this many rows. */
    private static RecyclerView finishedList(MenuActivity menu, int rows) {
        // The tab layout's first child holds the tabs, and its second tab is the finished list.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        RecyclerView list = page(menu, FinishedFreightListFragment.class);
        waitForRows(list, rows);
        return list;
    }

    /**
     * Polls the menu's fragments for the task tab, and within its child fragments for a page of
     * the given type whose view exists. It then returns that page's RecyclerView and waits until
     * one is found.
     */
    private static RecyclerView page(final MenuActivity menu, final Class<? extends Fragment> type) {
        // A one-element array lets the anonymous Callable store the list it finds.
        final RecyclerView[] list = new RecyclerView[1];
        AppDriver.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment tab : menu.getSupportFragmentManager().getFragments()) {
                    if (tab instanceof TaskTabFragment) {
                        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                            // Pages without a view yet are skipped. If several of the type match,
                            // the last one wins.
                            if (type.isInstance(page) && page.getView() != null) {
                                list[0] = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
                            }
                        }
                    }
                }
                return list[0] != null;
            }
        });
        return list[0];
    }

    /**
     * Waits until the adapter and the laid-out children both number rows. The tall screen set by
     * the class config gives room for every row, and callers then use getChildAt freely.
     */
    private static void waitForRows(final RecyclerView list, final int rows) {
        AppDriver.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter count would pass before layout; only the child count could pass
                // on stale views.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    /**
     * The first laid-out row's texts; it is called again for each use, so every read sees the
     * current countdown.
     */
    private static List<String> row0(RecyclerView list) {
        return Device.texts(list.getChildAt(0));
    }

    /** The row whose status text is this. */
    private static View rowView(RecyclerView list, String status) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.freight_task_status)).getText().toString().equals(status)) {
                return list.getChildAt(i);
            }
        }
        // No row with exactly this status text fails the test at once instead of waiting.
        throw new AssertionError("no row " + status);
    }

    private static List<String> row(RecyclerView list, String status) {
        return Device.texts(rowView(list, status));
    }

    /** Taps the visible view under root that shows this text. */
    private static void clickText(View root, String text) {
        // A match needs the same exact text on a shown TextView. The tap is followed by an idle,
        // so the work it posts runs before the caller continues.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            Device.idle();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                // Descends into the first child whose texts contain the text, with no
                // backtracking. A hidden match in that child ends in the failure below even if a
                // later child shows it.
                if (Device.texts(child).contains(text)) {
                    clickText(child, text);
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** What the screen's web view shows: its last URL fetched with the headers it was given. */
    private static String pageOf(Activity activity) {
        // The web view is taken as the first child of the screen's frame container.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.fl_id)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the order info path is accepted, so the refetch below hits the page the screen
        // loaded.
        assertTrue(url, url.startsWith("http://api.freight-app.example:80/o/order/info?oid="));
        // The refetch reuses the Authorization header the web view was given, so it checks what
        // that session is served.
        return fetch(url, null, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    private static Map<String, Object> order(String orderId) {
        return BackendServer.store().orders.get(orderId);
    }

    /** The owner's open task of an order (its orderPayId). */
    private static String ownTask(String orderId) {
        // Returns the first matching task in the store's iteration order.
        for (Map<String, Object> task : BackendServer.store().tasks.values()) {
            // Only the owner's tasks not marked done count. A ship-side task or an already handled
            // one is skipped.
            if (orderId.equals(task.get("orderId")) && "cargo".equals(task.get("fromUserRole")) && !Boolean.TRUE.equals(task.get("done"))) {
                return (String) task.get("id");
            }
        }
        throw new AssertionError("no open task of order " + orderId);
    }

    /** The seeded owner's cargo taken by ship S001 and sent to it (J25, as PreviewPlanActivity sends it). */
    private static String sentOrder() {
        // The cargo fields are shared by addCargo and sendOrder, so both requests describe the
        // same cargo.
        String cargo = "\"cargoName\":\"电煤\",\"cargoBigType\":\"bulk\",\"cargoType\":\"coal\",\"measure\":\"ton\","
                + "\"startPortNo\":\"P0001\",\"startPortData\":\"外高桥\",\"endPortNo\":\"P0002\",\"endPortData\":\"洋山\","
                + "\"tonTeu\":1000,\"price\":30,\"demurrage\":0.5,\"layStartDate\":\"2026-01-10\",\"layEndDate\":\"2026-01-12\"";
        String cargoId = (String) content(call("/o/cargo/addCargo", "{" + cargo + "}")).get("cargoId");
        // Ship S001 takes the whole 1000 t at 30 per ton, which gives the order id.
        String orderId = CargoApi.rush(cargoId, "S001", 1000, 30);
        // A verification code must be requested before lastVcode can read it for the send below.
        content(call("/o/cargo/getVcode?cargoId=" + cargoId + "&shipId=S001", null));
        content(call("/o/cargo/sendOrder", "{" + cargo + ",\"cargoId\":\"" + cargoId + "\",\"shipId\":\"S001\",\"orderId\":\""
                + orderId + "\",\"tons\":1000,\"specifyShip\":\"" + CargoApi.lastVcode(cargoId, "S001") + "\"}"));
        return orderId;
    }

    /** An order confirmed by both sides whose ship reported 980 t, 29400 yuan and 2 days' demurrage (total 30380). */
    private static String reportedOrder() {
        String orderId = sentOrder();
        TaskApi.shipAccepts(orderId);
        // The owner confirms with its own task id, after which the ship can report.
        content(call("/o/task/sure?orderId=" + orderId + "&orderPayId=" + ownTask(orderId) + "&role=cargo", null));
        // The report is 980 t, 29400 of freight and 2 days of demurrage.
        TaskApi.shipReports(orderId, 980, 29400, 2, null);
        return orderId;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(String reply) {
        // Gson reads the reply into a plain map, so numbers in it come back as Double.
        Map<String, Object> map = new Gson().fromJson(reply, Map.class);
        // Any returnCode other than Success fails, with the whole reply as the message.
        assertEquals(reply, "Success", map.get("returnCode"));
        return (Map<String, Object>) map.get("content");
    }

    /** A request of the logged-in session to the backend (GET, or POST of JSON). */
    private static String call(String path, String json) {
        // The session id of the logged-in user goes as the Authorization header. A null json means
        // GET.
        return fetch("http://api.freight.example" + path, json, GlobalApplication.getInstance().getUserData().getSessionId());
    }

    private static String fetch(String url, String json, String session) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestProperty("Authorization", session);
            if (json != null) {
                // Enabling output makes HttpURLConnection send a POST with the JSON body.
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = http.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                // The body is closed before the response is read, which completes the request.
                out.close();
            }
            // HttpURLConnection throws here on an error status, which the catch below turns into a
            // failure.
            InputStream in = http.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the buffer is never empty, so
            // 0 does not occur.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure carries the URL as its message, wrapping the cause.
            throw new AssertionError(url, e);
        }
    }
}
