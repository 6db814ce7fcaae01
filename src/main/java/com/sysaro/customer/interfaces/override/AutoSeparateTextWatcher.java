/*
 * Formats EditText input by dropping typed separators and re-inserting one after each configured
 * group of characters. separate builds the formatted string. afterTextChanged truncates it to
 * maxLength, writes it back, and shifts the cursor by the separators added or removed before it.
 * textBuffer and editText must be non-null before the watcher is attached.
 */
package com.sysaro.customer.interfaces.override;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 自动分割文本
 */
public class AutoSeparateTextWatcher implements TextWatcher {

    /**
     * Holds the last formatted text, so the watcher's own setText is recognised and skipped.
     */
    public StringBuffer textBuffer;

    public EditText editText;
    public char separator;
    public int maxLength;
    public int[] groupSizes;

    /**
     * With groups {3,4,4} and ' ', a separator is added when the buffer length hits 3+0 and then
     * 7+1. "13812345678" becomes "138 1234 5678", and characters past the last group get none.
     */
    public static String separate(CharSequence charSequence, int[] groupSizes, char separator) {
        StringBuffer textBuffer = new StringBuffer();
        int length = charSequence.length();
        for (int i = 0;i < length;i++) {
            char c = charSequence.charAt(i);
            if (c != separator) {
                textBuffer.append(c);
            }

            // No separator follows the last input char, so "138" stays "138" instead of becoming
            // "138 ".
            if (i == length - 1) continue;

            int textBufferLen = textBuffer.length();
            boolean atGroupEnd = false;
            if (groupSizes != null) {
                int n = 0;
                for (int j = 0;j < groupSizes.length;j++) {
                    n += groupSizes[j];
                    if (textBufferLen == n + j) {
                        atGroupEnd = true;
                        break;
                    }
                }
            }

            if (atGroupEnd) {
                textBuffer.append(separator);
            }
        }
        return textBuffer.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 避免递归调用
        if (TextUtils.equals(s, textBuffer)) return;

        textBuffer.delete(0, textBuffer.length());

        // 追加分隔符
        textBuffer.append(separate(s, groupSizes, separator));

        // maxLength counts separators, so 13 keeps "138 1234 5678" whole.
        textBuffer.delete(maxLength > textBuffer.length() ? textBuffer.length() : maxLength, textBuffer.length());

        // 插入的光标位置
        int cursorIndex = editText.getSelectionStart();
        // 光标的相对位移
        int offset = 0;
        // Only positions before the cursor count. Typing "1384" with the cursor at 4 finds ' ' at
        // index 3 where '4' was, so the cursor moves to 5, past the new separator.
        int minLen = s.length() > textBuffer.length() ? textBuffer.length() : s.length();
        for (int i = 0;i < minLen;i++) {
            if (i >= cursorIndex) break;

            if (s.charAt(i) == separator && textBuffer.charAt(i) != separator) {
                offset--;
            }
            else if (s.charAt(i) != separator && textBuffer.charAt(i) == separator) {
                offset++;
            }
        }


        editText.setText(textBuffer);
        cursorIndex += offset;
        // Clamps the cursor to the new text, since truncation can make it shorter than the shifted
        // cursor.
        if (cursorIndex < 0) cursorIndex = 0;
        else if (cursorIndex > textBuffer.length()) cursorIndex = textBuffer.length();

        editText.setSelection(cursorIndex);
    }


}
