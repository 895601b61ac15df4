/*
 * Checks the packaged resources under Robolectric. Every app layout must inflate under the app
 * theme, the library R and the app R must agree on each id, and the manifest's launcher entry must
 * resolve to GuideActivity.
 */
package com.fenrazo.scfcargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrazo.scfcargo.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v7.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The resource pipeline: aapt's R for both packages, the manifest, every layout. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> failed = new ArrayList<String>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // Skips layouts whose name starts with abc_ or contains design_, so only the app's own
            // layouts are tried.
            if (!field.getName().startsWith("abc_") && field.getName().indexOf("design_") < 0) {
                try {
                    // Inflates against a throwaway FrameLayout parent without attaching, so layout
                    // params resolve as they would in a real container.
                    View view = inflater.inflate(field.getInt(null), new FrameLayout(themed), false);
                    assertNotNull(view);
                    count++;
                } catch (RuntimeException e) {
                    // Failures are collected rather than thrown, so one run names every broken
                    // layout.
                    failed.add(field.getName() + ": " + e);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // Guards against passing with nothing tried, for example an empty R.layout.
        assertTrue("the app's layouts are packaged", count > 100);
    }

    @Test
    public void bothPackagesShareTheSameIds() throws Exception {
        Class<?>[] kinds = {com.fenrazo.common.R.id.class, com.fenrazo.common.R.layout.class,
                com.fenrazo.common.R.color.class, com.fenrazo.common.R.drawable.class, com.fenrazo.common.R.style.class};
        for (Class<?> kind : kinds) {
            // Maps the library's nested R class to the app's by name, e.g. com.fenrazo.common.R$id
            // to com.fenrazo.scfcargo.R$id; getField fails the test if the app lacks a field.
            Class<?> app = Class.forName(kind.getName().replace("com.fenrazo.common.R", "com.fenrazo.scfcargo.R"));
            for (Field field : kind.getFields()) {
                assertEquals(kind.getSimpleName() + "." + field.getName(), field.getInt(null), app.getField(field.getName()).getInt(null));
            }
        }
    }

    @Test
    public void theLauncherIsTheGuideActivity() {
        Context app = RuntimeEnvironment.getApplication();
        android.content.Intent main = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the MAIN/LAUNCHER intent for this package; none at
        // all throws IndexOutOfBoundsException.
        assertEquals(GuideActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
    }
}
