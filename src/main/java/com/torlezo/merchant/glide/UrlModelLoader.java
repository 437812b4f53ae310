package com.torlezo.merchant.glide;

import android.content.Context;

import com.bumptech.glide.load.a.f;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

public class UrlModelLoader implements com.bumptech.glide.load.c.b.d<UrlModel> {

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(final UrlModel model, int width, int height) {
        // The stream comes from the full URL, query included.
        return new f(new com.bumptech.glide.load.c.d(model.getUrl())) {
            // Identify the fetch by the URL without its query string
            @Override
            public String b() {
                // URLs that differ only after the last '?' return the same string here; for
                // example, a.jpg?t=1 and a.jpg?t=2 both give a.jpg.
                return model.getUrlWithoutQuery();
            }
        };
    }

    /**
     * Makes a new stateless loader on every call.
     */
    public static class Factory implements m<UrlModel, InputStream> {

        @Override
        public l<UrlModel, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new UrlModelLoader();
        }

        /**
         * Left empty because the factory holds nothing to release.
         */
        @Override
        public void a() {

        }
    }
}
