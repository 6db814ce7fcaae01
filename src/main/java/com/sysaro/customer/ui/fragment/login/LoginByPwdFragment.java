/*
 * Signs in with the phone number and zone received as arguments plus a typed password, finishing
 * the host activity when LoginHelper returns a user. The same screen branches to code login or
 * password reset, each only after SMSHelper reports that the verification code was sent. The next
 * button turns selected when the trimmed password is non-empty, but the click handler relies on
 * isValidPassword instead of that state.
 */
package com.sysaro.customer.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.interfaces.override.PwdInputFilter;
import com.sysaro.customer.interfaces.override.SimpleTextWatcher;
import com.sysaro.customer.model.User;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;

/**
 * 密码登录界面
 * <p>
 * 使用手机号+密码登录
 * 点击下一步，登录成功后关闭当前页面
 * <p>
 * 使用验证码登录
 * 点击“验证码登录”，进入验证码登录界面
 * 点击“忘记密码”，进入“重置密码”界面
 */
public class LoginByPwdFragment extends LoginBaseFragment {

  public View rootView;
  public ImageView showPwdView;
  public TextView nextStepView;
  public TextView forgetPwdView;
  public TextView verifyCodeLoginView;
  public EditText pwdEdit;
  public ImageView cleanPwdView;

  public static BaseActivity getHostActivity(LoginByPwdFragment fragment) {
    return fragment.mActivity;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initArguments();
    rootView = inflater.inflate(R.layout.fragment_input_pwd_layout, container, false);
    showPwdView = findView(R.id.show_pwd);
    nextStepView = findView(R.id.next_step);
    forgetPwdView = findView(R.id.forget_pwd);
    verifyCodeLoginView = findView(R.id.verify_code_login);
    pwdEdit = findView(R.id.edit_pwd);
    cleanPwdView = findView(R.id.clean_pwd);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    cleanPwdView.setOnClickListener(v -> pwdEdit.setText(""));
    pwdEdit.requestFocus();
    pwdEdit.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        String pwd = s.toString().trim();
        nextStepView.setSelected(!pwd.isEmpty());
        cleanPwdView.setVisibility(pwd.isEmpty() ? View.GONE : View.VISIBLE);
      }
    });

    //过滤输入字符
    InputFilter[] filters = new InputFilter[1];
    // setFilters replaces any filters already on the field, leaving PwdInputFilter as the only
    // one.
    filters[0] = new PwdInputFilter();
    pwdEdit.setFilters(filters);

    findView(R.id.ic_back).setOnClickListener(v -> mActivity.onBackPressed());

    verifyCodeLoginView.setOnClickListener(v -> {
      // A failed send keeps the user here, so the code login screen opens only once a code has
      // been sent.
      if (!SMSHelper.sendVerifyCode(countryCode, phoneNum, null)) {
        return;
      }
      LoginBaseFragment fragment = new LoginByVerifyCodeFragment();
      Bundle bundle = new Bundle();
      bundle.putString(countryCodeKey, countryCode);
      bundle.putString(phoneNumKey, phoneNum);
      fragment.setArguments(bundle);
      // Opened for a result with request code 2, the same code the phone check screen uses.
      startForResult(fragment, 2);
    });

    forgetPwdView.setOnClickListener(v -> {
      //验证码发送
      if (!SMSHelper.sendVerifyCode(countryCode, phoneNum, null)) {
        return;
      }
      ForgetPwdFragment fragment = new ForgetPwdFragment();
      Bundle bundle = new Bundle();
      bundle.putString(countryCodeKey, countryCode);
      bundle.putString(phoneNumKey, phoneNum);
      fragment.setArguments(bundle);
      // Unlike the code login path, the reset screen is started without asking for a result.
      startFragment(fragment);
    });

    showPwdView.setOnClickListener(v -> {
      // The cursor index is saved and restored around the transformation change, which would
      // otherwise move the cursor.
      int index = pwdEdit.getSelectionStart();

      boolean selected = !showPwdView.isSelected();
      showPwdView.setSelected(selected);
      pwdEdit.setTransformationMethod(selected ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
      pwdEdit.getPaint().setFakeBoldText(true);

      pwdEdit.setSelection(index);
    });

    nextStepView.setOnClickListener(v -> {
      String pwd = pwdEdit.getText().toString().trim();
      // Invalid passwords are dropped before loading is shown, so no indicator is left on screen.
      if (!isValidPassword(pwd))
        return;

      showLoading();
      // Sends number, zone and password with a fixed "1" argument; LoginCallback hides loading on
      // both success and failure.
      LoginHelper.login(phoneNum, countryCode, "1", pwd, new LoginCallback(this));
    });
  }

  public final <T extends View> T findView(@IdRes int id) {
    return rootView.findViewById(id);
  }

  static class LoginCallback implements OnResultCallback<User> {
    public final LoginByPwdFragment fragment;

    public LoginCallback(LoginByPwdFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onSuccess(User user) {
      // Loading is hidden before the null check, so a null user clears it but leaves the screen
      // open.
      this.fragment.hideLoading();
      if (user != null && LoginByPwdFragment.getHostActivity(this.fragment) != null) {
        LoginByPwdFragment.getHostActivity(this.fragment).finish();
      }

    }

    @Override
    public void onFailed() {
      this.fragment.hideLoading();
    }
  }
}
