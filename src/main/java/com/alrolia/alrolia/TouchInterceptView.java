package com.alrolia.alrolia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main layout: shows every touch to its intercept listener first,
 * then hands it on to the children as usual.
 */
public class TouchInterceptView extends LinearLayout {
    private View.OnTouchListener mInterceptTouchListener;

    public TouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchListener(View.OnTouchListener listener) {
        mInterceptTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mInterceptTouchListener != null) {
            mInterceptTouchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
