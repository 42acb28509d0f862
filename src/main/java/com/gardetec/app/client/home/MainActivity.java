/*
 * Hosts the main pages in a ViewPager that the navigation drawer switches between, with the page
 * list built from a menu fetched at startup. Page 0 is the home feed. There the arc menu picks a
 * feel and the popup sort menu picks a sort key, and each choice sends feelValue and sortValue to
 * the pager's HomeFragment, putting it into sort mode. Selecting page 0 or receiving a new intent
 * resets the arc menu and puts the feed back in category mode. The page at MESSAGE_TAB_POSITION
 * also shows a two-sided tab whose clicks switch the message fragment's pages.
 */
package com.gardetec.app.client.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Menu;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.home.controller.HomePagerAdapter;
import com.gardetec.app.client.message.ITabSwitchView;
import com.gardetec.app.client.message.MessageMainFragment;
import com.gardetec.app.client.message.MessageTabView;
import com.gardetec.app.client.search.SearchActivity;
import com.gardetec.app.client.widget.ViewPagerSlide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.youxiachai.ajax.ICallback;

public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ITabSwitchView.onTabSwitchOnclick {
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Pager page that shows messageTabView; every other page hides it.
     */
    private static int MESSAGE_TAB_POSITION = 2;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private HomePagerAdapter mPagerAdapter;
    private MessageTabView messageTabView;

    private View sortContainer;
    private View searchView;

    private View mUiCover;
    private TextView sortView;
    PopupMenu homePopupMenu;
    /**
     * Both start empty and are sent together to refreshMenuData. feelValue comes from the arc menu
     * and sortValue from the popup, where the first option sets it back to empty.
     */
    private String feelValue = "";
    private String sortValue = "";

    private TextView titleTv;


    private ViewPagerSlide mViewPager;
    ArcMenuButtonView arcMenuButtonView;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is reused and the
     * intent arrives in onNewIntent instead of creating a new activity.
     */
    public static void start(Context activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UmengUpdateAgent.update(this);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused activity goes back to page 0, clears the arc menu and the feed's sort mode, and
        // marks item 0 in the drawer.
        mViewPager.setCurrentItem(0);
        resetMenuBtnStatus();
        mNavigationDrawerFragment.setMenuChose(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume so the drawer shows the currently stored user info.
        mNavigationDrawerFragment.fillDataView(UserAuthHandle.getUserInfo(this));
        refreshTitleView();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void refreshTitleView() {
    }

    private void initView() {
        messageTabView = (MessageTabView) findViewById(R.id.message_tab);
        mUiCover = findViewById(R.id.home_bg_cover);
        searchView = findViewById(R.id.search_view);
        sortContainer = findViewById(R.id.sort_container);
        // Hidden until a feel is chosen from the arc menu.
        sortContainer.setVisibility(View.GONE);
        initMorePopupMenu(sortContainer);
        sortView = (TextView) findViewById(R.id.sort_tx);
        titleTv = (TextView) findViewById(R.id.title_bar_title);

        mViewPager = (ViewPagerSlide) findViewById(R.id.view_pager);
        mViewPager.setSlide(true);

        mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Keeps up to 11 pages on each side alive, so switching pages from the drawer does not
        // destroy fragments and their loaded lists.
        mViewPager.setOffscreenPageLimit(11);
        mViewPager.setSlide(false);
        // 获取主页面左菜单item
        getMenu();

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        findViewById(R.id.title_bar_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.menuButton();
            }
        });


        mNavigationDrawerFragment.initMenu();
        arcMenuButtonView = new ArcMenuButtonView(findViewById(R.id.arc_menu_container));

        initListener();
    }

    public void getMenu() {
        IndexApi.getMenu(MainActivity.this, new ICallback<Index.MenuList>() {
            @Override
            public void onSuccess(Index.MenuList index, Enum<?> type, AjaxStatus status) {
                // 在最后一项之前插入一个空的菜单项
                Menu menu = new Menu();
                // An empty list gets none, as it has no last item. With 5 items the blank menu
                // goes to index 4 and the old last item moves to 5.
                if (!index.data.isEmpty()) {
                    index.data.add(index.data.size() - 1, menu);
                }

                // The pager adapter gets the padded list and is told to rebuild its pages; a
                // failed request leaves the current list in place.
                mPagerAdapter.setMenuList(index.data);
                mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void initListener() {
        arcMenuButtonView.setOnMenuItemClickListener(new IMenuView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, String feel) {
                // Picking a feel shows the sort control and reloads the feed in sort mode with the
                // current sortValue.
                sortContainer.setVisibility(View.VISIBLE);
                feelValue = feel;
                refreshHomeFragmentData();
            }
        });

        sortContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homePopupMenu != null) {
                    homePopupMenu.show();
                }
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(MainActivity.this);
            }
        });

        messageTabView.setOnTabSwitchOnclick(this);
    }

    /**
     * Reaches the home page through the pager adapter; anything that is not a HomeFragment,
     * including null, is ignored.
     */
    private void refreshHomeFragmentData() {
        Fragment fragment = mPagerAdapter.getHomeFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshMenuData(feelValue, sortValue);
        }
    }

    /**
     * Puts the home page back in category mode when it exists.
     */
    private void refreshHomeFragmentDataInit() {
        Fragment fragment = mPagerAdapter.getHomeFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshInitData();
        }
    }

    /**
     * The popup is anchored on the sort control. Choosing an entry stores its sort key, shows its
     * label in sortView and reloads the feed with the current feelValue.
     */
    private void initMorePopupMenu(View moreMenu) {
        homePopupMenu = new PopupMenu(this, moreMenu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // label is only what sortView shows; sortValue is what the request uses. An
                // unmatched id sets an empty label and leaves sortValue unchanged.
                String label = "";
                switch (v.getId()) {
                    case R.id.menu_new:
                        label = "最新";
                        sortValue = "";
                        break;
                    case R.id.menu_0:
                        label = "最热";
                        sortValue = "views";
                        break;
                    case R.id.menu_1:
                        label = "热议";
                        sortValue = "hot";
                        break;
                    case R.id.menu_2:
                        label = "随机";
                        sortValue = "rand";
                        break;
                }
                sortView.setText(label);
                refreshHomeFragmentData();

            }
        });

        homePopupMenu.setPopWindowListener(new PopupMenu.OnPopupWindowShowListener() {
            @Override
            public void onPopShow() {
                // The cover fades in over 300 ms while the popup is open; fill-after holds it at
                // the final alpha.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                animation.setFillAfter(true);
                mUiCover.setVisibility(View.VISIBLE);
                mUiCover.startAnimation(animation);
            }

            @Override
            public void onPopDismiss() {
                // On dismiss the cover is set GONE and its alpha is animated back to 0.
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                mUiCover.setVisibility(View.GONE);
                mUiCover.startAnimation(animation);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the arc menu; otherwise the task goes to the
        // background instead of finishing the activity.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeMenu();
        } else if (arcMenuButtonView.isOpen()) {
            arcMenuButtonView.closeMenu();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String title) {
        Log.i("action", mViewPager == null ? "null" + position : "position" + position);
        if (mViewPager != null) {
            // Jumps without animation. Every page-specific control is hidden first, and only page
            // 0 and MESSAGE_TAB_POSITION turn theirs back on.
            mViewPager.setCurrentItem(position, false);
            titleTv.setText(title);
            mNavigationDrawerFragment.setMenuChose(position);

            arcMenuButtonView.visibleMenu(false);
            searchView.setVisibility(View.GONE);
            sortContainer.setVisibility(View.GONE);
            if (position == 0) {
                arcMenuButtonView.visibleMenu(true);
                searchView.setVisibility(View.VISIBLE);
                sortContainer.setVisibility(View.VISIBLE);
                // resetMenuBtnStatus hides sortContainer again and returns the feed to category
                // mode, so on page 0 the sort control stays hidden until a feel is picked.
                resetMenuBtnStatus();

            }
            messageTabView.setVisibility(View.GONE);
            if (position == MESSAGE_TAB_POSITION) {
                messageTabView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Clears the arc menu, hides the sort control and reloads the home feed in category mode; runs
     * when page 0 is selected and on a new intent.
     */
    private void resetMenuBtnStatus() {
        arcMenuButtonView.resetStatusInit();
        sortContainer.setVisibility(View.GONE);
        refreshHomeFragmentDataInit();
    }

    /**
     * Acts only while the drawer is open, through the same menuButton call that the title bar
     * uses.
     */
    public void closeLeftMenu() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.menuButton();
        }
    }

    /**
     * Returns null when the pager adapter's message slot is not a MessageMainFragment, so callers
     * check before use.
     */
    public MessageMainFragment getMessageMainFragment() {
        Fragment fragment = mPagerAdapter.getMessageFragment();
        if (!(fragment instanceof MessageMainFragment)) {
            fragment = null;
        }
        return (MessageMainFragment) fragment;
    }

    /**
     * The left tab selects message page 0 and the right tab selects page 1.
     */
    @Override
    public void onLeftViewClick() {
        MessageMainFragment fragment = getMessageMainFragment();
        if (fragment != null) {
            fragment.setPagePosition(0);
        }
    }

    @Override
    public void onRightViewClick() {
        MessageMainFragment fragment = getMessageMainFragment();
        if (fragment != null) {
            fragment.setPagePosition(1);
        }
    }

    /**
     * These only update the tab view's selection and red dots; they do not change the message
     * pages.
     */
    public void onNoteChose() {
        messageTabView.setNoticeChose();
    }

    public void onMessageChose() {
        messageTabView.setMessageChose();
    }

    public void updateMessageRed(boolean visibility) {
        messageTabView.visibleRedPointMessage(visibility);
    }

    public void updateNoteMessageRed(boolean visibility) {
        messageTabView.visibleRedPointNotice(visibility);
    }
}
