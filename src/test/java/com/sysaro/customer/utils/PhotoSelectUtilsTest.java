/*
 * Feeds PhotoSelectUtils activity results for the album and camera request codes and checks the
 * cropped file it hands to its callback. The callback asserts that the URI it receives is the
 * file's own file URI, and it keeps the file in cropped. Images are written as PNG with ImageIO so
 * the test controls their size and colours.
 */
package com.sysaro.customer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set only by the callback, so null means no crop was answered.
     */
    private File cropped;
    private final PhotoSelectUtils selector = new PhotoSelectUtils(activity, (file, uri) -> {
        assertEquals(Uri.fromFile(file), uri);
        cropped = file;
    }, false);

    /** FileProvider keeps each authority's root (one test's storage) in a static cache. */
    @After
    public void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Without clearing, the next test's getUriForFile would resolve against a root from an
        // earlier test's storage.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A width x height PNG, red in its left eighth and green elsewhere. */
    private static File png(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 8 ? 0xff0000 : 0x00ff00);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void albumResultAnswersCentredSquareCrop() throws Exception {
        // Small enough to be decoded whole: Robolectric's legacy graphics sample by cutting, not scaling.
        File picked = png(new File(activity.getFilesDir(), "picked.png"), 560, 400);
        // 10002 is the album code. A 560x400 image is cropped to its centred 400-wide square,
        // starting at x 80, and scaled to 300x300. The red band below x 70 falls outside the crop,
        // so pixel (5,150) is green.
        selector.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        int pixel = bitmap.getPixel(5, 150);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void cameraResultCropsThePhotoTheProviderHandsOut() throws Exception {
        File photo = png(new File(selector.photoPath), 400, 900);
        // 10001 is the camera code, and the photo must already sit at photoPath under the
        // provider's authority.
        FileProvider.getUriForFile(activity, selector.authority, photo);
        selector.onActivityResult(10001, Activity.RESULT_OK, null);

        assertEquals(300, BitmapFactory.decodeFile(cropped.getPath()).getHeight());
        // A 400x900 photo crops to a 300-high square. The cropped file must itself lie under a
        // path the provider serves, or getUriForFile throws IllegalArgumentException.
        FileProvider.getUriForFile(activity, selector.authority, cropped);
    }

    @Test
    public void resultsThatAreNotOkAnswerNothing() throws Exception {
        png(new File(selector.photoPath), 400, 400);
        File picked = png(new File(activity.getFilesDir(), "picked.png"), 400, 400);
        // With RESULT_CANCELED neither code crops, even though both source images exist.
        selector.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        selector.onActivityResult(10002, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(picked)));
        assertNull(cropped);
    }
}
