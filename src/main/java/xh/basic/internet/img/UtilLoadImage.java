/*
 * Wraps Glide image loads. A Builder collects the context, placeholder, URL and cache kind, and
 * build turns them into a Glide bitmap request carrying the configured Referer, or returns null
 * when no load should start. The caller must check the result for null before calling into.
 */
package xh.basic.internet.img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import xh.basic.BasicConf;

/**
 * 图片加载（Glide），磁盘缓存见 module.DiskCacheModule。
 * 用法：getBuilder(ctx).setPlaceholderId(id).load(url).setSaveType("long").build().into(imageView)
 */
public class UtilLoadImage {
    /** Used when getBuilder is given no context. */
    public final Context context;

    public UtilLoadImage(Context context) {
        this.context = context;
    }

    public Builder getBuilder(Context context) {
        // A null context falls back to the one given to the constructor.
        return new Builder(context != null ? context : this.context);
    }

    public static class Builder {
        private final Context context;
        private int placeholderId;
        private String url;
        /**
         * Starts as "", so without setSaveType only the transformed result is cached.
         */
        private String saveType = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        /**
         * "long"：原图与结果都长期存入磁盘缓存；其他：只缓存结果
         */
        public Builder setSaveType(String saveType) {
            this.saveType = saveType;
            return this;
        }

        /**
         * Glide的请求（图片带Referer BasicConf.net_imgRefererUrl）；没有url，或Activity已结束时返回null
         */
        public BitmapRequestBuilder<GlideUrl, Bitmap> build() {
            if (TextUtils.isEmpty(url) || context == null) {
                return null;
            }
            // Glide refuses to start loads for a destroyed Activity, so a finishing or destroyed
            // one gets null instead.
            if (context instanceof Activity
                    && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return null;
            }
            // With no Referer configured, Glide's default headers are sent unchanged.
            Headers headers = TextUtils.isEmpty(BasicConf.net_imgRefererUrl) ? Headers.DEFAULT
                    : new LazyHeaders.Builder().addHeader("Referer", BasicConf.net_imgRefererUrl).build();
            return Glide.with(context)
                    .load(new GlideUrl(url, headers))
                    .asBitmap()
                    .placeholder(placeholderId)
                    .diskCacheStrategy("long".equals(saveType) ? DiskCacheStrategy.ALL : DiskCacheStrategy.RESULT);
        }
    }
}
