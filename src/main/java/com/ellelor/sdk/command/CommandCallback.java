package com.ellelor.sdk.command;

/** What a device's command set reports to the SDK's caller: an action and its JSON. */
public interface CommandCallback {
    void onReceive(String mac, String action, String message);
}
