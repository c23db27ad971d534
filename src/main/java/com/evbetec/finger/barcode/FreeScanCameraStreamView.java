/*
 * Shows a CameraX back-camera preview and decodes DataMatrix (optionally also CODE128 and QR)
 * codes from analysis frames with zxing-cpp, reporting them to React Native JS as view events.
 * Attaching calls start, which binds a preview and an analysis use case once the camera provider
 * is ready; detaching calls stop, which unbinds them and drops the readers. On the single analysis
 * thread, each frame that passes a 100 ms throttle is first sampled for sharpness, which can post
 * a center refocus to the main-thread handler. It is then decoded by a full-frame read plus one of
 * four rotating preprocessing passes, merged by value and emitted as onGS1Codes. The running flag,
 * the sharpness samples, the bound camera and the cached view transform are shared between the
 * main thread and the analysis thread. captureFrame separately saves the current preview as a JPEG
 * and reports it through onFrameCaptured.
 */
package com.evbetec.finger.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.camera.view.transform.CoordinateTransform;
import androidx.camera.view.transform.ImageProxyTransformFactory;
import androidx.camera.view.transform.OutputTransform;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import zxingcpp.BarcodeReader;

/**
 * CameraX 预览 + 本地 zxing-cpp 逐帧解码的扫码视图。
 *
 * <h3>主要行为</h3>
 * <ul>
 *   <li>100ms 节流:距上一帧不足间隔的帧直接丢弃</li>
 *   <li>中心点对焦:锐度跌到峰值一定比例时触发一次中心点 AF</li>
 * </ul>
 *
 * <h3>UI 配置</h3>
 * <ul>
 *   <li>{@code engine}: 默认 "zxing"</li>
 *   <li>{@code scanFormats="datamatrix"}: 仅 DataMatrix(默认);"barcode" 时为 CODE128 + QR + DataMatrix</li>
 * </ul>
 */
public class FreeScanCameraStreamView extends FrameLayout {

    private static final String TAG = "FreeScanCameraStream";

    /** 周期性中心对焦检查间隔(ms) */
    private static final long FOCUS_INTERVAL_MS = 3000L;

    /** 两次由锐度触发的对焦之间的最小间隔(ms) */
    private static final long FOCUS_MIN_GAP_MS = 1600L;

    /** 每帧最小解码间隔(ms) */
    private static final long MIN_ANALYZE_INTERVAL_MS = 100L;

    private final ThemedReactContext reactContext;
    private final PreviewView previewView;
    /**
     * One thread runs every analyzer callback, which is what lets yBuf, grayArgbBuf,
     * frameW/frameH, zxingFrameSeq and lastFocusTriggerAt be reused across frames without locking.
     */
    private final ExecutorService analyzeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Flipped only by compareAndSet in start and stop, so a repeated attach or detach does
     * nothing; the focus runnables and the provider listener read it to bail out after stop.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /** 上次开始解码的时间戳,用于 100ms 节流 */
    private final AtomicLong lastAnalyzedAt = new AtomicLong(0);

    /**
     * Assigned in the provider listener on the main executor; stop uses it to unbind, and stays a
     * no-op for it while it is still null.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Default-binarizer reader, built lazily from the current scanFormats; setScanFormats and stop
     * set it to null so the next frame rebuilds it.
     */
    private BarcodeReader zxingReader;
    /** 使用 GLOBAL_HISTOGRAM 二值化的解码器 */
    private BarcodeReader zxingReaderGlobalBin;

    /**
     * Set through setEngine, which keeps the previous value for null or empty input; start writes
     * it to the log.
     */
    private String engine = "zxing";
    /** "datamatrix"(默认,仅 DataMatrix) 或 "barcode"(CODE128 + QR + DataMatrix) */
    private String scanFormats = "datamatrix";

    /** auto-focus 调度 */
    private final Handler focusHandler = new Handler(Looper.getMainLooper());

    /** 绑定后的相机,用于触发中心点对焦 */
    private Camera boundCamera;

    /** 单次 startFocusAndMetering(AF + AE),2s 自动取消 */
    private final Runnable centerFocusOnce = new Runnable() {
        // Runs on the main looper; the metering point comes from the preview's own factory, so it
        // is given in view pixels, e.g. (540, 960) for a 1080×1920 view, and the 2 s auto-cancel
        // ends this one-off AF/AE action.
        @Override public void run() {
            // A queued post can still arrive after stop, so it checks the flag and camera again;
            // failures from camera control are swallowed so they never reach the main thread.
            if (!running.get() || boundCamera == null) return;
            try {
                MeteringPoint point = previewView.getMeteringPointFactory()
                        .createPoint(previewView.getWidth() / 2f,
                                     previewView.getHeight() / 2f);
                FocusMeteringAction action = new FocusMeteringAction.Builder(point,
                        FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE)
                        .setAutoCancelDuration(2, TimeUnit.SECONDS)
                        .build();
                boundCamera.getCameraControl().startFocusAndMetering(action);
            } catch (Exception ignored) {}
        }
    };

    /** 周期性对焦循环(3s 间隔) */
    private final Runnable centerFocusTask = new Runnable() {
        // Self-rescheduling loop; when stopped or unbound it returns before reposting, so the loop
        // ends by itself as well as through removeCallbacks in stop.
        @Override public void run() {
            if (!running.get() || boundCamera == null) return;
            // 锐度跌到峰值 60% 以下视为失焦,重新对焦
            if (sharpnessPeak > 4.0 && lastSharpness < sharpnessPeak * 0.6) {
                // With a peak of 20, a latest sample of 11 is below 12 and refocuses; the peak
                // must exceed 4.0, so a flat, low-texture scene never triggers, and unlike the
                // per-frame check there is no 1.6 s minimum gap here.
                centerFocusOnce.run();
            }
            // Next check 3 s later, whether or not this one refocused.
            focusHandler.postDelayed(this, FOCUS_INTERVAL_MS);
        }
    };

    // 每次 requestLayout 后手动对自身做一次 measure + layout
    private final Runnable measureAndLayout = () -> {
        // Re-measures with EXACTLY specs at the current size and re-lays out in place, so children
        // such as previewView get real bounds even when the host does not run a layout pass for
        // this view.
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posted rather than run inline, so the manual pass happens after the current layout
        // request returns; each call queues one more pass.
        post(measureAndLayout);
    }

    /** 锐度的最近样本 + 历史峰值,用于判断画面是否失焦 */
    private volatile double sharpnessPeak = 0.0;
    /**
     * Written on the analysis thread and read by centerFocusTask on the main thread, hence
     * volatile.
     */
    private volatile double lastSharpness = 0.0;
    /**
     * Only read and written on the analysis thread; starts at 0, so the first qualifying drop can
     * trigger at once.
     */
    private long lastFocusTriggerAt = 0L;
    /** 用于 round-robin 不同预处理,避免每帧都做全部预处理 */
    private int zxingFrameSeq = 0;

    /** 帧元数据(analyze 时记录,emitMixedResults/mapCornersToViewDp 共用) */
    private volatile int lastFrameMetaW = 0;
    /**
     * These three are set per frame before decoding and read while building the event, so the
     * reported size and rotation match the frame that produced the codes.
     */
    private volatile int lastFrameMetaH = 0;
    private volatile int lastFrameRotation = 0;

    /** 视图坐标转换:cachedPreviewTransform 在 UI 线程缓存(getOutputTransform 必须在主线程),
     *  analyze 线程用 ImageProxyTransformFactory.getOutputTransform() + CoordinateTransform 算单帧变换,
     *  frameTransformRotated 是组合后的 frame->view 变换 */
    private volatile OutputTransform cachedPreviewTransform;
    /**
     * Rebuilt per frame in updateFrameTransforms; null means the emitted codes carry no
     * viewPointsA for that frame.
     */
    private volatile CoordinateTransform frameTransformRotated;
    /** 当前绑定的 Preview 用例,用于读取 buffer 分辨率 */
    private volatile Preview previewUseCase;

    /**
     * Only builds the full-size preview child; the camera starts when the view is attached, not
     * here.
     */
    public FreeScanCameraStreamView(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.previewView = new PreviewView(reactContext);
        // COMPATIBLE mode makes PreviewView render through a TextureView.
        this.previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        this.previewView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(previewView);
    }

    /**
     * Removing first keeps a restart from running two loops; the first check comes 500 ms after
     * binding, then every 3 s.
     */
    private void startPeriodicCenterFocus() {
        focusHandler.removeCallbacks(centerFocusTask);
        focusHandler.postDelayed(centerFocusTask, 500L);
    }

    public void setEngine(String engine) {
        if (engine != null && !engine.isEmpty()) {
            this.engine = engine;
        }
    }

    /**
     * Setting the same value keeps the existing readers; a new value drops both so the next frame
     * builds them with the new format set.
     */
    public void setScanFormats(String scanFormats) {
        if (scanFormats != null && !scanFormats.isEmpty() && !scanFormats.equals(this.scanFormats)) {
            this.scanFormats = scanFormats;
            // 切换扫码格式后销毁现有 reader,下次 ensure*Reader 重建到新 baseOptions
            this.zxingReader = null;
            this.zxingReaderGlobalBin = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Camera work is tied to window attachment; start is a no-op if already running.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before the superclass detaches, while the view still holds its context.
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * A null message is sent as "unknown"; any Throwable while reaching JS is swallowed so error
     * reporting cannot throw.
     */
    private void emitCameraError(String message) {
        try {
            WritableMap p = Arguments.createMap();
            p.putString("message", message == null ? "unknown" : message);
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onCameraError", p);
        } catch (Throwable ignored) {
        }
    }

    private void start() {
        // Only the caller that flips false to true proceeds; a second attach while running returns
        // here.
        if (!running.compareAndSet(false, true)) return;
        Activity activity = reactContext.getCurrentActivity();
        // bindToLifecycle needs a LifecycleOwner; running is reset so a later attach can try
        // again.
        if (!(activity instanceof androidx.lifecycle.LifecycleOwner)) {
            Log.e(TAG, "currentActivity 不是 LifecycleOwner,无法启动相机");
            emitCameraError("currentActivity 不是 LifecycleOwner");
            running.set(false);
            return;
        }
        // The provider arrives asynchronously; the listener runs on the main executor, where
        // CameraX binding and unbinding are expected to happen.
        ListenableFuture<ProcessCameraProvider> future =
                ProcessCameraProvider.getInstance(reactContext.getApplicationContext());
        future.addListener(() -> {
            // A view stopped before the provider is ready binds nothing.
            if (!running.get()) return;
            try {
                cameraProvider = future.get();
                // Preview prefers 16:9 and falls back to whatever the camera offers.
                Preview.Builder previewBuilder = new Preview.Builder()
                        .setResolutionSelector(new ResolutionSelector.Builder()
                                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                                .build());
                // 强制 Camera2 continuous AF
                new Camera2Interop.Extender<>(previewBuilder)
                        .setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                Preview preview = previewBuilder.build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // 缓存 Preview 用例,供坐标映射读取 buffer 分辨率
                previewUseCase = preview;

                // Targets 1080×1920; KEEP_ONLY_LATEST drops frames that arrive while the analyzer
                // is busy, on top of the 100 ms throttle.
                ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1080, 1920))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                analysis.setAnalyzer(analyzeExecutor, this::analyzeFrame);

                // Clears every use case on the process-wide provider, so only this view's preview
                // and analysis stay bound afterwards.
                cameraProvider.unbindAll();
                // bindToLifecycle 返回的 Camera 用于触发对焦
                boundCamera = cameraProvider.bindToLifecycle(
                        (androidx.lifecycle.LifecycleOwner) activity,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        analysis);
                // Started after boundCamera is set, since both focus runnables return early while
                // it is null.
                startPeriodicCenterFocus();
                Log.d(TAG, "免费引擎视频流已启动, engine=" + engine);
            } catch (Exception e) {
                Log.e(TAG, "CameraX 启动失败: " + e.getMessage());
                emitCameraError("CameraX 启动失败: " + e.getMessage());
                // Leaves the view not running, so the next attach retries from scratch.
                running.set(false);
            }
        }, ContextCompat.getMainExecutor(reactContext.getApplicationContext()));
    }

    /**
     * Only the caller that flips true to false does the cleanup; readers are dropped so their
     * native state is not kept while stopped.
     */
    public void stop() {
        if (!running.compareAndSet(true, false)) return;
        try {
            if (cameraProvider != null) cameraProvider.unbindAll();
        } catch (Exception ignored) {}
        focusHandler.removeCallbacks(centerFocusTask);
        boundCamera = null;
        zxingReader = null;
        zxingReaderGlobalBin = null;
    }

    /** Ends the analysis thread once the view is dropped for good. */
    public void release() {
        // Call only when the view will not be attached again: the executor is final and is never
        // recreated, so a later start would hand the analyzer a shut-down executor.
        analyzeExecutor.shutdown();
    }

    /**
     * Throttle example: with the last decode at 950 ms, a frame at 1000 ms is dropped and one at
     * 1050 ms is processed; lastAnalyzedAt starts at 0, so the first frame always passes.
     */
    private void analyzeFrame(ImageProxy proxy) {
        // 100ms 节流:距离上一帧不足 MIN_ANALYZE_INTERVAL_MS 直接丢
        long now = System.currentTimeMillis();
        if (now - lastAnalyzedAt.get() < MIN_ANALYZE_INTERVAL_MS) {
            // Every ImageProxy must be closed, including dropped ones, or CameraX stops delivering
            // new frames.
            proxy.close();
            return;
        }
        lastAnalyzedAt.set(now);
        try {
            // Both steps read the proxy's buffers, so they must finish before the close in
            // finally.
            checkSharpnessAndRefocus(proxy, now);
            analyzeWithZxing(proxy);
        } finally {
            proxy.close();
        }
    }

    /**
     * 对 Y 平面做水平方向差分采样,缓存锐度供对焦决策。
     * 仅采样画面中心区域(宽/高各 50%,行步进 16 px、列步进 4 px)。
     */
    private void checkSharpnessAndRefocus(ImageProxy proxy, long now) {
        try {
            // Plane 0 is the luma (Y) plane of the YUV frame.
            ImageProxy.PlaneProxy yPlane = proxy.getPlanes()[0];
            java.nio.ByteBuffer buf = yPlane.getBuffer();
            int w = proxy.getWidth();
            int h = proxy.getHeight();
            int rowStride = yPlane.getRowStride();

            // Example for a 1920×1080 frame: x runs 484..1436 in steps of 4 (239 samples per row)
            // and y runs 270..798 in steps of 16 (34 rows), giving n = 8126 differences.
            int cx = w / 4, cy = h / 4;
            int sx = w * 3 / 4, sy = h * 3 / 4;
            long sum = 0;
            int n = 0;
            for (int y = cy; y < sy; y += 16) {
                int base = y * rowStride;
                for (int x = cx + 4; x < sx; x += 4) {
                    // Uses absolute indexing into the buffer, so the buffer's position is left
                    // untouched for the later readers.
                    sum += Math.abs((buf.get(base + x) & 0xff) - (buf.get(base + x - 4) & 0xff));
                    n++;
                }
            }
            // n stays 0 only for tiny frames; the previous sharpness and peak are then kept
            // unchanged.
            if (n == 0) return;
            double sharp = (double) sum / n;
            lastSharpness = sharp;
            // 峰值缓慢衰减,避免一次跳变后永远以为已失焦
            sharpnessPeak = Math.max(sharp, sharpnessPeak * 0.995);

            // 锐度跌到峰值 40% 且上次对焦已超 1.6s,触发重新对焦
            if (sharpnessPeak > 4.0
                    && sharp < sharpnessPeak * 0.4
                    && now - lastFocusTriggerAt > FOCUS_MIN_GAP_MS) {
                // Example: peak 20, sample 7 (below 8), last trigger over 1.6 s ago, so it records
                // now and posts one center focus to the main-thread handler.
                lastFocusTriggerAt = now;
                focusHandler.post(centerFocusOnce);
            }
        } catch (Exception ignored) {}
    }

    /** 装配 zxing-cpp 的 Options,按 scanFormats 决定支持的 symbology */
    private BarcodeReader.Options baseZxingOptions() {
        BarcodeReader.Options opts = new BarcodeReader.Options();
        Set<BarcodeReader.Format> fmts = new HashSet<>();
        // Only the exact string "barcode" widens the set; any other value, including unknown ones,
        // decodes DataMatrix alone.
        if ("barcode".equals(scanFormats)) {
            fmts.add(BarcodeReader.Format.CODE_128);
            fmts.add(BarcodeReader.Format.QR_CODE);
            fmts.add(BarcodeReader.Format.DATA_MATRIX);
        } else {
            fmts.add(BarcodeReader.Format.DATA_MATRIX);
        }
        opts.setFormats(fmts);
        opts.setTryHarder(true);
        opts.setTryRotate(true);
        // 单帧最多识别 12 个码
        opts.setMaxNumberOfSymbols(12);
        return opts;
    }

    /**
     * Lazily built and cached until setScanFormats or stop drops it.
     */
    private BarcodeReader ensureZxingReader() {
        if (zxingReader == null) {
            zxingReader = new BarcodeReader(baseZxingOptions());
        }
        return zxingReader;
    }

    /** 使用 GLOBAL_HISTOGRAM 二值化的解码器,按需创建 */
    private BarcodeReader ensureZxingReaderGlobalBin() {
        if (zxingReaderGlobalBin == null) {
            // Starts from fresh base options, so it decodes the same formats as the default reader
            // and differs only in binarizer.
            BarcodeReader.Options opts = baseZxingOptions();
            opts.setBinarizer(BarcodeReader.Binarizer.GLOBAL_HISTOGRAM);
            zxingReaderGlobalBin = new BarcodeReader(opts);
        }
        return zxingReaderGlobalBin;
    }

    /** Y 平面缓冲,analyze 期间单线程(analyzeExecutor)复用,免去每帧 ByteArray 分配 */
    private byte[] yBuf;
    /**
     * Dimensions of the frame last copied into yBuf; localizeCandidates, buildGrayBitmap and the
     * crop math all read these, not the proxy.
     */
    private int frameW, frameH;
    /** 灰度→ARGB int[] 缓冲,跨帧复用 */
    private int[] grayArgbBuf;

    /**
     * 拷出 Y 平面到 yBuf[frameW*frameH] 紧凑排列(rowStride 与 width 不相等时去 padding)。
     * 必须在 imageProxy.close() 之前调用,因为 plane.getBuffer() 返回的底层 ByteBuffer 在 close 之后失效。
     */
    private boolean extractYPlane(ImageProxy proxy) {
        try {
            ImageProxy.PlaneProxy plane = proxy.getPlanes()[0];
            java.nio.ByteBuffer buf = plane.getBuffer();
            // Resets the position so the bulk copy starts at row 0 regardless of where earlier
            // readers left it.
            buf.rewind();
            frameW = proxy.getWidth();
            frameH = proxy.getHeight();
            int rs = plane.getRowStride();
            // The array only grows; a larger old array is kept, so only its first frameW*frameH
            // bytes belong to this frame.
            if (yBuf == null || yBuf.length < frameW * frameH) {
                yBuf = new byte[frameW * frameH];
            }
            // No padding: one bulk copy fills the compact buffer.
            if (rs == frameW) {
                buf.get(yBuf, 0, frameW * frameH);
            } else {
                // Padded rows, e.g. width 1920 with rowStride 1984: each row is read from offset
                // row*1984 and only its first 1920 bytes are kept; the last row may be shorter
                // than rowStride in the buffer, hence the min with remaining().
                byte[] rowTmp = new byte[rs];
                for (int row = 0; row < frameH; row++) {
                    buf.position(row * rs);
                    buf.get(rowTmp, 0, Math.min(rs, buf.remaining()));
                    System.arraycopy(rowTmp, 0, yBuf, row * frameW, frameW);
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Y 平面提取失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * GS1 路径策略:
     *  每帧先跑全图 read 拿一份结果,然后再按轮转执行一种预处理。
     *  预处理管线（按 zxingFrameSeq % 4）:
     *    seq=0: 全图灰度 + GLOBAL_HISTOGRAM 二值化
     *    seq=1: 全图 2%~98% 分位拉伸后的灰度图
     *    seq=2: 中心 70% 区域拉普拉斯锐化
     *    seq=3: 定位器候选裁框(小框放大 2 倍)
     *  合并去重后 emit 给 JS。
     */
    private void analyzeWithZxing(ImageProxy proxy) {
        try {
            lastFrameMetaW = proxy.getWidth();
            lastFrameMetaH = proxy.getHeight();
            lastFrameRotation = proxy.getImageInfo().getRotationDegrees();
            // Runs before decoding so frameTransformRotated belongs to this frame when results are
            // emitted.
            updateFrameTransforms(proxy);

            BarcodeReader reader = ensureZxingReader();
            List<PositionedResult> all = new ArrayList<>();
            Set<String> seen = new HashSet<>();

            // 步骤 1: 全图直跑
            List<BarcodeReader.Result> r = reader.read(proxy);
            mergeResults(all, seen, r, null, 1.0f);

            // The same rotation is passed to every bitmap read below, since the grayscale bitmaps
            // keep the unrotated frame layout.
            int rot = proxy.getImageInfo().getRotationDegrees();

            // 步骤 2: 抽 Y 平面供预处理池使用
            boolean hasY = extractYPlane(proxy);
            // 步骤 3: 灰度图构建（供 seq=0/2/3 复用）
            Bitmap grayBm = hasY ? buildGrayBitmap(false) : null;

            if (grayBm != null) {
                // 每帧只执行当前 seq 的预处理，4 帧周期中每种路径各 1 帧
                int seq = zxingFrameSeq++ % 4;

                if (seq == 0) {
                    // GLOBAL_HISTOGRAM 二值化路径
                    mergeResults(all, seen, readBitmap(ensureZxingReaderGlobalBin(), grayBm, rot), null, 1.0f);
                } else if (seq == 1) {
                    // 对比度拉伸路径
                    Bitmap autoBm = buildGrayBitmap(true);
                    if (autoBm != null) {
                        mergeResults(all, seen, readBitmap(reader, autoBm, rot), null, 1.0f);
                    }
                } else if (seq == 2) {
                    // 拉普拉斯锐化路径
                    Bitmap sharpBm = sharpenCenter(grayBm);
                    if (sharpBm != null) {
                        // 锐化图对应的中心 70% 区域在原帧中的位置
                        Rect offsetCrop = new Rect(
                            (frameW - (int)(frameW * 0.7f)) / 2,
                            (frameH - (int)(frameH * 0.7f)) / 2,
                            (frameW - (int)(frameW * 0.7f)) / 2 + (int)(frameW * 0.7f),
                            (frameH - (int)(frameH * 0.7f)) / 2 + (int)(frameH * 0.7f));
                        mergeResults(all, seen, readBitmap(reader, sharpBm, rot), offsetCrop, 1.0f);
                    }
                } else {
                    // seq=3：梯度能量定位器候选框,宽或高不足 400 时放大 2 倍再解
                    List<Rect> candidates = localizeCandidates();
                    for (Rect candidate : candidates) {
                        // Bitmap.createBitmap returns the source itself when the rect covers the
                        // whole immutable bitmap, which is why the recycle below checks against
                        // grayBm.
                        Bitmap cropBm = Bitmap.createBitmap(grayBm,
                                candidate.left, candidate.top,
                                candidate.width(), candidate.height());
                        float preScale;
                        Bitmap scaleBig;
                        // Example: a 256×320 box is decoded at 512×640 with preScale 2; a 480×400
                        // box is decoded as is.
                        if (candidate.width() < 400 || candidate.height() < 400) {
                            scaleBig = Bitmap.createScaledBitmap(cropBm,
                                    candidate.width() * 2,
                                    candidate.height() * 2, true);
                            preScale = 2.0f;
                        } else {
                            scaleBig = cropBm;
                            preScale = 1.0f;
                        }
                        // Cropped results keep their box and scale, but emitMixedResults maps
                        // corners only for full-frame results, so these are sent without
                        // viewPointsA.
                        mergeResults(all, seen, readBitmap(reader, scaleBig, rot), candidate, preScale);
                        if (scaleBig != cropBm) scaleBig.recycle();
                        if (cropBm != grayBm) cropBm.recycle();
                    }
                }
            }

            // One event per frame at most, holding the merged results of all passes run on it.
            emitMixedResults(all);
        } catch (Exception e) {
            Log.w(TAG, "zxing 解码异常: " + e.getMessage());
        }
    }

    /** 去重合并 zxing 原生结果(保留 result 引用,后续读取 position 计算视图坐标) */
    private void mergeResults(List<PositionedResult> all, Set<String> seen,
                              List<BarcodeReader.Result> items,
                              Rect cropBox, float preScale) {
        // Null comes from a failed readBitmap and adds nothing.
        if (items == null) return;
        for (BarcodeReader.Result it : items) {
            String v = extractValue(it.getText(), it.getBytes());
            // Deduplication is by decoded value within this frame only: the first source wins, and
            // the same code is reported again on every later frame that decodes it.
            if (v == null || v.isEmpty() || seen.contains(v)) continue;
            seen.add(v);
            all.add(new PositionedResult(it, cropBox, preScale));
        }
    }

    /** 单次 read 的结果及其来源:cropBox=null 表示全图路径,非 null 表示裁框路径 */
    private static class PositionedResult {
        final BarcodeReader.Result result;
        final Rect cropBox;       // null=全图路径,非 null=裁框路径
        final float preScale;     // 裁框解码前的放大倍数

        /**
         * Ties a native result to the crop box and scale it was decoded with, so the emitter can
         * tell full-frame results from cropped ones.
         */
        PositionedResult(BarcodeReader.Result r, Rect cb, float ps) {
            this.result = r;
            this.cropBox = cb;
            this.preScale = ps;
        }
    }

    /**
     * 热点能量局部化器 — 32×32 Y 平面块级梯度能量聚类，输出最多 4 个候选框。
     *
     * 算法：
     *  1. 以 BLOCK=32 将 Y 平面划成 (frameW/32)×(frameH/32) 网格
     *  2. 每块算采样梯度能量（每 4 行取 1 行,每 2 列取 1 个水平差分）
     *  3. 阈值 = 能量均值 × 3 过滤出高对比度块
     *  4. 4-连通成簇,bbox 四周各外扩 1/4
     *  5. 尺寸过滤（宽高各 ≥48）,按能量降序取最多 4 个
     */
    private List<Rect> localizeCandidates() {
        List<Rect> out = new ArrayList<>();
        try {
            final int BLOCK = 32;
            // Example: 1920×1080 gives a 60×33 grid; the leftover right and bottom strips under 32
            // px are not scanned.
            int bw = frameW / BLOCK, bh = frameH / BLOCK;
            // Frames under 128 px in either dimension give no candidates.
            if (bw < 4 || bh < 4) return out;
            long[] energy = new long[bw * bh];
            long mean = 0;
            // 块级梯度能量求和
            for (int by = 0; by < bh; by++) {
                for (int bx = 0; bx < bw; bx++) {
                    int bx0 = bx * BLOCK, by0 = by * BLOCK;
                    long sum = 0;
                    // Each block takes 8 rows × 16 differences = 128 samples, so its energy is at
                    // most 128×255.
                    for (int iy = 0; iy < BLOCK; iy += 4) {   // 每 4 行取 1 行
                        int off = (by0 + iy) * frameW + bx0;
                        // 每 2 列 1 列找水平梯度
                        for (int ix = 1; ix < BLOCK; ix += 2) {
                            sum += Math.abs((yBuf[off + ix] & 0xff) - (yBuf[off + ix - 1] & 0xff));
                        }
                    }
                    energy[by * bw + bx] = sum;
                    mean += sum;
                }
            }
            mean /= bw * bh;
            // Integer mean; if every block is flat the threshold is 0 and any block with nonzero
            // energy counts as hot.
            long threshold = mean * 3;
            // 4-连通高能量簇
            boolean[] hot = new boolean[bw * bh];
            for (int i = 0; i < hot.length; i++) hot[i] = energy[i] > threshold;
            boolean[] vis = new boolean[bw * bh];
            List<long[]> clusters = new ArrayList<>();  // [minX,minY,maxX,maxY,energy]
            ArrayDeque<Integer> q = new ArrayDeque<>();
            for (int start = 0; start < hot.length; start++) {
                if (!hot[start] || vis[start]) continue;
                // Breadth-first fill over hot neighbors, tracking the cluster's block bounding box
                // and summed energy.
                int minX = bw, minY = bh, maxX = -1, maxY = -1;
                long esum = 0;
                q.clear(); q.add(start); vis[start] = true;
                while (!q.isEmpty()) {
                    int id = q.poll();
                    int bx = id % bw, by = id / bw;
                    minX = Math.min(minX, bx); maxX = Math.max(maxX, bx);
                    minY = Math.min(minY, by); maxY = Math.max(maxY, by);
                    esum += energy[id];
                    // 4 邻居
                    int[][] nbr = {{by - 1, bx}, {by + 1, bx}, {by, bx - 1}, {by, bx + 1}};
                    for (int[] n : nbr) {
                        if (n[0] < 0 || n[0] >= bh || n[1] < 0 || n[1] >= bw) continue;
                        int nid = n[0] * bw + n[1];
                        if (hot[nid] && !vis[nid]) { vis[nid] = true; q.add(nid); }
                    }
                }
                // Drops clusters one block wide or tall; a kept cluster spans at least 2×2 blocks,
                // i.e. 64×64 px before the margin.
                if ((maxX - minX) < 1 || (maxY - minY) < 1) continue;
                clusters.add(new long[]{minX, minY, maxX, maxY, esum});
            }
            // 按能量降序排序
            clusters.sort((a, b) -> Long.compare(b[4], a[4]));
            // Highest-energy clusters first, at most four per frame.
            int take = Math.min(4, clusters.size());   // 最多 4 个候选框
            for (int i = 0; i < take; i++) {
                long[] c = clusters.get(i);
                // Example: blocks x 10..12, y 5..6 give pixels 320..416 by 160..224 (96×64),
                // margins 24 and 16, so the rect is (296,144)-(440,240).
                int pixMinX = (int) (c[0] * BLOCK), pixMinY = (int) (c[1] * BLOCK);
                int pixMaxX = (int) ((c[2] + 1) * BLOCK), pixMaxY = (int) ((c[3] + 1) * BLOCK);
                int w = pixMaxX - pixMinX, h = pixMaxY - pixMinY;
                int mx = w / 4, my = h / 4;   // 四周各外扩 1/4,防止裁掉边角
                int x0 = Math.max(0, pixMinX - mx);
                int y0 = Math.max(0, pixMinY - my);
                int x1 = Math.min(frameW, pixMaxX + mx);
                int y1 = Math.min(frameH, pixMaxY + my);
                if ((x1 - x0) >= 48 && (y1 - y0) >= 48) out.add(new Rect(x0, y0, x1, y1));
            }
        } catch (Exception e) {
            Log.w(TAG, "定位器异常: " + e.getMessage());
        }
        return out;
    }

    /**
     * 单次 bitmap 解码尝试。返回 zxing Result 列表,异常时返回 null。
     */
    private List<BarcodeReader.Result> readBitmap(BarcodeReader reader, Bitmap bm, int rot) {
        try {
            // Decodes the whole bitmap; any exception becomes null, which callers skip.
            return reader.read(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), rot);
        } catch (Exception e) {
            // 异常不记日志
        }
        return null;
    }

    /**
     * 取视图缓存 transform 与当前帧,组合成 frame->view 的 CoordinateTransform。
     * previewView.getOutputTransform() 必须在主线程调,缓存为空时主线程回填,本帧不输出 view 坐标。
     *
     * 组合:
     *   1) ImageProxyTransformFactory.getOutputTransform(proxy) — 用 proxy 的元信息算帧坐标系;
     *   2) 缓存的 previewTransform 描述 view 坐标系;
     *   3) CoordinateTransform 把两者串起来给出 frame->view。
     */
    private void updateFrameTransforms(ImageProxy proxy) {
        // Reads the volatile once so the whole method uses one snapshot.
        OutputTransform preview = cachedPreviewTransform;
        if (preview == null) {
            // 主线程回填,本帧不 emit view 坐标
            focusHandler.post(() -> {
                try {
                    cachedPreviewTransform = previewView.getOutputTransform();
                } catch (Exception ignored) {}
            });
            frameTransformRotated = null;
            return;
        }
        try {
            // 使用 imageInfo 中的 rotationDegrees 计算帧变换
            ImageProxyTransformFactory factory = new ImageProxyTransformFactory();
            // Makes the frame transform take the proxy's rotationDegrees into account before it is
            // combined with the view transform.
            factory.setUsingRotationDegrees(true);
            OutputTransform frameTransform = factory.getOutputTransform(proxy);
            frameTransformRotated = new CoordinateTransform(frameTransform, preview);
        } catch (Exception e) {
            frameTransformRotated = null;
        }
    }

    /**
     * 把 zxing native Point[4] 映射到 view dp:x 经 CoordinateTransform 映射,
     * y 按 preview buffer 与帧的宽高比换算到 view 高度。
     * 返回 null 表示映射失败(transform 缺失、尺寸无效或角点缺失),调用方不输出 view 坐标。
     */
    private WritableArray mapCornersToViewDp(Point[] pm, CoordinateTransform ct) {
        if (ct == null) return null;
        float density = getResources().getDisplayMetrics().density;
        // rotation 为 90/270 时交换帧宽高
        boolean swap = (lastFrameRotation % 180) != 0;
        float W = swap ? lastFrameMetaH : lastFrameMetaW;   // 旋后 x 上限
        float H = swap ? lastFrameMetaW : lastFrameMetaH;   // 旋后 y 上限
        float viewH = previewView.getHeight();
        // Also covers a preview not yet laid out (height 0), which leaves the code without view
        // points.
        if (W <= 0 || H <= 0 || viewH <= 0) return null;

        // 按 preview buffer 宽高比与帧宽高比之比算纵向缩放,并以中心为锚点求偏移
        Preview p = previewUseCase;
        float scale = 1f;
        if (p != null && p.getResolutionInfo() != null) {
            Size bufferSize = p.getResolutionInfo().getResolution();
            // Normalizes the buffer size to portrait; e.g. a 1440×1920 buffer against a 1080×1920
            // rotated frame gives 1.333/1.778 = 0.75, so scaledViewH = 1440 and the offset is 240.
            float bufW = Math.min(bufferSize.getWidth(), bufferSize.getHeight());
            float bufH = Math.max(bufferSize.getWidth(), bufferSize.getHeight());
            float bufAspect = bufH / bufW;
            float viewAspect = H / W;
            if (bufAspect > 0 && viewAspect > 0) {
                scale = bufAspect / viewAspect;
            }
        }
        float scaledViewH = H * scale;
        float yOffsetScaled = (H - scaledViewH) / 2f;

        WritableArray raw = Arguments.createArray();
        for (Point pt : pm) {
            // Any missing corner drops the view points for the whole code.
            if (pt == null) return null;
            float[] buf = new float[]{pt.x, pt.y};
            ct.mapPoints(buf);
            // x comes from the mapped point, while y uses the raw frame y with the aspect scale;
            // with scale 0.75, frame y 960 maps to (960-240)/1440 of the view height, i.e. half of
            // it.
            float yView = (pt.y - yOffsetScaled) / scaledViewH * viewH;
            WritableMap m = Arguments.createMap();
            // Converts pixels to dp, e.g. 540 px at density 3 gives 180 dp.
            m.putDouble("x", buf[0] / density);
            m.putDouble("y", yView / density);
            raw.pushMap(m);
        }
        return raw;
    }

    /**
     * 把 zxing 原生结果批量 emit 给 JS。
     * 全图路径的结果额外携带 viewPointsA(角点 view dp 坐标),裁框路径不带。
     */
    private void emitMixedResults(List<PositionedResult> all) {
        // A frame with nothing decoded sends no event.
        if (all == null || all.isEmpty()) return;
        WritableArray arr = Arguments.createArray();
        int codeCount = 0;
        for (PositionedResult pr : all) {
            BarcodeReader.Result it = pr.result;
            String v = extractValue(it.getText(), it.getBytes());
            if (v == null || v.isEmpty()) continue;
            WritableMap e = Arguments.createMap();
            e.putString("value", v);
            // 格式统一上报为 DATAMATRIX
            e.putString("format", "DATAMATRIX");
            // view 坐标准备就绪时同时携带 dp 数组
            if (pr.cropBox == null && it.getPosition() != null) {
                BarcodeReader.Position pos = it.getPosition();
                Point[] pm = new Point[]{
                        pos.getTopLeft(), pos.getTopRight(),
                        pos.getBottomRight(), pos.getBottomLeft()
                };
                // frameTransformRotated was set earlier in the same analyzeWithZxing call on the
                // same thread, so it matches this frame or is null.
                WritableArray viewPoints = mapCornersToViewDp(pm, frameTransformRotated);
                if (viewPoints != null) {
                    e.putArray("viewPointsA", viewPoints);
                }
            }
            arr.pushMap(e);
            codeCount++;
        }
        // No event when every entry yields an empty value.
        if (codeCount == 0) return;

        WritableMap p = Arguments.createMap();
        p.putArray("codes", arr);
        // Width and height are the unrotated frame size; rotation is sent alongside so the
        // receiver can swap them.
        p.putInt("imageWidth", lastFrameMetaW);
        p.putInt("imageHeight", lastFrameMetaH);
        p.putInt("rotation", lastFrameRotation);
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onGS1Codes", p);
    }

    /**
     * 从 Y 平面建灰度图。autoGainControl=true 时按直方图 2%~98% 分位做线性拉伸,
     * 动态范围不足时返回 null。
     */
    private Bitmap buildGrayBitmap(boolean autoGainControl) {
        try {
            int w = frameW, h = frameH;
            if (yBuf == null || w <= 0 || h <= 0) return null;

            int[] lut = null;
            if (autoGainControl) {
                // 自动增益: 直方图 2%~98% 分位 → [0,255] 线性拉伸(稀疏采样提速)
                int[] hist = new int[256];
                int n = 0;
                // Samples every 8th pixel, e.g. 259,200 of 2,073,600 for 1920×1080, making cut
                // 5184 samples at each end.
                for (int i = 0; i < w * h; i += 8) {
                    hist[yBuf[i] & 0xff]++;
                    n++;
                }
                double cut = n * 0.02;
                int lo = 0, hi = 255, acc = 0;
                for (int i = 0; i < 256; i++) {
                    acc += hist[i];
                    if (acc >= cut) { lo = i; break; }
                }
                acc = 0;
                for (int i = 255; i >= 0; i--) {
                    acc += hist[i];
                    if (acc >= cut) { hi = i; break; }
                }
                // A range under 10 levels would only amplify noise, so this path is skipped.
                if (hi - lo < 10) return null;  // 动态范围太小, 不做
                lut = new int[256];
                int range = hi - lo;
                for (int i = 0; i < 256; i++) {
                    // Example with lo 40, hi 200: input 120 maps to 80*255/160 = 127, and input 30
                    // goes negative and is clamped to 0.
                    int v = (i - lo) * 255 / range;
                    lut[i] = Math.max(0, Math.min(255, v));
                }
            }

            // Reused across frames; Bitmap.createBitmap copies the colors, so overwriting this
            // buffer on the next frame does not change earlier bitmaps.
            if (grayArgbBuf == null || grayArgbBuf.length < w * h) {
                grayArgbBuf = new int[w * h];
            }
            for (int i = 0; i < w * h; i++) {
                int g = yBuf[i] & 0xff;
                if (lut != null) g = lut[g];
                grayArgbBuf[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
            }
            return Bitmap.createBitmap(grayArgbBuf, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.w(TAG, "灰度图构建失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 画面中心 70% 区域做拉普拉斯锐化(center=5, 四邻接=-1)，增强 DataMatrix 细格子边缘对比度。
     * 从灰度图中心块读取像素,运算后返回新 Bitmap。
     */
    private Bitmap sharpenCenter(Bitmap src) {
        try {
            int w = src.getWidth(), h = src.getHeight();
            int cropW = (int) (w * 0.7f), cropH = (int) (h * 0.7f);
            int ox = (w - cropW) / 2, oy = (h - cropH) / 2;
            // 取中心块像素读到 ARGB int[] (每像素灰度已相同 r=g=b=y)
            int[] srcPx = new int[cropW * cropH];
            // Only the low (blue) byte is used below, since r, g and b are equal in the gray
            // image.
            src.getPixels(srcPx, 0, cropW, ox, oy, cropW, cropH);
            int[] outPx = new int[cropW * cropH];
            // 拉普拉斯: center=5, top/bottom/left/right=-1, 边界跳过
            for (int y = 1; y < cropH - 1; y++) {
                int base = y * cropW;
                for (int x = 1; x < cropW - 1; x++) {
                    int p = base + x;
                    int v = 5 * (srcPx[p] & 0xff)
                            - (srcPx[p - cropW] & 0xff)
                            - (srcPx[p + cropW] & 0xff)
                            - (srcPx[p - 1] & 0xff)
                            - (srcPx[p + 1] & 0xff);
                    // Example: center 100 with neighbors 90, 90, 110, 110 stays 100; center 200
                    // with neighbors of 50 gives 800 and is clamped to 255.
                    v = Math.max(0, Math.min(255, v));
                    outPx[p] = 0xFF000000 | (v << 16) | (v << 8) | v;
                }
            }
            return Bitmap.createBitmap(outPx, cropW, cropH, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "" when both inputs are null, which every caller treats as no value.
     */
    private String extractValue(String text, byte[] bytes) {
        // 原始字节含 GS 分隔符 (0x1D) 时,用 byte[] 还原原始字节(ISO-8859-1 1:1 映射)
        if (bytes != null) {
            boolean hasFnc1 = false;
            for (byte b : bytes) {
                if ((b & 0xff) == 0x1D) { hasFnc1 = true; break; }
            }
            if (hasFnc1) {
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
        if (text != null) return text;
        return "";
    }

    /**
     * Sends values without positions or frame metadata; the event is still sent when the list is
     * non-empty even if every entry is skipped, giving an empty codes array.
     */
    private void emitCodes(List<String> values) {
        if (values.isEmpty()) return;
        WritableArray codes = Arguments.createArray();
        for (String v : values) {
            if (v == null || v.isEmpty()) continue;
            WritableMap c = Arguments.createMap();
            c.putString("value", v);
            c.putString("format", "DATAMATRIX");
            codes.pushMap(c);
        }
        WritableMap payload = Arguments.createMap();
        payload.putArray("codes", codes);
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onGS1Codes", payload);
    }

    public void captureFrame() {
        try {
            // PreviewView returns null until it has shown a frame; that case is reported at once
            // as "preview not ready".
            Bitmap bmp = previewView.getBitmap();
            if (bmp == null) {
                emitFrameCaptured(null, 0, 0, "preview not ready");
                return;
            }
            // Compression and file writing run on a fresh thread per call, and the result event is
            // sent from that thread.
            new Thread(() -> {
                FileOutputStream out = null;
                try {
                    File dir = new File(reactContext.getCacheDir(), "scan_snapshots");
                    if (!dir.exists()) dir.mkdirs();
                    // Files go under the app cache in scan_snapshots, named by the current
                    // millisecond.
                    File file = new File(dir, "snap_" + System.currentTimeMillis() + ".jpg");
                    out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 88, out);
                    out.flush();
                    emitFrameCaptured("file://" + file.getAbsolutePath(), bmp.getWidth(), bmp.getHeight(), null);
                } catch (Exception e) {
                    emitFrameCaptured(null, 0, 0, e.getMessage());
                } finally {
                    // Closed in finally, so the stream is released when compression or the event
                    // throws.
                    if (out != null) try { out.close(); } catch (Exception ignored) {}
                }
            }, "FreeScanFrameCapture").start();
        } catch (Exception e) {
            emitFrameCaptured(null, 0, 0, e.getMessage());
        }
    }

    /**
     * Either path with width and height or an error, never both; a null error is sent as "capture
     * failed".
     */
    private void emitFrameCaptured(String path, int w, int h, String error) {
        WritableMap p = Arguments.createMap();
        if (path != null) {
            p.putString("path", path);
            p.putInt("width", w);
            p.putInt("height", h);
        } else {
            p.putString("error", error == null ? "capture failed" : error);
        }
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onFrameCaptured", p);
    }
}
