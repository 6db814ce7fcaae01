/*
 * Checks the privacy dialog flow of PrivacyManager on a Robolectric activity: the dialog title,
 * what the agree and disagree buttons do, and the follow-up prompt that leads back to the privacy
 * dialog. Each test starts with a fresh activity and manager whose two listeners append to calls,
 * so the string shows which listener fired and how often. Dialogs are found through
 * ShadowDialog.getLatestDialog, so the one shown last is the one inspected. The main looper is
 * idled after each click so posted work has run before the checks.
 */
package com.rendavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private Activity activity;
    private PrivacyManager manager;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault_Light);
        manager = new PrivacyManager(activity);
        manager.setPositiveClickListener(() -> calls.append("positive;"));
        manager.setNegativeClickListener(() -> calls.append("negative;"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void agreeStoresHideAndCallsTheListener() {
        manager.showPrivacyDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected title is the app label followed by a fixed suffix, so the label is read
        // from the package manager instead of being written into the test.
        String appName = activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString();
        assertEquals(appName + "隐私政策", text(dialog, R.id.title));

        dialog.findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("positive;", calls.toString());
        // Agreeing stores "2" under the key hide in the privacyConf preferences; the disagree test
        // checks that the same key stays absent.
        assertEquals("2", activity.getSharedPreferences("privacyConf", Context.MODE_PRIVATE).getString("hide", null));
    }

    @Test
    public void disagreeCallsTheNegativeListenerAndTheNegativeDialogShowsThePrivacyDialogAgain() {
        manager.showPrivacyDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.negative_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("negative;", calls.toString());
        assertFalse(first.isShowing());
        assertNull(activity.getSharedPreferences("privacyConf", Context.MODE_PRIVATE).getString("hide", null));

        // The negative listener set in setUp only records the call, so the test shows the
        // follow-up prompt itself before pressing its next button.
        manager.showNegativeDialog(activity);
        Dialog negative = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(negative, R.id.title));
        negative.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog again = ShadowDialog.getLatestDialog();
        // assertNotSame shows that the next button opened a new privacy dialog rather than leaving
        // the prompt as the latest one.
        assertNotSame(negative, again);
        assertTrue(again.isShowing());
        assertTrue(text(again, R.id.title).endsWith("隐私政策"));
    }
}
