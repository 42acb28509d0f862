/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the x labels, the bar sets and
 * how their values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private String[] mXVals;
    private List<BarDataSet> mDataSets = new ArrayList<BarDataSet>();
    private float mYMax;
    private boolean mHighlightEnabled = true;
    private float mValueTextSize = 9f;
    private int mValueTextColor = Color.BLACK;
    private ValueFormatter mValueFormatter;

    public BarData(String[] xVals, BarDataSet dataSet) {
        mXVals = xVals;
        mDataSets.add(dataSet);
        notifyDataChanged();
    }

    /** Recomputes the largest value after the entries changed. */
    public void notifyDataChanged() {
        // Starting at zero keeps the largest value at 0 or above; MPAndroidChart starts from the
        // lowest float, so data of only negative values gives their true maximum.
        mYMax = 0f;
        for (BarDataSet set : mDataSets) {
            for (BarEntry entry : set.getYVals()) {
                mYMax = Math.max(mYMax, entry.getVal());
            }
        }
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public BarDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getXValCount() {
        return mXVals.length;
    }

    public float getYMax() {
        return mYMax;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
