// Device stand-in: the phone's back camera, on Robolectric's camera shadows (test class path only).
package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** Registers a plausible back camera (id "0") with Robolectric's ShadowCameraManager. */
public final class FakeBackCamera {
  public static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;

  public static CameraCharacteristics characteristics(int lensFacing) {
    CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
    ShadowCameraCharacteristics s = shadowOf(cc);
    Size[] sizes = {new Size(4032, 3024), new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)};
    StreamConfigurationMapBuilder b = StreamConfigurationMapBuilder.newBuilder();
    for (Size z : sizes) {
      b.addOutputSize(ImageFormat.YUV_420_888, z);
      b.addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB = JPEG */, z);
      b.addOutputSize(HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED, z);
    }
    s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, b.build());
    s.set(CameraCharacteristics.LENS_FACING, lensFacing);
    s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
    s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
    // Only BACKWARD_COMPATIBLE is listed although the hardware level is FULL; on Android a FULL
    // camera also reports capabilities such as MANUAL_SENSOR, MANUAL_POST_PROCESSING and
    // BURST_CAPTURE.
    s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
        new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
    s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4032, 3024));
    s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4032, 3024));
    s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(5.6f, 4.2f));
    s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.3f});
    s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
        new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
    s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 3, 4});
    s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1});
    s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1});
    s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
    s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
    s.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 4f));
    s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
    s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
    s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
    s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
    s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
    s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new android.util.Rational(1, 3));
    return cc;
  }

  public static void install(Context ctx) {
    CameraManager cm = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
    shadowOf(cm).addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK));
  }

  private FakeBackCamera() {}
}
