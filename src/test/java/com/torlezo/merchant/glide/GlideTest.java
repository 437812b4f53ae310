/*
 * Checks the Glide setup. GlideHelper loads end on the error placeholder, and
 * CircleCropTransformation cuts the centred square of a wide bitmap and masks it to a circle. The
 * manifest-registered loader for UrlModel gives fetcher ids without the query string, so requests
 * that differ only in their query share one cache key. Native graphics mode makes bitmaps hold
 * real pixels, which the crop test reads back.
 */
package com.torlezo.merchant.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.torlezo.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void loadsShowThePlaceholderWhileWaiting() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ImageView logo = new ImageView(activity), avatar = new ImageView(activity);
        GlideHelper.loadPlaceholder(activity, "http://127.0.0.1:9/logo.png", logo);
        GlideHelper.loadCircle(activity, "http://127.0.0.1:9/avatar.png", avatar);
        // Runs the work Glide posted to the main thread, so the drawables are set before the loop
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ImageView view : new ImageView[]{logo, avatar}) {
            // Both helpers are expected to leave the same placeholder_picture_error mipmap on
            // their view.
            assertEquals(R.mipmap.placeholder_picture_error, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }

    @Test public void circleCropTakesTheCentredSquare() {
        // The source is 300x200 and painted blue, then red inside the band x=50..250. That band is
        // exactly the centred 200x200 square, so every pixel the crop keeps is red.
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(50, 0, 250, 200);
        canvas.drawColor(Color.RED);

        Bitmap circle = new CircleCropTransformation(context)
                .transform(BitmapResource.obtain(source, Glide.get(context).getBitmapPool()), 80, 80).get();
        // The 80x80 passed to transform does not set the output size. The result keeps the
        // square's 200-pixel side, which is the source's shorter edge.
        assertEquals("200x200", circle.getWidth() + "x" + circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(100, 100));
        // The circle has radius 100 and is centred at (100,100). Point (3,100) is 97 away, so it
        // stays red. Corner point (2,2) is about 138 away, so it is cleared.
        assertEquals(Color.RED, circle.getPixel(3, 100));
        assertEquals(Color.TRANSPARENT, circle.getPixel(2, 2));
    }

    @Test public void manifestModuleRegistersTheUrlLoaderThatCachesWithoutQuery() throws Exception {
        ModelLoader<UrlModel, InputStream> loader = Glide.buildStreamModelLoader(UrlModel.class, context);
        assertTrue(loader instanceof UrlModelLoader);
        // Both calls must yield the same id, so t=1 and the bare URL map to one cache entry.
        assertEquals("http://h/a.jpg", loader.getResourceFetcher(url("http://h/a.jpg?t=1"), 10, 10).getId());
        assertEquals("http://h/a.jpg", loader.getResourceFetcher(url("http://h/a.jpg"), 10, 10).getId());
    }

    /**
     * Builds a UrlModel by writing its private url field through reflection.
     */
    private static UrlModel url(String url) throws Exception {
        UrlModel model = new UrlModel();
        Field field = UrlModel.class.getDeclaredField("url");
        field.setAccessible(true);
        field.set(model, url);
        return model;
    }
}
