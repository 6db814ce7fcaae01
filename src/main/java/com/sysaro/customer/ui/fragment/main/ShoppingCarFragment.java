/*
 * Shows the shop's cart page in a web view inside this tab and loads it only on the first lazy
 * init. Links opened from the page are sent to a separate web screen. Cart and token events only
 * set needsReload, and onSupportVisible reloads the page the next time the tab shows. Events are
 * registered in onActivityCreated and unregistered in onDestroy.
 */
package com.sysaro.customer.ui.fragment.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.view.YZWebView;
import com.sysaro.customer.ui.view.navigation.IBindTarget;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.youzan.androidsdkx5.YouzanBrowser;

public class ShoppingCarFragment extends MainBaseFragment implements IBindTarget, IObserver {
	public static final String TAG = "ShoppingCarFragment";

	public TextView titleView;
	public YZWebView webView;
	public boolean needsReload = false;

	@Override
	public void onLazyInitView(@Nullable Bundle savedInstanceState) {
		mDelegate.onLazyInitView(savedInstanceState);
		// The cart page is loaded here, on first init, not in onCreateView.
		webView.loadUrl("https://shop.example/wsctrade/cart?kdt_id=YOUR_KDT_ID");
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_web_main_page_layout, container, false);
		titleView = contentView.findViewById(R.id.title);
		titleView.setText(R.string.shop_car);
		webView = contentView.findViewById(R.id.browser);
		webView.setLoadingDelegate(this);
		webView.setIntercept(true);
		// Links open in a separate web page instead of this tab
		webView.setOnShouldOverrideUrlLoadingDelegate((view, url) -> {
			WebActivity.start(mActivity, url);
			// Returning true stops this web view from loading the link itself.
			return true;
		});
		return contentView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The "arg_key" argument can replace the title; when it is absent, the shop-cart title
			// set in onCreateView stays.
			String title = bundle.getString("arg_key", titleView.getText().toString());
			titleView.setText(title);
		}
	}

	@Override
	public void onEvent(Event e) {
		if (e != null) {
			String name = e.name;
			if (name != null) {
				switch (name) {
					case "addToCart":
					case "addUp":
						// Adding items only marks the cart as stale; the page reloads when the tab
						// is next visible.
						needsReload = true;
						break;
					case "syncToken":
						// The user-center page is loaded in a separate browser instance that is
						// not attached to this tab, and then the cart is marked for a reload.
						new YouzanBrowser(getContext()).loadUrl("https://shop.example/v2/showcase/usercenter?kdt_id=YOUR_KDT_ID");
						needsReload = true;
						break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObserverManager.unregister(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ObserverManager.register(this, "addToCart", "addUp", "syncToken");
	}

	@Override
	public String getTarget() {
		return TAG;
	}

	@Override
	public void onSupportVisible() {
		super.onSupportVisible();
		// The flag is cleared before reloading, so one or many events since the last showing give
		// a single reload.
		if (needsReload) {
			needsReload = false;
			reloadWebView();
		}
	}

	@Override
	public void reloadWebView() {
		// Guards against a reload request made before onCreateView has set the web view.
		if (webView != null) {
			webView.reload();
		}
	}
}
