/*
 * Copies an image file at a local path into the shared Pictures collection. saveImage queues the
 * work on one background thread. That thread checks the file, inserts a MediaStore row, streams
 * the bytes into it, and resolves the promise with the new content URI, or rejects it with E_FILE
 * or E_SAVE.
 */
package com.evbetec.finger.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves an image file, such as the file:// path that captureFrame reports, into the device's photo
 * album through MediaStore.
 */
public class SaveToAlbumModule extends ReactContextBaseJavaModule {

    /** One worker thread, so saves queue and the file copy never blocks the caller. */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    public SaveToAlbumModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "SaveToAlbum";
    }

    @ReactMethod
    public void saveImage(String filePath, Promise promise) {
        // Returns at once; the promise is settled later on the save thread.
        SAVE_EXECUTOR.execute(() -> saveImageSync(filePath, promise));
    }

    private void saveImageSync(String filePath, Promise promise) {
        try {
            String resolvedPath = filePath;
            if (resolvedPath != null && resolvedPath.startsWith("file://")) {
                resolvedPath = resolvedPath.substring(7);
            }
            File file = resolvedPath == null ? null : new File(resolvedPath);
            // A null path, a missing file or a directory all reject with E_FILE before anything is
            // inserted.
            if (file == null || !file.isFile()) {
                promise.reject("E_FILE", "图片文件不存在");
                return;
            }
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Chosen by extension alone, ignoring case: "A.PNG" is saved as PNG and every other
            // name as JPEG.
            values.put(MediaStore.Images.Media.MIME_TYPE,
                    name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
            // Places the entry under the shared Pictures directory.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = getReactApplicationContext().getContentResolver();
            // The row is created before any bytes are copied; a null URI means the insert was
            // refused.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                promise.reject("E_SAVE", "保存到相册失败");
                return;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            promise.resolve(uri.toString());
        } catch (Throwable throwable) {
            // Any other failure, from an I/O error to an unchecked exception, rejects with E_SAVE
            // and the throwable's message.
            promise.reject("E_SAVE", throwable.getMessage(), throwable);
        }
    }
}
