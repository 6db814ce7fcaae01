package com.sysaro.customer.ui.fragment.login;

import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;

public class ForgetPwdFragment$2 implements OnResultCallback<User> {
  public final ForgetPwdFragment fragment;

  public ForgetPwdFragment$2(ForgetPwdFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The host activity is finished only for a non-null user and an attached activity. Otherwise the
   * screen stays, with loading hidden.
   */
  @Override
  public void onSuccess(User user) {
    this.fragment.hideLoading();
    if (user != null && ForgetPwdFragment.getBaseActivityForCheck(this.fragment) != null) {
      ForgetPwdFragment.getBaseActivityForFinish(this.fragment).finish();
    }

  }

  @Override
  public void onFailed() {
    this.fragment.hideLoading();
  }
}
