// Device stand-in (test class path only): a classic-Bluetooth device in range. While the phone's
// adapter runs a discovery (inquiry), answering makes the system broadcast ACTION_FOUND with the
// device and its rssi, as Android does.
package standin.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class ClassicStandIn {
  public final String mac;
  public final String name;

  public ClassicStandIn(String mac, String name) {
    this.mac = mac;
    this.name = name;
  }

  /** Answers a running inquiry; returns false when the phone is not discovering. */
  public boolean answerInquiry(Context context) {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (!adapter.isDiscovering()) return false;
    BluetoothDevice device = adapter.getRemoteDevice(mac);
    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -61));
    return true;
  }
}
