/*
 * A ListView with a pull-to-refresh header and an optional automatic load-more at the last row.
 * The constructor reads refreshMode from XML; only mode 0 (MODE_BOTH) adds the header and turns on
 * the touch handling. Dragging moves the header through its bottom padding and switches between
 * pull and release states. Lifting in the release state enters refreshing, shows the whole header
 * and calls onRefreshing. The caller must then call setRefreshFinish to hide the header and return
 * to the pull state. The same call also ends a load-more, which the isLoadMore flag blocks from
 * repeating until then.
 */
package com.gardetec.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.common.utils.NetUtils;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The pull and release states show the same text; only the refreshing state's text differs.
     */
    private static final String STATE_REFRESH_PULL = "刷新";
    private static final String STATE_REFRESH_RELEASE = "刷新";
    private static final String STATE_REFRESH_ING = "加载中...";
    /**
     * Header states used by onTouchEvent and refreshUI: pull (not yet fully shown), release
     * (lifting now refreshes) and refreshing.
     */
    private static final int STATE_PULL_REFRESH = 0;
    private static final int STATE_RELEASE_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private int mDownX;
    /**
     * -1 means no start point since the last ACTION_UP, so the next ACTION_MOVE becomes the start.
     */
    private int mDownY = -1;  // 默认值为-1
    private OnRefreshListener mListener;
    // 当前的状态
    private int mCurrentState = STATE_PULL_REFRESH;
    // 脚布局
    private View mFooterLayout;
    private int mFooterHeight;
    private LinearLayout mRefreshLayout;
    private int mRefreshHeaderHeight;
    private TextView mTvRefreshState;
    // 判断在滑动时 这次改变到底是刷新还是加载更多
    private boolean isLoadMore = false;
    // 头部刷新图标
    private ImageView mIvIcon;
    /**
     * The first header added by a user of this view, excluding the refresh header. Its screen
     * position tells whether the list is scrolled to its top.
     */
    private View mFirstView;
    /**
     * The default 30 is replaced by a dimension resource in the constructor; it sets how far the
     * icon bounces while refreshing.
     */
    private int refreshPaddingTop = 30;
    private int refreshMode;

    public RefreshListView(final Context context) {
        this(context, null);
    }

    public RefreshListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor, so no styled attributes are read there and no header is
        // built.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Refresh, defStyle, 0);
            // MODE_MORE and MODE_NONE leave the header unbuilt, and onTouchEvent then passes
            // events straight to ListView.
            refreshMode = ta.getInt(R.styleable.Refresh_refreshMode, MODE_BOTH);
            refreshPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.refresh_loading_padding_top);
            if (refreshMode == MODE_BOTH) {
                initRefreshHeader();
            }
            ta.recycle();
        }
    }

    // 1. 初始化头部 刷新头部
    private void initRefreshHeader() {
        // Assigned before addHeaderView, so the override below recognises this view and does not
        // take it as mFirstView.
        mRefreshLayout = (LinearLayout) View.inflate(getContext(), R.layout.refresh_header, null);
        mTvRefreshState = (TextView) mRefreshLayout.findViewById(R.id.refresh_header_tv_state);
        mIvIcon = (ImageView) mRefreshLayout.findViewById(R.id.refresh_header_iv_icon);
        addHeaderView(mRefreshLayout);

        // Calling measure(0, 0) passes an UNSPECIFIED spec, so the header reports its natural
        // height before any layout.
        mRefreshLayout.measure(0, 0);
        mRefreshHeaderHeight = mRefreshLayout.getMeasuredHeight();

        // Negative bottom padding equal to its height collapses the header out of sight; pulling
        // raises the padding toward 0.
        mRefreshLayout.setPadding(0, 0, 0, -mRefreshHeaderHeight);
    }

    // 加载更多
    public void setNeedAutoLoadMore(boolean need) {
        // Passing false does not remove a listener set by an earlier true.
        if (need)
            setOnScrollListener(this);
    }

    /**
     * Hidden the same way as the header, but with negative top padding.
     */
    private void initFooter() {
        // 加载View
        mFooterLayout = View.inflate(getContext(), R.layout.refresh_footer, null);
        // 添加到页脚
        addFooterView(mFooterLayout);

        // 不会主动运行 需要主动去计算
        mFooterLayout.measure(0, 0);// 不设置宽高 因为不知道
        mFooterHeight = mFooterLayout.getMeasuredHeight();

        // 设置隐藏
        mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);
    }

    @Override
    public void addHeaderView(View v) {
        // Only the first header other than the refresh header is kept.
        if (mFirstView == null && v != mRefreshLayout) {
            mFirstView = v;
        }
        super.addHeaderView(v);
    }

    /**
     * 下拉刷新
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (refreshMode == MODE_BOTH) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Adding 0.5 rounds the coordinate to the nearest pixel.
                    mDownX = (int) (ev.getX() + 0.5f);
                    mDownY = (int) (ev.getY() + 0.5f);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int moveX = (int) (ev.getX() + 0.5f);
                    int moveY = (int) (ev.getY() + 0.5f);
                    if (mDownY == -1) {
                        mDownX = moveX;
                        mDownY = moveY;
                    }
                    int diffY = moveY - mDownY;
                    // 只有在刷新控件完全显示时 再去处理 刷新UI改变
                    if (mCurrentState != STATE_REFRESHING) {
                        // 在数据没有填充就算滑动了 也不能改变 UI
                        if (mFirstView != null) {
                            // If the list's top edge lies below the first header's top, the
                            // content is not at its top yet. The start point moves with the
                            // finger, so the pull distance counts only from when the top is
                            // reached.
                            int[] lvLoc = new int[2];
                            getLocationOnScreen(lvLoc);
                            int[] fvLoc = new int[2];
                            mFirstView.getLocationOnScreen(fvLoc);
                            if (lvLoc[1] > fvLoc[1]) {
                                mDownX = moveX;
                                mDownY = moveY;
                                break;
                            }
                        }
                        else {
                            // With no user header, the first visible child decides whether the
                            // list is at its top.
                            View view = getChildAt(0);
                            int[] lvLoc = new int[2];
                            getLocationOnScreen(lvLoc);
                            int[] fvLoc = new int[2];
                            view.getLocationOnScreen(fvLoc);
                            if (lvLoc[1] > fvLoc[1]) {
                                mDownX = moveX;
                                mDownY = moveY;
                                break;
                            }
                        }

                        int firstVisiblePosition = getFirstVisiblePosition();
                        if (diffY > 0 && firstVisiblePosition == 0)// 表示 正在下拉 并且显示第一个条目
                        {
                            // Example: with a 120-pixel header, a 150-pixel drag gives 30, so the
                            // header is fully shown and the release state begins. A 60-pixel drag
                            // gives -60, which stays in the pull state.
                            int paddingBottom = diffY - mRefreshHeaderHeight;

                            // 减少偏移
                            if (paddingBottom < mRefreshHeaderHeight / 2) {
                                mRefreshLayout.setPadding(0, 0, 0, paddingBottom);
                            }

                            // 完全显示了 并且状态要改变
                            if (paddingBottom >= 0 && mCurrentState != STATE_RELEASE_REFRESH) {
                                mCurrentState = STATE_RELEASE_REFRESH;

                                refreshUI();
                            }
                            // 没完全显示 改回原来状态
                            else if (paddingBottom < 0 && mCurrentState != STATE_PULL_REFRESH) {
                                mCurrentState = STATE_PULL_REFRESH;

                                refreshUI();
                            }
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // 如果没有完全显示刷新View
                    // 往上移刷新布局GONE
                    // 否则 不动 刷新 且调用接口
                    if (mCurrentState == STATE_PULL_REFRESH) {
                        // Not pulled far enough: the header slides from its current padding back
                        // to hidden.
                        mIvIcon.setImageResource(R.drawable.icon_big_jiazaizhong);
                        int start = mRefreshLayout.getPaddingBottom();
                        int end = -mRefreshHeaderHeight;
                        doHeaderAnimator(start, end);
                    }
                    else if (mCurrentState == STATE_RELEASE_REFRESH) {
                        mCurrentState = STATE_REFRESHING;

                        refreshUI();

                        // Animating to 0 keeps the header fully shown while refreshing.
                        int start = mRefreshLayout.getPaddingBottom();
                        int end = 0;
                        doHeaderAnimator(start, end);

                        if (mListener != null)
                            mListener.onRefreshing();
                    }

                    // Cleared so the next gesture's first move records a new start point.
                    mDownY = -1;
                    break;
                }
            }
        }
        // Events always reach ListView as well, so normal scrolling goes on during a pull.
        return super.onTouchEvent(ev);
    }

    private void doHeaderAnimator(int start, int end) {
        // 10 ms per pixel, capped at 600 ms: a 30-pixel move takes 300 ms, and a 120-pixel move
        // takes 600 ms instead of 1200.
        long time = Math.abs(end - start) * 10;
        if (time > 600)
            time = 600;

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                mRefreshLayout.setPadding(0, 0, 0, value);
            }

        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each header animation ends by restoring the loading icon.
                mIvIcon.setImageResource(R.drawable.icon_big_jiazaizhong);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Entering the refreshing state also starts the icon bounce.
     */
    private void refreshUI() {
        // 判断状态 改变UI
        switch (mCurrentState) {
            case STATE_PULL_REFRESH:
                mTvRefreshState.setText(STATE_REFRESH_PULL);
                break;
            case STATE_RELEASE_REFRESH:
                mTvRefreshState.setText(STATE_REFRESH_RELEASE);
                break;
            case STATE_REFRESHING:
                mTvRefreshState.setText(STATE_REFRESH_ING);
                doIconAnimation();
                break;
        }
    }

    private void doIconAnimation() {
        // 平移动画
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -refreshPaddingTop, Animation.ABSOLUTE, 0);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new BounceInterpolator());
        mIvIcon.setAnimation(animation);
        animation.start();
    }

    /**
     * 刷新完成 应该还原状态 UI 显示
     */
    public void setRefreshFinish() {
        // A finished load-more only clears the flag; the header is left alone.
        if (isLoadMore) {
            isLoadMore = false;
            return;
        }
        // 刷新的
        mIvIcon.clearAnimation();
        mIvIcon.setImageResource(R.drawable.icon_big_jiazaichenggong);
        // The 100 ms delay shows the success icon briefly before the header slides away. The state
        // is reset to pull so the next drag works.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                int start = mRefreshLayout.getPaddingBottom();
                int end = -mRefreshHeaderHeight;
                doHeaderAnimator(start, end);

                mCurrentState = STATE_PULL_REFRESH;
                refreshUI();
            }
        }, 100);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more is checked only when both NetUtils checks pass; otherwise reaching the end
        // does nothing.
        if (NetUtils.hasNetwork(getContext()) && NetUtils.checkWifiState(getContext())) {
            int lastVisiblePosition = view.getLastVisiblePosition();
            // The adapter count includes header and footer rows, so index is the position of the
            // last row.
            int index = getAdapter().getCount() - 1;
            if (scrollState == SCROLL_STATE_IDLE && lastVisiblePosition == index && !isLoadMore) {
                // It stays true until setRefreshFinish, which blocks repeat calls and makes that
                // next setRefreshFinish end the load-more instead of a refresh.
                isLoadMore = true;

                // 更多数据
                setSelection(getAdapter().getCount());

                // 加载更多
                if (mListener != null)
                    mListener.onLoadMore();
            }
        }
    }

    /**
     * Required by OnScrollListener; only the idle state change is used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // 刷新状态接口
    public interface OnRefreshListener {
        // 刷新
        public void onRefreshing();

        // 加载更多
        public void onLoadMore();
    }

    /**
     * 下拉刷新 上拉加载更多模式
     */
    private static final int MODE_BOTH = 0;
    /**
     * 只有加载更多模式
     */
    private static final int MODE_MORE = 1;
    /**
     * 不能刷新
     */
    private static final int MODE_NONE = 2;
}
