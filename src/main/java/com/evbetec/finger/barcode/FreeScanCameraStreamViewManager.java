/*
 * Exposes FreeScanCameraStreamView to JavaScript as the FreeScanCameraStream component. The engine
 * and formats props are passed straight to the view, the captureFrame command triggers a capture,
 * and three direct events are registered so the view can report GS1 codes, captured frames and
 * camera errors to JavaScript. When React drops a view, it is stopped and then released before the
 * base class cleanup runs.
 */
package com.evbetec.finger.barcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FreeScanCameraStreamViewManager extends SimpleViewManager<FreeScanCameraStreamView> {

    @NonNull
    @Override
    public String getName() {
        return "FreeScanCameraStream";
    }

    @NonNull
    @Override
    protected FreeScanCameraStreamView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new FreeScanCameraStreamView(reactContext);
    }

    @ReactProp(name = "engine")
    public void setEngine(@NonNull FreeScanCameraStreamView view, String engine) {
        view.setEngine(engine);
    }

    /**
     * 扫码格式，原样下发给相机视图。
     */
    @ReactProp(name = "formats")
    public void setFormats(@NonNull FreeScanCameraStreamView view, String formatsCsv) {
        view.setScanFormats(formatsCsv);
    }

    @Override
    public void onDropViewInstance(@NonNull FreeScanCameraStreamView view) {
        view.stop();
        // Stopping comes before release so the view is not running while its resources are freed.
        view.release();
        super.onDropViewInstance(view);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each registration name is the JavaScript prop that receives the event of the same name.
        return MapBuilder.<String, Object>builder()
                .put("onGS1Codes", MapBuilder.of("registrationName", "onGS1Codes"))
                .put("onFrameCaptured", MapBuilder.of("registrationName", "onFrameCaptured"))
                .put("onCameraError", MapBuilder.of("registrationName", "onCameraError"))
                .build();
    }

    /**
     * 接收 JS 命令，目前只处理 captureFrame。
     */
    @Override
    public void receiveCommand(@NonNull FreeScanCameraStreamView view, String commandId, @Nullable com.facebook.react.bridge.ReadableArray args) {
        // Any other command id is ignored without error.
        if ("captureFrame".equals(commandId)) {
            view.captureFrame();
        }
    }
}
