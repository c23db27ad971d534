/*
 * Exercises BleDeviceManager end to end against simulated peripherals under a shadowed GATT.
 * Before each test, the Bluetooth permissions are granted, the adapter is enabled and the
 * singleton is initialised with a callback that records events as text. The DeviceController
 * command callback separately records action and message pairs. The tests cover scan results and
 * timeouts, connecting and authenticating a BG5A meter, auth failure and dropped links, and every
 * BG5A command and notification, including paged history and a history page that never arrives.
 * Tests advance the main looper themselves, so callbacks run only when idle or idleFor is called.
 */
package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.sdk.command.bg5a.Bg5aCommand;
import com.ellelor.sdk.controller.DeviceController;
import com.ellelor.sdk.controller.kd5811bt.Kd5811BtController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.ble.Bg5aStandIn;
import standin.ble.ShadowStandInGatt;
import standin.ble.StandInPeripheral;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInGatt.class)
public class BleDeviceManagerTest {
    private static final String MAC = "A4:C1:38:00:5A:01";
    /** 2023-01-01 00:00:00 UTC, the meter's epoch. */
    private static final long METER_EPOCH = 1672531200L;
    /**
     * Connection and scan callbacks, recorded in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Action and message pairs from the command callback; the message is an empty string when
     * there is no JSON.
     */
    private final List<String[]> actions = new ArrayList<>();
    private BleDeviceManager manager;

    @Before
    public void initSdk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager = BleDeviceManager.getInstance();
        manager.init(app, new BleDeviceCallback() {
            @Override public void onLeScan(String mac, String type, int rssi, Map<String, Object> data) {
                events.add("scan " + mac + " " + type + " " + new TreeMap<>(data));
            }
            @Override public void onScanFinished() { events.add("finished"); }
            @Override public void onScanTimeout() { events.add("timeout"); }
            @Override public void onGattConnectSuccess(String mac, String type) { events.add("gatt " + mac); }
            @Override public void onConnectSuccess(String mac, String type) { events.add("connected " + mac); }
            @Override public void onDisConnected(String mac, String type) { events.add("disconnected " + mac); }
            @Override public void onAuthFailed(String mac, String type) { events.add("authFailed " + mac); }
        });
        DeviceController.getInstance().setCommandCallback((mac, action, message) -> actions.add(new String[]{action, message}));
    }

    /**
     * Runs every task that is due on the main looper without moving the fake clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scansReportBoundStateAndColourUntilStoppedOrTimedOut() {
        new Bg5aStandIn(MAC).advertise();
        // With a high nibble of 1, the byte 0x1A gives colour 1.
        new StandInPeripheral("A4:C1:38:00:58:11", "KD-5811BT", Kd5811BtController.ServiceUUID[0], 1,
                new byte[]{0x1A, 0, 0, 0, 0, 0, 0, 0, 0, 0}).advertise();
        // A high nibble of 9 is negative once the byte is sign-extended: colour 0.
        new StandInPeripheral("A4:C1:38:00:58:12", "KD-5811BT", Kd5811BtController.ServiceUUID[0], 2,
                new byte[]{(byte) 0x9A, 0, 0, 0, 0, 0, 0, 0, 0, 0}).advertise();
        manager.startScanDevice("BG5A");
        // Stopping the BG5A scan reports the meter found so far and then "finished".
        manager.stopScanDevice();
        manager.startScanDevice("KD-5811BT");
        // Ten seconds of fake time pass during the KD-5811BT scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        manager.startScanDevice("BP3L");
        idle();
        assertEquals(List.of("scan " + MAC + " BG5A {isBound=false}", "finished"), events.subList(0, 2));
        // The two KD-5811BT results are compared as a set because their order is not fixed.
        assertEquals(Set.of("scan A4:C1:38:00:58:11 KD-5811BT {DeviceColor=1, isBound=true}",
                "scan A4:C1:38:00:58:12 KD-5811BT {DeviceColor=0, isBound=false}"), Set.copyOf(events.subList(2, 4)));
        // After the two results, the only event left is a single "timeout".
        assertEquals(List.of("timeout"), events.subList(4, events.size()));
        // No scan is still registered with the LE scanner once the tests above have run.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void connectsAMeterAfterItsHandshakeAndForgetsItOnDisconnect() {
        Bg5aStandIn meter = new Bg5aStandIn(MAC);
        meter.advertise();
        manager.connectDevice(MAC, "BG5A");
        idle();
        assertEquals(List.of("gatt " + MAC, "connected " + MAC), events);
        // The meter must receive 0xFA and then 0xFC before "connected" is reported.
        assertEquals(List.of(0xFA, 0xFC), meter.received);
        StatisticalManager.Point point = StatisticalManager.getInstance().getPoints().get(0);
        // A successful connection records a statistics point of type 1 with the model and address.
        assertEquals(List.of(1, "BG5A", MAC), List.of(point.type, point.model, point.mac));
        assertNotNull(DeviceController.getInstance().getBg5aController(MAC));

        meter.dropConnection();
        idle();
        // After the link drops, the controller for this address is gone.
        assertNull(DeviceController.getInstance().getBg5aController(MAC));
        assertEquals("disconnected " + MAC, events.get(2));
    }

    @Test
    public void aMeterThatRefusesOrNeverAnswersFailsAuthAndIsDisconnected() {
        Bg5aStandIn refusing = new Bg5aStandIn("A4:C1:38:00:5A:02");
        refusing.refuseAuth = true;
        Bg5aStandIn silent = new Bg5aStandIn("A4:C1:38:00:5A:03");
        silent.silent = true;
        refusing.advertise();
        silent.advertise();
        manager.connectDevice(refusing.mac, "BG5A");
        idle();
        // A refused handshake reports authFailed straight away and then disconnects.
        assertEquals(List.of("gatt " + refusing.mac, "authFailed " + refusing.mac, "disconnected " + refusing.mac), events);
        events.clear();
        manager.connectDevice(silent.mac, "BG5A");
        idle();
        // A meter that never answers gets no auth result until fake time moves on.
        assertEquals(List.of("gatt " + silent.mac), events);
        // Five seconds of fake time are enough for the handshake to give up, report authFailed and
        // disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("gatt " + silent.mac, "authFailed " + silent.mac, "disconnected " + silent.mac), events);
    }

    @Test
    public void aLinkDroppedMidHandshakeEndsWithTheDisconnect() {
        Bg5aStandIn silent = new Bg5aStandIn(MAC);
        silent.silent = true;
        silent.advertise();
        manager.connectDevice(MAC, "BG5A");
        idle();
        silent.dropConnection();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // When the link drops while the handshake is still waiting, only the disconnect is
        // reported. No authFailed follows, even after five seconds.
        assertEquals(List.of("gatt " + MAC, "disconnected " + MAC), events);
    }

    /**
     * Idles the looper, asserts the newest action's name and returns its JSON, or null when the
     * message is empty.
     */
    private JSONObject last(String action) throws Exception {
        idle();
        String[] latest = actions.get(actions.size() - 1);
        assertEquals(action, latest[0]);
        return latest[1].isEmpty() ? null : new JSONObject(latest[1]);
    }

    @Test
    public void bg5aCommandsAndNotificationsReachTheCaller() throws Exception {
        Bg5aStandIn meter = new Bg5aStandIn(MAC);
        meter.advertise();
        manager.connectDevice(MAC, "BG5A");
        idle();
        Bg5aCommand bg5a = DeviceController.getInstance().getBg5aController(MAC).getCommand();

        bg5a.getDeviceInfo();
        JSONObject info = last("bg5a_action_getDeviceInfo");
        assertEquals(85, info.getInt("bg5a_getDeviceInfo_battery"));
        // The meter counts seconds from METER_EPOCH, so the reported time is the epoch plus the
        // meter's count of 120,000,000 seconds.
        assertEquals(METER_EPOCH + 120_000_000L, info.getLong("bg5a_getDeviceInfo_time"));
        assertEquals(8.0, info.getDouble("bg5a_getDeviceInfo_timeZone"), 0);
        assertEquals("1.0.2", info.getString("bg5a_getDeviceInfo_MCUVersion"));
        assertEquals("BG5A 11070", info.getString("modenumber"));
        assertEquals("A4C138005A01", info.getString("serialnumber"));

        bg5a.setMeasureMode(2);
        assertEquals(0, last("bg5a_action_setMeasureType").getInt("bg5a_setMeasureType_status"));
        // The time is given in milliseconds: (METER_EPOCH + 1000) × 1000 reaches the meter as 1000
        // seconds. The zone of −5.5 hours reaches it as −5.5 × 4 = −22 quarter hours.
        bg5a.setTime((METER_EPOCH + 1000) * 1000, -5.5f);
        last("bg5a_action_setTime");
        assertEquals(List.of(1000L, -22), List.of(meter.deviceSeconds, meter.timezoneQuarters));
        bg5a.setMeasureUnit(2);
        last("bg5a_action_setMeasureUnit");
        bg5a.enableOfflineMeasure(1);
        last("bg5a_action_enableOfflineMeasure");
        bg5a.enableDisplayMode(1);
        last("bg5a_action_enableDisplayMode");
        assertEquals(List.of(2, 2, 1, 1), List.of(meter.mode, meter.unit, meter.offlineMeasure, meter.displayMode));

        meter.insertStrip(1);
        JSONObject status = last("bg5a_action_measureStatusNotify");
        assertEquals("Strip in.", status.getString("bg5a_measureDescription"));
        // Changing the measure mode while a strip is in is answered with error 240, not with a
        // setMeasureType result.
        bg5a.setMeasureMode(1);
        assertEquals(240, last("bg5a_action_error").getInt("bg5a_error_id"));
        meter.bloodIn();
        assertEquals("Blood In.", last("bg5a_action_measureStatusNotify").getString("bg5a_measureDescription"));
        meter.finishMeasurement(105);
        assertEquals(105, last("bg5a_action_resultNotify").getInt("bg5a_resultNotify_result"));
        meter.insertStrip(1);
        // A result of 0 is reported as error 401 and a result of 0xFFFE as error 402, not as
        // readings.
        meter.finishMeasurement(0);
        assertEquals(401, last("bg5a_action_error").getInt("bg5a_error_id"));
        meter.insertStrip(1);
        meter.finishMeasurement(0xFFFE);
        assertEquals(402, last("bg5a_action_error").getInt("bg5a_error_id"));
        meter.charging(3);
        assertEquals("Full charge.", last("bg5a_action_chargingStatus").getString("bg5a_chargingStatus_Description"));
        // The last nine command bytes the meter received during the strip, blood, result and
        // charging exchanges, in order.
        assertEquals(List.of(0xB1, 0xA1, 0xB1, 0xB2, 0xB1, 0xB2, 0xB1, 0xB2, 0xB3),
                meter.received.subList(meter.received.size() - 9, meter.received.size()));

        // Adds five stored readings at meter seconds 2000 to 2004 with results 90 to 94.
        for (int i = 0; i < 5; i++) meter.storedReadings.add(new int[]{2000 + i, 90 + i, 1});
        meter.received.clear();
        bg5a.getHistoryData(0);
        idle();
        JSONArray history = new JSONArray(actions.get(actions.size() - 1)[1]);
        assertEquals("bg5a_action_getHistoryData", actions.get(actions.size() - 1)[0]);
        // The history is requested in two pages, and each page is one 0xA6 request.
        assertEquals(List.of(0xA6, 0xA6), meter.received);
        // Eight entries: the three measurements finished above and the five stored readings.
        assertEquals(8, history.length());
        assertEquals(105, history.getJSONObject(0).getInt("bg5a_getHistoryData_result"));
        // The last entry is the reading at meter second 2004, so its timestamp is METER_EPOCH +
        // 2004 and its result is 94.
        assertEquals(METER_EPOCH + 2004, history.getJSONObject(7).getLong("bg5a_getHistoryData_measureTs"));
        assertEquals(94, history.getJSONObject(7).getInt("bg5a_getHistoryData_result"));
        assertEquals(2, history.getJSONObject(7).getJSONObject("bg5a_getHistoryData_metaData").getInt("bg5a_current0") / 600);

        // A page that never comes ends the fetch; the next fetch starts from none.
        bg5a.getHistoryData(0);
        // Runs exactly one task, so the meter takes the first page request before it goes silent.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the meter reads the request for the first page
        meter.silent = true;
        idle();
        // The communication timeout is not driven by the fake clock, so this polls in real time
        // for up to about five seconds.
        for (int i = 0; i < 500 && !"action_communication_timeout".equals(actions.get(actions.size() - 1)[0]); i++) Thread.sleep(10);
        last("action_communication_timeout");
        meter.silent = false;
        bg5a.getHistoryData(0);
        idle();
        assertEquals("bg5a_action_getHistoryData", actions.get(actions.size() - 1)[0]);
        // The fetch after the timeout returns the full eight entries again.
        assertEquals(8, new JSONArray(actions.get(actions.size() - 1)[1]).length());

        bg5a.deleteHistoryData();
        last("bg5a_action_deleteHistoryData");
        // Deleting the history empties the meter's stored readings.
        assertTrue(meter.storedReadings.isEmpty());
        bg5a.closeBluetooth();
        last("bg5a_action_closeBluetooth");
    }
}
