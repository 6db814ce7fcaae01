/*
 * Drives DownLoad with its notification against a MockWebServer and checks the saved file and the
 * notification on success and on failure. The notification check reads the text and the intent a
 * click would start. It also checks the texts and the timer-driven progress of
 * CustomProgressDialog.
 */
package com.download.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.download.container.DownloadCallBack;
import com.garretix.download.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTest {
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by the callback and null until the download ends; download() polls on it.
     */
    private String result;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download(Context context, String url, String dir) throws Exception {
        DownLoad downLoad = new DownLoad(context);
        // The notification is shown before the download starts, so there is one to read whether
        // the download succeeds or fails.
        downLoad.showNotification("ticker", "Sysaro", "Sysaro新版", 0, false);
        downLoad.download(url, dir, "app.apk", true, new DownloadCallBack() {
            @Override
            public void onSuccess(File f) {
                result = "success " + f.getPath();
            }

            @Override
            public void onFailure(String errorMsg) {
                result = "failure";
            }
        });
        // This polls for about ten seconds at most, idling the main looper so the callbacks posted
        // there can set result.
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The notification's text "content" and the intent its click starts. */
    private String notificationText(Intent[] clickIntent) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is read. Its contentIntent's saved intent is what a click
        // would start, and its RemoteViews are inflated into a throwaway FrameLayout to read
        // R.id.content.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        clickIntent[0] = shadowOf(notification.contentIntent).getSavedIntent();
        TextView content = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.content);
        return content.getText().toString();
    }

    @Test
    public void downloadSavesFileAndUpdatesNotification() throws Exception {
        server.enqueue(new MockResponse().setBody("apk bytes"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trailing slash is needed because the expected path is built as dir + "app.apk".
        String dir = new File(Environment.getExternalStorageDirectory(), "garretix").getPath() + "/";

        download(activity, server.url("/app.apk").toString(), dir);

        assertEquals("success " + dir + "app.apk", result);
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(dir, "app.apk").toPath()), "UTF-8"));
        Intent[] click = new Intent[1];
        assertEquals("下载完成", notificationText(click));
        assertTrue(click[0].getBooleanExtra("isDownOk", false));
        Uri uri = click[0].getParcelableExtra("uri");
        // On success the click intent carries isDownOk and a uri under the authority the app
        // declares in resources.
        assertEquals(app.getString(R.string.download_provider_authorities), uri.getAuthority());
    }

    @Test
    public void unreachableUrlFails() throws Exception {
        // Starting and then shutting down the server yields a URL on a closed loopback port, so
        // the connection is refused.
        server.start();
        String url = server.url("/app.apk").toString();
        server.shutdown();

        // The application context is used here, not an activity.
        download(app, url, app.getCacheDir().getPath() + "/");

        assertEquals("failure", result);
        Intent[] click = new Intent[1];
        assertEquals("下载失败", notificationText(click));
        // On failure the click intent carries isFail, the extra NotificationClick answers with a
        // toast.
        assertTrue(click[0].getBooleanExtra("isFail", false));
    }

    @Test
    public void progressDialogShowsMessageAndProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog dialog = new CustomProgressDialog(activity);
        dialog.updateMessage("下载");
        dialog.show();
        dialog.startProgressTimer();
        // One simulated second of the progress timer is expected to reach 3, in both the text and
        // the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals("正在下载,请稍候", dialog.messageView.getText().toString());
        assertEquals("后台自动下载", dialog.backstageView.getText().toString());
        assertEquals("3%", dialog.progressText.getText().toString());
        assertEquals(3, dialog.progressBar.getProgress());
    }
}
