/*
 * Builds a ShareSDK share request from the inherited title, text, link and image fields and sends
 * it to the platform named by getPlatformName. The constructor checks for an installed package,
 * and share() does nothing when that check failed. The image source and the share type are chosen
 * from the public flags, and share callbacks are passed on to the inherited actionListener.
 */
package com.sysaro.customer.third.mob.share.platform;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sysaro.customer.third.mob.share.base.BasePlatformShare;

import java.util.HashMap;

/**
 * 微信朋友圈分享
 */
public class WechatMomentsPlatform extends BasePlatformShare {
    // 图片分享
    public boolean imageShare = false;
    // 分享类型为9的分享
    public boolean appShare = false;
    // 是否已经安装对应的APP
    public boolean installed = true;

    /**
     * installed stays true when context is null, because the check runs only with a context;
     * getPackageInfo throws for a package that is not installed, and that clears the flag.
     */
    public WechatMomentsPlatform(Context context) {
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            } catch (Exception e) {
                installed = false;
            }
        }
    }

    @Override
    public String getPlatformName() { return "WechatMoments"; }

    @Override
    public void share() {
        if (!installed) return;
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Type 4 is the default; the checks below may replace it, and imageShare wins when
        // imageShare and appShare are both set.
        shareParams.setShareType(4);
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setUrl(siteUrl);

        // 设置分享图片
        String imgPath = null;
        // An imageUrl starting with "http" is sent as a remote URL, and any other non-empty value
        // is sent as a local path. With no imageUrl, imageResId is cached to a file, or
        // fallbackImageResId when imageResId is not positive. Example: empty imageUrl, imageResId
        // 0 and fallbackImageResId 7 cache resource 7.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("http")) {
                shareParams.setImageUrl(imageUrl);
            } else {
                imgPath = imageUrl;
                shareParams.setImagePath(imgPath);
            }
        } else {
            if (imageResId > 0 || fallbackImageResId > 0) {
                imgPath = cacheResourceImage(imageResId > 0 ? imageResId : fallbackImageResId);
                shareParams.setImagePath(imgPath);
            }
        }

        if (imageShare) {
            shareParams.setShareType(2);
        } else if (appShare) {
            shareParams.setShareType(9);
        }

        Platform platform = ShareSDK.getPlatform(getPlatformName());
        // 分享回调监听器
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onCancel(Platform p, int action) {
                if (actionListener != null) actionListener.onCancel(p, action);
            }

            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                if (actionListener != null) actionListener.onComplete(p, action, result);
            }

            @Override
            public void onError(Platform p, int action, Throwable error) {
                if (actionListener != null) actionListener.onError(p, action, error);
            }
        });
        platform.share(shareParams);
    }
}
