/*
 * Drives the plan and simple-cargo publishing screens the way a user would, then checks the one
 * cargo record the in-process backend stored. Each test first sets the field `menu` from a
 * logged-in start. The list, dialog and file helpers all read that field, so it must be set before
 * any of them runs. Publishing is gated on real-name authentication, which `authenticate` posts
 * straight over HTTP with the app's session header. `seed` posts a cargo the same way, so a test
 * can open it from the list instead of building it screen by screen. Screens are reached through
 * `fromMenu` and the port picker through `pickPort`, which walks the dialog's view tree to find
 * the two wheels. Results are read back through `onlyCargo`, `portNamed` and the saved "area"
 * file.
 */
package com.fenrazo.scfcargo.activity.cargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import launcher.Device;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** Publishing transport plans and simple cargos, editing them, adding a port (J14-J19). */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    /**
     * Set at the start of every test and read by `fromMenu`, `waitForListText`, `tapListItem`,
     * `refreshList` and `savedPorts`. Calling any of those before it is set fails on a null
     * screen.
     */
    private MenuActivity menu;

    /** J14: a bulk plan, refused before the real-name authentication, published after it. */
    @Test
    public void publishBulkPlan() throws Exception {
        menu = AppDriver.startLoggedIn();
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        // The user has not yet passed authentication, so 下一步 must show the refusal dialog instead
        // of opening page 2.
        AppDriver.click(page1, R.id.btn_next);
        assertTrue(dialogText().contains("您还没有认证，无法发订单"));
        AppDriver.waitForDialog().dismiss();
        // The refused page is closed by hand, and `bulkPage2` opens a fresh page 1 from the menu
        // once authentication has passed.
        page1.finish();

        // Authentication goes through the server directly, not through its screen, so the second
        // attempt differs from the first only in this step.
        authenticate();
        PlanSHFreightActivity2 page2 = bulkPage2("煤炭一批");
        AppDriver.type(page2, R.id.et_shortageRate, "0.5");
        AppDriver.click(page2, R.id.top_text);
        PreviewPlanActivity preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        assertTrue(previewHtml(preview).contains("煤炭一批"));
        AppDriver.click(preview, R.id.top_text);
        AppDriver.waitForToast("发布成功");

        // `onlyCargo` fails unless exactly one cargo was stored. P0001 and 上海.外高桥 come from
        // `fillBulkPage1` picking city 0, port 0, and 35.5 is the unit price it typed.
        Map<String, Object> cargo = onlyCargo();
        assertEquals("plan", cargo.get("subType"));
        assertEquals("P0001", cargo.get("startPortNo"));
        assertEquals("上海.外高桥", cargo.get("startPortData"));
        assertEquals(35.5, cargo.get("price"));
        assertTrue(page1.isFinishing() && page2.isFinishing());
        // Polls the menu's cargo list, laid out on each try, until the new name appears.
        waitForListText("煤炭一批");
    }

    /** J15: a container plan, from the "+" menu's 集装箱 entry. */
    @Test
    public void publishContainerPlan() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        // The 18 typed as the average box weight is also the value expected in the stored
        // `sumTons` below.
        PlanJZXFreightActivity1 page1 = containerPage1("18");
        AppDriver.click(page1, R.id.btn_next);
        PlanJZXFreightActivity2 page2 = AppDriver.waitForScreen(PlanJZXFreightActivity2.class);
        AppDriver.click(page2, R.id.top_text);
        PreviewPlanActivity preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        assertTrue(previewHtml(preview).contains("集装箱"));
        AppDriver.click(preview, R.id.top_text);
        AppDriver.waitForToast("发布成功");

        // 上海.洋山 is the start port from `containerPage1`'s pick of city 0, port 1.
        Map<String, Object> cargo = onlyCargo();
        assertEquals("container", cargo.get("cargoBigType"));
        assertEquals("teu", cargo.get("measure"));
        assertEquals("上海.洋山", cargo.get("startPortData"));
        assertEquals(18.0, cargo.get("sumTons"));
        waitForListText("集装箱");
    }

    /** J16: an item-bulk plan from the list, changed and submitted with page 1's 提交. */
    @Test
    public void submitItemBulkPlanFromTheList() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        // Stored as a published plan, so tapping it opens a pre-filled page. The returned server
        // id is compared below to show the record was updated in place, not added as a second one.
        String id = seed("/o/cargo/addPlanCargo", "itemBulk", "cement", "水泥袋");
        PlanJZHFreightActivity1 page1 = tapListItem(PlanJZHFreightActivity1.class);
        // Waits until the name field holds the seeded name before typing over it, so the new text
        // is not overwritten by the page's own fill.
        waitForText(page1, R.id.et_cargo_name, "水泥袋");
        assertEquals("发[件杂货]运输订单", Device.titleOf(page1));
        AppDriver.type(page1, R.id.et_cargo_name, "袋装水泥");
        // 提交 on page 1 publishes without going through page 2 or the preview.
        AppDriver.click(page1, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");

        Map<String, Object> cargo = onlyCargo();
        assertEquals(id, cargo.get("id"));
        assertEquals("袋装水泥", cargo.get("cargoName"));
        assertEquals("itemBulk", cargo.get("cargoBigType"));
        assertTrue(page1.isFinishing());
    }

    /** J17: a published bulk plan opened from the list, its price changed, published again. */
    @Test
    public void editPlanFromTheList() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        String id = seed("/o/cargo/addPlanCargo", "bulk", "coal", "电煤");
        PlanSHFreightActivity1 page1 = tapListItem(PlanSHFreightActivity1.class);
        waitForText(page1, R.id.et_cargo_name, "电煤");
        // The seeded integer price 30 shows as "30.0", and the seeded shortage rate 0.3 is carried
        // to page 2 unchanged.
        assertEquals("30.0", AppDriver.text(page1, R.id.et_unit_price));
        AppDriver.type(page1, R.id.et_unit_price, "28");
        AppDriver.click(page1, R.id.btn_next);
        PlanSHFreightActivity2 page2 = AppDriver.waitForScreen(PlanSHFreightActivity2.class);
        assertEquals("0.3", AppDriver.text(page2, R.id.et_shortageRate));
        AppDriver.click(page2, R.id.top_text);
        PreviewPlanActivity preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        AppDriver.click(preview, R.id.top_text);
        AppDriver.waitForToast("发布成功");

        // The same id with price 28.0 proves the existing plan was changed. The untouched shortage
        // rate stays at 0.3.
        Map<String, Object> cargo = onlyCargo();
        assertEquals(id, cargo.get("id"));
        assertEquals(28.0, cargo.get("price"));
        assertEquals(0.3, cargo.get("shortageRate"));
    }

    /** J18: a simple cargo kept as a draft, opened from the list and published from page 1. */
    @Test
    public void publishSimpleCargo() throws Exception {
        menu = AppDriver.startLoggedIn();
        // No authentication here: the simple cargo is seeded through addCargo, which `seed` stores
        // with status "edit" and subType "simple".
        String id = seed("/o/cargo/addCargo", "bulk", "sand", "黄沙");
        PlanSHFreightActivity1 page1 = tapListItem(PlanSHFreightActivity1.class);
        waitForText(page1, R.id.et_cargo_name, "黄沙");
        assertEquals("发简盘", Device.titleOf(page1));
        // The simple-cargo page hides 下一步, so 提交 is its only way to publish.
        assertEquals(View.GONE, page1.findViewById(R.id.btn_next).getVisibility());
        AppDriver.click(page1, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");

        Map<String, Object> cargo = onlyCargo();
        assertEquals(id, cargo.get("id"));
        assertEquals("simple", cargo.get("subType"));
        // Publishing moves the draft's status from "edit" to "published" on the same record.
        assertEquals("published", cargo.get("status"));
        assertTrue(page1.isFinishing());
    }

    /** J19: a port missing from the picker, added from its 新增港口 button. */
    @Test
    public void addMissingPort() throws Exception {
        menu = AppDriver.startLoggedIn();
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        // addStart opens the port picker dialog. 新增港口 is found in it by its exact text and opens a
        // second dialog for the new port.
        AppDriver.click(page1, R.id.addStart);
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "新增港口");
        AlertDialog add = (AlertDialog) AppDriver.waitForDialog();
        ((EditText) add.findViewById(R.id.port)).setText("如皋港");
        ((Spinner) add.findViewById(R.id.city)).setSelection(1);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("新增港口成功");

        TextView start = (TextView) page1.findViewById(R.id.start_port);
        assertEquals("南通.如皋港", start.getText().toString());
        assertEquals("NT", portNamed("如皋港").get("portCityCode"));
        // The start port view's tag carries the port number the server assigned to the new port.
        assertEquals(portNamed("如皋港").get("portNo"), start.getTag());
        // The port list is also written to the app's private "area" file. The test polls it
        // because the write may finish after the toast.
        AppDriver.waitFor("the saved port list", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return savedPorts().contains("如皋港");
            }
        });
        // The picker opened again must now list the new port under city 1.
        AppDriver.click(page1, R.id.addStart);
        // `performItemClick` gets the same value for position and id, here 1, like a tap on the
        // second row.
        wheels().get(0).performItemClick(null, 1, 1);
        assertTrue(wheelTexts(1).contains("如皋港"));
    }

    // ----- the rules the jobs rest on -----

    /** Page 1 refuses an empty name, a lay date before today and a range the wrong way round. */
    @Test
    public void firstPageInputChecks() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        // Nothing is filled yet, so the first check to fail is the empty cargo name.
        AppDriver.click(page1, R.id.btn_next);
        AppDriver.waitForToast("提交参数有误,货名不能为空");

        fillBulkPage1(page1, "铁矿石");
        // -1 picks yesterday, which must be refused as a lay date.
        pickDate(page1, R.id.start_time_begain, -1);
        AppDriver.click(page1, R.id.btn_next);
        AppDriver.waitForToast("受载日期不能小于当前日期");

        // Today itself is accepted, so the next refusal comes from the tonnage range.
        pickDate(page1, R.id.start_time_begain, 0);
        // A minimum of 1001 is above the maximum of 1000 typed by `fillBulkPage1`, so the range is
        // the wrong way round.
        AppDriver.type(page1, R.id.et_tonTeuMin, "1001");
        AppDriver.click(page1, R.id.btn_next);
        AppDriver.waitForToast("提交参数有误,单船货量范围大小填写错误");
        // None of the three refused clicks started another screen.
        assertNull(Device.nextStarted());

        // A minimum equal to the maximum, 1000 to 1000, passes the range check.
        AppDriver.type(page1, R.id.et_tonTeuMin, "1000");
        AppDriver.click(page1, R.id.btn_next);
        AppDriver.waitForScreen(PlanSHFreightActivity2.class);
        // Moving to page 2 stores nothing; the server sees the cargo only when it is published.
        assertTrue(BackendServer.store().cargos.isEmpty());
    }

    /** The price is per the chosen measure: a lone "." becomes "0.", and page 2 prices demurrage per that measure a day. */
    @Test
    public void priceFollowsTheMeasure() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        fillBulkPage1(page1, "黄沙");
        ((Spinner) page1.findViewById(R.id.sp_measure)).setSelection(1);
        // A Spinner reports a changed selection to its listener only during layout. The page is
        // therefore measured, laid out and idled before the unit label is read.
        layOut(page1.getWindow().getDecorView());
        Device.idle();
        assertEquals("元/方", AppDriver.text(page1, R.id.tv_unit));
        // A lone "." typed into the price field must turn into "0.".
        AppDriver.type(page1, R.id.et_unit_price, ".");
        assertEquals("0.", AppDriver.text(page1, R.id.et_unit_price));
        AppDriver.type(page1, R.id.et_unit_price, "0.5");
        AppDriver.click(page1, R.id.btn_next);

        PlanSHFreightActivity2 page2 = AppDriver.waitForScreen(PlanSHFreightActivity2.class);
        assertEquals("元/方·天", AppDriver.text(page2, R.id.tv_demurrage_unit));
        AppDriver.click(page2, R.id.top_text);
        PreviewPlanActivity preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        AppDriver.click(preview, R.id.top_text);
        AppDriver.waitForToast("发布成功");
        // Both the measure and the price must come through as picked: "stere" and 0.5.
        assertEquals("stere", onlyCargo().get("measure"));
        assertEquals(0.5, onlyCargo().get("price"));
    }

    /** The container page's 提交 publishes from page 1, and only after the authentication. */
    @Test
    public void containerCommitNeedsTheAuthentication() throws Exception {
        menu = AppDriver.startLoggedIn();
        // choose_add_plan3 opens the container plan's first page.
        PlanJZXFreightActivity1 page1 = fromMenu(R.id.choose_add_plan3, PlanJZXFreightActivity1.class);
        AppDriver.click(page1, R.id.btn_commit);
        assertTrue(dialogText().contains("您还没有认证，无法发订单"));
        AppDriver.waitForDialog().dismiss();
        page1.finish();

        authenticate();
        page1 = fromMenu(R.id.choose_add_plan3, PlanJZXFreightActivity1.class);
        // End city 1, port 1 is expected to be 南通.通海, as checked after publishing.
        pickPort(page1, R.id.addStart, 0, 0);
        pickPort(page1, R.id.addEnd, 1, 1);
        AppDriver.type(page1, R.id.et_tonTeuMin, "8");
        AppDriver.type(page1, R.id.et_tonTeu, "8");
        AppDriver.click(page1, R.id.btn_commit);
        // Tonnage is filled but the average box weight is not, so that is the refusal.
        AppDriver.waitForToast("提交参数有误,平均箱重不能为空");
        AppDriver.type(page1, R.id.et_weight_unit, "20");
        AppDriver.type(page1, R.id.et_unit_price, "900");
        AppDriver.click(page1, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");
        assertEquals("南通.通海", onlyCargo().get("endPortData"));
        assertEquals("plan", onlyCargo().get("subType"));
    }

    /** A port added under the last city, 其他, can be picked in the port picker afterwards. */
    @Test
    public void aPortOfTheLastCityCanBePicked() throws Exception {
        menu = AppDriver.startLoggedIn();
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        AppDriver.click(page1, R.id.addStart);
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "新增港口");
        AlertDialog add = (AlertDialog) AppDriver.waitForDialog();
        ((EditText) add.findViewById(R.id.port)).setText("太仓港");
        Spinner cities = (Spinner) add.findViewById(R.id.city);
        // The last entry, count - 1, is taken by position because its index depends on how many
        // cities the spinner holds.
        cities.setSelection(cities.getCount() - 1);
        assertEquals("其他", cities.getSelectedItem().toString());
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("新增港口成功");
        // Lets the port save finish before the picker is opened again.
        AppDriver.settle();

        AppDriver.click(page1, R.id.addEnd);
        // 其他 is looked up by its text in the city wheel rather than at a fixed position. The
        // failure message lists the whole wheel.
        int city = wheelTexts(0).indexOf("其他");
        assertTrue(wheelTexts(0).toString(), city >= 0);
        wheels().get(0).performItemClick(null, city, city);
        // Port 0 of 其他 is expected to be the port just added.
        wheels().get(1).performItemClick(null, 0, 0);
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "确定");
        assertEquals("其他.太仓港", AppDriver.text(page1, R.id.end_port));
    }

    /** A lone "." in page 2's shortage rate counts as no rate: the plan goes on to its preview. */
    @Test
    public void aLoneDecimalPointInTheShortageRateGoesOnToThePreview() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        PlanSHFreightActivity2 page2 = bulkPage2("煤炭一批");
        // A shortage rate of just "." must not block the way to the preview.
        AppDriver.type(page2, R.id.et_shortageRate, ".");
        AppDriver.click(page2, R.id.top_text);
        PreviewPlanActivity preview = AppDriver.waitForScreen(PreviewPlanActivity.class);
        assertTrue(previewHtml(preview).contains("煤炭一批"));
    }

    /** The container page refuses a decimal average box weight: it stays open and goes no further. */
    @Test
    public void aDecimalBoxWeightIsRefused() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        // 12.5 is a decimal average box weight, which the page must refuse.
        PlanJZXFreightActivity1 page1 = containerPage1("12.5");
        AppDriver.click(page1, R.id.btn_next);
        // No screen was started, and the page stays open.
        assertNull(Device.nextStarted());
        assertFalse(page1.isFinishing());
    }

    /** Leaving the preview before the server's reply comes: the reply is dropped, nothing breaks. */
    @Test
    public void leavingThePreviewBeforeItsReply() throws Exception {
        menu = AppDriver.startLoggedIn();
        authenticate();
        PlanSHFreightActivity2 page2 = bulkPage2("煤炭一批");
        AppDriver.click(page2, R.id.top_text);
        // The intent the preview would be started with is taken, and the activity is then built by
        // hand from it.
        Intent next = Device.nextStarted();
        // the server answers only once the person has left the preview
        synchronized (BackendServer.LOCK) {
            // Under the lock, `setup` takes the preview through create, start and resume before it
            // is paused, stopped and destroyed, all before the server can answer.
            Robolectric.buildActivity(PreviewPlanActivity.class, next).setup().pause().stop().destroy();
        }
        // Once the lock is free, the late reply is handled here. The test passes if nothing
        // throws.
        AppDriver.settle();
    }

    // ----- helpers -----

    /** Opens the 请船 tab's "+" menu and taps one of its entries. */
    private <T extends Activity> T fromMenu(int entry, Class<T> screen) {
        // top_btn1 opens the "+" dialog, and `entry` is the id of one of its rows.
        AppDriver.click(menu, R.id.top_btn1);
        AppDriver.waitForDialog().findViewById(entry).performClick();
        T page = AppDriver.waitForScreen(screen);
        // Runs the new page's queued startup work before handing the page to the test.
        Device.idle();
        return page;
    }

    /** Fills a first page: name, 上海.外高桥 to 南通.狼山, 500-1000 t at 35.5. */
    /** Page 1 of a bulk plan filled for the cargo, then 下一步: its page 2. */
    private PlanSHFreightActivity2 bulkPage2(String name) {
        // Page 1 is filled only, not submitted; pressing 下一步 here is what produces page 2.
        PlanSHFreightActivity1 page1 = fromMenu(R.id.choose_add_plan, PlanSHFreightActivity1.class);
        fillBulkPage1(page1, name);
        AppDriver.click(page1, R.id.btn_next);
        return AppDriver.waitForScreen(PlanSHFreightActivity2.class);
    }

    /** Page 1 of a container plan, filled with the given average box weight. */
    private PlanJZXFreightActivity1 containerPage1(String boxWeight) {
        PlanJZXFreightActivity1 page1 = fromMenu(R.id.choose_add_plan3, PlanJZXFreightActivity1.class);
        // Start is city 0, port 1 and end is city 2, port 0, which differ from the bulk pages'
        // ports.
        pickPort(page1, R.id.addStart, 0, 1);
        pickPort(page1, R.id.addEnd, 2, 0);
        AppDriver.type(page1, R.id.et_tonTeuMin, "10");
        AppDriver.type(page1, R.id.et_tonTeu, "20");
        AppDriver.type(page1, R.id.et_weight_unit, boxWeight);
        AppDriver.type(page1, R.id.et_unit_price, "1200");
        return page1;
    }

    /**
     * Fills every field page 1 checks but presses nothing. The 500–1000 range and the 35.5 price
     * are the numbers the stored-value assertions expect.
     */
    private static void fillBulkPage1(Activity page1, String name) {
        AppDriver.type(page1, R.id.et_cargo_name, name);
        pickPort(page1, R.id.addStart, 0, 0);
        pickPort(page1, R.id.addEnd, 1, 0);
        AppDriver.type(page1, R.id.et_tonTeuMin, "500");
        AppDriver.type(page1, R.id.et_tonTeu, "1000");
        AppDriver.type(page1, R.id.et_unit_price, "35.5");
    }

    /** Picks a city and a port in the port picker, as a person taps them, then 确定. */
    private static void pickPort(Activity page, int button, int city, int port) {
        AppDriver.click(page, button);
        // Wheel 0 is the city wheel and wheel 1 the port wheel. The city is tapped first, so the
        // port position counts within that city's list.
        List<ListView> wheels = wheels();
        wheels.get(0).performItemClick(null, city, city);
        wheels.get(1).performItemClick(null, port, port);
        // 确定 closes the picker and writes the chosen port into the page.
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "确定");
    }

    /**
     * Every ListView in the dialog currently shown, in depth-first child order. That order is what
     * makes index 0 the city wheel and index 1 the port wheel.
     */
    private static List<ListView> wheels() {
        List<ListView> found = new ArrayList<ListView>();
        collect(AppDriver.waitForDialog().getWindow().getDecorView(), ListView.class, found);
        return found;
    }

    /**
     * Each adapter item is turned into text with `String.valueOf`, so a null item reads "null"
     * rather than failing.
     */
    private static List<String> wheelTexts(int level) {
        ListView wheel = wheels().get(level);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(wheel.getAdapter().getItem(i)));
        }
        return texts;
    }

    /**
     * Depth-first, each view before its children, and the root itself can match. Subclasses count,
     * so asking for TextView also gathers Buttons and EditTexts.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Taps the first TextView, or subclass, whose whole text equals `text`, then runs the queue.
     * With no match it fails and lists every text under `root`.
     */
    private static void clickText(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            if (text.equals(view.getText().toString())) {
                view.performClick();
                Device.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + Device.texts(root));
    }

    /**
     * Joins the current dialog's texts into one string, so `contains` can match inside any of
     * them.
     */
    private static String dialogText() {
        return Device.texts(AppDriver.waitForDialog().getWindow().getDecorView()).toString();
    }

    /**
     * The one-slot array carries the WebView out of the anonymous Callable. The wait ends only
     * once the view exists and `loadDataWithBaseURL` has been called on it, and the data of the
     * last such call is returned.
     */
    private static String previewHtml(final PreviewPlanActivity preview) {
        final android.webkit.WebView[] web = new android.webkit.WebView[1];
        AppDriver.waitFor("the preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<android.webkit.WebView> views = new ArrayList<android.webkit.WebView>();
                collect(preview.getWindow().getDecorView(), android.webkit.WebView.class, views);
                web[0] = views.isEmpty() ? null : views.get(0);
                return web[0] != null && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null;
            }
        });
        return shadowOf(web[0]).getLastLoadDataWithBaseURL().data;
    }

    /** Waits until the cargo list shows this text. */
    private void waitForListText(final String text) {
        AppDriver.waitFor(text + " in the cargo list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A RecyclerView binds its rows only during layout, so the list is laid out on
                // every poll before its texts are read.
                RecyclerView list = (RecyclerView) menu.findViewById(R.id.menu0_recyclerView);
                layOut(list);
                return Device.texts(list).toString().contains(text);
            }
        });
    }

    /** Picks today plus some days in a date field's picker. */
    private static void pickDate(Activity page, int field, int plus) {
        // `plus` may be negative, and `Calendar.add` rolls over months and years. For example, -1
        // on the first of a month gives the last day of the month before. Calendar and
        // `updateDate` both count months from 0.
        AppDriver.click(page, field);
        DatePickerDialog picker = (DatePickerDialog) AppDriver.waitForDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plus);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    /** Taps the first cargo of the list and returns the screen it opens. */
    private <T extends Activity> T tapListItem(Class<T> screen) {
        // Refreshes first so a cargo stored straight through the server shows up, then polls with
        // layout until row 0 is bound before tapping its item view.
        final RecyclerView list = (RecyclerView) menu.findViewById(R.id.menu0_recyclerView);
        refreshList();
        AppDriver.waitFor("a cargo in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layOut(list);
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppDriver.waitForScreen(screen);
    }

    /** Pulls the list down as a person does to see a cargo stored meanwhile. */
    private void refreshList() {
        SmartRefreshLayout refresh = (SmartRefreshLayout) menu.findViewById(R.id.menu0_smartrefresh);
        refresh.autoRefresh();
        Device.idle();
    }

    /**
     * Gives a view a fixed 480 by 4000 size without a real window, tall enough for a list to bind
     * several rows.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /**
     * Waits for the field's text to equal `text` exactly, not merely to contain it.
     */
    private static void waitForText(final Activity page, final int id, final String text) {
        AppDriver.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(AppDriver.text(page, id));
            }
        });
    }

    /** Stores a cargo through the server as the app posts it (addCargo keeps it as a draft); its id. */
    private static String seed(String path, String bigType, String type, String name) throws Exception {
        // The path's ending decides the kind: addPlanCargo gives a published plan, anything else
        // an "edit" draft of subType "simple". Lay dates of today plus 1 and plus 5 keep the cargo
        // within the pages' date rule.
        Map<String, Object> cargo = new HashMap<String, Object>();
        boolean plan = path.endsWith("addPlanCargo");
        cargo.put("status", plan ? "published" : "edit");
        cargo.put("cargoSubType", plan ? "plan" : "simple");
        cargo.put("cargoBigType", bigType);
        cargo.put("cargoType", type);
        cargo.put("cargoName", name);
        cargo.put("measure", "ton");
        cargo.put("startPortNo", "P0001");
        cargo.put("startPortData", "上海.外高桥");
        cargo.put("endPortNo", "P0004");
        cargo.put("endPortData", "南通.狼山");
        cargo.put("layStartDate", day(1));
        cargo.put("layEndDate", day(5));
        cargo.put("effectDays", day(1));
        cargo.put("tonTeuMin", 500);
        cargo.put("tonTeu", 1000);
        cargo.put("price", 30);
        cargo.put("shortageRate", 0.3);
        // The reply must hold a `content` object with a `cargoId` string; otherwise the cast or
        // lookup fails the test.
        Map<?, ?> reply = new Gson().fromJson(http(path, RequestBody.create(ApiClient.jsonType, new Gson().toJson(cargo))), Map.class);
        return (String) ((Map<?, ?>) reply.get("content")).get("cargoId");
    }

    /** Today plus some days, as the pages write dates. */
    private static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plus);
        // The same day(1) run on a given date yields the next day's yyyy-MM-dd text.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** A POST with the app's session, as its own client sends it. */
    private static String http(String path, RequestBody body) throws Exception {
        // The session id from the logged-in app goes in the Authorization header, so the server
        // treats the request as that user's.
        Request request = new Request.Builder().url("http://api.freight.example" + path)
                .addHeader("Authorization", GlobalApplication.getInstance().getUserData().getSessionId())
                .post(body).build();
        // The call is synchronous, and the body is read once as a whole string.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Passes the real-name authentication through the server, as AuthMemberActivity posts it. */
    private static void authenticate() throws Exception {
        // Two form parts share the name "file", one for each side of the card, each carrying a few
        // placeholder bytes as a PNG.
        MediaType png = MediaType.parse("image/png");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("idCardNo", "310101199001011234")
                .addFormDataPart("bankCard", "6222020202020202020")
                .addFormDataPart("file", "front.png", RequestBody.create(png, new byte[]{1, 2, 3}))
                .addFormDataPart("file", "back.png", RequestBody.create(png, new byte[]{4, 5, 6}))
                .build();
        String reply = http("/u/userAuth/save", body);
        // The reply text is the failure message, so a refusal shows what the server said.
        assertTrue(reply, reply.contains("认证成功"));
    }

    private static Map<String, Object> onlyCargo() {
        // Fails unless exactly one cargo is stored. A copy is returned, so later server changes do
        // not alter what the test checks.
        assertEquals(1, BackendServer.store().cargos.size());
        return new HashMap<String, Object>(BackendServer.store().cargos.values().iterator().next());
    }

    private static Map<String, Object> portNamed(String name) {
        // The first stored port whose name equals `name`, as a map, or null if there is none.
        for (backend.Store.Port port : BackendServer.store().ports) {
            if (port.portName.equals(name)) {
                return port.toMap();
            }
        }
        return null;
    }

    private String savedPorts() throws Exception {
        // Reads the whole "area" file from the app's private storage, sized by `available()`, and
        // decodes it as UTF-8.
        FileInputStream in = menu.openFileInput("area");
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return new String(bytes, "UTF-8");
    }
}
