/*
 * Frame layout that paints a filled circle behind its children in a colour read from its styled
 * attributes. The circle's centre and radius both come from half the measured width, and the
 * height is measured against the width's constraints so the circle fits a square box.
 */
package com.torlezo.merchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torlezo.merchant.R;

public class CircleLayout extends FrameLayout {
    private Paint paint;

    public CircleLayout(@NonNull Context context) {
        this(context, null);
    }

    public CircleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured with the width's spec. An exact 120 px width gives a 120 px height,
        // while wrap_content only shares the upper bound.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void initPaint(AttributeSet attrs) {
        // Setting a background, even a transparent one, clears the skip-draw state a FrameLayout
        // starts in, so onDraw below actually runs.
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleLayout);
        // Index 0 of the CircleLayout styleable, white when absent.
        paint.setColor(array.getColor(0, Color.WHITE));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halves: a 101 px width gives a centre of (50, 50) and a radius of 50.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2, paint);
    }
}
