/*
 * Checks that UtilFile's shared-preference helpers store values under a file name and key and read
 * them back, whether saved one at a time or from a map. It also checks that a key never saved, or
 * one saved as null, reads back as an empty string.
 */
package xh.basic.tool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilFileTest {

    @Test
    public void sharedValuesRoundTripAndMissingOrRemovedKeysReadAsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        UtilFile.saveShared(context, "login", "lastPhone", "13800000000");
        UtilFile.saveShared(context, "YZ", Collections.singletonMap("access_token", "t1"));

        assertEquals("13800000000", UtilFile.loadShared(context, "login", "lastPhone"));
        assertEquals("t1", UtilFile.loadShared(context, "YZ", "access_token"));
        assertEquals("", UtilFile.loadShared(context, "login", "missing"));

        // Saving null is asserted to read back exactly like a key that was never saved.
        UtilFile.saveShared(context, "login", "lastPhone", null);
        assertEquals("", UtilFile.loadShared(context, "login", "lastPhone"));
    }
}
