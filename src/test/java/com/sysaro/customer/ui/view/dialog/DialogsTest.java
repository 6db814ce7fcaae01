package com.sysaro.customer.ui.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.sysaro.customer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void bottomDialogRunsTheButtonsListenerAndCloses() {
        BottomDialog dialog = new BottomDialog(activity)
                .addButton("拍照", v -> calls.add("photo"))
                .addButton("相册", v -> calls.add("album"));
        dialog.show();
        assertEquals(3, dialog.contentLayout.getChildCount());

        dialog.contentLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("album"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogDropsInvalidAndEmojiCharactersAndHandsTheTextOn() {
        InputDialog dialog = new InputDialog(activity).setCheckResultCallback(s -> !s.isEmpty()).setSureCallback(calls::add);
        dialog.show();
        dialog.inputView.setText("名\uD83D\uDE00a\u2605\uFFFE");
        assertEquals("名a", dialog.inputView.getText().toString());

        dialog.findViewById(R.id.sure).performClick();
        dialog.inputView.setText("");
        dialog.findViewById(R.id.sure).performClick();
        assertEquals(Arrays.asList("名a"), calls);
        assertTrue(dialog.isShowing());

        dialog.inputView.setText("a, b-c@d.e ¥1\u2605\u0001f");
        assertEquals("a, b-c@d.e ¥1f", dialog.inputView.getText().toString());
        SpannableString styled = new SpannableString("x\u2605y");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        dialog.inputView.setText(styled);
        assertEquals("xy", dialog.inputView.getText().toString());
    }
}
