/*
 * Collects a device's identity fields into one JSONObject under fixed lowercase keys and hands it
 * out as a JSON string; Hs5Device keeps one, and the manager returns its text.
 */
package com.ellelor.communication.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A device's identity: protocol, names, versions, maker, model, serial number, IP and type. */
public class IDPS {
    private final JSONObject fields = new JSONObject();

    /**
     * In org.json a null value removes the key, so setting a field to null drops it from the
     * output; a JSONException is rethrown unchecked.
     */
    private void set(String key, String value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each setter writes one key, and setting it again replaces the value.
     */
    public void setProtocolString(String value) { set("protocolstring", value); }
    public void setAccessoryName(String value) { set("accessoryname", value); }
    public void setAccessoryFirmwareVersion(String value) { set("firmwareversion", value); }
    public void setAccessoryHardwareVersion(String value) { set("hardwareversion", value); }
    public void setAccessoryManufacturer(String value) { set("manufacturer", value); }
    public void setAccessoryModelNumber(String value) { set("modenumber", value); }
    public void setAccessorySerialNumber(String value) { set("serialnumber", value); }
    public void setDeviceName(String value) { set("devicename", value); }
    public void setDeviceIP(String value) { set("deviceip", value); }
    public void setDeviceType(String value) { set("devicetype", value); }

    /** The fields as JSON, e.g. {"accessoryname":"HS5",...}. */
    @Override
    public String toString() {
        return fields.toString();
    }
}
