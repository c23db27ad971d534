/*
 * Runs FreeScanCameraStreamView inside MainActivity, with the camera shadows listed in Config and
 * FakeBackCamera installed. Frames come in through FakeCameraStream, and the onGS1Codes,
 * onFrameCaptured and onCameraError events are read through JsEvents. Each view must be streaming
 * before frames are sent, and its session must be closed before another view binds; startView and
 * dropView wait for both. The cases cover decoding with mapped view points, the focus loop and its
 * stop, format choice by props, preview capture, and the error raised when the current activity is
 * not a LifecycleOwner.
 */
package com.evbetec.finger.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.evbetec.finger.JsEvents;
import com.evbetec.finger.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.camera.FakeBackCamera;
import standin.camera.FakeCameraStream;
import standin.camera.ShadowStreamingCaptureSession;
import standin.camera.ShadowStreamingImageReader;
import standin.camera.ShadowStreamingSurfaceImage;
import standin.camera.ShadowTextureViewWithSurface;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStreamingCaptureSession.class, ShadowStreamingImageReader.class,
        ShadowStreamingSurfaceImage.class, ShadowTextureViewWithSurface.class}, qualifiers = "w411dp-h891dp-port-xxhdpi")
public class FreeScanCameraStreamViewTest {
    private MainActivity activity;
    private JsEvents js;

    @Before
    public void startHost() {
        // FakeCameraStream keeps static state, so it is reset before the activity binds a camera.
        FakeCameraStream.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeBackCamera.install(activity);
        js = new JsEvents(activity.getReactContext());
    }

    // Polls at most 2000 times with a 10 ms sleep, about 20 seconds in all. A final idle runs work
    // posted by the last step even when the condition already held.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FreeScanCameraStreamView startView(Map<String, Object> props) throws InterruptedException {
        FreeScanCameraStreamView view = (FreeScanCameraStreamView) activity.addView("FreeScanCameraStream", props);
        // The view counts as started once the stream runs with at least two output targets.
        idleUntil(() -> FakeCameraStream.isStreaming() && FakeCameraStream.describeTargets().size() >= 2);
        assertTrue(FakeCameraStream.isStreaming());
        return view;
    }

    /** Drops the view and waits until its camera session has closed, before another view binds. */
    private void dropView(FreeScanCameraStreamView view) throws InterruptedException {
        activity.dropView("FreeScanCameraStream", view);
        idleUntil(() -> !FakeCameraStream.isStreaming());
    }

    /** Sends a frame from the camera and waits until the view has read it. */
    private List<Map<String, Object>> frame(byte[] luma, int expectedEvents) throws InterruptedException {
        Thread.sleep(110); // the view reads at most one frame each 100 ms
        shadowOf(Looper.getMainLooper()).idle(); // what the last frame posted to the main thread runs first
        // The frame is built at the size the stream asks for. U and V are quarter-size planes
        // filled with 128; for example, 1920×1080 gives 518400 bytes each. A null luma draws the
        // three test codes at that size.
        FakeCameraStream.emitFrame((w, h) -> {
            byte[] u = new byte[w * h / 4];
            Arrays.fill(u, (byte) 128);
            byte[] y = luma != null ? luma : Codes.threeCodes(w, h);
            return new FakeCameraStream.YuvFrame(w, h, y, u, u.clone());
        });
        // JsEvents keeps every call, so expectedEvents is the running total of onGS1Codes events
        // in the test, not a count for this frame.
        return js.await("onGS1Codes", expectedEvents);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> codes(Map<String, Object> event) {
        return (List<Map<String, Object>>) event.get("codes");
    }

    @Test
    public void framesGiveGs1CodesWithViewPointsAndTheFocusLoopRunsWhileBound() throws Exception {
        FreeScanCameraStreamView view = startView(Map.of("engine", "zxing"));
        Map<String, Object> first = frame(null, 1).get(0);
        assertEquals(Codes.GS1, codes(first).get(0).get("value"));
        assertEquals("DATAMATRIX", codes(first).get(0).get("format"));
        // The first event reports a 1920×1080 frame with rotation 90 under the portrait
        // qualifiers.
        assertEquals(List.of(1920, 1080, 90), List.of(first.get("imageWidth"), first.get("imageHeight"), first.get("rotation")));
        // The preview transform is cached on the main thread after the first frame.
        Map<String, Object> second = frame(null, 2).get(1);
        // Each code carries four points in view coordinates.
        assertEquals(4, ((List<?>) codes(second).get(0).get("viewPointsA")).size());

        // A blurred frame after sharp ones asks the camera to focus; the 3 s loop keeps asking.
        byte[] flat = new byte[1920 * 1080];
        Arrays.fill(flat, (byte) 128);
        // A flat gray frame has no codes. Two events already exist, so await returns at once and
        // no new event is needed.
        frame(flat, 2);
        idleUntil(() -> ShadowStreamingCaptureSession.focusTriggers() >= 1);
        int triggered = ShadowStreamingCaptureSession.focusTriggers();
        assertTrue(triggered >= 1);
        // Advancing the main looper by 7 seconds covers at least two 3-second intervals, so the
        // trigger count must rise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(ShadowStreamingCaptureSession.focusTriggers() > triggered);

        dropView(view);
        assertFalse(FakeCameraStream.isStreaming());
        int stopped = ShadowStreamingCaptureSession.focusTriggers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After the view is dropped, the same 7 seconds brings no new trigger, so the loop ends
        // when the view unbinds.
        assertEquals(stopped, ShadowStreamingCaptureSession.focusTriggers());

        // A view dropped before the camera provider answers leaves the camera closed.
        CameraInfo back = ProcessCameraProvider.getInstance(activity).get().getAvailableCameraInfos().get(0);
        BooleanSupplier closed = () -> back.getCameraState().getValue().getType() == CameraState.Type.CLOSED;
        // The back camera must first report CLOSED after the earlier drop; otherwise the final
        // check would pass or fail for the wrong reason.
        idleUntil(closed);
        // The view is added and dropped in one step, before the camera provider's future
        // completes. The sleep and idles below give any late bind time to run.
        activity.dropView("FreeScanCameraStream", activity.addView("FreeScanCameraStream", Map.of()));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.getAsBoolean());
    }

    @Test
    public void formatsChooseTheSymbologies() throws Exception {
        FreeScanCameraStreamView view = startView(Map.of());
        // With no props, only the GS1 Data Matrix is reported.
        assertEquals(List.of(Codes.GS1), values(frame(null, 1).get(0)));
        dropView(view);
        startView(Map.of("formats", "barcode"));
        // With formats "barcode", all three codes are reported. The count is 2 because events from
        // the dropped view are still recorded. values sorts the codes, so the order is GS1, Code
        // 128, QR.
        assertEquals(List.of(Codes.GS1, Codes.CODE128, Codes.QR), values(frame(null, 2).get(1)));
    }

    @Test
    public void capturesThePreviewOnCommandAndReportsCameraErrors() throws Exception {
        FreeScanCameraStreamView view = startView(Map.of());
        FreeScanCameraStreamViewManager manager = (FreeScanCameraStreamViewManager) activity.getViewManagers().get(0);
        // Before any frame has arrived, a capture reports the error "preview not ready" instead of
        // a file.
        manager.receiveCommand(view, "captureFrame", null);
        assertEquals("preview not ready", js.await("onFrameCaptured", 1).get(0).get("error"));

        frame(null, 1);
        manager.receiveCommand(view, "zoom", null);
        manager.receiveCommand(view, "captureFrame", null);
        List<Map<String, Object>> captured = js.await("onFrameCaptured", 2);
        assertEquals(2, captured.size());
        File jpeg = new File(((String) captured.get(1).get("path")).substring("file://".length()));
        assertTrue(jpeg.isFile());
        assertEquals(new File(activity.getCacheDir(), "scan_snapshots"), jpeg.getParentFile());
        assertEquals(List.of(view.getWidth(), view.getHeight()), List.of(captured.get(1).get("width"), captured.get(1).get("height")));

        // A separate context whose current activity is a plain Activity, which is not a
        // LifecycleOwner, must make the view report onCameraError.
        ReactApplicationContext elsewhere = new ReactApplicationContext(activity.getApplicationContext());
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        elsewhere.setCurrentActivity(plain);
        JsEvents errors = new JsEvents(elsewhere);
        plain.setContentView(manager.createView(new ThemedReactContext(elsewhere, plain)));
        // The error is read without waiting, so it must be sent while the view is created and
        // attached.
        assertEquals("currentActivity 不是 LifecycleOwner", errors.named("onCameraError").get(0).get("message"));
    }

    private static List<Object> values(Map<String, Object> event) {
        // Sorting makes the comparison independent of the order in which codes are found.
        return codes(event).stream().map(c -> c.get("value")).sorted().collect(java.util.stream.Collectors.toList());
    }
}
