/*
 * Sends GET, POST and file-download requests through the library to a local MockWebServer under
 * Robolectric, then checks what the server received and what reached the callback. Recorder logs
 * each loaded flag and each finish in order, marking any that ran off the main looper. Its await
 * polls while idling the main looper, because under Robolectric the test runs on the main thread
 * and tasks posted to that looper run only when it is idled. Each test enqueues its replies in the
 * order its requests will arrive, since the server hands them out in arrival order.
 */
package xh.basic.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.download.acore.ReqInternetFile;

import test.TestApplication;
import test.TestReqInternet;
import xh.basic.internet.progress.ProgressHelper;
import xh.basic.internet.progress.UtilInternetFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class UtilInternetTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own server and
     * port; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    /** Records what reaches the callback, and whether it ran on the main thread. */
    static class Recorder extends InterCallback {
        final List<String> events = new ArrayList<>();
        Object obj;

        @Override
        public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> reqParams) {
            // Added before delegating so the tests can assert that this header reaches the server
            // on both GET and POST.
            header.put("X-Client", "xh");
            return super.getReqHeader(header, url, reqParams);
        }

        @Override
        public void loaded(int flag, String url, Object obj) {
            this.obj = obj;
            // A callback run off the main looper logs a string such as "loaded 50 off main", which
            // fails the exact list comparisons in the tests.
            events.add("loaded " + flag + onMain());
        }

        @Override
        public void finish() {
            events.add("finish" + onMain());
        }

        private static String onMain() {
            return Looper.myLooper() == Looper.getMainLooper() ? "" : " off main";
        }

        /**
         * Waits at most 1000 rounds of 10 ms, about 10 seconds, for an exact "finish" entry,
         * idling the main looper each round so posted callbacks can run. A "finish off main" never
         * matches, so in that case it waits the full time and the assertions report the failure;
         * it returns silently on timeout.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && !events.contains("finish"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getAndPostSendTheCallbacksHeadersAndTheSavedCookieAndEndOnTheMainThread() throws Exception {
        // The cookie set by this GET reply is asserted on the POST that follows, so the test
        // passes only if the shared TestReqInternet instance keeps cookies between calls.
        server.enqueue(new MockResponse().setBody("got").addHeader("Set-Cookie", "sid=7; Path=/"));
        server.enqueue(new MockResponse().setBody("posted"));

        Recorder get = new Recorder();
        TestReqInternet.getInstance().doGet(server.url("/a?x=1").toString(), get);
        // Waiting before the POST is sent stores the cookie first and keeps the requests in
        // GET-then-POST order for takeRequest.
        get.await();
        Recorder post = new Recorder();
        TestReqInternet.getInstance().doPost(server.url("/b").toString(), "a=1&b=中", post);
        post.await();

        RecordedRequest getRequest = server.takeRequest();
        assertEquals("GET /a?x=1", getRequest.getMethod() + " " + getRequest.getPath());
        assertEquals("xh", getRequest.getHeader("X-Client"));
        RecordedRequest postRequest = server.takeRequest();
        assertEquals("POST /b", postRequest.getMethod() + " " + postRequest.getPath());
        // The ASCII pairs stay as written, while 中 is sent percent-encoded as its three UTF-8
        // bytes E4 B8 AD.
        assertEquals("a=1&b=%E4%B8%AD", postRequest.getBody().readUtf8());
        assertEquals("xh", postRequest.getHeader("X-Client"));
        assertEquals("sid=7", postRequest.getHeader("Cookie"));

        // Exactly one loaded with flag 50 and then finish, both on the main looper, with obj
        // holding the reply body as a String.
        assertEquals(Arrays.asList("loaded 50", "finish"), get.events);
        assertEquals("got", get.obj);
        assertEquals(Arrays.asList("loaded 50", "finish"), post.events);
        assertEquals("posted", post.obj);
    }

    @Test
    public void anUnreachableServerEndsInTheNetworkErrorCode() throws Exception {
        String url = server.url("/a").toString();
        // The URL is taken while the server runs, and the server is then stopped so the connection
        // to that port fails.
        server.shutdown();

        Recorder callback = new Recorder();
        TestReqInternet.getInstance().doGet(url, callback);
        callback.await();

        // The failed connection is asserted to give flag 10 and still end with finish.
        assertEquals(Arrays.asList("loaded 10", "finish"), callback.events);
    }

    @Test
    public void downloadFileProgressSavesTheFileAndReportsProgress() throws Exception {
        byte[] data = new byte[50000];
        // Seeded so the bytes are the same on every run; 50000 bytes are enough to be read in
        // several chunks, which the progress count check relies on.
        new Random(1).nextBytes(data);
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        // The dl folder is not made here, so the download must create it when it is absent.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.bin");
        // Array slots are used because the lambda can only capture effectively final locals. Slot
        // 0 counts calls and slot 1 keeps the last bytesRead. Slot 2 holds contentLength on a done
        // call and -1 otherwise, so it equals the length only if the last call had done set.
        final long[] progress = new long[3];

        Recorder callback = new Recorder();
        UtilInternetFile.in().downloadFileProgress(server.url("/file.bin").toString(), file.getPath(), callback,
                (bytesRead, contentLength, done) -> {
                    progress[0]++;
                    progress[1] = bytesRead;
                    progress[2] = done ? contentLength : -1;
                });
        callback.await();

        // A finished download is asserted to report flag 90 and write the exact bytes.
        assertEquals(Arrays.asList("loaded 90", "finish"), callback.events);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertTrue(progress[0] > 1);
        assertEquals(data.length, progress[1]);
        assertEquals(data.length, progress[2]);
    }

    @Test
    public void cancelDownloadStopsTheDownloadOfThatUrl() throws Exception {
        // Both replies are identical, so it does not matter which of the two concurrent downloads
        // gets which.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50000])));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50000])));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/cancelled.bin");
        File later = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/later.bin");
        final String url = server.url("/cancelled.bin").toString();

        Recorder callback = new Recorder();
        // The listener cancels at the first progress report, while most of the 50000 bytes are
        // still unread.
        UtilInternetFile.in().downloadFileProgress(url, file.getPath(), callback,
                (bytesRead, contentLength, done) -> UtilInternetFile.in().cancelDownload(url));
        // a download started after it is neither the one cancelled nor cancelled with it
        Recorder laterCallback = new Recorder();
        UtilInternetFile.in().downloadFileProgress(server.url("/later.bin").toString(), later.getPath(), laterCallback,
                (bytesRead, contentLength, done) -> { });
        callback.await();
        laterCallback.await();

        // The cancelled download reports flag 89, ends with finish and leaves no file at its path.
        assertEquals(Arrays.asList("loaded 89", "finish"), callback.events);
        assertFalse(file.exists());
        assertEquals(Arrays.asList("loaded 90", "finish"), laterCallback.events);
        assertEquals(50000, later.length());
    }

    @Test
    public void anErrorStatusFailsTheDownloadAndSavesNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        // The 404 goes to the first download and the 500 to the second, because the first is
        // awaited before the second starts.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("server error"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/missing.bin");

        Recorder callback = new Recorder();
        UtilInternetFile.in().downloadFileProgress(server.url("/missing.bin").toString(), file.getPath(), callback,
                (bytesRead, contentLength, done) -> { });
        callback.await();
        Recorder other = new Recorder();
        new ReqInternetFile().downloadFileProgress(server.url("/missing.bin").toString(), file.getPath(), other,
                (bytesRead, contentLength, done) -> { });
        // Waits only for the first event instead of finish; the assertion below expects that
        // ReqInternetFile has reported loaded 10 and no finish by then.
        for (int i = 0; i < 1000 && other.events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("loaded 10", "finish"), callback.events);
        assertEquals(Arrays.asList("loaded 10"), other.events);
        assertFalse(file.exists());
    }

    @Test
    public void aProgressBodySentAgainOnARetryReachesTheNewRequest() throws Exception {
        // a 408 reply makes the client send the request, body and all, once more
        server.enqueue(new MockResponse().setResponseCode(408));
        server.enqueue(new MockResponse().setBody("ok"));
        final List<Long> written = new ArrayList<>();
        RequestBody body = ProgressHelper.addProgressRequestListener(RequestBody.create(MediaType.parse("text/plain"), "data"),
                (bytesWritten, contentLength, done) -> written.add(bytesWritten));

        // execute blocks until the retried call has its reply, so written is complete when it
        // returns; close releases that reply.
        new OkHttpClient().newCall(new Request.Builder().url(server.url("/a")).post(body).build()).execute().close();

        // Each attempt gives one report for the 4 bytes of "data". The second report is 4 rather
        // than 8, so the count starts again for the resent body.
        assertEquals(Arrays.asList(4L, 4L), written);
        assertEquals("data", server.takeRequest().getBody().readUtf8());
        assertEquals("data", server.takeRequest().getBody().readUtf8());
    }
}
