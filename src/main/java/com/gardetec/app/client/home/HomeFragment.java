/*
 * Shows a scrolling list of posts for one category, under a header that can hold a banner child
 * fragment. It runs in one of two modes chosen by isSort. The category feed pages by the first and
 * last times held in indexAdapter, while sort mode asks for posts by feel and sort key with a page
 * counter. initData loads the first screen, refreshData serves pull-to-refresh and loadMoreData
 * serves scrolling to the end. Each picks its request by mode and feeds the results into
 * indexAdapter, emptyView and the list's loading status, while refreshMenuData and refreshInitData
 * switch the mode, clear the list and reload.
 */
package com.gardetec.app.client.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;
import app.gardetec.com.manager.modle.index.Slider;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.BaseApi;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.common.controller.BaseIndexAdapter;
import com.gardetec.app.common.utils.Util;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

import java.util.ArrayList;

public class HomeFragment extends LazyListViewFragment {

    /**
     * Feel value for sort mode; set only by refreshMenuData and sent with every sort-mode request.
     */
    private String feel;
    protected EmptyView emptyView;
    /**
     * Argument key written by newInstance and read back by bundleData.
     */
    public static String CATEGORY_ID = "categoryId";
    /**
     * Category sent with feed requests; it stays "0" when no arguments are given, and only
     * category "0" gets a banner.
     */
    private String categoryId = "0";
    /**
     * Page number for sort mode only: initData and refreshData set it to 1, and loadMoreData
     * raises it before asking and lowers it again when that request fails. For example, after the
     * first load page is 1 and a scroll to the end asks for 2; if that fails, page drops back to 1
     * so the next scroll asks for 2 again.
     */
    protected int page = 0;
    private String sort;
    /**
     * Selects the request family in initData, refreshData and loadMoreData, and whether the banner
     * shows; true after refreshMenuData, false after refreshInitData.
     */
    private boolean isSort = false;
    protected BaseIndexAdapter indexAdapter;
    /**
     * Kept so visibleBannerFragment can find the banner container inside the list header.
     */
    private View headView;
    /**
     * Reads the item through the list's own adapter, so the position is counted the way the list
     * counts its rows, header included; a null item opens nothing.
     */
    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Post post = (Post) parent.getAdapter().getItem(position);
            if (post == null) {
                return;
            }
            IndexDetailActivity.start(getActivity(), post);
        }
    };


    /**
     * Stores catId under CATEGORY_ID so bundleData can recover it; a missing value later falls
     * back to "0".
     */
    public static HomeFragment newInstance(String catId) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY_ID, catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Builds the list in this order: header, then the empty view shown as loading until the
        // first response, then the banner, adapter, tap handler and automatic load-more at the
        // end.
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.home_listView);
        pullToRefreshListView.addHeaderView(headView = getHeadView());
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        emptyView.showLoading();
        initBannerFragment(savedInstanceState);
        indexAdapter = new BaseIndexAdapter(getActivity());
        pullToRefreshListView.setAdapter(indexAdapter);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setNeedAutoLoadMore(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Retry from the reloading state reruns initData, so it repeats the first load in
        // whichever mode is current.
        emptyView.setOnReloadListener(new EmptyView.OnReloadListener() {
            @Override
            public void onReloading() {
                emptyView.showLoading();
                initData();
            }
        });
    }

    private void initBannerFragment(Bundle savedInstanceState) {
        // On restore the child fragment manager brings back the existing banner, so adding another
        // here would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        // Other categories get no banner; getBannerFragment then returns null and updateBannerData
        // does nothing.
        if (categoryId.equals("0")) {
            getChildFragmentManager().beginTransaction().replace(R.id.banner_container, BannerFragment.newInstance()).commit();
        }
    }

    private BannerFragment getBannerFragment() {
        return (BannerFragment) getChildFragmentManager().findFragmentById(R.id.banner_container);
    }

    /**
     * Enters sort mode with the given feel and sort key, empties the list at once so old posts do
     * not show under the loading state, and reloads through initData.
     */
    public void refreshMenuData(String feel, String sortStr) {
        isSort = true;
        this.feel = feel;
        sort = sortStr;
        emptyView.showLoading();
        indexAdapter.setData(new ArrayList<Post>());
        initData();
    }

    /**
     * Leaves sort mode and reloads the category feed from an empty list; feel and sort are kept
     * but go unused until sort mode is entered again.
     */
    public void refreshInitData() {
        isSort = false;
        emptyView.showLoading();
        indexAdapter.setData(new ArrayList<Post>());
        initData();
    }


    @Override
    protected void refreshData() {
        // Pull-to-refresh. Sort mode reloads page 1 and replaces the list, while the feed asks
        // only for posts after the adapter's first time. In both, has_more of 0 marks the end so
        // no further load-more starts, and a non-200 status shows the reload view.
        if (isSort) {
            page = 1;
            IndexApi.getFeelSortIndex(getActivity(), feel, sort, page, -1L, new ICallback<Index.FeelSortResult>() {
                @Override
                public void onSuccess(Index.FeelSortResult index, Enum<?> type, AjaxStatus status) {
                    // Stopping the refresh indicator comes first in every callback so it ends
                    // whatever the outcome.
                    pullToRefreshListView.setRefreshFinish();
                    if (200 == status.getCode()) {
                        if (index != null) {
                            if (index.has_more == 0) {
                                indexAdapter.setData(index.posts);
                                setNoMoreDataStatus();
                            } else {
                                indexAdapter.setData(index.posts);
                                resetLoadingStatus();
                            }
                        } else {
                            emptyView.hide();
                        }

                    } else {
                        emptyView.showReloading();
                    }

                }


                @Override
                public void onError(int code, String msg) {
                    pullToRefreshListView.setRefreshFinish();
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    emptyView.showReloading();
                }
            });

        } else {
            // The feed refresh uses setDataRefreshNoMoreData when nothing more is available
            // instead of setNoMoreDataStatus, and it hides the empty view on any 200 response,
            // even one with a null body.
            IndexApi.getPullRefreshIndex(getActivity(), categoryId, indexAdapter.getFirstTime(), new ICallback<Index.Result>() {
                @Override
                public void onSuccess(Index.Result index, Enum<?> type, AjaxStatus status) {
                    pullToRefreshListView.setRefreshFinish();
                    if (200 == status.getCode()) {
                        if (index != null) {
                            if (index.has_more == 0) {
                                indexAdapter.setDataRefreshNoMoreData(index.posts);
                            } else {
                                indexAdapter.setData(index.posts);
                                resetLoadingStatus();
                            }
                        }
                        emptyView.hide();
                    } else {
                        emptyView.showReloading();
                    }

                }


                @Override
                public void onError(int code, String msg) {
                    pullToRefreshListView.setRefreshFinish();
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    emptyView.showReloading();
                }
            });
        }

    }

    /**
     * First load of the current mode, also run by the reload button and by both mode switches.
     * Unlike refresh, it passes BaseApi.expire, updates the banner from the response's slider list
     * and makes rootView visible.
     */
    @Override
    protected void initData() {
        // The banner is hidden in sort mode.
        visibleBannerFragment(!isSort);
        if (isSort) {
            // Sort mode always starts again at page 1, so the next load-more asks for page 2.
            page = 1;
            IndexApi.getFeelSortIndex(getActivity(), feel, sort, page, BaseApi.expire, new ICallback<Index.FeelSortResult>() {
                @Override
                public void onSuccess(Index.FeelSortResult index, Enum<?> type, AjaxStatus status) {
                    // Marks the fragment loaded as soon as any response arrives, success or not.
                    setIsLoaded();
                    if (200 == status.getCode()) {
                        // has_more of 1 keeps load-more active; any other value marks the end.
                        if (index.has_more == 1) {
                            resetLoadingStatus();
                        } else {
                            setNoMoreDataStatus();
                        }
                        indexAdapter.setData(index.posts);
                        updateBannerData(index.slider);
                        rootView.setVisibility(View.VISIBLE);
                        emptyView.hide();
                    } else {
                        emptyView.showReloading();
                    }
                }


                @Override
                public void onError(int code, String msg) {
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    emptyView.showReloading();
                }
            });

        } else {

            IndexApi.getIndex(getActivity(), categoryId, new ICallback<Index.Result>() {
                @Override
                public void onSuccess(Index.Result index, Enum<?> type, AjaxStatus status) {
                    setIsLoaded();
                    if (200 == status.getCode()) {
                        if (index.has_more == 1) {
                            resetLoadingStatus();
                        } else {
                            setNoMoreDataStatus();
                        }

                        indexAdapter.setData(index.posts);
                        updateBannerData(index.slider);
                        rootView.setVisibility(View.VISIBLE);
                        emptyView.hide();
                    } else {
                        emptyView.showReloading();
                    }
                }


                @Override
                public void onError(int code, String msg) {
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    emptyView.showReloading();
                }
            });
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void bundleData(Bundle arguments) {
        if (arguments != null) {
            categoryId = arguments.getString(CATEGORY_ID, "0");
        }

    }

    @Override
    protected void loadMoreData() {
        // Load-more. Sort mode asks for the next page number, while the feed asks for posts older
        // than the adapter's last time; both append what they get.
        visibleBannerFragment(!isSort);
        if (isSort) {
            // Pre-increment moves page forward before the request, so from page 1 this asks for
            // page 2.
            IndexApi.getFeelSortIndex(getActivity(), feel, sort, ++page,
                    BaseApi.expire,
                    new ICallback<Index.FeelSortResult>() {
                        @Override
                        public void onSuccess(Index.FeelSortResult result, Enum<?> type, AjaxStatus status) {
                            pullToRefreshListView.setRefreshFinish();
                            if (200 == status.getCode()) {
                                if (result != null) {
                                    indexAdapter.setDataLoadMore(result.posts);
                                    if (result.has_more == 0) {
                                        setNoMoreDataStatus();
                                    } else {
                                        resetLoadingStatus();
                                    }
                                }
                            } else {
                                Util.toast(getActivity(), getString(R.string.loading_fail));
                                // A non-200 answer puts page back, so the next scroll asks for the
                                // same page.
                                page--;
                                resetLoadingStatus();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            pullToRefreshListView.setRefreshFinish();
                            // The page and the loading status are reset on failure too, so a later
                            // scroll can request the same page again.
                            page--;
                            resetLoadingStatus();
                            Util.toast(getActivity(), getString(R.string.loading_fail));
                            emptyView.showReloading();
                        }
                    });

        } else {
            // The feed keeps no page counter: its cursor comes from the posts already held, so a
            // failed request needs no rollback, only a reset of the loading status.
            IndexApi.getLoadMoreIndex(getActivity(), categoryId, indexAdapter.getLastTime(), new ICallback<Index.Result>() {
                @Override
                public void onSuccess(Index.Result result, Enum<?> type, AjaxStatus status) {
                    pullToRefreshListView.setRefreshFinish();
                    if (200 == status.getCode()) {
                        if (result != null) {
                            indexAdapter.setDataLoadMore(result.posts);
                            if (result.has_more == 0) {
                                setNoMoreDataStatus();
                            } else {
                                resetLoadingStatus();
                            }
                        }
                    } else {
                        Util.toast(getActivity(), getString(R.string.loading_fail));
                        resetLoadingStatus();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    pullToRefreshListView.setRefreshFinish();
                    resetLoadingStatus();
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    emptyView.showReloading();
                }
            });
        }

    }

    /**
     * getBannerFragment is null for categories without a banner, so the sliders are dropped there.
     */
    private void updateBannerData(ArrayList<Slider> sliders) {
        BannerFragment bannerFragment = getBannerFragment();
        if (bannerFragment != null) {
            bannerFragment.setBannerData(sliders);
        }
    }

    /**
     * Shows or hides the banner container in this fragment's own header.
     */
    private void visibleBannerFragment(boolean visible) {
        View banner = headView.findViewById(R.id.banner_container);
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated without a parent; initView adds it to the list as its header.
     */
    public View getHeadView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.index_head_view, null);
    }

}
