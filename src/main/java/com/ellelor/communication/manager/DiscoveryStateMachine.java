/*
 * Drives discovery as a timed chain of Handler steps on the main thread. enter stores the BLE and
 * Wi-Fi helpers and posts the first step. Each step ends the previous state, starts the next one
 * and schedules the following step after that state's duration. Reaching STOP clears running and
 * calls onStop, while stop() instead cancels pending steps and ends the current state without
 * telling the listener.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.utils.Log;

import java.util.Arrays;

/**
 * Runs a discovery state list in order, each state for its time: BLE scans (short, long), classic
 * Bluetooth discovery, idle pauses (short, long) and Wi-Fi discovery; STOP ends it and tells the
 * listener.
 */
class DiscoveryStateMachine {
    private static final String TAG = "DiscoveryStateMachine";

    enum DiscoveryState {
        BLE_DISCOVERY(3_000L),
        BLE_DISCOVERY_LONG(10_000L),
        BT_DISCOVERY(12_000L),
        IDLE(1_000L),
        IDLE_LONG(5_000L),
        WIFI_DISCOVERY(5_000L),
        STOP(0L);

        final long durationMs;

        DiscoveryState(long durationMs) {
            this.durationMs = durationMs;
        }
    }

    interface DiscoveryStateMachineListener {
        void onStop();
    }

    /**
     * Main-looper handler, so every step, leave and the stop cleanup run one at a time on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DiscoveryStateMachineListener listener;
    private final long type;
    /**
     * Volatile because stop and isRunning can be called from another thread while the steps read
     * it.
     */
    private volatile boolean running;
    private DiscoveryState current;
    private WifiUtil wifiUtil;
    private BleComm bleComm;

    DiscoveryStateMachine(DiscoveryStateMachineListener listener, long type) {
        this.listener = listener;
        this.type = type;
    }

    void enter(WifiUtil wifiUtil, BleComm bleComm, DiscoveryState[] states) {
        Log.d(TAG, "enter type " + type + " " + Arrays.toString(states));
        this.wifiUtil = wifiUtil;
        this.bleComm = bleComm;
        running = true;
        handler.post(() -> run(states, 0));
    }

    private void run(DiscoveryState[] states, int index) {
        // A step already queued when stop() ran sees running as false and does nothing.
        if (!running) return;
        leave();
        // The states array must end with STOP; otherwise the step after the last state indexes
        // past the end.
        current = states[index];
        if (current == DiscoveryState.STOP) {
            running = false;
            listener.onStop();
            return;
        }
        switch (current) {
            case BLE_DISCOVERY:
            case BLE_DISCOVERY_LONG:
                if (bleComm != null) bleComm.scan(true);
                break;
            case BT_DISCOVERY:
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                break;
            case WIFI_DISCOVERY:
                wifiUtil.startListening();
                break;
            default:
                break;
        }
        // E.g. [BLE_DISCOVERY, IDLE, STOP]: it scans for 3000 ms, stops the scan and idles for
        // 1000 ms, then STOP calls onStop about 4000 ms after enter.
        handler.postDelayed(() -> run(states, index + 1), current.durationMs);
    }

    /** Ends what the current state started. */
    private void leave() {
        if (current == null) return;
        switch (current) {
            case BLE_DISCOVERY:
            case BLE_DISCOVERY_LONG:
                if (bleComm != null) bleComm.scan(false);
                break;
            case BT_DISCOVERY:
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                break;
            case WIFI_DISCOVERY:
                wifiUtil.stopListening();
                break;
            default:
                break;
        }
        // Cleared so a repeated leave ends nothing twice.
        current = null;
    }

    boolean isRunning() {
        return running;
    }

    /** Stops at once, without telling the listener. */
    void stop() {
        running = false;
        // Posted so the cleanup runs on the main thread; removing all messages drops the next
        // scheduled step before the current state is ended.
        handler.post(() -> {
            handler.removeCallbacksAndMessages(null);
            leave();
        });
    }
}
