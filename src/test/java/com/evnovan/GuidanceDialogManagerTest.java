/*
 * Feeds update, diversion and comment configs to GuidanceDialogManager.showGuidance through
 * IDataPresenter. It checks whether a dialog appears, what it says, and the counters, versions,
 * keys and last-show times kept in the SharedPreferences files lib_updateConf, lib_diversionConf
 * and lib_commentConf. These preferences last across the calls of one test, so each test depends
 * on the order of its show() calls. A dialog counts as shown only if the shown-dialog count grew
 * during that call.
 */
package com.evnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuidanceDialogManagerTest {
    /**
     * The content object every config shares: the title, message and button texts the dialog must
     * display.
     */
    private static final String CONTENT = "'content':{'title':'发现新版本','message':'修复已知问题','confirm':'立即更新','cancel':'以后再说'}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MockWebServer server = new MockWebServer();

    /** FileProvider keeps each authority's root (one test's external storage) in a static cache. */
    @Before
    public void clearFileProviderCache() throws Exception {
        // The private sCache field of the support FileProvider is cleared by reflection, both
        // before and after each test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        clearFileProviderCache();
    }

    /** Runs showGuidance with the three configs (single quotes stand for JSON's double quotes); returns the dialog it showed. */
    private Dialog show(final String update, final String diversion, final String comment) {
        // ShadowDialog.getLatestDialog keeps returning earlier dialogs, so only a grown count
        // means this call showed one.
        int before = ShadowDialog.getShownDialogs().size();
        new GuidanceDialogManager().showGuidance(activity, new IDataPresenter() {
            public String getUpdateConfig() { return json(update); }
            public String getDiversionConfig() { return json(diversion); }
            public String getCommentConfig() { return json(comment); }
        });
        // Idling runs work posted to the main thread before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null;
    }

    private static String json(String config) {
        // A null config stays null, meaning that config is absent.
        return config == null ? null : config.replace('\'', '"');
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Moves the last show of a dialog back beyond a 60 minute interval. */
    private void intervalPassed(String prefsName) {
        // Stored as milliseconds in a string, 61 minutes back, which is just past a
        // showTimeInterval of "60".
        prefs(prefsName).edit().putString("lastShowTime", String.valueOf(System.currentTimeMillis() - 61 * 60 * 1000)).apply();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void forceUpdateShowsNonCancelableDialogAndDownloadsApk() throws Exception {
        server.enqueue(new MockResponse().setBody("apk bytes"));
        String url = server.url("/customer-2.0.0.apk").toString();
        // With force "2" the dialog cannot be cancelled, and its confirm button downloads the url.
        Dialog dialog = show("{'isShow':'2','force':'2','differenceNum':'0'," + CONTENT
                + ",'lineVersion':'2.0.0','url':'" + url + "','name':'customer-2.0.0'}", null, null);

        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("发现新版本", text(dialog, R.id.dialog_title));
        assertEquals("修复已知问题", text(dialog, R.id.dialog_content));
        assertEquals("以后再说", text(dialog, R.id.dialog_cancel));
        dialog.findViewById(R.id.dialog_sure).performClick();

        // takeRequest blocks until the download request reaches the server.
        assertEquals("/customer-2.0.0.apk", server.takeRequest().getPath());
        Application app = RuntimeEnvironment.getApplication();
        Intent install = null;
        // This polls for about five seconds at most for the install intent, which the application
        // context starts once the file is saved.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data's last path segment must equal the config's name.
        assertEquals("customer-2.0.0", install.getData().getLastPathSegment());
    }

    @Test
    public void updateShowsUpToShowNumPerLineVersion() {
        String update = "{'isShow':'2','showNum':'2','force':'1','differenceNum':'1'," + CONTENT + ",'lineVersion':'2.0.0'}";
        // With showNum "2", two calls show a dialog, the counter reaches "2" and the third call
        // shows nothing.
        assertNotNull(show(update, null, null));
        assertNotNull(show(update, null, null));
        assertEquals("2", prefs("lib_updateConf").getString("update_show_num", ""));
        assertNull(show(update, null, null));

        // A new lineVersion records line_ver and starts the count again at "1".
        assertNotNull(show(update.replace("2.0.0", "2.0.1"), null, null));
        assertEquals("2.0.1", prefs("lib_updateConf").getString("line_ver", ""));
        assertEquals("1", prefs("lib_updateConf").getString("update_show_num", ""));
    }

    @Test
    public void diversionShowsForMissingAppAfterIntervalAndRotatesKey() {
        String diversion = "{'isShow':'2','showNum':'5','showTimeInterval':'60'," + CONTENT + ",'diversionArray':["
                + "{'url':'k1','packageName':'partner','diversionKey':'com.example.partner','name':'http://127.0.0.1/partner.apk'},"
                + "{'url':'k2','packageName':'other','diversionKey':'com.example.other','name':'http://127.0.0.1/other.apk'}]}";
        // With both listed packages installed, no dialog appears.
        for (String pkg : new String[]{"com.example.partner", "com.example.other"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertNull(show(null, diversion, null));

        // With one package missing the dialog shows. firstKey takes the first entry's url and
        // nextKeyIndex is "0", and a second call within 60 minutes shows nothing.
        shadowOf(activity.getPackageManager()).removePackage("com.example.other");
        assertNotNull(show(null, diversion, null));
        assertEquals("k1", prefs("lib_diversionConf").getString("firstKey", ""));
        assertEquals("0", prefs("lib_diversionConf").getString("nextKeyIndex", ""));
        assertNull(show(null, diversion, null));

        intervalPassed("lib_diversionConf");
        // Each passed interval shows the dialog again and moves nextKeyIndex through the two
        // entries, 0 → 1 → 0.
        assertNotNull(show(null, diversion, null));
        assertEquals("1", prefs("lib_diversionConf").getString("nextKeyIndex", ""));
        intervalPassed("lib_diversionConf");
        assertNotNull(show(null, diversion, null));
        assertEquals("0", prefs("lib_diversionConf").getString("nextKeyIndex", ""));
    }

    @Test
    public void goodCommentKeepsShowNumAndIntervalAndOpensMarket() {
        String comment = "{'isShow':'2','showTimeInterval':'60','skShowNum':'1','showNum':'2','isSKShow':'1'," + CONTENT + "}";
        Dialog dialog = show(null, null, comment);
        // Confirming opens the market details page for the app's own package.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(show(null, null, comment));

        intervalPassed("lib_commentConf");
        // After one interval the dialog shows again; after the next it does not, since showNum "2"
        // has been reached.
        assertNotNull(show(null, null, comment));
        intervalPassed("lib_commentConf");
        assertNull(show(null, null, comment));
    }

    @Test
    public void emptyOrUnparsableConfigsShowNothing() {
        // Empty strings and text that is not JSON must both show nothing.
        assertNull(show("", "", ""));
        assertNull(show("{oops", "not json", "["));
    }
}
