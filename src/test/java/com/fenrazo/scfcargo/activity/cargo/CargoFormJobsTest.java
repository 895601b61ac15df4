package com.fenrazo.scfcargo.activity.cargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import backend.CargoApi;

import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.view.MyX5WebView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * J28 the single-page cargo form (EditFreightActivity), J29 copying an old cargo
 * (CopyFreightActivity), J30 the one-page plan form (PlanFreightActivity), J31 cargo details
 * (DetailedCargoActivity), and the rules of those forms.
 */
@RunWith(RobolectricTestRunner.class)
public class CargoFormJobsTest {

    /**
     * J28: an order page's link opens the cargo in the form; ship, surety and tons changed, saved
     * as a draft, then opened again and published.
     */
    @Test
    public void editCargoFromWebLinkSaveDraftThenPublish() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // Seeds a published cargo for the logged-in account and returns its id; day(1) lays it
        // from tomorrow, with both ports set.
        String id = CargoApi.published(AppDriver.MOBILE, coal(day(1), true));
        EditFreightActivity edit = openFromLink(menu, id);
        // tv_dbj shows the deposit rate the form loaded; 0.5 matches the deposit asserted after
        // saving.
        assertTrue(AppDriver.text(edit, R.id.tv_dbj).contains("0.5"));
        AppDriver.type(edit, R.id.et_appoint_ship, "41300016");
        // Typing the ship number starts a search; this waits for the matching ship's row and picks
        // it, after which the number field is locked.
        clickText(edit.getWindow().getDecorView(), "海鸿168");
        assertFalse(edit.findViewById(R.id.et_appoint_ship).isEnabled());
        final SwitchButton surety = (SwitchButton) edit.findViewById(R.id.switch_button);
        surety.setChecked(true);
        // Waits until the switch actually reports checked before saving.
        AppDriver.waitFor("the switch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return surety.isChecked();
            }
        });
        AppDriver.type(edit, R.id.et_tonTeu, "1200");
        AppDriver.click(edit, R.id.btn_save);
        AppDriver.waitForToast("保存成功");
        // The same map is read again after publishing, so the later assertions see the store's
        // in-place updates.
        Map<String, Object> cargo = BackendServer.store().cargos.get(id);
        assertEquals("edit", cargo.get("status"));
        assertEquals("海鸿168", cargo.get("specifyShip"));
        assertEquals("yes", cargo.get("mdfSurety"));
        // Surety is tons times price, 1200 × 35.5 = 42600; deposit is tons times rate, 1200 × 0.5
        // = 600.
        assertEquals(1200 * 35.5, (Double) cargo.get("surety"), 0.001);
        assertEquals(1200 * 0.5, (Double) cargo.get("deposit"), 0.001);

        // Reopening reloads the cargo from the server, proving the draft kept the chosen ship.
        edit = openFromLink(menu, id);
        assertEquals("海鸿168", AppDriver.text(edit, R.id.et_appoint_ship));
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");
        assertEquals("published", cargo.get("status"));
        assertEquals(1200.0, (Double) cargo.get("tonTeu"), 0.001);
    }

    /** J29: the old cargo is copied into a new draft, shown in the form and published. */
    @Test
    public void copyOldCargoAndPublishTheCopy() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String oldId = CargoApi.published(AppDriver.MOBILE, coal(day(1), true));
        CopyFreightActivity copy = copyScreen(menu);
        assertTrue(AppDriver.screenText(copy).contains("上海.外高桥"));
        // On the copy screen btn_delete makes the copy, which opens in the edit form.
        AppDriver.click(copy, R.id.btn_delete);
        EditFreightActivity edit = waitForForm();
        String text = AppDriver.screenText(edit);
        assertTrue(text, text.contains("南通.狼山") && text.contains("1000") && text.contains("35.5"));
        Map<String, Map<String, Object>> cargos = BackendServer.store().cargos;
        assertEquals(2, cargos.size());
        Map<String, Object> theCopy = null;
        // Keeps the last id that is not the old one; with exactly two cargos in the store, that is
        // the copy.
        for (String id : cargos.keySet()) {
            theCopy = id.equals(oldId) ? theCopy : cargos.get(id);
        }
        assertEquals("edit", theCopy.get("status"));
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");
        assertEquals("published", theCopy.get("status"));
        // The copy keeps the old cargo's unloading port, and the old cargo itself stays published.
        assertEquals("P0004", theCopy.get("endPortNo"));
        assertEquals("published", cargos.get(oldId).get("status"));
    }

    /** J30: a plan from the one-page form, with a picked loading port and a newly added unloading port. */
    @Test
    public void publishPlanFromOnePageForm() {
        MenuActivity menu = AppDriver.startLoggedIn();
        PlanFreightActivity plan = planScreen(menu);
        AppDriver.type(plan, R.id.et_cargo_name, "黄沙");
        AppDriver.type(plan, R.id.et_unit_price, "28");
        AppDriver.type(plan, R.id.et_tonTeuMin, "500");
        AppDriver.type(plan, R.id.et_tonTeu, "800");
        AppDriver.click(plan, R.id.addStart);
        pickPort("上海", "洋山");
        AppDriver.click(plan, R.id.addEnd);
        addPort("如皋港", "南通");
        AppDriver.waitForToast("新增港口成功");
        // A newly added port becomes the form's unloading port, shown as city.port.
        assertEquals("南通.如皋港", AppDriver.text(plan, R.id.end_port));
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");
        // freshServer left no cargos, so the first value is the only one, the plan just published.
        Map<String, Object> cargo = BackendServer.store().cargos.values().iterator().next();
        assertEquals("published", cargo.get("status"));
        assertEquals("plan", cargo.get("subType"));
        assertEquals("黄沙", cargo.get("cargoName"));
        assertEquals("P0002", cargo.get("startPortNo"));
        // addPort appends to the store's port list, so the last port's number is the one the plan
        // must carry.
        assertEquals(BackendServer.store().ports.get(BackendServer.store().ports.size() - 1).portNo, cargo.get("endPortNo"));
        assertEquals(500.0, (Double) cargo.get("tonTeuMin"), 0.001);
    }

    /** J31: tapping a cargo in the copy list shows its details. */
    @Test
    public void viewCargoDetails() {
        MenuActivity menu = AppDriver.startLoggedIn();
        CargoApi.published(AppDriver.MOBILE, coal(day(1), true));
        CopyFreightActivity copy = copyScreen(menu);
        // Taps the row through its list, which opens the details screen for that cargo.
        clickText(copy.getWindow().getDecorView(), "上海.外高桥");
        final DetailedCargoActivity details = AppDriver.waitForScreen(DetailedCargoActivity.class);
        AppDriver.waitFor("the cargo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.screenText(details).contains("煤炭");
            }
        });
        String text = AppDriver.screenText(details);
        assertTrue(text, text.contains("简盘查看") && text.contains("上海.外高桥--->南通.狼山"));
        // Built from the seeded upCargoTime 8 and downCargoTime 10.
        assertEquals("装8小时,卸10小时", AppDriver.text(details, R.id.detailed_tv_down_up_time));
    }

    /**
     * EditFreightActivity's checks, each once, in the order it makes them; the ship search without
     * a match; and the deposit from the rate the server configures.
     */
    @Test
    public void editFormChecksAndDepositRate() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The rate is changed before the form opens, so the form loads 0.8 instead of the default.
        BackendServer.store().config.put("bonaScale", "0.8");
        // Lay date and effective date are both yesterday, and there are no ports, so each check
        // below trips in turn.
        String id = CargoApi.published(AppDriver.MOBILE, coal(day(-1), false));
        EditFreightActivity edit = openFromLink(menu, id);
        assertEquals("船舶参考载货量 * 0.8 元", AppDriver.text(edit, R.id.tv_dbj));
        AppDriver.type(edit, R.id.et_appoint_ship, "99999999");
        // An eight-digit number with no matching ship gives this toast instead of a row.
        AppDriver.waitForToast("搜索不到船舶");

        AppDriver.click(edit, R.id.btn_commit);
        // First check: a lay date before today blocks the commit; tomorrow is then picked.
        AppDriver.waitForToast("受载日期不能小于当前日期");
        AppDriver.click(edit, R.id.start_time_begain);
        pickDate(1);
        AppDriver.click(edit, R.id.btn_commit);
        // Second check: the effective date, seeded equal to the old lay date, is also past.
        AppDriver.waitForToast("有效日期不能小于当前日期");
        AppDriver.click(edit, R.id.et_youxiaoqi);
        pickDate(1);

        // Removing the only cargo item makes the next commit fail on the item count.
        AppDriver.click(edit, R.id.iv_trash);
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("请至少添加一票货物信息");
        AppDriver.click(edit, R.id.btn_add);
        // Adds a bulk item through the type dialog so the port checks are reached.
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "散货");
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,货物装货港不能为空");
        AppDriver.click(edit, R.id.addStart);
        pickPort("上海", "外高桥");
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,货物卸货港不能为空");
        AppDriver.click(edit, R.id.addEnd);
        pickPort("宁波", "北仑");
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("发布成功");
        Map<String, Object> cargo = BackendServer.store().cargos.get(id);
        // The unloading port picked in 宁波 ends up as the cargo's endPortNo.
        assertEquals("P0008", cargo.get("endPortNo"));
        assertEquals(day(1), cargo.get("layStartDate"));
        // Tons stay at the seeded 1000, so the deposit is 1000 × 0.8 = 800.
        assertEquals(1000 * 0.8, (Double) cargo.get("deposit"), 0.001);
    }

    /** PlanFreightActivity's checks, each once, in its order; then 保存草稿 keeps the plan as a draft. */
    @Test
    public void planFormChecksThenSaveDraft() {
        MenuActivity menu = AppDriver.startLoggedIn();
        PlanFreightActivity plan = planScreen(menu);
        AppDriver.click(plan, R.id.start_time_begain);
        pickDate(-1);
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("受载日期不能小于当前日期");
        AppDriver.click(plan, R.id.start_time_begain);
        // Today passes, since the rule only rejects dates before today.
        pickDate(0);
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,货物装货港不能为空");
        AppDriver.click(plan, R.id.addStart);
        pickPort("南京", "龙潭");
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,货物卸货港不能为空");
        AppDriver.click(plan, R.id.addEnd);
        pickPort("武汉", "阳逻");
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,货名不能为空");
        AppDriver.type(plan, R.id.et_cargo_name, "粮食");
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,运价不能为空");
        AppDriver.type(plan, R.id.et_unit_price, "41");
        AppDriver.click(plan, R.id.btn_commit);
        AppDriver.waitForToast("提交参数有误,单船货量范围大小不能为空");
        AppDriver.type(plan, R.id.et_tonTeuMin, "600");
        AppDriver.type(plan, R.id.et_tonTeu, "500");
        AppDriver.click(plan, R.id.btn_commit);
        // A minimum of 600 above a maximum of 500 is rejected; raising the maximum to 900 clears
        // the last check.
        AppDriver.waitForToast("提交参数有误,单船货量范围大小填写错误");
        AppDriver.type(plan, R.id.et_tonTeu, "900");
        AppDriver.click(plan, R.id.btn_save);
        AppDriver.waitForToast("保存成功");
        Map<String, Object> cargo = BackendServer.store().cargos.values().iterator().next();
        assertEquals("edit", cargo.get("status"));
        assertEquals("粮食", cargo.get("cargoName"));
        // The number of the unloading port picked in 武汉.
        assertEquals("P0011", cargo.get("endPortNo"));
    }

    /** An item-bulk cargo shows its stored volume again, and saves the management type picked. */
    @Test
    public void itemBulkCargoKeepsItsVolumeAndManagementType() {
        MenuActivity menu = AppDriver.startLoggedIn();
        Map<String, Object> c = coal(day(1), true);
        c.put("cargoBigType", "itemBulk");
        c.put("cargoType", "bagged");
        c.put("cargoName", "袋装煤炭");
        // The stored volume is length, width and a third empty part, separated by commas.
        c.put("volume", "2,1.5,");
        String id = CargoApi.published(AppDriver.MOBILE, c);
        EditFreightActivity edit = openFromLink(menu, id);
        assertEquals("2", AppDriver.text(edit, R.id.et_cargo_volume_l));
        assertEquals("1.5", AppDriver.text(edit, R.id.et_cargo_volume_w));
        ((Spinner) edit.findViewById(R.id.sp_cargo_mngtype)).setSelection(2);
        AppDriver.click(edit, R.id.btn_save);
        AppDriver.waitForToast("保存成功");
        Map<String, Object> cargo = BackendServer.store().cargos.get(id);
        // The volume survives the round trip exactly, trailing comma included.
        assertEquals("2,1.5,", cargo.get("volume"));
        assertEquals("pledge", cargo.get("cargoMngType"));
    }

    /** A draft stored without lay dates is not published: the form asks for them. */
    @Test
    public void aCargoWithoutLayDatesIsNotPublished() {
        MenuActivity menu = AppDriver.startLoggedIn();
        Map<String, Object> c = coal(day(1), true);
        c.remove("layStartDate");
        c.remove("layEndDate");
        String id = CargoApi.published(AppDriver.MOBILE, c);
        // Changed under the server's lock, since the server's request threads read the same store.
        synchronized (BackendServer.LOCK) {
            BackendServer.store().cargos.get(id).put("status", "edit");
        }
        EditFreightActivity edit = openFromLink(menu, id);
        AppDriver.click(edit, R.id.btn_commit);
        AppDriver.waitForToast("请选择受载日期");
        // Waits out any request the commit might have sent before checking that nothing changed on
        // the server.
        AppDriver.settle();
        assertEquals("edit", BackendServer.store().cargos.get(id).get("status"));
        // The form stays open, so the user can add the dates.
        assertFalse(edit.isFinishing());
    }

    // ----- helpers -----

    private static String day(int offset) {
        // Today shifted by offset days; Calendar.add rolls over month and year ends, and the
        // result is formatted as yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** A bulk coal cargo laid from layStart, with or without its ports. */
    private static Map<String, Object> coal(String layStart, boolean ports) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("cargoCompName", "张三");
        c.put("layStartDate", layStart);
        c.put("layEndDate", day(5));
        // The effective date equals the lay start, so a past lay start also makes the effective
        // date past.
        c.put("effectDays", layStart);
        if (ports) {
            c.put("startPortData", "上海.外高桥");
            c.put("startPortNo", "P0001");
            c.put("endPortData", "南通.狼山");
            c.put("endPortNo", "P0004");
        }
        c.put("cargoBigType", "bulk");
        c.put("cargoType", "coal");
        c.put("cargoName", "煤炭");
        c.put("measure", "ton");
        // Ranges from 800 to 1000 tons at 35.5 per ton; tests that leave the tons alone derive the
        // deposit from 1000.
        c.put("tonTeuMin", 800);
        c.put("tonTeu", 1000);
        c.put("price", 35.5);
        c.put("upCargoTime", 8);
        c.put("downCargoTime", 10);
        c.put("taxRate", "none");
        c.put("payStyle", "transfer");
        c.put("fillFreight", "noFill");
        c.put("mdfSurety", "no");
        return c;
    }

    /** The form as an order page's scf://editFreight link opens it, once the cargo is shown. */
    private static EditFreightActivity openFromLink(Activity page, String cargoId) {
        MyX5WebView web = new MyX5WebView(page, null, null);
        // Feeds the link to the web view's client as if the order page had navigated to it; the
        // app starts the edit form from there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "scf://editFreight?cargoId=" + cargoId);
        return waitForForm();
    }

    private static EditFreightActivity waitForForm() {
        final EditFreightActivity edit = AppDriver.waitForScreen(EditFreightActivity.class);
        AppDriver.waitFor("the cargo in the form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form is loaded once the cargo name shows and the rate text, which contains
                // *, is filled in.
                return AppDriver.screenText(edit).contains("煤炭") && AppDriver.text(edit, R.id.tv_dbj).contains("*");
            }
        });
        return edit;
    }

    /** The copy screen (no code starts it: README), once it lists the user's cargos. */
    private static CopyFreightActivity copyScreen(MenuActivity menu) {
        menu.startActivity(new Intent(menu, CopyFreightActivity.class));
        final CopyFreightActivity copy = AppDriver.waitForScreen(CopyFreightActivity.class);
        AppDriver.waitFor("the cargo list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is present only once the list shows a cargo row.
                return copy.findViewById(R.id.btn_delete) != null;
            }
        });
        return copy;
    }

    /** The plan form (no code starts it: README), once the companies are in. */
    private static PlanFreightActivity planScreen(MenuActivity menu) {
        menu.startActivity(new Intent(menu, PlanFreightActivity.class));
        final PlanFreightActivity plan = AppDriver.waitForScreen(PlanFreightActivity.class);
        AppDriver.waitFor("the companies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one entry means the companies have arrived after the list's first
                // entry.
                return ((Spinner) plan.findViewById(R.id.sp_cargoCompNames)).getCount() > 1;
            }
        });
        return plan;
    }

    /** Picks a city and a port in the port picker shown last and confirms. */
    private static void pickPort(String city, String port) {
        // The picker is the last dialog still showing; the city is tapped first, so its ports are
        // listed before the port is tapped.
        View root = AppDriver.waitForDialog().getWindow().getDecorView();
        clickText(root, city);
        clickText(root, port);
        clickText(root, "确定");
    }

    /** "新增港口" in the port picker shown last, then the port's name and city in its dialog. */
    private static void addPort(String name, String city) {
        clickText(AppDriver.waitForDialog().getWindow().getDecorView(), "新增港口");
        // The add dialog now sits on top of the picker, so it is the last one showing.
        AlertDialog dialog = (AlertDialog) AppDriver.waitForDialog();
        ((EditText) dialog.findViewById(R.id.port)).setText(name);
        Spinner cities = (Spinner) dialog.findViewById(R.id.city);
        for (int i = 0; i < cities.getCount(); i++) {
            if (cities.getItemAtPosition(i).toString().equals(city)) {
                // Selects the entry whose text equals the city; if several match, the last one
                // stays selected.
                cities.setSelection(i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.Device.idle();
    }

    /** Sets the date picker shown last to today + offset days and confirms. */
    private static void pickDate(int offset) {
        DatePickerDialog dialog = (DatePickerDialog) AppDriver.waitForDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog.updateDate expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the form's listener; idling then runs what it
        // posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.Device.idle();
    }

    /** Taps the view showing this text (a list row through its list), once it is shown. */
    private static void clickText(final View root, final String text) {
        final View[] found = new View[1];
        AppDriver.waitFor("a view showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(root, text);
                return found[0] != null;
            }
        });
        View view = found[0];
        // A list row's own click would not reach the list's OnItemClickListener, so the click goes
        // through the AdapterView with the row's position and id.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // Otherwise the click goes to the nearest clickable ancestor, e.g. a label inside a
            // clickable row; with none, it goes to the root.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        launcher.Device.idle();
    }

    private static View find(View view, String text) {
        // A view that is not visible hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text exactly; the search is depth-first in child order, so the first
        // match wins.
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
}
