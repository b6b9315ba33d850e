/*
 * Tests that turn a recorder's playback transcode ability into quality choices and check how a
 * starting selection is matched against them. recordAbility() logs in to the simulated recorder
 * through the SDK, reads XML ability 17 and logs out; QualityParser.parse turns the XML into
 * PlaybackQualityItem resolutions, each with its own frame rate and bitrate lists. The choices are
 * placed in a PlaybackQualityState, and QualityState.loadSelection picks the resolution, frame
 * rate and bitrate for a channel's current stream.
 */
package com.talbemex.hyuvms.ui.control.playback.quality.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.PlaybackQualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.QualityState;
import com.talbemex.hyuvms.ui.control.playback.quality.model.PlaybackQualityItem;
import com.talbemex.hyuvms.util.ByteUtils;

import hik.pm.player.session.model.PlaybackMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder's playback transcode ability (XML ability 17) becomes the playback-quality choices. */
@RunWith(RobolectricTestRunner.class)
public class QualityParserTest {

    /**
     * Init, login, query and logout run in that order on the SDK singleton; the answer is written
     * into a 65536-byte buffer whose unused tail stays zero, so trimNulls is applied before the
     * string is built.
     */
    private static String recordAbility() {
        HCNetSDK sdk = HCNetSDK.getInstance();
        sdk.NET_DVR_Init();
        int user = sdk.NET_DVR_Login_V30("127.0.0.1", 8000, "admin", "Admin12345", new NET_DVR_DEVICEINFO_V30());
        byte[] req = "<RecordAbility version=\"2.0\"/>".getBytes();
        byte[] out = new byte[65536];
        // The query must succeed; a false return fails the test here instead of giving an empty
        // string to parse.
        assertTrue(sdk.NET_DVR_GetXMLAbility(user, 17, req, req.length, out, out.length, new INT_PTR()));
        sdk.NET_DVR_Logout_V30(user);
        return new String(ByteUtils.trimNulls(out));
    }

    @Test
    public void recordAbilityGivesTheChoicesAndTheStreamIsMatchedAgainstThem() {
        PlaybackQualityItem[] items = QualityParser.getInstance().parse(recordAbility());

        // The fourth choice has value 3 and label 704*576; its second frame rate is 15 and its
        // second bitrate is labelled 512K.
        assertEquals(6, items.length);
        assertEquals(3, items[3].getValue());
        assertEquals("704*576", items[3].getLabel());
        assertEquals(4, items[3].getFrameRates().length);
        assertEquals(15, items[3].getFrameRates()[1].getValue());
        assertEquals("512K", items[3].getBitrates()[1].getLabel());

        // the selection the quality screen starts from, for a channel playing 704*576, 15 fps, 512K
        PlaybackQualityState ability = new PlaybackQualityState();
        ability.setQualities(items);
        LocalChannel channel = new LocalChannel();
        // The stream's first value is the resolution value, matched to 704*576, and its bitrate of
        // 512*1024 is matched to the 512K label.
        channel.setCurrentStream(new PlaybackMode(3, 15, 512 * 1024));
        QualityState selection = new QualityState();
        selection.loadSelection(ability, channel);
        assertEquals("704*576", selection.getResolution().getLabel());
        assertEquals(15, selection.getFrameRate().getValue());
        assertEquals("512K", selection.getBitrate().getLabel());
    }

    @Test
    public void aSecondChannelOnAnUnofferedStreamStartsFromTheFirstChoices() {
        PlaybackQualityItem[] items = QualityParser.getInstance().parse(recordAbility());
        PlaybackQualityState ability = new PlaybackQualityState();
        ability.setQualities(items);
        QualityState selection = new QualityState();
        LocalChannel first = new LocalChannel();
        first.setCurrentStream(new PlaybackMode(3, 15, 512 * 1024));
        // A first selection is loaded on purpose, so the next check shows that a second load does
        // not keep the first channel's pick.
        selection.loadSelection(ability, first);

        // the recorder's next channel, on a stream whose resolution and frame rate it does not offer
        LocalChannel second = new LocalChannel();
        // Neither resolution value 0 nor 30 fps is offered, so the selection falls back to the
        // first resolution, 176*144, and its first frame rate, 25.
        second.setCurrentStream(new PlaybackMode(0, 30, 512 * 1024));
        selection.loadSelection(ability, second);
        assertEquals("176*144", selection.getResolution().getLabel());
        assertEquals(25, selection.getFrameRate().getValue());
    }

    @Test
    public void aResolutionWithoutItsOwnListsGetsTheTranscodeLists() {
        // The first resolution brings its own lists (frame rates 10,5 and bitrate 256); the second
        // has none, so it takes the four frame rates and four bitrates given for PlaybackTranscode
        // as a whole.
        PlaybackQualityItem[] items = QualityParser.getInstance().parse("<RecordAbility version=\"2.0\"><PlaybackTranscode>"
                + "<Resolution><index>2</index><name>176*144</name><FrameRate>10,5</FrameRate><Bitrate>256</Bitrate></Resolution>"
                + "<Resolution><index>3</index><name>704*576</name></Resolution>"
                + "<FrameRate>25,15,10,5</FrameRate><Bitrate>256,512,1024,2048</Bitrate></PlaybackTranscode></RecordAbility>");
        // The items follow the XML order, not the index values: items[0] holds index 2 and
        // items[1] holds index 3.
        assertEquals(2, items[0].getFrameRates().length);
        assertEquals(4, items[1].getFrameRates().length);
        assertEquals(4, items[1].getBitrates().length);
    }

    @Test
    public void answerWithoutTranscodeAbilityGivesNull() {
        // An ability without a PlaybackTranscode element, and a null answer, both give null
        // instead of an empty array.
        assertNull(QualityParser.getInstance().parse("<RecordAbility version=\"2.0\"/>"));
        assertNull(QualityParser.getInstance().parse(null));
    }
}
