/*
 * Stand-in for capricorn's ArcMenu (com.capricorn): a menu button (the hint view, at the bottom
 * centre) whose items fan out on a half circle above it. Tapping the hint opens or closes the menu;
 * items are shown only while it is open; tapping an item closes the menu and then calls the item's
 * listener. The hint's image is the android:src given in the layout. Open and close are reported
 * to OnMenuStateChange. Changes are not animated.
 */
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ArcMenu extends ViewGroup {

    public interface OnMenuStateChange {
        void stateChange(boolean isOpen);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ImageView mHintView;
    private List<View> mItems = new ArrayList<View>();
    private boolean mOpen = false;
    private int mChildSize;
    private OnMenuStateChange mOnMenuStateChange;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildSize = (int) (48 * getResources().getDisplayMetrics().density);
        mHintView = new ImageView(context);
        if (attrs != null) {
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                mHintView.setImageResource(src);
            }
        }
        mHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchState(true);
            }
        });
        addView(mHintView);
    }

    /** The hint view (an ImageView). */
    public View getView() {
        return mHintView;
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setVisibility(mOpen ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchState(true);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        mItems.add(item);
        addView(item);
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** Opens a closed menu, closes an open one. showAnimation is ignored: nothing is animated. */
    public void switchState(boolean showAnimation) {
        mOpen = !mOpen;
        for (View item : mItems) {
            item.setVisibility(mOpen ? VISIBLE : GONE);
        }
        if (mOnMenuStateChange != null) {
            mOnMenuStateChange.stateChange(mOpen);
        }
    }

    public void setOnMenuStateChange(OnMenuStateChange onMenuStateChange) {
        mOnMenuStateChange = onMenuStateChange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted: a radius of two buttons around the hint, half a button beyond it.
        int width = resolveSize(mChildSize * 5, widthMeasureSpec);
        int height = resolveSize(mChildSize * 3, heightMeasureSpec);
        int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = mChildSize / 2;
        int centerX = (r - l) / 2;
        int centerY = (b - t) - half;
        mHintView.layout(centerX - half, centerY - half, centerX + half, centerY + half);
        int radius = Math.max(0, Math.min(centerX - half, centerY - half));
        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            // From the left end of the half circle (180 degrees) to its right end (0 degrees).
            double angle = count == 1 ? Math.PI / 2 : Math.PI - i * Math.PI / (count - 1);
            int x = centerX + (int) Math.round(radius * Math.cos(angle));
            int y = centerY - (int) Math.round(radius * Math.sin(angle));
            mItems.get(i).layout(x - half, y - half, x + half, y + half);
        }
    }
}
