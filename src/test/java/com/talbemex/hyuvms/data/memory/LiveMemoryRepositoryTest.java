/*
 * Exercises the shared LiveMemoryRepository instance. It seeds three channels, adds one that
 * matches an existing slot, then removes channels by a numeric device id and by a string key,
 * checking the count after each step.
 */
package com.talbemex.hyuvms.data.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talbemex.hyuvms.entity.MemoryChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The live-view windows' channels: one per window, dropped with their device. */
@RunWith(RobolectricTestRunner.class)
public class LiveMemoryRepositoryTest {
    @Test
    public void oneChannelPerWindowAndDeletedDevicesAreForgotten() {
        LiveMemoryRepository memory = LiveMemoryRepository.getInstance();
        ArrayList<MemoryChannel> list = new ArrayList<>();
        list.add(new MemoryChannel(0, 5, null, 1, 1, 0));
        list.add(new MemoryChannel(0, 6, null, 1, 1, 1));
        list.add(new MemoryChannel(1, -1, "C123", 1, 1, 2));
        memory.setChannels(list);

        MemoryChannel replacement = new MemoryChannel(0, 5, null, 2, 1, 1);
        // The count stays 3 because the replacement displaces the channel whose last argument is
        // also 1 (the one carrying 6). Removing 5 below then finds two channels, the first one and
        // the replacement, and leaves only the "C123" one.
        memory.addChannel(replacement);
        assertEquals(3, memory.getCount());
        // The lookup still finds the replacement although its last argument is 7, so matching does
        // not use that argument.
        assertSame(replacement, memory.findChannel(new MemoryChannel(0, 5, null, 2, 1, 7)));

        memory.removeDevice(5L);
        assertEquals(1, memory.getCount());
        // The string overload removes by the key given as the third argument.
        memory.removeDevice("C123");
        assertEquals(0, memory.getCount());
    }
}
