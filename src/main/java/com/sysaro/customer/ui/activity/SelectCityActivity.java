/*
 * Hosts SelectCityFragment with a slide transition in both directions, and passes the current
 * location in from the launching screen. On a fresh start the fragment is built, given the
 * location argument and, when HomeFragment has a location helper, registered with it as a
 * listener. When the activity is restored, the existing fragment is left as it is.
 */
package com.sysaro.customer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sysaro.customer.R;
import com.sysaro.customer.third.LocationHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.SelectCityFragment;
import com.sysaro.customer.ui.fragment.main.HomeFragment;

/**
 * 地址列表的地址选择
 */
public class SelectCityActivity extends BaseActivity {

    // 当前的位置信息
    public String currentLocation;

    /**
     * 跳转到地址选择页面
     *
     */
    public static void start(Activity context, String currentLoc) {
        // The extra is added only for a non-null currentLoc; the enter animation is set right
        // after startActivity so it applies to this launch.
        Intent intent = new Intent(context, SelectCityActivity.class);
        if (currentLoc != null) {
            intent.putExtra("EXTRA_CURR_LOCATION", currentLoc);
        }
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the reverse of the animations set in start.
        overridePendingTransition(R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 内容容器
        setContentView(R.layout.activity_common);

        Intent intent = getIntent();
        // 获得定位的位置
        currentLocation = intent.getStringExtra("EXTRA_CURR_LOCATION");

        SelectCityFragment selectCityFragment = findFragment(SelectCityFragment.class);
        // A restored activity already has the fragment, so arguments and listener registration
        // happen only here.
        if (selectCityFragment == null) { // 全新页面
            // 创建新对象
            selectCityFragment = new SelectCityFragment();
            // The argument is attached only for a non-empty location, so the fragment may have no
            // arguments at all.
            if (!TextUtils.isEmpty(currentLocation)) {
                Bundle args = new Bundle();
                args.putString("EXTRA_CURR_LOCATION", currentLocation);
                selectCityFragment.setArguments(args);
            }
            LocationHelper locationHelper = HomeFragment.locationHelper;
            // HomeFragment.locationHelper is static and may be null, in which case the fragment
            // gets no location updates from it.
            if (locationHelper != null) { // 重新定位监听
                locationHelper.addListener(selectCityFragment);
            }
            // 添加新Fragment
            loadRootFragment(R.id.fragment_container, selectCityFragment);
        }
    }
}
