/*
 * Drives the user screens of UserActivity under Robolectric against a BackendServer listening on
 * the port of API.base. Each test calls open, which launches the screen exactly as
 * UserActivity.start does and returns the fragment it hosts. The test then clicks through the
 * screen with click and choose, and both of these drain the main looper. Results that come back
 * after network or disk work are checked with await and a condition. tearDown destroys the opened
 * screen, stops the server and clears the stored login, so every test must call open.
 */
package com.sysaro.customer.ui.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sysaro.customer.ui.fragment.login.LoginScreensTest.await;
import static com.sysaro.customer.ui.fragment.login.LoginScreensTest.login;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.ui.activity.UserActivity;
import com.sysaro.customer.ui.view.datepicker.CalendarSelector;
import com.sysaro.customer.ui.view.dialog.BottomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.BackendServer;
import xh.basic.tool.UtilFile;

/** Settings and personal info, opened as the "my" tab opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private Activity host;
    private ActivityController<UserActivity> controller;
    private UserActivity screen;

    @Before
    public void setUp() throws Exception {
        // The server takes the port parsed from API.base, so the app's requests reach it.
        BackendServer.start(new URL(API.base).getPort());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        BackendServer.stop();
        // Clearing the login keeps a signed-in user from carrying over into the next test.
        LoginHelper.clearLogin(App.instance);
    }

    @SuppressWarnings("unchecked")
    private <T> T open(String type) {
        UserActivity.start(host, type);
        // Replaying the intent that start left on the host gives the screen the same extras the
        // app would pass.
        controller = Robolectric.buildActivity(UserActivity.class, shadowOf(host).getNextStartedActivity());
        screen = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked cast: the caller's type must match the fragment that this screen type puts in
        // fragment_container, or the assignment throws ClassCastException.
        return (T) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted, such as showing a dialog, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the n-th button of the bottom sheet that is showing. */
    private void choose(int n) {
        // Buttons sit at even child indices. With two buttons the layout holds three children and
        // the second button is child 2, so n=1 clicks child 2.
        click(((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.content_layout)).getChildAt(2 * n));
    }

    private static JSONObject backendUser() throws Exception {
        // The tests treat the first user in the server's data as the one login signs in, and they
        // read its stored fields after each edit.
        return BackendServer.data.getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void settingsShowTheUserAndCacheClearItAndLogOut() throws Exception {
        // Glide and its disk cache are set up once per JVM, in the storage of the first test using them
        for (Field once : new Field[]{Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            // Clearing both static fields makes Glide rebuild on first use with this test's
            // storage, so it sees the cache file written below.
            once.setAccessible(true);
            once.set(null, null);
        }
        File cache = new File(UtilFile.getSDDir() + "cache/");
        cache.mkdirs();
        // 1572864 bytes is 1.5 x 1024 x 1024, so the settings screen must report 1.5MB.
        Files.write(new File(cache, "image.0").toPath(), new byte[1572864]);
        SettingFragment settings = open("setting");
        assertEquals("1.5MB", settings.cacheSize.getText().toString());
        // Before login the logout row is hidden, and feedback leads to the login screen instead of
        // the web page.
        assertEquals(View.GONE, settings.logoutContainer.getVisibility());
        click(settings.rootView.findViewById(R.id.feedback));
        assertEquals(".ui.activity.LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());

        login();
        assertEquals("小明", settings.userName.getText().toString());
        click(settings.rootView.findViewById(R.id.clean_cache));
        // Clearing runs asynchronously, so the test waits for the file to disappear instead of
        // asserting at once.
        await(() -> !new File(cache, "image.0").exists());
        click(settings.rootView.findViewById(R.id.feedback));
        assertEquals(".ui.activity.WebActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        click(settings.rootView.findViewById(R.id.logout));
        // Logging out finishes the activity, and only once it is finishing is the login expected
        // to be gone.
        await(screen::isFinishing);
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void settingsReadTheCacheSizeUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // Under a German default locale the size must still read 0.0MB with a dot. The finally
        // block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0.0MB", this.<SettingFragment>open("setting").cacheSize.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void birthdayPickerOpensWithoutAUser() {
        // No login happens here, so the picker must open with no current user.
        UserInfoFragment info = open("userInfo");
        click(info.rootView.findViewById(R.id.user_birthday_layout));
        assertTrue(shadowOf(App.instance).getLatestPopupWindow() instanceof CalendarSelector);
    }

    @Test
    public void personalInfoChangesNicknameSexAndBirthday() throws Exception {
        login();
        UserInfoFragment info = open("userInfo");
        // The masked phone, the sex and the birthday come from the server's data for the logged-in
        // user.
        assertEquals("138****0001", info.userPhone.getText().toString());
        assertEquals("男", info.userSex.getText().toString());
        assertEquals("5-20", info.userBirthday.getText().toString());

        click(info.rootView.findViewById(R.id.user_name_layout));
        // The nickname editor is the latest dialog. After confirming, the new name shows
        // asynchronously and the dialog has closed.
        AppCompatDialog input = (AppCompatDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("阿明");
        click(input.findViewById(R.id.sure));
        await(() -> "阿明".equals(info.userName.getText().toString()));
        assertFalse(input.isShowing());

        click(info.rootView.findViewById(R.id.user_sex_layout));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        choose(1);
        await(() -> "女".equals(info.userSex.getText().toString()));
        // The second option of the sheet is stored on the server as the string 3.
        assertEquals("3", backendUser().getString("sex"));

        click(info.rootView.findViewById(R.id.user_birthday_layout));
        CalendarSelector calendar = (CalendarSelector) shadowOf(App.instance).getLatestPopupWindow();
        // Confirming in lunar mode shows the lunar label. The server keeps the solar 1990-05-20,
        // and the user's birth type becomes 2 once the update returns.
        calendar.lunarButton.performClick();
        calendar.sureView.performClick();
        assertEquals("四月 廿六", info.userBirthday.getText().toString());
        await(() -> "2".equals(LoginHelper.currentUser.getBirthType()));
        assertEquals("1990-05-20", backendUser().getString("birthday"));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        login();
        UserInfoFragment info = open("userInfo");
        File picked = new File(screen.getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", picked);
        // Storage permissions are granted but the camera is not, so the camera option must request
        // permission, and a denial for request code 10001 must show an AlertDialog.
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(info.rootView.findViewById(R.id.user_image_layout));
        choose(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        info.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        click(info.rootView.findViewById(R.id.user_image_layout));
        choose(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the file to ACTION_PICK runs the crop and the upload. The user's avatar then
        // holds a URL containing /files/ that matches the server's imgUrl.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> LoginHelper.currentUser.getAvatar().contains("/files/"));
        assertEquals(LoginHelper.currentUser.getAvatar(), backendUser().getString("imgUrl"));
    }
}
