/*
 * Full-screen dialog with one text field that collects input and hands it to caller callbacks. The
 * constructor inflates the layout. onCreate runs on the first show; it stretches the window, finds
 * the field, installs two character filters and routes taps on the panel, cancel and confirm views
 * to onClick. show then asks the soft keyboard to open for the field. On confirm the text passes
 * through the optional validator and, if accepted, goes to the confirm callback; cancel runs its
 * callback and then closes the dialog.
 */
package com.sysaro.customer.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sysaro.customer.R;

public class InputDialog extends AppCompatDialog implements View.OnClickListener{

    /**
     * Null until onCreate assigns it, which happens inside the first show.
     */
    public EditText inputView;
    public OnCheckResultCallback checkResultCallback;
    public OnCancelCallback cancelCallback;
    public OnSureCallback sureCallback;

    @Override
    public void show() {
        // super.show runs onCreate on the first show, and onCreate sets inputView, so the field is
        // read only after this call.
        super.show();
        Context context = getContext();
        EditText editText = inputView;
        if (context != null && editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public InputDialog(Context context){
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_input_layout, null);
        rootView.setLayoutParams(layoutParams);
        setContentView(rootView, layoutParams);
        setCancelable(true);
        rootView.setOnClickListener(view -> cancel());
    }

    public InputDialog setCheckResultCallback(OnCheckResultCallback callback) {
        checkResultCallback = callback;
        return this;
    }

    public InputDialog setSureCallback(OnSureCallback callback) {
        sureCallback = callback;
        return this;
    }

    /**
     * Returns true for any char outside the listed ranges. For example, 'A' (0x41) lies in
     * 0x20–0xD7FF and is kept, while 0x0B and any surrogate half 0xD800–0xDFFF lie in none of them
     * and count as invalid.
     */
    public boolean isInvalidChar(char c) {
        return !(c == 0x0000 ||
                (c >= 0x0009 && c <= 0x000A) ||
                c == 0x000D ||
                (c >= 0x0020 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x010000 && c <= 0x10FFFF));
    }

    public InputFilter createInvalidCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isInvalidChar(codePoint)) {
                        buffer.append(codePoint);
                    }
                }
                // Spanned input with nothing filtered out is returned as a SpannableString so span
                // styling from the source carries over.
                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);

                    return sp;
                } else {
                    return buffer;
                }
            }
        };
    }

    /**
     * Surrogate halves (emoji outside the BMP) and other symbols such as U+2605 are treated as
     * emoji and removed by createEmojiFilter.
     */
    public boolean isEmojiChar(char codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.SURROGATE || type == Character.OTHER_SYMBOL;
    }

    /**
     * Same shape as createInvalidCharFilter, but drops the chars that isEmojiChar flags, so "a★b"
     * comes back as the plain "ab".
     */
    public InputFilter createEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                StringBuffer buffer = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isEmojiChar(codePoint)) {
                        buffer.append(codePoint);
                    }
                }
                if (source instanceof Spanned && buffer.length() == end - start) {
                    SpannableString sp = new SpannableString(buffer);
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);

                    return sp;
                } else {
                    return buffer;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Cancel notifies cancelCallback first and then closes the dialog.
        if (id == R.id.cancel) {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            cancel();
        } else if (id == R.id.sure) {
            String text = inputView.getText().toString();
            // A missing validator accepts everything, and a false from validate drops the tap
            // silently. Accepted text goes to sureCallback, but the dialog stays open, so closing
            // it is left to the caller.
            if (checkResultCallback == null || checkResultCallback.validate(text)) {
                if (sureCallback != null) {
                    sureCallback.onSure(text);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        inputView = findViewById(R.id.input);
        // Filters run in array order, each receiving the previous one's output, so the emoji
        // filter sees text already stripped of invalid chars.
        InputFilter filter[] = {createInvalidCharFilter(), createEmojiFilter()};

        inputView.setFilters(filter);

        // A click listener on the panel makes it consume taps, so touches inside the panel never
        // fall through to the root view's cancel listener.
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
    }

    /**
     * Return true to let the confirmed text reach OnSureCallback; returning false blocks it.
     */
    public interface OnCheckResultCallback {
        boolean validate(String str);
    }

    public interface OnCancelCallback {
        void onCancel();
    }

    public interface OnSureCallback {
        void onSure(String str);
    }
}
