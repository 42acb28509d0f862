/*
 * Activity base that creates a MainTitleBar over the title_bar_main layout in onCreate, after the
 * super call. It exposes the bar so subclasses can set the title and the right button.
 */
package com.gardetec.app.client.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gardetec.app.R;
import com.gardetec.app.client.widget.TitleBar;

public class MainBarActivity extends BaseActivity {

    private MainTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        titleBar = new MainTitleBar(this);
    }

    public MainTitleBar getTitleBar() {
        return titleBar;
    }

    public static class MainTitleBar extends TitleBar {
        private View rightBtn;

        public MainTitleBar(FragmentActivity act) {
            super(act, R.layout.title_bar_main);
            // Looked up once; this is null if the layout lacks bar_right_btn.
            rightBtn = getBarView().findViewById(R.id.bar_right_btn);
        }

        public void setTitle(String title) {
            setText(R.id.bar_title_tv, title);
        }

        public View getRightBtn() {
            return rightBtn;
        }

        public void setRightBtnListener(View.OnClickListener onClickListener) {
            if (rightBtn != null)
                rightBtn.setOnClickListener(onClickListener);
        }

        /**
         * Takes View.VISIBLE, INVISIBLE or GONE; unlike setRightBtnListener, it does no null
         * check.
         */
        public void setRightBtnVisible(int visible) {
            rightBtn.setVisibility(visible);
        }
    }
}
