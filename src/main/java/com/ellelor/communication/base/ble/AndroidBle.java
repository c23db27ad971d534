/*
 * Turns Android BLE scan results into BtleCallback calls. Callers register with addCallback, and
 * scan(true) fetches the system scanner and starts an unfiltered scan. Each result is flattened
 * into a comma-joined UUID string and a map of company id to hex, then handed to every registered
 * callback. scan(false) stops that scanner and forgets it, and a scan failure reaches every
 * callback as onScanError.
 */
package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.ellelor.communication.utils.ByteBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE scanning through Android's BluetoothLeScanner: each result goes to the BtleCallbacks with the
 * device, rssi, the advertised service UUIDs and the manufacturer data (hex, by company id).
 */
public class AndroidBle implements BleComm {
    /**
     * Copy-on-write, so callbacks can be added or removed while the scanner's thread iterates the
     * list for a result.
     */
    private final List<BtleCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            android.bluetooth.le.ScanRecord record = result.getScanRecord();
            List<String> uuids = new ArrayList<>();
            Map<String, Object> manufacturerData = new HashMap<>();
            // A result without a scan record still reaches the callbacks, with an empty UUID
            // string and an empty map.
            if (record != null) {
                if (record.getServiceUuids() != null) {
                    for (ParcelUuid uuid : record.getServiceUuids()) uuids.add(uuid.toString());
                }
                SparseArray<byte[]> data = record.getManufacturerSpecificData();
                for (int i = 0; data != null && i < data.size(); i++) {
                    // Keys are the company id in decimal, e.g. id 0x0102 becomes "258"; the value
                    // is the data in upper-case hex.
                    manufacturerData.put(String.valueOf(data.keyAt(i)), ByteBufferUtil.Bytes2HexString(data.valueAt(i)));
                }
            }
            for (BtleCallback callback : callbacks) {
                callback.onScanResult(result.getDevice(), result.getRssi(), String.join(",", uuids), manufacturerData);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The error code is passed as its decimal text, and the error type is always 0.
            for (BtleCallback callback : callbacks) callback.onScanError(String.valueOf(errorCode), 0);
        }
    };

    public void addCallback(BtleCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(BtleCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void scan(boolean enable) {
        if (enable) {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // Null filters make the scan report every advertising device; when Bluetooth is off
            // the scanner is null and nothing starts.
            if (scanner != null) scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
        } else if (scanner != null) {
            scanner.stopScan(scanCallback);
            // Cleared so a second scan(false) does nothing.
            scanner = null;
        }
    }
}
