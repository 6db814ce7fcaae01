/*
 * Shows a shop's home page in a web view under a header with the user's location and live weather.
 * Once the view exists, startLocating either starts a fix through the static LocationHelper or
 * asks for location permissions through PermissionGen. onLocated records the city, picks a shop
 * url from the "shopList" online config through getShopHomeUrl, and queries the weather to set the
 * icon and temperature. Events from ObserverManager switch to a chosen shop, locate again, or
 * apply a url choice that was put off while the privacy dialog showed. The static locationStatus
 * and city are shared by every instance and decide what a tap on the location text does.
 */
package com.sysaro.customer.ui.fragment.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.model.CityShop;
import com.sysaro.customer.third.LocationHelper;
import com.sysaro.customer.third.WeatherHelper;
import com.sysaro.customer.ui.activity.SelectCityActivity;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.permissions.PermissionsManager;
import com.sysaro.customer.ui.view.YZWebView;
import com.sysaro.customer.ui.view.navigation.IBindTarget;
import com.sysaro.customer.utils.ColorUtil;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.evnovan.utils.StringManager;

import java.util.Iterator;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import xh.basic.tool.UtilFile;

public class HomeFragment extends MainBaseFragment implements IBindTarget, IObserver, LocationHelper.LocationListener {

    public YZWebView webView;
    public TextView locationText;
    public TextView temperatureText;
    public ImageView weatherIcon;
    /**
     * Page loaded in onCreateView. A non-empty "url" argument replaces it. Any fix after the first
     * replaces it with the city's shop url, when one exists.
     */
    public String homeUrl = "https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&oid=SHOP_OID";

    public View topTipView;
    public TextView floatTipText;

    /**
     * Static, so one helper is shared by every instance; it is created lazily in startLocation and
     * nulled in onDestroyView.
     */
    public static LocationHelper locationHelper;

    /**
     * City from the latest fix, without the AOI name. It stays null until the first fix, which is
     * how onLocated tells a first fix from later ones. onEvent compares it with the chosen shop's
     * name.
     */
    public String selectedCity = null;

    /**
     * The ints declared in an annotation type are implicitly public static final. Putting the
     * annotation on locationStatus only marks that field and does not limit the values it can
     * hold.
     */
    public @interface LocationStatus {
        int FAILED = 0;
        int LOCATING = 1;
        int SUCCESS = 2;
        int LOCATE_FAILED = 3;
    }

    /**
     * Static, so every instance shares it. startLocation sets LOCATING, onLocated sets SUCCESS, a
     * denied permission sets FAILED and onFailed sets LOCATE_FAILED. Only SUCCESS and LOCATING
     * make a tap on the location text open city selection rather than locate again.
     */
    @LocationStatus
    public static int locationStatus = LocationStatus.FAILED;
    /**
     * Static header text: the located city with the AOI name appended when there is one. It is
     * passed to SelectCityActivity and shown when the chosen shop is the located city.
     */
    public static String city;

    /**
     * Counts onFailed calls and is reset only when it reaches 3, at which point the settings
     * dialog is shown.
     */
    public int failCount = 0;

    /**
     * True when the latest fix was the first one, because selectedCity was still null. A first fix
     * keeps the default homeUrl instead of loading the shop url.
     */
    public boolean isFirstLocate = true;

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        mDelegate.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops events from reaching this instance once its views are destroyed.
        ObserverManager.unregister(this);

        if (locationHelper != null) {
            locationHelper.removeListener(this);
        }

        // The helper is static, so clearing its listeners and nulling it detaches it from every
        // instance. The next startLocation call builds a new helper.
        if (locationHelper != null) {
            locationHelper.clearListeners();
            locationHelper = null;
        }
    }

    /**
     * Needs both fine and coarse location to start a fix at once. Otherwise it requests both with
     * code 4097; the result comes back through onRequestPermissionsResult to innerTakeLocation
     * when granted or showReqLocationTip when denied.
     */
    public final void startLocating() {
        if (PermissionsManager.isPermissionGranted(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                PermissionsManager.isPermissionGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setLocationText(false, "正在获取位置信息");
            startLocation(this);
        } else {
            new PermissionGen(this)
                    .addRequestCode(4097)
                    .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .request();
        }
    }

    @Override
    public void onEvent(Event event) {
        // Events without a name can't be dispatched, so they are ignored.
        if (event == null || event.name == null) return;

        switch (event.name) {
            case "selectShop":
                // A chosen shop hides any no-shop tip that getShopHomeUrl showed.
                topTipView.setVisibility(View.GONE);

                // The cast throws ClassCastException if event.data is not a CityShop.
                CityShop shop = (CityShop) event.data;

                // If the shop is the located city, the header shows city, which includes the AOI
                // name. For example, shop "A" with selectedCity "A" and AOI "B" shows "AB"; any
                // other shop shows its own name.
                setLocationText(true, TextUtils.equals(shop.name, selectedCity) ? city : shop.name);

                String cityName = shop.name;
                // Weather is looked up for the shop's name, not the located city. The answer
                // arrives in a callback, which checks each view for null before using it.
                new WeatherHelper().queryLiveWeather(mActivity, cityName, weather -> {
                    if (weather != null) {
                        String weatherText = weather.getWeather();
                        if (weatherText != null) {
                            // A description with no case below keeps 0 as the resource id passed
                            // to setImageResource.
                            int weatherImageID = 0;
                            switch (weatherText) {
                                case "晴":
                                    weatherImageID = R.mipmap.suny;
                                    break;
                                case "多云":
                                    weatherImageID = R.mipmap.cloudy;
                                    break;
                                case "阴":
                                    weatherImageID = R.mipmap.cloudy2;
                                    break;
                                case "阵雨":
                                    weatherImageID = R.mipmap.shower;
                                    break;
                                case "雷阵雨":
                                    weatherImageID = R.mipmap.thunder_shower;
                                    break;
                                case "雨夹雪":
                                    weatherImageID = R.mipmap.sleet;

                                    break;
                                case "小雨":
                                    weatherImageID = R.mipmap.light_rain;
                                    break;
                                case "中雨":
                                    weatherImageID = R.mipmap.moderate_rain;
                                    break;
                                case "大雨":
                                    weatherImageID = R.mipmap.heavy_rain;
                                    break;
                                case "暴雨":
                                    weatherImageID = R.mipmap.rainstorm;
                                    break;
                                case "大暴雨":
                                    weatherImageID = R.mipmap.torrential_rain;
                                    break;
                                case "特大暴雨":
                                    weatherImageID = R.mipmap.extraordinary_rainstorm;
                                    break;
                                case "阵雪":
                                    weatherImageID = R.mipmap.snow_shower;
                                    break;
                                case "小雪":
                                    weatherImageID = R.mipmap.light_snow;
                                    break;
                                case "中雪":
                                    weatherImageID = R.mipmap.moderate_snow;
                                    break;
                                case "大雪":
                                    weatherImageID = R.mipmap.heavy_snow;
                                    break;
                                case "暴雪":
                                    weatherImageID = R.mipmap.heavy_snowfall;
                                    break;
                                case "雾":
                                    weatherImageID = R.mipmap.fog;
                                    break;
                                case "冻雨":
                                    weatherImageID = R.mipmap.freezing_rain;
                                    break;
                                case "沙尘暴":
                                    weatherImageID = R.mipmap.sand_strom;
                                    break;
                                case "小雨-中雨":
                                    weatherImageID = R.mipmap.light_rain_2_moderate_rain;
                                    break;
                                case "中雨-大雨":
                                    weatherImageID = R.mipmap.moderate_rain_2_heavy_rain;
                                    break;
                                case "大雨-暴雨":
                                    weatherImageID = R.mipmap.heavy_rain_2_rainstorm;
                                    break;
                                case "暴雨-大暴雨":
                                    weatherImageID = R.mipmap.rainstorm_2_torrential_rain;
                                    break;
                                case "大暴雨-特大暴雨":
                                    weatherImageID = R.mipmap.torrential_rain_2_extraordinary_rainstorm;
                                    break;
                                case "雷阵雨伴有冰雹":
                                    weatherImageID = R.mipmap.thunder_shower_with_hail;
                                    break;
                                case "小雪-中雪":
                                    weatherImageID = R.mipmap.light_snow_2_moderate_snow;
                                    break;
                                case "中雪-大雪":
                                    weatherImageID = R.mipmap.moderate_snow_2_heavy_snow;
                                    break;
                                case "大雪-暴雪":
                                    weatherImageID = R.mipmap.heavy_snow_2_heavy_snowfall;
                                    break;
                                case "浮尘":
                                    weatherImageID = R.mipmap.fly_ash;
                                    break;
                                case "扬沙":
                                    weatherImageID = R.mipmap.sand_blowing;
                                    break;
                                case "强沙尘暴":
                                    weatherImageID = R.mipmap.strong_sandstorm;
                                    break;
                                case "飑":
                                    weatherImageID = R.mipmap.squall;
                                    break;
                                case "龙卷风":
                                    weatherImageID = R.mipmap.tornado;
                                    break;
                                case "弱高吹雪":
                                    weatherImageID = R.mipmap.weak_blowing_snow;
                                    break;
                                case "轻霾":
                                    weatherImageID = R.mipmap.ligth_haze;
                                    break;
                                case "霾":
                                    weatherImageID = R.mipmap.haze;
                                    break;
                            }
                            if (weatherIcon != null)
                                weatherIcon.setImageResource(weatherImageID);
                        }
                        // The temperature is written whenever a weather object arrives, even when
                        // its description text is null.
                        if (temperatureText != null)
                            temperatureText.setText(weather.getTemperature() + "℃");
                    }
                });

                // The shop's page comes from its "home" attribute and is loaded at once. homeUrl
                // is not changed, so a later HIDE_PRIVACY_DIALOG or fix can load a different page.
                String url = shop.attributes.get("home");
                webView.loadUrl(url);

                break;
            case "SELECT_LOCATION":
                // Runs the full permission check again before locating.
                startLocating();
                break;
            // onLocated skips choosing homeUrl while the privacy dialog is showing; this catches
            // up once it hides.
            case "HIDE_PRIVACY_DIALOG":
                // Acts only after a fix has set selectedCity and follows the rule in onLocated.
                // getShopHomeUrl may also refresh the top tip and show the no-shop dialog here. On
                // a first fix, or when there is no shop url, only the default homeUrl is stored
                // and nothing is reloaded.
                if (selectedCity != null) {
                    String shopUrl = getShopHomeUrl(selectedCity);
                    if (!isFirstLocate && !TextUtils.isEmpty(shopUrl)) {
                        homeUrl = shopUrl;
                        webView.loadUrl(homeUrl);
                    } else {
                        homeUrl = "https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&oid=SHOP_OID";
                    }
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_home_page_layout, container, false);

        locationText = view.findViewById(R.id.text_location);
        // With view state saving off, a recreated view does not bring back old header text over
        // what the location flow sets.
        locationText.setSaveEnabled(false);
        temperatureText = view.findViewById(R.id.text_temperature);
        weatherIcon = view.findViewById(R.id.icon_weather);

        topTipView = view.findViewById(R.id.top_tip);
        floatTipText = view.findViewById(R.id.float_tip);

        webView = view.findViewById(R.id.browser);
        webView.setLoadingDelegate(this);
        webView.setIntercept(true);
        // Each url is put through the helper's interception check under the "home" key.
        webView.addUrlInterceptor(url -> YouzanHelper.shouldInterceptUrl(webView, url, "home"));
        // Links the page opens are sent to a new WebActivity, and returning true keeps this view
        // on the home page.
        webView.setOnShouldOverrideUrlLoadingDelegate((v, url) -> {
            WebActivity.start(mActivity, url);
            return true;
        });

        // Subscribes to the three names onEvent handles; onDestroyView unregisters them.
        ObserverManager.register(this, "selectShop", "HIDE_PRIVACY_DIALOG", "SELECT_LOCATION");

        Bundle bundle = getArguments();
        // When arguments are present but "url" is missing or empty, homeUrl falls back to the
        // default. Without arguments the field's own default stays.
        if (bundle != null) {
            homeUrl = bundle.getString("url");
            if (TextUtils.isEmpty(homeUrl))
                homeUrl = "https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&oid=SHOP_OID";
        }

        webView.loadUrl(homeUrl);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen calls the @PermissionSuccess or @PermissionFail method whose request code
        // matches this result.
        PermissionGen.requestResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs when request 4097 is granted and starts a fix just as the granted branch of
     * startLocating does.
     */
    @PermissionSuccess(requestCode = 4097)
    public void innerTakeLocation() {
        setLocationText(false, "正在获取位置信息");
        startLocation(this);
    }

    /**
     * Handles a successful fix: it updates the shared state, chooses the page, sets the header
     * text and queries the weather.
     */
    @Override
    public void onLocated(AMapLocation location) {
        locationStatus = LocationStatus.SUCCESS;
        // Computed before selectedCity is overwritten, so it is true only for this instance's
        // first fix.
        isFirstLocate = selectedCity == null;
        city = location.getCity();
        selectedCity = location.getCity();
        // While the privacy dialog shows, the url is not chosen; the HIDE_PRIVACY_DIALOG event
        // makes that choice later.
        if (!BaseActivity.privacyDialogShowing) {
            // getShopHomeUrl runs even on a first fix, so the no-shop tip and dialog can appear
            // even though the default page stays.
            String shopUrl = getShopHomeUrl(selectedCity);
            if (!isFirstLocate && !TextUtils.isEmpty(shopUrl)) {
                homeUrl = shopUrl;
                webView.loadUrl(homeUrl);
            } else {
                homeUrl = "https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&oid=SHOP_OID";
            }
        }
        // Only city gets the AOI name; for example, city "A" with AOI "B" becomes "AB".
        // selectedCity stays "A" so shop matching still works.
        if (!TextUtils.isEmpty(location.getAoiName())) {
            city += location.getAoiName();
        }
        setLocationText(false, city);

        // Weather is queried for the bare city name, without the AOI name.
        String cityName = location.getCity();
        new WeatherHelper().queryLiveWeather(mActivity, cityName, weather -> {
            if (weather != null) {
                String weatherText = weather.getWeather();
                if (weatherText != null) {

                    int weatherImageID = 0;
                    switch (weatherText) {
                        case "晴":
                            weatherImageID = R.mipmap.suny;
                            break;
                        case "多云":
                            weatherImageID = R.mipmap.cloudy;
                            break;
                        case "阴":
                            weatherImageID = R.mipmap.cloudy2;
                            break;
                        case "阵雨":
                            weatherImageID = R.mipmap.shower;
                            break;
                        case "雷阵雨":
                            weatherImageID = R.mipmap.thunder_shower;
                            break;
                        case "雨夹雪":
                            weatherImageID = R.mipmap.sleet;

                            break;
                        case "小雨":
                            weatherImageID = R.mipmap.light_rain;
                            break;
                        case "中雨":
                            weatherImageID = R.mipmap.moderate_rain;
                            break;
                        case "大雨":
                            weatherImageID = R.mipmap.heavy_rain;
                            break;
                        case "暴雨":
                            weatherImageID = R.mipmap.rainstorm;
                            break;
                        case "大暴雨":
                            weatherImageID = R.mipmap.torrential_rain;
                            break;
                        case "特大暴雨":
                            weatherImageID = R.mipmap.extraordinary_rainstorm;
                            break;
                        case "阵雪":
                            weatherImageID = R.mipmap.snow_shower;
                            break;
                        case "小雪":
                            weatherImageID = R.mipmap.light_snow;
                            break;
                        case "中雪":
                            weatherImageID = R.mipmap.moderate_snow;
                            break;
                        case "大雪":
                            weatherImageID = R.mipmap.heavy_snow;
                            break;
                        case "暴雪":
                            weatherImageID = R.mipmap.heavy_snowfall;
                            break;
                        case "雾":
                            weatherImageID = R.mipmap.fog;
                            break;
                        case "冻雨":
                            weatherImageID = R.mipmap.freezing_rain;
                            break;
                        case "沙尘暴":
                            weatherImageID = R.mipmap.sand_strom;
                            break;
                        case "小雨-中雨":
                            weatherImageID = R.mipmap.light_rain_2_moderate_rain;
                            break;
                        case "中雨-大雨":
                            weatherImageID = R.mipmap.moderate_rain_2_heavy_rain;
                            break;
                        case "大雨-暴雨":
                            weatherImageID = R.mipmap.heavy_rain_2_rainstorm;
                            break;
                        case "暴雨-大暴雨":
                            weatherImageID = R.mipmap.rainstorm_2_torrential_rain;
                            break;
                        case "大暴雨-特大暴雨":
                            weatherImageID = R.mipmap.torrential_rain_2_extraordinary_rainstorm;
                            break;
                        case "雷阵雨伴有冰雹":
                            weatherImageID = R.mipmap.thunder_shower_with_hail;
                            break;
                        case "小雪-中雪":
                            weatherImageID = R.mipmap.light_snow_2_moderate_snow;
                            break;
                        case "中雪-大雪":
                            weatherImageID = R.mipmap.moderate_snow_2_heavy_snow;
                            break;
                        case "大雪-暴雪":
                            weatherImageID = R.mipmap.heavy_snow_2_heavy_snowfall;
                            break;
                        case "浮尘":
                            weatherImageID = R.mipmap.fly_ash;
                            break;
                        case "扬沙":
                            weatherImageID = R.mipmap.sand_blowing;
                            break;
                        case "强沙尘暴":
                            weatherImageID = R.mipmap.strong_sandstorm;
                            break;
                        case "飑":
                            weatherImageID = R.mipmap.squall;
                            break;
                        case "龙卷风":
                            weatherImageID = R.mipmap.tornado;
                            break;
                        case "弱高吹雪":
                            weatherImageID = R.mipmap.weak_blowing_snow;
                            break;
                        case "轻霾":
                            weatherImageID = R.mipmap.ligth_haze;
                            break;
                        case "霾":
                            weatherImageID = R.mipmap.haze;
                            break;
                    }
                    if (weatherIcon != null)
                        weatherIcon.setImageResource(weatherImageID);
                }
                if (temperatureText != null)
                    temperatureText.setText(weather.getTemperature() + "℃");
            }
        });
    }

    /**
     * Runs when request 4097 is denied. FAILED makes the next tap on the location text try again,
     * and the dialog offers the system settings page.
     */
    @PermissionFail(requestCode = 4097)
    public void showReqLocationTip() {
        locationStatus = LocationStatus.FAILED;
        showPermissionDialog(4097, "您缺少相关权限，前往权限管理页面去开启！");
    }

    /**
     * The positive button opens this app's details page in system settings through a "package:"
     * uri, passing requestCode to startActivityForResult. The negative button only dismisses the
     * dialog.
     */
    public final void showPermissionDialog(int requestCode, @NonNull String message) {
        new AlertDialog.Builder(mActivity).setMessage(message)
                .setPositiveButton("去开启", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                    startActivityForResult(intent, requestCode);
                }).setNegativeButton("取消", (dialog, which) -> {
                }).create().show();
    }

    /**
     * Locating starts as soon as the view exists. Tapping the location text opens city selection
     * with the current city while a fix is done or running, and otherwise starts locating again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        startLocating();

        locationText.setOnClickListener(v -> {
            if (locationStatus == LocationStatus.SUCCESS || locationStatus == LocationStatus.LOCATING) {
                SelectCityActivity.start(mActivity, city);
            } else {
                startLocating();
            }
        });
    }

    @Override
    public String getTarget() {
        return "tzy";
    }

    /**
     * For example, the first and second failures only change the text. The third shows the
     * settings dialog and sets the count back to 0, so the sixth failure shows it again.
     */
    @Override
    public void onFailed() {
        locationStatus = LocationStatus.LOCATE_FAILED;
        setLocationText(false, "点击获取当前位置");

        if (++failCount >= 3) {
            failCount = 0;
            showPermissionDialog(4097, "位置信息获取失败，请检查位置权限是否开启");
        }

    }

    /**
     * Overrides the base hook and reloads the current page; it does nothing once webView is null.
     */
    @Override
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * The null check covers calls that arrive before onCreateView has bound the views.
     */
    public final void setLocationText(boolean autoReturn, String text) {
        if (locationText != null) {
            locationText.setText(text);
        }
    }

    /**
     * Static so it can drive the shared helper. It marks LOCATING before starting, which makes a
     * tap on the location text during a fix open city selection, and it creates the helper only if
     * it is null.
     */
    public static void startLocation(LocationHelper.LocationListener listener) {

        locationStatus = LocationStatus.LOCATING;

        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }

        locationHelper.startLocating(listener);
    }


    /**
     * Returns the configured home url of the city's shop, or "" when the city has none;
     * in that case the top tip is refreshed and a one-time no-shop dialog is shown.
     */
    public final String getShopHomeUrl(String selectedCity) {
        boolean found = false;
        String result = "";
        // "shopList" is parsed as a list of maps, and the first entry whose "name" equals the city
        // wins. That entry's "url" field is itself parsed as a map, and its "home" key gives the
        // result.
        Iterator<Map<String, String>> iterator = StringManager.parseList(OnlineConfig.getConfig("shopList")).iterator();
        while (iterator.hasNext()) {
            Map<String, String> shop = iterator.next();
            if (TextUtils.equals(selectedCity, shop.get("name"))) {
                found = true;
                Map<String, String> urls = StringManager.parseMap(shop.get("url"));
                // The result is null if the map has no "home" key. Callers use TextUtils.isEmpty,
                // which treats null and "" the same.
                result = urls.get("home");
                break;
            }
        }
        if (!found) {
            // Asynchronous refresh of the online config. A non-empty "homeTopAct" title shows the
            // top tip with the given colours, falling back to the second argument, and a tap opens
            // its "url" when one is set. Without a title the tip is hidden.
            OnlineConfig.fetchOnlineConfig(mActivity, config -> {
                Map<String, String> topTip = StringManager.parseMap(config.get("homeTopAct"));
                if (!topTip.isEmpty() && !TextUtils.isEmpty(topTip.get("title"))) {
                    floatTipText.setText(topTip.get("title"));
                    floatTipText.setBackgroundColor(ColorUtil.parseColor(topTip.get("bgColor"), Color.parseColor("#FFFDDC")));
                    floatTipText.setTextColor(ColorUtil.parseColor(topTip.get("fontColor"), Color.parseColor("#FF2F4D")));
                    topTipView.setOnClickListener(v -> {
                        String url = topTip.get("url");
                        if (TextUtils.isEmpty(url)) return;
                        WebActivity.start(mActivity, url);
                    });
                    topTipView.setVisibility(View.VISIBLE);
                } else {
                    topTipView.setVisibility(View.GONE);
                }
            });

            // The "cityTip" shared store remembers cities already warned about. Any saved value
            // skips the dialog, so it appears at most once per city.
            if (!TextUtils.isEmpty(UtilFile.loadShared(mActivity, "cityTip", selectedCity).toString()))
                return result;

            // The city is marked before the dialog opens, so later calls for the same city return
            // before showing another one.
            UtilFile.saveShared(mActivity, "cityTip", selectedCity, "2");

            // A full-screen dialog with a transparent window background, so only the layout's own
            // content is drawn; the "sure" button cancels it.
            AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.CommonDialog);
            Window window = dialog.getWindow();
            View contentView = getLayoutInflater().inflate(R.layout.dialog_no_shop_tip, null);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            contentView.findViewById(R.id.sure).setOnClickListener(v -> dialog.cancel());
            dialog.show();
            // Still "" here, because no shop matched.
            return result;
        }
        return result;
    }
}
