// Stand-in for the Android device (stubs/start): Robolectric is the host here. It grants the
// permissions the manifest asks for (as a user who taps "allow"), starts the manifest's
// LAUNCHER activity, follows each activity the app starts (reporting it as its task's top, as
// ActivityManager does), describes the screen it shows and saves a picture of it. It does no
// more: everything else is the app's own code.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Device {

    /** How long the device waits for the app's background requests. */
    public static final long WAIT_MS = 15000;

    private Device() {
    }

    /** Grants every permission the manifest asks for, then starts the LAUNCHER activity. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest has no LAUNCHER activity");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Creates, starts, resumes and shows the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            reportTask(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's task as the system reports it (ActivityManager.getRunningTasks): its top is the activity shown last. */
    private static void reportTask(Activity top) {
        ActivityManager manager = (ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main thread's due work and lets time pass a little. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Follows the app from this activity: each activity it starts is started in turn, and
     * each screen reached is printed. Returns the last one once the app starts nothing more
     * for a while.
     */
    public static Activity follow(Activity current, long quietMs) {
        print(current);
        long quietUntil = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < quietUntil) {
            idle();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                print(current);
                quietUntil = System.currentTimeMillis() + quietMs;
            }
        }
        return current;
    }

    /** Prints the activity, its title and the texts a person sees on it (and on a dialog). */
    public static void print(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== screen: ").append(activity.getClass().getName());
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        out.append("\n   title: ").append(titleOf(activity));
        out.append("\n   texts: ").append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        System.out.println(out);
    }

    /** The text of the screen's title bar (top_title), else the activity's title. */
    public static String titleOf(Activity activity) {
        int id = activity.getResources().getIdentifier("top_title", "id", activity.getPackageName());
        View title = id == 0 ? null : activity.findViewById(id);
        if (title instanceof TextView && ((TextView) title).getText().length() > 0) {
            return ((TextView) title).getText().toString();
        }
        return String.valueOf(activity.getTitle());
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of what the activity's window shows. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
