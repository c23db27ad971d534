// Stand-in for React Native's host screen. The JS bundle can't run here, so the screen is an empty
// root; the host builds the React context for the application's packages, with this activity as
// the current activity, creates their native modules and view managers, and invalidates the
// modules when the screen is destroyed.
package com.facebook.react;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReactActivity extends AppCompatActivity {
    private ReactApplicationContext reactContext;
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private FrameLayout rootView;

    /** The name of the JS component that this screen renders. */
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplicationContext());
        reactContext.setCurrentActivity(this);
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.addNativeModule(module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        rootView = new FrameLayout(this);
        setContentView(rootView);
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    /** What the JS side asks of the UI manager: a view of the named manager, with props, in the root. */
    @SuppressWarnings("unchecked")
    public View addView(String managerName, Map<String, Object> props) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(managerName)) {
                View view = manager.createView(new ThemedReactContext(reactContext, this));
                manager.updateProperties(view, props);
                rootView.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return view;
            }
        }
        throw new IllegalArgumentException("no view manager " + managerName);
    }

    @SuppressWarnings("unchecked")
    public void dropView(String managerName, View view) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(managerName)) {
                rootView.removeView(view);
                manager.onDropViewInstance(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        reactContext.invalidate();
        super.onDestroy();
    }
}
