/*
 * Tests the push plugin under Robolectric by calling its registration and tag methods and then
 * checking the messages it writes under the MobPush log tag. Each test first builds a plugin with
 * plugin(), which writes the key and secret into the application metadata held by the shadow
 * package manager before constructing the plugin. Each test then calls registerPush before
 * anything else. Finally it reads the messages with log(), which drains the main looper first so
 * work the plugin posted there has logged.
 */
package com.mob.pushsdk.plugins.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.mob.pushsdk.MobPush;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OppoPushPluginTest {

    /**
     * Puts both values into the metadata of the package info kept by the shadow package manager,
     * so later lookups of this app's application info see them; a null argument is stored as a
     * null string entry in the bundle.
     */
    private static OppoPushPlugin plugin(String appKey, String appSecret) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.mob.push.oppo.appkey", appKey);
        metaData.putString("com.mob.push.oppo.appsecret", appSecret);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        return new OppoPushPlugin();
    }

    private static List<String> log() {
        // Idles the main looper before reading, because messages from callbacks posted there would
        // otherwise not be logged yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobPush")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void registerWithTheManifestKeysReportsTheRegistrationIdToMobPush() {
        plugin("oppo-key", "oppo-secret").registerPush();
        List<String> log = log();

        String[] id = new String[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals; the assertion needs the id to have arrived by the time
        // getRegistrationId returns.
        MobPush.getRegistrationId(result -> id[0] = result);
        assertNotNull(id[0]);
        assertTrue(log.contains("MobPush-OPPO register id:" + id[0]));
        assertTrue(log.contains("[OPPO] channel rigister successful."));
    }

    @Test
    public void registerWithoutASecretFails() {
        plugin("oppo-key", null).registerPush();
        assertTrue(log().contains("[OPPO] channel rigister failure."));
    }

    @Test
    public void commaSeparatedTagsAreSplitButSeveralArgumentsAreNot() {
        OppoPushPlugin plugin = plugin("oppo-key", "oppo-secret");
        plugin.registerPush();
        plugin.setTags("a,b");
        plugin.setTags("c");
        // One argument that contains commas is split into separate tags, while several arguments
        // are kept as given, so "f,g" stays a single tag next to "h".
        plugin.unsetTags2("d,e");
        plugin.unsetTags2("f,g", "h");
        List<String> log = log();

        // Four calls must give exactly four tag lines: one per call, none repeated and none
        // dropped.
        assertEquals(4, log.stream().filter(m -> m.contains("Tags :")).count());
        assertTrue(log.contains("MobPush-OPPO setTags :[a, b]"));
        assertTrue(log.contains("MobPush-OPPO setTags :[c]"));
        assertTrue(log.contains("MobPush-OPPO unsetTags :[d, e]"));
        assertTrue(log.contains("MobPush-OPPO unsetTags :[f,g, h]"));
    }
}
