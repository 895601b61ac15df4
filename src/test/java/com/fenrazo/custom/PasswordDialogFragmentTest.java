/*
 * Checks that the password keypad reports its text to the listener after every key press. The
 * dialog is shown and given a recording listener, its view is built by idling the main looper, and
 * then keys are tapped by their label.
 */
package com.fenrazo.custom;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenrazo.common.R;
import com.fenrazo.common.listeners.ViewActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The pay keypad hands on the six-digit password once it is complete. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogFragmentTest {

    @Test
    public void sixDigitsMakeThePasswordAndNoMore() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> submitted = new ArrayList<String>();
        PasswordDialogFragment keypad = new PasswordDialogFragment();
        // as SelectAccountActivity does: shown first, its listener set before the view is made
        keypad.show(activity.getSupportFragmentManager(), "PasswordKeypad");
        keypad.setListener(new ViewActionListener() {
            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onTextSubmit(CharSequence text) {
                // Each report is kept in order, so the list shows the text after every key.
                submitted.add(text.toString());
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onReset() {
            }
        });
        // Runs the posted fragment transaction so the dialog's view exists; getView returns null
        // until it has been created.
        ShadowLooper.idleMainLooper();
        View keyboard = keypad.getView().findViewById(R.id.password_keyboard);
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "删除"}) {
            ArrayList<View> keys = new ArrayList<View>();
            keyboard.findViewsWithText(keys, key, View.FIND_VIEWS_WITH_TEXT);
            // Taps the first view carrying the label; a label with no view throws
            // IndexOutOfBoundsException.
            keys.get(0).performClick();
        }
        // The seventh digit leaves the text at six digits and reports 123456 again, then 删除 drops
        // the last digit and reports 12345.
        assertEquals("[1, 12, 123, 1234, 12345, 123456, 123456, 12345]", submitted.toString());
    }
}
