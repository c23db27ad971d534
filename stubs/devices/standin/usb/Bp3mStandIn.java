// Device stand-in (test class path only): a BP3M blood-pressure monitor plugged in on USB, through
// its FTDI serial bridge (vendor 0x0403, product 0x6001), on Robolectric's UsbManager shadow.
package standin.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

public class Bp3mStandIn {
  public static void plugIn(Context context) {
    UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0,
        "FTDI", "BP3M", "2.00", new UsbConfiguration[0], "BP3M0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    ((ShadowUsbManager) Shadow.extract(usb)).addOrUpdateUsbDevice(device, true);
    context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
  }

  private Bp3mStandIn() {}
}
