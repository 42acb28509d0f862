/*
 * A VideoEnabledWebView that drops any touch-up arriving within the system double-tap timeout of
 * the previous touch-up, so the page never receives a double tap.
 */
package com.gardetec.app.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.gardetec.app.web.VideoEnabledWebView;

public class NoZoomControllerWebView extends VideoEnabledWebView {
    /**
     * Time in milliseconds of the last ACTION_UP, whether it was passed on or dropped; starting at
     * 0 lets the first one through.
     */
    long preTouchTime = 0;
    public NoZoomControllerWebView(Context context) {
        super(context);
    }

    public NoZoomControllerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoZoomControllerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow the second tap of a double tap so the page does not zoom
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long currentTouchTime = System.currentTimeMillis();
            // Only up events are filtered; down and move still pass. With a 300 ms timeout, ups at
            // 1000, 1200 and 1400 ms keep only the first, because each dropped up also moves
            // preTouchTime.
            if (currentTouchTime - preTouchTime > ViewConfiguration.getDoubleTapTimeout()) {
                preTouchTime = currentTouchTime;
            } else {
                preTouchTime = currentTouchTime;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
