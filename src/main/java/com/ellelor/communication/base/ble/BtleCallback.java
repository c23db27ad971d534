package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** What a BLE link reports: scan results, and a connection's events. */
public interface BtleCallback {
    /** uuid: the advertised service UUIDs, comma separated. */
    void onScanResult(BluetoothDevice device, int rssi, String uuid, Map<String, Object> manufacturerSpecificData);

    void onConnectionStateChange(BluetoothDevice device, int status, int newState);

    void onServicesDiscovered(BluetoothDevice device, List<UUID> serviceUuids, int status);

    void onCharacteristicChanged(BluetoothDevice device, byte[] data);

    void onCharacteristicRead(byte[] data, UUID uuid, int status);

    void onServicesObtain();

    void onScanError(String errorCode, long errorType);
}
