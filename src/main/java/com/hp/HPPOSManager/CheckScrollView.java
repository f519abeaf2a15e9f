/*
 * Scroll view that never intercepts touches, leaving them to its children, while still feeding
 * ACTION_DOWN to its own touch handling and consuming every event that reaches it.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CheckScrollView extends ScrollView {

    public CheckScrollView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    // do not intercept touch event, let children do
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every path returns false; ACTION_DOWN is passed to onTouchEvent so this view still
        // records the gesture's starting point.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return false;
            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onInterceptTouchEvent(ev);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event regardless of what the base handler decided.
        super.onTouchEvent(ev);
        return true;
    }
}
