/*
 * Singleton front of the SDK. init creates the BLE scanner and the discovery helper, and the
 * discovery methods pass that scanner and a finish hook to the helper. Each device the helper
 * finds is forwarded to the DiscoveryCallback given to init. Separately, deviceConnected and
 * deviceDisconnected keep a list of macs per model name, which the per-model getters return as
 * copies. init must run before any discovery method or getDevicesIDPS.
 */
package com.ellelor.communication.manager;

import android.content.Context;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.wifi.Hs5Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices manager: runs discovery (by model, or by a mask of model flags) and reports each
 * device found to its caller, and keeps the macs connected per model from the SDK's connect and
 * disconnect events.
 */
public class iHealthDevicesManager {
    private static final iHealthDevicesManager INSTANCE = new iHealthDevicesManager();

    public interface DiscoveryCallback {
        /** deviceType is the model's name, e.g. "BG5S"; mac is without colons. */
        void onScanDevice(String mac, String deviceType, int rssi, Map<String, Object> manufacturerData);

        void onScanFinish();
    }

    /**
     * Keyed by the model name passed to deviceConnected; the value lists are copy-on-write so
     * getters can copy them while events change them.
     */
    private final Map<String, List<String>> connectedByType = new ConcurrentHashMap<>();
    private DiscoveryUtil discoveryUtil;
    private AndroidBle androidBle;
    private DiscoveryCallback callback;

    public static iHealthDevicesManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, DiscoveryCallback callback) {
        this.callback = callback;
        androidBle = new AndroidBle();
        discoveryUtil = new DiscoveryUtil();
        // The application context is kept, so the singleton does not hold the caller's context.
        // The lambda reads the callback field when a device is found, so a later init replaces the
        // target.
        discoveryUtil.init(context.getApplicationContext(),
                (mac, type, rssi, data) -> this.callback.onScanDevice(mac, type.type, rssi, data));
    }

    /** The address and port that Wi-Fi discovery listens on. */
    public void setWifiListenAddress(String host, int port) {
        // Applies from the next time Wi-Fi listening starts; a socket already open keeps its
        // address.
        WifiUtil.getInstance().setListenAddress(host, port);
    }

    public void startDiscovery(DiscoveryTypeEnum type) {
        discoveryUtil.startDiscovery(androidBle, type, () -> callback.onScanFinish());
    }

    /** typeFlags: the flags of the models to look for, or-ed together. */
    public void startDiscovery(long typeFlags) {
        discoveryUtil.startDiscovery(androidBle, typeFlags, () -> callback.onScanFinish());
    }

    public void stopDiscovery() {
        discoveryUtil.stopDiscovery(androidBle);
    }

    public boolean isDiscovering() {
        return discoveryUtil.isDiscovering();
    }

    /** The identity of an HS5 found on Wi-Fi, as JSON, or null. */
    public String getDevicesIDPS(String mac) {
        DiscoveryUtil.ScanDevice<?> device = discoveryUtil.getScannedDevice(mac);
        // Null when this discovery helper has not found the mac, or when the mac belongs to a
        // device that is not a Wi-Fi HS5.
        return device != null && device.getDevice() instanceof Hs5Device
                ? ((Hs5Device) device.getDevice()).getIdps().toString() : null;
    }

    void deviceConnected(String mac, String type) {
        // A mac connected twice under the same type is listed twice, and each disconnect removes
        // one entry.
        connectedByType.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(mac);
    }

    void deviceDisconnected(String mac, String type) {
        List<String> macs = connectedByType.get(type);
        // An unknown type or mac is ignored.
        if (macs != null) macs.remove(mac);
    }

    private List<String> devices(String type) {
        // A copy, so callers can change it freely; a model with no connections gives an empty
        // list.
        return new ArrayList<>(connectedByType.getOrDefault(type, List.of()));
    }

    /**
     * Each getter's string must match the type string that deviceConnected received, e.g. "KD-723"
     * for getBp723Devices.
     */
    public List<String> getABPMDevices() { return devices("ABP100"); }
    public List<String> getAm3Devices() { return devices("AM3"); }
    public List<String> getAm3sDevices() { return devices("AM3S"); }
    public List<String> getAm4Devices() { return devices("AM4"); }
    public List<String> getBg5Devices() { return devices("BG5"); }
    public List<String> getBg5sDevices() { return devices("BG5S"); }
    public List<String> getBp3lDevices() { return devices("BP3L"); }
    public List<String> getBp5Devices() { return devices("BP5"); }
    public List<String> getBp5sDevices() { return devices("BP5S"); }
    public List<String> getBp7Devices() { return devices("BP7"); }
    public List<String> getBp7sDevices() { return devices("BP7S"); }
    public List<String> getBp550BTDevices() { return devices("KN-550BT"); }
    public List<String> getBp723Devices() { return devices("KD-723"); }
    public List<String> getBp926Devices() { return devices("KD-926"); }
    public List<String> getKd5811btDevices() { return devices("KD-5811BT"); }
    public List<String> getBp300CvDevices() { return devices("BP-300CV"); }
    public List<String> getBp300ClDevices() { return devices("BP-300CL"); }
    public List<String> getKn550LtDevices() { return devices("KN-550LT"); }
    public List<String> getHs2Devices() { return devices("HS2"); }
    public List<String> getHs3Devices() { return devices("HS3"); }
    public List<String> getHs4Devices() { return devices("HS4"); }
    public List<String> getHs4sDevices() { return devices("HS4S"); }
    public List<String> getPo3Devices() { return devices("PO3"); }
    public List<String> getTS28BDevices() { return devices("TS28B"); }
    public List<String> getBTMDevices() { return devices("FDIR-V3"); }
}
