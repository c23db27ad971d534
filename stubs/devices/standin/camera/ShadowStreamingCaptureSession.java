// Device stand-in: the phone's back camera, on Robolectric's camera shadows (test class path only).
package standin.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/** Replaces Robolectric's capture-session shadow to remember the repeating request. */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowStreamingCaptureSession extends ShadowCameraCaptureSessionImpl {
  @RealObject private CameraCaptureSessionImpl self;
  static final AtomicInteger focusTriggers = new AtomicInteger();

  /** How many single captures asked the camera to start an auto-focus scan. */
  public static int focusTriggers() {
    return focusTriggers.get();
  }

  private static int countFocusTriggers(List<CaptureRequest> requests) {
    for (CaptureRequest r : requests) {
      Integer trigger = r.get(CaptureRequest.CONTROL_AF_TRIGGER);
      if (trigger != null && trigger == CaptureRequest.CONTROL_AF_TRIGGER_START) focusTriggers.incrementAndGet();
    }
    // Every capture call returns 1 and never invokes the callback, unlike the real session, which
    // returns a new capture sequence id for each call and reports each capture's results through
    // the callback.
    return 1;
  }

  @Implementation
  protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
    return countFocusTriggers(requests);
  }

  @Implementation
  protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
    return countFocusTriggers(requests);
  }

  @Implementation
  protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
    return countFocusTriggers(List.of(request));
  }

  @Implementation
  protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
    return countFocusTriggers(List.of(request));
  }

  @Implementation
  @Override
  protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
    FakeCameraStream.setRepeating(self, request, callback, FakeCameraStream.executorFor(handler));
    // The fixed 1 stands where the real session would return a new capture sequence id.
    return 1;
  }

  @Implementation
  @Override
  protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
    FakeCameraStream.setRepeating(self, request, callback, executor);
    return 1;
  }

  @Implementation
  protected void stopRepeating() {
    FakeCameraStream.stopRepeating(self);
  }

  @Implementation
  protected void abortCaptures() {
    FakeCameraStream.stopRepeating(self);
  }

  @Implementation
  @Override
  protected void close() {
    FakeCameraStream.stopRepeating(self);
    super.close();
  }
}
