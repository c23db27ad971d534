// Device stand-in: the phone's back camera, on Robolectric's camera shadows (test class path only).
package standin.camera;

import android.media.Image;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

/** Supplies YUV_420_888 planes for images acquired from a streaming ImageReader. */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowStreamingSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
  @RealObject private Object self;
  volatile FakeCameraStream.YuvFrame frame;
  private Image.Plane[] planes;

  static final class Plane extends Image.Plane {
    final int rowStride, pixelStride; final ByteBuffer buf;
    Plane(int rowStride, int pixelStride, ByteBuffer buf) { this.rowStride = rowStride; this.pixelStride = pixelStride; this.buf = buf; }
    @Override public int getRowStride() { return rowStride; }
    @Override public int getPixelStride() { return pixelStride; }
    @Override public ByteBuffer getBuffer() { return buf; }
  }

  @Implementation
  protected Image.Plane[] getPlanes() {
    // Planes are served even after the image is closed, unlike Android's SurfaceImage, which
    // throws IllegalStateException once the image is invalid.
    if (planes == null) {
      FakeCameraStream.YuvFrame f = frame;
      if (f == null) f = FakeCameraStream.YuvFrame.grey(getWidth(), getHeight(), 0);
      planes = new Image.Plane[] {
        new Plane(f.width, 1, ByteBuffer.wrap(f.y)),
        new Plane(f.width / 2, 1, ByteBuffer.wrap(f.u)),
        new Plane(f.width / 2, 1, ByteBuffer.wrap(f.v))};
    }
    return planes.clone();
  }
}
