package com.ellelor.sdk.command;

import android.os.Handler;
import android.os.Looper;

import com.ellelor.sdk.command.base.flow.ProtocolWrapper;
import com.ellelor.sdk.command.callback.CommandTimeoutCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The challenge and answer that a device is checked with, and timeouts for awaited commands.
 *
 * <p>The app sends 0xFA with 16 random bytes; the device answers 0xFB with 16 random bytes of its
 * own; the app sends 0xFC with MD5(device random + device key); the device answers 0xFD when that
 * matches, or 0xFE.
 */
public abstract class AuthCommand {
    /** How long an awaited command may take. */
    public static final long COMMAND_TIMEOUT_MS = 4_000L;
    private static final byte COMMAND_IDENTIFY = (byte) 0xfa;
    private static final byte COMMAND_DECIPHERING = (byte) 0xfc;

    protected ProtocolWrapper mBaseProtocol;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private CommandTimeoutCallback timeoutCallback;
    private int[] awaited = new int[0];

    private final Runnable timeout = () -> {
        int[] ids = awaited;
        awaited = new int[0];
        if (ids.length > 0 && timeoutCallback != null) timeoutCallback.onCommandTimeOut(ids[0]);
    };

    public abstract byte getDeviceId();

    public abstract byte[] getDeviceKey();

    protected void registerCommandTimeoutCallback(CommandTimeoutCallback callback) {
        timeoutCallback = callback;
    }

    /** The challenge: the device id, 0xFA and 16 random bytes. */
    protected byte[] identify(byte deviceId) {
        byte[] command = new byte[18];
        command[0] = deviceId;
        command[1] = COMMAND_IDENTIFY;
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, command, 2, 16);
        return command;
    }

    /** The answer to the device's random bytes: the device id, 0xFC and MD5(random + key). */
    protected byte[] deciphering(byte[] randomData, byte deviceId, byte[] key) {
        byte[] command = new byte[18];
        command[0] = deviceId;
        command[1] = COMMAND_DECIPHERING;
        System.arraycopy(answer(randomData, key), 0, command, 2, 16);
        return command;
    }

    private static byte[] answer(byte[] randomData, byte[] key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(randomData);
            return md5.digest(key);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the command and waits for one of the awaited command ids; a timeout reports the first. */
    protected void execute(byte[] command, int... awaitedCommandIds) {
        timeoutHandler.removeCallbacks(timeout);
        awaited = awaitedCommandIds;
        timeoutHandler.postDelayed(timeout, COMMAND_TIMEOUT_MS);
        mBaseProtocol.packageData(command);
    }

    /** A command came in: when it is one that was awaited, its timeout stops. */
    protected void checkCommandId(int commandId) {
        for (int id : awaited) {
            if (id == commandId) {
                cancelTimeout();
                return;
            }
        }
    }

    /** Nothing is awaited any more, as when the link is down: no timeout comes. */
    public void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeout);
        awaited = new int[0];
    }
}
