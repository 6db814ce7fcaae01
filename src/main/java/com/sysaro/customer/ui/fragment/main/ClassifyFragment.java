/*
 * Shows a titled web page in the main screen. onCreateView builds the view and wires the web
 * view's URL handling. onViewCreated then takes the title and address from the arguments, and
 * onLazyInitView loads that address. addUrlInterceptor passes requested URLs to YouzanHelper under
 * the "classify" key, and the override-loading delegate opens links in a separate WebActivity.
 */
package com.sysaro.customer.ui.fragment.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.view.YZWebView;
import com.sysaro.customer.ui.view.navigation.IBindTarget;

public class ClassifyFragment extends MainBaseFragment implements IBindTarget {
    public static final String TAG = "ClassifyFragment";

    public TextView titleView;
    public YZWebView webView;

    public String url;

    public ClassifyFragment() {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        // url is whatever onViewCreated stored, and without an arguments bundle it is still null
        // here.
        mDelegate.onLazyInitView(savedInstanceState);

        webView.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_main_page_layout, container, false);
        titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.category);

        webView = view.findViewById(R.id.browser);
        webView.setFooterHeight(0);
        webView.setLoadingDelegate(this);
        webView.setIntercept(true);

        // The lambda's url parameter is the requested address, not the field of the same name.
        webView.addUrlInterceptor(url -> {
            return YouzanHelper.shouldInterceptUrl(webView, url, "classify");
        });

        // open every other link in a separate web page
        webView.setOnShouldOverrideUrlLoadingDelegate((v, url) -> {
            WebActivity.start(mActivity, url);
            return true;
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("arg_key", titleView.getText().toString());

            // Replaces the category title set in onCreateView; a missing "arg_key" keeps it.
            titleView.setText(title);

            // A missing or empty "url" falls back to the fixed default address, and with no bundle
            // at all neither the title nor url is touched.
            url = bundle.getString("url");
            if (TextUtils.isEmpty(url)) {
                url = "https://h5.youzan.com/v2/feature/mj1Kx9sbvC";
            }
        }
    }

    @Override
    public String getTarget() {
        return TAG;
    }

    @Override
    public void reloadWebView() {
        // webView is null until onCreateView runs, so a reload requested before then is ignored.
        if (webView != null) {
            webView.reload();
        }
    }
}
