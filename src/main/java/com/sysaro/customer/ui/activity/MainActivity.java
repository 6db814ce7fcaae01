/*
 * Main screen with four bottom tabs: home, category, cart and mine. Each tab is backed by a
 * fragment that is created in onCreate and listed, in order, in the titles, icons and targets
 * arrays. Tab selection adds the fragment the first time and then swaps it in with hide/show,
 * tracking currentFragment. Remote navigation config may replace the first two tabs' labels, icons
 * and arguments. The cart badge at index 2 is refreshed on observer events, on resume and after
 * login info arrives. Tab requests that come while paused wait in pendingTabPos until onResume.
 * Back returns to home first and exits only on a second press within two seconds.
 */
package com.sysaro.customer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.third.umeng.UmengStat;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.main.ClassifyFragment;
import com.sysaro.customer.ui.fragment.main.HomeFragment;
import com.sysaro.customer.ui.fragment.main.MainBaseFragment;
import com.sysaro.customer.ui.fragment.main.MyFragment;
import com.sysaro.customer.ui.fragment.main.ShoppingCarFragment;
import com.sysaro.customer.ui.helper.NavigationHelper;
import com.sysaro.customer.ui.view.navigation.IBindTarget;
import com.sysaro.customer.ui.view.navigation.NavigationItemData;
import com.sysaro.customer.ui.view.navigation.NavigationView;
import com.sysaro.customer.utils.StatusBarUtils;
import com.sysaro.customer.utils.ToastHelper;
import com.sysaro.customer.utils.Tools;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.evnovan.GuidanceDialogManager;
import com.evnovan.IDataPresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * 主页
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, IObserver {
    // 当前的主页实例
    public static MainActivity instance = null;

    /**
     * Position in titles, icons and targets is the tab index; index 2 is the cart, whose badge is
     * set through navItems.
     */
    public NavigationView navigationView;

    public String[] titles = new String[]{"首页","分类","购物车","我的"};

    public int[] icons = new int[]{R.drawable.nav_home,
            R.drawable.nav_mall,
            R.drawable.nav_shopcar,
            R.drawable.nav_my};

    // 当前显示的TAB页
    public Fragment currentFragment;

    // 首页Fragment
    public HomeFragment homeFragment;
    // 分类Fragment
    public ClassifyFragment classifyFragment;
    // 购物车Fragment
    public ShoppingCarFragment cartFragment;
    // 我的Fragment
    public MyFragment myFragment;

    // 各Tab对应的Fragment
    public IBindTarget[] targets = new IBindTarget[4];

    // 退出确认用的，退出触发时，设置状态，如果已经是退出状态，则直接退出
    public boolean exitConfirmed = false;
    // 退出的时候，显示提示，并延迟重置状态
    public Handler exitHandler;

    // 是否已经恢复到front
    public boolean resumed = false;
    // 是否曾经 pause过
    public boolean wasPaused = false;
    // 待切换的TAB
    public int pendingTabPos;

    // 标签栏的数据
    public List<NavigationItemData> navItems ;

    /**
     * 背景事件点击处理事件
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {

    }
    /**
     * Static entry used by CartRefreshCallback; activity must not be null.
     */
    public static void refreshCart(MainActivity activity) {
        activity.loadCartCount();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and cleared in onDestroy.
        instance = this;
        setContentView(R.layout.activity_main);
        // 底部导航栏
        navigationView = findViewById(R.id.navigation_view);
        // 底部导航栏点击事件
        navigationView.setOnNavigationItemSelectedListener(target -> {
            // Trace: the first selection finds no fragment, adds it, and makes it currentFragment,
            // so isCurrent is then true and no hide/show runs. Selecting another tab adds that
            // fragment too, but currentFragment is already set, so the hide/show below swaps the
            // two and moves currentFragment.
            if (target == null) {
                return;
            }
            Fragment fragment = (Fragment) target;
            String tag = target.getTarget();
            // target是Fragment的标识
            Fragment fragmentCtrl = getSupportFragmentManager().findFragmentByTag(fragment.getTag());
            // The add is tagged with getTarget() and commits asynchronously; the status bar colour
            // is applied once the commit has run, using the mine colour only for myFragment.
            if (fragmentCtrl == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment, tag) // 添加Fragment
                        .runOnCommit(() -> StatusBarUtils.setStatusBarColor(this, fragment == myFragment ? R.color.my_bg : R.color.colorPrimary)) // 提交后设置状态栏颜色
                        .commit();
                if (currentFragment == null) {
                    // 记录当前显示的Fragment
                    currentFragment = fragment;
                }
            }

            // A hide/show runs only when there is a currentFragment to hide and the selected
            // fragment is different.
            if (!isCurrent(fragment)) {
                if (currentFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(currentFragment) // 隐藏当前页Fragment
                            .show(fragment) // 显示选中的Fragment
                            .runOnCommit(() -> StatusBarUtils.setStatusBarColor(this, fragment == myFragment ? R.color.my_bg : R.color.colorPrimary))
                            .commit();
                    // 设置隐藏当前Fragment为显示的Fragment
                    currentFragment = fragment;
                }
            }
            UmengStat.recordEvent(MainActivity.this, "tab_click");
        });
        // 底部导航栏重复点击事件
        navigationView.setOnNavigationItemReselectedListener(fragment -> {
            // Reselecting a tab reloads its WebView, except on the mine tab; every reselect is
            // still counted.
            if ((fragment instanceof MainBaseFragment)) {
                if ((fragment != myFragment)) {// 我的页面不需要刷新
                    ((MainBaseFragment) fragment).reloadWebView();
                }
            }
            UmengStat.recordEvent(
                MainActivity.this, "tab_DoubleClick");
        });

        Bundle bundle;
        // 首页
        homeFragment = new HomeFragment();
        bundle = new Bundle();
        // Each tab fragment gets its title under "arg_key"; bindFragmentArgs may overwrite it with
        // the remote title later.
        bundle.putString("arg_key", titles[0]);
        homeFragment.setArguments(bundle);
        targets[0] = homeFragment;
        // 分类
        classifyFragment = new ClassifyFragment();
        bundle = new Bundle();
        bundle.putString("arg_key", titles[1]);
        classifyFragment.setArguments(bundle);
        targets[1] = classifyFragment;
        // 购物车
        cartFragment = new ShoppingCarFragment();
        bundle = new Bundle();
        bundle.putString("arg_key", titles[2]);
        cartFragment.setArguments(bundle);
        targets[2] = cartFragment;
        // 我的
        myFragment = new MyFragment();
        bundle = new Bundle();
        bundle.putString("arg_key", titles[3]);
        myFragment.setArguments(bundle);
        targets[3] = myFragment;

        // 创建集合添加目标
        navItems = new ArrayList<>();
        // Relies on titles, icons and targets having the same length; an index past icons or
        // targets would throw.
        for (int i = 0; i < titles.length; i++) {
            NavigationItemData item = new NavigationItemData();
            item.setTitle(titles[i]);
            item.setIconRes(icons[i]);
            item.setTarget(targets[i]);
            navItems.add(item);
        }

        // 加载底部导航栏 配置数据
        Map<String, NavigationItemData> configData = NavigationHelper.loadNavigationItems();
        // Only the keys "home" and "category" are applied, to tabs 0 and 1; other keys are
        // skipped. Each one replaces the tab's title and icon and puts its title and hint into the
        // fragment's arguments, so this must run before setUp.
        if (!configData.isEmpty()) {
            for (String key : configData.keySet()) {
                NavigationItemData itemData = configData.get(key);
                if (itemData == null) {
                    continue;
                }
                MainBaseFragment fragment = null;
                switch (key) {
                    case "home":
                        syncNavItem(itemData, 0);
                        fragment = homeFragment;
                        break;
                    case "category":
                        syncNavItem(itemData, 1);
                        fragment = classifyFragment;
                        break;
                }
                if (fragment != null) {
                    bindFragmentArgs(fragment, itemData);
                }
            }
        }

        // setUp gets the list only after the remote overrides have been applied.
        navigationView.setUp(navItems);
        OnlineConfig.fetchOnlineConfig(this, this::showGuidance);
        // Event names handled in onEvent; the registration is removed in onDestroy.
        ObserverManager.register(this, "homeNavSelect", "addToCart", "addUp");
        // 刷新隐私权限
        showPrivacyDialog();
        // The cart count is loaded after login info arrives, through CartRefreshCallback, rather
        // than read directly here.
        if (LoginHelper.isLoggedIn()) { // 已登录时获取信息后刷新购物车
            YouzanHelper.fetchYouzanInfo(new CartRefreshCallback(this));
        }
    }

    /**
     * Reuses the fragment's existing bundle when it has one, so earlier keys are kept and only
     * "arg_key" and "url" are overwritten; the hint is stored as the url.
     */
    public final void bindFragmentArgs(MainBaseFragment fragment, NavigationItemData itemData) {
        // 更新参数
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("arg_key", itemData.getTitle());
        bundle.putString("url", itemData.getHint());

        fragment.setArguments(bundle);
    }

    /**
     * Copies only the title and icon drawable; the target and badge count of the tab at index stay
     * as they were.
     */
    public final void syncNavItem(NavigationItemData fromItem, int index) {
        // 更新tab信息
        NavigationItemData navItem = navItems.get(index);
        navItem.setTitle(fromItem.getTitle());
        navItem.setIconDrawable(fromItem.getIconDrawable());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // A pending tab is replayed only in the range 1 to 3, because 0 also means "none"; so a
        // request to go back to home made while paused is not replayed. The tab is selected only
        // when it is not already the current fragment, and the pending value is reset only when it
        // was in range.
        if (wasPaused) { // 返回前台时切换到待选的TAB
            if ((pendingTabPos > 0) && (pendingTabPos < targets.length)) {
                Fragment target = (Fragment) targets[pendingTabPos];
                if ((target == null) || (currentFragment == null) || (currentFragment != target)) {
                    navigationView.setSelectedPos(pendingTabPos);
                }
                pendingTabPos = 0;
            }

        }

        // On the first resume after onCreate, wasPaused is still false, so the badge is cleared
        // even when logged in; the logged-in count then arrives through CartRefreshCallback.
        if (LoginHelper.isLoggedIn() && wasPaused) { // 已登录且返回前台时刷新
            // 获取购物车数量
            loadCartCount();
        } else {
            // 清除购物车数量
            navItems.get(2).setNum(0);
        }
        // Cleared last so that the checks above can tell a return from the background apart from a
        // first start.
        wasPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets onResume detect that it is coming back from the background, and makes homeNavSelect
        // events wait in pendingTabPos.
        wasPaused = true;
        resumed = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        super.finish();
        // No transition animation when this screen closes.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 重置单例
        instance = null;

        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        ObserverManager.unregister(this);
    }

    @Override
    public void onBackPressedSupport() {
        boolean handRoot = false;
        // 当前显示的底部标签栏的Fragment是否和首页一致
        if (navigationView.getLastSelectedBindTarget() != homeFragment) {
            handRoot = true;
            // 标签栏切换到首页
            navigationView.setSelectedPos(0);
        }
        if (handRoot) { // 恢复了界面，就不处理返回了
            return;
        }

        // First press: a toast is shown and a reset is scheduled for 2000 ms later. A second press
        // before the reset sets exitConfirmed, cancels the reset and exits. A press after the
        // reset starts the two-second window again.
        if (exitHandler == null) {
            exitHandler = new Handler();
            exitHandler.postDelayed(() -> {
                exitConfirmed = false;
                exitHandler = null;
            }, 2000L);
            ToastHelper.show(this, "再按一次退出");
        } else {
            if (!exitConfirmed) {
                exitConfirmed = true;
                exitHandler.removeCallbacksAndMessages(null);
                exitHandler = null;
            }
        }

        if (!exitConfirmed) { // 需要二次确认退出
            return;
        }
        exitApp();
    }

    /**
     * 启动主页
     *
     * @param context 上下文对象
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * 获取购物车数量
     */
    public final void loadCartCount() {
        // Without a stored access token no request is made and the badge keeps its value.
        String accessToken = YouzanHelper.loadAccessToken(this);
        if (!TextUtils.isEmpty(accessToken)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("token", accessToken);
            // 发起网络请求
            ReqEncyptInternet.in().doPost(API.cartNumUrl, params, new InternetCallback() {
                @Override
                public void loaded(int flag, String url, Object data) {
                    // Only flag values of 50 or more are handled; a response whose first map is
                    // empty leaves the badge unchanged. cartNum is read with Tools.parseInt, with
                    // 0 passed as the default.
                    if (flag >= 50) {
                        Map<String, String> dataMap = parseFirstMap(data);
                        if (!dataMap.isEmpty()) {
                            int cartNum = Tools.parseInt(dataMap.get("cartNum"), 0);
                            navItems.get(2).setNum(cartNum);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(Event event) {
        if (event != null && event.name != null) {
            switch (event.name) {
                // Both cart events lead to the same badge reload.
                case "addToCart":
                case "addUp":
                    loadCartCount();
                    break;
                case "homeNavSelect":
                    // Only Integer data is used. While resumed, the tab switches at once;
                    // otherwise the position is stored for onResume, and a later event replaces an
                    // earlier one.
                    if (event.data instanceof Integer) {
                        int pos = (int) event.data;
                        if (resumed) {
                            if (navigationView != null) {
                                // 立即切换
                                navigationView.setSelectedPos(pos);
                            }
                        } else {
                            pendingTabPos = pos;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The presenter reads the "diversion", "goodComment" and "update" entries each time it is
     * asked; a null map gives null for all three.
     */
    public final void showGuidance(ConcurrentMap<String, String> configMap) {
        GuidanceDialogManager manager = new GuidanceDialogManager();
        manager.showGuidance(this, new IDataPresenter() {
            @Override
            public String getDiversionConfig() {
                if (configMap == null) {
                    return null;
                }
                return configMap.get("diversion");
            }

            @Override
            public String getCommentConfig() {
                if (configMap == null) {
                    return null;
                }
                return configMap.get("goodComment");
            }

            @Override
            public String getUpdateConfig() {
                if (configMap == null) {
                    return null;
                }
                return configMap.get("update");
            }
        });
    }

    /**
     * Compares by identity and returns false when either side is null, so before any tab is shown
     * nothing counts as current.
     */
    public final boolean isCurrent(Fragment from) {
        if ((from == null) || (currentFragment == null)) {
            return false;
        }
        return (currentFragment == from);
    }

}
