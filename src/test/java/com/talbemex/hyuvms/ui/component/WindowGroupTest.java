/*
 * Drives WindowGroup directly. It checks window rectangles across side-by-side screens, the static
 * pageAfterSwipe rule, and the child count with scrolling turned off. It then checks touch
 * handling: a single tap selects and reports one window, and two quick taps on a window report a
 * mode change through the long-click listener. Touches are dispatched as raw MotionEvents, and the
 * main looper is advanced with idleFor so that delayed tap handling runs before each check.
 */
package com.talbemex.hyuvms.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The play windows: screens side by side, a tap selects a window, a double tap toggles the mode. */
@RunWith(RobolectricTestRunner.class)
public class WindowGroupTest {

    @Test
    public void windowsLieOnScreensSideBySide() {
        WindowGroup group = new WindowGroup(RuntimeEnvironment.getApplication());
        assertEquals(WindowGroup.MAX_WINDOW_COUNT, group.getChildCount());
        group.setWindowMode(2);
        group.setLiveWindowWidth(540);
        group.setLiveWindowHeight(400);
        // The arguments are screen, column and row, as the loop in the next test also shows. With
        // two 540-wide windows per row a screen is 1080 wide, so screen 1, column 1 starts at 1080
        // + 540 = 1620 and ends at 2160. Row 0 spans 0 to 400.
        Margins rect = group.computeRect(1, 1, 0);
        assertEquals(1620, rect.getLeft());
        assertEquals(2160, rect.getRight());
        assertEquals(0, rect.getTop());
        assertEquals(400, rect.getBottom());
        // A swipe over a quarter of a screen changes it, never past the last one.
        assertEquals(1, WindowGroup.pageAfterSwipe(0, -300, 1080, 3));
        assertEquals(0, WindowGroup.pageAfterSwipe(0, -200, 1080, 3));
        assertEquals(2, WindowGroup.pageAfterSwipe(2, -900, 1080, 3));
        // Playback does not scroll: one screen of four windows.
        group.setAllowScorll(false);
        assertEquals(WindowGroup.SINGLE_SCREEN_WINDOW_COUNT, group.getChildCount());
    }

    @Test
    public void tapSelectsTheWindowAndDoubleTapAsksForTheOtherMode() {
        WindowGroup group = new WindowGroup(RuntimeEnvironment.getApplication());
        group.setAllowScorll(false);
        group.setLiveWindowWidth(500);
        group.setLiveWindowHeight(400);
        // Window i gets column i % 2 and row i / 2, so on the 1000×800 layout child 0 is top-left
        // and child 3 is bottom-right, each 500×400.
        for (int i = 0; i < group.getChildCount(); i++) {
            PlayItemContainer window = (PlayItemContainer) group.getChildAt(i);
            window.findViews();
            window.setCGRect(group.computeRect(0, i % 2, i / 2));
        }
        group.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 1000, 800);
        final int[] selectedCalls = {0};
        final Object[] modeChange = new Object[4];
        group.setOnCurrentSelectedWindowListener(new WindowGroup.OnCurrentSelectedWindowListener() {
            @Override
            public void onCurrentSelectedWindow() {
                selectedCalls[0]++;
            }
        });
        group.setOnWindowLongClickListener(new WindowGroup.OnWindowLongClickListener() {
            @Override
            public void onWindowLongClick() {
            }

            @Override
            public void onWindowModeChanged(int index, PlayItemContainer window, int windowMode, int newMode) {
                modeChange[0] = index;
                modeChange[1] = window;
                modeChange[2] = windowMode;
                modeChange[3] = newMode;
            }

            @Override
            public void onWindowSelected(PlayItemContainer window) {
            }

            @Override
            public void onWindowDrag(PlayItemContainer dragged, PlayItemContainer target) {
            }
        });

        // (750, 600) lies in column 1, row 1, which is child 3.
        tap(group, 750, 600);
        // The extra 500 ms lets any delayed single-tap handling finish before selection is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PlayItemContainer lowerRight = (PlayItemContainer) group.getChildAt(3);
        assertTrue(lowerRight.getWindowLayout().isViewSelected());
        assertFalse(((PlayItemContainer) group.getChildAt(0)).getWindowLayout().isViewSelected());
        // One tap gives one call to the selection listener, and child 0 is left unselected.
        assertEquals(1, selectedCalls[0]);

        // Two taps on child 0 about 100 ms apart count as a double tap.
        tap(group, 250, 200);
        tap(group, 250, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, modeChange[0]);
        // The reported index is 0 and the window is child 0, the tapped one; the current mode
        // reported is 2.
        assertSame(group.getChildAt(0), modeChange[1]);
        assertEquals(2, modeChange[2]);
        assertEquals(-1, modeChange[3]);
    }

    /**
     * Down and up at the same point 50 ms apart, followed by 100 ms of looper time, so a following
     * tap lands within double-tap range.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
