package com.ellelor.communication.base.ble;

/** A BLE link that discovery can scan with. */
public interface BleComm {
    /** Starts (true) or stops (false) scanning for every advertising device. */
    void scan(boolean enable);
}
