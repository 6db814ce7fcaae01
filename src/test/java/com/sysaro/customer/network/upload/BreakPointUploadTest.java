/*
 * Drives a resumable upload through BreakPointUploadManager against a BackendServer. The first
 * attempt is cut off after one part, and a second control for the same path finishes it. The file
 * the server then serves must match the first version of part 0. The first attempt is stepped one
 * main-thread task at a time with nextAnswer while API.uploadPartUrl points to a missing path, so
 * exactly one part is stored before the next fails. The url field is set by the success callback
 * and also serves as the signal that the upload ended.
 */
package com.sysaro.customer.network.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sysaro.customer.API;
import com.sysaro.customer.App;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BreakPointUploadTest {

    String url;

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Runs the next answer that reaches the main thread. */
    static void nextAnswer() throws InterruptedException {
        // Waits in 5 ms steps, up to about 5 s, for a task to be queued, then runs exactly one, so
        // each call advances the upload by a single answer.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && looper.isIdle(); i++) Thread.sleep(5);
        looper.runOneTask();
    }

    void add(String path) {
        // The file path is passed twice to the control and also serves as its key in the manager;
        // the second add uses the same path.
        BreakPointControl control = new BreakPointControl(App.instance, path, path, BreakPointUploadManager.defaultType);
        BreakPointUploadManager.getInstance().addControl(path, control);
        control.setCallback(new SimpleUploadCallBack() {
            @Override
            public void onSuccess(String path, String key, JSONObject response) {
                url = path;
            }
        });
    }

    @Test
    public void anUploadInterruptedAfterOnePartResumesAndEndsInOnSuccess() throws Exception {
        BackendServer.start(new URL(API.base).getPort());
        // Runs tasks already queued by the server start, so the nextAnswer calls below step only
        // through the upload's own answers.
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(App.instance.getCacheDir(), "avatar.jpg");
        // Two full parts plus 100 bytes gives three parts, the last one 100 bytes long; every byte
        // is 'a' so that a later change to the first ten can be told apart.
        byte[] bytes = new byte[BreakPointControl.PART_SIZE * 2 + 100];
        Arrays.fill(bytes, (byte) 'a');
        Files.write(file.toPath(), bytes);
        // Keeps the modification time so the rewritten file can be given the same time, leaving
        // both size and time unchanged between attempts.
        long time = file.lastModified();

        String partUrl = API.uploadPartUrl;
        add(file.getPath());
        nextAnswer(); // the status: part 0 goes out
        API.uploadPartUrl = API.base + "/gone";
        nextAnswer(); // part 0 stored: part 1 goes nowhere
        nextAnswer(); // part 1 failed
        // Puts back the working part URL so the second attempt can upload.
        API.uploadPartUrl = partUrl;
        assertNull(url);

        // part 0 changes behind the uploader's back: the server's copy of it is kept
        Arrays.fill(bytes, 0, 10, (byte) 'b');
        Files.write(file.toPath(), bytes);
        // With size and time as before, the test expects the resumed upload to keep the part 0
        // already stored rather than send the new bytes.
        file.setLastModified(time);
        add(file.getPath());
        // Waits up to about 10 s for onSuccess to set url, idling the main looper so answers are
        // delivered.
        for (int i = 0; i < 1000 && url == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] stored;
        // Reads the whole file the server now serves at the url passed to onSuccess.
        try (InputStream in = new URL(url).openStream()) {
            stored = in.readAllBytes();
        }
        // Restores the first version of part 0: the stored file must equal it, with the rest taken
        // from the second attempt.
        Arrays.fill(bytes, 0, 10, (byte) 'a');
        assertArrayEquals(bytes, stored);
    }
}
