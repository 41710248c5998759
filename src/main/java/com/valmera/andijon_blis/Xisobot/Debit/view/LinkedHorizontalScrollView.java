/*
 * A HorizontalScrollView that reports every change of its scroll position to one optional
 * listener, so other code can follow its horizontal offset. The listener is called only after the
 * superclass has handled the change. Flings are also halved in speed.
 */
package com.valmera.andijon_blis.Xisobot.Debit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class LinkedHorizontalScrollView extends HorizontalScrollView {
    private LinkScrollChangeListener listener;

    public LinkedHorizontalScrollView(Context context) {
        super(context);
    }

    public LinkedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface LinkScrollChangeListener {
        void onscroll(LinkedHorizontalScrollView scrollView, int x, int y,
                      int oldl, int oldt);
    }

    /**
     * Only one listener is kept: a second call replaces the first, and passing null turns
     * reporting off.
     */
    public void setMyScrollChangeListener(
            LinkScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldl, int oldt) {
        super.onScrollChanged(x, y, oldl, oldt);
        if (listener != null) {
            listener.onscroll(this, x, y, oldl, oldt);
        }
    }

    @Override
    public void fling(int velocityY) {
        // Passing half the velocity shortens each fling, so a flick at 4000 px/s scrolls as if it
        // were 2000 px/s.
        super.fling(velocityY / 2);
    }

}
