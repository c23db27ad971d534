package com.ellelor.communication.ins;

/** Command timeouts of a device link, handed in by the SDK's caller. */
public interface IdentifyInterface {
    /** Starts a timeout of command for its reply, one of the awaited commands. */
    void startTimeout(int command, long timeoutMs, int... awaitedCommands);

    /** The reply to command came: its timeout stops. */
    void stopTimeout(int command);
}
