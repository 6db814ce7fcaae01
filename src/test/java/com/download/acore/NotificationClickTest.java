/*
 * Checks that NotificationClick started with isFail true shows the single toast "下载失败", starts no
 * other activity and finishes itself.
 */
package com.download.acore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

    @Test
    public void failedDownloadOnlyToasts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationClick.class)
                .putExtra("isFail", true);
        // Only create() is run, so the toast and the finish must both happen in onCreate.
        NotificationClick activity = Robolectric.buildActivity(NotificationClick.class, intent).create().get();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
