/*
 * Loads a paged post list from IndexApi.getFollowList into a BaseIndexAdapter and opens a post's
 * detail screen when a row is tapped. initData makes the first request behind a loading view,
 * refreshData reloads page 1 on pull-down, and loadMoreData appends the next page. All three share
 * the page counter and use has_more to switch automatic load-more on or off. The empty view shows
 * loading, success and failure, and its reload action re-runs initData.
 */
package com.gardetec.app.client.follow;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.common.controller.BaseIndexAdapter;
import com.gardetec.app.common.utils.Util;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

/**
 * @des 关注界面Fragment
 */
public class FollowFragment extends LazyListViewFragment {
    /**
     * Page of the last request. initData and refreshData reset it to 1, and loadMoreData advances
     * it before sending, so the first load more asks for page 2; a failed page takes it back.
     */
    protected int page = 0;

    protected EmptyView emptyView;
    /**
     * Every request writes into this adapter: setData and setDataRefreshNoMoreData replace rows,
     * setDataLoadMore adds them.
     */
    protected BaseIndexAdapter indexAdapter;

    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        return fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.home_listView);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        // The loading state stays until initData's first reply hides it or switches to the reload
        // view.
        emptyView.showLoading();
        indexAdapter = new BaseIndexAdapter(getActivity());
        pullToRefreshListView.setAdapter(indexAdapter);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setNeedAutoLoadMore(true);
    }

    @Override
    protected void bundleData(Bundle bundle) {
    }

    @Override
    protected void initData() {
        // Starting again at page 1 means a reload after a failure also begins from the first page.
        page = 1;
        IndexApi.getFollowList(getActivity(), page, new ICallback<Index.FollowList>() {
            @Override
            public void onSuccess(Index.FollowList response, Enum<?> message, AjaxStatus status) {
                emptyView.hide();
                // Only code 200 with a list counts as success; anything else shows the reload view.
                if (200 == status.getCode() && response != null) {
                    // Only has_more 1 turns load-more on; any other value, 0 included, turns it
                    // off.
                    if (response.has_more == 1) {
                        // 开启上拉加载
                        resetLoadingStatus();
                    } else {
                        // 关闭上拉加载
                        setNoMoreDataStatus();
                    }
                    indexAdapter.setData(response.posts);
                    rootView.setVisibility(View.VISIBLE);
                    emptyView.hide();
                } else {
                    Util.toast(getActivity(), getString(R.string.loading_fail));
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

    @Override
    protected void initListener() {
        super.initListener();
        emptyView.setOnReloadListener(new EmptyView.OnReloadListener() {
            @Override
            public void onReloading() {
                // Re-runs the first load, which resets page to 1 and shows either results or the
                // reload view again.
                initData();
            }
        });
    }

    @Override
    protected void refreshData() {
        // Starts over at page 1, so the next load more sends page 2.
        page = 1;
        IndexApi.getFollowList(getActivity(), page, new ICallback<Index.FollowList>() {
            @Override
            public void onSuccess(Index.FollowList response, Enum<?> message, AjaxStatus status) {
                pullToRefreshListView.setRefreshFinish();
                // A 200 with a null response stops the spinner and hides the empty view but keeps
                // the old rows.
                if (200 == status.getCode()) {
                    if (response != null) {
                        // Here only has_more 0 means no more and any other value keeps load-more
                        // on, whereas initData needs exactly 1.
                        if (response.has_more == 0) {
                            indexAdapter.setDataRefreshNoMoreData(response.posts);
                        } else {
                            indexAdapter.setData(response.posts);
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

    @Override
    protected void loadMoreData() {
        // Pre-increment: after page 1 is shown this sends 2, and page already holds 2 while the
        // request runs.
        IndexApi.getFollowList(getActivity(), (++page), new ICallback<Index.FollowList>() {
            @Override
            public void onSuccess(Index.FollowList response, Enum<?> message, AjaxStatus status) {
                pullToRefreshListView.setRefreshFinish();
                if (200 == status.getCode()) {
                    if (response != null) {
                        indexAdapter.setDataLoadMore(response.posts);
                        if (response.has_more == 0) {
                            setNoMoreDataStatus();
                        } else {
                            resetLoadingStatus();
                        }
                    }
                } else {
                    Util.toast(getActivity(), getString(R.string.loading_fail));
                    // Rolls back so the next attempt asks for the same page: a failed request for
                    // page 3 leaves page at 2, and the retry sends 3 again.
                    page--;
                    resetLoadingStatus();
                }
            }

            @Override
            public void onError(int code, String msg) {
                pullToRefreshListView.setRefreshFinish();
                // Same rollback as for a non-200 reply, and load-more is switched back on so the
                // user can try again.
                page--;
                resetLoadingStatus();
                Util.toast(getActivity(), getString(R.string.loading_fail));
                emptyView.showReloading();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // This layout must contain the home_listView and empty ids that initView looks up.
        return R.layout.fragment_home;
    }

    /**
     * Reads the row from the list view's own adapter and does nothing when the item is null, so
     * only rows that hold a post open the detail screen.
     */
    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Post post = (Post) parent.getAdapter().getItem(position);
            if (post != null) {
                IndexDetailActivity.start(getActivity(), post);
            }
        }
    };
}
