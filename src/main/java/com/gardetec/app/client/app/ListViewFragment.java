/*
 * Base fragment for a refreshable list page that loads eagerly: initData runs from
 * onActivityCreated each time the activity is created, with no check that the page is visible.
 * Subclasses supply the layout, the views, the arguments and the refresh, first-load and load-more
 * calls. The footer cycles through loading, load-more and no-more states, and hasLoadMore lets the
 * list's load-more callback start a load only after resetLoadingStatus.
 */
package com.gardetec.app.client.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.view.RefreshListView;

public abstract class ListViewFragment extends BaseFragment {

    protected View rootView;
    protected boolean hasLoadMore = false;
    protected RefreshListView pullToRefreshListView;

    private View footerLayout;
    private View footerContainer;
    private ProgressBar footerProgress;
    private TextView footerText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutResId returns 0 unless it is overridden, so a subclass must supply its layout.
        rootView = inflater.inflate(getLayoutResId(), null);
        // Order matters: initView must set pullToRefreshListView before the footer and listener
        // are attached to it.
        initView(rootView, savedInstanceState);
        initLoadFooter(inflater);
        initListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views built in initView are ready when the first load
        // starts.
        initData();
    }

    protected void initListener() {
        pullToRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // Ignored while a load is running or after setNoMoreDataStatus.
                if (hasLoadMore) {
                    loadingMore();
                }
            }
        });
    }

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void refreshData();

    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate, before onCreateView and initData, so subclasses can use
        // them there.
        bundleData(getArguments());
    }

    protected abstract void bundleData(Bundle arguments);

    protected void initLoadFooter(LayoutInflater inflater) {
        footerLayout = inflater.inflate(R.layout.loadfooter, null);
        footerContainer = footerLayout.findViewById(R.id.loading_container);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.loading_progress);
        footerText = (TextView) footerLayout.findViewById(R.id.loading_text);
        pullToRefreshListView.addFooterView(footerLayout);
    }

    /**
     * @param loadMoreHeight must be dimen.
     */
    protected void setFooterParams(int loadMoreHeight) {
        ViewGroup.LayoutParams params = footerContainer.getLayoutParams();
        // getDimensionPixelOffset truncates the dimension to whole pixels; for example, 40.5px
        // becomes 40.
        params.height = getResources().getDimensionPixelOffset(loadMoreHeight);
        footerContainer.setLayoutParams(params);
    }


    protected void loadingMore() {
        footerText.setText(R.string.loading);
        footerProgress.setVisibility(View.VISIBLE);
        footerLayout.setEnabled(false);
        setFooterParams(R.dimen.load_more_height);
        footerLayout.setVisibility(View.VISIBLE);
        loadMoreData();
        // Set false only after loadMoreData returns, so a resetLoadingStatus made inside
        // loadMoreData is overwritten.
        hasLoadMore = false;
    }

    protected abstract void loadMoreData();

    protected void resetLoadingStatus() {
        footerText.setText(R.string.loading_more);
        footerText.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerLayout.setEnabled(true);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingMore();
            }
        });
        setFooterParams(R.dimen.load_more_height);
        footerLayout.setVisibility(View.VISIBLE);
        hasLoadMore = true;
    }

    /**
     * 没有更多数据了
     */
    protected void setNoMoreDataStatus() {
        footerText.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        footerLayout.setEnabled(false);
        // The footer takes the load_more_null height and stays hidden until resetLoadingStatus
        // shows it again.
        setFooterParams(R.dimen.load_more_null);
        footerLayout.setVisibility(View.GONE);
        hasLoadMore = false;
    }
}
