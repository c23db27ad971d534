/*
 * Checks how device types are resolved from advertised names and service UUIDs. A longer, more
 * specific name must win over a shorter name it contains. When two types share a service UUID, the
 * name or the modenumber entry decides.
 */
package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;

import com.ellelor.sdk.controller.bg5a.Bg5aController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeEnumTest {

    @Test
    public void specificNamesAndServicesWinOverTheNamesTheyContain() {
        // "BP5S 1234" contains "BP5", but it must resolve to DBP5S, not DBP5.
        assertEquals(DeviceTypeEnum.DBP5S, DeviceTypeEnum.parse("BP5S 1234"));
        assertEquals(DeviceTypeEnum.DBP5, DeviceTypeEnum.parse("BP5 1234"));
        assertEquals(DeviceTypeEnum.DAM3S, DeviceTypeEnum.parse("AM3S"));
        // A name with extra text before and after HS5 still resolves to DHS5_BT.
        assertEquals(DeviceTypeEnum.DHS5_BT, DeviceTypeEnum.parse("iHealth HS5AABBCC"));
        // A null name gives UNNKOWN instead of throwing.
        assertEquals(DeviceTypeEnum.UNNKOWN, DeviceTypeEnum.parse(null));

        String bg5s = "636f6d2e-6a69-7561-6e2e-424756343200";
        assertEquals(DeviceTypeEnum.DBG5S, DeviceTypeEnum.getBLEType("BG5S", bg5s, Map.of()));
        // The same service UUID with a different name resolves to a different type, so the name is
        // checked along with the UUID.
        assertEquals(DeviceTypeEnum.DBP550BT, DeviceTypeEnum.getBLEType("KN-550BT", bg5s, Map.of()));
        // 0x1810 is the standard Bluetooth blood pressure service. With a modenumber of KD-723 it
        // gives DKD723, and with no extra data it gives the generic DCBP.
        assertEquals(DeviceTypeEnum.DKD723, DeviceTypeEnum.getBLEType("BP", "00001810-0000-1000-8000-00805f9b34fb",
                Map.of("modenumber", "KD-723")));
        assertEquals(DeviceTypeEnum.DCBP, DeviceTypeEnum.getBLEType("BP", "00001810-0000-1000-8000-00805f9b34fb", Map.of()));
        assertEquals(DeviceTypeEnum.DBG5A, DeviceTypeEnum.getBLEType("BG5A", Bg5aController.ServiceUUID[0], Map.of()));
    }
}
