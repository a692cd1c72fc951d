/*
 * A ScrollView whose scrolling can be switched off at runtime through a flag; while the flag is
 * false, both touch hooks report events as unhandled, so the view neither scrolls nor claims
 * touches.
 */
package com.elvato.teplo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollTea extends ScrollView {

    /**
     * Starts true, so the view acts as a plain ScrollView until setEnableScrolling(false) is
     * called.
     */
    private boolean enableScrolling = true;

    public CustomScrollTea(Context context) {
        super(context);
    }

    public CustomScrollTea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollTea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the child views instead of intercepting it as a
        // drag.
        return isEnableScrolling() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means this view does not consume the event, so no scrolling happens.
        return isEnableScrolling() ? super.onTouchEvent(ev) : false;
    }
}
