/*
 * Shows a list of featured tags under a search bar. onCreateView inflates the layout and runs
 * initView, initListener and initData in that order, because the listeners and the first fetch
 * need the views and adapter that initView sets up. The first load goes through getDiscoverInfo
 * and pull-to-refresh through refreshDiscoverInfo; both hand featured_tags to the same adapter and
 * show a toast on error.
 */
package com.gardetec.app.client.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.gardetec.com.manager.modle.index.Discover;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.DiscoverApi;
import com.gardetec.app.client.app.BaseFragment;
import com.gardetec.app.client.discover.adapter.DiscoverListViewAdapter;
import com.gardetec.app.client.search.SearchActivity;
import com.gardetec.app.common.utils.Util;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

public class DiscoverFragment extends BaseFragment {
    private static final String TAG = "DiscoverFragment";
    private View rootView;
    private View searchContainer;

    private RefreshListView mDiscoverListView;
    private DiscoverListViewAdapter mListViewAdapter;

    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager attaches the view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        initView(rootView);
        initListener();
        initData();

        return rootView;
    }

    protected void initView(View rootView) {
        searchContainer = rootView.findViewById(R.id.search_container);
        mDiscoverListView = (RefreshListView) rootView.findViewById(R.id.discover_listview);
        // The adapter is attached empty; rows appear only once a fetch calls setData.
        mListViewAdapter = new DiscoverListViewAdapter(getActivity());
        mDiscoverListView.setAdapter(mListViewAdapter);
    }

    /**
     * On success with a null response the adapter keeps whatever it showed before; on error only a
     * toast appears and the list is left as it was.
     */
    private void initData() {
        DiscoverApi.getDiscoverInfo(getActivity(), new ICallback<Discover>() {
            @Override
            public void onSuccess(Discover response, Enum<?> message, AjaxStatus status) {
                if(response != null) {
                    mListViewAdapter.setData(response.featured_tags);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Util.toast(getActivity(), getString(R.string.loading_fail));
            }
        });
    }

    private void initListener() {
        // Pulling the list down re-fetches the tags through refreshData.
        mDiscoverListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                refreshData();
            }

            @Override
            public void onLoadMore() {

            }
        });


        // Tapping the search bar opens the search screen from the hosting activity.
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
            }
        });
    }

    /**
     * Replaces the whole tag list rather than appending to it.
     */
    private void refreshData() {
        DiscoverApi.refreshDiscoverInfo(getActivity(), 0,  new ICallback<Discover>() {
            @Override
            public void onSuccess(Discover response, Enum<?> message, AjaxStatus status) {
                // setRefreshFinish runs first in both callbacks so the refresh indicator stops
                // whether the fetch works or fails.
                mDiscoverListView.setRefreshFinish();
                if(response != null) {
                    mListViewAdapter.setData(response.featured_tags);
                }
            }

            @Override
            public void onError(int code, String msg) {
                mDiscoverListView.setRefreshFinish();
                Util.toast(getActivity(), getString(R.string.loading_fail));
            }
        });
    }
}
