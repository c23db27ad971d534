// Device stand-in (test class path only): a BLE peripheral on Robolectric's Bluetooth shadows. It
// advertises its name, service UUID and manufacturer data to the phone's LE scanner, accepts a GATT
// connection (with ShadowStandInGatt), and speaks the meters' framing: 0xB0, length, device id,
// command id, data, checksum, in packets of 20 bytes. A subclass answers the commands.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class StandInPeripheral {
  static final Map<String, StandInPeripheral> BY_MAC = new ConcurrentHashMap<>();
  static final Handler MAIN = new Handler(Looper.getMainLooper());
  static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  public final String mac;
  public final String name;
  final BluetoothGattService service;
  private final BluetoothGattCharacteristic notify;
  private final int companyId;
  private final byte[] manufacturerData;
  private BluetoothGatt gatt;
  private byte[] incoming = new byte[0];

  /** companyId -1: no manufacturer data. */
  public StandInPeripheral(String mac, String name, String serviceUuid, int companyId, byte[] manufacturerData) {
    this.mac = mac;
    this.name = name;
    this.companyId = companyId;
    this.manufacturerData = manufacturerData;
    service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    // The notify and write characteristics get random UUIDs on each construction, unlike a real
    // peripheral, whose characteristic UUIDs stay fixed.
    notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(notify);
    service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
  }

  /** Starts advertising: the phone's next LE scan with a matching filter finds it. */
  public void advertise() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice device = adapter.getRemoteDevice(mac);
    ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
    shadowDevice.setName(name);
    shadowDevice.setGattConnectionInterceptor(this::accept);
    BY_MAC.put(mac, this);
    ScanRecord record = ScanRecord.parseFromBytes(advertisement());
    ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
    // Each advertise call adds one scan result with a fixed rssi of -58, where a real scanner
    // reports a fresh, varying rssi for each advertisement.
    scanner.addScanResult(new ScanResult(device, record, -58, SystemClock.elapsedRealtimeNanos()));
  }

  byte[] advertisement() {
    ByteArrayOutputStream ad = new ByteArrayOutputStream();
    // Nothing keeps this advertisement within the 31 bytes a legacy BLE advertisement allows, so a
    // long name or manufacturer data can make it longer than a real one could be.
    ad.writeBytes(new byte[] {2, 0x01, 0x06});
    UUID uuid = service.getUuid();
    byte[] uuidLe = new byte[16];
    for (int i = 0; i < 8; i++) {
      uuidLe[i] = (byte) (uuid.getLeastSignificantBits() >>> (8 * i));
      uuidLe[8 + i] = (byte) (uuid.getMostSignificantBits() >>> (8 * i));
    }
    ad.write(17);
    ad.write(0x07);
    ad.writeBytes(uuidLe);
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    ad.write(nameBytes.length + 1);
    ad.write(0x09);
    ad.writeBytes(nameBytes);
    if (companyId >= 0) {
      ad.write(manufacturerData.length + 3);
      ad.write(0xFF);
      ad.write(companyId & 0xff);
      ad.write(companyId >> 8);
      ad.writeBytes(manufacturerData);
    }
    return ad.toByteArray();
  }

  private void accept(BluetoothGatt newGatt) {
    gatt = newGatt;
    MAIN.post(() -> callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
  }

  private BluetoothGattCallback callback() {
    return ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback();
  }

  /** The peripheral drops the link, e.g. it is switched off. */
  public void dropConnection() {
    MAIN.post(() -> callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
  }

  /** A packet the phone wrote; each whole frame goes to onCommand. */
  void received(byte[] packet) {
    byte[] joined = Arrays.copyOf(incoming, incoming.length + packet.length);
    System.arraycopy(packet, 0, joined, incoming.length, packet.length);
    incoming = joined;
    while (incoming.length >= 2 && incoming.length >= (incoming[1] & 0xff) + 3) {
      int n = incoming[1] & 0xff;
      byte[] frame = Arrays.copyOfRange(incoming, 2, 2 + n);
      int sum = 0;
      for (byte b : frame) sum += b & 0xff;
      boolean intact = (byte) sum == incoming[n + 2];
      incoming = Arrays.copyOfRange(incoming, n + 3, incoming.length);
      if (intact) onCommand(frame[1] & 0xff, Arrays.copyOfRange(frame, 2, n));
    }
  }

  /** Writes text as ASCII into a device's data block. */
  public static void putAscii(byte[] into, int at, String text) {
    byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(bytes, 0, into, at, bytes.length);
  }

  /** A command from the phone; this peripheral has none. */
  protected void onCommand(int commandId, byte[] data) {
  }

  /** Sends a frame to the phone as notifications of 20 bytes. */
  protected void send(int deviceId, int commandId, byte[] data) {
    byte[] frame = new byte[data.length + 5];
    frame[0] = (byte) 0xB0;
    frame[1] = (byte) (data.length + 2);
    frame[2] = (byte) deviceId;
    frame[3] = (byte) commandId;
    System.arraycopy(data, 0, frame, 4, data.length);
    int sum = 0;
    for (int i = 2; i < frame.length - 1; i++) sum += frame[i] & 0xff;
    frame[frame.length - 1] = (byte) sum;
    for (int start = 0; start < frame.length; start += 20) {
      byte[] packet = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + 20));
      MAIN.post(() -> {
        notify.setValue(packet);
        callback().onCharacteristicChanged(gatt, notify, packet);
      });
    }
  }
}
