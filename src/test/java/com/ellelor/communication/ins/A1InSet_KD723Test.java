/*
 * Drives the KD-723 instruction set without a radio. Outgoing frames are captured as "mac hex"
 * strings, parsed results as action and message pairs, and timeout starts and stops as text. Each
 * command is followed by a hand-built reply passed to haveNewData. The test checks the resulting
 * action, its JSON fields, the frames sent and the exact order of timeout calls.
 */
package com.ellelor.communication.ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ble.StandInPeripheral;

@RunWith(RobolectricTestRunner.class)
public class A1InSet_KD723Test {
    /**
     * The address has no separators, and each captured frame starts with this exact text plus a
     * space.
     */
    private static final String MAC = "8CDE52007203";
    private final List<String> sent = new ArrayList<>();
    private final List<String> timeouts = new ArrayList<>();
    private final List<String[]> notes = new ArrayList<>();
    /**
     * The lambdas stand in for the link, the notifier and the timeout handler. Each only appends
     * to one of the lists above, so the assertions can read what was sent, reported and timed.
     */
    private final A1InSet_KD723 kd723 = new A1InSet_KD723(RuntimeEnvironment.getApplication(),
            (mac, command) -> sent.add(mac + " " + ByteBufferUtil.Bytes2HexString(command)), MAC, "KD-723", "user",
            (mac, type, action, message) -> notes.add(new String[]{action, message}), new BaseCommCallback() {}, false,
            new IdentifyInterface() {
                @Override public void startTimeout(int command, long timeoutMs, int... awaited) {
                    timeouts.add("start " + command + " " + timeoutMs);
                }
                @Override public void stopTimeout(int command) { timeouts.add("stop " + command); }
            });

    /**
     * Returns the action of the most recent note; it throws if no note exists yet.
     */
    private String lastAction() {
        return notes.get(notes.size() - 1)[0];
    }

    /**
     * Parses the message of the most recent note; a null or non-JSON message makes it throw.
     */
    private JSONObject lastJson() throws Exception {
        return new JSONObject(notes.get(notes.size() - 1)[1]);
    }


    @Test
    public void commandsGoThroughTheLinkAndRepliesComeBackAsActions() throws Exception {
        kd723.setTime(false);
        // The set-time frame begins with A1 and command byte 0x23, and it ends with the byte 01.
        assertTrue(sent.get(0).startsWith(MAC + " A123") && sent.get(0).endsWith("01"));
        kd723.haveNewData(0x23, 0, new byte[0]);
        assertEquals("action_set_time", lastAction());
        // The set-time reply produces a note with no message, so its second element stays null.
        assertNull(notes.get(0)[1]);

        kd723.getFunctionInfo();
        byte[] info = new byte[91];
        info[1] = 0x11;
        info[2] = 2;
        info[3] = 0x2C;
        info[4] = 0x30;
        info[7] = 1;
        byte[] time = {24, 5, 6, 7, 8, 9};
        // The six bytes at offset 11 are expected back as deviceTime 2024-05-06 07:08:09: year
        // after 2000, month, day, hour, minute and second.
        System.arraycopy(time, 0, info, 11, 6);
        StandInPeripheral.putAscii(info, 18, "102");
        StandInPeripheral.putAscii(info, 21, "com.ellelor.BP");
        StandInPeripheral.putAscii(info, 37, "KD-723");
        StandInPeripheral.putAscii(info, 53, "103");
        StandInPeripheral.putAscii(info, 56, "100");
        StandInPeripheral.putAscii(info, 59, "ellelor");
        StandInPeripheral.putAscii(info, 75, "KD-723 11070");
        // A reply one byte shorter than the 91-byte buffer produces no note. The note count stays
        // at 1, but the timeout is still stopped, which is why "stop 36" appears twice below.
        kd723.haveNewData(0x24, 0, java.util.Arrays.copyOf(info, 90));
        assertEquals(1, notes.size());
        kd723.haveNewData(0x24, 0, info);
        assertEquals("function_info_bp", lastAction());
        JSONObject function = lastJson();
        assertEquals(300, function.getInt("maxMemoryCapacity"));
        assertEquals(1, function.getInt("showUnit"));
        assertEquals("2024-05-06 07:08:09", function.getString("deviceTime"));
        assertTrue(function.getBoolean("upAirMeasureFlg") && function.getBoolean("haveOffline"));
        assertEquals("KD-723 11070", function.getString("modelNumber"));
        assertEquals("1.0.3", function.getString("firmwareVersion"));
        // No bytes are written for a serial number, so the field is expected as an empty string,
        // not absent.
        assertEquals("", function.getString("serialNumber"));

        kd723.getMemoryCountWithUserID(1);
        // The two reply bytes read big-endian: 0x01 × 256 + 0x2C = 256 + 44 = 300.
        kd723.haveNewData(0x40, 0, new byte[]{0x01, 0x2C});
        assertEquals(300, lastJson().getInt("memoryCount"));

        kd723.getMemoryDataWithUserID(2);
        int points = StatisticalManager.getInstance().getPoints().size();
        // After the first record arrives, the same A14102 request is sent again. The second reply
        // then completes the fetch and both records are reported together.
        kd723.haveNewData(0x41, 0, new byte[]{2, 1, 24, 5, 6, 7, 8, 9, 40, 80, 70, 1, (byte) 0x81, 0});
        kd723.haveNewData(0x41, 0, new byte[]{2, 0, 24, 5, 7, 7, 30, 0, 35, 78, 66, 1, 0x00, 0});
        assertEquals(List.of(MAC + " A14102", MAC + " A14102"), sent.subList(sent.size() - 2, sent.size()));
        assertEquals("action_get_memory_data", lastAction());
        JSONArray memory = lastJson().getJSONArray("memoryData");
        assertEquals(2, memory.length());
        JSONObject first = memory.getJSONObject(0);
        assertEquals("2024-05-06 07:08:09", first.getString("time"));
        assertEquals(List.of(120, 80, 70), List.of(first.getInt("sys"), first.getInt("dia"), first.getInt("heartRate")));
        assertTrue(first.getBoolean("irregular") && first.getBoolean("isRightTime"));
        assertEquals(113, memory.getJSONObject(1).getInt("sys"));
        // Each memory record adds one point to the shared StatisticalManager, so the check uses
        // the count taken before the fetch.
        assertEquals(points + 2, StatisticalManager.getInstance().getPoints().size());

        kd723.deleteMemoryData(2);
        kd723.haveNewData(0x42, 0, new byte[0]);
        assertEquals("action_delete_memory_data", lastAction());

        // The command codes in the order they were sent. The memory request appears twice, once
        // for each record.
        assertEquals(List.of("A123", "A124", "A140", "A141", "A141", "A142"),
                sent.stream().map(s -> s.substring(MAC.length() + 1, MAC.length() + 5)).collect(java.util.stream.Collectors.toList()));
        // Each timeout names its command in decimal (0x23 = 35, 0x24 = 36, 0x40 = 64, 0x41 = 65,
        // 0x42 = 66) with 4000 ms. A start follows every request and a stop follows every reply,
        // including the reply that was too short.
        assertEquals(List.of("start 35 4000", "stop 35", "start 36 4000", "stop 36", "stop 36", "start 64 4000", "stop 64",
                "start 65 4000", "stop 65", "start 65 4000", "stop 65", "start 66 4000", "stop 66"), timeouts);
    }
}
