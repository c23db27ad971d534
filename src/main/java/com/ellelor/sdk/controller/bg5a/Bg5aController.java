package com.ellelor.sdk.controller.bg5a;

import com.ellelor.sdk.ble.BleDevice;
import com.ellelor.sdk.command.CommandCallback;
import com.ellelor.sdk.command.bg5a.Bg5aCommand;

/**
 * The BG5A glucose meter: the service UUID it advertises, and its command set, which checks the
 * meter on connect and then takes the caller's commands.
 */
public class Bg5aController {
    public static final String[] ServiceUUID = new String[]{"c0de0b5a-0000-4000-8000-00000000b05a"};

    private final Bg5aCommand command;

    public Bg5aController(BleDevice device, CommandCallback callback) {
        command = new Bg5aCommand(callback);
        command.identify(device);
    }

    public Bg5aCommand getCommand() {
        return command;
    }
}
