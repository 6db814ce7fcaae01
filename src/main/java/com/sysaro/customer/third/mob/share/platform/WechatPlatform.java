/*
 * Sends a ShareSDK share to the platform named by getPlatformName, using the inherited title,
 * text, link and image fields. The constructor checks for an installed package, and share()
 * returns early when that check failed. After the image is picked, the flags choose the share
 * type: mini-program mode takes priority over image mode. Image mode can stop the share with a
 * toast before the platform is contacted. Callbacks are passed on to the inherited actionListener.
 */
package com.sysaro.customer.third.mob.share.platform;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sysaro.customer.App;
import com.sysaro.customer.third.mob.share.base.BasePlatformShare;
import com.sysaro.customer.utils.ToastHelper;

import java.util.HashMap;

/**
 * 微信好友分享
 */
public class WechatPlatform extends BasePlatformShare {
    // 图片分享
    public boolean imageShare = false;
    // 小程序分享
    public boolean miniProgramShare = false;
    // 小程序分享路径
    public String wxPath;
    // 是否已经安装对应的APP
    public boolean installed = true;

    /**
     * When context is null the check is skipped and installed stays true; a getPackageInfo
     * exception marks the app as missing.
     */
    public WechatPlatform(Context context) {
        if (context != null) {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            } catch (Exception e) {
                installed = false;
            }
        }
    }

    @Override
    public String getPlatformName() { return "Wechat"; }

    @Override
    public void share() {
        if (!installed) return;
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Default type 4, which the mode checks below may replace.
        shareParams.setShareType(4);
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setUrl(siteUrl);

        // 设置分享图片
        String imgPath = null;
        // Image choice: an "http" prefix means a remote URL and any other non-empty imageUrl means
        // a local path; otherwise a positive imageResId is cached to a file, with
        // fallbackImageResId used when imageResId is not positive.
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

        // Mini-program mode wins over imageShare; wxPath is attached only when it is non-empty, so
        // the share can go out without a path.
        if (miniProgramShare) {
            shareParams.setShareType(11);
            if (!TextUtils.isEmpty(wxPath)) shareParams.setWxPath(wxPath);
        } else if (imageShare) {
            shareParams.setShareType(2);
            // Image mode needs a non-empty imageUrl or a positive imageResId. An image coming only
            // from fallbackImageResId does not pass this check, so the share stops with a toast
            // and no callback fires.
            if (TextUtils.isEmpty(imageUrl) && imageResId <= 0) {
                //失败参数过滤
                ToastHelper.show(App.instance,"参数错误");
                return;
            }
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
