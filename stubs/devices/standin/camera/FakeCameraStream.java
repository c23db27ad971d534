// Device stand-in: the phone's back camera, on Robolectric's camera shadows (test class path only).
package standin.camera;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowTotalCaptureResult;

/**
 * Device stand-in on top of Robolectric's Camera2 shadows: remembers the repeating request that the
 * app (CameraX) set on the capture session and, on {@link #emitFrame}, "exposes" one frame into
 * every ImageReader surface that the request targets, with YUV planes produced by the test.
 */
public final class FakeCameraStream {
  /** Produces the planes of one YUV_420_888 frame of the reader's size. */
  public interface FrameSource {
    YuvFrame frame(int width, int height);
  }

  /** Plane data of one frame; planes are tightly packed (U/V pixelStride 1 = I420 layout). */
  public static final class YuvFrame {
    public final int width, height;
    public final byte[] y, u, v;
    public YuvFrame(int width, int height, byte[] y, byte[] u, byte[] v) {
      this.width = width; this.height = height; this.y = y; this.u = u; this.v = v;
    }
    public static YuvFrame grey(int w, int h, int luma) {
      byte[] y = new byte[w * h];
      java.util.Arrays.fill(y, (byte) luma);
      byte[] u = new byte[(w / 2) * (h / 2)];
      java.util.Arrays.fill(u, (byte) 128);
      return new YuvFrame(w, h, y, u, u.clone());
    }
  }

  static final Object lock = new Object();
  static final Map<Surface, ImageReader> readerBySurface = new WeakHashMap<>();
  static final Map<ImageReader, ArrayDeque<YuvFrame>> pending = new WeakHashMap<>();
  static CameraCaptureSession session;
  static CaptureRequest repeating;
  static CameraCaptureSession.CaptureCallback callback;
  static Executor callbackExecutor;
  static long frameNumber;
  /** The last frame that reached a surface other than an ImageReader: the preview's. */
  static volatile YuvFrame previewFrame;

  public static void reset() {
    synchronized (lock) {
      readerBySurface.clear();
      pending.clear();
      session = null; repeating = null; callback = null; callbackExecutor = null; frameNumber = 0;
      previewFrame = null;
      ShadowStreamingCaptureSession.focusTriggers.set(0);
    }
  }

  static void setRepeating(CameraCaptureSession s, CaptureRequest r, CameraCaptureSession.CaptureCallback cb, Executor ex) {
    synchronized (lock) { session = s; repeating = r; callback = cb; callbackExecutor = ex; }
  }

  static void stopRepeating(CameraCaptureSession s) {
    synchronized (lock) { if (session == s) { repeating = null; callback = null; } }
  }

  static YuvFrame takePending(ImageReader reader) {
    synchronized (lock) {
      ArrayDeque<YuvFrame> q = pending.get(reader);
      return q == null ? null : q.poll();
    }
  }

  public static boolean isStreaming() {
    synchronized (lock) { return repeating != null; }
  }

  /** ImageReader sizes targeted by the current repeating request. */
  public static List<String> describeTargets() {
    List<String> out = new ArrayList<>();
    synchronized (lock) {
      if (repeating == null) return out;
      for (Surface s : targets(repeating)) {
        ImageReader r = readerBySurface.get(s);
        out.add(r == null ? "surface:" + s : "reader:" + r.getWidth() + "x" + r.getHeight() + " fmt=" + r.getImageFormat());
      }
    }
    return out;
  }

  @SuppressWarnings("unchecked")
  static Collection<Surface> targets(CaptureRequest r) {
    return r.getTargets();  // hidden API, present in android-all
  }

  /** Emits one frame to all ImageReader targets of the repeating request. Returns #readers fed. */
  public static int emitFrame(FrameSource source) {
    List<Surface> surfaces = new ArrayList<>();
    CaptureRequest req; CameraCaptureSession.CaptureCallback cb; Executor ex; CameraCaptureSession sess; long fn;
    synchronized (lock) {
      if (repeating == null) return 0;
      req = repeating; cb = callback; ex = callbackExecutor; sess = session; fn = ++frameNumber;
      for (Surface s : targets(repeating)) {
        ImageReader r = readerBySurface.get(s);
        if (r == null) {
          previewFrame = source.frame(1920, 1080);
          continue;
        }
        pending.computeIfAbsent(r, k -> new ArrayDeque<>()).add(source.frame(r.getWidth(), r.getHeight()));
        surfaces.add(s);
      }
    }
    long ts = fn * 33_333_333L;
    if (cb != null && ex != null) {
      final long f = fn;
      ex.execute(() -> cb.onCaptureStarted(sess, req, ts, f));
    }
    for (Surface s : surfaces) {
      Canvas c = s.lockCanvas(null);   // ShadowImageReader's FakeSurface
      s.unlockCanvasAndPost(c);        // -> OnImageAvailableListener via the reader's handler
    }
    if (cb != null && ex != null) {
      TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
      ShadowCaptureResult sr = Shadow.extract(result);
      sr.set(CaptureResult.SENSOR_TIMESTAMP, ts);
      ex.execute(() -> cb.onCaptureCompleted(sess, req, result));
    }
    return surfaces.size();
  }

  static Executor executorFor(Handler h) {
    return h == null ? Runnable::run : h::post;
  }

  private FakeCameraStream() {}
}
