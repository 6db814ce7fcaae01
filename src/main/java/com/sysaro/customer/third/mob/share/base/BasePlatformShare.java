/*
 * Builds a ShareSDK share request from a title, text, link and one image, and sends it to the
 * platform that each subclass names. The chained setters fill public fields, then share() chooses
 * the image source. An imageUrl starting with "http" is sent as a URL and any other non-empty
 * imageUrl as a local path. Otherwise a drawable resource (imageResId, or fallbackImageResId when
 * imageResId is not positive) is decoded and cached as a JPEG under the app cache directory. The
 * share outcome is forwarded to actionListener when one is set.
 */
package com.sysaro.customer.third.mob.share.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sysaro.customer.App;
import com.sysaro.customer.utils.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilLog;

/**
 * 因为这是一个用来分享所有平台的东东，因此{@link #share}这个函数是最基础，毋庸置疑是由BasePlatformShare完成的。
 */
public abstract class BasePlatformShare implements IPlatformShare {
    /**
     * 分享的文本内容
     */
    public String text;

    /**
     * 分享的标题
     */
    public String title;

    /**
     * 分享的跳转URL
     */
    public String siteUrl;

    /**
     * 分享图片的资源id
     */
    public int imageResId;
    /**
     * 图片的url
     * http开头的情况，imageUrl为网络图片
     */
    public String imageUrl;


    /**
     * Read inside each platform callback when it fires, not when share() runs; while it is null,
     * the outcome is dropped.
     */
    public PlatformActionListener actionListener;

    public BasePlatformShare setTitle(String title) {
        this.title = title;
        return this;
    }

    public BasePlatformShare setText(String text) {
        this.text = text;
        return this;
    }


    /**
     * The returned name is passed to ShareSDK.getPlatform to choose where the share goes.
     */
    @PlatformType
    public abstract String getPlatformName();


    public BasePlatformShare setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public BasePlatformShare setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * A fresh ShareParams is built on every call, so the fields can be changed between shares. A
     * new relay listener is set on the platform each time.
     */
    public void share() {
        //need title
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);//分享标题
        sp.setText(text);//分享文本
        sp.setSiteUrl(siteUrl);//分享内容链接地址

        // imageUrl takes priority over any resource id; a value that does not start with "http" is
        // taken as a file path.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("http")) {
                sp.setImageUrl(imageUrl);
            } else {
                sp.setImagePath(imageUrl);
            }
        } else if (imageResId > 0 || fallbackImageResId > 0) {
            sp.setImagePath(cacheResourceImage(imageResId > 0 ? imageResId : fallbackImageResId));

        }
        Platform p = ShareSDK.getPlatform(getPlatformName());
        p.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                if (actionListener != null) {
                    actionListener.onComplete(platform, action, hashMap);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (actionListener != null) {
                    actionListener.onError(platform, action, throwable);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (actionListener != null) {
                    actionListener.onCancel(platform, action);
                }
            }
        });
        p.share(sp);
    }


    public BasePlatformShare setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
        return this;
    }

    /**
     * Used only when imageUrl is empty and imageResId is not positive.
     */
    public int fallbackImageResId;


    /**
     * 缓存分享图片
     */
    public String cacheResourceImage(@DrawableRes int imageResId) {
        String resId = String.valueOf(imageResId);
        String name = Md5Util.md5(resId);
        String path = App.instance.getCacheDir() + "/share/" + name;
        File tag = new File(path);
        if (tag.exists()) {
            return tag.getAbsolutePath();
        } else {
            Bitmap bm = BitmapFactory.decodeResource(App.instance.getResources(), imageResId);
            return saveBitmap(bm, "share/" + name);
        }
    }

    /**
     * @param path 以app cache dir为根路径
     */
    public String saveBitmap(Bitmap bitmap, String path) {
        ByteArrayInputStream is = null;
        if (bitmap != null) {//非空判断
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //压缩
                boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
                // Because i starts at 1 and must stay below 2, the loop body runs at most once, so
                // quality 99 is tried twice in all.
                for (int i = 1; !result && i < 2; i++) {//压缩失败重试
                    UtilLog.reportError("bitmap.compress error:" + i, null);
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 99, baos);
                }
                if (!result) {//重试失败
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                }
                //保存
                byte[] bytes = baos.toByteArray();
                is = new ByteArrayInputStream(bytes);
                baos.close();//close
            } catch (Exception e) {
                UtilLog.reportError("图片压缩", e);
            }
        }
        // The path is relative to the cache directory, so "share/<md5>" becomes
        // "<cacheDir>/share/<md5>".
        path = App.instance.getCacheDir() + "/" + path;
        return UtilFile.saveFileToCompletePath(path, is, false) ? path : null;
    }


}
