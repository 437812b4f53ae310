/*
 * Frame layout that draws a one-pixel divider along its bottom edge, in a colour that can be
 * changed at run time.
 */
package com.torlezo.merchant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torlezo.merchant.R;

public class NavigationBar extends FrameLayout {
    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * context here. Every constructor starts from this resource colour.
     */
    private int color = ContextCompat.getColor(getContext(), R.color.nav_div);

    public NavigationBar(@NonNull Context context) {
        super(context);
    }

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1);
        // Drawn at y = height - 1 so the stroke lands on the last visible row, for example row 47
        // of a 48 px bar.
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, paint);
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        postInvalidate();
    }
}
