package com.sysaro.customer.ui.fragment.login;

import android.os.Bundle;

import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;
import com.sysaro.customer.utils.ToastHelper;

/**
 * Result of the registered-phone check. A registered number goes to password login. Any other
 * number gets an SMS code first and goes to registration.
 */
public class CheckPhoneNumFragment$2 implements OnResultCallback<Boolean> {
  public final CheckPhoneNumFragment fragment;

  public CheckPhoneNumFragment$2(CheckPhoneNumFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Boolean isRegistered) {
    this.fragment.hideLoading();
    CheckPhoneNumFragment fragment;
    LoginBaseFragment frag;
    if (isRegistered) {
      fragment = this.fragment;
      String countryCode = CheckPhoneNumFragment.getZone(this.fragment);
      String phoneNum = CheckPhoneNumFragment.getPhone(this.fragment);
      frag = new LoginByPwdFragment();
      Bundle bundle = new Bundle();
      bundle.putString(LoginBaseFragment.countryCodeKey, countryCode);
      bundle.putString(LoginBaseFragment.phoneNumKey, phoneNum);
      frag.setArguments(bundle);
    } else {
      // If the code cannot be sent, the user stays on this screen. Loading has already been hidden
      // above.
      if (!SMSHelper.sendVerifyCode(CheckPhoneNumFragment.getZoneForSms(this.fragment), CheckPhoneNumFragment.getPhoneForSms(this.fragment), null)) {
        return;
      }
      fragment = this.fragment;
      String countryCode = CheckPhoneNumFragment.getZoneForRegister(this.fragment);
      String phoneNum = CheckPhoneNumFragment.getPhoneForRegister(this.fragment);
      frag = new RegisterFragment();
      Bundle bundle = new Bundle();
      // Both branches pass the same zone and phone under the LoginBaseFragment keys.
      bundle.putString(LoginBaseFragment.countryCodeKey, countryCode);
      bundle.putString(LoginBaseFragment.phoneNumKey, phoneNum);
      frag.setArguments(bundle);
    }

    fragment.startForResult(frag, 2);
  }

  @Override
  public void onFailed() {
    this.fragment.hideLoading();
    ToastHelper.show(CheckPhoneNumFragment.getBaseActivity(this.fragment), "请点击重试");
  }
}
