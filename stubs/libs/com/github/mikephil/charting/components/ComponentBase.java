/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): what every part of a chart
 * (axis, legend) can be set to.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** In dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }
}
