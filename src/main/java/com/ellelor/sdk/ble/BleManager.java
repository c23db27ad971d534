/*
 * Runs one BLE scan at a time, filtered by service UUID. A main-thread timeout stops the scan and
 * reports onScanTimeout, and starting a new scan or calling stopScan first ends the running one.
 * Connecting only creates a BleDevice, which then proceeds through its own GATT callback.
 */
package com.ellelor.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.ble.callback.BleConnectCallback;
import com.ellelor.sdk.ble.callback.BleScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for devices by their service UUIDs and connects them.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /** A scan stops by itself after this long and reports onScanTimeout. */
    public static final long SCAN_PERIOD_MS = 10_000L;
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;

    /**
     * Reads the callback before stopScanning clears it; otherwise the timeout could not be
     * reported.
     */
    private final Runnable scanTimeout = () -> {
        BleScanCallback callback = bleScanCallback;
        stopScanning();
        if (callback != null) callback.onScanTimeout();
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Starts a scan for the given service UUIDs; a scan still running is replaced. */
    public void scan(String[] serviceUUIDs, BleScanCallback callback) {
        // The callback of a replaced scan hears neither onScanFinished nor onScanTimeout.
        stopScanning();
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off, and in that case the caller's
        // callback hears nothing.
        if (scanner == null) {
            Log.e(TAG, "scan: Bluetooth is off");
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (String uuid : serviceUUIDs) {
            // One filter per UUID; the scanner reports a device that matches any of them.
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                android.bluetooth.le.ScanRecord record = result.getScanRecord();
                // Prefers the name in the advertisement, then the cached device name. Either can
                // be null.
                String name = record != null && record.getDeviceName() != null
                        ? record.getDeviceName() : result.getDevice().getName();
                // A missing scan record is passed on as an empty array, never as null.
                callback.onLeScan(result.getDevice().getAddress(), name, result.getRssi(),
                        record == null ? new byte[0] : record.getBytes());
            }
        };
        handler.postDelayed(scanTimeout, SCAN_PERIOD_MS);
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
    }

    /** Stops a running scan and reports onScanFinished. */
    public void stopScan() {
        BleScanCallback callback = bleScanCallback;
        // Reports onScanFinished only when a scan was running, so a second stopScan in a row
        // reports nothing.
        if (stopScanning() && callback != null) callback.onScanFinished();
    }

    private boolean stopScanning() {
        handler.removeCallbacks(scanTimeout);
        // scanCallback is non-null exactly while a scan runs. The timeout is removed even when no
        // scan is running.
        if (scanCallback == null) return false;
        scanner.stopScan(scanCallback);
        scanCallback = null;
        bleScanCallback = null;
        return true;
    }

    public void connect(Context context, String mac, String deviceType, BleConnectCallback callback) {
        // The device is not kept here; DeviceController holds it once its notifications are on.
        new BleDevice(mac, deviceType, callback).connect(context);
    }
}
