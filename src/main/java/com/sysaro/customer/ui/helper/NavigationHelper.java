/*
 * Builds the navigation items from the online config entry "autoTabbar" and keeps each item's two
 * icons as files under navIcon in the app's files directory. loadNavigationItems parses the config
 * and turns any icons already on disk into a selected/unselected StateListDrawable. It then calls
 * downloadIcon for both icons of every key; downloadIcon fetches a stream through the shared
 * ReqInternet and writes it to disk on a new thread. Icons are decoded before their fetch starts,
 * so icons saved by one call only appear on a later call.
 */
package com.sysaro.customer.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import app.util.text.builder.UrlBuilder;

import com.sysaro.customer.App;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqInternet;
import com.sysaro.customer.ui.view.navigation.NavigationItemData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * tabItem工具类
 */
public class NavigationHelper {
    /**
     * 图标下载，保存在指定目录
     */
    public static void downloadIcon(String fileName, String url) {
        // Resolved through iconPath, the same helper the loader uses, so the write lands on the
        // path that is read later.
        final String filePath = iconPath(fileName);
        if (ReqInternet.instance == null) {
            ReqInternet.instance = new ReqInternet();
        }
        ReqInternet.instance.getInputStream(url, new InternetCallback() {
            @Override
            public void loaded(int what, String url, Object obj) {
                // Only results whose tens value is at least 5 are saved: 52 / 10 = 5 passes, while
                // 40 / 10 = 4 is dropped without writing.
                int powerState = what / 10;
                if (powerState >= 5) {
                    new Thread(() -> {
                        InputStream is = (InputStream) obj;
                        // 保存图标
                        UtilFile.saveFileToCompletePath(filePath, is);

                    }).start();
                }
            }
        });
    }

    /**
     * 图标路径
     */
    public static String iconPath(String fileName) {
        String filePath = App.instance.getFilesDir() + "/navIcon/";
        return UrlBuilder.concat(filePath, fileName);
    }

    /**
     * 加载导航条数据，读取缓存，并异步下载新的图片
     */
    public static Map<String, NavigationItemData> loadNavigationItems() {
        Map<String, NavigationItemData> items = new HashMap<>();
        // 读取本地数据
        String autoTabbar = OnlineConfig.getConfig("autoTabbar");
        // The config holds a JSON list, and only its first element is used: a map from item key to
        // that item's own JSON. An empty list yields an empty result map.
        List mapData = UtilString.getListMapByJson(autoTabbar);
        if (!mapData.isEmpty()) {
            Map<String, Object> objectMap = (Map<String, Object>) mapData.get(0);     // 获取0下标的数据
            Set<String> keySet = objectMap.keySet();
            for (String key : keySet) {
                Object obj = objectMap.get(key);
                List list = UtilString.getListMapByJson(obj);

                // Starts as an empty map, so a key whose value parses to an empty list still gets
                // an item, with null title, hint and icon URLs.
                Map<String, String> listMap = new HashMap<>();
                if (!list.isEmpty()) {
                    listMap = (Map<String, String>) list.get(0);
                }

                String iconSelectUrl = listMap.get("iconSelected");
                String iconUnselectUrl = listMap.get("iconUnselected");
                NavigationItemData data = new NavigationItemData();
                // 文件路径
                String selectedFilePath = iconPath(key + "_iconSelected");
                String unSelectedFilePath = iconPath(key + "_iconUnselected");

                // Stays null unless UtilFile returns non-null for both icon paths, so an item
                // never gets a drawable with only one of its states.
                StateListDrawable drawable = null;

                // 判断图标文件是否存在
                if (null != UtilFile.ifFileModifyByCompletePath(selectedFilePath, -1)
                        && null != UtilFile.ifFileModifyByCompletePath(unSelectedFilePath, -1)) {
                    drawable = new StateListDrawable();

                    Bitmap bitmap = BitmapFactory.decodeStream(UtilFile.loadFile(selectedFilePath));
                    BitmapDrawable pressDrawable = new BitmapDrawable(bitmap);
                    drawable.addState(new int[]{android.R.attr.state_selected}, pressDrawable);

                    Bitmap bitmap1 = BitmapFactory.decodeStream(UtilFile.loadFile(unSelectedFilePath));
                    BitmapDrawable unpressDrawable = new BitmapDrawable(bitmap1);
                    // The negative attribute makes this the drawable for every state without
                    // selected.
                    drawable.addState(new int[]{-android.R.attr.state_selected}, unpressDrawable);

                }
                data.setIconDrawable(drawable);
                data.setTitle(listMap.get("title"));
                data.setHint(listMap.get("showUrl"));
                items.put(key, data);

                // Both icons are requested on every load, whether or not their files already
                // exist.
                downloadIcon(key + "_iconSelected", iconSelectUrl);
                downloadIcon(key + "_iconUnselected", iconUnselectUrl);
            }
        }
        return items;
    }
}
