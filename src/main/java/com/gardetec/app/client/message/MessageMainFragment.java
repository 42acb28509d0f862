package com.gardetec.app.client.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.gardetec.com.manager.modle.message.MessageResult;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.home.MainActivity;
import com.youxiachai.ajax.ICallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设计消息界面
 */
public class MessageMainFragment extends LazyListViewFragment {
    ViewPager viewPager;
    MessagePagerAdapter pagerAdapter;
    private Object redPoint;

    public static MessageMainFragment newInstance() {
        MessageMainFragment fragment = new MessageMainFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager is built here rather than in initView, which is left empty.
        final View rootView = inflater.inflate(R.layout.fragment_message, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.message_view_pager);
        // The child fragment manager makes both pages owned by this fragment and saved and
        // restored with it.
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, this limit keeps both of them alive once created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {


    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void loadMoreData() {

    }

    /**
     * Position 0 is notices and 1 is private messages. Valid only after onCreateView; viewPager is
     * null before that.
     */
    public void setPagePosition(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void initData() {
        // When not logged in, only a toast is shown and nothing is requested.
        if (UserAuthHandle.isLogin()) {
            // The map holds page 0 only after the adapter has created it. Until then this is null
            // and notices are not loaded. Page 1 is never loaded from here.
            Fragment noticeFragment = pagerAdapter.getFragmentByPosition(0);
            if (noticeFragment != null) {
                if (noticeFragment instanceof NoticeMessageFragment) {
                    ((NoticeMessageFragment) noticeFragment).initData();
                }
            }
            // The unread query drives MainActivity's message-tab red point.
            getRedPoint();
        } else {
            UIUtils.toast(getActivity(), "请先登录");
        }
    }


    @Override
    protected void bundleData(Bundle arguments) {


    }

    @Override
    protected void initListener() {
        super.initListener();

    }

    /*
        页面切换时更新tab状态
     */
    private void onPageChange(int position) {

        // Tab state lives in MainActivity. Hosted anywhere else, page changes update nothing.
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            // Page 0 selects the note tab. Page 1 selects the message tab, marks notices read, and
            // sets the note red point from the notices still unread.
            if (position == 0) {
                ((MainActivity) activity).onNoteChose();
            } else if (position == 1) {
                ((MainActivity) activity).onMessageChose();
                NoticeMessageFragment noticeMessageFragment = pagerAdapter.getNoticeFragment();
                if (noticeMessageFragment != null) {
                    noticeMessageFragment.markReadNotice();
                    int unreadCount = noticeMessageFragment.getUnReadCount();
                    ((MainActivity) activity).updateNoteMessageRed(unreadCount > 0);
                }
            }
        }
    }


    class MessagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are added only when getItem runs. Fragments the pager restores from saved state
         * are not added, so lookups can return null.
         */
        private Map<Integer, Fragment> fragmentMap = new HashMap<>();
        private FragmentManager fragmentManager;

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 yield null. getCount keeps the pager within 0..1.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = NoticeMessageFragment.newInstance();
                    break;
                case 1:
                    fragment = MessageFragment.newInstance();
                    break;
                default:
                    break;
            }
            fragmentMap.put(position, fragment);
            return fragment;
        }

        //获取note
        public NoticeMessageFragment getNoticeFragment() {
            // This searches the child manager rather than fragmentMap, so it also finds a restored
            // notice fragment. Returns the first match, or null.
            List<Fragment> list = fragmentManager.getFragments();
            if (list != null) {
                Iterator<Fragment> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Fragment fg = iterator.next();
                    if (fg instanceof NoticeMessageFragment) {
                        return (NoticeMessageFragment) fg;
                    }
                }
            }
            return null;
        }

        //获取对应位置的fragment
        public Fragment getFragmentByPosition(int position) {

            return fragmentMap.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /*
        控制消息tab的红点显示与否
     */
    private void visibleMessageRedPoint(boolean visible) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateMessageRed(visible);
        }
    }

    /*
        获取私信是否未读
     */
    public void getRedPoint() {
        MessageApi.getMessageUnread(getActivity(), new ICallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult messageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {

                // On 200, the red point is shown only for a non-empty data list; any other 200
                // result hides it. Errors and non-200 codes leave it unchanged.
                if (ajaxStatus.getCode() == 200) {
                    boolean isVisible = false;
                    if (messageResult != null && messageResult.data != null && messageResult.data.size() > 0) {
                        isVisible = true;
                    }
                    visibleMessageRedPoint(isVisible);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();

    }
}
