/*
 * Takes SaveToAlbumModule from a started MainActivity's React context and saves a small file into
 * MediaStore images. It checks the returned content URI, the display name and MIME type of the
 * first insert, and the E_FILE rejection for a file that does not exist.
 */
package com.evbetec.finger.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.evbetec.finger.JsEvents.RecordingPromise;
import com.evbetec.finger.MainActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveToAlbumModuleTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAnImageIntoMediaStoreImagesAndRejectsAMissingFile() throws Exception {
        ReactApplicationContext context = Robolectric.buildActivity(MainActivity.class).setup().get().getReactContext();
        SaveToAlbumModule album = context.getNativeModule(SaveToAlbumModule.class);
        File snapshot = folder.newFile("snap_1.jpg");
        // Only the first two bytes form a JPEG start marker; the rest is filler, not a full image.
        Files.write(snapshot.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});

        RecordingPromise saved = new RecordingPromise();
        album.saveImage("file://" + snapshot.getPath(), saved);
        // The failure message shows value, code and message together. Success means the resolved
        // value is a URI under the external images collection.
        assertTrue(saved.await().value + " " + saved.code + " " + saved.message, String.valueOf(saved.value).startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // Robolectric's ContentResolver shadow records inserts, and the first one is the save made
        // above.
        ContentValues values = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("snap_1.jpg", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));

        RecordingPromise missing = new RecordingPromise();
        // A bare path to a file that was never created must be rejected with E_FILE.
        album.saveImage(new File(folder.getRoot(), "gone.jpg").getPath(), missing);
        assertEquals("E_FILE", missing.await().code);
    }
}
