/*
 * Tests DownloadCommon.prepareDownload and UpdateService against a MockWebServer. Callbacks are
 * recorded as strings in events so their order can be asserted. prepareDownload returns false and
 * reports success at once when a valid apk is already in place. It returns true when it starts a
 * download, which then ends in success or failure on the main looper.
 */
package com.download.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadContainerTest {
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final DownloadCallBack recorder = new DownloadCallBack() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onSuccess(File f) {
            events.add("success " + f.getName());
        }

        @Override
        public void onFailure(String errorMsg) {
            events.add("failure");
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitEnd() throws InterruptedException {
        // This polls at most 1000 × 10 ms, about ten seconds, idling the main looper each turn so
        // callbacks posted there run. It stops early on the final success or a failure; on timeout
        // it just returns and the assertions that follow fail.
        for (int i = 0; i < 1000 && !events.contains("success app.apk") && !events.contains("failure"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void keepsValidApkAndDownloadsOverBrokenOne() throws Exception {
        String dir = app.getCacheDir().getPath() + "/";
        File apk = new File(dir, "app.apk");
        // the build's resource package is a valid apk archive
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        String url = server.url("/app.apk").toString();

        // A valid apk is kept: the call returns false, reports only success with the existing
        // file, and sends no request.
        assertFalse(new DownloadCommon().prepareDownload(app, url, dir, "app.apk", false, recorder));
        assertEquals("[success app.apk]", events.toString());
        assertEquals(0, server.getRequestCount());

        // The same file, overwritten with bytes that are not an apk, is downloaded again and
        // replaced by the server's body.
        Files.write(apk.toPath(), "broken".getBytes("UTF-8"));
        server.enqueue(new MockResponse().setBody("new apk"));
        events.clear();
        assertTrue(new DownloadCommon().prepareDownload(app, url, dir, "app.apk", false, recorder));
        awaitEnd();
        assertEquals("[start, success app.apk]", events.toString());
        assertEquals("new apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aConnectionCutDuringTheBodyFails() throws Exception {
        // A 64 KiB body is cut off mid-stream; the recorder must see failure and never success.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[64 * 1024]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // A subdirectory that does not exist yet, so the download has to work into a fresh path.
        String dir = app.getCacheDir().getPath() + "/cut/";

        assertTrue(new DownloadCommon().prepareDownload(app, server.url("/app.apk").toString(), dir, "app.apk", false, recorder));
        awaitEnd();

        assertEquals("[start, failure]", events.toString());
    }

    @Test
    public void updateServiceDownloadsWhatItsIntentNames() throws Exception {
        byte[] body = new byte[64 * 1024];
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        File apk = new File(app.getCacheDir(), "update/app.apk");
        Intent intent = new Intent(app, UpdateService.class)
                .putExtra("downloadUrl", server.url("/app.apk").toString())
                .putExtra("downPath", apk.getPath());
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent).create();
        // callBack is set after create but before startCommand, so the recorder sees the whole
        // download.
        controller.get().callBack = recorder;

        controller.startCommand(0, 1);
        awaitEnd();

        assertEquals("start", events.get(0));
        // Progress values depend on how the body is read in chunks, so only the prefix is checked;
        // events.toString() shows every event if this fails.
        assertTrue(events.toString(), events.get(1).startsWith("progress "));
        assertEquals("success app.apk", events.get(events.size() - 1));
        // All 64 KiB must reach the file named by downPath.
        assertEquals(body.length, apk.length());
    }
}
