package com.ellelor.sdk.command.callback;

/** One whole command from the device: its id and its data. */
public interface CommandParseCallback {
    void onCommandParse(int commandId, byte[] commandData);
}
