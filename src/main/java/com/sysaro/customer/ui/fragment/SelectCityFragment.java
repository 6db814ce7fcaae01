/*
 * Lets the user choose a city shop or their current location, posts the choice through
 * ObserverManager and closes the host activity. Cities come from the "shopList" online config
 * entry and fill a grid whose adapter shares the cities list. The current-location row either
 * posts "SELECT_LOCATION" or starts a location lookup with this fragment as listener. The lookup's
 * result or failure updates the row's text, and the listener is removed again in onDestroyView.
 */
package com.sysaro.customer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.model.CityShop;
import com.sysaro.customer.third.LocationHelper;
import com.sysaro.customer.ui.base.BaseFragment;
import com.sysaro.customer.ui.fragment.main.HomeFragment;
import com.sysaro.customer.ui.view.rvlistview.RvGridView;
import com.sysaro.customer.ui.view.rvlistview.adapter.RvBaseAdapter;
import com.sysaro.customer.ui.view.rvlistview.holder.RvBaseViewHolder;
import com.sysaro.observer.ObserverManager;
import com.evnovan.utils.StringManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectCityFragment extends BaseFragment implements LocationHelper.LocationListener {
    public View rootView;
    public TextView currLocationDesc;
    public RvGridView cityList;
    public List<CityShop> cities;
    public CityAdapter cityAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_city, container, false);

        ((TextView)findViewById(R.id.title)).setText("选择城市");
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.close).setVisibility(View.VISIBLE);
        // Close ends the whole host activity, not just this fragment.
        findViewById(R.id.close).setOnClickListener((v)-> {
            mActivity.finish();
        });

        findViewById(R.id.curr_layout).setOnClickListener((v)-> {

            // With locationStatus LOCATING or SUCCESS, the current location is posted as the choice and the
            // screen closes. Any other value starts a new lookup with this fragment as the
            // listener.
            if(HomeFragment.locationStatus == HomeFragment.LocationStatus.LOCATING || HomeFragment.locationStatus == HomeFragment.LocationStatus.SUCCESS ) {
                ObserverManager.post("SELECT_LOCATION", null, null);
                mActivity.finish();
            }else {
                setLocationDesc("正在获取位置信息");
                HomeFragment.startLocation(this);
            }
        });

        currLocationDesc = findViewById(R.id.curr_location_desc);
        cityList = findViewById(R.id.city_list);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        cities = new ArrayList<>();
        cityAdapter = new CityAdapter(mActivity, cities);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener((v, holder, position)->{
            // The tapped CityShop is the "selectShop" event's payload; position indexes the same
            // list the adapter shows.
            ObserverManager.post("selectShop", null, cities.get(position));
            mActivity.finish();

        });
        // Shows the city HomeFragment already knows; with none, the layout's own text stays.
        if(!TextUtils.isEmpty(HomeFragment.city)) {
            currLocationDesc.setText(HomeFragment.city);
        }

        // Each config entry gives a name and a "url" value, which is parsed into the shop's
        // attribute map.
        List<Map<String, String>> shops = StringManager.parseList(OnlineConfig.getConfig("shopList"));
        for(int i=0; i<shops.size(); i++) {
            Map<String, String> shop = shops.get(i);
            CityShop cityShop = new CityShop();
            cityShop.name = shop.get("name");
            cityShop.attributes = StringManager.parseMap(shop.get("url"));
            cities.add(cityShop);
        }

        // One full redraw after all entries are added.
        cityAdapter.notifyDataSetChanged();

    }

    @Override
    public void onFailed() {
        // A failed lookup turns the row back into a tap prompt.
        setLocationDesc("点击获取当前位置");
    }

    @Override
    public void onLocated(AMapLocation location) {
        // City and AOI name are joined with no separator, so city "X" and AOI "Y" show as "XY";
        // without an AOI only the city shows.
        String city = location.getCity();
        String aoiName = location.getAoiName();
        if(!TextUtils.isEmpty(aoiName)) {
            StringBuilder sb = new StringBuilder();
            city = sb.append(city).append(aoiName).toString();
        }
        setLocationDesc(city);

    }
    /**
     * Empty text is ignored, keeping the previous text, and nothing is set before onCreateView has
     * found the view.
     */
    public final void setLocationDesc(String desc) {
        if(!TextUtils.isEmpty(desc) && currLocationDesc != null)
            currLocationDesc.setText(desc);
    }

    public final <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    class CityAdapter extends RvBaseAdapter<CityShop> {

        public CityAdapter(Context context, @Nullable List<CityShop> list) {
            super(context, list);
        }

        @NonNull
        @Override
        public RvBaseViewHolder<CityShop> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RvBaseViewHolder<CityShop>(LayoutInflater.from(mActivity).inflate(R.layout.item_city_shop, parent, false)) {
                @Override
                public void bindData(int position, @Nullable CityShop item) {
                    // Rows show only the shop name, and null items are left unbound.
                    if(item == null)
                        return;
                    ((TextView)findView(R.id.text)).setText(item.name);
                }
            };
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The location helper is held statically on HomeFragment and may be null; removing this
        // listener stops later results from reaching this fragment after its view is gone.
        LocationHelper locationHelper = HomeFragment.locationHelper;
        if(locationHelper != null) {
            locationHelper.removeListener(this);
        }
    }
}
