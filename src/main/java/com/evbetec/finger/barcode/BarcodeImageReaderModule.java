/*
 * Decodes CODE_128, QR and Data Matrix barcodes from an image file for React Native and resolves a
 * promise with deduplicated values, their formats and image sizes. decodeFile queues the work on
 * one shared background thread. decodeFileSync downsamples the image, runs zxing-cpp and then ML
 * Kit on the full frame, then runs both again on overlapping upscaled tiles. Both decoder helpers
 * add into one insertion-ordered map keyed by the barcode text, so the first decoder to report a
 * text fixes its format. Failures inside a pass are swallowed, so results found earlier still
 * resolve.
 */
package com.evbetec.finger.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zxingcpp.BarcodeReader;

public class BarcodeImageReaderModule extends ReactContextBaseJavaModule {

    /**
     * Upper bound for the long side after subsampling; a 10000 px long side gives inSampleSize 1,
     * 2, then 4, stopping at 2500.
     */
    private static final int MAX_DECODE_SIZE = 4500;
    /**
     * Static, so every module instance shares one worker: decodes run one at a time and off the
     * bridge thread, which matters because Tasks.await must not be called on the main thread.
     */
    private static final ExecutorService DECODE_EXECUTOR =
            Executors.newSingleThreadExecutor();

    public BarcodeImageReaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "BarcodeImageReader";
    }

    @ReactMethod
    public void decodeFile(String filePath, Promise promise) {
        // Returns at once; the promise is settled later from the executor thread.
        DECODE_EXECUTOR.execute(() -> decodeFileSync(filePath, promise));
    }

    private void decodeFileSync(String filePath, Promise promise) {
        try {
            String resolvedPath = filePath;
            if (resolvedPath != null && resolvedPath.startsWith("file://")) {
                resolvedPath = resolvedPath.substring(7);
            }
            if (resolvedPath == null || resolvedPath.isEmpty()) {
                promise.reject("E_PARAM", "图片路径为空");
                return;
            }

            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            // Bounds-only pass reads the dimensions without allocating pixels; a missing or
            // unreadable file leaves them non-positive and is rejected below.
            sizeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(resolvedPath, sizeOptions);
            if (sizeOptions.outWidth <= 0 || sizeOptions.outHeight <= 0) {
                promise.reject("E_DECODE", "图片解码失败");
                return;
            }

            int imageMaxSize = Math.max(sizeOptions.outWidth, sizeOptions.outHeight);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            while ((imageMaxSize / decodeOptions.inSampleSize) > MAX_DECODE_SIZE) {
                decodeOptions.inSampleSize *= 2;
            }
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of large photos.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap source = BitmapFactory.decodeFile(resolvedPath, decodeOptions);
            if (source == null) {
                promise.reject("E_DECODE", "图片解码失败");
                return;
            }

            // 收集去重结果：用 text 作为 key，避免重复码
            LinkedHashMap<String, String> collected = new LinkedHashMap<>();
            // Stays null if zxing-cpp setup throws, in which case the tile pass runs ML Kit only.
            BarcodeReader zxReader = null;

            // ---- Pass 1a: 原图全帧 zxing-cpp（三种格式，tryHarder + tryRotate，最多 50 个码） ----
            try {
                // Throwable is caught rather than Exception, so a native library error also leaves
                // the ML Kit passes running.
                BarcodeReader.Options zxOptions = new BarcodeReader.Options();
                Set<BarcodeReader.Format> zxFormats = new HashSet<>();
                zxFormats.add(BarcodeReader.Format.CODE_128);
                zxFormats.add(BarcodeReader.Format.QR_CODE);
                zxFormats.add(BarcodeReader.Format.DATA_MATRIX);
                zxOptions.setFormats(zxFormats);
                zxOptions.setTryHarder(true);
                zxOptions.setTryRotate(true);
                zxOptions.setMaxNumberOfSymbols(50);
                zxReader = new BarcodeReader(zxOptions);
                zxDecodeInto(zxReader, source, collected);
            } catch (Throwable ignored) {
                // zxing 失败不影响后续 ML Kit 解码
            }

            try {
                BarcodeScannerOptions mlOptions =
                        new BarcodeScannerOptions.Builder()
                                .setBarcodeFormats(
                                        Barcode.FORMAT_CODE_128,
                                        Barcode.FORMAT_QR_CODE,
                                        Barcode.FORMAT_DATA_MATRIX
                                ).build();
                // The scanner is closed in the finally below, even when tiling throws.
                BarcodeScanner mlScanner = BarcodeScanning.getClient(mlOptions);
                try {
                    mlDecodeInto(mlScanner, source, collected); // Pass 1b: ML Kit 全帧

                    // ---- Pass 2: 网格分块 + 放大 —— zxing-cpp 与 ML Kit 对每块各自解码 ----
                    // 分块尺寸按图片长边自适应：长边 ≤ 2200 用 540 并放大 3 倍，否则用 1080 并放大 2 倍。
                    int originalMaxSide = Math.max(source.getWidth(), source.getHeight());
                    // Example: a 2000x1500 bitmap has a long side of 2000 (at most 2200), giving
                    // 540 px tiles at 3x; columns round(3.70)=4 and rows round(2.78)=3 make 12
                    // tiles.
                    int blockTargetPx = (originalMaxSide <= 2200) ? 540 : 1080;
                    int upscale       = (blockTargetPx == 540) ? 3 : 2;
                    int colCount = Math.max(1, Math.round((float) source.getWidth()  / blockTargetPx));
                    int rowCount = Math.max(1, Math.round((float) source.getHeight() / blockTargetPx));
                    // A single tile would only repeat the full-frame passes, so it is skipped.
                    if (colCount * rowCount > 1) {
                        final float overlapFactor = 0.25f; // 每块向四周多切 25% 重叠边
                        float stepX = (float) source.getWidth()  / colCount;
                        float stepY = (float) source.getHeight() / rowCount;
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < colCount; col++) {
                                // With 25% overlap, a barcode on a tile border appears whole in a
                                // neighbour; in the 2000 px example stepX is 500, so column 0
                                // spans 0..625 and column 1 spans 375..1125.
                                int left  = Math.max(0, (int) (col * stepX - overlapFactor * stepX));
                                int top   = Math.max(0, (int) (row * stepY - overlapFactor * stepY));
                                int right = Math.min(source.getWidth(),
                                        (int) ((col + 1) * stepX + overlapFactor * stepX));
                                int bot   = Math.min(source.getHeight(),
                                        (int) ((row + 1) * stepY + overlapFactor * stepY));
                                // Clamping at the edges can shrink a tile; tiles under 64 px on
                                // either side are skipped.
                                if (right - left < 64 || bot - top < 64) continue;
                                // createBitmap can return the source itself when the rectangle
                                // covers the whole bitmap, hence the identity check before
                                // recycling below.
                                Bitmap block = Bitmap.createBitmap(source, left, top, right - left, bot - top);
                                // 分块按 upscale 倍数双线性放大
                                Bitmap enlarged = Bitmap.createScaledBitmap(block,
                                        block.getWidth() * upscale, block.getHeight() * upscale, true);
                                // Each tile is recycled right after both decoders finish, so only
                                // one upscaled tile is held at a time.
                                if (zxReader != null) {
                                    zxDecodeInto(zxReader, enlarged, collected);  // Pass 2a: zxing
                                }
                                mlDecodeInto(mlScanner, enlarged, collected);    // Pass 2b: ML Kit
                                enlarged.recycle();
                                if (block != source) block.recycle();
                            }
                        }
                    }
                } finally {
                    mlScanner.close();
                }
            } catch (Throwable ignored) {
                // ML Kit 初始化或分块失败时仍返回已收集的结果
            }

            // Sizes are read before recycling the source bitmap.
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            source.recycle();

            WritableArray codes = Arguments.createArray();
            for (Map.Entry<String, String> entry : collected.entrySet()) {
                WritableMap item = Arguments.createMap();
                item.putString("value", entry.getKey());
                item.putString("format", entry.getValue());
                codes.pushMap(item);
            }

            WritableMap result = Arguments.createMap();
            result.putArray("codes", codes);
            // Original file size from the bounds pass; the decoded size below is smaller by
            // roughly inSampleSize, for example 10000 against 2500.
            result.putInt("sourceWidth", sizeOptions.outWidth);
            result.putInt("sourceHeight", sizeOptions.outHeight);
            result.putInt("decodedWidth", sourceWidth);
            result.putInt("decodedHeight", sourceHeight);
            promise.resolve(result);
        } catch (Throwable throwable) {
            // Anything thrown outside the swallowed passes, including promise handling, is
            // reported as E_UNKNOWN.
            promise.reject("E_UNKNOWN", throwable.getMessage(), throwable);
        }
    }

    /** zxing-cpp 解码并把结果塞入 collected，同 value 不覆盖 */
    private static void zxDecodeInto(BarcodeReader reader, Bitmap bitmap, Map<String, String> collected) {
        try {
            // Scans the whole bitmap with rotation 0; rotation handling comes from the reader's
            // tryRotate option.
            List<BarcodeReader.Result> results = reader.read(
                    bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 0);
            if (results == null) return;
            for (BarcodeReader.Result r : results) {
                if (r == null) continue;
                String text = r.getText();
                if (text == null || text.isEmpty()) continue;
                // putIfAbsent keeps the first format seen for a text; a missing format is stored
                // as an empty string.
                collected.putIfAbsent(text,
                        r.getFormat() != null ? r.getFormat().name() : "");
            }
        } catch (Throwable ignored) {}
    }

    /**
     * ML Kit 同步解码，结果塞入 collected，同 value 不覆盖。
     * Tasks.await 加 10 秒超时，避免永久阻塞调用线程。
     */
    private static void mlDecodeInto(
            BarcodeScanner scanner,
            Bitmap bitmap,
            Map<String, String> collected) {
        try {
            InputImage img = InputImage.fromBitmap(bitmap, 0);
            // Blocks the worker thread; on timeout or failure the exception is swallowed and this
            // pass adds nothing.
            List<Barcode> r = Tasks.await(scanner.process(img),
                    10, TimeUnit.SECONDS);
            if (r == null) return;
            for (Barcode b : r) {
                String v = b.getRawValue();
                if (v == null || v.isEmpty()) continue;
                // Raw value is the key, so the same text found by zxing-cpp earlier keeps
                // zxing-cpp's format.
                collected.putIfAbsent(v, mlFormatName(b.getFormat()));
            }
        } catch (Throwable ignored) {}
    }

    /** ML Kit 格式常量转为与 zxing-cpp 一致的格式名 */
    private static String mlFormatName(int f) {
        // Returns names matching zxing-cpp's format enum names, so entries from both decoders look
        // alike; any format not listed becomes "UNKNOWN".
        switch (f) {
            case Barcode.FORMAT_CODE_128:   return "CODE_128";
            case Barcode.FORMAT_QR_CODE:    return "QR_CODE";
            case Barcode.FORMAT_DATA_MATRIX:return "DATA_MATRIX";
            case Barcode.FORMAT_EAN_13:     return "EAN_13";
            case Barcode.FORMAT_EAN_8:      return "EAN_8";
            case Barcode.FORMAT_UPC_A:      return "UPC_A";
            case Barcode.FORMAT_UPC_E:      return "UPC_E";
            case Barcode.FORMAT_CODE_39:    return "CODE_39";
            case Barcode.FORMAT_CODABAR:    return "CODABAR";
            case Barcode.FORMAT_ITF:        return "ITF";
            default:                        return "UNKNOWN";
        }
    }
}
