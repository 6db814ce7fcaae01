/*
 * Checks that UTDevice.getUtdid returns a 24-character id other than the all-f value, and returns
 * the same id on a second call with the same context.
 */
package com.ut.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UTDeviceTest {

    @Test
    public void theIdIsMadeOnceAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        String id = UTDevice.getUtdid(context);

        assertEquals(24, id.length());
        assertNotEquals("ffffffffffffffffffffffff", id);
        assertEquals(id, UTDevice.getUtdid(context));
    }
}
