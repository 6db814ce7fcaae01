/*
 * Requests the current weather for a city through AMap weather search and hands the callback
 * either the live weather or null. Creating the search object, setting the listener, setting the
 * query and starting the search happen in that order, so the asynchronous reply always has a
 * receiver. A null city returns at once without calling the callback.
 */
package com.sysaro.customer.third;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;

public class WeatherHelper {


    /**
     * The callback gets null when the search object cannot be created, when the result code is not
     * success, or when the result or its live part is null. A null callback is allowed, and the
     * result is then dropped.
     */
    public void queryLiveWeather(Context context, String city, final OnLocalWeatherLiveCallback callback) {
        if (null == city) {
            return;
        }
        //检索参数为城市和天气类型，实时天气为WeatherSearchQuery.WEATHER_TYPE_LIVE、天气预报为WeatherSearchQuery.WEATHER_TYPE_FORECAST
        WeatherSearchQuery mquery = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE);//检索参数为城市和天气类型，实时天气为1、天气预报为2
        WeatherSearch mweathersearch = null;//定义 WeatherSearch 对象
        try {
            // If the constructor throws, the callback gets null once here, and every later step is
            // skipped because mweathersearch stays null.
            mweathersearch = new WeatherSearch(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onWeatherLive(null);
            }
        }

        //设置监听
        WeatherSearch.OnWeatherSearchListener onWeatherSearchListener = new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
                // Only CODE_AMAP_SUCCESS is treated as success; any other code gives the callback
                // null.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
                        LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
                        if (null != callback) {
                            callback.onWeatherLive(weatherlive);
                        }

                    } else {
                        if (null != callback) {
                            callback.onWeatherLive(null);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onWeatherLive(null);
                    }
                }
            }

            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

            }
        };

        if (mweathersearch != null) {
            mweathersearch.setOnWeatherSearchListener(onWeatherSearchListener);//设置响应监听
        }
        if (mweathersearch != null) {
            mweathersearch.setQuery(mquery);//设置查询参数
        }
        if (mweathersearch != null) {
            mweathersearch.searchWeatherAsyn();//开始异步查询
        }

    }

    public interface OnLocalWeatherLiveCallback {
        void onWeatherLive(LocalWeatherLive weatherlive);
    }

}
