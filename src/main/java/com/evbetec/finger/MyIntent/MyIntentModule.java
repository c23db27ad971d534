package com.evbetec.finger.MyIntent;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Hands JS the extras of the intent that started the current activity, such as those that
 * PrivacyGateActivity forwards to MainActivity.
 */
public class MyIntentModule extends ReactContextBaseJavaModule {

    public MyIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MyIntentModule";
    }

    /**
     * Resolves a map of the extras; it is empty when there is no activity or no extras.
     */
    @ReactMethod
    public void getIntentExtras(Promise promise) {
        Activity activity = getCurrentActivity();
        Bundle extras = activity == null ? null : activity.getIntent().getExtras();
        promise.resolve(extras == null ? Arguments.createMap() : Arguments.fromBundle(extras));
    }
}
