/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library): a
 * vertical layout whose first row is a progress header, above the refreshable view (its next
 * child). Dragging down while the view is at its top, or up while it is at its bottom, shows the
 * refreshing state and calls OnRefreshListener2's onPullDownToRefresh / onPullUpToRefresh.
 * setRefreshing() only shows the refreshing state; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullToRefreshBase extends LinearLayout {

    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    private ProgressBar mHeader;
    private OnRefreshListener2 mOnRefreshListener;
    private boolean mRefreshing = false;
    private float mDownY;
    private float mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener = listener;
    }

    public void setRefreshing() {
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Take the gesture over once it pulls past an end of the refreshable view.
                return pullDirection(event.getY() - mDownY) != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int direction = pullDirection(event.getY() - mDownY);
                if (direction != 0 && !mRefreshing && mOnRefreshListener != null) {
                    setRefreshing();
                    if (direction > 0) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 1 for a pull down at the top, -1 for a pull up at the bottom, 0 for a drag shorter than the
     * pull distance or one the refreshable view can still scroll with.
     */
    private int pullDirection(float dy) {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (dy > mPullDistance && (content == null || !content.canScrollVertically(-1))) {
            return 1;
        }
        if (dy < -mPullDistance && (content == null || !content.canScrollVertically(1))) {
            return -1;
        }
        return 0;
    }
}
