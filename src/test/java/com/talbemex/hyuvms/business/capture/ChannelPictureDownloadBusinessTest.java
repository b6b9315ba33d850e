package com.talbemex.hyuvms.business.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/** Channel thumbnails of the channel list (J25): each camera channel of the recorder gets its own picture. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPictureDownloadBusinessTest {

    @Test
    public void eachCameraChannelIsCapturedIntoItsOwnPictureAndTheZeroChannelIsSkipped() throws Exception {
        ArrayList<LocalChannel> channels = new ArrayList<>(LiveViewFragmentTest.addRecorder().getChannels());
        ChannelPictureDownloadBusiness.getInstance().downloadPictures(channels, true, -1L);

        HashSet<String> pictures = new HashSet<>();
        for (int i = 0; i < 200 && pictures.size() < 4; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            pictures.clear();
            for (LocalChannel channel : channels) {
                if (new File(channel.getNote()).length() > 0) {
                    pictures.add(channel.getNote());
                }
            }
        }
        assertEquals(4, pictures.size());
        assertTrue(channels.get(4).getNote().isEmpty()); // the zero channel
    }
}
