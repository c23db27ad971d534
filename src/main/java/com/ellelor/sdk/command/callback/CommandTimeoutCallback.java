package com.ellelor.sdk.command.callback;

/** An awaited command did not come in time. */
public interface CommandTimeoutCallback {
    void onCommandTimeOut(int commandId);
}
