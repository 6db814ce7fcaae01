/*
 * Base for the app's activities; it forwards lifecycle, back, touch and animation hooks to a
 * fragment-stack support delegate. Each setContentView overload also lays a full-screen loading
 * overlay over the content, kept hidden until needed. On every resume except in SplashActivity it
 * opens a privacy dialog unless a stored preference hides it, and a static flag allows only one
 * dialog at a time. On API 26, translucent or floating windows have their orientation reset at
 * creation and later orientation requests ignored.
 */
package com.sysaro.customer.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentationMagician;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.activity.SplashActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.view.LoadingView;
import com.sysaro.observer.ObserverManager;
import com.rendavo.PrivacyManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements ISupportActivity {
    /**
     * Created with the activity; onCreate and onPostCreate call it after super, and onDestroy
     * calls it before super.
     */
    public final SupportActivityDelegate supportDelegate = new SupportActivityDelegate(this);

    public LoadingView loadingView;

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return supportDelegate;
    }

    /**
     * Walks the active fragments from the end of the list backward and returns the first whose
     * class name equals the requested one exactly, so a subclass does not match; returns null if
     * nothing matches or there is no list.
     */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragmentList = FragmentationMagician.getActiveFragments(manager);
        if (fragmentList == null)
            return null;
        T fragment = null;
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment element = fragmentList.get(i);
            if (element instanceof ISupportFragment && element.getClass().getName().equals(fragmentClass.getName())) {
                fragment = (T) element;
                break;
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // 兼容8.0without Theme.Translucent SCREEN_ORIENTATION limit
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            // Clearing mActivityInfo.screenOrientation before super.onCreate means creation sees
            // an unspecified orientation; on a reflection failure the error is printed and
            // creation goes on with the declared orientation.
            try {
                Field activityInfo = Activity.class.getDeclaredField("mActivityInfo");
                activityInfo.setAccessible(true);
                ((ActivityInfo) activityInfo.get(this)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                activityInfo.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        supportDelegate.onCreate(savedInstanceState);
    }

    /**
     * On API 26 the window first loses the fullscreen and layout-no-limits flags. The overlay is
     * built only while the field is null and is added to android.R.id.content at full size after
     * the layout, so as the last child it draws above it.
     */
    public final void initLoadingView() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (loadingView == null) {
            // 自建全局Loading 动画
            loadingView = new LoadingView(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            hideLoading();

        }
    }

    /**
     * Each overload sets the layout through the AppCompat delegate before attaching the overlay,
     * so the overlay goes in after the layout whichever overload a subclass uses.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
        initLoadingView();
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
        initLoadingView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
        initLoadingView();
    }

    public void loadRootFragment(int containerId, @NonNull ISupportFragment toFragment) {
        supportDelegate.loadRootFragment(containerId, toFragment);
    }

    @Override
    public void onBackPressedSupport() {
        supportDelegate.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return supportDelegate.onCreateFragmentAnimator();
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return supportDelegate.getFragmentAnimator();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        supportDelegate.onPostCreate(savedInstanceState);
    }

    /**
     * Applies the enter animations to every launch made through this overload.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.h_fragment_enter, R.anim.h_fragment_pop_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.h_fragment_pop_enter, R.anim.h_fragment_exit);
    }

    /**
     * Final, so back presses always go to the delegate; subclasses customise back handling by
     * overriding onBackPressedSupport.
     */
    @Override
    public final void onBackPressed() {
        supportDelegate.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees each event first; when it returns true, the normal dispatch is
        // skipped.
        return supportDelegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        supportDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics agent in matching pairs.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the check repeats whenever the user comes back to any activity.
        showPrivacyDialog();
    }

    /**
     * Static, so it is shared by every activity in the process; only the positive button clears
     * it, so it stays set after a negative click.
     */
    public static boolean privacyDialogShowing = false;

    public void showPrivacyDialog() {
        if (this instanceof SplashActivity) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("privacyConf", Context.MODE_PRIVATE);
        // Only a stored "hide" value of exactly "2" suppresses the dialog; any other stored value,
        // or none, lets it show.
        if ("2".equals(preferences.getString("hide", ""))) {
            return;
        }
        if (privacyDialogShowing) {
            return;
        }
        privacyDialogShowing = true;
        PrivacyManager manager = new PrivacyManager(this);

        // 支持自定义text点击响应事件
        manager.setTextClickListener(() -> {
            // Uri.encode escapes the app label so that spaces and other characters stay valid
            // inside the query string.
            String url = "https://m.privacy.example/Vip/Vip/userPrivacy?isHasHead=2&appName="
                    + Uri.encode(getPackageManager().getApplicationLabel(
                            getApplicationInfo()).toString());
            WebActivity.start(BaseActivity.this, url);
        });
        // 支持自定义高亮颜色
        manager.setHighlightColor("#0EBAAD");

        manager.setNegativeClickListener(() -> manager.showNegativeDialog(BaseActivity.this));
        // Accepting clears the shared flag and posts HIDE_PRIVACY_DIALOG with null payloads to
        // observers.
        manager.setPositiveClickListener(() -> {
            privacyDialogShowing = false;
            ObserverManager.post("HIDE_PRIVACY_DIALOG", null, null);
        });

        manager.showPrivacyDialog();
    }

    /**
     * Leaves the app: this activity and every one below it in the task finish.
     */
    public void exitApp() {
        finishAffinity();
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.hide();
    }

    /**
     * Builds the window style attributes from the platform's internal styleable array and calls
     * the hidden ActivityInfo.isTranslucentOrFloating on them; any reflection failure is printed
     * and yields false, so callers treat the window as opaque.
     */
    public final boolean isTranslucent() {
        boolean isTranslucent = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            TypedArray typedArray = obtainStyledAttributes(styleableRes);

            Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
            isTranslucentOrFloating.setAccessible(false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucent;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 a translucent or floating activity drops every orientation request; on other
        // versions, or for opaque windows, the request passes through.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
