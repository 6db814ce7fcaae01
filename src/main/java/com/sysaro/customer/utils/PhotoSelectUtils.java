/*
 * Turns a finished camera or album pick into a small JPEG. onActivityResult picks the source Uri
 * from the request code. crop decodes it in two passes, bounds first and then with a power-of-two
 * subsample, and optionally cuts the centred square. It then scales the longer side down to
 * CROP_SIZE, writes the file under photoDir and hands it to the listener. The screen that started
 * the camera or album must forward its onActivityResult here, having used the codes 10001 and
 * 10002. Failures are logged, and the listener is not called.
 */
package com.sysaro.customer.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import xh.basic.tool.UtilLog;

/**
 * Crops the photo of a camera result (request 10001, written to photoPath) or an album result
 * (request 10002, the picked Uri) and answers the cropped file. The crop runs in this process:
 * a result of an activity started by the screen itself would not come back to a fragment.
 */
public class PhotoSelectUtils {

    private static final int REQUEST_CAMERA = 10001;
    private static final int REQUEST_ALBUM = 10002;
    /** The longer side of a cropped photo, in pixels. */
    private static final int CROP_SIZE = 300;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    /** Where the camera writes its photo: the external cache (a camera gets a file:// Uri before Android 7), else the cache. */
    public final String photoPath;
    /** The FileProvider authority (AndroidManifest.xml) that hands photoPath to the camera. */
    public final String authority;
    private final Activity activity;
    private final PhotoSelectListener listener;
    private final boolean freeCrop;

    /**
     * @param freeCrop true keeps the photo's own shape, false cuts the centred square
     */
    public PhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean freeCrop) {
        this.activity = activity;
        this.listener = listener;
        this.freeCrop = freeCrop;
        authority = activity.getPackageName() + ".photo.fileprovider";
        photoPath = new File(photoDir(), "camera.jpg").getAbsolutePath();
    }

    private File photoDir() {
        File dir = activity.getExternalCacheDir();
        return new File(dir != null ? dir : activity.getCacheDir(), "photo");
    }

    /**
     * Results of other requests and results that are not OK (a cancelled pick, the settings
     * screen opened with the same codes) are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no image, so the photo is read back from photoPath as a
            // file Uri.
            crop(Uri.fromFile(new File(photoPath)));
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            crop(data.getData());
        }
    }

    private void crop(Uri source) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(source, options);
            // This is the side that must still be at least CROP_SIZE after sampling: the longer
            // side for a free crop, otherwise the shorter one, which is the square's edge.
            int side = freeCrop ? Math.max(options.outWidth, options.outHeight) : Math.min(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= CROP_SIZE) options.inSampleSize *= 2;
            bitmap = decode(source, options);
            if (bitmap == null) throw new IOException("not an image: " + source);

            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (!freeCrop) {
                int square = Math.min(width, height);
                // For a 500x375 decode: square 375, x offset (500 - 375) / 2 = 62, y offset 0.
                bitmap = Bitmap.createBitmap(bitmap, (width - square) / 2, (height - square) / 2, square, square);
                width = height = square;
            }
            // The scale is capped at 1 so small photos are not enlarged. The 375 square gets 300 /
            // 375 = 0.8 and becomes 300x300; a free 500x375 gets 0.6 and becomes 300x225.
            float scale = Math.min(1f, (float) CROP_SIZE / Math.max(width, height));
            // Math.max(1, ...) stops a very thin photo from rounding a side to 0, which
            // createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);

            // A new name each time: the upload of an earlier crop is keyed by its path.
            File file = new File(photoDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            // The photo folder may not exist yet, so it is created before writing.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The listener runs before the finally block recycles the bitmap, and it receives only
            // the file.
            listener.onFinish(file, Uri.fromFile(file));
        } catch (IOException e) {
            // An unreadable or non-image source ends here, without calling the listener.
            UtilLog.reportError("crop " + source, e);
        } finally {
            if (bitmap != null) bitmap.recycle();
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            if (in == null) throw new IOException("no stream: " + source);
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
