/*
 * Shows slides in a ViewPager with a title line and dot indicators, advances them every five
 * seconds, and opens a detail screen or a web page when a slide is tapped. onCreateView must run
 * before setBannerData, which loads the slides, rebuilds the dots, sets the title and restarts
 * scrolling. The adapter offers twice as many pages as slides and moves the pager between the two
 * copies near the ends, so swiping can go on in both directions. A Runnable posted on
 * BannerHandler drives the scrolling. Touches, onPause and onDestroy cancel it; lifting a finger
 * or onResume restarts it.
 */
package com.gardetec.app.client.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Slider;

import beauty.fenxingqiu.util.ScreenUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.client.app.BaseFragment;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.web.WebViewActivity;
import com.youxiachai.ajax.ICallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends BaseFragment {


    private static final String TAG =  BannerFragment.class.getSimpleName();
    private static final String IMAGE_PARAM = "";
    private ViewPager viewPager;
    private View rootView;
    private ActivityBannerPagerAdapter pagerAdapter;
    private TextView bannerTitle;

    private LinearLayout cursorContainer;
    private int bannerCount;
    /**
     * This holds the pager page index, not the slide index. It ranges up to the adapter count
     * minus one and is reduced modulo bannerCount for the dots and the title.
     */
    private int mCurrentPage;
    private BannerHandler mHandler;

    private final int TIME_TO_CHANGE_PAGE = 5 * 1000; //毫秒

    /**
     * Advances one page and wraps at the adapter count: with 3 slides the count is 6, so page 5
     * goes to 0. The page is sent as msg.what, then the runnable reposts itself, so it keeps
     * running until removeCallbacks. It is posted only when bannerCount is at least 1, which keeps
     * the modulo away from a zero count.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            mCurrentPage = (mCurrentPage + 1) % pagerAdapter.getCount();
            Message m = mHandler.obtainMessage(mCurrentPage);
            mHandler.sendMessage(m);
            mHandler.postDelayed(this, TIME_TO_CHANGE_PAGE);
        }
    };


    public BannerFragment (){

    }

    public static BannerFragment newInstance() {
        BannerFragment fragment = new BannerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_advertise, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_advertise_view_pager);
        bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);

        FrameLayout bannerPanel = (FrameLayout) rootView.findViewById(R.id.banner_pager_panel);
        int imageW = ScreenUtils.getDisplayWidth(getActivity());
        // Keeps a 750:422 aspect ratio using integer division: a screen 1080 pixels wide gives
        // 1080 * 422 / 750 = 607.
        int imageH = imageW * 422 / 750;
        bannerPanel.setLayoutParams(new FrameLayout.LayoutParams(imageW, imageH));


        cursorContainer = (LinearLayout) rootView.findViewById(R.id.home_advertise_cursor_container);
        pagerAdapter = new ActivityBannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setOnTouchListener(onTouchListener);
        // The handler is created here, so stopBannerAutoScroll, onPause and setBannerData all need
        // the view to exist first.
        mHandler = new BannerHandler(viewPager);
        return rootView;
    }

    public void setBannerData(List<Slider> data) {
        pagerAdapter.setData(data);
        bannerCount = data == null ? 0 : data.size();

        // A limit of bannerCount on each side keeps all 2 * bannerCount pages alive around the
        // current page.
        viewPager.setOffscreenPageLimit(bannerCount);

        initCursorLayout();
        rootView.setVisibility(bannerCount == 0 ? View.GONE : View.VISIBLE);
        // A page that does not change fires no onPageSelected, so its title is set here.
        if (bannerCount > 0) {
            onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
        // The data arrives after onResume, so auto-scroll starts here; an empty list stops it.
        stopBannerAutoScroll();
        startBannerAutoScrollIfNeed();
    }


    @Override
    public void onResume() {
        super.onResume();
        startBannerAutoScrollIfNeed();
    }


    @Override
    public void onPause() {
        super.onPause();
        stopBannerAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopBannerAutoScroll();
    }

    private void stopBannerAutoScroll() {
        mHandler.removeCallbacks(runnable);
    }

    private void startBannerAutoScrollIfNeed() {
        // Removing first leaves at most one pending post, so repeated calls do not stack timers;
        // each call restarts the full five-second wait.
        if (bannerCount >= 1) {
            stopBannerAutoScroll();
            mHandler.postDelayed(runnable, TIME_TO_CHANGE_PAGE);
        }
    }

    private void initCursorLayout() {
        cursorContainer.removeAllViews();
        // A single slide gets no dots. With zero slides the loop adds nothing, so the container
        // stays empty.
        if (1 != bannerCount) {
            for (int i = 0; i < bannerCount; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = getCursorIconMargin();
                layoutParams.rightMargin = getCursorIconMargin();
                layoutParams.gravity = Gravity.TOP;
                cursorContainer.addView(imageView, layoutParams);
            }
            updateCursorLayout();
        }
    }

    private void updateCursorLayout() {
        if (bannerCount != 0) {

            for (int i = 0; i < cursorContainer.getChildCount(); i++) {
                ImageView view = (ImageView) cursorContainer.getChildAt(i);

                // Maps the pager page to its slide: with 3 slides, page 4 lights dot 1.
                if (i == mCurrentPage % bannerCount) {
                    view.setImageResource(R.drawable.icon_press_oval);
                } else {
                    view.setImageResource(R.drawable.icon_normal_oval);
                }
            }
        }
    }

    public int getCursorIconMargin() {
        return getResources().getDimensionPixelOffset(R.dimen.menu_cursor_padding);
    }

    /**
     * With two or more slides, the slide list is doubled into pages and each page is mapped back
     * with position % dataSize, so pages 0..n-1 and n..2n-1 show the same slides.
     */
    class ActivityBannerPagerAdapter extends PagerAdapter {
        private List<Slider> data = new ArrayList<Slider>();
        private int dataSize;
        private int fakeSize;

        public void setData(List<Slider> dataList) {
            data.clear();
            if (dataList != null) {
                data.addAll(dataList);
            }
            dataSize = data.size();
            // With 0 or 1 slides there is no second copy, and finishUpdate makes no jumps.
            if (dataSize <= 1) {
                fakeSize = dataSize;
            } else {
                fakeSize = 2 * dataSize;
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fakeSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page after
            // notifyDataSetChanged, so new data replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());

            imageView.setAdjustViewBounds(true);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // This is reached only when the count is above zero, so dataSize is at least 1 here.
            final int truthPosition = position % dataSize;
            final Slider slider = data.get(truthPosition);
            ImageLoaderManager.loadImage(container.getContext(), IMAGE_PARAM + slider.thumb, imageView, R.drawable.bg_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the view for the slide's ads_id. It then opens the post detail when
                    // the slide has a post, and otherwise opens the slide's link in a web view.
                    getViews(slider.ads_id);
                    if (slider.post != null) {
                        IndexDetailActivity.start(getActivity(), slider.post.id);
                    } else {
                        WebViewActivity.start(getActivity(), slider.link);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            container.addView(imageView, params);

            return imageView;
        }

        @Override
        public void finishUpdate(ViewGroup container) {

            // After each update, a pager resting on the first or last page is moved without
            // animation to the same slide in the other copy. With 3 slides, page 0 becomes page 3
            // and page 5 becomes page 2, so there is always a page on both sides.
            if (dataSize <= 1) {
                return;
            }
            int position = viewPager.getCurrentItem();
            if (position == 0) {
                position = dataSize;
                viewPager.setCurrentItem(position, false);
            } else if (position == fakeSize - 1) {
                position = dataSize - 1;
                viewPager.setCurrentItem(position, false);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }

    /**
     * The pager is held weakly so that pending messages do not keep it reachable; once it has been
     * collected, messages do nothing.
     */
    private static class BannerHandler extends Handler {
        private final WeakReference<ViewPager> viewPagerWeakReference;

        private BannerHandler(ViewPager viewPager) {
            this.viewPagerWeakReference = new WeakReference<ViewPager>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(viewPagerWeakReference.get() != null) {
                int position = msg.what;
                viewPagerWeakReference.get().setCurrentItem(position);
            }
        }
    }


    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move pause auto-scroll while a finger is on the banner; up and cancel
            // restart it with a fresh delay. Returning false lets the pager still handle the
            // swipe.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    stopBannerAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startBannerAutoScrollIfNeed();
                    break;
            }

            return false;
        }
    };


    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recording the page lets the runnable continue from wherever a swipe left off. The
            // title follows the slide at position modulo the slide count.
            mCurrentPage = position;
            updateCursorLayout();
            Log.d(TAG, "banner- onPageSelected" + position);
            Slider slider = pagerAdapter.data.get(position %   pagerAdapter.data.size());

            bannerTitle.setText(slider.title);
        }




    };

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Sends the view request for the tapped slide's id through IndexApi.
     */
    private void  getViews(int pid){
        IndexApi.getViews(getActivity(), pid, new ICallback<Index.Views>() {
            @Override
            public void onSuccess(Index.Views views, Enum<?> anEnum, AjaxStatus ajaxStatus) {



            }

            @Override
            public void onError(int code, String message) {

            }

        });
    }
}
