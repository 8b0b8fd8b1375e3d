package com.renveto.uxextensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that can be stopped from taking over touch gestures from its children.
 */
public class LockableScrollView extends HorizontalScrollView {

    // true if we cannot scroll (locked)
    // false if we can scroll (not locked)
    private boolean isLocked = false;

    // constructors
    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // getters / setters
    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    // if scrolling is locked, return false - do no work
    // else, automatically determine
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked it never intercepts, so child views keep the whole gesture.
        return isLocked ? false : super.onInterceptTouchEvent(ev);
    }

    // when locked, a down event is refused, so the rest of the gesture never comes here
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isLocked)
            return false;
        return super.onTouchEvent(ev);
    }
}// class
