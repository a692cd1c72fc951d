/*
 * A HorizontalScrollView with a flag that is read on every touch event. While the flag is false,
 * both touch hooks return false instead of calling the superclass, so a drag is neither taken from
 * children nor turned into scrolling. While it is true, behaviour is that of HorizontalScrollView.
 * Setting the flag has no other effect: it does not stop a fling already running or change the
 * scroll position.
 */
package com.elvato.teplo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose drag scrolling can be switched off at runtime; scrolling is on by
 * default. The horizontal twin of CustomScrollTea.
 */
public class CustomScrollView extends HorizontalScrollView {

    /**
     * Starts true, so the view acts as a plain HorizontalScrollView until
     * setEnableScrolling(false).
     */
    private boolean enableScrolling = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    /**
     * When disabled, both touch hooks return false, so touches are not intercepted from children
     * and the view does not scroll by drag. scrollTo and the "scrollX" property still move it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnableScrolling() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScrolling() ? super.onTouchEvent(ev) : false;
    }
}
