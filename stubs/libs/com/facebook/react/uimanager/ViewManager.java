// Stand-in for React Native's UI manager: creates a native view, sets its props by @ReactProp
// name, passes commands on and drops the view.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        // The id comes from View.generateViewId, not from the React tag that React Native's UI
        // manager gives each view.
        view.setId(View.generateViewId());
        return view;
    }

    public void updateProperties(T view, Map<String, Object> props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                try {
                    method.invoke(this, view, props.get(prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T view, String commandId, ReadableArray args) {
    }
}
