package com.ellelor.communication.cloud.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random device id, made once and kept in the app's preferences, so it stays the same for the app. */
public class AppIDFactory {
    private static final String PREFS = "sdk_app_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context context;

    public AppIDFactory(Context context) {
        this.context = context;
    }

    public synchronized String getDeviceID() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
