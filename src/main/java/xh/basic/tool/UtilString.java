/*
 * Turns loosely typed JSON input into lists of string maps, and splits delimited text into ordered
 * maps. Neither method returns null, and missing or unparsable input gives an empty collection.
 * getListMapByJson reads text first as an array and then as a single object, and logs only when
 * both parses fail.
 */
package xh.basic.tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xh.basic.BasicConf;

/**
 * 字符串及json解析工具
 */
public class UtilString {

    /**
     * 将json数组、单个json对象或JSONArray转换为List<Map<String,String>>，从不返回null。
     * Values are kept as text (nested objects and arrays as their JSON); an element that is no
     * object is kept under the key "". Text that is no JSON gives an empty list.
     */
    public static ArrayList<Map<String, String>> getListMapByJson(Object json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Because it starts empty, null, empty text, and text that is neither array nor object all
        // end as an empty list.
        JSONArray array = new JSONArray();
        if (json instanceof JSONArray) {
            array = (JSONArray) json;
        } else if (json instanceof JSONObject) {
            array.put(json);
        } else if (json != null && json.toString().length() > 0) {
            String str = json.toString();
            try {
                // Text such as "[...]" parses here; "{...}" throws and goes on to the object
                // attempt.
                array = new JSONArray(str);
            } catch (JSONException e) {
                try {
                    array.put(new JSONObject(str));
                } catch (JSONException e2) {
                    UtilLog.print(BasicConf.log_tag_default, "w", "Json无法解析:" + str, 3);
                }
            }
        }
        for (int i = 0; i < array.length(); i++) {
            // A HashMap does not keep the object's key order, unlike the LinkedHashMap of
            // getMapByString.
            Map<String, String> map = new HashMap<>();
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                map.put("", String.valueOf(array.opt(i)));
            } else {
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, String.valueOf(object.opt(key)));
                }
            }
            list.add(map);
        }
        return list;
    }

    /**
     * 按分隔符拆分为有序的Map，如 ("a=1&b=2", "&", "=") 得到 {a=1, b=2}。
     * An item without kvSep is kept with the value ""; empty items are skipped.
     */
    public static LinkedHashMap<String, String> getMapByString(String str, String itemSep, String kvSep) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (str == null) {
            return map;
        }
        // Pattern.quote makes separators such as "." or "|" literal. split drops trailing empty
        // items, and the check below skips the rest.
        for (String item : str.split(Pattern.quote(itemSep))) {
            if (item.length() == 0) {
                continue;
            }
            // Only the first kvSep splits, so "a=1=2" gives a → "1=2". A repeated key keeps its
            // first position but takes the later value.
            int index = item.indexOf(kvSep);
            if (index < 0) {
                map.put(item, "");
            } else {
                map.put(item.substring(0, index), item.substring(index + kvSep.length()));
            }
        }
        return map;
    }
}
