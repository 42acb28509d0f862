/*
 * A ViewPager whose swiping can be switched off. While slide is false, both touch handlers return
 * false without calling super, so drags are neither intercepted nor handled. setCurrentItem is not
 * overridden and still changes pages.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager{

    boolean slide;

    public ViewPagerSlide(Context context) {
        super(context);
        init();
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.slide = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.slide && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.slide && super.onInterceptTouchEvent(ev);
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }
}
