/*
 * Builds a Toolbar with RECORD and SOUND items and sets their selected and enabled state. It then
 * calls setItems again and checks that the state is reapplied by item type. Two listeners are
 * registered, and one click on RECORD must reach both in the order they were added. Hiding SOUND
 * must set its view to GONE.
 */
package com.talbemex.hyuvms.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Toolbar buttons keep their state by type across rebuilds and report clicks to every listener. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Test
    public void statesSurviveARebuildAndClicksReachEveryListener() {
        Toolbar toolbar = new Toolbar(RuntimeEnvironment.getApplication());
        ArrayList<Toolbar.ItemInfo> items = new ArrayList<>();
        items.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.RECORD, android.R.drawable.ic_media_play));
        items.add(new Toolbar.ItemInfo(Toolbar.ToolbarItemType.SOUND, android.R.drawable.ic_media_pause));
        // The same list is passed in both item positions; the third argument changes from 100 to
        // 80 on the rebuild below.
        toolbar.setItems(items, items, 100);
        toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, false);

        // The rebuild creates the items again, so the states checked next must have been kept per
        // type rather than per view.
        toolbar.setItems(items, items, 80);
        assertTrue(toolbar.getItem(Toolbar.ToolbarItemType.RECORD).isSelected());
        assertTrue(toolbar.isItemSelected(Toolbar.ToolbarItemType.RECORD));
        assertFalse(toolbar.getItem(Toolbar.ToolbarItemType.SOUND).isEnabled());

        final List<String> clicks = new ArrayList<>();
        // Each listener captures its own name, so the recorded strings show which listener ran.
        for (final String name : new String[]{"record", "capture"}) {
            toolbar.addToolbarListener(new Toolbar.ToolbarListener() {
                @Override
                public void onItemClick(Toolbar.ToolbarItem item) {
                    clicks.add(name + ":" + item.getItemData().getType());
                }
            });
        }
        toolbar.getItem(Toolbar.ToolbarItemType.RECORD).performClick();
        // "record" comes before "capture", so listeners are called in the order they were
        // registered.
        assertEquals("[record:RECORD, capture:RECORD]", clicks.toString());

        toolbar.setItemVisible(Toolbar.ToolbarItemType.SOUND, false);
        // A hidden item is GONE rather than INVISIBLE.
        assertEquals(View.GONE, toolbar.getItem(Toolbar.ToolbarItemType.SOUND).getVisibility());
    }
}
