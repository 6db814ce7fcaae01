/*
 * Hosts a web page in a fragment: arguments supply the URL and whether a close button shows,
 * onCreateView binds the title, web view and buttons, and onViewCreated starts loading. Titles
 * reported by the web view are copied into the title bar, and back presses walk the page history
 * before leaving. The web view's pause, resume and destroy follow the fragment's visibility and
 * view lifecycle.
 */
package com.sysaro.customer.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.js.CustomerJS;
import com.sysaro.customer.ui.base.LoadingViewFragment;
import com.sysaro.customer.ui.view.YZWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页展示页面
 */
public class WebviewFragment extends LoadingViewFragment {

  public View rootView;
  public TextView titleView;
  public YZWebView browser;
  public String url;
  public boolean closeEnabled = true;
  public View.OnClickListener closeClickListener;


  /**
   * Back goes to the page's own history first. Only when the page cannot go back does the result
   * come from the delegate.
   */
  @Override
  public boolean onBackPressedSupport() {
    if (browser.pageCanGoBack()) {
      browser.pageGoBack();
      return true;
    }
    return mDelegate.onBackPressedSupport();
  }

  @Override
  public void onSupportInvisible() {
    mDelegate.onSupportInvisible();
    MobclickAgent.onPageEnd(WebviewFragment.class.getSimpleName());
    browser.onPause();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Arguments are read before inflating so closeEnabled is settled before the close button is
    // configured below; with no arguments bundle the field keeps its default of true, while a
    // bundle lacking "close_enable" turns it off.
    readArguments();
    rootView = inflater.inflate(R.layout.fragment_web_page_layout, container, false);
    titleView = findView(R.id.title);
    browser = findView(R.id.browser);
    browser.addJavascriptInterface(new CustomerJS(mActivity), CustomerJS.interfaceName);
    browser.setLoadingDelegate(this);
    browser.setOnSetTitleCallback(title -> {
      if (titleView != null && title != null) {
        titleView.setText(title);
      }
    });

    findView(R.id.back).setOnClickListener(v -> mActivity.onBackPressed());

    if (closeEnabled) {
      findView(R.id.close).setVisibility(View.VISIBLE);
      // closeClickListener is read at click time, so setCloseClickListener may be called after the
      // view exists; with no listener set the tap does nothing.
      findView(R.id.close).setOnClickListener(v -> {
        if (closeClickListener != null) {
          closeClickListener.onClick(v);
        }
      });
    }
    return rootView;
  }

  public void setCloseClickListener(View.OnClickListener closeClickListener) {
    this.closeClickListener = closeClickListener;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Runs after onCreateView, so browser is already bound here; the activity is handed to it
    // before the URL is loaded.
    browser.setActivity(mActivity);
    browser.loadUrl(url);
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    browser.destroy();
  }

  public final <T extends View> T findView(@IdRes int id) {
    return rootView.findViewById(id);
  }

  @Override
  public void onSupportVisible() {
    super.onSupportVisible();
    browser.onResume();
  }

  public void readArguments() {
    Bundle args = getArguments();
    if (args != null) {
      url = args.getString("url");
      closeEnabled = args.getBoolean("close_enable", false);
    }
  }
}
