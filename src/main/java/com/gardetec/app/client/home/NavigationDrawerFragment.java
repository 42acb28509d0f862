/*
 * Runs the navigation drawer: a user header above a menu list. A tapped row's position and title
 * go to the host activity through NavigationDrawerCallbacks, and the drawer then closes. The host
 * must call setUp before closeMenu or menuButton, because both use the DrawerLayout and container
 * view stored there; only isDrawerOpen copes without it. initMenu loads the menu asynchronously
 * into MenuAdapter. fillDataView shows the user and, when logged in, starts two unread-count
 * requests whose results are added from shared fields.
 */
package com.gardetec.app.client.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Menu;
import app.gardetec.com.manager.modle.message.MessageResult;
import app.gardetec.com.manager.modle.message.NoteMessageResult;
import app.gardetec.com.manager.modle.user.User;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.client.app.BaseFragment;
import com.gardetec.app.client.home.controller.MenuAdapter;
import com.gardetec.app.client.login.LoginActivity;
import com.youxiachai.ajax.ICallback;

/**
 * 左侧菜单：头部显示登录用户（未登录时点击去登录），下面是菜单列表。
 * Rows hold the same menu list as the pager, blank item included, so a row's position is its
 * page's position. No header view is added to the list, for the same reason.
 */
public class NavigationDrawerFragment extends BaseFragment {

    /**
     * Implemented by the host activity: opens the page at position and shows title.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, String title);
    }

    /**
     * Set in onAttach by casting the activity, so a host that does not implement
     * NavigationDrawerCallbacks fails there with a ClassCastException.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer view found by id in setUp. DrawerLayout's open, close and state calls take it to
     * know which drawer is meant.
     */
    private View mFragmentContainerView;

    private ListView menuListView;
    private MenuAdapter menuAdapter;
    private View userContainer;
    private ImageView avatarIv;
    private TextView nameTv;

    /**
     * Unread notices and unread private messages; the message row shows their sum.
     */
    private int noticeUnread;
    /**
     * The two counts are kept apart so that whichever request finishes second still shows the full
     * sum. For example, 2 notices arriving first show 2; 3 messages arriving after that show 5.
     */
    private int messageUnread;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        userContainer = rootView.findViewById(R.id.drawer_user_container);
        avatarIv = (ImageView) rootView.findViewById(R.id.drawer_avatar_iv);
        nameTv = (TextView) rootView.findViewById(R.id.drawer_name_tv);
        menuListView = (ListView) rootView.findViewById(R.id.drawer_menu_list);
        menuAdapter = new MenuAdapter(getActivity());
        menuListView.setAdapter(menuAdapter);
        // The listeners need menuListView and userContainer, so this runs only after both are
        // found.
        initListener();
        return rootView;
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title comes from the adapter's row, so the blank item reports an empty
                // string.
                Menu menu = menuAdapter.getItem(position);
                mCallbacks.onNavigationDrawerItemSelected(position, menu.getTitle());
                // Needs setUp to have run, because mDrawerLayout is used without a null check.
                closeMenu();
            }
        });

        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in, the header only shows the user.
                if (!UserAuthHandle.isLogin()) {
                    LoginActivity.start(getActivity());
                }
            }
        });
    }

    /**
     * @param fragmentId   the id of this fragment in the activity layout
     * @param drawerLayout the DrawerLayout holding it as its drawer
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity's layout, so the activity's content view must already contain
        // fragmentId.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has run, instead of failing.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeMenu() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * 标题栏菜单按钮：打开或关闭左侧菜单
     */
    public void menuButton() {
        if (isDrawerOpen()) {
            closeMenu();
        } else {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }

    public void setMenuChose(int position) {
        // Forwards the position to MenuAdapter without checking it against the list size.
        menuAdapter.setChosePosition(position);
    }

    /**
     * 获取菜单，和MainActivity.getMenu一样在最后一项之前插入一个空的菜单项
     */
    public void initMenu() {
        IndexApi.getMenu(getActivity(), new ICallback<Index.MenuList>() {
            @Override
            public void onSuccess(Index.MenuList index, Enum<?> type, AjaxStatus status) {
                // The blank item goes before the last entry. For example, menus A, B, C become A,
                // B, blank, C, which moves C to position 3. An empty list gets nothing, which also
                // avoids inserting at index -1.
                if (!index.data.isEmpty()) {
                    index.data.add(index.data.size() - 1, new Menu());
                }
                // menuAdapter exists only after onCreateView, so initMenu must not be called
                // before the view is created.
                menuAdapter.setMenuList(index.data);
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Shows the stored user, or the login prompt when user is null; logged in, it also asks for
     * the unread counts of the message row.
     */
    public void fillDataView(User user) {
        // The name shows only when both the user and its data are present. Either missing falls
        // back to the login prompt.
        if (user != null && user.data != null) {
            nameTv.setText(user.data.display_name);
            ImageLoaderManager.loadImage(getActivity(), user.data.avatar, avatarIv, R.drawable.tag_default_avatar_leftmenu);
        } else {
            nameTv.setText("点击登录");
            avatarIv.setImageResource(R.drawable.tag_default_avatar_leftmenu);
        }

        // Login state is read from UserAuthHandle, not from the user argument, so the counts
        // follow the stored login even when user is null.
        if (UserAuthHandle.isLogin()) {
            getUnreadCount();
        } else {
            // Both fields are cleared so that after a later login the first answer is not added to
            // a stale count.
            noticeUnread = 0;
            messageUnread = 0;
            menuAdapter.setMessageUnread(0);
        }
    }

    private void getUnreadCount() {
        MessageApi.getNoticeUnread(getActivity(), new ICallback<NoteMessageResult>() {
            @Override
            public void onSuccess(NoteMessageResult result, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // Only a 200 answer updates the count. Any other code keeps the previous value.
                if (ajaxStatus.getCode() == 200) {
                    // The unread count is the number of returned items. A null result or null data
                    // counts as zero.
                    noticeUnread = result != null && result.data != null ? result.data.size() : 0;
                    menuAdapter.setMessageUnread(noticeUnread + messageUnread);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        // Sent alongside the notice request. Either may finish first, and each shows the sum using
        // the other's latest value.
        MessageApi.getMessageUnread(getActivity(), new ICallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult result, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                if (ajaxStatus.getCode() == 200) {
                    messageUnread = result != null && result.data != null ? result.data.size() : 0;
                    menuAdapter.setMessageUnread(noticeUnread + messageUnread);
                }
            }

            // Errors leave the previous message count in place.
            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }
}
