/*
 * Feeds traffic into TrafficStats by scheduling a PreviewPlayer.TimeSource on TaskScheduler and
 * waiting until the mobile total is above zero. The task is then removed, and
 * DataStatisticsActivity must show a non-zero KB total with an enabled Clear button. Clearing goes
 * through a confirm dialog and resets both the display and the stored total.
 */
package com.talbemex.hyuvms.ui.control.config;

import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.preview.player.PreviewPlayer;
import com.talbemex.hyuvms.business.preview3.scheduler.TaskScheduler;
import com.talbemex.hyuvms.business.traffic.TrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Traffic counted while a stream plays shows in the statistics screen and is cleared there. */
@RunWith(RobolectricTestRunner.class)
public class DataStatisticsActivityTest {

    @Test
    public void countedTrafficIsShownAndCleared() throws Exception {
        // Reports the constant 1536 on every call.
        PreviewPlayer.TimeSource stream = new PreviewPlayer.TimeSource() {
            public long getTime() {
                return 1536;
            }
        };
        TaskScheduler.getInstance().addTask(stream);
        // Polls at most 100 times, 20 ms apart, which is about 2 s, and stops as soon as any
        // mobile traffic has been counted. If nothing is counted, the assertions below fail.
        for (int i = 0; i < 100 && TrafficStats.getInstance().getTotalMobile() == 0; i++) {
            Thread.sleep(20);
        }
        // Removed before the screen opens, so the total no longer grows while it is checked.
        TaskScheduler.getInstance().removeTask(stream);

        DataStatisticsActivity activity = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.network_history_flow_textview);
        assertTrue(total.getText().toString().endsWith("KB"));
        // The total ends in KB and is not zero.
        assertFalse("0KB".equals(total.getText().toString()));
        assertTrue(activity.findViewById(R.id.clear_data_textview).isEnabled());
        assertEquals(activity.getString(R.string.kClear), ((TextView) activity.findViewById(R.id.clear_data_textview)).getText().toString());

        activity.findViewById(R.id.clear_data_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // After confirming, the text and the stored total are both 0, and Clear is disabled
        // because nothing is left.
        assertEquals("0KB", total.getText().toString());
        assertEquals(0, TrafficStats.getInstance().getTotalMobile());
        assertFalse(activity.findViewById(R.id.clear_data_textview).isEnabled());
    }
}
