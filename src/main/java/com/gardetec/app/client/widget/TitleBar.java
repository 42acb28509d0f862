/*
 * Each method finds a child by resource id in the parent class's mContentView and sets its
 * background color or visibility.
 */
package com.gardetec.app.client.widget;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public class TitleBar extends AbsTitleBar{

    public TitleBar(FragmentActivity act, int layoutId) {
        super(act, layoutId);
    }

    public void setBackgroundColor(int id, int color) {
        mContentView.findViewById(id).setBackgroundColor(color);
    }

    @Override
    public void hasBack(int id, boolean isShow) {
        // Hiding also clears the click listener, and showing does not restore it, so a back view
        // shown again after being hidden needs a listener set anew.
        View v = mContentView.findViewById(id);
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            v.setOnClickListener(null);
        }
    }

    public void setActionSplitVisibility(int id, boolean isShow) {
        if (isShow) {
            mContentView.findViewById(id).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(id).setVisibility(View.GONE);
        }
    }

    public void setActionSplitColor(int id, int color) {
        mContentView.findViewById(id).setBackgroundColor(color);
    }
}
