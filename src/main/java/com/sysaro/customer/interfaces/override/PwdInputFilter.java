/*
 * Allows only ASCII letters and digits in passwords; LoginFilter drops every other typed
 * character.
 */
package com.sysaro.customer.interfaces.override;

import android.text.LoginFilter;

import java.util.regex.Pattern;

public class PwdInputFilter extends LoginFilter.PasswordFilterGMail {

    @Override
    public boolean isAllowed(char c) {
        return Pattern.compile("[a-zA-Z0-9]$").matcher(String.valueOf(c)).matches();
    }
}
