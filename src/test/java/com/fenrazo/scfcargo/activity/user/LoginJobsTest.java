/*
 * Robolectric tests that drive the app's start, login, registration, password-reset and logout
 * screens through AppDriver and Device, then check both the app's preferences and the in-process
 * BackendServer store. Each test begins from AppDriver.startLoggedIn, AppDriver.startToLogin or a
 * bare launch, types and clicks by view id, and waits for a screen, toast or condition before it
 * asserts. Login state is kept in the "fenrazoBindingCode" preferences under bindingCode and
 * loginName, and a live binding must also be a key in the server's bindings map. SMS codes and
 * captcha answers are read back from BackendServer only after the app has asked for them, so each
 * wait must come before its read.
 */
package com.fenrazo.scfcargo.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;

import backend.BackendServer;
import launcher.Device;

import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.GuideActivity;
import com.fenrazo.scfcargo.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** J1-J6: start, log in three ways, register, reset the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The number AppDriver logs in with, so typed logins and server lookups by phone number reach
     * that same account.
     */
    private static final String MOBILE = AppDriver.MOBILE;

    @Test
    public void startLogsInWithTheStoredBindingAfterALogin() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // The empty default makes a missing key fail the assertion on the next line instead of
        // throwing.
        String binding = prefs(menu).getString("bindingCode", "");
        assertFalse(binding.isEmpty());

        // a new start: the app's screens are gone, its preferences stay
        menu.finish();
        // The new launch must reach the menu without passing through the login screen, using only
        // the binding left in preferences.
        Device.launch();
        MenuActivity again = AppDriver.waitForScreen(MenuActivity.class);
        String screen = AppDriver.screenText(again);
        // The three tab labels show the menu has laid out its content, not just been created; the
        // whole screen text is the failure message.
        assertTrue(screen, screen.contains("请船") && screen.contains("任务") && screen.contains("我的"));
        assertEquals(binding, prefs(again).getString("bindingCode", ""));
        // The binding the app reused is still one the server holds.
        assertTrue(BackendServer.store().bindings.containsKey(binding));
    }

    @Test
    public void aStartFromANotificationOpensTheMenu() {
        MenuActivity menu = AppDriver.startLoggedIn();
        menu.finish();
        Bundle notice = new Bundle();
        // The bundle names a target screen under "activity" and rides in the NotifyGotoActivity
        // extra, as a notification tap would deliver it.
        notice.putString("activity", "MyshipActivity");
        Activity guide = Device.start(new Intent(menu, GuideActivity.class).putExtra("NotifyGotoActivity", notice));
        assertNotNull(AppDriver.waitForScreen(MenuActivity.class));
        assertTrue("the start screen hands over and closes", guide.isFinishing());
    }

    @Test
    public void aStartWithNoReleaseOnTheServerGoesOnToTheLogin() {
        AppDriver.freshServer();
        // The store is changed under BackendServer.LOCK; emptying appVersions leaves the start
        // screen no release to compare against.
        synchronized (BackendServer.LOCK) {
            BackendServer.store().appVersions.clear();
        }
        Device.launch();
        assertNotNull(AppDriver.waitForScreen(LoginActivity.class));
    }

    @Test
    public void logInWithPassword() {
        MenuActivity menu = AppDriver.startLoggedIn();
        assertEquals(MOBILE, prefs(menu).getString("loginName", ""));
    }

    @Test
    public void logInWithSmsCodeAndCaptcha() {
        LoginActivity login = AppDriver.startToLogin();
        // By the code, the forgetpwd view on the login screen opens the SMS login screen.
        AppDriver.click(login, R.id.forgetpwd);
        VerificationLoginActivity sms = AppDriver.waitForScreen(VerificationLoginActivity.class);
        // The captcha must be loaded first so that lastCaptchaToken names this screen's captcha
        // and not an older one.
        waitForCaptcha(sms);
        AppDriver.type(sms, R.id.et_verificationLogin_mobile, MOBILE);
        AppDriver.click(sms, R.id.btn_verificationLogin_sms);
        // Waiting for the toast ensures the server has issued the code before lastSmsCode reads
        // it; "login" selects the purpose the code was sent for.
        AppDriver.waitForToast("验证码已发送，请注意查收");
        AppDriver.type(sms, R.id.et_verificationLogin_vcode, BackendServer.lastCaptcha(BackendServer.lastCaptchaToken()));
        AppDriver.type(sms, R.id.et_verificationLogin_sms, BackendServer.lastSmsCode(MOBILE, "login"));
        AppDriver.click(sms, R.id.btn_verificationLogin_login);

        MenuActivity menu = AppDriver.waitForScreen(MenuActivity.class);
        assertTrue("the login screen closes too", login.isFinishing());
        assertEquals(MOBILE, prefs(menu).getString("loginName", ""));
    }

    @Test
    public void registerThenLogIn() {
        String mobile = "13700000001";
        LoginActivity login = AppDriver.startToLogin();
        // Registration starts only after the app has stored the server's public key under rsa_key.
        waitForServerKey(login);
        AppDriver.click(login, R.id.register);
        RegisterActivity register = AppDriver.waitForScreen(RegisterActivity.class);
        AppDriver.type(register, R.id.mobile, mobile);
        AppDriver.click(register, R.id.codeBtn);
        AppDriver.waitForToast("验证码已发送，请注意查收");
        AppDriver.type(register, R.id.checkCode, BackendServer.lastSmsCode(mobile, "register"));
        AppDriver.type(register, R.id.pwd, "reg789");
        AppDriver.type(register, R.id.pwd_again, "reg789");
        AppDriver.click(register, R.id.submit);
        waitForFinish(register);
        AppDriver.waitForToast("注册成功");

        // the result goes back to the login screen, which logs in with it
        ShadowActivity shadow = shadowOf(register);
        // Robolectric does not deliver activity results by itself, so the register screen's result
        // code and intent are handed to the login screen, which then logs in with them.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        MenuActivity menu = AppDriver.waitForScreen(MenuActivity.class);
        assertEquals(mobile, prefs(menu).getString("loginName", ""));
        // The fake store keeps the password as typed.
        assertEquals("reg789", BackendServer.store().userByName(mobile).password);
    }

    @Test
    public void resetThePasswordWithAnSmsCodeThenLogInWithTheNewOne() {
        MenuActivity menu = AppDriver.startLoggedIn();
        // Tab navigation_menu3 is 我的, where mine_left9 opens the password reset.
        tab(menu, R.id.navigation_menu3);
        AppDriver.click(menu, R.id.mine_left9);
        ForgetPwdActivity forget = AppDriver.waitForScreen(ForgetPwdActivity.class);
        AppDriver.type(forget, R.id.mobile, MOBILE);
        AppDriver.click(forget, R.id.codeBtn);
        AppDriver.waitForToast("验证码已发送，请注意查收");
        AppDriver.type(forget, R.id.idCard6, "张三");
        AppDriver.type(forget, R.id.pwd, "new456");
        AppDriver.type(forget, R.id.pwd_again, "new456");
        AppDriver.type(forget, R.id.checkCode, BackendServer.lastSmsCode(MOBILE, "findPassword"));
        AppDriver.click(forget, R.id.submit);
        waitForFinish(forget);
        AppDriver.waitForToast("密码修改成功，请重新登录");
        // A null default tells a removed key apart from one the app set to the empty string, which
        // is what is expected here.
        assertEquals("", prefs(menu).getString("bindingCode", null));

        // every login ended: the next request sends the app back to the login screen
        logOut(menu);
        LoginActivity login = AppDriver.waitForScreen(LoginActivity.class);
        AppDriver.type(login, R.id.loginName, MOBILE);
        AppDriver.type(login, R.id.password, AppDriver.PASSWORD);
        AppDriver.click(login, R.id.login_btn);
        // The old password is now refused, so only the new one can log in.
        AppDriver.waitForToast("用户名或密码错误");
        AppDriver.type(login, R.id.password, "new456");
        AppDriver.click(login, R.id.login_btn);
        assertNotNull(AppDriver.waitForScreen(MenuActivity.class));
    }

    @Test
    public void logOut() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String binding = prefs(menu).getString("bindingCode", "");
        tab(menu, R.id.navigation_menu3);
        logOut(menu);
        LoginActivity login = AppDriver.waitForScreen(LoginActivity.class);
        AppDriver.waitForToast("退出成功");
        assertTrue(menu.isFinishing());
        // As after the reset, the binding is set to "" rather than removed.
        assertEquals("", prefs(login).getString("bindingCode", null));
        // Logging out also drops the binding on the server side.
        assertFalse(BackendServer.store().bindings.containsKey(binding));
    }

    @Test
    public void wrongPasswordWrongSmsCodeAndEmptyFieldsAreRefused() {
        LoginActivity login = AppDriver.startToLogin();
        waitForServerKey(login);
        AppDriver.type(login, R.id.loginName, MOBILE);
        AppDriver.type(login, R.id.password, "wrong1");
        AppDriver.click(login, R.id.login_btn);
        AppDriver.waitForToast("用户名或密码错误");

        AppDriver.click(login, R.id.forgetpwd);
        VerificationLoginActivity sms = AppDriver.waitForScreen(VerificationLoginActivity.class);
        waitForCaptcha(sms);
        String token = BackendServer.lastCaptchaToken();
        AppDriver.type(sms, R.id.et_verificationLogin_mobile, MOBILE);
        // Pressing login before a captcha answer is typed triggers the screen's own empty-captcha
        // check.
        AppDriver.click(sms, R.id.btn_verificationLogin_login);
        AppDriver.waitForToast("随机验证码不能为空！");
        AppDriver.click(sms, R.id.btn_verificationLogin_sms);
        AppDriver.waitForToast("验证码已发送，请注意查收");
        AppDriver.type(sms, R.id.et_verificationLogin_vcode, BackendServer.lastCaptcha(token));
        // Types a code that cannot match: 111111 when the server's real code happens to be 000000,
        // otherwise 000000.
        AppDriver.type(sms, R.id.et_verificationLogin_sms, "000000".equals(BackendServer.lastSmsCode(MOBILE, "login")) ? "111111" : "000000");
        AppDriver.click(sms, R.id.btn_verificationLogin_login);
        AppDriver.waitForToast("手机短信码错误或已过期");
        // a refused login draws a new captcha and stays on the screen
        waitForCaptcha(sms);
        // A new captcha token proves the refused attempt fetched a fresh captcha.
        assertNotEquals(token, BackendServer.lastCaptchaToken());
        assertFalse(sms.isFinishing());
    }

    @Test
    public void anExpiredSessionIsLoggedInAgainAndTheRequestReplayed() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String binding = prefs(menu).getString("bindingCode", "");
        // The server forgets every session while the app still holds its binding, so the next
        // request has to log in again behind the scenes.
        BackendServer.expireAllSessions();

        tab(menu, R.id.navigation_menu3);
        AppDriver.click(menu, R.id.mine_left4);
        final CompanyListActivity companies = AppDriver.waitForScreen(CompanyListActivity.class);
        AppDriver.waitFor("the company list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The seeded company appears only once the replayed request has been answered.
                return AppDriver.screenText(companies).contains("上海示例贸易有限公司");
            }
        });
        // The binding is unchanged and the server holds exactly one session, so a single silent
        // re-login took place.
        assertEquals(binding, prefs(companies).getString("bindingCode", ""));
        assertEquals(1, BackendServer.store().sessions.size());
    }

    // ----- helpers -----

    private static android.content.SharedPreferences prefs(Activity activity) {
        // The preferences file the app uses for bindingCode and loginName.
        return activity.getSharedPreferences("fenrazoBindingCode", Activity.MODE_PRIVATE);
    }

    private static void tab(MenuActivity menu, int item) {
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Runs the work posted by the tab switch so the tab's views exist before the next click.
        Device.idle();
    }

    /** 退出登录 and OK in its confirm dialog. */
    private static void logOut(MenuActivity menu) {
        // mine_left6 is the logout row; it asks for confirmation in a dialog.
        AppDriver.click(menu, R.id.mine_left6);
        Dialog dialog = AppDriver.waitForDialog();
        dialog.findViewById(R.id.dialog_submit).performClick();
        Device.idle();
    }

    private static void waitForServerKey(final Activity activity) {
        AppDriver.waitFor("the server key", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the app has saved serverPubKey.
                return activity.getSharedPreferences("rsa_key", Activity.MODE_PRIVATE).contains("serverPubKey");
            }
        });
    }

    /** The captcha image is enabled again once its request has been answered. */
    private static void waitForCaptcha(final VerificationLoginActivity sms) {
        AppDriver.waitFor("the captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The enabled state of the captcha image is the signal that its request has been
                // answered.
                return sms.findViewById(R.id.iv_verificationLogin_captcha).isEnabled();
            }
        });
    }

    private static void waitForFinish(final Activity activity) {
        // The class name goes into the wait's description, which names what was being waited for.
        AppDriver.waitFor(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
