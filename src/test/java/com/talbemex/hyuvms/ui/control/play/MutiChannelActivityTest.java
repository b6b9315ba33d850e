/*
 * Robolectric tests of the channel-picking screen in its two modes, live view (play_type 0) and
 * playback (play_type 1). setUp adds a recorder, empties the live-view store and removes all
 * favorite groups, then builds the screen in live mode. The tick helper reaches the screen's
 * device list by reflection, expands the first recorder and ticks one channel row. Results are
 * read back from the live-view store, the favorite groups, the playback channel store, the result
 * code and the latest toast.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.content.Intent;
import android.widget.EditText;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.support.v7.widget.RecyclerView;

import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in Robolectric with a fresh activity from setUp; the playback test builds its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
public class MutiChannelActivityTest {
    /**
     * The screen under test; the playback test replaces it with one built in playback mode.
     */
    private MutiChannelActivity activity;

    @Before
    public void setUp() {
        LiveViewFragmentTest.addRecorder();
        // Empties the live-view store so counts in the tests start at zero.
        LiveMemoryRepository.getInstance().clear();
        // Iterates over an array taken by toArray, so removing groups by id does not change the
        // collection being walked.
        for (Object group : GroupManager.getInstance().getGroups().toArray()) {
            GroupManager.getInstance().removeGroupById(((com.talbemex.hyuvms.entity.FavoriteGroupEntity) group).getId());
        }
        // play_type 0 is the mode whose start fills the live-view store, as the second test
        // checks.
        activity = Robolectric.buildActivity(MutiChannelActivity.class,
                new Intent().putExtra("play_type", 0)).setup().get();
    }

    /** Opens the recorder in the device list and ticks its channel row with the given number, as a user does. */
    private void tick(int channelNo) {
        // Reads the private liveChannelAdapter field, then that adapter's private recyclerView,
        // since neither is exposed.
        RecyclerView devices = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "liveChannelAdapter"), "recyclerView");
        // Row 0 is the recorder; clicking it expands its channels, so row 1 becomes channel 1 and
        // so on.
        devices.getChildAt(0).performClick();
        // Idling lets the expanded channel rows appear before one is ticked.
        ShadowLooper.idleMainLooper();
        devices.getChildAt(channelNo).findViewById(R.id.checkbox).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void start_with_no_channel_ticked_asks_for_one() {
        // Start with nothing ticked only shows a toast asking for at least one channel.
        activity.findViewById(R.id.menu_right_start).performClick();
        assertEquals(activity.getString(R.string.kSelectAtLeastOneChannel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticked_channels_replace_the_live_view_channels() {
        tick(1);
        activity.findViewById(R.id.menu_right_start).performClick();
        // With channel 1 ticked, start returns result code 222 and the store then holds just
        // channel 1.
        assertEquals(222, shadowOf(activity).getResultCode());
        assertEquals(1, LiveMemoryRepository.getInstance().getCount());
        assertEquals(1, LiveMemoryRepository.getInstance().getChannels().get(0).getChannelNo());
    }

    @Test
    public void favourite_needs_a_name_and_is_saved_under_it() {
        tick(1);
        activity.findViewById(R.id.favorite_add_imageview).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty name shows the missing-name toast and leaves the dialog usable
        // for a second try.
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(activity.getString(R.string.kErrorFavoriteNameNull), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.channel_favorite_nameedit)).setText("Front");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        // setUp removed every group, so the saved favorite is the only one and carries the typed
        // name.
        assertEquals(1, GroupManager.getInstance().getGroups().size());
        assertEquals("Front", GroupManager.getInstance().getGroups().get(0).getName());
    }

    /** Ticking both recorders for playback takes the first one's four channels and says that four is the most. */
    @Test
    public void playback_takes_up_to_four_channels() {
        LiveViewFragmentTest.addDevice("store-nvr", 8002, "Store2468ab");
        // Rebuilt in playback mode once the second recorder is added, so the list shows both
        // recorders.
        activity = Robolectric.buildActivity(MutiChannelActivity.class, new Intent().putExtra("play_type", 1)).setup().get();
        RecyclerView devices = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "liveChannelAdapter"), "recyclerView");
        // Ticks each recorder's own checkbox without expanding; the second tick would go past four
        // channels, so a toast names the limit.
        devices.getChildAt(0).findViewById(R.id.checkbox).performClick();
        devices.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals(activity.getString(R.string.kSelectUpTo4Channels), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.menu_right_start).performClick();
        // Start returns RESULT_OK, and the playback store holds four channels, the first and the
        // fourth from the same recorder.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(4, PlaybackChannelManager.getInstance().getChannels().size());
        assertEquals(PlaybackChannelManager.getInstance().getChannels().get(0).getDeviceId(),
                PlaybackChannelManager.getInstance().getChannels().get(3).getDeviceId()); // the first recorder's
        // Clears the playback store so these channels do not stay in it for later tests.
        PlaybackChannelManager.getInstance().clearAll();
    }
}
