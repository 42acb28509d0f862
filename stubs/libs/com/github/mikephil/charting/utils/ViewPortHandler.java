/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the area of the chart that the
 * bars are drawn in.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
