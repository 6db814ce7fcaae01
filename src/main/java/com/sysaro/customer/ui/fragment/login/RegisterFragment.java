/*
 * Registers a new account for the phone number given in the fragment arguments, using an SMS
 * verification code and a password the user types. onCreateView inflates the layout and caches the
 * views. onViewCreated then formats the number for display, builds the clickable agreement text
 * and wires the listeners. The next-step button is highlighted only while both inputs are
 * non-empty. On submit, after a network check, the fields are posted to API.REGISTER through
 * ReqEncyptInternet. Countdown events from ObserverManager update the resend button until
 * onDestroyView unregisters the fragment.
 */
package com.sysaro.customer.ui.fragment.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.API;
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.interfaces.override.AutoSeparateTextWatcher;
import com.sysaro.customer.interfaces.override.SimpleTextWatcher;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.util.LinkedHashMap;

/**
 * 用户注册界面
 */

public class RegisterFragment extends LoginBaseFragment implements IObserver {
    public TextView loginProtocolText;
    public TextView phoneNumText;

    public TextView nextStepButton;
    public TextView resendButton;
    public ImageView showPwdButton;
    public EditText pwdInput;
    public EditText verifyCodeInput;
    public ImageView cleanVerifyButton;
    public ImageView cleanPwdButton;

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class reads the arguments before inflation, and countryCode and phoneNum are
        // used by the display text and the handlers below.
        initArguments();
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_registe_layout, container, false);
        showPwdButton = findViewInRoot(R.id.show_pwd);
        nextStepButton = findViewInRoot(R.id.next_step);
        resendButton = findViewInRoot(R.id.resend);
        pwdInput = findViewInRoot(R.id.edit_pwd);
        verifyCodeInput = findViewInRoot(R.id.edit_verify);
        phoneNumText = findViewInRoot(R.id.phone_num);
        loginProtocolText = findViewInRoot(R.id.login_protocol);
        cleanVerifyButton = findViewInRoot(R.id.clean_verify);
        cleanPwdButton = findViewInRoot(R.id.clean_pwd);
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Shows the countdown SMSHelper already holds, so the button is right before any countdown
        // event arrives.
        updateResendButton(resendButton, (int) SMSHelper.getResendCountdown());

        // Country code "86" with number "12345678901" gives "+8612345678901".
        // AutoSeparateTextWatcher.separate then inserts spaces using the group sizes 3, 3, 4 and
        // 4.
        String countryCodeWithNumber = "+" + countryCode + phoneNum;
        int[] groupSizes = {3, 3, 4, 4};
        phoneNumText.setText(AutoSeparateTextWatcher.separate(countryCodeWithNumber, groupSizes, ' '));

        verifyCodeInput.requestFocus();

        // LinkMovementMethod lets the ClickableSpan below receive taps. Without it the agreement
        // text would not react to clicks.
        loginProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // The zero alpha makes the tap highlight fully transparent, so no colored block flashes
        // behind the link.
        loginProtocolText.setHighlightColor(Color.parseColor("#00FFFFFF"));
        // The login_protocol string must contain "《". The clickable part starts at its first
        // occurrence and runs to the end of the text.
        String protocolString = getString(R.string.login_protocol);
        SpannableString protocolSpannableString = new SpannableString(protocolString);
        protocolSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The app's label is URL-encoded with Uri.encode and added as the appName query
                // value of the agreement page address.
                String protocolLink = new StringBuilder("http://appweb.example/vip/userPrivacy?isHasHead=2&appName=")
                        .append(Uri.encode(getHostActivity(RegisterFragment.this)
                                .getPackageManager().getApplicationLabel(getHostActivity(RegisterFragment.this).getApplicationInfo()).toString()))
                        .toString();
                WebActivity.start(getHostActivity(RegisterFragment.this), protocolLink);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super keeps the default link styling, and the color is then replaced with a
                // fixed value.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#979797"));
            }
        }, protocolString.indexOf("《"), protocolString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        loginProtocolText.setText(protocolSpannableString);
        findViewInRoot(R.id.ic_back).setOnClickListener(v -> {
            mActivity.onBackPressed();
        });
        showPwdButton.setOnClickListener(v -> {
            // The cursor position is saved because changing the transformation method moves the
            // selection. It is restored after the switch.
            int selection = pwdInput.getSelectionStart();
            // A selected state means the password is shown as plain text. Unselected masks it
            // again.
            boolean isSelected = !showPwdButton.isSelected();
            showPwdButton.setSelected(isSelected);
            pwdInput.setTransformationMethod(isSelected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            pwdInput.getPaint().setFakeBoldText(true);
            pwdInput.setSelection(selection);
        });

        resendButton.setOnClickListener(v -> {
            // The button is disabled at once to block repeated taps. The send result is not
            // handled here because the callback is null.
            resendButton.setEnabled(false);
            SMSHelper.sendVerifyCode(countryCode, phoneNum, null);
        });
        nextStepButton.setOnClickListener(v -> {
            String pwd = pwdInput.getText().toString().trim();
            String verifyCode = verifyCodeInput.getText().toString().trim();
            // Beyond the non-empty check that drives the highlight, the password must pass
            // isValidPassword from the base class. Failing input returns silently from this
            // handler.
            if (!isValidPassword(pwd)
                    || TextUtils.isEmpty(verifyCode))
                return;
            showLoading();
            // Both outcomes hide the loader. The activity is finished only for a non-null user
            // while the activity reference is still set.
            OnResultCallback<User> callback = new OnResultCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    hideLoading();
                    if (result != null && getHostActivity(RegisterFragment.this) != null) {
                        getHostActivity(RegisterFragment.this).finish();
                    }
                }

                @Override
                public void onFailed() {
                    hideLoading();
                }
            };
            // Without a network no request is sent. A toast is shown, and onFailed() runs directly
            // to hide the loader shown above.
            if (!LoginHelper.isNetworkAvailable(App.instance)) {
                ToastHelper.show(App.instance, "\u5f53\u524d\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                callback.onFailed();
            } else {
                // LinkedHashMap keeps the parameters in insertion order: phone, phoneZone, pass,
                // then verCode.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("phone", phoneNum);
                params.put("phoneZone", countryCode);
                params.put("pass", pwd);
                params.put("verCode", verifyCode);
                // The response goes to LoginHelper.LoginCallback along with the local callback and
                // the phone number. Hiding the loader and finishing the activity depend on it
                // calling that callback.
                ReqEncyptInternet.in().doPost(API.REGISTER, params, new LoginHelper.LoginCallback(callback, phoneNum));
            }
        });
        cleanVerifyButton.setOnClickListener(v -> {
            verifyCodeInput.setText("");
        });
        cleanPwdButton.setOnClickListener(v -> {
            pwdInput.setText("");
        });
        // Both watchers call updateNextStepState so the button reflects the two fields together.
        // Each watcher toggles only its own clear icon.
        verifyCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextStepState(RegisterFragment.this);
                boolean isEmpty = TextUtils.isEmpty(verifyCodeInput.getText().toString().trim());
                cleanVerifyButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });
        pwdInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateNextStepState(RegisterFragment.this);
                boolean isEmpty = TextUtils.isEmpty(pwdInput.getText().toString().trim());
                cleanPwdButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });
        // Paired with the unregister in onDestroyView(). Countdown events arrive under this name.
        ObserverManager.register(this, NOTIFY_VERIFY_CODE_TIME_CHANGED);
    }

    /**
     * Static so the anonymous watchers can pass in the fragment. Both values are trimmed, so code
     * "1234" with a password of only spaces leaves the button unselected.
     */
    public static void updateNextStepState(RegisterFragment fragment) {
        String verifyCode = fragment.verifyCodeInput.getText().toString().trim();
        String pwd = fragment.pwdInput.getText().toString().trim();
        fragment.nextStepButton.setSelected(!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(pwd));
    }

    private static final String NOTIFY_VERIFY_CODE_TIME_CHANGED = "verify_code_time";

    @Override
    public void onEvent(Event event) {
        // Events without a name, and events with any other name, are ignored.
        if (event != null && event.name != null) {
            if (NOTIFY_VERIFY_CODE_TIME_CHANGED.equals(event.name)) {
                // The Long payload is divided by 1000 with integer division. For example, 59500
                // becomes 59.
                int time = ((Long) event.data).intValue() / 1000;
                updateResendButton(resendButton, time);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.unregister(this);
    }

    /**
     * Valid only after onCreateView has set rootView. The return type is inferred from the
     * variable it is assigned to.
     */
    public final <T extends View> T findViewInRoot(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns mActivity for the anonymous span and callback. The span uses it to read the app
     * label and to start WebActivity.
     */
    public static BaseActivity getHostActivity(RegisterFragment fragment) {
        return fragment.mActivity;
    }

}
