package com.ellelor.sdk.command;

import com.ellelor.sdk.ble.BleDevice;

/** A device's command set: it takes a connected device over and checks that it is genuine. */
public interface CommonCommand {
    void identify(BleDevice device);
}
