/*
 * Resets the password with an SMS verification code: the user enters the code and a new password,
 * and the next button posts both with the phone number and zone, finishing the host activity when
 * the server returns a user. The resend button's countdown starts from SMSHelper's current value
 * and then follows "verify_code_time" events from ObserverManager. Text watchers on both fields
 * keep the clear icons and the next button's selected state current, while the click handler
 * validates the input itself.
 */
package com.sysaro.customer.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.sysaro.customer.interfaces.override.SimpleTextWatcher;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.util.LinkedHashMap;

/**
 * 重置密码界面
 * <p>
 * 输入验证码和新密码，点击下一步，重置密码
 */
public class ForgetPwdFragment extends LoginBaseFragment implements IObserver {

  public View rootView;
  public TextView nextStepView, resendView;
  public ImageView showPwdView;
  public EditText pwdEdit, verifyEdit;
  public ImageView cleanVerifyView, cleanPwdView;

  /**
   * Selected only when both trimmed fields are non-empty; input of only spaces counts as empty.
   */
  public static void updateNextButton(ForgetPwdFragment fragment) {
    String verifyCode = fragment.verifyEdit.getText().toString().trim();
    String pwd = fragment.pwdEdit.getText().toString().trim();

    fragment.nextStepView.setSelected(!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(pwd));
  }

  public static BaseActivity getHostActivity(ForgetPwdFragment fragment) {
    return fragment.mActivity;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initArguments();
    rootView = inflater.inflate(R.layout.fragment_forget_pwd_layout, container, false);
    nextStepView = findView(R.id.next_step);
    showPwdView = findView(R.id.show_pwd);
    resendView = findView(R.id.resend);
    pwdEdit = findView(R.id.edit_pwd);
    verifyEdit = findView(R.id.edit_verify);
    cleanVerifyView = findView(R.id.clean_verify);
    cleanPwdView = findView(R.id.clean_pwd);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Seeds the resend button from the countdown already running in SMSHelper; later updates
    // arrive through onEvent.
    updateResendButton(resendView, (int) SMSHelper.getResendCountdown());

    verifyEdit.requestFocus();
    findView(R.id.ic_back).setOnClickListener(v -> mActivity.onBackPressed());

    pwdEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    showPwdView.setOnClickListener(v -> {
      // The cursor position is saved because swapping the transformation method resets it, and it
      // is restored after the swap.
      int index = pwdEdit.getSelectionStart();

      boolean selected = !showPwdView.isSelected();
      showPwdView.setSelected(selected);
      pwdEdit.setTransformationMethod(selected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
      pwdEdit.getPaint().setFakeBoldText(true);

      pwdEdit.setSelection(index);
    });

    resendView.setOnClickListener(v -> {
      // The button is disabled at once so repeated taps do not send more codes while one is
      // pending.
      resendView.setEnabled(false);
      SMSHelper.sendVerifyCode(countryCode, phoneNum, null);
    });

    nextStepView.setOnClickListener(v -> {
      String pwd = pwdEdit.getText().toString().trim();
      String verCode = verifyEdit.getText().toString().trim();
      // The button's selected state is not consulted here; the password must pass isValidPassword
      // and the code must be non-empty, otherwise the tap is ignored before any loading is shown.
      if (!isValidPassword(pwd) || TextUtils.isEmpty(verCode))
        return;

      showLoading();
      String phone = phoneNum;
      String zone = countryCode;
      OnResultCallback<User> callback = new ResetPwdCallback(this);
      if (!LoginHelper.isNetworkAvailable(App.instance)) {
        ToastHelper.show(App.instance, "当前网络不佳，请稍后重试");
        // Calling onFailed hides the loading indicator just shown.
        callback.onFailed();
      } else {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("phone", phone);
        map.put("phoneZone", zone);
        map.put("pass", pwd);
        map.put("verCode", verCode);
        // The reset response goes through LoginHelper.LoginCallback with the phone number, so a
        // success delivers a User to ResetPwdCallback.
        ReqEncyptInternet.in().doPost(API.RESET_PASSWORD, map, new LoginHelper.LoginCallback(callback, phone));
      }
    });

    cleanVerifyView.setOnClickListener(v -> verifyEdit.setText(""));
    cleanPwdView.setOnClickListener(v -> pwdEdit.setText(""));

    verifyEdit.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        updateNextButton(ForgetPwdFragment.this);
        boolean hasVerifyContent = !TextUtils.isEmpty(verifyEdit.getText().toString().trim());
        cleanVerifyView.setVisibility(hasVerifyContent ? View.VISIBLE : View.GONE);
      }
    });

    pwdEdit.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        updateNextButton(ForgetPwdFragment.this);
        boolean hasPwdContent = !TextUtils.isEmpty(pwdEdit.getText().toString().trim());
        cleanPwdView.setVisibility(hasPwdContent ? View.VISIBLE : View.GONE);
      }
    });

    // Countdown ticks arrive as "verify_code_time" events. This registration is paired with the
    // unregister in onDestroyView().
    ObserverManager.register(this, "verify_code_time");
  }

  @Override
  public void onEvent(Event event) {
    if (event == null || event.name == null) return;
    switch (event.name) {
      case "verify_code_time":
        // The event data is divided by 1000 in integer arithmetic before display, so 59500 becomes
        // 59 and the remainder is dropped.
        int time = (int) ((long) event.data) / 1000;
        updateResendButton(resendView, time);
        break;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops countdown events from reaching a fragment whose views are gone.
    ObserverManager.unregister(this);
  }

  public final <T extends View> T findView(@IdRes int id) {
    return rootView.findViewById(id);
  }

  static class ResetPwdCallback implements OnResultCallback<User> {
    public final ForgetPwdFragment fragment;

    public ResetPwdCallback(ForgetPwdFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onSuccess(User user) {
      this.fragment.hideLoading();
      // A null user leaves this screen open; otherwise the whole host activity finishes rather
      // than only this fragment.
      if (user != null && ForgetPwdFragment.getHostActivity(this.fragment) != null) {
        ForgetPwdFragment.getHostActivity(this.fragment).finish();
      }

    }

    @Override
    public void onFailed() {
      this.fragment.hideLoading();
    }
  }
}
