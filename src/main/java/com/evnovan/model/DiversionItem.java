/*
 * Plain data holder of four public strings with matching getters and setters, so callers may use
 * either the fields or the accessors; no field is checked or filled in by this class.
 */
package com.evnovan.model;

/**
 * 分流项: the app offered for download while it is not installed.
 */
public class DiversionItem {
    public String url;          //分流项的key, saved as "firstKey"
    public String packageName;  //下载保存的文件名
    public String diversionKey; //应用包名
    public String name;         //apk下载地址

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDiversionKey() {
        return diversionKey;
    }

    public void setDiversionKey(String diversionKey) {
        this.diversionKey = diversionKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
