/*
 * Scroll view that takes a touch gesture away from its children once the finger has moved
 * vertically more than the system touch slop from where it went down. Until then it leaves the
 * decision to ScrollView.
 */
package com.torlezo.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class InterceptScrollView extends ScrollView {
    private int downX;
    private int downY;
    private int touchSlop;

    public InterceptScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the view's own scrolling does not shift the reference
                // point.
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getRawY();
                // With a slop of 24 px and a down at y=500, a move to 530 (30 px) intercepts,
                // while a move to 520 (20 px) falls through to super.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
