/*
 * Inflates a given layout as a custom title bar and places it in the activity's window, choosing
 * one of three paths by what the decor view holds. If the decor's android.R.id.title view is a
 * RelativeLayout, that view is reused and its first child replaces the freshly inflated content.
 * If the title view is some other view, its parent is set to 44dp high, emptied, and given a new
 * RelativeLayout with the title id that holds the content. If there is no title view, the content
 * goes into a 44dp RelativeLayout inserted first in the decor's first child. setText,
 * setBackListener and hasBack all look up ids inside mContentView, whichever path init took.
 */
package com.gardetec.app.client.widget;

import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class AbsTitleBar {

    /**
     * Height in dp for the containers that init builds. At a density of 2.0 this gives 88 px.
     */
    private static int titleBarHeight = 44; // 导航栏默认高度, 单位dpi
    protected FragmentActivity mActivity;
    protected ViewGroup mContentView;
    protected ViewGroup mContainerView;

    public AbsTitleBar(FragmentActivity activity, int contentLayoutId) {
        this.mActivity = activity;
        // Inflated without a parent. init may then wrap this view or replace it.
        mContentView = (ViewGroup) mActivity.getLayoutInflater().inflate(contentLayoutId, null);
        init();
    }

    public ViewGroup getBarView() {
        return mContentView;
    }

    /**
     * 返回监听
     */
    public void setBackListener(int id, View.OnClickListener listener) {
        // If the id is not found, this does nothing.
        View backView = mContentView.findViewById(id);
        if (backView != null) {
            backView.setOnClickListener(listener);
        }
    }


    /**
     * set text
     */
    public void setText(int id, String text) {
        TextView textView = (TextView) mContentView.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * GONE also releases the view's layout space, whereas INVISIBLE would keep it.
     */
    public void hasBack(int id, boolean hasBack) {
        View backView = mContentView.findViewById(id);
        if (hasBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    private void init() {
        View androidTitleView = getAppTitleView();
        if (androidTitleView instanceof RelativeLayout) {
            mContainerView = (ViewGroup) androidTitleView;
            mContentView = (ViewGroup) mContainerView.getChildAt(0);
        } else if (androidTitleView != null) {
            ViewGroup parent = (ViewGroup) androidTitleView.getParent();
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            // The parent is resized before its children are removed, so the new container fills a
            // bar of the fixed height.
            layoutParams.height = dipToPx(titleBarHeight);
            parent.setLayoutParams(layoutParams);
            parent.removeAllViews();

            mContainerView = new RelativeLayout(mActivity);
            // Giving the new container the title id means a later lookup through getAppTitleView
            // finds a RelativeLayout and takes the first branch.
            mContainerView.setId(android.R.id.title);
            mContainerView.addView(mContentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            parent.addView(mContainerView, 0);
        } else {
            View actionBarView = getAppTitleGroup();
            if (actionBarView != null) {
                getAppTitleGroup().removeViewInLayout(actionBarView);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(titleBarHeight));

                mContainerView = new RelativeLayout(mActivity);
                mContainerView.setLayoutParams(layoutParams);
                mContainerView.addView(mContentView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                getAppTitleGroup().addView(mContainerView, 0);
            }
        }
    }

    /**
     * 将dip转为pixel
     */

    private int dipToPx(int dip) {
        // The result is truncated to an int: 44dp at a density of 1.5 is 66 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mActivity
                .getResources().getDisplayMetrics());
    }

    private View getAppTitleView() {
        return getWindowView().findViewById(android.R.id.title);
    }

    private ViewGroup getWindowView() {
        return (ViewGroup) mActivity.getWindow().getDecorView();
    }

    private ViewGroup getAppTitleGroup() {
        return (ViewGroup) getWindowView().getChildAt(0);
    }
}
