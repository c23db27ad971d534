// Stand-in for React Native's bridge: the application-wide context that holds the native modules.
package com.facebook.react.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ReactContext {
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }

    public void invalidate() {
        for (NativeModule module : nativeModules) module.invalidate();
    }
}
