// Device stand-in (test class path only): a BG5A glucose meter. It answers the challenge with its
// key (or refuses it, or stays silent, as set), each command of its command set, keeps its time,
// unit, modes and stored readings, and sends the measure status, result and charging notifications
// that a measurement or the charger causes.
package standin.ble;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Bg5aStandIn extends StandInPeripheral {
  static final int DEVICE_ID = 0xA2;
  static final byte[] KEY = new byte[16];

  public boolean refuseAuth;
  public boolean silent;
  /** Command ids received, in order. */
  public final List<Integer> received = new ArrayList<>();
  public final List<int[]> storedReadings = new ArrayList<>();
  public long deviceSeconds = 120_000_000L;
  public int timezoneQuarters = 32;
  public int unit = 1;
  public int mode;
  public int offlineMeasure;
  public int displayMode;
  private boolean measuring;
  private byte[] random;

  public Bg5aStandIn(String mac) {
    super(mac, "BG5A", "c0de0b5a-0000-4000-8000-00000000b05a", -1, null);
  }

  @Override
  protected void onCommand(int commandId, byte[] data) {
    if (silent) return;
    received.add(commandId);
    switch (commandId) {
      case 0xFA:
        random = new byte[16];
        new Random(mac.hashCode()).nextBytes(random);
        reply(0xFB, random);
        break;
      case 0xFC:
        reply(!refuseAuth && Arrays.equals(data, md5(random, KEY)) ? 0xFD : 0xFE);
        break;
      case 0xA0:
        reply(0xA0, deviceInfo());
        break;
      case 0xA1:
        if (!measuring) mode = data[0];
        reply(0xA1, new byte[] {(byte) (measuring ? 240 : 0)});
        break;
      case 0xA2:
        deviceSeconds = ((data[0] & 0xffL) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        timezoneQuarters = (data[4] & 0x80) != 0 ? -(data[4] & 0x7f) : data[4];
        reply(0xA2);
        break;
      case 0xA3:
        unit = data[0];
        reply(0xA3);
        break;
      case 0xA5:
        storedReadings.clear();
        reply(0xA5);
        break;
      case 0xA6:
        reply(0xA6, historyPage(data[0] & 0xff));
        break;
      case 0xA7:
        offlineMeasure = data[0];
        reply(0xA7);
        break;
      case 0xA8:
        reply(0xA8);
        break;
      case 0xA9:
        displayMode = data[0];
        reply(0xA9);
        break;
      default:
        // 0xB1..0xB3: the phone's answers to notifications.
        break;
    }
  }

  private void reply(int commandId, byte... data) {
    send(DEVICE_ID, commandId, data);
  }

  /** A strip goes in: the measurement starts. */
  public void insertStrip(int stripType) {
    measuring = true;
    reply(0xB1, (byte) 0, (byte) stripType);
  }

  public void bloodIn() {
    reply(0xB1, (byte) 2);
  }

  public void measureError(int errorCode) {
    measuring = false;
    reply(0xB1, (byte) 7, (byte) errorCode);
  }

  /** The measurement ends with the value (0 low, 0xFFFE high) and is stored. */
  public void finishMeasurement(int value) {
    measuring = false;
    byte[] result = new byte[37];
    result[1] = (byte) mode;
    result[2] = (byte) (value >> 8);
    result[3] = (byte) value;
    result[4] = 1;
    result[5] = (byte) unit;
    result[7] = (byte) 200; // battery voltage, 4.0 V in 20 mV steps
    result[9] = (byte) 250; // temperature, 25.0 °C
    reply(0xB2, result);
    storedReadings.add(new int[] {(int) deviceSeconds, value, mode});
  }

  public void charging(int status) {
    reply(0xB3, (byte) status);
  }

  private byte[] deviceInfo() {
    byte[] info = new byte[105];
    info[0] = 85;
    info[1] = 25;
    info[3] = 10;
    for (int i = 0; i < 4; i++) info[5 + i] = (byte) (deviceSeconds >> (24 - 8 * i));
    info[9] = (byte) (timezoneQuarters < 0 ? 0x80 | -timezoneQuarters : timezoneQuarters);
    info[10] = (byte) (storedReadings.size() >> 8);
    info[11] = (byte) storedReadings.size();
    info[12] = (byte) unit;
    putAscii(info, 13, "102");
    putAscii(info, 16, "210");
    putAscii(info, 19, "com.ellelor.BG5A");
    putAscii(info, 35, "BG5A");
    putAscii(info, 51, "103");
    putAscii(info, 54, "100");
    putAscii(info, 57, "ellelor");
    putAscii(info, 73, "BG5A 11070");
    putAscii(info, 89, mac.replace(":", ""));
    return info;
  }


  /** Up to six stored readings from page index, each packed into 23 bytes. */
  private byte[] historyPage(int index) {
    int from = Math.min(index * 6, storedReadings.size());
    int count = Math.min(6, storedReadings.size() - from);
    byte[] page = new byte[2 + 23 * count];
    page[0] = (byte) count;
    page[1] = (byte) index;
    for (int i = 0; i < count; i++) {
      int[] r = storedReadings.get(from + i);
      BitWriter bits = new BitWriter(page, 2 + 23 * i);
      bits.put(0, 1).put(r[0], 32).put(timezoneQuarters < 0 ? 0x80 | -timezoneQuarters : timezoneQuarters, 8).put(r[1], 16).put(r[2], 2)
          .put(1, 1).put(unit, 1).put(40, 6).put(250, 9).put(100, 11).put(300, 13).put(310, 13)
          .put(320, 14).put(330, 14).put(0, 1).put(0, 1).put(0, 6).put(1234, 16).put(4321, 16);
    }
    return page;
  }

  /** Writes values most significant bit first, as the meter packs its stored readings. */
  static final class BitWriter {
    private final byte[] out;
    private int bit;

    BitWriter(byte[] out, int startByte) {
      this.out = out;
      this.bit = startByte * 8;
    }

    BitWriter put(long value, int width) {
      for (int i = width - 1; i >= 0; i--, bit++) {
        if (((value >> i) & 1) != 0) out[bit / 8] |= (byte) (0x80 >> (bit % 8));
      }
      return this;
    }
  }

  static byte[] md5(byte[] random, byte[] key) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(random);
      return md5.digest(key);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
