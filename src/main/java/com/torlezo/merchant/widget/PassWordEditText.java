/*
 * Numeric PIN field drawn as a row of equal boxes, one per allowed digit, with a dot for each
 * digit entered. Box count, line colour and width, and box size come from styled attributes, and a
 * length filter caps input at the box count. Each edit updates the dot count and redraws. After
 * every change the callback is told whether the field is full, along with the text.
 */
package com.torlezo.merchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.torlezo.merchant.R;
import com.torlezo.merchant.listener.ResultCallback;
import com.torlezo.merchant.util.AppUtils;

public class PassWordEditText extends AppCompatEditText implements TextWatcher {
    private ResultCallback listener;
    private Paint linePaint;
    private Paint dotPaint;
    private int maxLength;
    private float dotRadius = 8;
    private int dotCount;
    private int lineColor;
    private float lineWidth;
    private int itemWidth;
    private int itemHeight;

    public PassWordEditText(Context context) {
        this(context, null);
    }

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        dotPaint = new Paint();
        // Indexes into the PassWordEditText styleable: 0 is the box count (default 6), 1 the line
        // colour, 2 the line width, 3 and 4 the box width and height.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PassWordEditText);

        lineColor = array.getColor(1, 0xffcccccc);
        lineWidth = array.getFloat(2, 1f);
        maxLength = array.getInteger(0, 6);
        itemWidth = array.getDimensionPixelSize(3, AppUtils.dp2px(context, 39));
        itemHeight = array.getDimensionPixelSize(4, AppUtils.dp2px(context, 39));
        array.recycle();

        addTextChangedListener(this);

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStrokeWidth(lineWidth);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(4);
        drawable.setStroke((int) lineWidth, lineColor);
        setBackgroundDrawable(drawable);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also applies to setText, so dotCount never exceeds maxLength.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public ResultCallback getOnPassWordInputListener() {
        return listener;
    }

    public void setOnPassWordInputListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This signature overrides TextView's own hook and also implements the watcher, so it can
        // run twice per edit. It only stores the length and redraws, so a repeat changes nothing.
        super.onTextChanged(s, start, before, count);
        dotCount = s.length();
        invalidate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != getOnPassWordInputListener()) {
            // With maxLength 6, typing the sixth digit reports (true, "123456"); deleting one then
            // reports (false, "12345").
            getOnPassWordInputListener().onResult(s.length() == maxLength,s.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured: boxes of 78 x 78 px and a count of 6 make the view 468
        // x 78 px, whatever the parent's spec.
        setMeasuredDimension(maxLength * itemWidth, itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        for (int i = 1; i < maxLength; i++) {
            // Integer math runs before the float conversion. A width of 468 with 6 boxes puts
            // dividers at 78, 156, 234, 312 and 390.
            float x = measuredWidth * i / maxLength;
            canvas.drawLine(x, 0, x, measuredHeight + dotRadius, linePaint);
        }

        float dotY = measuredHeight / 2;
        float dotDeltaY = dotY + dotRadius;
        float deltaX = measuredWidth / maxLength / 2;
        for (int i = 0; i < dotCount; i++) {
            float dotX = measuredWidth * i / maxLength + deltaX;
            // Each dot sits mid-box, for example box 2 at 156 + 39 = 195. Vertically it sits
            // dotRadius below the middle, at 47 for a 78 px height.
            canvas.drawCircle(dotX, dotDeltaY, dotRadius, dotPaint);
        }
    }
}
