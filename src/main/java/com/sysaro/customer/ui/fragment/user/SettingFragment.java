/*
 * Shows a settings screen with the signed-in user's avatar and nickname, the size of a cache
 * folder on external storage, and entries for clearing that cache, opening feedback in a web page,
 * and signing out. Views are looked up through findView, which reads from rootView, so lookups
 * only work after onCreateView has inflated the layout. onViewCreated wires the click handlers,
 * measures the cache and fills in user info, then subscribes to "USER_LOGIN" events so
 * refreshUserInfo runs again when someone logs in. Sign-out sends a network request, and its
 * result decides whether the host activity is finished.
 */
package com.sysaro.customer.ui.fragment.user;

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
import com.sysaro.customer.App;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.base.LoadingViewFragment;
import com.sysaro.customer.utils.FileManager;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xh.basic.tool.UtilFile;

/**
 * 设置中心
 */

public class SettingFragment extends LoadingViewFragment implements View.OnClickListener, IObserver {

    /**
     * Set in onCreateView; every findView call reads from it, so it must be non-null before any
     * lookup.
     */
    public View rootView;
    public ImageView userImage;
    public TextView userName;
    public TextView cacheSize;
    public ViewGroup logoutContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView title = findView(R.id.title);
        title.setText(R.string.setting);
        findView(R.id.back).setOnClickListener(view -> {
            if (null != mActivity) mActivity.onBackPressed();
        });
        userImage = findView(R.id.user_image);
        userName = findView(R.id.user_name);
        cacheSize = findView(R.id.cache_size);
        logoutContainer = findView(R.id.logout_container);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        findView(R.id.user_info_layout).setOnClickListener(this);
        findView(R.id.clean_cache).setOnClickListener(this);
        findView(R.id.feedback).setOnClickListener(this);
        findView(R.id.logout).setOnClickListener(this);
        // The folder is measured once, when the view is created; afterwards only the clear-cache
        // click changes the label.
        String path = UtilFile.getSDDir() + "cache/";
        String size = getCacheSize(path);
        cacheSize.setText(size);
        refreshUserInfo();
        // This registration is paired with unregister in onDestroyView(), so login events stop
        // arriving after it.
        ObserverManager.register(this, "USER_LOGIN");
    }

    @Override
    public void onClick(View v) {
        if (null == v) return;
        switch (v.getId()) {
            case R.id.user_info_layout:
                startFragment(new UserInfoFragment());
                break;
            case R.id.clean_cache:
                // the image cache (Glide's disk cache in that folder) is emptied off the main thread
                new Thread(() -> Glide.get(App.instance).clearDiskCache()).start();
                ToastHelper.show(mActivity,"清除成功");
                // The label is set directly rather than measured again, because the clearing
                // thread may still be running.
                cacheSize.setText("0M");
                break;
            case R.id.feedback:
                // Feedback needs a logged-in user; otherwise the login screen opens instead of the
                // web page.
                if (LoginHelper.isLoggedIn()) {
                    WebActivity.start(getContext(), "https://h5.youzan.com/v2/im?c=wsc&v=2&kdt_id=YOUR_SHOP_ID");
                } else {
                    LoginActivity.start(getContext());
                }
                break;
            case R.id.logout:
                showLoading();
                // Both outcomes hide the loading view; the activity is finished only when the
                // result is true and the fragment is still attached to it.
                OnResultCallback<Boolean> callback = new OnResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean res) {
                        hideLoading();
                        if (res && null != mActivity) mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        hideLoading();
                    }
                };
                // When offline, no request is sent and onFailed is called directly, so the loading
                // view shown above is still dismissed.
                if (!LoginHelper.isNetworkAvailable(App.instance)) {
                    ToastHelper.show(App.instance,"当前网络不佳，请稍后重试");
                    callback.onFailed();
                } else {
                    // The post has an empty body; LoginHelper.LogoutCallback wraps the callback
                    // and reports the logout outcome through it.
                    ReqEncyptInternet.in().doPost(API.logoutUrl, "", new LoginHelper.LogoutCallback(callback));
                }
                // This toast is shown in both branches, straight away, before any server reply.
                ToastHelper.show(mActivity,"退出登录");
                break;
        }
    }

    /**
     * Returns the size in megabytes with up to two decimals. Example: 1572864 bytes gives 1.5,
     * which "#.00" formats as "1.50"; Double.valueOf drops the trailing zero, giving "1.5MB".
     * Locale.ROOT keeps '.' as the separator so Double.valueOf can parse the text. If an
     * IOException occurs, blockSize stays 0 and the result is "0.0MB".
     */
    private String getCacheSize(@NonNull String path) {
        if (TextUtils.isEmpty(path)) return "";
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = FileManager.getFolderSize(file);
            } else {
                blockSize = FileManager.getFileSize(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(df.format(blockSize / (1024.0 * 1024.0))) + "MB";
    }

    /**
     * The return type is inferred from the assignment target, so a wrong target type fails with a
     * ClassCastException at the call site.
     */
    public final <T extends View> T findView(@IdRes int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Logged out, the avatar and name are not cleared, only hidden along with the logout button
     * and its container. Logged in, the avatar falls back to the default icon while loading and on
     * error.
     */
    public final void refreshUserInfo() {
        boolean logged = LoginHelper.isLoggedIn();
        if (logged) {
            User user = LoginHelper.currentUser;
            Glide.with(SettingFragment.this).load(user.getAvatar()).placeholder(R.mipmap.ic_user_default).error(R.mipmap.ic_user_default).into(userImage);
            userName.setText(user.getNickname());
        }
        int visibility = logged ? View.VISIBLE : View.GONE;
        findView(R.id.user_info_layout).setVisibility(visibility);
        findView(R.id.logout).setVisibility(visibility);
        logoutContainer.setVisibility(visibility);
    }

    @Override
    public void onEvent(Event event) {
        // Events without a name are ignored; only "USER_LOGIN" causes a refresh.
        if(null == event || null == event.name) return;
        switch (event.name){
            case "USER_LOGIN":
                refreshUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverManager.unregister(this);
    }
}
