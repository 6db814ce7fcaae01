/*
 * Shows the screen where the user types an SMS verification code for a phone number and logs in
 * with it. onCreateView inflates the layout and caches the views, and onViewCreated then wires
 * their listeners, so the view fields must be set first. Countdown events from ObserverManager
 * reach onEvent and update the resend button until onDestroyView unregisters the fragment. A
 * successful login with a non-null user finishes the host activity. The password-login button
 * passes the same country code and phone number to LoginByPwdFragment.
 */
package com.sysaro.customer.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.interfaces.override.SimpleTextWatcher;
import com.sysaro.customer.model.User;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

/**
 * 展示短信验证码界面
 */
public class LoginByVerifyCodeFragment extends LoginBaseFragment implements IObserver {
    public ImageView cleanVerifyButton;

    public TextView nextStepButton;
    public TextView resendButton;
    public TextView pwdLoginButton;
    public EditText verifyCodeInput;

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class reads the fragment arguments before the views are built, and the click
        // handlers below use countryCode and phoneNum.
        initArguments();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_input_verify_code_layout, container, false);
        nextStepButton = findViewInRoot(R.id.next_step);
        resendButton = findViewInRoot(R.id.resend);
        pwdLoginButton = findViewInRoot(R.id.pwd_login);
        verifyCodeInput = findViewInRoot(R.id.edit_verify);
        findViewInRoot(R.id.ic_back).setOnClickListener(v -> {
            mActivity.onBackPressed();
        });
        cleanVerifyButton = findViewInRoot(R.id.clean_verify);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Shows the countdown SMSHelper currently holds, so the resend button is correct before
        // the first countdown event arrives.
        updateResendButton(resendButton, (int) SMSHelper.getResendCountdown());

        cleanVerifyButton.setOnClickListener(v -> {
            verifyCodeInput.setText("");
        });
        verifyCodeInput.requestFocus();
        verifyCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text sets both states. For example, input of only spaces counts as
                // empty, so the next-step button stays unselected and the clear icon is hidden.
                String verifyCode = s.toString().trim();
                nextStepButton.setSelected(!verifyCode.isEmpty());
                cleanVerifyButton.setVisibility(verifyCode.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        pwdLoginButton.setOnClickListener(v -> {
            LoginByPwdFragment fragment = new LoginByPwdFragment();
            Bundle bundle = new Bundle();
            bundle.putString(LoginBaseFragment.countryCodeKey, countryCode);
            bundle.putString(LoginBaseFragment.phoneNumKey, phoneNum);
            fragment.setArguments(bundle);
            // Opens the password login screen with request code 2.
            startForResult(fragment, 2);
        });
        resendButton.setOnClickListener(v -> {
            // The button is disabled at once to block repeated taps. SMSHelper gets a null
            // callback, so the send result is not handled here.
            resendButton.setEnabled(false);
            SMSHelper.sendVerifyCode(countryCode, phoneNum, null);
        });
        nextStepButton.setOnClickListener(v -> {
            String verifyCode = verifyCodeInput.getText().toString().trim();
            // The selected state set by the watcher only changes how the button looks and does not
            // stop clicks, so empty input is checked again here.
            if (TextUtils.isEmpty(verifyCode))
                return;
            showLoading();
            // Both callbacks hide the loading indicator shown above, so the screen is not left
            // blocked on failure.
            LoginHelper.login(this.phoneNum, this.countryCode, "2", verifyCode, new OnResultCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    hideLoading();
                    // The host activity is finished only for a non-null user while the fragment
                    // still has its activity reference. A null result only hides the loader.
                    if (result != null && getHostActivity(LoginByVerifyCodeFragment.this) != null) {
                        getHostActivity(LoginByVerifyCodeFragment.this).finish();
                    }
                }

                @Override
                public void onFailed() {
                    hideLoading();
                }
            });
        });
        // Paired with the unregister in onDestroyView(). Countdown events arrive under this name.
        ObserverManager.register(this, NOTIFY_VERIFY_CODE_TIME_CHANGED);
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
     * Returns mActivity, which the login callback checks for null before finishing it.
     */
    public static BaseActivity getHostActivity(LoginByVerifyCodeFragment fragment) {
        return fragment.mActivity;
    }

}
