/*
 * A Robolectric test that drives the SDK's scan, connect and device-info calls end to end against
 * Bg5aStandIn. It prints each scan result, connection and command report, and asserts nothing.
 */
package com.ellelor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.ellelor.communication.manager.BleDeviceCallback;
import com.ellelor.communication.manager.BleDeviceManager;
import com.ellelor.sdk.controller.DeviceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.ble.Bg5aStandIn;
import standin.ble.ShadowStandInGatt;

/**
 * The SDK's example (mvn -q test -Dtest=SdkExample): scan for a BG5A, connect it, read its device
 * info and print what comes back. The meter is the stand-in in stubs/devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStandInGatt.class)
public class SdkExample {

    @Test
    public void scanConnectAndReadDeviceInfo() {
        // Grants the Bluetooth scan and connect permissions and turns the shadow adapter on before
        // any Bluetooth call is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Bg5aStandIn("A4:C1:38:00:5A:01").advertise();

        BleDeviceManager sdk = BleDeviceManager.getInstance();
        // DeviceController reads this callback afresh on every report, so setting it any time
        // before the first report is enough.
        DeviceController.getInstance().setCommandCallback((mac, action, message) ->
                System.out.println(action + " " + mac + " " + message));
        sdk.init(RuntimeEnvironment.getApplication(), new BleDeviceCallback() {
            @Override
            public void onLeScan(String mac, String deviceType, int rssi, Map<String, Object> data) {
                System.out.println("found " + deviceType + " " + mac + " rssi " + rssi + " " + data);
                // Stops scanning at the first device found, before connecting it.
                sdk.stopScanDevice();
                // DeviceController.addDevice builds a Bg5aController only for a type equal to
                // "BG5A". Any other string reports the device connected without the meter's check.
                sdk.connectDevice(mac, "BG5A");
            }

            @Override
            public void onConnectSuccess(String mac, String deviceType) {
                System.out.println("connected " + deviceType + " " + mac);
                // getBg5aController returns null unless a BG5A controller is registered for this
                // mac.
                DeviceController.getInstance().getBg5aController(mac).getCommand().getDeviceInfo();
            }
        });
        sdk.startScanDevice("BG5A");
        // Runs the main-looper tasks that are due, so callbacks posted there are delivered before
        // the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
