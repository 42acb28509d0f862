/*
 * A frame that switches between three states: loading, which shows a bouncing icon and the
 * icon_touying view; reload, which shows empty_container; and hidden. The constructor inflates
 * R.layout.empty_view into the frame and starts in the loading state. In the layout editor
 * inflation is skipped, so the child fields stay null there. Each state method sets all three
 * views and clears the icon's animation, and taps on reload_view go to OnReloadListener.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardetec.app.R;

public class EmptyView extends FrameLayout {

    ImageView loadingView;
    View touYing, emptyView, reloadV;
    OnReloadListener onReloadListener;

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    /**
     * Both shorter constructors pass through to the three-argument one, so every path inflates the
     * layout the same way.
     */
    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.empty_view, this);
            loadingView = (ImageView) findViewById(R.id.loading_view);
            touYing = findViewById(R.id.icon_touying);
            emptyView = findViewById(R.id.empty_container);
            reloadV = findViewById(R.id.reload_view);
            showLoading();
            initListener();
        }
    }

    /**
     * 加载状态
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        touYing.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        // Clearing first keeps a repeated showLoading from layering one animation over another.
        loadingView.clearAnimation();

        doIconAnimation();

    }

    public void showReloading() {
        loadingView.setVisibility(GONE);
        touYing.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        loadingView.clearAnimation();
    }

    public void hide() {
        loadingView.setVisibility(GONE);
        touYing.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        loadingView.clearAnimation();
    }

    private void doIconAnimation() {
        // Absolute pixels: the icon starts 60 px above its place and moves down to 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                -60,
                Animation.ABSOLUTE,
                0);
        translateAnimation.setDuration(800);
        // Runs without end, reversing each cycle: it drops with a bounce over 800 ms, then goes
        // back up over the next 800 ms.
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new BounceInterpolator());
        loadingView.setAnimation(translateAnimation);
        translateAnimation.start();
    }

    private void initListener() {
        reloadV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on the reload view is ignored.
                if (onReloadListener != null) {
                    onReloadListener.onReloading();
                }
            }
        });
    }

    public static interface OnReloadListener {
        void onReloading();
    }


}
