// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (Mob, not served). A WeChat platform hands
// the share to WeChat (package com.tencent.mm, another program) as a send intent: title as
// subject; text, link, image and mini-program path as text. The listener hears onComplete once
// WeChat took the intent, onError when it is not installed or refused it, on the main thread.
package cn.sharesdk.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {
    public static final String WECHAT = "Wechat";
    public static final String WECHAT_MOMENTS = "WechatMoments";
    /** The action reported to the listener for share(). */
    public static final int ACTION_SHARE = 9;

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, WECHAT.equals(name)
                ? "com.tencent.mm.ui.tools.ShareImgUI" : "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        intent.putExtra(Intent.EXTRA_TEXT, params.bodyText());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PlatformActionListener target = listener;
        Runnable report;
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            context.startActivity(intent);
            report = () -> {
                if (target != null) target.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
            };
        } catch (Exception e) {
            // NameNotFoundException (WeChat is not installed) or ActivityNotFoundException.
            report = () -> {
                if (target != null) target.onError(this, ACTION_SHARE, e);
            };
        }
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String siteUrl;
        private String url;
        private String imageUrl;
        private String imagePath;
        private int shareType;
        private String wxPath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /** 2 an image, 4 a web page, 9 an app, 11 a mini program. */
        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        /** The text WeChat gets: the text, the link, the image (a web page's thumbnail) and a mini program's path. */
        String bodyText() {
            StringBuilder body = new StringBuilder();
            append(body, text);
            append(body, TextUtils.isEmpty(url) ? siteUrl : url);
            append(body, TextUtils.isEmpty(imageUrl) ? imagePath : imageUrl);
            if (shareType == 11) {
                append(body, wxPath);
            }
            return body.toString();
        }

        private static void append(StringBuilder body, String part) {
            if (!TextUtils.isEmpty(part)) {
                if (body.length() > 0) body.append('\n');
                body.append(part);
            }
        }
    }
}
