/*
 * Owns one UDP socket at a time. startListening binds it to the configured address and starts a
 * receive thread, and stopListening closes it, which ends that thread. Each datagram of at least
 * 128 bytes is copied and passed to every listener on the receive thread, together with its mac,
 * taken from bytes 122 to 127 as hex.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on UDP for HS5 scales announcing themselves on the Wi-Fi network. An announcement is the
 * scale's 122-byte identity block followed by its 6-byte mac; each one goes to the listeners. The
 * address and port listened on are a setting (by default every address, port 10090).
 */
class WifiUtil {
    private static final String TAG = "WifiUtil";
    static final int DEFAULT_PORT = 10090;
    /**
     * 122 identity bytes plus the 6-byte mac.
     */
    private static final int ANNOUNCEMENT_LENGTH = 128;
    private static final WifiUtil INSTANCE = new WifiUtil();

    interface OnUDPNotifyListener {
        void onNotify(String deviceMac, byte[] data);
    }

    private final List<OnUDPNotifyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read only when a socket is bound, so a new address takes effect at the next startListening.
     */
    private volatile InetSocketAddress listenAddress = new InetSocketAddress(DEFAULT_PORT);
    private DatagramSocket socket;

    static WifiUtil getInstance() {
        return INSTANCE;
    }

    void addOnUDPNotifyListener(OnUDPNotifyListener listener) {
        listeners.add(listener);
    }

    void setListenAddress(String host, int port) {
        listenAddress = new InetSocketAddress(host, port);
    }

    synchronized void startListening() {
        if (socket != null) return;
        try {
            socket = new DatagramSocket(listenAddress);
        } catch (IOException e) {
            Log.e(TAG, "startListening: " + e.getMessage());
            return;
        }
        // The thread gets its own reference, so it keeps reading the socket it was started with
        // after the field is cleared.
        DatagramSocket listening = socket;
        new Thread(() -> receive(listening), "HS5 UDP").start();
    }

    private void receive(DatagramSocket listening) {
        byte[] buffer = new byte[512];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
            } catch (IOException e) {
                // Closing the socket in stopListening makes receive throw, which ends this thread.
                return;
            }
            // Shorter packets are dropped; longer ones are passed whole up to the 512-byte buffer,
            // beyond which the datagram is cut.
            if (packet.getLength() < ANNOUNCEMENT_LENGTH) continue;
            // Copied because the buffer is reused for the next packet.
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            String mac = ByteBufferUtil.Bytes2HexString(ByteBufferUtil.bufferCut(data, 122, 6));
            for (OnUDPNotifyListener listener : listeners) listener.onNotify(mac, data);
        }
    }

    synchronized void stopListening() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
