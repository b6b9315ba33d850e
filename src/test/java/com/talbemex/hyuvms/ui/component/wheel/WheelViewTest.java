/*
 * Checks WheelView with WheelAdapter: a 0 to 59 adapter formatted with "%02d", and cyclic wrapping
 * in both directions. It checks that change listeners hear only moves that change the item. A
 * two-item wheel that is not cyclic keeps an out-of-range request from moving it and stops at its
 * last item when dragged.
 */
package com.talbemex.hyuvms.ui.component.wheel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A cyclic wheel wraps around, a plain one stops at its ends; listeners hear real changes only. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void cyclicWheelWrapsAndListenersHearOnlyChanges() {
        WheelView minutes = new WheelView(RuntimeEnvironment.getApplication());
        minutes.setAdapter(new WheelAdapter(0, 59, "%02d"));
        // "%02d" pads 7 to "07".
        assertEquals("07", minutes.getAdapter().getItem(7));
        minutes.setCyclic(true);
        final List<String> changes = new ArrayList<>();
        minutes.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // On a cyclic 60-item wheel, -1 wraps to 59.
        minutes.setCurrentItem(-1, true);
        assertEquals(59, minutes.getCurrentItem());
        // Setting 59 while already at 59 records nothing, which is why only two changes appear
        // below.
        minutes.setCurrentItem(59);
        // 60 wraps to 0, which is recorded as "59>0".
        minutes.setCurrentItem(60);
        assertEquals(0, minutes.getCurrentItem());
        assertEquals("[0>59, 59>0]", changes.toString());

        WheelView years = new WheelView(RuntimeEnvironment.getApplication());
        years.setAdapter(new WheelAdapter(Arrays.asList(2020, 2021)));
        // Index 5 is outside the two items, and the wheel stays at 0.
        years.setCurrentItem(5);
        assertEquals(0, years.getCurrentItem());
        // A long upward drag turns on to the last year and stops there.
        years.scrollBy(-1000);
        // The drag reaches index 1, the last year, and goes no further.
        assertEquals(1, years.getCurrentItem());
    }
}
