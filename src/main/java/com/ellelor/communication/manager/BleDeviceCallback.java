/*
 * Gives every scan and connection event an empty default body, so an app subclass overrides only
 * the events it needs. BleDeviceManager forwards its scan and connect events to an instance of it.
 */
package com.ellelor.communication.manager;

import java.util.Map;

public abstract class BleDeviceCallback {

    public void onLeScan(String mac, String deviceType, int rssi, Map<String, Object> manufacturerData) {
    }

    public void onScanFinished() {
    }

    public void onScanTimeout() {
    }

    public void onGattConnectSuccess(String mac, String deviceType) {
    }

    public void onConnectSuccess(String mac, String deviceType) {
    }

    public void onConnectFail(String mac, String deviceType) {
    }

    public void onDisConnected(String mac, String deviceType) {
    }

    public void onAuthFailed(String mac, String deviceType) {
    }
}
