/*
 * Activity base whose SimpleTitleBar, built in onCreate from the title_bar_simple layout, sends
 * taps on back_area to onBackPressed by default. The bar looks up the back area, back icon, left
 * text and right button once in its constructor. Its methods change those views' text, visibility,
 * listeners and background, and subclasses reach the bar through getTitleBar.
 */
package com.gardetec.app.client.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.client.widget.TitleBar;

public class SimpleBarActivity extends BaseActivity {

    private SimpleTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        titleBar = new SimpleTitleBar(this);
        // Default back action; showBackButton(OnClickListener) can later put its own listener on
        // back_area.
        titleBar.setBackListener(R.id.back_area, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public SimpleTitleBar getTitleBar() {
        return titleBar;
    }

    public static class SimpleTitleBar extends TitleBar {

        private LinearLayout layout_back_area;
        private ImageView backImage;
        private TextView leftButton;
        private TextView rightButton;

        public SimpleTitleBar(FragmentActivity act) {
            super(act, R.layout.title_bar_simple);
            layout_back_area = (LinearLayout) getBarView().findViewById(R.id.back_area);
            backImage = (ImageView) getBarView().findViewById(R.id.btn_back);
            leftButton = (TextView) getBarView().findViewById(R.id.title_bar_location);
            rightButton = (TextView) getBarView().findViewById(R.id.bar_right_btn);
            // The left text starts empty until setShowBackText or setLeftButtonText fills it.
            leftButton.setText("");
        }

        public void setShowBackText(String location) {
            // Same view as setLeftButtonText, but the right button's visibility is left alone.
            setText(R.id.title_bar_location, location);
        }

        public void setTitle(String title) {
            setText(R.id.bar_title_tv, title);
        }

        // 默认右面按钮文字button
        public void addRightButton(String text, View.OnClickListener clickListener) {
            rightButton.setText(text);
            // Replaces any earlier listener, since a View keeps one OnClickListener at a time.
            rightButton.setOnClickListener(clickListener);
        }

        /**
         * 设置返回按钮显示状态，并隐藏左侧文字
         */
        public void showBackButton(boolean show) {
            hasBack(R.id.btn_back, show);
            // INVISIBLE, not GONE, so the left text keeps its space in the bar.
            leftButton.setVisibility(View.INVISIBLE);
        }

        /**
         * 设置左侧区域文字，并显示右侧按钮
         */
        public void setLeftButtonText(String text) {
            setText(R.id.title_bar_location, text);
            rightButton.setVisibility(View.VISIBLE);
        }

        /**
         * 显示返回按钮，并传递请求监听器
         *
         * @param listener OnClickListener
         */
        public void showBackButton(View.OnClickListener listener) {
            hasBack(R.id.btn_back, true);
            layout_back_area.setOnClickListener(listener);
            // Undoes the INVISIBLE set by showBackButton(boolean).
            leftButton.setVisibility(View.VISIBLE);
        }

        // 默认右面按钮背景button
        public void addRightButton(String text, int backgroundResId, View.OnClickListener clickListener) {
            addRightButton(text, clickListener);
            // Applied after the text and listener; a backgroundResId of 0 removes the background.
            rightButton.setBackgroundResource(backgroundResId);
        }

        // 清除右面按钮的文字、监听器和背景
        public void hideRightButton() {
            // Visibility is untouched, so the button stays in the layout, blank and without a
            // click action.
            rightButton.setText("");
            rightButton.setOnClickListener(null);
            rightButton.setBackgroundResource(0);
        }

        public TextView getRightButton() {
            return rightButton;
        }

    }
}
