/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a bar chart. It keeps the
 * BarData it is given and draws one plain bar a value: heights in proportion to the largest value,
 * each bar in its set's colour, the formatted value written above (or inside the top of) the bar.
 * Without data it writes the no-data text. The other settings are kept as given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends View {

    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "Description";
    private float mExtraTopOffset;
    private float mExtraBottomOffset;
    private float mExtraLeftOffset;
    private float mExtraRightOffset;
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;
    private boolean mAutoScaleMinMaxEnabled;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawBorders;
    private boolean mDrawGridBackground = true;
    private boolean mDrawHighlightArrow;

    private Legend mLegend = new Legend();
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Only redraws; MPAndroidChart's version also recomputes the value range, axes, legend and
     * offsets from the data.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (mData == null) {
            mTextPaint.setColor(Color.GRAY);
            mTextPaint.setTextSize(12f * density);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        // Only padding and the extra offsets shape the drawing area here; MPAndroidChart also
        // leaves room for axis labels and the legend, and draws axes, grid lines and legend, which
        // this stub never does.
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + mExtraLeftOffset * density,
                getPaddingTop() + mExtraTopOffset * density,
                getWidth() - getPaddingRight() - mExtraRightOffset * density,
                getHeight() - getPaddingBottom() - mExtraBottomOffset * density);
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextSize(mData.getValueTextSize() * density);
        float textHeight = mTextPaint.getFontSpacing();
        // Room for the value above the highest bar, and spaceTop percent of headroom.
        float top = content.top + (mDrawValueAboveBar ? textHeight : 0f);
        float yMax = mData.getYMax() * (1f + mAxisLeft.getSpaceTop() / 100f);
        float slot = content.width() / mData.getXValCount();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            float space = slot * set.getBarSpacePercent() / 100f;
            List<BarEntry> entries = set.getYVals();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry entry = entries.get(j);
                float left = content.left + entry.getXIndex() * slot + space / 2f;
                float right = left + slot - space;
                float barTop = yMax > 0f
                        ? content.bottom - (content.bottom - top) * entry.getVal() / yMax
                        : content.bottom;
                mBarPaint.setColor(set.getColor(j));
                canvas.drawRect(left, barTop, right, content.bottom, mBarPaint);
                String text = mData.getValueFormatter() != null
                        ? mData.getValueFormatter().getFormattedValue(entry.getVal(), entry, i, mViewPortHandler)
                        : String.valueOf(entry.getVal());
                float textY = mDrawValueAboveBar ? barTop - mTextPaint.descent() : barTop + textHeight;
                canvas.drawText(text, (left + right) / 2f, textY, mTextPaint);
            }
        }
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(String description) {
        // Kept but never drawn; MPAndroidChart writes the description in the chart's lower right
        // corner.
        mDescription = description;
    }

    /** In dp, like the other extra offsets. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setDrawBarShadow(boolean enabled) {
        // Kept but unused; MPAndroidChart then draws a shadow over each bar's whole column behind
        // the bar.
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        // Kept only: this view handles no touches, while MPAndroidChart lets the user zoom the
        // chart by gestures when scaling is on.
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        mDrawHighlightArrow = enabled;
    }
}
