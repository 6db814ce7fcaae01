/*
 * Base for login screens, with helpers to toggle visibility, run a resend countdown button, check
 * passwords and read the country code and phone number from the fragment arguments. The
 * countryCode and phoneNum fields stay null until initArguments runs.
 */
package com.sysaro.customer.ui.fragment.login.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.base.LoadingViewFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

public class LoginBaseFragment extends LoadingViewFragment {

    public static String countryCodeKey = "countryCode";
    public static String phoneNumKey = "phoneNum";
    public String countryCode;
    public String phoneNum;

    /**
     * Acts only on GONE and VISIBLE, so a value such as INVISIBLE is ignored, and it skips
     * setVisibility when the view already has the requested state.
     */
    public void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (visibility == View.GONE && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        } else if (visibility == View.VISIBLE && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A positive second, e.g. 30, shows the formatted countdown text and disables the button; zero
     * or less shows the resend label and enables it again.
     */
    public void updateResendButton(TextView v, int second) {
        if (v == null) {
            return;
        }
        if (second > 0) {
            v.setText(String.format(getString(R.string.resend_str), String.valueOf(second)));
            v.setEnabled(false);
            v.setTextColor(Color.parseColor("#B8B9BB"));
        } else {
            v.setText("重新发送");
            v.setTextColor(Color.parseColor(getString(R.color.colorPrimary)));
            v.setEnabled(true);
        }
    }

    // 6 to 16 letters or digits
    public boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // matches() requires the whole string to fit, so "abc123" passes, while "abc12" (five
        // characters) and "abc_123" (underscore) fail.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,16}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * A missing bundle leaves both fields unchanged, and the horizontal animator is set either
     * way.
     */
    public void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            countryCode = bundle.getString(countryCodeKey);
            phoneNum = bundle.getString(phoneNumKey);
        }

        setFragmentAnimator(new DefaultHorizontalAnimator());
    }
}
