/*
 * Registers the barcode image reader and the save-to-album native modules together with the
 * FreeScanCameraStream view manager, so adding this single package to the React Native host
 * exposes all three to JavaScript.
 */
package com.evbetec.finger.barcode;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class GS1CameraStreamPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new module instance is created for each application context passed in.
        modules.add(new BarcodeImageReaderModule(reactContext));
        modules.add(new com.evbetec.finger.media.SaveToAlbumModule(reactContext));
        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new FreeScanCameraStreamViewManager());
        return managers;
    }
}
