package com.ellelor.communication.ins;

/** What an instruction set reports: an action of a device and its JSON, or null. */
public interface InsCallback {
    void onNotify(String mac, String type, String action, String message);
}
