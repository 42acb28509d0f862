/*
 * Lists the posts for one tag by filling the hooks of LazyListViewFragment. bundleData takes tagId
 * from the arguments, initView wires the refresh list to a BaseIndexAdapter, and initData fetches
 * the first page behind a loading indicator. Pull-to-refresh requests from the adapter's first
 * time and load-more from its last time, so both depend on data already in the adapter. The footer
 * switches between a no-more-data state and a loading state according to each response's has_more
 * flag. Tapping a row opens that post's detail screen.
 */
package com.gardetec.app.client.index;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.common.controller.BaseIndexAdapter;
import com.gardetec.app.common.utils.Util;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

public class IndexListFragment extends LazyListViewFragment {
    protected BaseIndexAdapter indexAdapter;

    public static IndexListFragment newInstance(Bundle bundle) {
        IndexListFragment fragment = new IndexListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Null when no arguments arrived, in which case every request sends a null tag.
     */
    private String tagId;
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.index_listView);
        indexAdapter =  new BaseIndexAdapter(getActivity());
        pullToRefreshListView.setAdapter(indexAdapter);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setNeedAutoLoadMore(true);


    }

    @Override
    protected void refreshData() {
        IndexApi.getPullRefreshIndexListByTag(getActivity(), tagId, indexAdapter.getFirstTime(),
                new ICallback<Index.Result>() {
                    @Override
                    public void onSuccess(Index.Result result, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                        // The refresh indicator is stopped before any status check, so it ends on
                        // both success and failure.
                        pullToRefreshListView.setRefreshFinish();
                        if (200 == ajaxStatus.getCode()) {
                            // has_more == 0 puts the newer posts on top; anything else replaces
                            // the data and re-arms load-more.
                            if (result.has_more == 0) {
                                indexAdapter.setDataRefreshNoMoreData(result.posts);
                            } else {
                                indexAdapter.setData(result.posts);
                                resetLoadingStatus();
                            }
                        } else {
                            // On a non-200 reply the current rows stay as they were.
                            Util.toast(getActivity(), getString(R.string.loading_fail));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The error path also stops the refresh indicator and keeps the current
                        // rows.
                        pullToRefreshListView.setRefreshFinish();
                        Util.toast(getActivity(), getString(R.string.loading_fail));

                    }
                });

    }

    @Override
    protected void loadMoreData() {
        // Passes the adapter's last time as the paging point, so each page continues from whatever
        // was appended last.
        IndexApi.getIndexListByTag(getActivity(), tagId, indexAdapter.getLastTime(),
                new ICallback<Index.Result>() {
                    @Override
                    public void onSuccess(Index.Result result, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                        pullToRefreshListView.setRefreshFinish();

                        if (200 == ajaxStatus.getCode()) {
                            // Posts are appended before the footer state is chosen, so the final
                            // page still shows.
                            indexAdapter.setDataLoadMore(result.posts);
                            if (result.has_more == 0) {
                                setNoMoreDataStatus(); //没有更多数据
                            } else {
                                resetLoadingStatus(); //更新底部状态
                            }
                        } else {
                            // On failure the loading footer is re-armed, so load-more stays
                            // available for another try.
                            resetLoadingStatus(); //更新底部状态
                            Util.toast(getActivity(), getString(R.string.loading_fail));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        pullToRefreshListView.setRefreshFinish();
                        resetLoadingStatus(); //更新底部状态
                        Util.toast(getActivity(), getString(R.string.loading_fail));
                    }
                });

    }

    @Override
    protected void initData() {
        // Load-more starts disabled and is re-armed only when the first page reports has_more ==
        // 1.
        setNoMoreDataStatus();
        LoadingProgress.showLoading(getActivity());
        // Starts from time 0, unlike the other two calls, which page from the adapter's own times.
        IndexApi.getIndexListByTag(getActivity(), tagId, 0L,
                new ICallback<Index.Result>() {
                    @Override
                    public void onSuccess(Index.Result result, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                        LoadingProgress.dismissLoading();
                        if (200 == ajaxStatus.getCode()) {
                            if (result.has_more == 1) {
                                resetLoadingStatus(); // 有更多的帖子
                            }
                            indexAdapter.setData(result.posts);
                            // The root view is made visible only after a successful first load.
                            rootView.setVisibility(View.VISIBLE);
                        } else {
                            Util.toast(getActivity(), getString(R.string.loading_fail));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The loading indicator is dismissed on every outcome, including errors.
                        LoadingProgress.dismissLoading();
                        Util.toast(getActivity(), getString(R.string.loading_fail));
                    }
                });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the list's own adapter rather than from indexAdapter. Rows that give no
            // Post, such as null items, are ignored.
            Post post = (Post) parent.getAdapter().getItem(position);
            if (post != null) {
                IndexDetailActivity.start(getActivity(), post);
            }
        }
    };
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_index_list;
    }

    @Override
    protected void bundleData(Bundle arguments) {
        if(arguments!=null){
            tagId = arguments.getString("tagId");
        }
    }
}
