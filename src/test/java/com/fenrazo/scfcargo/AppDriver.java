package com.fenrazo.scfcargo;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import launcher.Device;

import com.fenrazo.common.http.ApiClient;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.user.LoginActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Drives the app as a person would, from its start (the device stand-in in stubs/start), and
 * waits for its background requests by idling the main looper.
 */
public final class AppDriver {

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "abc123";

    private AppDriver() {
    }

    /**
     * The backend stand-in, running, with its seed data. Requests an earlier test left in flight
     * are let finish first, and what they posted to the main thread is dropped with them.
     */
    public static void freshServer() {
        BackendServer.start();
        settle();
        ShadowPausedLooper.resetLoopers();
        BackendServer.reset();
    }

    /** Waits until the app's requests on its HTTP client are answered and handled. */
    public static void settle() {
        waitFor("the app's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApiClient.client == null || ApiClient.client.dispatcher().runningCallsCount() == 0;
            }
        });
        Device.idle();
    }

    /** Idles until the condition holds; fails with what was awaited after Device.WAIT_MS. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long until = System.currentTimeMillis() + Device.WAIT_MS;
        while (System.currentTimeMillis() < until) {
            Device.idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts each activity the app asks for until one of this class is shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitForScreen(final Class<T> type) {
        final Activity[] found = new Activity[1];
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = Device.nextStarted();
                if (next != null && next.getComponent() != null) {
                    Activity started = Device.start(next);
                    if (type.isInstance(started)) {
                        found[0] = started;
                    }
                }
                return found[0] != null;
            }
        });
        return (T) found[0];
    }

    /** The app from its launcher, on the login screen (a first start). */
    public static LoginActivity startToLogin() {
        freshServer();
        Device.launch();
        return waitForScreen(LoginActivity.class);
    }

    /** The app from its launcher, logged in with the seeded account, on its menu. */
    public static MenuActivity startLoggedIn() {
        final LoginActivity login = startToLogin();
        waitFor("the server key", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getSharedPreferences("rsa_key", Activity.MODE_PRIVATE).contains("serverPubKey");
            }
        });
        type(login, R.id.loginName, MOBILE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.login_btn);
        MenuActivity menu = waitForScreen(MenuActivity.class);
        settle();
        return menu;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        }
        view.performClick();
        Device.idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The dialog shown last, once it is showing. */
    public static Dialog waitForDialog() {
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a person sees on the activity. */
    public static String screenText(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView()).toString();
    }

}
