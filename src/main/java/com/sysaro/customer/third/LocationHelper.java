/*
 * Runs one high-accuracy AMap location fix, posts the outcome to every registered listener on the
 * main thread, and starts a reverse-geocode of the same fix whose result goes to geocodeCallback.
 * startLocating registers the caller first and then returns early while the locating flag is set,
 * so callers who arrive during a request share its result. The location callback stores the fix in
 * the static lastLocation, fills the shared locationInfo map on success, and posts onLocated or
 * onFailed. Listeners are keyed by class name, so only one listener per class is kept, and
 * clearListeners nulls the map, which makes adding and notifying do nothing from then on.
 */
package com.sysaro.customer.third;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sysaro.customer.App;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHelper {

    /**
     * 此处保存锁定状态信息
     */
    public final AtomicBoolean locating = new AtomicBoolean();

    /**
     * Receives the reverse-geocode result of each fix. While it is null, that result is dropped,
     * so set it before calling startLocating.
     */
    public GeocodeSearchCallBack geocodeCallback;


    public void startLocating(LocationListener locationListener) {
        addListener(locationListener);
        // The listener is added before this check, so a caller arriving during a request is still
        // notified by that request's callback.
        if (locating.get()) {
            return;
        }
        locating.set(true);
        Context appContext = App.instance;
        AMapLocationClient mLocationClient = null;
        // If App.instance is null, the thrown exception is caught here and the client stays null,
        // so every later step that needs the client is skipped and no location callback is
        // registered.
        try {
            //初始化定位
            if (appContext == null) {
                throw new IllegalArgumentException("Context参数不能为null");
            }
            mLocationClient = new AMapLocationClient(appContext.getApplicationContext());
        } catch (Throwable e) {
            Log.e("AMapLocationClient", "AMapLocationClient 1", e);
        }

        // Together these options ask for a single fresh fix with the address fields filled, and
        // fillLocationInfo reads those fields.
        AMapLocationClientOption mLocationOption;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //一次调用
        mLocationOption.setOnceLocation(true);
        //禁用缓存可以获取到精确到当前位置信息
        mLocationOption.setLocationCacheEnable(false);
        //提供地址信息
        mLocationOption.setNeedAddress(true);
        //保证应用层没有收到回调的情况下和短时间内不需要更新位置时优先返回最近可用的定位
        mLocationOption.setOnceLocationLatest(true);

        //设置定位参数
        if (mLocationClient != null) {
            try {
                mLocationClient.setLocationOption(mLocationOption);
            } catch (Throwable e) {
                Log.e("AMapLocationClient", "setLocationOption", e);
            }
        }

        // Runs once per fix, because once-location is set. It stores the fix, sends a reverse
        // geocode, then notifies listeners; both the geocode and the notifications are
        // asynchronous.
        AMapLocationListener mLocationListener = aMapLocation -> {
            // The fix is stored even when it failed, and it is shared by every LocationHelper
            // because the field is static.
            lastLocation = aMapLocation;

            App context = App.instance;
            GeocodeSearch geocodeSearch = null;//创建对象
            try {
                // If the constructor throws, geocodeSearch stays null, no reverse geocode is sent
                // and geocodeCallback is not called for this fix.
                geocodeSearch = new GeocodeSearch(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //创建监听事件
            GeocodeSearch.OnGeocodeSearchListener onRegeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int returnCode) {
                    // This can run after the flag has already been cleared at the end of the
                    // location callback; it clears it again.
                    locating.set(false);
                    if (null != geocodeCallback) {
                        geocodeCallback.onRegeocoded(regeocodeResult);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int returnCode) {
                }
            };
            if (geocodeSearch != null) {
                geocodeSearch.setOnGeocodeSearchListener(onRegeocodeSearchListener);
            }
            //逆地理编码的异步查询,即通过传入的地理坐标来查询相对应的地址信息。
            LatLonPoint latLonPoint = new LatLonPoint(null != lastLocation ? lastLocation.getLatitude() : 0, null != lastLocation ? lastLocation.getLongitude() : 0);
            // Searches within 1000 metres of the point, using AMAP coordinates.
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);

            if (geocodeSearch != null) {
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
            }
            if (aMapLocation != null) {
                //可在其中解析amapLocation获取相应内容。
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // The shared map is filled before the notification is posted, so listeners can
                    // read locationInfo when they run.
                    fillLocationInfo(aMapLocation, locationInfo);
                    notifySuccess(aMapLocation);
                } else {
                    notifyFailed();
                }
            } else {
                notifyFailed();
            }
            // Clearing here lets the next startLocating start a new request even when the reverse
            // geocode never answers.
            locating.set(false);
        };
        if (mLocationClient != null) {
            try {
                //设置定位回调监听
                mLocationClient.setLocationListener(mLocationListener);
            } catch (Throwable e) {
                Log.e("AMapLocationClient", "setLocationListener", e);
            }
        }
        if (mLocationClient != null) {
            try {
                //启动定位
                mLocationClient.startLocation();
            } catch (Throwable e) {
                Log.e("AMapLocationClient", "startLocation", e);
            }

        }
    }

    /**
     * Null until the first callback arrives; it holds the last fix whether or not that fix
     * succeeded.
     */
    public static AMapLocation lastLocation;

    /**
     * Writes nine string entries from the fix into the given map and returns that same map; a null
     * map is returned unchanged. Each call overwrites the same keys, so a latitude of 31.2 becomes
     * "31.2" under "latitude". The address is stored under both "address" and "addressDetail".
     */
    public Map<String, String> fillLocationInfo(AMapLocation aMapLocation, Map<String, String> locationInfo) {
        if(locationInfo == null){
            return locationInfo;
        }
        //可在其中解析amapLocation获取相应内容。
        locationInfo.put("latitude", String.valueOf(aMapLocation.getLatitude()));
        locationInfo.put("longitude", String.valueOf(aMapLocation.getLongitude()));

        locationInfo.put("adCode", aMapLocation.getAdCode());
        String address = aMapLocation.getAddress();
        locationInfo.put("address", address);
        locationInfo.put("addressDetail", address);
        locationInfo.put("country", aMapLocation.getCountry());
        locationInfo.put("province", aMapLocation.getProvince());
        locationInfo.put("city", aMapLocation.getCity());
        locationInfo.put("district", aMapLocation.getDistrict());
        return locationInfo;
    }

    /**
     * LinkedHashMap keeps the keys in insertion order: latitude, longitude, adCode, address and so
     * on.
     */
    public Map<String, String> locationInfo = new LinkedHashMap<>();

    public interface GeocodeSearchCallBack {

        void onRegeocoded(RegeocodeResult regeocodeResult);

    }

    /**
     * Keyed by the listener's class name, so a second instance of the same class is ignored by
     * addListener, and removeListener removes the stored entry for that class even when it was a
     * different instance.
     */
    public Map<String, LocationListener> listeners = new HashMap<>();

    /**
     * After this the map is null for good, so addListener and both notify methods do nothing.
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public void addListener(LocationListener listener) {
        if (listener == null) {
            return;
        }
        String key = listener.getClass().getName();
        if (listeners == null || listeners.containsKey(key)) {
            return;
        }
        listeners.put(key, listener);
    }

    public void removeListener(LocationListener listener) {
        if (listener == null) {
            return;
        }
        String key = listener.getClass().getName();
        if (listeners == null) {
            return;
        }
        listeners.remove(key);
    }

    public interface LocationListener {
        void onLocated(AMapLocation aMapLocation);

        void onFailed();
    }

    /**
     * Posts to the main looper. The map is read when the post runs, so listeners added or removed
     * before then are the ones that get called.
     */
    public void notifyFailed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners != null) {
                for (String key : listeners.keySet()) {
                    LocationListener listener = listeners.get(key);
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        });

    }

    /**
     * Passes the same fix to every listener through onLocated on the main thread. As in
     * notifyFailed, the listener set is read when the post runs.
     */
    public void notifySuccess(final AMapLocation aMapLocation) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners != null) {
                for (String key : listeners.keySet()) {
                    LocationListener listener = listeners.get(key);
                    if (listener != null) {
                        listener.onLocated(aMapLocation);
                    }
                }
            }
        });

    }
}
