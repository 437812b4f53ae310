package com.torlezo.merchant.glide;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.b.a.f;
import com.bumptech.glide.load.b.b.e;
import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.b.b.h;
import com.bumptech.glide.load.b.b.j;

import java.io.File;
import java.io.InputStream;

/**
 * Settings applied when the image library is built, plus the loader that turns a UrlModel into an
 * InputStream.
 */
public class ConfigurationGlide implements com.bumptech.glide.e.a_2 {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, shared by several of the caches below.
     */
    private static final int CACHE_SIZE = 1024 * 1024 * 10;

    @Override
    public void a(final Context context, f_2 builder) {
        // Apply options to the builder here.
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);

        // 设置内存缓存大小
        j calculator = new j(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        // Both sizes are 1.2 times the pool size computed from the context, truncated by the cast;
        // for example, 8,000,000 gives 9,600,000.
        builder.a(new h((int) (defaultBitmapPoolSize * 1.2)));
        builder.a(new f((int) (defaultBitmapPoolSize * 1.2)));

        builder.a(new g(context, CACHE_SIZE));
        builder.a(new com.bumptech.glide.load.b.b.f(context, CACHE_SIZE));

        String downloadDirectoryPath = Environment.getDownloadCacheDirectory().getPath();
        builder.a(new com.bumptech.glide.load.b.b.d(downloadDirectoryPath, defaultMemoryCacheSize));

        builder.a(new com.bumptech.glide.load.b.b.a_2.a_3() {
            @Override
            public com.bumptech.glide.load.b.b.a_2 a() {
                File file = new File(context.getExternalCacheDir(), "cache_dir");
                // The result of mkdirs is not checked, so an existing directory is simply reused.
                file.mkdirs();
                return e.a(file, CACHE_SIZE);
            }
        });
    }

    @Override
    public void a(Context context, e_2 glide) {
        // register ModelLoaders here.
        glide.a(UrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
