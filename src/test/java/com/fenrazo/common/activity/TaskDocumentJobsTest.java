/*
 * Drives the app end to end under Robolectric. Each test starts logged in, builds an order's state
 * on the backend through the app's own HTTP session and the test APIs, then works the screens and
 * checks both what they show and what the backend store holds. The helpers share the menu and
 * orderId fields, which orderUnderWay fills, so it (or orderFinished) must run before openTask,
 * openTasks or evaluations. Web pages are fetched over HTTP because Robolectric renders none, and
 * their links are handed to the page's WebViewClient the way a tap would be.
 */
package com.fenrazo.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;
import backend.CargoApi;
import backend.TaskApi;
import backend.WalletApi;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.freight.ReportFreightActivity;
import com.fenrazo.common.activity.wallet.ConfirmPayActivity;
import com.fenrazo.common.activity.wallet.FreightDownloadActivity;
import com.fenrazo.common.activity.wallet.GeneralPayActivity;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.cargo.FreightPreviewActivity;
import com.fenrazo.scfcargo.activity.cargo.FreightWebActivity;
import com.fenrazo.scfcargo.activity.cargo.ShipMonitorActivity;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Jobs J38-J39, J41-J43: the weighbill, evaluations, appeals, an order's PDF, the freight
 * pages and ship monitoring, from the app's start against the backend stand-in. J40 (a task's
 * photo) is TaskJobsTest.uploadTaskPhoto.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDocumentJobsTest {

    // a cargo as the publishing screens post it: 1.5 yuan per ton and day of demurrage
    private static final String CARGO = "\"cargoName\":\"煤炭\",\"cargoBigType\":\"bulk\",\"cargoType\":\"coal\","
            + "\"measure\":\"ton\",\"startPortNo\":\"P0001\",\"startPortData\":\"上海 外高桥\",\"endPortNo\":\"P0004\","
            + "\"endPortData\":\"南通 狼山\",\"layStartDate\":\"2030-01-01\",\"layEndDate\":\"2030-01-05\","
            + "\"tonTeu\":1000,\"price\":30,\"demurrage\":1.5";

    /**
     * The main screen after login; openTasks works on it, and so do the clickText calls made on
     * it.
     */
    private MenuActivity menu;
    /**
     * Set by orderUnderWay; JUnit makes a new instance for each test, so it never carries over
     * from one test to another.
     */
    private String orderId;

    /** J38: upload the weighbill of an order under way; the form works out the demurrage. */
    @Test
    public void uploadTheWeighbill() throws Exception {
        // Login comes first, because http sends the session id of the logged-in user.
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        // The weighbill request is made before the tab is opened, so the loaded list already shows
        // its 上传磅单 button.
        String taskId = TaskApi.askWeighbill(orderId);
        openTasks();
        clickText(menu, "上传磅单");
        ReportFreightActivity report = AppDriver.waitForScreen(ReportFreightActivity.class);
        assertEquals("上传磅单", Device.titleOf(report));
        // Waiting for the rate means the form has loaded the cargo's demurrage of 1.5 before any
        // figures are typed.
        waitForText(report, "1.5 元/吨·天");
        AppDriver.type(report, R.id.rfactivity_et_demurrageTime, "2");
        AppDriver.type(report, R.id.rfactivity_et_realTons, "980");
        AppDriver.type(report, R.id.rfactivity_et_realCost, "29400");
        // Demurrage is days × tons × rate: 2 × 980 × 1.5 = 2940.0; the total adds the freight,
        // 29400 + 2940 = 32340.0.
        assertEquals("2940.0", AppDriver.text(report, R.id.rfactivity_tv_demurrageCost));
        assertEquals("32340.0", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        AppDriver.click(report, R.id.rfactivity_tv_upload);
        // The upload button starts the system picker, and pick answers it with a PNG.
        pick(report, "weighbill.png");
        AppDriver.click(report, R.id.rfactivity_btn_submit);
        AppDriver.waitForToast("提交成功");
        assertTrue(report.isFinishing());
        // The backend keeps the typed tons as text and stores the image as a non-empty file at the
        // weighbill's fileUrl; the weighbill task becomes done.
        Map<String, Object> weighbill = (Map<String, Object>) BackendServer.store().orders.get(orderId).get("weighbill");
        assertEquals("980", weighbill.get("realTons"));
        assertEquals(Boolean.TRUE, BackendServer.store().tasks.get(taskId).get("done"));
        assertTrue(BackendServer.store().file((String) weighbill.get("fileUrl")).data.length > 0);
    }

    /** J39: rate the ship of a finished order from the task's 评价 button. */
    @Test
    public void evaluateTheShip() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderFinished();
        // The task id is read while the task is still open, because openTask skips done tasks.
        String taskId = openTask("evaluate");
        openTasks();
        clickText(menu, "评价");
        EvaluateActivity evaluate = AppDriver.waitForScreen(EvaluateActivity.class);
        waitForText(evaluate, "货物安全");
        // Only the first two rows are rated, with 4 and 3 stars; the other rows keep what they
        // show.
        rate(evaluate, 4, 3);
        ViewGroup rows = (ViewGroup) evaluate.findViewById(R.id.activity_evaluate_recyclerView);
        // 货物安全 is left as shown, and is sent as the stars its bar shows.
        assertEquals(5f, ((RatingBar) rows.getChildAt(2).findViewById(R.id.adapter_evaluate_rating)).getRating(), 0f);
        ((TextView) rows.getChildAt(3).findViewById(R.id.adapter_evaluate_edit)).setText("准时靠港");
        AppDriver.click(evaluate, R.id.activity_evaluate_btn);
        AppDriver.waitForToast("评价成功");
        assertTrue(evaluate.isFinishing());
        assertEquals(Boolean.TRUE, BackendServer.store().tasks.get(taskId).get("done"));
        // Rows come back in item order, with user ids and time removed by evaluations; the last
        // row carries the free text under otherEval and has no stars.
        assertEquals("[{evaluateItemId=1, itemName=服务态度, starValue=4}, {evaluateItemId=2, itemName=准时到港, starValue=3}, "
                + "{evaluateItemId=3, itemName=货物安全, starValue=5}, {itemName=其他, otherEval=准时靠港}]", evaluations());
    }

    /** J41: appeal an order with a photo, from the 申诉 link of the order's page. */
    @Test
    public void appealWithAPhoto() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        openTasks();
        AppDriver.click(menu, R.id.freight_task_layout_1);
        Activity page = AppDriver.waitForScreen(DetailedOrderWebActivity.class);
        // The appeal link carries the order id as freightId; tapLink also checks that the page
        // really contains it.
        tapLink(page, "scf://saveBeef?freightId=" + orderId);
        PostActivity post = AppDriver.waitForScreen(PostActivity.class);
        assertEquals("申诉", Device.titleOf(post));
        post.findViewById(R.id.iv_image).performClick();
        // The dialog's local choice records a selector screen to start, and the test starts it by
        // hand because Robolectric doesn't launch started activities.
        AppDriver.waitForDialog().findViewById(R.id.choose_by_local).performClick();
        Intent selectorIntent = Device.nextStarted();
        Activity selector = Device.start(selectorIntent);
        // The selector in turn asks the system picker; pick answers it, and the selector's result
        // is passed back to the appeal form as Android would pass it.
        pick(selector, "damage.png");
        shadowOf(post).receiveResult(selectorIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        AppDriver.type(post, R.id.et_content, "货物受潮");
        AppDriver.click(post, R.id.btn_upload);
        AppDriver.waitForToast("申诉已提交，平台将尽快处理");
        assertTrue(post.isFinishing());
        // Takes the first stored appeal, which the test expects to be this order's.
        Map<String, Object> beef = BackendServer.store().beefs.values().iterator().next();
        assertEquals(orderId, beef.get("freightId"));
        assertEquals("货物受潮", beef.get("beefContent"));
        // One picked photo gives one uploaded url.
        assertEquals(1, ((List<?>) beef.get("urls")).size());
        // Tapping the link again must reopen the form showing the text that was already sent.
        tapLink(page, "scf://saveBeef?freightId=" + orderId);
        waitForText(AppDriver.waitForScreen(PostActivity.class), "货物受潮");
    }

    /** J42: download the contract PDF of a finished order, open it and share it. */
    @Test
    public void downloadOpenAndShareAnOrderPdf() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderFinished();
        openTasks();
        // The 已结束 tab lists the finished order; seeing its 货方确认运单 line shows the list has loaded.
        clickText(menu, "已结束");
        waitForText(menu, "货方确认运单");
        clickText(menu, "PDF");
        FreightDownloadActivity download = AppDriver.waitForScreen(FreightDownloadActivity.class);
        AppDriver.click(download, R.id.download_img);
        waitForText(download, "下载成功！");
        // The saved path is built from the order id (used twice) and optCode 4, under external
        // storage.
        File pdf = new File(Environment.getExternalStorageDirectory(),
                "Freight/download/order/orderId" + orderId + "/orderId" + orderId + "optCode4.pdf");
        String link = "http://api.freight.example/o/order/pdf?oid=" + orderId + "&optCode=4&key="
                + BackendServer.store().orders.get(orderId).get("pdfKey");
        // The saved file must equal what the PDF link returns when fetched with the order's
        // pdfKey.
        assertEquals(http(link, null), new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));
        // opened again, the screen offers the saved file
        assertEquals("下载成功！", AppDriver.text(Device.start(download.getIntent()), R.id.showText));
        // Opening sends ACTION_VIEW on the saved file, typed application/pdf.
        AppDriver.click(download, R.id.btn_answer);
        Intent open = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(pdf), open.getData());
        AppDriver.click(download, R.id.btn_share);
        // Sharing starts a chooser, so the ACTION_SEND intent sits in the chooser's EXTRA_INTENT.
        Intent share = Device.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(pdf), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * J43: the order's freight page from a task's monitor button, its preview, and the ship's
     * history from the page's monitoring link.
     */
    @Test
    public void freightPagesAndShipMonitoring() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        openTasks();
        // The task row's monitor button opens the order's freight page.
        AppDriver.click(menu, R.id.freight_task_monitor);
        FreightWebActivity page = AppDriver.waitForScreen(FreightWebActivity.class);
        assertEquals("运单信息", Device.titleOf(page));
        waitForText(page, "预览");
        clickText(page, "预览");
        FreightPreviewActivity preview = AppDriver.waitForScreen(FreightPreviewActivity.class);
        // The preview's HTML is fetched and identified by its heading.
        assertTrue(pageOf(preview).contains("<h3>运单预览</h3>"));
        // The monitoring link opens a choice dialog; picking its first item, 历史轨迹, opens the
        // ship's history.
        tapLink(page, "hy:monitor?freightId=" + orderId);
        AlertDialog choice = (AlertDialog) AppDriver.waitForDialog();
        assertEquals("历史轨迹", choice.getListView().getAdapter().getItem(0));
        choice.getListView().performItemClick(null, 0, 0);
        ShipMonitorActivity monitor = AppDriver.waitForScreen(ShipMonitorActivity.class);
        assertEquals("船舶监控", Device.titleOf(monitor));
        String html = pageOf(monitor);
        // The page must show the heading, the ship name and the route between the cargo's two
        // ports.
        assertTrue(html, html.contains("<h3>历史轨迹</h3>") && html.contains("长江001") && html.contains("航行中：上海 外高桥 → 南通 狼山"));
    }

    // ----- the rules they rest on -----

    /**
     * The report's checks, in the form's order, each once; the demurrage shows only while all
     * three figures are in. Nothing is sent.
     */
    @Test
    public void reportChecksItsInputAndWorksOutTheDemurrage() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        String taskId = TaskApi.askWeighbill(orderId);
        openTasks();
        clickText(menu, "上传磅单");
        ReportFreightActivity report = AppDriver.waitForScreen(ReportFreightActivity.class);
        waitForText(report, "1.5 元/吨·天");
        // Each submit shows only the message for the first missing field, so the fields are filled
        // one at a time in form order.
        AppDriver.click(report, R.id.rfactivity_btn_submit);
        AppDriver.waitForToast("请输入滞期时间");
        AppDriver.type(report, R.id.rfactivity_et_demurrageTime, "3");
        AppDriver.click(report, R.id.rfactivity_btn_submit);
        AppDriver.waitForToast("请输入实际装载量");
        AppDriver.type(report, R.id.rfactivity_et_realTons, "1000");
        AppDriver.click(report, R.id.rfactivity_btn_submit);
        AppDriver.waitForToast("请输入实际运费");
        // While the freight is still empty, the total stays blank.
        assertEquals("", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        AppDriver.type(report, R.id.rfactivity_et_realCost, "30000");
        // 3 days × 1000 t × 1.5 = 4500.0; adding the 30000 freight gives 34500.0.
        assertEquals("4500.0", AppDriver.text(report, R.id.rfactivity_tv_demurrageCost));
        assertEquals("34500.0", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        AppDriver.click(report, R.id.rfactivity_btn_submit);
        // With all figures in, the next check is the picture.
        AppDriver.waitForToast("请选择图片文件");
        // Emptying one figure again blanks both results.
        AppDriver.type(report, R.id.rfactivity_et_realTons, "");
        assertEquals("", AppDriver.text(report, R.id.rfactivity_tv_demurrageCost));
        assertEquals("", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        assertFalse(report.isFinishing());
        // The task stays open because no submit got past the checks.
        assertEquals(Boolean.FALSE, BackendServer.store().tasks.get(taskId).get("done"));
    }

    /** A lone "." in a figure, as a person starts a decimal, blanks the results and keeps the form open. */
    @Test
    public void aLoneDecimalPointBlanksTheDemurrage() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        TaskApi.askWeighbill(orderId);
        openTasks();
        clickText(menu, "上传磅单");
        ReportFreightActivity report = AppDriver.waitForScreen(ReportFreightActivity.class);
        waitForText(report, "1.5 元/吨·天");
        AppDriver.type(report, R.id.rfactivity_et_demurrageTime, "2");
        AppDriver.type(report, R.id.rfactivity_et_realTons, "980");
        AppDriver.type(report, R.id.rfactivity_et_realCost, "29400");
        assertEquals("32340.0", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        // A lone dot can't be read as a number, so the results are blanked and the form stays
        // open.
        AppDriver.type(report, R.id.rfactivity_et_demurrageTime, ".");
        assertEquals("", AppDriver.text(report, R.id.rfactivity_tv_demurrageCost));
        assertEquals("", AppDriver.text(report, R.id.rfactivity_tv_totalCost));
        assertFalse(report.isFinishing());
    }

    /** An item left at zero stars stops the evaluation before anything is sent. */
    @Test
    public void zeroStarsAreRefused() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderFinished();
        String taskId = openTask("evaluate");
        openTasks();
        clickText(menu, "评价");
        EvaluateActivity evaluate = AppDriver.waitForScreen(EvaluateActivity.class);
        waitForText(evaluate, "货物安全");
        // Rows are set to 4, 1 and 5, then the second row is lowered to 0 stars.
        rate(evaluate, 4, 1, 5);
        rate(evaluate, 4, 0, 5);
        AppDriver.click(evaluate, R.id.activity_evaluate_btn);
        AppDriver.waitForToast("请输入评分值，评分最低为1星");
        assertFalse(evaluate.isFinishing());
        assertEquals(Boolean.FALSE, BackendServer.store().tasks.get(taskId).get("done"));
        // No evaluations are stored on the order.
        assertNull(BackendServer.store().orders.get(orderId).get("evaluations"));
    }

    /** Paying the freight from the task list (wallet and pay password) opens the evaluation of the ship. */
    @Test
    public void payingTheFreightOpensTheEvaluation() throws Exception {
        menu = AppDriver.startLoggedIn();
        orderUnderWay();
        // The ship's report (980 t, 29400, 2 days) makes the freight 32340, the amount typed into
        // the dialog.
        TaskApi.shipReports(orderId, 980, 29400, 2, null);
        // The wallet needs a pay password so that ConfirmPayActivity accepts 123456.
        WalletApi.setPayPassword(AppDriver.MOBILE, "123456");
        openTasks();
        clickText(menu, "支付运费");
        Dialog dialog = AppDriver.waitForDialog();
        ((EditText) dialog.findViewById(R.id.dialog_et_payCost)).setText("32340");
        dialog.findViewById(R.id.dialog_submit2).performClick();
        GeneralPayActivity pay = AppDriver.waitForScreen(GeneralPayActivity.class);
        AppDriver.click(pay, R.id.walletPay);
        ConfirmPayActivity confirm = AppDriver.waitForScreen(ConfirmPayActivity.class);
        AppDriver.type(confirm, R.id.confirmpay_pwd, "123456");
        AppDriver.click(confirm, R.id.confirmpay_submit);
        AppDriver.waitForToast("支付成功");
        EvaluateActivity evaluate = AppDriver.waitForScreen(EvaluateActivity.class);
        // The evaluation opens for the evaluate task, which is still open after payment, so
        // openTask finds it.
        assertEquals(openTask("evaluate"), evaluate.getIntent().getStringExtra("orderPayId"));
        assertEquals("2001", evaluate.getIntent().getStringExtra("toUserId"));
        waitForText(evaluate, "货物安全");
    }

    // ----- helpers -----

    /** An order of a new cargo that ship S001 took, accepted and the owner confirmed, through the server. */
    private void orderUnderWay() throws Exception {
        // The cargo is posted as published with CARGO's fields; the reply's content holds the new
        // cargoId.
        Map<?, ?> reply = new Gson().fromJson(http("/o/cargo/addCargo", "{\"status\":\"published\"," + CARGO + "}"), Map.class);
        String cargoId = (String) ((Map<?, ?>) reply.get("content")).get("cargoId");
        // Ship S001 takes all 1000 t at 30 yuan, which gives the order id.
        orderId = CargoApi.rush(cargoId, "S001", 1000, 30);
        // The code is requested first, so that lastVcode has one to read for specifyShip.
        http("/o/cargo/getVcode?cargoId=" + cargoId + "&shipId=S001", null);
        http("/o/cargo/sendOrder", "{\"cargoId\":\"" + cargoId + "\",\"shipId\":\"S001\",\"orderId\":\"" + orderId
                + "\",\"tons\":1000,\"specifyShip\":\"" + CargoApi.lastVcode(cargoId, "S001") + "\"," + CARGO + "}");
        // The ship's acceptance opens the contract task, which the owner then confirms with
        // role=cargo.
        TaskApi.shipAccepts(orderId);
        http("/o/task/sure?orderId=" + orderId + "&orderPayId=" + openTask("contract") + "&role=cargo", null);
    }

    /** The order under way, reported by the ship (980 t, 29400 yuan, 2 days) and paid from the wallet. */
    private void orderFinished() throws Exception {
        orderUnderWay();
        TaskApi.shipReports(orderId, 980, 29400, 2, null);
        // Paying the freight task answers with a wallet whose id the confirm call needs.
        Map<?, ?> reply = new Gson().fromJson(http("/o/task/pay?orderPayId=" + openTask("freight"), null), Map.class);
        String walletId = (String) ((Map<?, ?>) ((Map<?, ?>) reply.get("content")).get("walletData")).get("id");
        WalletApi.setPayPassword(AppDriver.MOBILE, "123456");
        // The password is encrypted the way the app sends it, then URL-encoded because it goes
        // into the query string.
        http("/p/pinganpay/api/confirmPay?walletId=" + walletId + "&payMode=walletpay&pwd="
                + URLEncoder.encode(BackendServer.encryptPassword("123456"), "UTF-8"), "{}");
    }

    /** Sets the rating bars of the evaluation's rows, in order. */
    private static void rate(Activity evaluate, int... stars) {
        ViewGroup rows = (ViewGroup) evaluate.findViewById(R.id.activity_evaluate_recyclerView);
        // Row i gets stars[i], and rows beyond the array are left as they are; the rows must
        // already be laid out as children of the list.
        for (int i = 0; i < stars.length; i++) {
            ((RatingBar) rows.getChildAt(i).findViewById(R.id.adapter_evaluate_rating)).setRating(stars[i]);
        }
    }

    /** The order's stored evaluations, without their users and times. */
    private String evaluations() {
        StringBuilder text = new StringBuilder("[");
        for (Map<String, Object> row : (List<Map<String, Object>>) BackendServer.store().orders.get(orderId).get("evaluations")) {
            // A LinkedHashMap keeps the row's own key order, so the string stays comparable after
            // the varying fields are removed.
            Map<String, Object> shown = new LinkedHashMap<String, Object>(row);
            shown.remove("fromUserId");
            shown.remove("toUserId");
            shown.remove("time");
            // The separator is added only after the first row: a length of 1 means only "[" has
            // been written so far.
            text.append(text.length() > 1 ? ", " : "").append(shown);
        }
        return text.append("]").toString();
    }

    /** The id of the order's open task of this item for the cargo owner. */
    private String openTask(String itemName) {
        for (Map<String, Object> task : BackendServer.store().tasks.values()) {
            // A task with no done value counts as open.
            if (orderId.equals(task.get("orderId")) && itemName.equals(task.get("itemName"))
                    && "cargo".equals(task.get("fromUserRole")) && !Boolean.TRUE.equals(task.get("done"))) {
                return (String) task.get("id");
            }
        }
        // When nothing matches, the test fails with the item's name.
        throw new AssertionError("no open " + itemName + " task");
    }

    /** The 任务 tab, its in-progress list loaded. */
    private void openTasks() {
        // Waiting for the order id means the list has loaded this test's order.
        AppDriver.click(menu, R.id.navigation_menu2);
        waitForText(menu, orderId);
    }

    /** The page the screen's web view loads, fetched as the web view would (Robolectric loads none). */
    private static String pageOf(final Activity activity) throws Exception {
        // Polls until the web view has been asked to load a URL, then fetches that URL with the
        // app's session.
        AppDriver.waitFor("a page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl() != null;
            }
        });
        return http(shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl(), null);
    }

    /** Taps a link of the page a web view shows: hands it to the view's own WebViewClient. */
    private static void tapLink(Activity activity, String link) throws Exception {
        String html = pageOf(activity);
        // The link must appear in the page as an exact href, so a changed page makes the test fail
        // at this point.
        assertTrue(link + " in " + html, html.contains("href=\"" + link + "\""));
        WebView web = findWebView(activity.getWindow().getDecorView());
        // Calls the client's shouldOverrideUrlLoading as WebView would on a tap, then idles so
        // that any screen or dialog it starts is ready.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        Device.idle();
    }

    private static WebView findWebView(View view) {
        // Searches depth-first, and the first web view found is returned.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands back the system picker's result: an image the test writes, as a person picking a file. */
    private static void pick(Activity activity, String name) throws Exception {
        Intent picker = Device.nextStarted();
        // The next started intent must be the GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60×40 PNG filled with one colour gives a real image file to upload.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Answered with RESULT_OK and the file's Uri, as a picker returns it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Device.idle();
    }

    private static void waitForText(final Activity activity, final String text) {
        AppDriver.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the whole screen's text on each poll.
                return AppDriver.screenText(activity).contains(text);
            }
        });
    }

    /** Taps the view showing this text (the nearest clickable one). */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on " + AppDriver.screenText(activity), view != null);
        // Climbs from the text to the first ancestor that handles clicks, as a touch on the text
        // would reach it.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Device.idle();
    }

    private static View find(View view, String text) {
        // A view that isn't VISIBLE is skipped along with all its children, since a user can't tap
        // them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only a match of the whole text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A request with the app's session, as its own client sends it (a JSON body: POST). */
    private static String http(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder()
                .url(path.startsWith("http") ? path : "http://api.freight.example" + path)
                .addHeader("Authorization", GlobalApplication.getInstance().getUserData().getSessionId());
        if (json != null) {
            // A body makes the request a POST of JSON; without one it is a GET.
            request.post(RequestBody.create(ApiClient.jsonType, json));
        }
        // Blocks until the reply's body has been read in full.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
