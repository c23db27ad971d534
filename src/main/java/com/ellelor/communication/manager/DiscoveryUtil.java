/*
 * Runs device discovery over classic Bluetooth, BLE, Wi-Fi UDP notifications and attached USB.
 * Each found device is stored in a shared map and reported to the OnDiscoverListener given to
 * init. A request, either a DiscoveryTypeEnum or a bit mask of DeviceTypeEnum flags, is turned
 * into a fixed array of DiscoveryState steps. startStateMachine hands that array to a
 * DiscoveryStateMachine on a dedicated handler thread, after registering the BLE callback and the
 * Bluetooth or USB broadcast receivers the steps need. When the machine reports onStop, the
 * callback and Bluetooth receiver are removed, the in-progress flag drops and the caller's
 * OnStopListener runs. init must be called before any discovery, because it supplies the Context
 * used for receivers, USB lookups and BLE support checks.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.ble.BtleCallback;
import com.ellelor.communication.base.wifi.Hs5Device;
import com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState;
import com.ellelor.communication.utils.AppUtils;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.IDPS;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.BLE_DISCOVERY;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.BLE_DISCOVERY_LONG;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.BT_DISCOVERY;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.IDLE;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.IDLE_LONG;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.STOP;
import static com.ellelor.communication.manager.DiscoveryStateMachine.DiscoveryState.WIFI_DISCOVERY;

class DiscoveryUtil {
    private static final String TAG = "DiscoveryUtil";

    /**
     * Holds the flag mask from the long overload of startDiscovery, or 0 after the enum overload.
     * It is read when the posted runnable builds the DiscoveryStateMachine, not when
     * startStateMachine is called.
     */
    private long mType;

    /**
     * Each array is the ordered list of steps a DiscoveryStateMachine walks, always ending in
     * STOP. startStateMachine compares arrays by identity to decide whether to register the USB
     * receiver, so the USB variants must stay separate objects even where their contents equal a
     * non-USB array.
     */
    private static final DiscoveryState[] BLE_STATE_LIST = new DiscoveryState[]{
            BLE_DISCOVERY_LONG,
            STOP
    };

    /**
     * Four classic Bluetooth scans separated by IDLE steps.
     */
    private static final DiscoveryState[] BT_STATE_LIST = new DiscoveryState[]{
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Alternates BLE and classic scans twice, with IDLE steps between them.
     */
    private static final DiscoveryState[] BLE_BT_STATE_LIST = new DiscoveryState[]{
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Contains no radio scan: the long idle step only keeps the run alive while the USB receiver,
     * registered because this array is in the identity check, waits for attach broadcasts.
     */
    private static final DiscoveryState[] USB_STATE_LIST = new DiscoveryState[]{
            IDLE_LONG,
            STOP
    };

    /**
     * Same contents as BLE_STATE_LIST, but a distinct object, so startStateMachine also registers
     * the USB receiver.
     */
    private static final DiscoveryState[] USB_BLE_STATE_LIST = new DiscoveryState[]{
            BLE_DISCOVERY_LONG,
            STOP
    };

    /**
     * Same contents as BT_STATE_LIST, kept distinct so the USB receiver is registered.
     */
    private static final DiscoveryState[] USB_BT_STATE_LIST = new DiscoveryState[]{
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Same contents as BLE_BT_STATE_LIST, kept distinct so the USB receiver is registered.
     */
    private static final DiscoveryState[] USB_BLE_BT_STATE_LIST = new DiscoveryState[]{
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * One Wi-Fi step, then a long idle during which UDP notifications reach udpNotifyListener
     * while isDiscoveryInProcess is true. It is not in the USB identity check.
     */
    private static final DiscoveryState[] WIFI_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            IDLE_LONG,
            STOP
    };

    /**
     * Runs the Wi-Fi step first, then a single long BLE scan.
     */
    private static final DiscoveryState[] WIFI_BLE_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BLE_DISCOVERY_LONG,
            STOP
    };

    /**
     * Runs the Wi-Fi step first, then the four-scan classic Bluetooth pattern.
     */
    private static final DiscoveryState[] WIFI_BT_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Runs the Wi-Fi step first, then the alternating BLE and classic pattern.
     */
    private static final DiscoveryState[] WIFI_BLE_BT_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Same contents as WIFI_STATE_LIST, but listed in the identity check, so the USB receiver is
     * registered.
     */
    private static final DiscoveryState[] WIFI_USB_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            IDLE_LONG,
            STOP
    };

    /**
     * Same contents as WIFI_BLE_STATE_LIST, kept distinct for the USB receiver.
     */
    private static final DiscoveryState[] WIFI_USB_BLE_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BLE_DISCOVERY_LONG,
            STOP
    };

    /**
     * Same contents as WIFI_BT_STATE_LIST, kept distinct for the USB receiver.
     */
    private static final DiscoveryState[] WIFI_USB_BT_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Same contents as WIFI_BLE_BT_STATE_LIST, but counted as a USB list. It is used by the MIX
     * method with Bluetooth on and by mask 0b00001111 when BLE is usable.
     */
    private static final DiscoveryState[] MIX_STATE_LIST = new DiscoveryState[]{
            WIFI_DISCOVERY,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            IDLE,
            BLE_DISCOVERY,
            IDLE,
            BT_DISCOVERY,
            STOP
    };

    /**
     * Null until init. Receiver registration, USB lookups and AppUtils checks all dereference it.
     */
    private Context mContext;
    /**
     * Fetched once in the constructor. When it is null, the isEnabled checks treat Bluetooth as
     * off.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private WifiUtil mWifiUtil;

    /**
     * Only onScanResult does work. The callback is added to an AndroidBle instance when the chosen
     * steps include a BLE state, and removed on stop.
     */
    private BtleCallback bleCallback = new BtleCallback() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, String uuid, Map<String, Object> manufacturerSpecificData) {
            Log.i(TAG, "serviceUuid: " + uuid + " - name: " + device.getName() + " - mac: " + device.getAddress());
            // Classifies by name, service UUID and manufacturer data. UNNKOWN results are logged
            // and dropped, so they never reach the listener or the map.
            DeviceTypeEnum deviceTypeEnum = DeviceTypeEnum.getBLEType(device.getName(), uuid, manufacturerSpecificData);
            if (deviceTypeEnum != DeviceTypeEnum.UNNKOWN) {
                discoveryDevice(device.getAddress(), deviceTypeEnum, device, rssi, manufacturerSpecificData);
            } else {
                Log.i(TAG, "onScanResult UNNKOWN");
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {

        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, List<UUID> serviceUuids, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothDevice device, byte[] data) {

        }

        @Override
        public void onCharacteristicRead(byte[] data, UUID uuid, int status) {

        }

        @Override
        public void onServicesObtain() {

        }

        @Override
        public void onScanError(String errorCode, long errorType) {

        }
    };

    /**
     * Registered once in init and never removed here. It forwards packets only while a run is in
     * progress, so notifications between runs are ignored.
     */
    private WifiUtil.OnUDPNotifyListener udpNotifyListener = new WifiUtil.OnUDPNotifyListener() {
        @Override
        public void onNotify(String deviceMac, byte[] data) {
            if (isDiscoveryInProcess) {
                discoverHS5Device(deviceMac, data);
            }
        }
    };

    /**
     * The thread is started in the constructor. All receiver registration and machine construction
     * done by startStateMachine run on it through mScanHandler.
     */
    private HandlerThread mScanHandlerThread;
    private Handler mScanHandler;

    /**
     * Registration happens on the scan thread, while unregistering can run on other threads, such
     * as stopDiscovery's caller. The locks serialize access to the receiver fields.
     */
    private final Object mBTReceiverLock = new Object();
    private BroadcastReceiver mBluetoothReceiver;
    private static final IntentFilter BT_INTENT_FILTER = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    private final Object mUsbReceiverLock = new Object();
    private BroadcastReceiver mUsbReceiver;
    private static final IntentFilter USB_INTENT_FILTER = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);

    /**
     * Guards only the clear-and-restore sequence and getScannedDevice. The discover methods write
     * to the concurrent map without it.
     */
    private final Object mScannedDevicesLock = new Object();
    /**
     * Keys are the colon-free MAC for Bluetooth, the MAC passed by the UDP listener for Wi-Fi, and
     * a fixed key for the USB device.
     */
    private Map<String, ScanDevice> scannedDevicesMap;

    /**
     * Set true synchronously in startStateMachine, and set false by stopDiscovery and by the
     * machine's onStop. It blocks re-entry of the enum overload and gates UDP handling.
     */
    private boolean isDiscoveryInProcess = false;

    /**
     * The scan thread starts immediately, but no Context is available until init runs.
     */
    DiscoveryUtil() {
        scannedDevicesMap = new ConcurrentHashMap<>();
        mScanHandlerThread = new HandlerThread("Scan Thread");
        mScanHandlerThread.start();
        mScanHandler = new Handler(mScanHandlerThread.getLooper());

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Called on whichever thread delivered the result: the BLE callback, a broadcast receiver, the
     * UDP listener, or the caller of connectUSB. rssi is 0 for USB and Wi-Fi devices.
     */
    interface OnDiscoverListener {
        void onDiscover(String deviceMac, DeviceTypeEnum type, int rssi, Map<String, Object> manufacturerSpecificData);
    }

    /**
     * Fired either synchronously when nothing can be scanned, or from the machine's onStop after
     * teardown.
     */
    interface OnStopListener {
        void onStop();
    }

    /**
     * When this is null, discoveries are still recorded in the map but not reported.
     */
    private OnDiscoverListener mOnDiscoverListener = null;

    /**
     * Throws for a null context. The listener may be null, and the UDP listener is added on every
     * call.
     */
    void init(Context context, OnDiscoverListener discoverListener) {
        if (context == null) {
            throw new NullPointerException("DiscoveryUtil() but context is null.");
        }

        mContext = context;
        mOnDiscoverListener = discoverListener;
        mWifiUtil = WifiUtil.getInstance();
        mWifiUtil.addOnUDPNotifyListener(udpNotifyListener);
    }

    /**
     * Removes only the two broadcast receivers. A running machine, the BLE callback and the UDP
     * listener are left to stopDiscovery and their owners.
     */
    void destroy() {
        unRegisterBroadcastReceivers();
        unRegisterUSBBroadcastReceiver();
    }

    /**
     * The methods used to discover devices.
     */
    enum DiscoveryMethodEnum {
        BT,
        BLE,
        MIX,
        WIFI,
        USB,
        /**
         * Both start paths resolve this to BLE when AppUtils.isSupportBLE is true, otherwise to
         * classic BT.
         */
        BLE_IF_SUPPORT,
        /**
         * In the enum overload, only the listed types start a BleDeviceManager scan. The mask
         * overload ignores OTHER types entirely.
         */
        OTHER
    }

    /**
     * Pairs a DeviceTypeEnum with the raw handle found: a BluetoothDevice, UsbDevice or Hs5Device.
     * Callers of getScannedDevice pick the cast from getType.
     */
    static class ScanDevice<T> {
        private DeviceTypeEnum type;
        private T device;

        ScanDevice(DeviceTypeEnum type, T device) {
            this.type = type;
            this.device = device;
        }

        DeviceTypeEnum getType() {
            return this.type;
        }

        T getDevice() {
            return this.device;
        }
    }

    /**
     * type is a bit mask of DeviceTypeEnum.flag values, which getStateList turns into a step
     * array.
     */
    void startDiscovery(BleComm bleComm, long type, OnStopListener stopListener) {
        mType = type;
        // Keeps the USB entry retrievable across runs. All other entries are cleared, so Bluetooth
        // and Wi-Fi devices are reported afresh in this run.
        synchronized (mScannedDevicesLock) {
            ScanDevice scanDevice = scannedDevicesMap.get("000000000000");
            scannedDevicesMap.clear();
            if (scanDevice != null) {
                scannedDevicesMap.put("000000000000", scanDevice);
            }
        }

        DiscoveryState[] states = getStateList(type);

        // Null means nothing usable was requested, such as an empty mask, only OTHER types, or
        // Bluetooth-only types with Bluetooth off. The stop listener is then called synchronously
        // and nothing starts.
        if (states == null) {
            if (stopListener != null) {
                stopListener.onStop();
            }
            return;
        } else {
            startStateMachine(bleComm, states, stopListener);
        }
    }

    /**
     * Removes the BLE callback and classic receiver, while the USB receiver stays until destroy.
     * It clears the flag before stopping the machine, and also stops any BleDeviceManager scan
     * started by the OTHER path.
     */
    void stopDiscovery(BleComm bleComm) {
        if (bleComm != null && bleComm instanceof AndroidBle) {
            ((AndroidBle) bleComm).removeCallback(bleCallback);
        }
        unRegisterBroadcastReceivers();

        isDiscoveryInProcess = false;
        if (machine != null && machine.isRunning()) {
            machine.stop();
        }
        BleDeviceManager.getInstance().stopScanDevice();
    }

    boolean isDiscovering() {
        return isDiscoveryInProcess;
    }

    /**
     * mType is reset to 0 before the null check. A call made while a run is in progress returns
     * without calling the listener.
     */
    void startDiscovery(final BleComm bleComm, DiscoveryTypeEnum type, final OnStopListener listener) {

        Log.d(TAG, "startDiscovery ---> type: " + type);
        mType = 0;
        if (type == null) {
            throw new NullPointerException("startDiscovery() type is null");
        }
        if (isDiscovering()) {
            Log.d(TAG, "It is discovering, try to call it again after it finish.");
            return;
        }

        boolean isBluetoothOn = false;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            isBluetoothOn = true;
        }

        synchronized (mScannedDevicesLock) {
            ScanDevice scanDevice = scannedDevicesMap.get("000000000000");
            scannedDevicesMap.clear();
            if (scanDevice != null) {
                scannedDevicesMap.put("000000000000", scanDevice);
            }
        }

        // Methods that need Bluetooth call the listener directly when it is off. MIX instead falls
        // back to the Wi-Fi-only list.
        switch (type.method) {
            case BT:
                if (isBluetoothOn) {
                    startStateMachine(bleComm, BT_STATE_LIST, listener);
                } else {
                    if (listener != null) {
                        Log.d(TAG, "onStop method: " + type.method);
                        listener.onStop();
                    }
                }
                break;
            case BLE:
                if (isBluetoothOn) {
                    startStateMachine(bleComm, BLE_STATE_LIST, listener);
                } else {
                    if (listener != null) {
                        Log.d(TAG, "onStop method: " + type.method);
                        listener.onStop();
                    }
                }
                break;
            case MIX:
                // Reports an already attached USB device at once, before any state runs.
                connectUSB();
                if (isBluetoothOn) {
                    Log.d(TAG, "onStop method: " + type.method);
                    startStateMachine(bleComm, MIX_STATE_LIST, listener);
                } else {
                    // Passes a null BleComm because the Wi-Fi list has no BLE step.
                    startStateMachine(null, WIFI_STATE_LIST, listener);
                }
                break;
            case WIFI:
                startStateMachine(null, WIFI_STATE_LIST, listener);
                break;
            case USB:
                connectUSB();
                // USB_STATE_LIST passes the identity check, so the USB receiver is registered for
                // later attaches.
                startStateMachine(null, USB_STATE_LIST, listener);
                break;
            case BLE_IF_SUPPORT:
                if (isBluetoothOn) {
                    if (AppUtils.isSupportBLE(mContext)) {
                        startStateMachine(bleComm, BLE_STATE_LIST, listener);
                    } else {
                        startStateMachine(bleComm, BT_STATE_LIST, listener);
                    }
                } else {
                    if (listener != null) {
                        Log.d(TAG, "onStop method: " + type.method);
                        listener.onStop();
                    }
                }
                break;
            // This path bypasses the state machine: isDiscoveryInProcess stays false, and the
            // listener runs only when Bluetooth is off. OTHER types not listed do nothing.
            case OTHER:
                switch (type) {
                    case AM6:
                    case BG5A:
                    case KD5811BT:
                    case BP300CV:
                    case BP300CL:
                    case KN550LT:
                        if (!isBluetoothOn) {
                            if (listener != null) {
                                Log.d(TAG, "onStop method: " + type.method);
                                listener.onStop();
                            }
                            return;
                        }
                        BleDeviceManager.getInstance().startScanDevice(type.getType(type));
                        break;
                }
                break;
        }
    }

    /**
     * Looks for a linked device only when getECG3USBDevice returns null. Any device found is
     * reported as DBP3M under the fixed USB key.
     */
    private void connectUSB() {
        if (UsbUtil.getECG3USBDevice(mContext) == null) {
            UsbDevice usbDevice = UsbUtil.getLinkedUsbDevice(mContext);
            if (usbDevice != null) {
                discoverUsbDevice(DeviceTypeEnum.DBP3M, usbDevice);
            }
        }
    }

    /**
     * Replaced by each run on the scan thread. stopDiscovery stops it only if it is running.
     */
    private DiscoveryStateMachine machine;

    /**
     * Sets the flag before posting, so isDiscovering is true immediately even though setup runs
     * later on the scan thread.
     */
    private void startStateMachine(BleComm bleComm, DiscoveryState[] states, OnStopListener listener) {
        final BleComm fBleComm = bleComm;
        final OnStopListener fListener = listener;
        final DiscoveryState[] fStates = states;
        isDiscoveryInProcess = true;
        mScanHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stopDiscovery call between the post and this run skips all registration and
                // machine creation.
                if (!isDiscoveryInProcess) return;

                Log.d(TAG, "start state machine, states = " + Arrays.toString(fStates));
                // The callback is added only for AndroidBle instances, so other BleComm types get
                // no BLE results here.
                if (containState(fStates, BLE_DISCOVERY) || containState(fStates, BLE_DISCOVERY_LONG)) {
                    Log.d(TAG, "register ble callback");
                    if (fBleComm != null && fBleComm instanceof AndroidBle) {
                        Log.d(TAG, "register ble callback");
                        ((AndroidBle) fBleComm).addCallback(bleCallback);
                    }
                }
                if (containState(fStates, BT_DISCOVERY)) {
                    Log.d(TAG, "register bt receiver");
                    registerBTReceiver();
                }
                // Compares by reference, so a new array with equal contents would not register the
                // USB receiver.
                if (fStates == USB_STATE_LIST || fStates == USB_BLE_BT_STATE_LIST || fStates == USB_BT_STATE_LIST
                        || fStates == USB_BLE_STATE_LIST || fStates == WIFI_USB_STATE_LIST || fStates == WIFI_USB_BT_STATE_LIST
                        || fStates == WIFI_USB_BLE_STATE_LIST || fStates == MIX_STATE_LIST) {

                    Log.d(TAG, "register usb receiver");
                    registerUsbReceiver();
                }

                // The onStop teardown mirrors stopDiscovery for the BLE callback and Bluetooth
                // receiver, then notifies the caller.
                machine = new DiscoveryStateMachine(new DiscoveryStateMachine.DiscoveryStateMachineListener() {
                    @Override
                    public void onStop() {
                        isDiscoveryInProcess = false;

                        unRegisterBroadcastReceivers();
                        if (fBleComm != null && fBleComm instanceof AndroidBle) {
                            ((AndroidBle) fBleComm).removeCallback(bleCallback);
                        }
                        if (fListener != null) {
                            fListener.onStop();
                        }
                    }
                }, mType);
                // The machine walks fStates, using mWifiUtil for Wi-Fi steps and fBleComm for BLE
                // steps.
                machine.enter(mWifiUtil, fBleComm, fStates);
            }
        });
    }


    /**
     * Handles only the classic Bluetooth receiver. The null check makes repeated calls harmless.
     */
    private void unRegisterBroadcastReceivers() {
        synchronized (mBTReceiverLock) {
            if (mBluetoothReceiver != null) {
                mContext.unregisterReceiver(mBluetoothReceiver);
                mBluetoothReceiver = null;
            }
        }
    }

    private void unRegisterUSBBroadcastReceiver() {
        synchronized (mUsbReceiverLock) {
            if (mUsbReceiver != null) {
                mContext.unregisterReceiver(mUsbReceiver);
                mUsbReceiver = null;
            }
        }
    }

    /**
     * Linear identity scan. For example, BLE_DISCOVERY in WIFI_BLE_STATE_LIST returns false, while
     * BLE_DISCOVERY_LONG returns true.
     */
    private boolean containState(DiscoveryState[] stateList, DiscoveryState state) {
        boolean contain = false;
        for (DiscoveryState s : stateList) {
            if (state == s) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Assigns a fresh receiver to the field on each call, then registers it for ACTION_FOUND
     * broadcasts.
     */
    private void registerBTReceiver() {
        synchronized (mBTReceiverLock) {
            mBluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String deviceMac = device.getAddress();
                    String deviceName = device.getName();
                    Log.i(TAG, "onReceive ---> " + deviceName);
                    // Classic results are classified by name alone. Unrecognized devices are
                    // dropped before any map work.
                    DeviceTypeEnum deviceTypeEnum = DeviceTypeEnum.parse(deviceName);
                    if (deviceTypeEnum == DeviceTypeEnum.UNNKOWN) {
                        return;
                    }
                    Map<String, Object> manufacturerSpecificData = new HashMap<>();
                    // The suffix is the text after the first "HS5" in the name. For example,
                    // "HS5A1B2C3" has index 0 and yields "A1B2C3". Otherwise the key is stored
                    // with an empty value.
                    if (deviceTypeEnum == DeviceTypeEnum.DHS5_BT) {
                        String mac = "";
                        if (!TextUtils.isEmpty(deviceName)) {
                            int index = deviceName.indexOf("HS5");
                            if (index != -1) {
                                mac = deviceName.substring(index + "HS5".length());
                            } else {
                                Log.e(TAG, "HS5 not in the name of the bluetooth device.");
                            }
                        }
                        manufacturerSpecificData.put("scale_wifi_mac_suffix", mac);
                    }
                    // Short.MIN_VALUE (-32768) is passed when the broadcast carries no RSSI extra.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    discoveryDevice(deviceMac, deviceTypeEnum, device, rssi, manufacturerSpecificData);
                }
            };
            // The exported flag is passed only above API 33 (TIRAMISU); older versions use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mBluetoothReceiver, BT_INTENT_FILTER, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mBluetoothReceiver, BT_INTENT_FILTER);
            }
        }
    }

    /**
     * Returns early if a receiver exists, so a single USB receiver persists across runs until
     * destroy.
     */
    private void registerUsbReceiver() {
        synchronized (mUsbReceiverLock) {
            if (mUsbReceiver != null) {
                return;
            }

            mUsbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ignores the intent's contents and re-queries UsbUtil, applying the same rule
                    // as connectUSB.
                    if (UsbUtil.getECG3USBDevice(mContext) == null) {
                        UsbDevice usbDevice = UsbUtil.getLinkedUsbDevice(mContext);
                        if (usbDevice != null) {
                            discoverUsbDevice(DeviceTypeEnum.DBP3M, usbDevice);
                        }
                    }
                }
            };
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mUsbReceiver, USB_INTENT_FILTER, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mUsbReceiver, USB_INTENT_FILTER);
            }

        }
    }

    /**
     * Reports only the first sighting per MAC in a run. Later scan results for the same device are
     * dropped.
     */
    private void discoveryDevice(String deviceMac, DeviceTypeEnum deviceTypeEnum, BluetoothDevice
            device, int rssi, Map<String, Object> manufacturerSpecificData) {

        Log.p(TAG, Log.Level.DEBUG, "discoveryDevice ---> ", deviceMac, deviceTypeEnum);
        // Turns "AA:BB:CC:DD:EE:FF" into "AABBCCDDEEFF", the key format getScannedDevice expects
        // for Bluetooth devices.
        deviceMac = deviceMac.replace(":", "");
        if (!scannedDevicesMap.containsKey(deviceMac)) {
            ScanDevice scanDevice = new ScanDevice(deviceTypeEnum, device);
            scannedDevicesMap.put(deviceMac, scanDevice);
            if (mOnDiscoverListener != null) {
                mOnDiscoverListener.onDiscover(deviceMac, deviceTypeEnum, rssi, manufacturerSpecificData);
            }
        }
    }

    /**
     * Always overwrites the fixed-key entry and always reports, with rssi 0 and an empty map, so
     * each attach broadcast reports again.
     */
    void discoverUsbDevice(DeviceTypeEnum deviceTypeEnum, UsbDevice device) {
        String deviceMac = "000000000000";
        ScanDevice scanDevice = new ScanDevice(deviceTypeEnum, device);
        scannedDevicesMap.put(deviceMac, scanDevice);
        if (mOnDiscoverListener != null) {
            mOnDiscoverListener.onDiscover(deviceMac, deviceTypeEnum, 0, new HashMap<String, Object>());
        }
    }

    void discoverHS5Device(String deviceMac, byte[] data) {
        // The last byte read is index 121 (the IP bytes 118 to 121), so 122 bytes is the minimum
        // packet length.
        if (data == null || data.length < 122) {
            Log.e(TAG, "discoverHS5Device() data is too short.");
            return;
        }
        // Only the first packet per MAC in a run is parsed. The key is the MAC exactly as the UDP
        // listener gave it.
        if (!scannedDevicesMap.containsKey(deviceMac)) {
            Hs5Device device = new Hs5Device();
            device.setMac(deviceMac);

            try {
                IDPS idps = new IDPS();

                // The IDPS object is attached first and filled in afterwards, so the device sees
                // every field set below.
                device.setIdps(idps);

                idps.setProtocolString(new String(ByteBufferUtil.bufferCut(data, 0, 16), "UTF-8"));
                idps.setAccessoryName("HS5");
                // Each byte is formatted as a character, so bytes '2', '1', '0' give "2.1.0".
                idps.setAccessoryFirmwareVersion(String.format("%c.%c.%c", data[32], data[33], data[34]));
                idps.setAccessoryHardwareVersion(String.format("%c.%c.%c", data[35], data[36], data[37]));
                idps.setAccessoryManufacturer(new String(ByteBufferUtil.bufferCut(data, 38, 7), "UTF-8"));
                idps.setAccessoryModelNumber(new String(ByteBufferUtil.bufferCut(data, 54, 9), "UTF-8"));
                idps.setAccessorySerialNumber(deviceMac);
                idps.setDeviceName(new String(ByteBufferUtil.bufferCut(data, 86, 32), "UTF-8"));
                // The & 0xFF mask turns signed bytes into the range 0 to 255. For example, byte
                // -64 becomes 192.
                String ip = String.format(Locale.US, "%d.%d.%d.%d", data[118] & 0xFF, data[119] & 0xFF, data[120] & 0xFF, data[121] & 0xFF);
                idps.setDeviceIP(ip);
                device.setIp(ip);
                idps.setDeviceType("HS5");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Stored as DHS5_WIFI and reported with rssi 0 and an empty map.
            ScanDevice scanDevice = new ScanDevice(DeviceTypeEnum.DHS5_WIFI, device);
            scannedDevicesMap.put(deviceMac, scanDevice);
            if (mOnDiscoverListener != null) {
                mOnDiscoverListener.onDiscover(deviceMac, DeviceTypeEnum.DHS5_WIFI, 0, new HashMap<String, Object>());
            }
        }
    }

    /**
     * Returns null for an unknown key. Bluetooth callers must pass the colon-free MAC.
     */
    ScanDevice getScannedDevice(String deviceMac) {
        synchronized (mScannedDevicesLock) {
            return scannedDevicesMap.get(deviceMac);
        }
    }

    private DiscoveryState[] getStateList(long type) {
        // An exact match on a single flag short-circuits the bit loop. DBP3M also reports any
        // linked USB device.
        if (type == DeviceTypeEnum.DHS5_WIFI.flag) {
            return WIFI_STATE_LIST;
        }
        if (type == DeviceTypeEnum.DBP3M.flag) {
            connectUSB();
            return USB_STATE_LIST;
        }
        // collect the discovery methods of all requested device types
        byte discoveryTypeFlags = 0;

        // Each requested type sets one bit by its method: WIFI 8, USB 4, BT 2, BLE 1. OTHER adds
        // nothing, and connectUSB runs once per USB type in the mask.
        for (DeviceTypeEnum deviceType : DeviceTypeEnum.values()) {
            if ((deviceType.flag & type) != 0) {
                switch (deviceType.method) {
                    case WIFI:
                        discoveryTypeFlags |= 0b00001000;
                        break;
                    case OTHER:
                        break;
                    case USB:
                        connectUSB();
                        discoveryTypeFlags |= 0b00000100;
                        break;
                    case BT:
                        discoveryTypeFlags |= 0b00000010;
                        break;
                    case BLE:
                        discoveryTypeFlags |= 0b00000001;
                        break;
                    case BLE_IF_SUPPORT:
                        // Checks only BLE support here. The switch below also requires location
                        // and API-level checks before choosing a BLE list.
                        if (!AppUtils.isSupportBLE(mContext)) {
                            discoveryTypeFlags |= 0b00000010;
                        } else {
                            discoveryTypeFlags |= 0b00000001;
                        }
                        break;
                }
            }
        }

        boolean isBluetoothOn = false;
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            isBluetoothOn = true;
        }

        // When false, every BLE choice below falls back to the matching classic Bluetooth list.
        boolean canUseBle = AppUtils.isSupportBLE(mContext) && AppUtils.checkLocationAndApiLevel(mContext);
        Log.d(TAG, "getStateList() discoveryTypeFlags = " + discoveryTypeFlags + ", isBluetoothOn = " + isBluetoothOn + ", canUseBle = " + canUseBle);
        // With Bluetooth off, the BT and BLE bits are dropped, or null is returned if nothing else
        // was asked. For example, a BLE type plus a Wi-Fi type gives 0b00001001. With Bluetooth on
        // and BLE usable this returns WIFI_BLE_STATE_LIST, and with Bluetooth off it returns
        // WIFI_STATE_LIST.
        switch (discoveryTypeFlags) {
            case 0b00000000:
                return null;
            case 0b00000001:
                if (!isBluetoothOn) {
                    return null;
                }
                if (canUseBle) {
                    return BLE_STATE_LIST;
                } else {
                    return BT_STATE_LIST;
                }
            case 0b00000010:
                if (!isBluetoothOn) {
                    return null;
                }
                return BT_STATE_LIST;
            case 0b00000011:
                if (!isBluetoothOn) {
                    return null;
                }
                if (canUseBle) {
                    return BLE_BT_STATE_LIST;
                } else {
                    return BT_STATE_LIST;
                }
            case 0b00000100:
                return USB_STATE_LIST;
            case 0b00000101:
                if (!isBluetoothOn) {
                    return USB_STATE_LIST;
                }
                if (canUseBle) {
                    return USB_BLE_STATE_LIST;
                }
                return USB_BT_STATE_LIST;
            case 0b00000110:
                if (!isBluetoothOn) {
                    return USB_STATE_LIST;
                }
                return USB_BT_STATE_LIST;
            case 0b00000111:
                if (!isBluetoothOn) {
                    return USB_STATE_LIST;
                }
                if (canUseBle) {
                    return USB_BLE_BT_STATE_LIST;
                } else {
                    return USB_BT_STATE_LIST;
                }
            case 0b00001000:
                return WIFI_STATE_LIST;
            case 0b00001001:
                if (!isBluetoothOn) {
                    return WIFI_STATE_LIST;
                }
                if (canUseBle) {
                    return WIFI_BLE_STATE_LIST;
                } else {
                    return WIFI_BT_STATE_LIST;
                }
            case 0b00001010:
                if (!isBluetoothOn) {
                    return WIFI_STATE_LIST;
                }
                return WIFI_BT_STATE_LIST;
            case 0b00001011:
                if (!isBluetoothOn) {
                    return WIFI_STATE_LIST;
                }
                if (canUseBle) {
                    return WIFI_BLE_BT_STATE_LIST;
                } else {
                    return WIFI_BT_STATE_LIST;
                }
            case 0b00001100:
                return WIFI_USB_STATE_LIST;
            case 0b00001101:
                if (!isBluetoothOn) {
                    return WIFI_USB_STATE_LIST;
                }
                if (canUseBle) {
                    return WIFI_USB_BLE_STATE_LIST;
                } else {
                    return WIFI_USB_BT_STATE_LIST;
                }
            case 0b00001110:
                if (!isBluetoothOn) {
                    return WIFI_USB_STATE_LIST;
                }
                return WIFI_USB_BT_STATE_LIST;
            case 0b00001111:
                if (!isBluetoothOn) {
                    return WIFI_USB_STATE_LIST;
                }
                if (canUseBle) {
                    return MIX_STATE_LIST;
                } else {
                    return WIFI_USB_BT_STATE_LIST;
                }
            default:
                return null;
        }
    }

}
