// Device stand-in (test class path only): the radio link between the phone and a stand-in BLE
// peripheral, on Robolectric's BluetoothGatt shadow. Services, writes, descriptor writes and
// disconnects reach the peripheral and answer through the app's BluetoothGattCallback, later on
// the main looper, as the Bluetooth stack would.
package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

@Implements(BluetoothGatt.class)
public class ShadowStandInGatt extends ShadowBluetoothGatt {
  @RealObject private BluetoothGatt gatt;

  private StandInPeripheral peripheral() {
    return StandInPeripheral.BY_MAC.get(gatt.getDevice().getAddress());
  }

  @Override
  @Implementation
  protected boolean discoverServices() {
    StandInPeripheral.MAIN.post(() -> getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
    return true;
  }

  @Override
  @Implementation
  protected List<BluetoothGattService> getServices() {
    return List.of(peripheral().service);
  }

  @Override
  @Implementation
  protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
    return true;
  }

  @Override
  @Implementation
  protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
    StandInPeripheral.MAIN.post(() -> getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
    return true;
  }

  @Override
  @Implementation
  protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    byte[] value = characteristic.getValue().clone();
    StandInPeripheral.MAIN.post(() -> {
      getGattCallback().onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
      peripheral().received(value);
    });
    return true;
  }

  @Override
  @Implementation
  protected void disconnect() {
    // A closed link sends no further callbacks.
    StandInPeripheral.MAIN.post(() -> {
      if (!isClosed()) {
        getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
      }
    });
  }
}
