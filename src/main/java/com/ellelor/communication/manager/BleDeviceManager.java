/*
 * Wraps the BLE SDK's scan and connect calls behind a singleton and passes the SDK's events on to
 * one app-supplied BleDeviceCallback. startScanDevice picks the service UUID list for a model name
 * and starts a scan. Each scan result becomes a map with an "isBound" flag, plus a "DeviceColor"
 * entry for two models, before it reaches the app. connectDevice hands the stored application
 * context to the SDK, and connection events also update the shared controller and device
 * registries. init must run before scanning or connecting, because every later step uses the
 * context and callback it stores.
 */
package com.ellelor.communication.manager;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.ellelor.communication.base.ble.ScanRecord;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.ble.BleManager;
import com.ellelor.sdk.ble.callback.BleConnectCallback;
import com.ellelor.sdk.ble.callback.BleScanCallback;
import com.ellelor.sdk.controller.DeviceController;
import com.ellelor.sdk.controller.am6.Am6Controller;
import com.ellelor.sdk.controller.bg5a.Bg5aController;
import com.ellelor.sdk.controller.bp300cl.Bp300ClController;
import com.ellelor.sdk.controller.bp300cv.Bp300CvController;
import com.ellelor.sdk.controller.kd5811bt.Kd5811BtController;
import com.ellelor.sdk.controller.kn550lt.Kn550LtController;

import java.util.HashMap;
import java.util.Map;

public class BleDeviceManager {
    private static BleDeviceManager mInstance;

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static BleDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (BleDeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new BleDeviceManager();
                }
            }
        }
        return mInstance;
    }
    public BleDeviceManager(){}
    /**
     * Stores the callback and application context that all later calls use; calling it again
     * replaces both, so later events go only to the new callback.
     */
    public void init(Application application,BleDeviceCallback callback){
        mBleDeviceCallback = callback;
        context = application;
    }
    private Context context;
    private final String TAG = "BleDeviceManager";
    private BleDeviceCallback mBleDeviceCallback;

    /**
     * 开始扫描蓝牙设备
     * @param deviceType 设备型号 例如："BP-300CL"
     */
    public void startScanDevice(String deviceType) {
        // A model not listed below leaves this null, so the method returns without scanning and
        // without firing any callback. deviceType must be non-null, because switching on a null
        // String throws NullPointerException.
        String[] serviceUUIDs = null;
        switch (deviceType) {
            case"BP-300CL":
                serviceUUIDs = Bp300ClController.ServiceUUID;
                break;
            case  "BP-300CV":
                serviceUUIDs = Bp300CvController.ServiceUUID;
                break;
            case "KD-5811BT":
                serviceUUIDs = Kd5811BtController.ServiceUUID;
                break;
            case "KN-550LT":
                serviceUUIDs = Kn550LtController.ServiceUUID;
                break;
            case "AM6":
                serviceUUIDs = Am6Controller.ServiceUUID;
                break;
            case "BG5A":
                serviceUUIDs = Bg5aController.ServiceUUID;
                break;
        }
        if(serviceUUIDs != null) {
            BleManager.getInstance().scan(serviceUUIDs, mBleScanCallback);
        }
    }

    /**
     * 停止扫描蓝牙设备
     */
    public void stopScanDevice() {
        BleManager.getInstance().stopScan();
    }

    /**
     * 连接指定蓝牙设备
     * @param mac 设备mac地址
     * @param deviceType 设备型号 例如："BP-300CL"
     */
    public void connectDevice(String mac, String deviceType) {
        // Uses the context stored by init; the outcome arrives later through mBleConnectCallback,
        // not as a return value.
        BleManager.getInstance().connect(context, mac, deviceType, mBleConnectCallback);
    }

    /**
     * Adapts raw SDK scan results: the advertisement bytes are parsed once, and the resulting
     * manufacturer data drives both the colour check and the bound flag.
     */
    private final BleScanCallback mBleScanCallback = new BleScanCallback() {
        @Override
        public void onLeScan(String mac, String deviceType, int rssi, byte[] scanRecord) {
            ScanRecord rec = ScanRecord.parseFromBytes(scanRecord);
            SparseArray<byte[]> manufacturerData = rec.getManufacturerSpecificData();

            Map<String, Object> devicemap = new HashMap<>();

            checkDeviceColor(mac, deviceType, manufacturerData, devicemap);

            // Only the presence of an entry keyed 1 is tested, not its contents; with it the app
            // sees isBound true, without it false, and onLeScan fires exactly once either way.
            byte[] company = manufacturerData.get(1);
            if (company != null) {
                devicemap.put("isBound", true);
                mBleDeviceCallback.onLeScan(mac, deviceType, rssi, devicemap);
            } else {
                devicemap.put("isBound", false);
                mBleDeviceCallback.onLeScan(mac, deviceType, rssi, devicemap);
            }
        }

        @Override
        public void onScanFinished() {
            mBleDeviceCallback.onScanFinished();
        }

        @Override
        public void onScanTimeout() {
            mBleDeviceCallback.onScanTimeout();
        }
    };

    /**
     * Adds DeviceColor only when deviceType contains KD-5811BT or KN-550LT; other types get no
     * such key. Every manufacturer entry is visited and each one overwrites the key, so the last
     * entry decides. A 10-byte entry whose first byte is 0x1A gives 0x1A >> 4 = 1, so DeviceColor
     * is 1. A first byte of 0x9F is negative as a Java byte and shifts to -7, giving 0. Any other
     * length also gives 0.
     */
    private void checkDeviceColor(String mac, String deviceType, SparseArray<byte[]> manufacturerData, Map<String, Object> devicemap) {
        if (deviceType.contains("KD-5811BT") || deviceType.contains("KN-550LT")) {
            for (int i = 0; i < manufacturerData.size(); i++) {
                byte[] hexData = manufacturerData.valueAt(i);
                Log.d(TAG, "mac:" + mac + ", 广播里的manufactureData:" + ByteBufferUtil.Bytes2HexString(hexData) + ", len:" + hexData.length);
                if (hexData.length == 10) {
                    // 第一个字节的高4位表示设备颜色
                    int deviceColor = hexData[0] >> 4;
                    Log.d(TAG, "manufactureData deviceColor:" + deviceColor);
                    if (deviceColor == 1) {
                        devicemap.put("DeviceColor", 1);
                    } else {
                        devicemap.put("DeviceColor", 0);
                    }
                } else {
                    devicemap.put("DeviceColor", 0);
                }
            }
        }
    }

    /**
     * Relays SDK connection events to the app; success and disconnect also keep the shared
     * registries in step with the link state.
     */
    private final BleConnectCallback mBleConnectCallback = new BleConnectCallback() {
        @Override
        public void onGattConnectSuccess(String mac, String deviceType) {
            mBleDeviceCallback.onGattConnectSuccess(mac, deviceType);
        }

        @Override
        public void onConnectSuccess(String mac, String deviceType) {
            // The app hears of success before the devices manager registers the device and before
            // statisticalPoint is called with 1.
            mBleDeviceCallback.onConnectSuccess(mac, deviceType);
            iHealthDevicesManager.getInstance().deviceConnected(mac, deviceType);
            StatisticalManager.getInstance().statisticalPoint(1, null, deviceType, mac);
        }

        @Override
        public void onConnectFail(String mac, String deviceType) {
            mBleDeviceCallback.onConnectFail(mac, deviceType);
        }

        @Override
        public void onDisConnected(String mac, String deviceType) {
            // The controller entry is removed and the devices manager is told first, so the app's
            // onDisConnected runs only after both have been updated.
            DeviceController.getInstance().removeDevice(mac, deviceType);
            iHealthDevicesManager.getInstance().deviceDisconnected(mac, deviceType);
            mBleDeviceCallback.onDisConnected(mac, deviceType);
        }

        @Override
        public void onAuthFailed(String mac, String deviceType) {
            mBleDeviceCallback.onAuthFailed(mac, deviceType);
        }
    };


}
