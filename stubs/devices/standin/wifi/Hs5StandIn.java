// Device stand-in (test class path only): an HS5 scale on the Wi-Fi network announcing itself over
// UDP: its 122-byte identity block (protocol, versions, maker, model, name, IP) and its 6-byte mac,
// sent to a port on 127.0.0.1.
package standin.wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import standin.ble.StandInPeripheral;

public class Hs5StandIn {
  public static final byte[] MAC = {0x00, 0x1C, (byte) 0xC0, 0x11, 0x22, 0x33};

  public static byte[] announcement() {
    byte[] data = new byte[128];
    StandInPeripheral.putAscii(data, 0, "com.ellelor.HS5");
    StandInPeripheral.putAscii(data, 32, "125");
    StandInPeripheral.putAscii(data, 35, "100");
    StandInPeripheral.putAscii(data, 38, "ellelor");
    StandInPeripheral.putAscii(data, 54, "HS5 11070");
    StandInPeripheral.putAscii(data, 86, "Bathroom scale");
    data[118] = 127;
    data[121] = 1;
    System.arraycopy(MAC, 0, data, 122, 6);
    return data;
  }


  public static void announce(int port) throws IOException {
    byte[] data = announcement();
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }
  }

  private Hs5StandIn() {}
}
