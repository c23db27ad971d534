// Stand-in for zxing-cpp's Android reader (native code that can't load on the JVM): the same calls,
// with the decoding handed to com.google.zxing:core (pure Java), several codes per image.
package zxingcpp;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BarcodeReader {

    public enum Format {
        /**
         * This stub has only three formats, whereas zxing-cpp's Format enum also names others such
         * as EAN_13 and PDF417.
         */
        CODE_128(BarcodeFormat.CODE_128), QR_CODE(BarcodeFormat.QR_CODE), DATA_MATRIX(BarcodeFormat.DATA_MATRIX);

        final BarcodeFormat zxing;

        Format(BarcodeFormat zxing) {
            this.zxing = zxing;
        }
    }

    public enum Binarizer {
        LOCAL_AVERAGE, GLOBAL_HISTOGRAM
    }

    public static class Options {
        Set<Format> formats = EnumSet.allOf(Format.class);
        boolean tryHarder;
        boolean tryRotate;
        int maxNumberOfSymbols = 255;
        Binarizer binarizer = Binarizer.LOCAL_AVERAGE;

        public void setFormats(Set<Format> formats) {
            this.formats = formats;
        }

        public void setTryHarder(boolean tryHarder) {
            this.tryHarder = tryHarder;
        }

        public void setTryRotate(boolean tryRotate) {
            this.tryRotate = tryRotate;
        }

        public void setMaxNumberOfSymbols(int maxNumberOfSymbols) {
            this.maxNumberOfSymbols = maxNumberOfSymbols;
        }

        public void setBinarizer(Binarizer binarizer) {
            this.binarizer = binarizer;
        }
    }

    /** The four corners of a code, in the coordinates of the (rotated) image that was read. */
    public static class Position {
        private final Point topLeft, topRight, bottomRight, bottomLeft;

        Position(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
        }

        public Point getTopLeft() { return topLeft; }
        public Point getTopRight() { return topRight; }
        public Point getBottomRight() { return bottomRight; }
        public Point getBottomLeft() { return bottomLeft; }
    }

    public static class Result {
        private final Format format;
        private final String text;
        private final byte[] bytes;
        private final Position position;

        Result(Format format, String text, byte[] bytes, Position position) {
            this.format = format;
            this.text = text;
            this.bytes = bytes;
            this.position = position;
        }

        public Format getFormat() { return format; }
        public String getText() { return text; }
        public byte[] getBytes() { return bytes; }
        public Position getPosition() { return position; }
    }

    private final Options options;

    public BarcodeReader(Options options) {
        this.options = options;
    }

    /** Reads the crop of the bitmap, turned by rotation degrees clockwise. */
    public List<Result> read(Bitmap bitmap, Rect crop, int rotation) {
        int w = crop.width(), h = crop.height();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, crop.left, crop.top, w, h);
        byte[] luma = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            luma[i] = (byte) ((((c >> 16) & 0xff) + 2 * ((c >> 8) & 0xff) + (c & 0xff)) / 4);
        }
        return decode(luma, w, h, rotation, crop.left, crop.top);
    }

    /** Reads the Y plane of a camera frame, turned by the frame's rotation. */
    public List<Result> read(ImageProxy image) {
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        int w = image.getWidth(), h = image.getHeight(), rowStride = plane.getRowStride();
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] luma = new byte[w * h];
        for (int row = 0; row < h; row++) {
            buffer.position(row * rowStride);
            buffer.get(luma, row * w, w);
        }
        return decode(luma, w, h, image.getImageInfo().getRotationDegrees(), 0, 0);
    }

    private List<Result> decode(byte[] luma, int w, int h, int rotation, int offsetX, int offsetY) {
        for (int turn = 0; turn < ((rotation / 90) % 4 + 4) % 4; turn++) {
            luma = rotateClockwise(luma, w, h);
            int t = w; w = h; h = t;
            offsetX = offsetY = 0;
        }
        List<Result> results = new ArrayList<>();
        // Each format gets a pass of its own, so that one kind of code can't hide another.
        for (Format format : options.formats) {
            if (!decodeInto(luma, w, h, format, offsetX, offsetY, 0, results) && options.tryRotate) {
                // Codes lying across the image: read it turned a quarter, its corners turned back.
                decodeInto(rotateClockwise(luma, w, h), h, w, format, offsetX, offsetY, h, results);
            }
        }
        return results;
    }

    /** turnedFrom: the height of the image as given when luma is its quarter-turned copy, else 0. */
    private boolean decodeInto(byte[] luma, int w, int h, Format format, int offsetX, int offsetY, int turnedFrom,
                               List<Result> out) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, w, h, 0, 0, w, h, false);
        BinaryBitmap image = new BinaryBitmap(options.binarizer == Binarizer.GLOBAL_HISTOGRAM
                ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(format.zxing));
        if (options.tryHarder) hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        com.google.zxing.Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
        } catch (NotFoundException e) {
            return false;
        }
        for (com.google.zxing.Result r : found) {
            if (out.size() < options.maxNumberOfSymbols) {
                // These bytes are the decoded text re-encoded as UTF-8, not the raw symbol bytes
                // that zxing-cpp returns, so binary payloads come back altered.
                out.add(new Result(format, r.getText(), r.getText().getBytes(StandardCharsets.UTF_8),
                        corners(r.getResultPoints(), offsetX, offsetY, turnedFrom)));
            }
        }
        return true;
    }

    private static Position corners(ResultPoint[] points, int offsetX, int offsetY, int turnedFrom) {
        if (points == null || points.length == 0) return null;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) continue;
            // A point (x, y) of the quarter-turned copy stands at (y, turnedFrom - 1 - x) in the image as given.
            float x = turnedFrom == 0 ? p.getX() : p.getY(), y = turnedFrom == 0 ? p.getY() : turnedFrom - 1 - p.getX();
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        int l = offsetX + Math.round(minX), t = offsetY + Math.round(minY);
        int r = offsetX + Math.round(maxX), b = offsetY + Math.round(maxY);
        // The corners form the axis-aligned box around zxing's result points, so a tilted code
        // gets a square box, unlike zxing-cpp, which reports the symbol's own four corners.
        return new Position(new Point(l, t), new Point(r, t), new Point(r, b), new Point(l, b));
    }

    private static byte[] rotateClockwise(byte[] luma, int w, int h) {
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) out[x * h + (h - 1 - y)] = luma[y * w + x];
        }
        return out;
    }
}
