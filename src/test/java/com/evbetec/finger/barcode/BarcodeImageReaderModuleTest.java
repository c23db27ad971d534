/*
 * Writes grayscale PNGs into a temporary folder and passes their paths to
 * BarcodeImageReaderModule.decodeFile. The module is taken from the React context of a started
 * MainActivity, and each call waits on a RecordingPromise. The first case checks that one image
 * yields all three codes drawn by Codes.threeCodes, with their formats and sizes. The second
 * checks that a large image is decoded at a reduced size, and the error codes for an empty path
 * and a file that is not an image.
 */
package com.evbetec.finger.barcode;

import static org.junit.Assert.assertEquals;

import com.evbetec.finger.JsEvents.RecordingPromise;
import com.evbetec.finger.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BarcodeImageReaderModuleTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BarcodeImageReaderModule reader;

    @Before
    public void startHost() {
        // With invalid image data disallowed, Robolectric's BitmapFactory shadow returns null for
        // bytes that are not a real image. That sends the text file down the E_DECODE path.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        reader = Robolectric.buildActivity(MainActivity.class).setup().get().getReactContext()
                .getNativeModule(BarcodeImageReaderModule.class);
    }

    private File png(int width, int height, byte[] plane) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A null plane gives an all-white image. Otherwise each byte, read unsigned,
                // becomes one gray level copied into red, green and blue: 0 gives 0x000000, and
                // 255 (stored as the byte -1) gives 0xFFFFFF.
                int g = plane == null ? 255 : plane[y * width + x] & 0xff;
                image.setRGB(x, y, (g << 16) | (g << 8) | g);
            }
        }
        // Each call gets a new file, which is removed with the folder after the test.
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        return file;
    }

    private RecordingPromise decode(String path) throws Exception {
        RecordingPromise promise = new RecordingPromise();
        reader.decodeFile(path, promise);
        // await can return with neither field set once it times out, so a hung decode shows up
        // here as a null value.
        return promise.await();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void decodesEveryCodeInAnImageWithItsFormatAndSizes() throws Exception {
        Map<String, Object> result = (Map<String, Object>) decode("file://" + png(1000, 400, Codes.threeCodes(1000, 400))).value;
        List<Map<String, Object>> codes = (List<Map<String, Object>>) result.get("codes");
        assertEquals(codes.toString(), 3, codes.size());
        Map<String, String> formats = new java.util.HashMap<>();
        for (Map<String, Object> code : codes) formats.put((String) code.get("value"), (String) code.get("format"));
        // The codes are keyed by value, so the order in which they are found does not matter.
        assertEquals(Map.of(Codes.GS1, "DATA_MATRIX", Codes.QR, "QR_CODE", Codes.CODE128, "CODE_128"), formats);
        // A 1000×400 image is decoded at full size, so the source and decoded sizes match.
        assertEquals(List.of(1000, 400, 1000, 400), List.of(result.get("sourceWidth"), result.get("sourceHeight"),
                result.get("decodedWidth"), result.get("decodedHeight")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void subsamplesLargeImagesAndRejectsBadInput() throws Exception {
        // A blank 4600×240 image is decoded at 2300×120, half of each side. It gives an empty
        // codes list rather than an error.
        Map<String, Object> large = (Map<String, Object>) decode(png(4600, 240, null).getPath()).value;
        assertEquals(List.of(4600, 240, 2300, 120), List.of(large.get("sourceWidth"), large.get("sourceHeight"),
                large.get("decodedWidth"), large.get("decodedHeight")));
        assertEquals(List.of(), large.get("codes"));

        // An empty path is rejected with E_PARAM. A file holding text instead of an image is
        // rejected with E_DECODE.
        assertEquals("E_PARAM", decode("").code);
        File text = folder.newFile("note.txt");
        Files.writeString(text.toPath(), "not an image");
        assertEquals("E_DECODE", decode(text.getPath()).code);
    }
}
