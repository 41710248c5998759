/*
 * A HorizontalScrollView that the user cannot drag. It neither intercepts nor consumes touches, so
 * they pass to its children or back to its parents. scrollTo or scrollBy calls from code still
 * move it.
 */
package com.valmera.andijon_blis.Xisobot.Debit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class NoScrollHorizontalScrollView extends HorizontalScrollView {

    public NoScrollHorizontalScrollView(Context context) {
        super(context);
    }

    public NoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every touch stream to the children, so they stay clickable.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // False means this view never claims the gesture, so its own drag scrolling never starts.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
