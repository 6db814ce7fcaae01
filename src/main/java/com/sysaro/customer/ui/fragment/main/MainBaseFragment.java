/*
 * Base for the main-screen fragments; reloadWebView is an empty hook that subclasses override.
 */
package com.sysaro.customer.ui.fragment.main;

import com.sysaro.customer.ui.base.LoadingViewFragment;

/**
 * 刷新处理
 */
public class MainBaseFragment extends LoadingViewFragment {
    public void reloadWebView() {

    }
}
