/*
 * Configures Glide as a GlideModule. applyOptions sets decoding to ARGB_8888, enlarges the default
 * memory cache and bitmap pool, and supplies disk cache factories. The last factory makes a cache
 * folder under the external cache directory. registerComponents lets a UrlModel be loaded as an
 * InputStream through UrlModelLoader, so requests given a UrlModel are fetched and cached by that
 * loader.
 */
package com.torlezo.merchant.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.InputStream;

public class ConfigurationGlide implements GlideModule {

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the byte limit passed to the disk cache factories.
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 10;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        // 设置内存缓存大小
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        // Both defaults come from Glide's MemorySizeCalculator, which sizes them from the device's
        // memory and screen.
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // Each size is 1.2 times the one computed from the context, truncated by the cast;
        // for example, 8,000,000 gives 9,600,000.
        builder.setMemoryCache(new LruResourceCache((int) (defaultMemoryCacheSize * 1.2)));
        builder.setBitmapPool(new LruBitmapPool((int) (defaultBitmapPoolSize * 1.2)));

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, CACHE_SIZE));
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, CACHE_SIZE));

        String downloadDirectoryPath = Environment.getDownloadCacheDirectory().getPath();
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, defaultMemoryCacheSize));

        // Builds the disk cache only when Glide asks for it, so the folder is made at that point
        // rather than at configuration time.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                File file = new File(context.getExternalCacheDir(), "cache_dir");
                // Creates cache_dir and any missing parents before DiskLruCacheWrapper opens it.
                file.mkdirs();
                return DiskLruCacheWrapper.get(file, CACHE_SIZE);
            }
        });
    }

    /**
     * After this mapping, a load given a UrlModel reaches UrlModelLoader.Factory rather than
     * Glide's default loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
        glide.register(UrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
