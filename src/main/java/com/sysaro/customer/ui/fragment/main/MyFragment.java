/*
 * Shows the account page: the user's name and avatar, badges for orders in each state, a coupon
 * count, the app version, and menu entries that open other screens. Views are looked up in
 * onViewCreated and filled in onActivityCreated from the login state. Order and coupon counts are
 * requested again each time the page becomes visible. Login, logout and user-update events arrive
 * through ObserverManager between onCreateView and onDestroyView, and an update is only flagged
 * there and applied on the next onSupportVisible. Most menu entries first check the login state
 * and open the login screen when nobody is logged in.
 */
package com.sysaro.customer.ui.fragment.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.Callback;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.activity.OrderActivity;
import com.sysaro.customer.ui.activity.UserActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.view.dialog.ShareDialog;
import com.sysaro.customer.ui.view.navigation.IBindTarget;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.customer.utils.Tools;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyFragment extends MainBaseFragment implements IBindTarget, IObserver, View.OnClickListener {
	public static final String TAG = "MyFragment";

	/**
	 * These views are null until onViewCreated fills them, so any handler that touches them must
	 * run after the view exists.
	 */
	public ImageView avatarView;
	public TextView userNameView;
	public TextView waitPayCountView;
	public TextView waitSendCountView;
	public TextView waitReceiveCountView;
	public TextView waitEvaluateCountView;
	public TextView couponCountView;
	public TextView versionNameView;
	/**
	 * Set in onCreateView; findView searches inside it.
	 */
	public View rootView;

	/**
	 * Set by "userDataUpdate" events and consumed once in onSupportVisible; getAndSet clears it in the
	 * same step, so one update gives one refresh.
	 */
	public AtomicBoolean needsRefresh = new AtomicBoolean();

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_page_layout, container, false);
		// Paired with unregister in onDestroyView, so events only reach this page while its views
		// exist.
		ObserverManager.register(this, "USER_LOGIN", "USER_LOGOUT", "userDataUpdate");
		return rootView;
	}

	@Override
	public void onEnterAnimationEnd(@NonNull Bundle savedInstanceState) {
		super.onEnterAnimationEnd(savedInstanceState);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		avatarView = findView(R.id.user_image);
		userNameView = findView(R.id.user_name);
		waitPayCountView = findView(R.id.num_wait_pay);
		waitSendCountView = findView(R.id.num_wait_send);
		waitReceiveCountView = findView(R.id.num_wait_receive);
		waitEvaluateCountView = findView(R.id.num_wait_evaluate);
		versionNameView = findView(R.id.version_name);
		couponCountView = findView(R.id.coupon_count);

		findView(R.id.user_click_view).setOnClickListener(this);
		findView(R.id.order_all_click).setOnClickListener(this);
		findView(R.id.item_wait_pay).setOnClickListener(this);
		findView(R.id.item_wait_send).setOnClickListener(this);
		findView(R.id.item_wait_receive).setOnClickListener(this);
		findView(R.id.item_wait_evaluate).setOnClickListener(this);
		findView(R.id.item_refund_rights).setOnClickListener(this);
		findView(R.id.menu_shopcar).setOnClickListener(this);
		findView(R.id.menu_coupon).setOnClickListener(this);
		findView(R.id.menu_address).setOnClickListener(this);
		findView(R.id.menu_share).setOnClickListener(this);
		findView(R.id.menu_score).setOnClickListener(this);
		findView(R.id.menu_setting).setOnClickListener(this);
	}

	/**
	 * The return type is inferred from the assignment target. The lookup gives null for an id
	 * missing from the layout and fails if called before onCreateView has set rootView.
	 */
	public final <T extends View> T findView(@IdRes int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			args.getString("arg_key");
		}
		versionNameView.setText(Tools.getVersionName(mActivity));

		// When logged in, the stored user is shown at once and fresh data is fetched; otherwise
		// the page shows the placeholder name and the default avatar.
		if (LoginHelper.isLoggedIn()) {
			refreshUser();
		} else {
			userNameView.setText(R.string.login_and_regist);
			avatarView.setImageResource(R.mipmap.ic_user_default);
		}
	}

	@Override
	public void onSupportVisible() {
		super.onSupportVisible();
		if (LoginHelper.isLoggedIn()) {
			// Order counts need the stored shop token; when there is none, that request is
			// skipped, but the coupon request below still runs.
			final String shopToken = YouzanHelper.loadAccessToken(getContext());
			if (!TextUtils.isEmpty(shopToken)) {
				LinkedHashMap<String, String> params = new LinkedHashMap<>();
				params.put("token", shopToken);
				ReqEncyptInternet.in().doPost(API.orderNumUrl, params, new InternetCallback() {
					@Override
					public void loaded(int statusCode, String url, Object retData) {
						if (statusCode >= 50) {
							Map<String, String> map = parseFirstMap(retData);
							// An empty reply leaves the badges showing their previous values.
							if (!map.isEmpty()) {
								setCountText(waitPayCountView, map.get("unpayNum"));
								setCountText(waitSendCountView, map.get("unsendNum"));
								setCountText(waitReceiveCountView, map.get("ungetNum"));
								setCountText(waitEvaluateCountView, map.get("uncomNum"));
							}
						}
					}
				});
			}
			ReqEncyptInternet.in().doPost(API.couponNumUrl, "", new InternetCallback() {
				@Override
				public void loaded(int statusCode, String url, Object retData) {
					if (statusCode >= 50) {
						Map<String, String> map = parseFirstMap(retData);
						if (!map.isEmpty()) {
							setCouponCount(map.get("couponNum"));
						}
					}
				}
			});
		} else {
			// When logged out, every count is set to zero, which setCountText and setCouponCount
			// turn into hidden badges.
			setCouponCount("0");
			setCountText(waitPayCountView, "0");
			setCountText(waitSendCountView, "0");
			setCountText(waitReceiveCountView, "0");
			setCountText(waitEvaluateCountView, "0");
		}
		// A user data update seen while away is applied once the page shows again
		if (needsRefresh.getAndSet(false)) {
			refreshUser();
		}
	}

	@Override
	public void onEvent(Event e) {
		if (e != null) {
			String name = e.name;
			if (name != null) {
				switch (name) {
					case "USER_LOGIN":
						showUserInfo();
						break;
					case "USER_LOGOUT":
						userNameView.setText(R.string.login_and_regist);
						avatarView.setImageResource(R.mipmap.ic_user_default);
						break;
					case "userDataUpdate":
						// The event only sets a flag, so the user request is made in
						// onSupportVisible once the page shows, not while it is hidden.
						needsRefresh.set(true);
						break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) return;

		// Shopping cart, share and settings work without login and return early, before the login
		// check below.
		if (v.getId() == R.id.menu_shopcar) {
			ObserverManager.post("homeNavSelect", null, Integer.valueOf(2));
			return;
		}
		if (v.getId() == R.id.menu_share) {
			new ShareDialog(mActivity).show();
			return;
		}
		if (v.getId() == R.id.menu_setting) {
			UserActivity.start(mActivity, "setting");
			return;
		}
		// The remaining entries need a logged-in user
		Runnable action = () -> {
			switch (v.getId()) {
				case R.id.user_click_view: {
					UserActivity.start(mActivity, "userInfo");
					break;
				}
				case R.id.order_all_click:
					OrderActivity.start(mActivity, null);
					break;
				case R.id.item_wait_pay:
					OrderActivity.start(mActivity, "waitPay");
					break;
				case R.id.item_wait_send:
					OrderActivity.start(mActivity, "waitSend");
					break;
				case R.id.item_wait_receive:
					OrderActivity.start(mActivity, "sended");
					break;
				case R.id.item_wait_evaluate:
					OrderActivity.start(mActivity, "waitEvaluation");
					break;
				case R.id.item_refund_rights:
					WebActivity.start(mActivity, "https://h5.youzan.com/wsctrade/refund/list");
					break;
				case R.id.menu_coupon:
					WebActivity.start(mActivity, "https://h5.youzan.com/wscump/coupon/collection?kdtId=YOUR_KDT_ID&isWeapp=0");
					break;
				case R.id.menu_address:
					WebActivity.start(mActivity, "https://h5.youzan.com/wsctrade/order/address/list?switchable=false");
					break;
				case R.id.menu_score:
					openAppMarket(mActivity, null);
					break;
			}
		};
		// When not logged in, every remaining id, matched by the switch or not, opens the login
		// screen. The requested action is dropped, not run after login.
		if (LoginHelper.isLoggedIn()) {
			if (action != null) {
				action.run();
			}
		} else {
			LoginActivity.start(mActivity);
		}
	}

	/**
	 * Counts are parsed with a default of 0, and a count of 0 or less hides the badge. For
	 * example, "3" is shown as "3", "120" becomes "99+" because 120 > 99, and "0" hides the badge.
	 */
	public final void setCountText(TextView textView, String value) {
		if (textView != null) {
			int num = Tools.parseInt(value, 0);
			if (num <= 0) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(num > 99 ? "99+" : value);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("SetTextI18n")
	public final void setCouponCount(String value) {
		// The badge shows only for a value that parses as a positive float. For example, "2" is
		// shown with the counter suffix, while "abc" throws, falls back to -1 and hides the badge.
		// Null or empty input skips parsing and also hides it.
		boolean isVisible = false;
		if (!TextUtils.isEmpty(value)) {
			float num = -1;
			try {
				if (!TextUtils.isEmpty(value)) {
					num = Float.parseFloat(value);
				}
			} catch (Exception e) {
				num = -1;
				e.printStackTrace();
			}
			if (!(num <= 0)) {
				couponCountView.setText(value + "张");
				isVisible = true;
			}
		}
		couponCountView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the cached user right away, then posts the user-info request. On success, showUserInfo
	 * runs again and reads LoginHelper.currentUser; both success and failure end the loading
	 * indicator.
	 */
	public final void refreshUser() {
		showLoading();
		showUserInfo();
		OnResultCallback call = new OnResultCallback<User>() {
			@Override
			public void onSuccess(User data) {
				hideLoading();
				showUserInfo();
			}

			@Override
			public void onFailed() {
				hideLoading();
			}
		};
		ReqEncyptInternet.in().doPost(API.userInfoUrl, "", new LoginHelper.UserInfoCallback(call));
	}

	public final void showUserInfo() {
		// currentUser is dereferenced without a check, so this must only run while a user is set.
		User user = LoginHelper.currentUser;
		userNameView.setText(user.getNickname());
		// With an empty avatar, the image view keeps whatever it showed before; a failed load
		// falls back to the default icon.
		if (!TextUtils.isEmpty(user.getAvatar())) {
			Glide.with(this).load(user.getAvatar()).dontAnimate().error(R.mipmap.ic_user_default).into(avatarView);
		}
	}

	@Override
	public String getTarget() {
		return TAG;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops events once the views are gone, since onEvent writes to them.
		ObserverManager.unregister(this);
	}

	/**
	 * Opens this app's own listing through a market: intent. When no app handles it, startActivity
	 * throws, so the user gets a toast and the callback, if one was given, gets onFailed.
	 */
	public void openAppMarket(Context context, final Callback callback) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			context.startActivity(intent);
			if (callback != null)
				callback.onSuccess();
		} catch (Exception e) {
			ToastHelper.show(context, "您的手机上没有安装Android应用市场");
			e.printStackTrace();
			if (callback != null)
				callback.onFailed();
		}
	}
}
