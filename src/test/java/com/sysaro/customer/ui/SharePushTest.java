/*
 * Checks sharing to WeChat, WeChat's return into the app, and push registration, all inside
 * Robolectric. WeChat counts as present only after installWechat registers its package with the
 * shadow package manager. Each share is read back as the next activity started through the
 * application, and toWechat flattens that intent into "screen|subject|text" so one string
 * comparison covers it. Shares are triggered from the share dialog on the my tab, from a shop
 * page's "share" bridge message, and from WechatPlatform directly. The push test compares the
 * registration id saved at app start with the one MobPushHelper saves after a vendor plugin has
 * registered.
 */
package com.sysaro.customer.ui;

import static com.sysaro.customer.ui.OrdersTest.frame;
import static com.sysaro.customer.ui.OrdersTest.until;
import static com.sysaro.customer.ui.WebShopTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.plugins.oppo.OppoPushPlugin;
import com.sysaro.customer.R;
import com.sysaro.customer.third.mob.mobpush.MobPushHelper;
import com.sysaro.customer.third.mob.share.platform.WechatPlatform;
import com.sysaro.customer.ui.activity.MainActivity;
import com.sysaro.customer.ui.activity.SplashActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.fragment.WebviewFragment;
import com.sysaro.customer.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import xh.basic.tool.UtilFile;

/** Sharing to WeChat (another program, package com.tencent.mm), WeChat's entry, and push. */
@RunWith(RobolectricTestRunner.class)
public class SharePushTest {
    private Application app;
    /**
     * Blank activity used only as the context for start methods.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the package name is registered, and that is enough for the app to see WeChat as
     * installed. Until this runs, a share must start nothing.
     */
    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** What WeChat was handed: its screen, subject and text. */
    private String toWechat() {
        // A null here means nothing was shared, and the next line then throws.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The short class name is relative to the package, as in ".ui.tools.ShareImgUI". The text
        // part holds several lines, and its last line is an image path or URL.
        return share.getComponent().getShortClassName() + "|" + share.getStringExtra(Intent.EXTRA_SUBJECT)
                + "|" + share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSheetHandsTitleTextImageAndLinkToWechatFriendOrMomentsOnlyWhenInstalled() throws Exception {
        MainActivity.start(host);
        // The main screen is built from the intent MainActivity.start queued, as Android would
        // build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Index 3 is the my tab, whose view holds the share menu.
        main.navigationView.setSelectedPos(3);
        until(() -> main.myFragment.getView() != null);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The activities queued while opening the main screen were drained just above, so each
        // read in the loop sees only what that share started. Rounds 0 and 1 use the friend item
        // and round 2 uses the moments item.
        int[] items = {R.id.item_share_wechat, R.id.item_share_wechat, R.id.item_share_wechat_comments};
        String[] screens = {null, ".ui.tools.ShareImgUI", ".ui.tools.ShareToTimeLineUI"};
        for (int i = 0; i < items.length; i++) {
            // WeChat is installed only from round 1 on, so round 0 checks that sharing without
            // WeChat starts no activity.
            if (i == 1) installWechat();
            main.myFragment.getView().findViewById(R.id.menu_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(items[i]).performClick();
            // frame is called before reading, so the share that the click set off has been queued
            // by then.
            frame();
            if (screens[i] == null) {
                assertNull(shadowOf(app).getNextStartedActivity());
                continue;
            }
            String shared = toWechat();
            // For round 1 the expected start is ".ui.tools.ShareImgUI|甜点小铺|甜点小铺\n" followed by the
            // download link, a newline and then an image path.
            assertTrue(shared, shared.startsWith(screens[i] + "|甜点小铺|甜点小铺\nhttps://m.dessertshop.example/download/download/app\n"));
            // The text after the last newline must name an existing file, so the image is on disk
            // before WeChat receives it.
            assertTrue(shared, new File(shared.substring(shared.lastIndexOf('\n') + 1)).isFile());
        }

        // No image is given here, only fallbackImageResId, yet the shared path must still be an
        // existing file.
        WechatPlatform fallback = new WechatPlatform(app);
        fallback.fallbackImageResId = R.mipmap.ic_launcher;
        fallback.setTitle("甜点小铺").setSiteUrl("https://shop.example").share();
        frame();
        String shared = toWechat();
        assertTrue(shared, new File(shared.substring(shared.lastIndexOf('\n') + 1)).isFile());
    }

    @Test
    public void shareEventOfAShopPageGoesToWechatAndWechatOpensTheApp() throws Exception {
        installWechat();
        WebActivity.start(host, "https://shop.example/goods");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebviewFragment web = (WebviewFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The share payload's title becomes the subject, and desc, link and imgUrl become the
        // text, one per line, in that order.
        page(web.browser, "share", "{\"title\":\"有机大米\",\"desc\":\"5kg 袋装\",\"imgUrl\":\"https://img.example/rice.png\",\"link\":\"https://shop.example/goods\"}");
        assertEquals(".ui.tools.ShareImgUI|有机大米|5kg 袋装\nhttps://shop.example/goods\nhttps://img.example/rice.png", toWechat());

        // Extras "wx_command" 3 and "wx_media_type" "appextend" are what the entry reads. With
        // them it must start SplashActivity and finish itself.
        Intent fromWechat = new Intent(app, WXEntryActivity.class).putExtra("wx_command", 3).putExtra("wx_media_type", "appextend");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aRegistrationIdIsKeptAtStartAndAVendorChannelsIdAtTheNextStart() throws Exception {
        // App start must already have saved a non-empty registration id under this preference key.
        String started = (String) UtilFile.loadShared(app, "sharepreference_mob_config", "key_mob_push_registration_id");
        assertTrue(started != null && !started.isEmpty());

        // Registering through the plugin, with an alias and tags, must change the id that MobPush
        // reports.
        OppoPushPlugin plugin = new OppoPushPlugin();
        plugin.registerPush();
        plugin.setAlias("user-42");
        plugin.setTags("vip,shanghai");
        frame();
        String[] id = new String[1];
        // id[0] is read right after this call, so the callback must have run by then.
        MobPush.getRegistrationId(result -> id[0] = result);
        assertTrue(!started.equals(id[0]));
        // registerPush must replace the saved id with the newly reported one.
        MobPushHelper.getInstance().registerPush(app);
        assertEquals(id[0], UtilFile.loadShared(app, "sharepreference_mob_config", "key_mob_push_registration_id"));
    }
}
