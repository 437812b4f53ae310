/*
 * Renders the custom widgets into bitmaps and feeds them touch events and text, to check how they
 * draw, measure and call back. draw measures a view at an exact size, lays it out at the origin
 * and paints it into a bitmap. The bitmap's size therefore shows what the view chose in onMeasure,
 * and its pixels show what it drew.
 */
package com.torlezo.merchant.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torlezo.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the colour checks read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both measure specs are EXACTLY, so a view that still reports another size has overridden its
     * measuring, as the square views below do.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test public void navigationBarDrawsItsDividerAlongTheBottom() {
        NavigationBar bar = new NavigationBar(context);
        bar.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = draw(bar, 100, 48);
        // Row 47 is the bottom pixel row of the 48-high bar and holds the divider, while row 45
        // above it is still the white background.
        int line = bitmap.getPixel(50, 47);
        assertEquals(Color.WHITE, bitmap.getPixel(50, 45));
        assertTrue("nav_div grey over white", Color.red(line) < 0xff && Color.red(line) == Color.blue(line));

        // setColor recolours the divider: drawn over white, red now stays full while blue drops.
        bar.setColor(Color.RED);
        line = draw(bar, 100, 48).getPixel(50, 47);
        assertTrue(Color.red(line) == 0xff && Color.blue(line) < 0xff);
    }

    @Test public void circleLayoutIsASquareFilledCircleOfItsColour() {
        CircleLayout circle = new CircleLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circle_color, "#FF0000").build());
        // Measured at 100 by 40, the layout still comes out 100 high because it squares itself on
        // the width.
        Bitmap bitmap = draw(circle, 100, 40);
        assertEquals(100, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // A corner pixel lies outside the circle and stays transparent. Without a circle_color
        // attribute, the fill is white.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));

        assertEquals(Color.WHITE, draw(new CircleLayout(context), 100, 100).getPixel(50, 50));
    }

    @Test public void squareViewsTakeTheirHeightFromTheWidth() {
        View photo = LayoutInflater.from(context).inflate(R.layout.layout_photo_item, null).findViewById(R.id.iv_photo);
        // Both views are measured at 80 by 30 and come out 80 high.
        assertEquals(80, draw(photo, 80, 30).getHeight());
        assertEquals(80, draw(new SquareTextView(context), 80, 30).getHeight());
    }

    @Test public void scrollViewTakesVerticalDragsOnly() {
        InterceptScrollView scroll = new InterceptScrollView(context);
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // After a down at (10, 10), two moves are not intercepted: three slops sideways with one
        // pixel of vertical travel, and exactly one slop straight down. One pixel more, to 11 +
        // slop, is intercepted.
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + 3 * slop, 11)));
        assertFalse(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 10 + slop)));
        assertTrue(scroll.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 11 + slop)));
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test public void passwordBoxStopsAtItsLengthAndReportsEachChange() {
        // pwd_length 4 caps the text, so the fifth digit appended is dropped.
        PassWordEditText box = new PassWordEditText(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pwd_length, "4").build());
        final List<String> reports = new ArrayList<>();
        box.setOnPassWordInputListener((full, text) -> reports.add(full + ":" + text));
        // split("") yields the five single digits, each appended as a separate change.
        for (String digit : "12345".split("")) box.append(digit);
        assertEquals("1234", box.getText().toString());
        box.getText().delete(3, 4);
        // The listener fires on every change with whether the box is full. It reports true only at
        // four digits and false again after the delete; the rejected fifth digit gives no report.
        assertEquals("[false:1, false:12, false:123, true:1234, false:123]", reports.toString());
    }
}
