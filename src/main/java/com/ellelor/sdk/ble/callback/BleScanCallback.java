package com.ellelor.sdk.ble.callback;

public interface BleScanCallback {
    /** One advertisement: the device's mac, its name, rssi and the raw scan record. */
    void onLeScan(String mac, String deviceType, int rssi, byte[] scanRecord);

    void onScanFinished();

    void onScanTimeout();
}
