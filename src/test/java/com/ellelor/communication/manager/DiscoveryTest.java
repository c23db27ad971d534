package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ble.Bg5aStandIn;
import standin.ble.ShadowStandInGatt;
import standin.ble.StandInPeripheral;
import standin.bt.ClassicStandIn;
import standin.usb.Bp3mStandIn;
import standin.wifi.Hs5StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInGatt.class)
public class DiscoveryTest {
    private static final String BG5S_UUID = "636f6d2e-6a69-7561-6e2e-424756343200";
    /**
     * Callbacks may arrive from the scan thread while the test reads the list, so a copy-on-write
     * list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private iHealthDevicesManager manager;

    @Before
    public void initManager() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager = iHealthDevicesManager.getInstance();
        manager.init(app, new iHealthDevicesManager.DiscoveryCallback() {
            @Override public void onScanDevice(String mac, String type, int rssi, Map<String, Object> data) {
                events.add(mac + " " + type);
            }
            @Override public void onScanFinish() { events.add("finish"); }
        });
        // Every test starts with one BG5S peripheral advertising the BG5S service.
        new StandInPeripheral("A4:C1:38:00:B5:01", "BG5S", BG5S_UUID, -1, null).advertise();
    }

    /**
     * Idles the main looper and sleeps 10 ms, up to 300 times (about three seconds), then fails if
     * the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the scan thread hand its work to the main looper, then moves the clock on. */
    private static void advance(int seconds) throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only a live "Scan Thread" looper is idled, so that its posted results reach the main
            // looper before the clock moves.
            if ("Scan Thread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int activeScans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void bleDiscoveryReportsTheMeterThenStops() throws Exception {
        manager.startDiscovery(DiscoveryTypeEnum.BG5S);
        await(manager::isDiscovering);
        advance(11);
        // The reported address loses its colons, and "finish" follows once the scan's time has run
        // out within 11 seconds.
        assertEquals(List.of("A4C13800B501 BG5S", "finish"), events);
        assertFalse(manager.isDiscovering());
    }

    @Test
    public void aMaskOfBleAndClassicModelsRunsBothAndReportsEachDeviceOnce() throws Exception {
        ClassicStandIn bp5 = new ClassicStandIn("00:1C:C0:00:B5:05", "BP5");
        // The flags of two models are combined into one mask, so both the BLE scan and the classic
        // inquiry run.
        manager.startDiscovery(DeviceTypeEnum.DBG5S.flag | DeviceTypeEnum.DBP5.flag);
        await(manager::isDiscovering);
        advance(1);
        // The classic inquiry is not running after one second but is running after five and again
        // after twenty-five. The device answers twice yet appears only once in the events.
        assertFalse(bp5.answerInquiry(app));
        advance(4);
        assertTrue(bp5.answerInquiry(app));
        advance(20);
        assertTrue(bp5.answerInquiry(app));
        advance(10);
        assertEquals(List.of("A4C13800B501 BG5S", "001CC000B505 BP5", "finish"), events);
    }

    @Test
    public void usbAndWifiDevicesAreReported() throws Exception {
        Bp3mStandIn.plugIn(app);
        manager.startDiscovery(DiscoveryTypeEnum.BP3M);
        await(() -> events.contains("finish") || manager.isDiscovering());
        advance(6);
        assertEquals(List.of("000000000000 BP3M", "finish"), events);

        int port;
        // Binds port 0 to find a free port, then closes the socket so the manager can listen on
        // that port.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        manager.setWifiListenAddress("127.0.0.1", port);
        manager.startDiscovery(DiscoveryTypeEnum.HS5_WIFI);
        await(manager::isDiscovering);
        // Repeats the Wi-Fi announcement, up to 50 times, until the scale shows up as the third
        // event.
        for (int i = 0; i < 50 && events.size() < 3; i++) {
            Hs5StandIn.announce(port);
            advance(0);
        }
        assertEquals("001CC0112233 HS5", events.get(2));
        // The IDPS of a Wi-Fi device includes the IP address it announced from.
        JSONObject idps = new JSONObject(manager.getDevicesIDPS("001CC0112233"));
        assertEquals("HS5 11070", idps.getString("modenumber"));
        assertEquals("1.2.5", idps.getString("firmwareversion"));
        assertEquals("127.0.0.1", idps.getString("deviceip"));
        advance(11);
        assertEquals("finish", events.get(events.size() - 1));
    }

    @Test
    public void otherModelsScanThroughTheBleDeviceManagerAndStopEndsDiscovery() throws Exception {
        BleDeviceManager.getInstance().init(app, new BleDeviceCallback() {
            @Override public void onLeScan(String mac, String type, int rssi, Map<String, Object> data) {
                events.add("ble " + mac);
            }
        });
        new Bg5aStandIn("A4:C1:38:00:5A:01").advertise();
        manager.startDiscovery(DiscoveryTypeEnum.BG5A);
        // BG5A discovery goes through BleDeviceManager's own callback, which reports during the
        // startDiscovery call itself.
        assertEquals(List.of("ble A4:C1:38:00:5A:01"), events);
        assertEquals(1, activeScans());
        manager.stopDiscovery();
        assertEquals(0, activeScans());

        manager.startDiscovery(DiscoveryTypeEnum.BG5S);
        await(() -> manager.isDiscovering() && activeScans() == 1);
        // Stopping a BG5S discovery removes its scan, and "finish" is not reported, even after
        // twelve more seconds.
        manager.stopDiscovery();
        advance(12);
        assertEquals(0, activeScans());
        assertFalse(manager.isDiscovering());
        assertFalse(events.contains("finish"));

        // With the adapter disabled, starting discovery reports "finish" at once.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        manager.startDiscovery(DiscoveryTypeEnum.BG5S);
        assertEquals("finish", events.get(events.size() - 1));
    }
}
