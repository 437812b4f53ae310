/*
 * Lets Glide fetch a UrlModel over HTTP. The Factory creates a loader, and the loader's fetcher
 * downloads the full URL, query included, but reports the URL without its query as its id. Two
 * URLs that differ only in their query string therefore share one cache entry.
 */
package com.torlezo.merchant.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class UrlModelLoader implements StreamModelLoader<UrlModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final UrlModel model, int width, int height) {
        return new HttpUrlFetcher(new GlideUrl(model.getUrl())) {
            // Identify the fetch by the URL without its query string
            @Override
            public String getId() {
                return model.getUrlWithoutQuery();
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<UrlModel, InputStream> {

        @Override
        public ModelLoader<UrlModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new UrlModelLoader();
        }

        /**
         * Nothing to release; the loader keeps no state of its own.
         */
        @Override
        public void teardown() {

        }
    }
}
