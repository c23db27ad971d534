package com.evbetec.finger.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/** Test images: luminance planes with codes drawn in, made with zxing's writers. */
public final class Codes {
    public static final String GS1 = "0106901234567892\u001D10ABC123";
    public static final String QR = "https://docs.example/q/42";
    public static final String CODE128 = "SN-778899";

    public static BitMatrix encode(String text, BarcodeFormat format, int w, int h) {
        try {
            return new MultiFormatWriter().encode(text, format, w, h,
                    format == BarcodeFormat.DATA_MATRIX ? Map.of(EncodeHintType.GS1_FORMAT, true) : Map.of());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the code black on the white plane, its top left at (x, y), each module scale pixels. */
    public static void draw(byte[] plane, int width, BitMatrix code, int x, int y, int scale) {
        for (int cy = 0; cy < code.getHeight() * scale; cy++) {
            for (int cx = 0; cx < code.getWidth() * scale; cx++) {
                if (code.get(cx / scale, cy / scale)) plane[(y + cy) * width + x + cx] = 0;
            }
        }
    }

    /** A white plane with a QR code, a Data Matrix (GS1) in the middle and a Code 128 side by side. */
    public static byte[] threeCodes(int width, int height) {
        byte[] plane = new byte[width * height];
        java.util.Arrays.fill(plane, (byte) 255);
        int top = height / 2 - 120;
        draw(plane, width, encode(QR, BarcodeFormat.QR_CODE, 0, 0), width / 2 - 400, top, 8);
        draw(plane, width, encode(GS1, BarcodeFormat.DATA_MATRIX, 0, 0), width / 2 - 130, height / 2 - 60, 10);
        draw(plane, width, encode(CODE128, BarcodeFormat.CODE_128, 0, 60), width / 2 + 160, top, 2);
        return plane;
    }

    private Codes() {}
}
