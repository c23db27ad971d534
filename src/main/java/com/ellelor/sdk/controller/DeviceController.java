package com.ellelor.sdk.controller;

import com.ellelor.sdk.ble.BleDevice;
import com.ellelor.sdk.command.CommandCallback;
import com.ellelor.sdk.controller.bg5a.Bg5aController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connected devices' controllers, by mac. A BG5A is handed to its command set, which reports
 * the device connected once the meter passed its check; a model without a command set here is
 * connected as soon as its notifications are on. The caller's CommandCallback receives what the
 * command sets report.
 */
public class DeviceController {
    private static final DeviceController INSTANCE = new DeviceController();

    private final Map<String, Object> controllers = new ConcurrentHashMap<>();
    private volatile CommandCallback commandCallback;

    public static DeviceController getInstance() {
        return INSTANCE;
    }

    public void setCommandCallback(CommandCallback callback) {
        commandCallback = callback;
    }

    public void addDevice(BleDevice device) {
        if ("BG5A".equals(device.getDeviceType())) {
            controllers.put(device.getDeviceMac(), new Bg5aController(device, (mac, action, message) -> {
                CommandCallback callback = commandCallback;
                if (callback != null) callback.onReceive(mac, action, message);
            }));
        } else {
            controllers.put(device.getDeviceMac(), device);
            device.onConnected();
        }
    }

    public void removeDevice(String mac, String deviceType) {
        Object controller = controllers.remove(mac);
        // The link is down: the command that its controller awaits no longer times out.
        if (controller instanceof Bg5aController) ((Bg5aController) controller).getCommand().cancelTimeout();
    }

    /** The controller of a connected BG5A, or null. */
    public Bg5aController getBg5aController(String mac) {
        Object controller = controllers.get(mac);
        return controller instanceof Bg5aController ? (Bg5aController) controller : null;
    }
}
