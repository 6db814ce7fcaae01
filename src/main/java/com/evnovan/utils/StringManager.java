/*
 * Turns JSON text into plain string maps. parseList accepts a JSONArray or a String. A string is
 * first read as a JSON array and otherwise as a single object wrapped in a one-element array. Each
 * element becomes a map from key to value.toString(). parseMap keeps only the first map. The
 * number helpers turn any parse failure into the given default.
 */
package com.evnovan.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串及json解析工具类
 */
public class StringManager {

    /**
     * 保证解析字符串不发生异常
     */
    public static int parseIntOrDefault(String str,int defaultValue){
        try {
            // Both null and "12a" throw here and return defaultValue.
            return Integer.parseInt(str);
        }
        catch (Throwable th){
            return defaultValue;
        }
    }

    /**
     * 保证解析字符串不发生异常
     */
    public static long parseLongOrDefault(String str,long defaultValue){
        try {
            return Long.parseLong(str);
        }
        catch (Throwable th){
            return defaultValue;
        }
    }

    /**
     * 用于处理单个json,返回第一项
     * */
    public static Map<String,String> parseMap(Object content){
        Map<String,String> result = new HashMap<>();
        ArrayList<Map<String,String>> list = parseList(content);
        // When nothing parses, parseMap returns a new empty map, never null.
        if(list.size() > 0){
            result = list.get(0);
        }
        return result;
    }

    /**
     * 将json字符串或JSONArray转换为ArrayList<Map<String,String>>
     * */
    public static ArrayList<Map<String,String>> parseList(Object content){
        //最终返回数据
        ArrayList<Map<String,String>> list = new ArrayList<>();
        Map<String,String> map;
        JSONArray jsonArray = new JSONArray();
        if(content == null){
            return list;
        }
        try {
            // This is an exact class check, so only a plain JSONArray is used as is; anything else
            // is treated as a String.
            if (content.getClass() == JSONArray.class){
                jsonArray = (JSONArray) content;
            }
            else if (((String) content).length() == 0) {
                return list;
            }
            else {
                //按json数组解析
                String str = (String) content;
                jsonArray = new JSONArray(str);
            }
        }
        catch (JSONException e){
            try {
                // This is the fallback for a single object. For example, {"a":1} fails as an
                // array, is parsed as an object and stored at index 0. If this also fails, the
                // array stays empty and an empty list is returned.
                jsonArray.put(new JSONObject((String)content));
            }catch (JSONException js){
                Log.w("xh_default", "Json无法解析:" + content);
            }
        }
        for (int i = 0; i < jsonArray.length(); i++){
            //用于存储每个key和value
            map = new HashMap<>();
            try {
                Iterator iterator = jsonArray.getJSONObject(i).keys();
                while (iterator.hasNext()){
                    String key = (String)iterator.next();
                    // Nested objects and arrays become their JSON text, and numbers become their
                    // decimal form.
                    String value = jsonArray.getJSONObject(i).get(key).toString();
                    map.put(key,value);
                }
            }catch (Exception ex){
                try {
                    // An element that is not an object, such as "x" in ["x"], is stored under the
                    // key "".
                    String value = jsonArray.get(i).toString();
                    map.put("",value);
                }catch (JSONException js){
                    Log.w("xh_default", "Json无法解析:" + jsonArray.toString());
                }
            }
            // Every element adds one map, even an empty one, so the list has as many entries as
            // the array.
            list.add(map);
        }
        return list;
    }
}
