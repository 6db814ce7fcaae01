/*
 * Builds the text and style of one dialog from a JSON string. parse takes the first JSON object
 * through StringManager.parseMap and copies its keys into the public fields. A string field stays
 * null when its key is missing. The getters only return those fields.
 */
package com.evnovan.model;

import android.text.TextUtils;

import com.evnovan.utils.StringManager;

import java.util.Map;

public class ContentModel {
    public String message; //显示字符串
    public String title;   //标题
    public String confirm; //确认按钮
    public String cancel;  //取消按钮
    public boolean alertType;  //alertType是否为2
    public int boldIndex = 1;  //加粗位置,默认为1

    public static ContentModel parse(String str) {
        // A null or empty input gives null rather than an empty model, so callers must check
        // before reading fields.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Map<String,String> map = StringManager.parseMap(str);
        ContentModel model = new ContentModel();
        model.title = map.get("title");
        model.message = map.get("message");
        model.confirm = map.get("confirm");
        model.cancel = map.get("cancel");
        // A missing or non-integer value falls back to 1; for example "abc" gives 1.
        model.boldIndex = StringManager.parseIntOrDefault(map.get("boldIndex"), 1);
        // parseList turns every value into a string, so a JSON number 2 and a string "2" both set
        // this to true; any other value sets it to false.
        model.alertType = "2".equals(map.get("alertType"));
        return model;
    }

    public int getBoldIndex() {
        return boldIndex;
    }

    public String getCancel() {
        return cancel;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAlertType() {
        return alertType;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getTitle() {
        return title;
    }
}
