package com.ellelor.sdk.ble.callback;

public interface BleConnectCallback {
    /** The GATT link is up; the device is not usable before onConnectSuccess. */
    void onGattConnectSuccess(String mac, String deviceType);

    void onConnectSuccess(String mac, String deviceType);

    void onConnectFail(String mac, String deviceType);

    void onDisConnected(String mac, String deviceType);

    void onAuthFailed(String mac, String deviceType);
}
