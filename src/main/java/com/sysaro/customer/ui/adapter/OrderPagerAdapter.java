/*
 * Pages one OrderFragment per OrderTab with a state-saving fragment pager. setTabs only replaces
 * the list, so the caller must then call notifyDataSetChanged. Because getItemPosition answers
 * POSITION_NONE for every page, that call destroys all current pages and rebuilds them from the
 * new list, each fragment receiving its index under "pos" and its tab under "tab".
 */
package com.sysaro.customer.ui.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.sysaro.customer.model.OrderTab;
import com.sysaro.customer.ui.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {
    public List<OrderTab> tabs;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
        tabs = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default answer would keep the existing pages after the tabs are replaced.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        OrderTab orderTab = tabs.get(position);
        OrderFragment fragment = new OrderFragment();
        // Passed as arguments so that a fragment the framework recreates after a state restore
        // gets the same pos and tab.
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putSerializable("tab", orderTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof OrderFragment) {
            OrderFragment orderFragment = (OrderFragment) object;
        }
    }

    public void setTabs(@NonNull List<OrderTab> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
