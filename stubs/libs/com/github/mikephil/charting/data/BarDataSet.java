/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a row of bars with their colours
 * (bar i takes colour i, repeating when there are fewer colours) and the gap between bars.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private List<BarEntry> mYVals;
    private String mLabel;
    private float mBarSpacePercent = 15f;
    private List<Integer> mColors = new ArrayList<Integer>();

    public BarDataSet(List<BarEntry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<BarEntry> getYVals() {
        return mYVals;
    }

    /** Percent of each bar's slot left empty, e.g. 20f: the bar fills 80% of it. */
    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
