/*
 * Plays a recording stored on the phone in LocalPlayActivity and takes a snapshot from it.
 * recording writes a 10 s clip through the stream converter from simulated packets, and open
 * starts the screen on that path and advances the main looper past the delayed start. closeScreen
 * stops the player after each test. A second test gives an empty file and expects the play-failure
 * toast.
 */
package com.talbemex.hyuvms.ui.control.images;

import com.talbemex.hyuvms.device.DeviceTests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hik.streamconvert.StreamConvert;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.player.PlayerController;
import com.talbemex.hyuvms.manager.media.MediaRepository;
import com.talbemex.hyuvms.util.AppPaths;

import org.junit.After;
import org.junit.Test;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import sim.SimMedia;

/** A recording saved on the phone plays, and a snapshot taken from it is saved as a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class, shadows = LiveViewFragmentTest.SurfaceViewWithSurface.class)
public class LocalPlayActivityTest {
    private ActivityController<LocalPlayActivity> screen;

    /** The player stops as the program stops it when the screen closes. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** A 10 s recording of channel 1, written as the recorder writes it (through the stream converter). */
    private static String recording() {
        String path = AppPaths.buildDirPath("cam_1_rec", true);
        StreamConvert convert = StreamConvert.a();
        byte[] header = SimMedia.header(640, 360, 25, false, null);
        // Creates a converter session from the simulated header; the handle it returns ties Start,
        // InputData and Release together.
        int h = convert.Create(header, header.length, 5);
        convert.Start(h, null, path);
        // 250 frames stamped 40 ms apart cover 250 × 40 = 10 000 ms, which is the 00:00:10 total
        // the test expects.
        for (int frame = 0; frame < 250; frame++) {
            byte[] packet = SimMedia.packet(1, frame, 1700000000000L + frame * 40L);
            convert.InputData(h, 5, packet, packet.length);
        }
        // Releases the converter session before the path is handed to the player.
        convert.Release(h);
        return path;
    }

    public static ActivityController<LocalPlayActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayActivity.class);
        intent.putExtra("file_path", path);
        // Opens the file as item 1 of 1; the snapshot later raises the title to 2/2.
        intent.putExtra("current_index", 1);
        intent.putExtra("all_count", 1);
        ActivityController<LocalPlayActivity> screen = Robolectric.buildActivity(LocalPlayActivity.class, intent).setup();
        // the screen starts playing 20 ms after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return screen;
    }

    @Test
    public void aRecordingPlaysAndASnapshotIsSaved() throws Exception {
        screen = open(recording());
        LocalPlayActivity player = screen.get();
        assertEquals("00:00:10", ((TextView) player.findViewById(R.id.localplay_total_time_textview)).getText().toString());
        // The private player controller is read by reflection to check that playback has reached
        // the asserted position.
        assertEquals(25, ((PlayerController) ReflectionHelpers.getField(player, "playbackController")).getPlayPosition());

        // the shutter sound (a raw resource) plays through the system media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        player.findViewById(R.id.localplay_capture_btn).performClick();
        TextView title = (TextView) player.findViewById(R.id.localplay_navigationbar_title);
        // The saved snapshot counts as a second media item, so the title turns to 2/2 once it is
        // written.
        DeviceTests.await(() -> "2/2".equals(title.getText().toString()));
        MediaRepository.getInstance().scan();
        // A fresh scan must find exactly one file in the picture directory: the snapshot.
        assertEquals(1, new File(AppPaths.getPictureDir()).listFiles().length);
    }

    @Test
    public void aFileThatIsNoRecordingFailsToPlay() throws Exception {
        File notARecording = new File(AppPaths.buildDirPath("cam_1_bad", true));
        // An empty file under the recordings path makes the player fail on open.
        notARecording.createNewFile();
        screen = open(notARecording.getPath());
        LocalPlayActivity player = screen.get();
        assertEquals(player.getString(R.string.kPlayFail), ShadowToast.getTextOfLatestToast());
    }
}
