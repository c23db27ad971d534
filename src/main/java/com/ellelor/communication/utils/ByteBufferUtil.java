package com.ellelor.communication.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Byte array helpers of the SDK.
 */
public class ByteBufferUtil {

    /** Upper-case hex without separators, e.g. {0x0A, 0xFF} gives "0AFF"; null gives "". */
    public static String Bytes2HexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** The len bytes from start. */
    public static byte[] bufferCut(byte[] data, int start, int len) {
        byte[] out = new byte[len];
        System.arraycopy(data, start, out, 0, len);
        return out;
    }

    /** The bytes from start to end, both included. */
    public static byte[] bytesCutt(int start, int end, byte[] data) {
        return bufferCut(data, start, end - start + 1);
    }

    /** first followed by second; a null first gives second. */
    public static byte[] BufferMerger(byte[] first, byte[] second) {
        if (first == null) return second;
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** The text a blood-pressure reading's data id is made from: the device, the values and the time. */
    public static String getBPDataID(String mac, String measureValue, long measureTs) {
        return mac + measureValue + measureTs;
    }

    /** Seconds since the epoch of a local "yyyy-MM-dd HH:mm:ss" time; 0 when it can't be read. */
    public static long String2TS(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
