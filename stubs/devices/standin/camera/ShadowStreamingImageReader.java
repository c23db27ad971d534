// Device stand-in: the phone's back camera, on Robolectric's camera shadows (test class path only).
package standin.camera;

import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;

/** Robolectric's legacy ImageReader shadow + surface->reader bookkeeping + per-image plane data. */
@Implements(ImageReader.class)
public class ShadowStreamingImageReader extends ShadowImageReader {
  @RealObject private ImageReader reader;

  @Implementation
  @Override
  protected Surface nativeGetSurface() {
    Surface s = super.nativeGetSurface();
    synchronized (FakeCameraStream.lock) { FakeCameraStream.readerBySurface.put(s, reader); }
    return s;
  }

  @Implementation(minSdk = 34, methodName = "nativeImageSetup")
  @Override
  protected int nativeImageSetupFromU(Image image) {
    int rc = super.nativeImageSetup(image);
    if (rc == 0) {
      ShadowStreamingSurfaceImage si = Shadow.extract(image);
      si.frame = FakeCameraStream.takePending(reader);
    }
    return rc;
  }
}
