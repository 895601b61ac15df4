/*
 * Robolectric tests for the 我的 tab: profile and avatar, real-name authentication, the company list
 * with add, edit, delete and certification, and the web help pages. They drive the screens through
 * AppDriver, answer the system image picker themselves with generated PNG files, and check the
 * outcome in BackendServer's Store for user 1001 and the one company it starts with. The helpers
 * at the end open screens, find list rows by company name, and fetch the page a web view loaded
 * straight from its URL. Screens that load server data are waited on until that data shows before
 * anything is typed or asserted.
 */
package com.fenrazo.scfcargo.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;

import com.fenrazo.common.activity.AuthCompanyActivity;
import com.fenrazo.common.activity.AuthMemberActivity;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.WebActivity;
import com.fenrazo.scfcargo.activity.cargo.PlanSHFreightActivity1;
import com.fenrazo.scfcargo.activity.cargo.PlanSHFreightActivity2;

import launcher.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** J7-J12 and J58: the 我的 tab's profile, real-name authentication, companies and help pages. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Store id of the account AppDriver logs in; every store lookup in these tests uses it.
     */
    private static final long USER = 1001;
    /**
     * The only company USER has at the start: one company before any add, none after the delete.
     */
    private static final String SEEDED_COMPANY = "上海示例贸易有限公司";

    /** J7: the profile and a new avatar, and the 我的 tab shows the new nickname. */
    @Test
    public void editProfileAndAvatar() throws Exception {
        MenuActivity menu = mineTab();
        AppDriver.click(menu, R.id.mine_left1);
        UserInfoActivity info = AppDriver.waitForScreen(UserInfoActivity.class);
        // trueName shows the seeded account's name before anything is changed.
        assertEquals("张三", AppDriver.text(info, R.id.trueName));

        AppDriver.click(info, R.id.user_logo);
        // The user_logo click starts the picker, so pick must come next for
        // getNextStartedActivityForResult to return that intent.
        pick(info, png("logo"));
        AppDriver.type(info, R.id.nickName, "老张");
        AppDriver.type(info, R.id.idCardNo, "310101199001011234");
        AppDriver.click(info, R.id.submit);
        AppDriver.waitForToast("修改成功");
        assertTrue(info.isFinishing());

        Store.User user = BackendServer.store().userById(USER);
        assertEquals("老张", user.nickName);
        assertEquals("310101199001011234", user.idCardNo);
        // The avatar was uploaded: the file that userLogo refers to holds bytes.
        assertTrue(BackendServer.store().file(user.userLogo).data.length > 0);

        // The menu started the profile screen for a result; Robolectric does not return it by
        // itself, so RESULT_OK is handed back, and the menu then shows the new nickname.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("老张", AppDriver.text(menu, R.id.user_name));
    }

    /** J8: ID-card images and numbers are submitted, and the screen then shows them as passed. */
    @Test
    public void authenticateRealName() throws Exception {
        MenuActivity menu = mineTab();
        // A full card number that the server's review accepts; the tests below use "1234", which
        // it refuses as malformed.
        AuthMemberActivity auth = submitAuth(menu, "6222020200112233445");
        AppDriver.waitForToast("认证成功");
        assertTrue(auth.isFinishing());

        Store.AuthRecord record = BackendServer.store().auths.get(USER);
        // State 1 is the passed state that the reopened screen shows.
        assertEquals(1, record.state);
        assertTrue(BackendServer.store().file(record.cardFrontUrl).data.length > 0);
        assertTrue(BackendServer.store().file(record.cardBackUrl).data.length > 0);

        AuthMemberActivity again = reopenAuth(menu);
        // A passed record hides the save button and locks the bank field.
        assertEquals(View.GONE, again.findViewById(R.id.btn_authMember_save).getVisibility());
        assertFalse(again.findViewById(R.id.et_authMember_bankAccount).isEnabled());
    }

    /** J8: a submission the review refuses shows its reason when the screen is opened again. */
    @Test
    public void refusedAuthenticationShowsItsReason() throws Exception {
        MenuActivity menu = mineTab();
        // A malformed bank card makes the review refuse the submission with a stated reason.
        submitAuth(menu, "1234");
        AppDriver.waitForToast("认证未通过：银行卡号码格式不正确");

        AuthMemberActivity again = reopenAuth(menu);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_authMember_result).getVisibility());
        assertEquals("银行卡号码格式不正确", AppDriver.text(again, R.id.tv_authMember_result));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_authMember_save).getVisibility());
    }

    /** J8: an ID-card image that no longer loads from the server is asked for again, not saved. */
    @Test
    public void anImageThatFailsToLoadIsAskedForAgain() throws Exception {
        MenuActivity menu = mineTab();
        submitAuth(menu, "1234");
        AppDriver.waitForToast("认证未通过：银行卡号码格式不正确");
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            // Removes the front image's file, keyed by its path, under the store lock, so the
            // reopened screen's load of it fails.
            store.files.remove(store.file(store.auths.get(USER).cardFrontUrl).path);
        }
        AuthMemberActivity again = reopenAuth(menu);
        AppDriver.click(again, R.id.btn_authMember_save);
        // The image that failed to load is asked for again, rather than being saved under its old
        // reference.
        AppDriver.waitForToast("请提交身份证正面图片");
    }

    /** J8: the screen recreated while the picker is open still takes the picked image. */
    @Test
    public void aPickSurvivesTheScreenBeingRecreated() throws Exception {
        mineTab();
        // Built directly so the test holds the controller and can recreate it; mineTab beforehand
        // only provides the logged-in state.
        ActivityController<AuthMemberActivity> screen = Robolectric.buildActivity(AuthMemberActivity.class).setup();
        AppDriver.click(screen.get(), R.id.iv_authMember_cardFront);
        // The activity is torn down and rebuilt while the picker's result is still pending;
        // screen.get() then returns the new instance that receives it.
        screen.recreate();
        pick(screen.get(), png("front"));
        AppDriver.click(screen.get(), R.id.btn_authMember_save);
        // Asking for the back image means the front image picked across the recreate was kept.
        AppDriver.waitForToast("请提交身份证反面图片");
    }

    /** J7, J8, J10: the screens' own checks refuse an empty nickname, a missing ID-card image and an empty company name. */
    @Test
    public void incompleteInputIsRefused() {
        MenuActivity menu = mineTab();
        AppDriver.click(menu, R.id.mine_left1);
        UserInfoActivity info = AppDriver.waitForScreen(UserInfoActivity.class);
        // A single space counts as an empty nickname.
        AppDriver.type(info, R.id.nickName, " ");
        AppDriver.click(info, R.id.submit);
        AppDriver.waitForToast("昵称不能为空！");

        AppDriver.click(menu, R.id.mine_left8);
        AuthMemberActivity auth = AppDriver.waitForScreen(AuthMemberActivity.class);
        AppDriver.type(auth, R.id.et_authMember_idCard, "310101199001011234");
        AppDriver.type(auth, R.id.et_authMember_bankAccount, "6222020200112233445");
        AppDriver.click(auth, R.id.btn_authMember_save);
        AppDriver.waitForToast("请提交身份证正面图片");

        // compName is left unset, so only the company name check can fail.
        AppDriver.click(companies(menu), R.id.top_btn1);
        CompanyInfoActivity add = AppDriver.waitForScreen(CompanyInfoActivity.class);
        AppDriver.type(add, R.id.cp_locaton, "宁波市北仑区示例路8号");
        AppDriver.type(add, R.id.et_ctCodeStr, "91330206MA2000002X");
        AppDriver.click(add, R.id.submit);
        AppDriver.waitForToast("公司名不能为空！");

        // None of the three screens closed, and the store is unchanged: same nickname, no auth
        // record, still one company.
        assertFalse(info.isFinishing() || auth.isFinishing() || add.isFinishing());
        assertEquals("张三", BackendServer.store().userById(USER).nickName);
        assertNull(BackendServer.store().auths.get(USER));
        assertEquals(1, BackendServer.store().companiesOf(USER).size());
    }

    /** J9: my companies, with the seeded one not yet certified. */
    @Test
    public void browseCompanies() {
        CompanyListActivity list = companies(mineTab());
        View row = row(list, SEEDED_COMPANY);
        // Not certified: the apply button shows and the certified label is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.auth).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_isAuth).getVisibility());
    }

    /** J10: a company added with "+", then edited from its row. */
    @Test
    public void addAndEditCompany() {
        MenuActivity menu = mineTab();
        CompanyListActivity list = companies(menu);
        AppDriver.click(list, R.id.top_btn1);
        CompanyInfoActivity add = AppDriver.waitForScreen(CompanyInfoActivity.class);
        AppDriver.type(add, R.id.compName, "宁波示例物流有限公司");
        AppDriver.type(add, R.id.cp_locaton, "宁波市北仑区示例路8号");
        AppDriver.type(add, R.id.et_ctCodeStr, "91330206MA2000002X");
        AppDriver.click(add, R.id.submit);
        AppDriver.waitForToast("保存成功");
        assertTrue(add.isFinishing());

        // The list is opened again so that it includes the new company, and that row's edit button
        // is pressed.
        row(companies(menu), "宁波示例物流有限公司").findViewById(R.id.edit).performClick();
        final CompanyInfoActivity edit = AppDriver.waitForScreen(CompanyInfoActivity.class);
        // The edit screen loads the saved details; the wait makes sure the saved address is there
        // before it is changed.
        AppDriver.waitFor("the company's details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.text(edit, R.id.cp_locaton).equals("宁波市北仑区示例路8号");
            }
        });
        assertEquals("91330206MA2000002X", AppDriver.text(edit, R.id.et_ctCodeStr));
        AppDriver.type(edit, R.id.cp_locaton, "宁波市北仑区示例路9号");
        // Clears toasts already shown, since the first save's 保存成功 would otherwise satisfy the
        // next wait at once.
        ShadowToast.reset();
        AppDriver.click(edit, R.id.submit);
        AppDriver.waitForToast("保存成功");

        Store.Company company = company("宁波示例物流有限公司");
        assertEquals("宁波市北仑区示例路9号", company.address);
        assertEquals("creditCode", company.ctCode);
        // Two companies, the seeded one and the new one, so the edit updated a record instead of
        // adding another.
        assertEquals(2, BackendServer.store().companiesOf(USER).size());
    }

    /** J10 from plan page 2: 新增公司 adds a company, and the page's 货主公司 list then offers it. */
    @Test
    public void addCompanyFromPlanPage() {
        MenuActivity menu = AppDriver.startLoggedIn();
        Store.AuthRecord passed = new Store.AuthRecord();
        passed.userId = USER;
        passed.state = 1;
        // A passed auth record is placed directly in the store, so the plan page treats the user
        // as authenticated without running the J8 flow.
        BackendServer.store().auths.put(USER, passed); // as J8 leaves it
        AppDriver.click(menu, R.id.top_btn1);
        AppDriver.waitForDialog().findViewById(R.id.choose_add_plan).performClick();
        final PlanSHFreightActivity1 plan = AppDriver.waitForScreen(PlanSHFreightActivity1.class);
        // tv_auth hides once the page has learned that the user is authenticated.
        AppDriver.waitFor("the authenticated page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plan.findViewById(R.id.tv_auth).getVisibility() == View.GONE;
            }
        });
        AppDriver.type(plan, R.id.et_cargo_name, "煤炭");
        ((TextView) plan.findViewById(R.id.start_port)).setText("上海港");
        ((TextView) plan.findViewById(R.id.end_port)).setText("宁波港");
        AppDriver.type(plan, R.id.et_tonTeuMin, "500");
        AppDriver.type(plan, R.id.et_tonTeu, "800");
        AppDriver.type(plan, R.id.et_unit_price, "30");
        AppDriver.click(plan, R.id.btn_next);
        final PlanSHFreightActivity2 page2 = AppDriver.waitForScreen(PlanSHFreightActivity2.class);

        AppDriver.click(page2, R.id.tv_addCompany);
        CompanyInfoActivity add = AppDriver.waitForScreen(CompanyInfoActivity.class);
        AppDriver.type(add, R.id.compName, "宁波示例物流有限公司");
        AppDriver.type(add, R.id.cp_locaton, "宁波市北仑区示例路8号");
        AppDriver.type(add, R.id.et_ctCodeStr, "91330206MA2000002X");
        AppDriver.click(add, R.id.submit);
        AppDriver.waitForToast("保存成功");
        AppDriver.waitFor("the new company on page 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter companies = ((Spinner) page2.findViewById(R.id.sp_cargoCompNames)).getAdapter();
                // The spinner held two entries before, so a count of 3 with the new name at index
                // 2 means it was appended after the add.
                return companies.getCount() == 3 && companies.getItem(2).toString().equals("宁波示例物流有限公司");
            }
        });
    }

    /** J11: a company deleted from its row after the confirmation. */
    @Test
    public void deleteCompany() {
        CompanyListActivity list = companies(mineTab());
        row(list, SEEDED_COMPANY).findViewById(R.id.delete).performClick();
        Dialog dialog = AppDriver.waitForDialog();
        // The confirmation text is "删除", then the company name, then "?".
        assertEquals("删除" + SEEDED_COMPANY + "?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("删除成功");

        assertTrue(BackendServer.store().companiesOf(USER).isEmpty());
        // The open list refreshed itself after the delete, with no reopen.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** J12: certification applied for from the row, then shown as 已认证. */
    @Test
    public void applyForCompanyCertification() {
        MenuActivity menu = mineTab();
        row(companies(menu), SEEDED_COMPANY).findViewById(R.id.auth).performClick();
        AuthCompanyActivity auth = AppDriver.waitForScreen(AuthCompanyActivity.class);
        AppDriver.click(auth, R.id.activity_ac_btn);
        AppDriver.waitForToast("认证申请已通过");
        assertTrue(auth.isFinishing());
        // The store records the certification as "pass".
        assertEquals("pass", company(SEEDED_COMPANY).verifyStatus);

        View row = row(companies(menu), SEEDED_COMPANY);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_isAuth).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.auth).getVisibility());
    }

    /** J58: plan page 1's VIP link, then 帮助 and each protocol page it opens. */
    @Test
    public void readVipAndHelpPages() throws Exception {
        MenuActivity menu = AppDriver.startLoggedIn();
        AppDriver.click(menu, R.id.top_btn1);
        AppDriver.waitForDialog().findViewById(R.id.choose_add_plan).performClick();
        PlanSHFreightActivity1 plan = AppDriver.waitForScreen(PlanSHFreightActivity1.class);
        AppDriver.click(plan, R.id.tv_vip);
        WebActivity vip = AppDriver.waitForScreen(WebActivity.class);
        // The title bar of the VIP page.
        assertEquals("VIP用户", Device.titleOf(vip));
        assertTrue(page(vip).contains("<h3>VIP用户</h3>"));

        // The tab is switched on the menu even though the plan page was opened on top of it.
        AppDriver.click(menu, R.id.navigation_menu3);
        AppDriver.click(menu, R.id.mine_left5);
        HelpListActivity help = AppDriver.waitForScreen(HelpListActivity.class);
        // Parallel arrays: the help row to click, the title expected on the page it opens, and the
        // h3 heading in that page's HTML.
        int[] rows = {R.id.mine_left1, R.id.mine_left2, R.id.mine_left3, R.id.mine_left4};
        String[] titles = {"请船易服务协议", "担保金规则", "成约金规则", "请船易服务费用标准"};
        String[] pages = {"服务协议", "担保金规则", "成约金规则", "服务费用标准"};
        for (int i = 0; i < rows.length; i++) {
            AppDriver.click(help, rows[i]);
            AgreementActivity agreement = AppDriver.waitForScreen(AgreementActivity.class);
            assertEquals(titles[i], Device.titleOf(agreement));
            assertTrue(page(agreement).contains("<h3>" + pages[i] + "</h3>"));
        }
    }

    // ----- helpers -----

    /** The page the screen's web view loaded, as the server answers it. */
    private static String page(Activity activity) throws Exception {
        WebView web = null;
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fl_id);
        // Scans the container's children and keeps the last WebView found.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                web = (WebView) content.getChildAt(i);
            }
        }
        // Fetches the web view's last loaded URL over HTTP, so the test checks the HTML the server
        // sends for that URL; anything but 200 fails.
        HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 so the Chinese headings compare correctly.
        return body.toString("UTF-8");
    }

    /** Logged in, on the 我的 tab. */
    private static MenuActivity mineTab() {
        final MenuActivity menu = AppDriver.startLoggedIn();
        AppDriver.click(menu, R.id.navigation_menu3);
        AppDriver.waitFor("the 我的 tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // mine_left1 exists only once the 我的 tab's views have been inflated.
                return menu.findViewById(R.id.mine_left1) != null;
            }
        });
        return menu;
    }

    /** Picks both ID-card images and submits them with an ID-card number and this bank card. */
    private static AuthMemberActivity submitAuth(MenuActivity menu, String bankCard) throws Exception {
        AppDriver.click(menu, R.id.mine_left8);
        AuthMemberActivity auth = AppDriver.waitForScreen(AuthMemberActivity.class);
        AppDriver.click(auth, R.id.iv_authMember_cardFront);
        pick(auth, png("front"));
        AppDriver.click(auth, R.id.iv_authMember_cardBack);
        pick(auth, png("back"));
        AppDriver.type(auth, R.id.et_authMember_idCard, "310101199001011234");
        AppDriver.type(auth, R.id.et_authMember_bankAccount, bankCard);
        AppDriver.click(auth, R.id.btn_authMember_save);
        return auth;
    }

    /** 自认证 opened again, once it shows what the server holds. */
    private static AuthMemberActivity reopenAuth(MenuActivity menu) {
        AppDriver.click(menu, R.id.mine_left8);
        final AuthMemberActivity again = AppDriver.waitForScreen(AuthMemberActivity.class);
        AppDriver.waitFor("the saved numbers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.text(again, R.id.et_authMember_idCard).equals("310101199001011234");
            }
        });
        return again;
    }

    /** 我的公司, opened from the 我的 tab. */
    private static CompanyListActivity companies(MenuActivity menu) {
        AppDriver.click(menu, R.id.mine_left4);
        return AppDriver.waitForScreen(CompanyListActivity.class);
    }

    /** The list's row of this company, once it shows. */
    private static View row(Activity list, final String name) {
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recyclerView);
        // A one-element array lets the anonymous Callable pass the matched row back out.
        final View[] found = new View[1];
        AppDriver.waitFor("the row " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    View row = recycler.getChildAt(i);
                    // Compares each laid-out row's tv text with the name; if several rows match,
                    // the last one is kept.
                    if (name.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                        found[0] = row;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Store.Company company(String name) {
        for (Store.Company c : BackendServer.store().companiesOf(USER)) {
            if (name.equals(c.compName)) {
                return c;
            }
        }
        // A missing company fails the test with its name instead of returning null.
        throw new AssertionError("no company " + name);
    }

    /** A small PNG on the device, as a person's picture. */
    private static File png(String name) throws Exception {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                // A gradient with red 2x, green 2y and a fixed blue of 0x40; the largest red
                // value, 238 at x=119, still fits in a byte. For example, x=10, y=5 gives
                // 0x140A40.
                image.setRGB(x, y, (x * 2) << 16 | (y * 2) << 8 | 0x40);
            }
        }
        // Written to the app's external cache directory, and then passed to the app as a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Hands the system picker's result (the file) back to the activity that opened it. */
    private static void pick(Activity activity, File file) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen must have opened the system content picker, not some other activity.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // RESULT_OK with the file's Uri as data, as the picker would return it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
