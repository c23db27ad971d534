package com.ellelor.sdk.command.base.flow;

import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.sdk.ble.BleDevice;
import com.ellelor.sdk.command.callback.CommandParseCallback;

import java.util.ArrayDeque;

/**
 * Frames commands for a device and reads its frames back.
 *
 * <p>A frame is 0xB0, the length n of what follows up to the checksum, the device id, the command
 * id, the command's data, and a checksum (the low byte of the sum of the n bytes). Frames are sent
 * in packets of the given size, the next packet on each write confirmation; incoming packets are
 * joined until a whole frame is there, and each whole frame's command goes to the parse callback.
 */
public class ProtocolWrapper {
    private static final String TAG = "ProtocolWrapper";
    public static final int HEADER = 0xB0;

    private final BleDevice device;
    private final int packetSize;
    private final CommandParseCallback parseCallback;
    private final boolean logPackets;
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private boolean writing;
    private byte[] incoming = new byte[0];

    public ProtocolWrapper(BleDevice device, int packetSize, CommandParseCallback parseCallback, boolean logPackets) {
        this.device = device;
        this.packetSize = packetSize;
        this.parseCallback = parseCallback;
        this.logPackets = logPackets;
    }

    /** Frames the command (device id, command id, data) and queues its packets. */
    public synchronized void packageData(byte[] command) {
        byte[] frame = new byte[command.length + 3];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) command.length;
        System.arraycopy(command, 0, frame, 2, command.length);
        frame[frame.length - 1] = checksum(command, 0, command.length);
        for (int start = 0; start < frame.length; start += packetSize) {
            outgoing.add(ByteBufferUtil.bufferCut(frame, start, Math.min(packetSize, frame.length - start)));
        }
        if (!writing) writeNext();
    }

    /** The last packet was written: the next one goes. */
    public synchronized void packageDataFinish() {
        writing = false;
        writeNext();
    }

    private void writeNext() {
        byte[] packet = outgoing.poll();
        if (packet == null) return;
        writing = true;
        if (logPackets) Log.d(TAG, "write " + ByteBufferUtil.Bytes2HexString(packet));
        device.write(packet);
    }

    /** A packet from the device. */
    public void unPackageData(byte[] packet) {
        synchronized (this) {
            incoming = ByteBufferUtil.BufferMerger(incoming, packet);
        }
        byte[] command;
        while ((command = nextCommand()) != null) {
            byte[] data = ByteBufferUtil.bufferCut(command, 2, command.length - 2);
            parseCallback.onCommandParse(command[1] & 0xff, data);
        }
    }

    /** The next whole, intact command in the buffer, or null; bytes before a header are dropped. */
    private synchronized byte[] nextCommand() {
        while (true) {
            int skip = 0;
            while (skip < incoming.length && (incoming[skip] & 0xff) != HEADER) skip++;
            incoming = ByteBufferUtil.bufferCut(incoming, skip, incoming.length - skip);
            if (incoming.length < 2) return null;
            int length = incoming[1] & 0xff;
            if (incoming.length < length + 3) return null;
            byte[] command = ByteBufferUtil.bufferCut(incoming, 2, length);
            boolean intact = checksum(command, 0, length) == incoming[length + 2] && length >= 2;
            incoming = ByteBufferUtil.bufferCut(incoming, length + 3, incoming.length - length - 3);
            if (intact) return command;
            Log.e(TAG, "dropped a frame with a bad checksum");
        }
    }

    /** Drops what has come in of an unfinished frame. */
    public synchronized void clearBuffer() {
        incoming = new byte[0];
    }

    public static byte checksum(byte[] data, int start, int length) {
        int sum = 0;
        for (int i = start; i < start + length; i++) sum += data[i] & 0xff;
        return (byte) sum;
    }
}
