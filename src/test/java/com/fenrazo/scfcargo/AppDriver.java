package com.fenrazo.scfcargo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import launcher.Device;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.activity.ImagePickerAdapter;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.DeviceIdentifier;
import com.fenrazo.scfcargo.activity.MenuActivity;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
     * The backend stand-in, running, with its seed data. Requests an earlier test left on their
     * way are let finish first (their callbacks are not run), and what they posted to the main
     * thread is dropped with them.
     */
    public static void freshServer() {
        BackendServer.start();
        awaitRequests();
        ShadowPausedLooper.resetLoopers();
        BackendServer.reset();
    }

    /**
     * Ends what an earlier test left of the app in this sandbox (Robolectric keeps the app's
     * static state from test to test), as the end of its process would: lets its requests
     * finish, then forgets its HTTP client, the EventBus subscribers of its screens and the
     * singletons and files its screens kept (the device identifier with their context, the
     * camera's photo file, the picker's options, the push notification
     * builders). Run before each test's application is made (EndEarlierRun).
     */
    static void endEarlierRun() {
        awaitRequests();
        ApiClient.client = null;
        ImagePickerAdapter.photoFile = null;
        PictureSelectionConfig.getCleanInstance();
        try {
            EventBus events = (EventBus) field(EventBus.class, "defaultInstance").get(null);
            if (events != null) {
                Map<?, ?> subscribers = (Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(events);
                for (Object subscriber : new ArrayList<Object>(subscribers.keySet())) {
                    events.unregister(subscriber);
                }
            }
            field(DeviceIdentifier.class, "instance").set(null, null);
            ((Map<?, ?>) field(JPushInterface.class, "builders").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits, without running the main thread, until no request of the app is on its way. */
    private static void awaitRequests() {
        long until = System.currentTimeMillis() + Device.WAIT_MS;
        while (requestsOnTheirWay() && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * True while one of the app's requests is on its way: a call of its OkHttp client running or
     * queued, or a thread of ApiClient (before it enqueues) or of the old client
     * (com.ta.util.http) sending one, or a thread just started that has not run yet.
     */
    private static boolean requestsOnTheirWay() {
        OkHttpClient client = ApiClient.client;
        if (client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (stack.length == 0 && thread.getKey().getName().startsWith("Thread-")) {
                return true;
            }
            for (StackTraceElement frame : stack) {
                String type = frame.getClassName();
                if (type.startsWith(ApiClient.class.getName() + "$") || type.startsWith("com.ta.util.http.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the app's requests are answered and what they posted to the main thread has
     * run (including the requests that starts), so the screen shows what they brought.
     */
    public static void settle() {
        waitFor("the app's requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requestsOnTheirWay() && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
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

    /**
     * Starts each activity the app asks for until one of this class is shown, and waits for its
     * first load (its requests answered and handled), as a person waits for the screen to fill.
     */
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
        settle();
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
        return waitForScreen(MenuActivity.class);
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

    /**
     * The dialog shown last of those still showing, once the app's requests are answered (a
     * loading dialog shown meanwhile is then gone again).
     */
    public static Dialog waitForDialog() {
        settle();
        final Dialog[] showing = new Dialog[1];
        waitFor("a dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shown.size() - 1; i >= 0 && showing[0] == null; i--) {
                    if (shown.get(i).isShowing()) {
                        showing[0] = shown.get(i);
                    }
                }
                return showing[0] != null;
            }
        });
        return showing[0];
    }

    /** The texts a person sees on the activity. */
    public static String screenText(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView()).toString();
    }

}
