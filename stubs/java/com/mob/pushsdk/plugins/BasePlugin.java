// Stand-in for MobPush's com.mob.pushsdk.plugins.BasePlugin (not served): the base of a vendor
// push channel that MobPush loads. It holds the application context and the channel's app key and
// secret, read from the manifest's <meta-data>.
package com.mob.pushsdk.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mob.MobSDK;
import com.mob.pushsdk.base.PLog;

public abstract class BasePlugin {
    protected Context context;
    protected String appKey;
    protected String appSecret;

    protected BasePlugin() {
        context = MobSDK.getContext();
    }

    /** Reads appKey and appSecret from the meta-data of these names; missing ones stay null. */
    protected void loadAppKeys(String keyMetaName, String secretMetaName) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                appKey = text(metaData.get(keyMetaName));
                appSecret = text(metaData.get(secretMetaName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            PLog.getInstance().d(e);
        }
    }

    // aapt stores a value of digits only as a number
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    public abstract void registerPush();

    public abstract void setAlias(String alias);

    public abstract void unsetAliases(String... aliases);

    public abstract boolean isAvailable();

    public abstract String getChannelName();

    public abstract void setTags(String tags);

    public abstract void unsetTags2(String... tags);

    public abstract void pausePush2();

    public abstract void unsetTag(String tag);

    public abstract void resumePush2();
}
