/*
 * Shows orders in five tabs, each with a pager page, and opens on the tab named by the "tabType"
 * extra. Tab and pager are kept in step in both directions: a user tab tap moves the pager, and a
 * swipe selects the tab without tapping the pager again. The tabs list is built once and handed to
 * both the adapter and the tab layout.
 */
package com.sysaro.customer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.model.OrderTab;
import com.sysaro.customer.ui.adapter.OrderPagerAdapter;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.view.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {

    public TabLayout<OrderTab> tabLayout;
    @TabType
    public String tabType;
    public ViewPager viewPager;
    public OrderPagerAdapter pagerAdapter;
    public List<OrderTab> tabs = new ArrayList<>();
    /**
     * The extra is added only when tab is non-empty, so a null or empty tab opens on the first
     * tab.
     */
    public static void start(@NonNull Context context, @Nullable @TabType String tab) {
        Intent intent = new Intent(context, OrderActivity.class);

        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("tabType", tab);
        }
        context.startActivity(intent);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);
        Intent intent = getIntent();
        // 默认显示的Tab
        if (intent != null) {
            tabType = intent.getStringExtra("tabType");
        }
        // title
        TextView title = findViewById(R.id.title);
        title.setText("订单列表");
        // 返回事件
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressedSupport();
        });
        viewPager = findViewById(R.id.view_pager);
        // A limit of 6 is above the five tabs, so every order page stays alive once created.
        viewPager.setOffscreenPageLimit(6);
        //设置Adapter
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A swipe to another page highlights its tab; from code, so the pager is not set again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This listener uses tabLayout, which is assigned further down; that must happen
                // before the setCurrentItem call at the end of onCreate, which can fire this
                // listener.
                tabLayout.selectTab(position, false);
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        // 设置tab的布局委托
        tabLayout.setCreateTabViewDelegate((context, position, tab) -> {
            // Inflates with no parent, so the tab view gets no layout params from a container.
            View layout = LayoutInflater.from(context).inflate(R.layout.item_order_tab, null);
            TextView textView = layout.findViewById(R.id.text);
            textView.setText(tab.title);
            return layout;
        });
        // 设置选中切换回调
        tabLayout.setTabSelectedChangedCallback(new TabLayout.OnTabSelectedChangedCallback() {
            @Override
            public void onTabSelected(int position, View view, boolean fromUser) {
                // Selection state is shown by the view's selected flag and a text colour, which
                // onTabUnselected undoes.
                view.setSelected(true);
                TextView textView = view.findViewById(R.id.text);
                textView.setTextColor(Color.parseColor("#0EBAAD"));
                // The pager follows the tab only when the user selected it.
                if (viewPager!=null&&fromUser){
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(int position, View view, boolean fromUser) {
                view.setSelected(false);
                TextView textView = view.findViewById(R.id.text);
                textView.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public void onTabReselected(int position, View view, boolean fromUser) {

            }
        });

        // title type
        String[] titles = new String[]{"全部","待付款","待发货","待收货","待评价"};
        // Parallel to titles; the extra is matched against these values. Example: "waitSend"
        // matches index 2, so the third tab opens, and an unknown value keeps 0.
        String[] types = new String[]{"all","waitPay","waitSend","sended","waitEvaluation"};

        // 初始Tab所在的位置
        int initPos = 0;
        for (int i = 0; i < titles.length; i++) {
            OrderTab tab = new OrderTab();
            tab.title = titles[i];
            tab.type = types[i];
            // 判断初始Tab的位置
            if (TextUtils.equals(tabType, tab.type)) {
                initPos = i;
            }
            tabs.add(tab);
        }

        // 设置子Fragment的数据
        pagerAdapter.setTabs(tabs);
        // The adapter is told the tab list changed before the pager is moved, so the initial
        // position refers to pages it knows about.
        pagerAdapter.notifyDataSetChanged();
        // 显示初始Fragment
        viewPager.setCurrentItem(initPos);
        // 设置选中的tab位置
        tabLayout.setCurrentSelectedPos(initPos);
        // 设置tab的集合更新UI
        tabLayout.setUpData(tabs);
    }

    /**
     * Has no members and no meta-annotations, so it marks the expected values without enforcing
     * any.
     */
    public @interface TabType {

    }
}
