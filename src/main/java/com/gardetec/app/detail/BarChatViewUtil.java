/*
 * Configures an MPAndroidChart BarChart to show five vote counts from a Feel and tints the user's
 * own vote a stronger red. initView must run first, because it stores the chart and sets the
 * colours that setData reads. setData(Feel) maps current_vote to a bar index and builds the five
 * Data points in the fixed order like, bud, ha, cao, buy, then the private setData turns them into
 * entries, empty x labels and per-bar colours, sets them on the chart and redraws. Values are
 * drawn above the bars as whole numbers.
 */
package com.gardetec.app.detail;

import android.graphics.Color;

import app.gardetec.com.manager.modle.index.Feel;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChatViewUtil {
	public int green;
	public int gray;
    private int normalColor;
    private int choseColor;
	private BarChart mChart;

    public void initView(BarChart mChart) {
		this.mChart = mChart;
		this.green = Color.parseColor("#B2DAFF");
        this.gray = Color.parseColor("#858585");
        // These are ARGB strings: both share the same red, but the chosen bar's alpha of 0x3B is
        // more opaque than the normal 0x1A.
        this.normalColor = Color.parseColor("#1AF44336");
        this.choseColor = Color.parseColor("#3BF44336");
		mChart.setClickable(false);
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setExtraTopOffset(-1f);
		mChart.setExtraBottomOffset(0f);
		mChart.setExtraLeftOffset(0f);
		mChart.setExtraRightOffset(0f);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setDescription("");
		mChart.setAutoScaleMinMaxEnabled(false);
		// disable scaling in y-axis direction
		mChart.setScaleYEnabled(false);
		mChart.setDrawBorders(false);
		mChart.setDrawBarShadow(false);
		// draw values on top of the bars and not their left or right end
		mChart.setDrawValueAboveBar(true);
		mChart.getLegend().setEnabled(false);
		mChart.getAxisRight().setEnabled(false);
		mChart.setDrawGridBackground(false);

		XAxis xl = mChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setDrawGridLines(false);
		xl.setDrawAxisLine(false);
		xl.setSpaceBetweenLabels(2);
		xl.setTextColor(green);

		xl.setTextSize(13f);
		// The x axis and the left y axis are both disabled, so only the bars and their value
		// labels are drawn.
		xl.setEnabled(false);

		YAxis yl = mChart.getAxisLeft();
		yl.setEnabled(false);
		yl.setDrawLabels(false);
		yl.setStartAtZero(false);
		yl.setSpaceTop(1f);
		yl.setSpaceBottom(1f);
		yl.setDrawAxisLine(false);
		yl.setDrawGridLines(false);
		yl.setDrawZeroLine(false);
		yl.setZeroLineColor(Color.TRANSPARENT);

		mChart.getLegend().setEnabled(false);
		// Shown while setData has not yet given the chart any data.
		mChart.setNoDataText("暂无心情投票数据");
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(false);
		mChart.setDrawHighlightArrow(false);
		mChart.setClickable(false);
	}

    /**
     * The list order sets both the bar positions and the indexes that getVotePosition must return,
     * so the two have to change together.
     */
    public List<Data> getData(int like, int bud, int ha, int cao, int buy) {
		List<Data> data = new ArrayList<Data>();
		data.add(new Data(0, like, ""));
		data.add(new Data(1, bud, ""));
		data.add(new Data(2, ha, ""));
		data.add(new Data(3, cao, ""));
		data.add(new Data(4, buy, ""));
		return data;
	}

	public void setData(Feel feel) {
		int votePosition = getVotePosition(feel.current_vote);
		setData(getData(feel.like, feel.bud, feel.ha, feel.cao, feel.buy), votePosition);
	}

	/**
	 * Returns -1 for a null or unknown vote, which matches no index, so every bar keeps
	 * normalColor.
	 */
	private int getVotePosition(String current_vote) {
		int position = -1;
		if ("like".equals(current_vote)) {
			position = 0;
		} else if ("bud".equals(current_vote)) {
			position = 1;
		} else if ("cao".equals(current_vote)) {
			position = 3;
		} else if ("buy".equals(current_vote)) {
			position = 4;
		} else if ("ha".equals(current_vote)) {
			position = 2;
		}
		return position;
	}

	private void setData(List<Data> data, int votePosition) {
		// 循环把data中的x和y值添加到xVals，yVals对象集合中
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		String[] xVals = new String[data.size()];
		int count = data.size();
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			Data d = data.get(i);
			// The BarEntry is built with the value first and the x index second.
			BarEntry entry = new BarEntry(d.yValue, d.xIndex);
			yVals1.add(entry);
			// All labels are empty strings; the array only gives BarData its slot count.
			xVals[i]=data.get(i).xAxisValue;

			// Example: current_vote "cao" gives position 3, so the fourth bar gets choseColor and
			// the rest get normalColor.
			if (i == votePosition) {
				colors.add(choseColor);
			} else {
				colors.add(normalColor);
			}
		}

		// An existing data set is told it changed before being replaced by the new BarData below.
		if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
		}
		BarDataSet set1 = new BarDataSet(yVals1, "Values");
		// Leaves 20% of each bar's slot as the gap between bars.
		set1.setBarSpacePercent(20f);
		set1.setColors(colors);
		BarData barData = new BarData(xVals, set1);
		// Turning highlighting off, together with the disabled clicks and zoom in initView, keeps
		// the chart display-only.
		barData.setHighlightEnabled(false);
		barData.setValueTextSize(13f);
		barData.setValueTextColor(gray);
		barData.setValueFormatter(new ValueFormatter());
		mChart.setData(barData);
		mChart.invalidate();
	}

	private class ValueFormatter implements com.github.mikephil.charting.formatter.ValueFormatter {
		private DecimalFormat mFormat;

		public ValueFormatter() {
			// The pattern has no decimal places, so a value such as 12.6 is rounded and shows as
			// "13", with no grouping separators.
			mFormat = new DecimalFormat("######");
		}

		@Override
		public String getFormattedValue(float value, Entry mEntry, int position, ViewPortHandler viewPortHandler) {
			return mFormat.format(value);
		}

	}

	/**
	 * An inner (non-static) class, so only a BarChatViewUtil instance can create it.
	 */
	private class Data {
		public Data(int xIndex,int yValue, String xAxisValue) {
			this.xAxisValue = xAxisValue;
			this.yValue = yValue;
			this.xIndex=xIndex;
		}

		public int xIndex;
		public String xAxisValue;
		public int yValue;
	}
}
