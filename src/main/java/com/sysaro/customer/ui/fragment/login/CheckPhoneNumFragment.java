/*
 * Collects a phone number, asks the server whether it is registered, and routes to the password
 * login screen or, after a verification code is sent, to the registration screen. A text watcher
 * keeps the next button's selected state in step with the length rule, and the click handler acts
 * only while that state is set. The nested result callback is static and reaches the fragment's
 * fields through the static accessors, carrying the zone and number into the next screen's
 * arguments.
 */
package com.sysaro.customer.ui.fragment.login;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.base.LoginBaseFragment;
import com.sysaro.customer.utils.ToastHelper;

import java.util.LinkedHashMap;

import xh.basic.tool.UtilFile;

/**
 * 输入手机号界面
 * 号码格式校验
 * <p>
 * 下一步
 * 判断手机号是否注册
 * 未注册，开始发送验证码，进入注册界面
 * 已注册，进入密码登录界面
 */
public class CheckPhoneNumFragment extends LoginBaseFragment {

  public View rootView;
  public TextView nextStepView;
  public EditText phoneEdit;
  public ImageView cleanPhoneView;
  public TextView countryCodeView;

  /**
   * For zone "86" only exactly 11 characters pass, so "13800138000" passes while a 10-character
   * entry does not; any other zone passes at any length, including empty.
   */
  public static boolean isPhoneLengthValid(CheckPhoneNumFragment fragment, String phone) {
    return !"86".equals(fragment.countryCode) || phone.length() == 11;
  }

  public static ImageView getCleanPhoneView(CheckPhoneNumFragment fragment) {
    return fragment.cleanPhoneView;
  }

  public static void setViewVisibility(CheckPhoneNumFragment fragment, View view, int visibility) {
    fragment.setViewVisibility(view, visibility);
  }

  public static BaseActivity getBaseActivity(CheckPhoneNumFragment fragment) {
    return fragment.mActivity;
  }

  public static EditText getPhoneEdit(CheckPhoneNumFragment fragment) {
    return fragment.phoneEdit;
  }

  public static TextView getNextStepView(CheckPhoneNumFragment fragment) {
    return fragment.nextStepView;
  }

  public static String getZone(CheckPhoneNumFragment fragment) {
    return fragment.countryCode;
  }

  public static String getPhone(CheckPhoneNumFragment fragment) {
    return fragment.phoneNum;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The zone is reset to "86" each time the view is created.
    countryCode = "86";
    rootView = inflater.inflate(R.layout.fragment_input_phone_num_layout, container, false);
    nextStepView = findView(R.id.next_step);
    phoneEdit = findView(R.id.edit_phone);
    cleanPhoneView = findView(R.id.clean_phone);
    countryCodeView = findView(R.id.country_code);
    findView(R.id.ic_back).setOnClickListener(v -> mActivity.onBackPressed());
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    countryCodeView.setOnClickListener(v -> {
    });

    cleanPhoneView.setOnClickListener(v -> phoneEdit.setText(""));

    //设置长度过滤
    InputFilter[] filters = new InputFilter[1];
    // Caps input at 11 characters, the same length the "86" rule in isPhoneLengthValid requires.
    filters[0] = new InputFilter.LengthFilter(11);
    phoneEdit.setFilters(filters);

    phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        setViewVisibility(cleanPhoneView, s.length() > 0 ? View.VISIBLE : View.GONE);

        String phone = phoneEdit.getText().toString();
        nextStepView.setSelected(isPhoneLengthValid(CheckPhoneNumFragment.this, phone));
      }
    });
    phoneEdit.requestFocus();

    //检查本地的用户登录记录，自动填充号码
    String lastPhone = UtilFile.loadShared(App.instance, "login", "lastPhone").toString();
    // The watcher is registered before this autofill, so setText also runs it and the clear icon
    // and next button reflect the restored number; the cursor is then moved to its end.
    if (!TextUtils.isEmpty(lastPhone)) {
      phoneEdit.setText(lastPhone);
      phoneEdit.setSelection(lastPhone.length());
    }

    nextStepView.setOnClickListener(v -> {
      // The selected state set by the watcher serves as the enabled flag, so taps are ignored
      // until the number passes isPhoneLengthValid.
      if (nextStepView.isSelected()) {
        phoneNum = phoneEdit.getText().toString();
        showLoading();
        String phone = phoneNum;
        String zone = countryCode;
        OnResultCallback<Boolean> callback = new PhoneCheckResultCallback(this);
        if (!LoginHelper.isNetworkAvailable(App.instance)) {
          ToastHelper.show(App.instance, "当前网络不佳，请稍后重试");
          // Routing through onFailed hides the loading indicator shown above and adds a retry
          // toast.
          callback.onFailed();
        } else {
          LinkedHashMap<String, String> map = new LinkedHashMap<>();
          map.put("phone", phone);
          map.put("phoneZone", zone);
          // Posts the number and zone; LoginHelper.PhoneCheckCallback wraps the Boolean callback
          // that decides where to go next.
          ReqEncyptInternet.in().doPost(API.CHECK_PHONE, map, new LoginHelper.PhoneCheckCallback(callback));
        }
      }
    });
  }

  public final <T extends View> T findView(@IdRes int id) {
    return rootView.findViewById(id);
  }

  static class PhoneCheckResultCallback implements OnResultCallback<Boolean> {
    public final CheckPhoneNumFragment fragment;

    public PhoneCheckResultCallback(CheckPhoneNumFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onSuccess(Boolean isRegistered) {
      // Loading is hidden first so it is cleared on every outcome, including the early return
      // below.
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
        // When the code cannot be sent the user stays on this screen and no navigation happens.
        if (!SMSHelper.sendVerifyCode(CheckPhoneNumFragment.getZone(this.fragment), CheckPhoneNumFragment.getPhone(this.fragment), null)) {
          return;
        }
        fragment = this.fragment;
        String countryCode = CheckPhoneNumFragment.getZone(this.fragment);
        String phoneNum = CheckPhoneNumFragment.getPhone(this.fragment);
        frag = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LoginBaseFragment.countryCodeKey, countryCode);
        bundle.putString(LoginBaseFragment.phoneNumKey, phoneNum);
        frag.setArguments(bundle);
      }

      // Both branches pass the same zone and number arguments and open the next screen for a
      // result with request code 2.
      fragment.startForResult(frag, 2);
    }

    @Override
    public void onFailed() {
      this.fragment.hideLoading();
      ToastHelper.show(CheckPhoneNumFragment.getBaseActivity(this.fragment), "请点击重试");
    }
  }
}
