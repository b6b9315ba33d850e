/*
 * Each channel's thumbnail is downloaded from the recorder that LiveViewFragmentTest.addRecorder
 * adds, and the files named in the channels' notes are checked once the download ends.
 */
package com.talbemex.hyuvms.business.capture;

import static org.junit.Assert.assertTrue;

import com.talbemex.hyuvms.device.DeviceTests;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** Channel thumbnails of the channel list: each camera channel of the recorder gets its own picture. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPictureDownloadBusinessTest {

    @Test
    public void eachCameraChannelIsCapturedIntoItsOwnPictureAndTheZeroChannelIsSkipped() throws Exception {
        ArrayList<LocalChannel> channels = new ArrayList<>(LiveViewFragmentTest.addRecorder().getChannels());
        ChannelPictureDownloadBusiness.getInstance().downloadPictures(channels, true, -1L);

        // Four distinct non-empty files mean that four channels each got a picture, with no two
        // sharing a path.
        DeviceTests.await(() -> channels.stream().map(LocalChannel::getNote)
                .filter(picture -> new File(picture).length() > 0).distinct().count() == 4);
        assertTrue(channels.get(4).getNote().isEmpty()); // the zero channel
    }
}
