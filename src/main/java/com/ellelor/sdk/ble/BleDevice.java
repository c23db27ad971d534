/*
 * Carries one device from GATT connect to handover. When the link comes up it discovers services,
 * takes the first notify and the first writable characteristic, and writes the notification
 * descriptor. When that write completes, DeviceController.addDevice takes the device over. After
 * that, write sends packets, and every registered BleGattCallback hears notifications and write
 * and read completions. Link events, plus onConnected and onAuthFailed from a command set, go to
 * the one BleConnectCallback.
 */
package com.ellelor.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.ble.callback.BleConnectCallback;
import com.ellelor.sdk.ble.callback.BleGattCallback;
import com.ellelor.sdk.controller.DeviceController;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One GATT connection: finds the device's notify and write characteristics, turns notifications
 * on, then hands the device to its controller; writes packets and passes what the device sends to
 * its BleGattCallbacks. Connect, auth and disconnect events go to the BleConnectCallback.
 */
public class BleDevice {
    private static final String TAG = "BleDevice";
    /**
     * onServicesDiscovered writes ENABLE_NOTIFICATION_VALUE to this descriptor so that the device
     * itself starts notifying. setCharacteristicNotification alone only enables notifications on
     * the phone's side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private final String deviceType;
    private final BleConnectCallback connectCallback;
    /**
     * Copy-on-write, so a callback added while an event is being dispatched does not break that
     * loop. Adding the same callback twice makes it hear each event twice.
     */
    private final List<BleGattCallback> gattCallbacks = new CopyOnWriteArrayList<>();
    private BluetoothGatt gatt;
    /**
     * The first characteristic found that allows writes with or without response. write
     * dereferences it, so write must not run before service discovery has set it.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Tells a drop after a successful link, which reports onDisConnected, from a connect that
     * never came up, which reports onConnectFail.
     */
    private boolean gattConnected;

    BleDevice(String mac, String deviceType, BleConnectCallback connectCallback) {
        this.mac = mac;
        this.deviceType = deviceType;
        this.connectCallback = connectCallback;
    }

    public String getDeviceMac() {
        return mac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void addBleGattCallback(BleGattCallback callback) {
        gattCallbacks.add(callback);
    }

    void connect(Context context) {
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, callback);
    }

    /** Writes one packet to the device; its onCharacteristicWrite follows. */
    public void write(byte[] packet) {
        writeCharacteristic.setValue(packet);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /** The device passed its command set's checks and is ready. */
    public void onConnected() {
        connectCallback.onConnectSuccess(mac, deviceType);
    }

    public void onAuthFailed() {
        connectCallback.onAuthFailed(mac, deviceType);
    }

    public void disconnect() {
        gatt.disconnect();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange " + mac + " status:" + status + " state:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gattConnected = true;
                connectCallback.onGattConnectSuccess(mac, deviceType);
                // Only a successful connect goes on to discovery, and its results arrive in
                // onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A closed BluetoothGatt cannot be reused, so after any disconnect a new connect
                // is needed.
                g.close();
                if (gattConnected) {
                    gattConnected = false;
                    connectCallback.onDisConnected(mac, deviceType);
                } else {
                    connectCallback.onConnectFail(mac, deviceType);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // Walks every service in discovery order and keeps the first match of each
                    // kind. One characteristic may serve as both.
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) notify = c;
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) writeCharacteristic = c;
                }
            }
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // Three cases end the link: failed discovery, no writable characteristic, or no notify
            // characteristic carrying the config descriptor. gattConnected is already true here,
            // so the disconnect that follows reports onDisConnected rather than onConnectFail.
            if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null || config == null) {
                Log.e(TAG, "onServicesDiscovered: no usable service on " + mac);
                g.disconnect();
                return;
            }
            // Enables notifications locally, then on the device. The descriptor write's completion
            // arrives in onDescriptorWrite.
            g.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Notifications are on: the controller of the model takes the device over.
            DeviceController.getInstance().addDevice(BleDevice.this);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Every callback receives the same array instance.
            for (BleGattCallback c : gattCallbacks) c.onCharacteristicChanged(value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are passed on unchanged. A ProtocolWrapper holds its next packet
            // until packageDataFinish is called for the last one.
            for (BleGattCallback c : gattCallbacks) c.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            for (BleGattCallback c : gattCallbacks) c.onCharacteristicRead(g, characteristic, status);
        }
    };
}
