// Stand-in for React Native's bridge context. Calls on a JS module (the event emitters) are logged
// and delivered to the listeners that a caller adds, in place of the JS runtime.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** Receives each call that native code makes on a JS module, e.g. emit(name, params). */
    public interface JSCallListener {
        void onJSCall(String method, Object[] args);
    }

    private final List<JSCallListener> listeners;
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
        listeners = new CopyOnWriteArrayList<>();
    }

    /** A context whose JS calls reach the listeners of {@code parent}. */
    protected ReactContext(Context base, ReactContext parent) {
        super(base);
        listeners = parent.listeners;
    }

    public void addJSCallListener(JSCallListener listener) {
        listeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
                    for (JSCallListener listener : listeners) {
                        listener.onJSCall(method.getName(), args);
                    }
                    return null;
                });
    }
}
