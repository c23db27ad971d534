/*
 * Builds an error report as one JSONObject. Each part (app, phone, SDK, error, device) has its own
 * builder that puts string fields into a fresh JSONObject, and the top-level Builder places each
 * built part's object under its key, e.g. "app_info". build() wraps the builder's own object
 * rather than a copy, and toJSONobj and toString expose that same object. DeviceInfo objects serve
 * both as the device_info part and as entries of the SDK part's connected_devices array.
 */
package com.ellelor.communication.cloud.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An error report: the app, the phone, the SDK with its connected devices, the error, and the
 * device's success, failure and retry counters; each part is a JSON object of the report.
 */
public class SemaTextModel {
    /**
     * Shared with the Builder that made it, so calls on that Builder after build() still change
     * this report.
     */
    private final JSONObject json;

    private SemaTextModel(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONobj() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * A null value is stored as JSONObject.NULL so the key stays with an explicit null, since a
     * plain null would remove the key in org.json. A JSONException becomes an unchecked
     * IllegalArgumentException, so the builder methods need no throws clause.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A part of the report. */
    static class Part {
        /**
         * Put into the report as is, so a part given to two builders is the same object in both.
         */
        final JSONObject json;

        Part(JSONObject json) {
            this.json = json;
        }
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        /**
         * Calling a setter twice replaces the earlier part under that key.
         */
        public Builder app_info(AppInfo part) { put(json, "app_info", part.json); return this; }
        public Builder phone_info(PhoneInfo part) { put(json, "phone_info", part.json); return this; }
        public Builder sdk_info(SdkInfo part) { put(json, "sdk_info", part.json); return this; }
        public Builder error_info(ErrorInfo part) { put(json, "error_info", part.json); return this; }
        public Builder device_info(DeviceInfo part) { put(json, "device_info", part.json); return this; }

        public SemaTextModel build() {
            return new SemaTextModel(json);
        }
    }

    /**
     * The parts' constructors are package-private, so outside this package a part is made only
     * through its nested builder.
     */
    public static class AppInfo extends Part {
        AppInfo(JSONObject json) { super(json); }

        public static class AppInfoBuilder {
            private final JSONObject json = new JSONObject();

            public AppInfoBuilder app_id(String v) { put(json, "app_id", v); return this; }
            public AppInfoBuilder v_code(String v) { put(json, "v_code", v); return this; }
            public AppInfoBuilder v_name(String v) { put(json, "v_name", v); return this; }
            public AppInfo build() { return new AppInfo(json); }
        }
    }

    public static class PhoneInfo extends Part {
        PhoneInfo(JSONObject json) { super(json); }

        public static class PhoneInfoBuilder {
            private final JSONObject json = new JSONObject();

            public PhoneInfoBuilder uuid(String v) { put(json, "uuid", v); return this; }
            public PhoneInfoBuilder model(String v) { put(json, "model", v); return this; }
            public PhoneInfoBuilder os_ver(String v) { put(json, "os_ver", v); return this; }
            public PhoneInfoBuilder nation(String v) { put(json, "nation", v); return this; }
            public PhoneInfoBuilder lan(String v) { put(json, "lan", v); return this; }
            public PhoneInfoBuilder a_ram(String v) { put(json, "a_ram", v); return this; }
            public PhoneInfoBuilder battery(String v) { put(json, "battery", v); return this; }
            public PhoneInfoBuilder net_status(String v) { put(json, "net_status", v); return this; }
            public PhoneInfoBuilder wifi(String v) { put(json, "wifi", v); return this; }
            public PhoneInfo build() { return new PhoneInfo(json); }
        }
    }

    public static class SdkInfo extends Part {
        SdkInfo(JSONObject json) { super(json); }

        public static class SdkInfoBuilder {
            private final JSONObject json = new JSONObject();

            public SdkInfoBuilder sdk_ver(String v) { put(json, "sdk_ver", v); return this; }

            /**
             * Each device's own JSONObject goes into the array in list order; an empty list gives
             * [] and a null list throws NullPointerException.
             */
            public SdkInfoBuilder connected_devices(List<DeviceInfo> devices) {
                JSONArray array = new JSONArray();
                for (DeviceInfo device : devices) array.put(device.json);
                put(json, "connected_devices", array);
                return this;
            }

            public SdkInfo build() { return new SdkInfo(json); }
        }
    }

    public static class ErrorInfo extends Part {
        ErrorInfo(JSONObject json) { super(json); }

        public static class ErrorInfoBuilder {
            private final JSONObject json = new JSONObject();

            public ErrorInfoBuilder e_id(String v) { put(json, "e_id", v); return this; }
            public ErrorInfoBuilder e_msg(String v) { put(json, "e_msg", v); return this; }
            public ErrorInfoBuilder key_path(String v) { put(json, "key_path", v); return this; }
            public ErrorInfo build() { return new ErrorInfo(json); }
        }
    }

    public static class DeviceInfo extends Part {
        DeviceInfo(JSONObject json) { super(json); }

        public static class DeviceInfoBuilder {
            private final JSONObject json = new JSONObject();

            /**
             * Every device field is stored as a string under its key, and a null value is kept as
             * an explicit JSON null.
             */
            public DeviceInfoBuilder mac(String v) { put(json, "mac", v); return this; }
            public DeviceInfoBuilder type(String v) { put(json, "type", v); return this; }
            public DeviceInfoBuilder st(String v) { put(json, "st", v); return this; }
            public DeviceInfoBuilder ft(String v) { put(json, "ft", v); return this; }
            public DeviceInfoBuilder rt(String v) { put(json, "rt", v); return this; }
            public DeviceInfo build() { return new DeviceInfo(json); }
        }
    }
}
