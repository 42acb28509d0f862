/*
 * A bottom bar of three tabs (home, baby, personal) inflated from view_main_tab. Each tab
 * container carries its index 0, 1 or 2 as a tag. A click reads that tag, selects the tab through
 * setChosePosition and then reports the index to the OnTabClickListener. Selecting index 2 also
 * opens the login screen when the user is not logged in, using the Context given to setContext.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.login.LoginActivity;

public class MainTabView extends LinearLayout implements View.OnClickListener {

    private View homeContainer;
    private View babyContainer;
    private View personContainer;

    private TextView homeTv;

    private TextView babyTv;

    private TextView personTv;

    /**
     * Set only by setContext and read only when starting the login screen; it stays null until
     * setContext is called, so callers set it before index 2 can be selected.
     */
    private Context context;

    private OnTabClickListener onTabClickListener;
    public void setContext(Context context) {
        this.context = context;
    }
    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }


    private void initView() {

        // In the layout editor preview nothing is inflated and every view field stays null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_main_tab, this);
        homeContainer = findViewById(R.id.home_container);
        babyContainer = findViewById(R.id.baby_container);
        personContainer = findViewById(R.id.personal_container);
        // These tags are the indices that onClick reads back and that setChosePosition switches
        // on, so changing one means changing the matching case.
        homeContainer.setTag(0);
        babyContainer.setTag(1);
        personContainer.setTag(2);

        homeTv = (TextView) findViewById(R.id.home_tv);
        babyTv = (TextView) findViewById(R.id.baby_tv);
        personTv = (TextView) findViewById(R.id.personal_tv);

        setTabBackgroundSelector();
        initListener();
    }

    private void setTabBackgroundSelector() {

        Drawable iconHome = this.getResources().getDrawable(R.drawable.tab_home_selector);
        // setCompoundDrawables draws nothing without bounds, so each icon is first sized to its
        // own minimum width and height and placed above its label.
        iconHome.setBounds(0, 0, iconHome.getMinimumWidth(), iconHome.getMinimumHeight());
        homeTv.setCompoundDrawables(null, iconHome, null, null);

        Drawable iconCategory = this.getResources().getDrawable(R.drawable.tab_explore_selector);
        iconCategory.setBounds(0, 0, iconCategory.getMinimumWidth(), iconCategory.getMinimumHeight());
        babyTv.setCompoundDrawables(null, iconCategory, null, null);

        Drawable iconMe = this.getResources().getDrawable(R.drawable.tab_person_selector);
        iconMe.setBounds(0, 0, iconMe.getMinimumWidth(), iconMe.getMinimumHeight());
        personTv.setCompoundDrawables(null, iconMe, null, null);
    }


    private void initListener() {
        homeContainer.setOnClickListener(this);
        babyContainer.setOnClickListener(this);
        personContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag set in initView. The selection is applied before the listener
        // runs, so the listener already sees the new tab state.
        int index = (int) v.getTag();
        setChosePosition(index);
        if (null != onTabClickListener) {
            onTabClickListener.onClick(index);
        }
    }

    public interface OnTabClickListener {
        public void onClick(int index);
    }

    /**
     * Disables all three labels, then re-enables only the chosen one; an index outside 0 to 2
     * leaves all three disabled. A direct call does not notify the OnTabClickListener.
     */
    public void setChosePosition(int index) {

        homeTv.setEnabled(false);
        babyTv.setEnabled(false);
        personTv.setEnabled(false);


        switch (index) {
            case 0:
                homeTv.setEnabled(true);
                break;
            case 1:
                babyTv.setEnabled(true);
                break;
            case 2:
                personTv.setEnabled(true);
                // Runs on every selection of index 2, repeated ones included, so each selection
                // while logged out starts LoginActivity again.
                checkLoginStatus();
                break;
            default:
                break;
        }

    }

    private void checkLoginStatus() {
        if (!UserAuthHandle.isLogin()) {
            LoginActivity.start(context);
        }
    }
}
