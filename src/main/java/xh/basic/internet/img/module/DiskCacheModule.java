/*
 * Configures Glide's disk cache as an LRU cache in a "cache/" folder under the directory
 * UtilFile.getSDDir returns, capped at BasicConf.img_diskCacheSize; no extra components are
 * registered.
 */
package xh.basic.internet.img.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import xh.basic.BasicConf;
import xh.basic.tool.UtilFile;

/**
 * 图片磁盘缓存模块
 */
public class DiskCacheModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The folder is joined by plain concatenation, so no separator is added before "cache/".
        String diskCacheDir = UtilFile.getSDDir() + "cache/";
        int diskCacheSize = BasicConf.img_diskCacheSize;
        builder.setDiskCache(new DiskLruCacheFactory(diskCacheDir, diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // nothing to do here
    }
}
