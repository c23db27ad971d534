// Device stand-in: the display compositor behind a TextureView (test class path only). Once the
// view is laid out it has a SurfaceTexture and says so to its listener; its bitmap is the last
// camera frame that reached the preview, in grey, or null before there is one.
package standin.camera;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowTextureViewWithSurface extends ShadowView {
  @RealObject private TextureView view;
  private SurfaceTexture texture;

  @ForType(TextureView.class)
  interface TextureViewReflector {
    @Direct
    void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
  }

  @Implementation
  protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
    reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
    view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
      if (texture == null && r > l && b > t && listener != null) {
        texture = new SurfaceTexture(false);
        listener.onSurfaceTextureAvailable(texture, r - l, b - t);
      }
    });
  }

  @Implementation
  protected boolean isAvailable() {
    return texture != null;
  }

  @Implementation
  protected SurfaceTexture getSurfaceTexture() {
    return texture;
  }

  @Implementation
  protected Bitmap getBitmap(int width, int height) {
    FakeCameraStream.YuvFrame frame = FakeCameraStream.previewFrame;
    if (texture == null || frame == null) return null;
    int[] argb = new int[frame.width * frame.height];
    for (int i = 0; i < argb.length; i++) {
      int g = frame.y[i] & 0xff;
      argb[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
    }
    Bitmap full = Bitmap.createBitmap(argb, frame.width, frame.height, Bitmap.Config.ARGB_8888);
    return Bitmap.createScaledBitmap(full, width, height, true);
  }
}
