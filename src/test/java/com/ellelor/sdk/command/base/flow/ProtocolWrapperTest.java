/*
 * Checks how ProtocolWrapper rebuilds framed commands from raw packets. Bytes passed to
 * unPackageData are scanned for a header and buffered across calls until a whole frame has
 * arrived. The frame's checksum is then checked, and the callback receives the command id and
 * payload. clearBuffer throws away a frame that is only partly received.
 */
package com.ellelor.sdk.command.base.flow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWrapperTest {

    @Test
    public void joinsPacketsAndDropsNoiseBadChecksumsAndClearedParts() {
        List<String> commands = new ArrayList<>();
        ProtocolWrapper wrapper = new ProtocolWrapper(null, 20,
                (id, data) -> commands.add(Integer.toHexString(id) + ":" + data.length), false);
        // In this frame the four bytes 0xA2, 0xA3, 1, 2 sit between the 4 and the checksum. The
        // checksum is their byte sum: 0xA2 + 0xA3 + 1 + 2 = 0x148, which the byte cast cuts to
        // 0x48. The expected "a3:2" shows that the callback gets 0xA3 as the id and a two-byte
        // payload.
        byte[] good = {(byte) 0xB0, 4, (byte) 0xA2, (byte) 0xA3, 1, 2, (byte) (0xA2 + 0xA3 + 3)};
        byte[] bad = good.clone();
        // Adding one to the checksum byte makes it disagree with the sum, so this frame must not
        // reach the callback.
        bad[6]++;
        // Noise before a header, then a frame split over two packets.
        wrapper.unPackageData(new byte[]{0x11, 0x22, good[0], good[1], good[2]});
        // The rest of the split frame arrives here and completes it, which gives the first "a3:2".
        wrapper.unPackageData(new byte[]{good[3], good[4], good[5], good[6]});
        wrapper.unPackageData(bad);
        // A header, the length and one id byte are left buffered as an unfinished frame.
        wrapper.unPackageData(new byte[]{good[0], good[1], good[2]});
        // Clearing drops that partial frame, so the next packet starts a new frame instead of
        // continuing the old one.
        wrapper.clearBuffer();
        wrapper.unPackageData(good);
        // Exactly two callbacks are expected: the split frame and the frame sent after clearing.
        // The noise bytes, the bad checksum and the cleared part add none.
        assertEquals(List.of("a3:2", "a3:2"), commands);
    }
}
