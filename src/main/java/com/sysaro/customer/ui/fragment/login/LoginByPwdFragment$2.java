package com.sysaro.customer.ui.fragment.login;

import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;

public class LoginByPwdFragment$2 implements OnResultCallback<User> {
  public final LoginByPwdFragment fragment;

  public LoginByPwdFragment$2(LoginByPwdFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Finishes the host activity only for a non-null user and an attached activity. Otherwise only
   * the loading is hidden.
   */
  @Override
  public void onSuccess(User user) {
    this.fragment.hideLoading();
    if (user != null && LoginByPwdFragment.getBaseActivityForHost(this.fragment) != null) {
      LoginByPwdFragment.getBaseActivityForFinish(this.fragment).finish();
    }

  }

  @Override
  public void onFailed() {
    this.fragment.hideLoading();
  }
}
