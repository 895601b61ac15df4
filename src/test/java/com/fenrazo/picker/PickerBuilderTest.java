package com.fenrazo.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrazo.picker.listener.OnOptionsSelectListener;
import com.fenrazo.picker.view.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5: the two-level picker hands the picked positions to its listener. */
@RunWith(RobolectricTestRunner.class)
public class PickerBuilderTest {

    @Test
    public void confirmReturnsThePickedCityAndPort() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = {-1, -1};
        PickerView picker = new PickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                picked[0] = options1;
                picked[1] = option2;
            }
        }).setTitle("港口选择").build();
        List<List<String>> ports = new ArrayList<List<String>>();
        ports.add(Arrays.asList("外高桥", "洋山"));
        ports.add(Arrays.asList("狼山", "通海", "如皋"));
        picker.setPicker(Arrays.asList("上海", "南通"), ports);
        picker.show();
        ShadowLooper.idleMainLooper();

        ArrayList<View> found = new ArrayList<View>();
        picker.getDialog().getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        View submit = found.get(0);
        // below the bar with 确定: the city wheel and the port wheel
        ViewGroup wheels = (ViewGroup) ((ViewGroup) submit.getParent().getParent()).getChildAt(1);
        ((ListView) wheels.getChildAt(0)).performItemClick(null, 1, 1);
        ListView portWheel = (ListView) wheels.getChildAt(1);
        assertEquals(3, portWheel.getAdapter().getCount());
        portWheel.performItemClick(null, 2, 2);
        submit.performClick();
        assertEquals("[1, 2]", Arrays.toString(picked));
        assertFalse(picker.isShowing());
    }
}
