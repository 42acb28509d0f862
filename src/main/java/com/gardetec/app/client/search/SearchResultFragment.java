/*
 * Lists search results page by page for a keyword, category and sort. bundleData turns the
 * category and sort positions into request values and a title. initData loads page 1 and replaces
 * the adapter's rows, while loadMoreData appends the following page. Pull-to-refresh and the empty
 * view's reload both go back to initData, and tapping a row opens that post's detail screen.
 */
package com.gardetec.app.client.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.app.ListViewFragment;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.common.controller.BaseIndexAdapter;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

public class SearchResultFragment extends ListViewFragment {

    public static final String KEY = "key";
    public static final String CAT = "cat";
    public static final String SORT = "sort";
    EmptyView emptyView;
    String title;
    protected BaseIndexAdapter indexAdapter;
    TextView searchTitleTv;
    private String key;
    private String cat;
    /**
     * cat and sort hold the value strings sent to IndexApi.search, not the positions passed in the
     * arguments.
     */
    private String sort;
    /**
     * Number of the last requested page. initData() resets it to 1, and loadMoreData() advances it
     * and takes it back when that page fails.
     */
    private int page = 1;

    public static SearchResultFragment newInstance(Bundle bundle) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.index_listView);
        // A blank, non-selectable header occupies position 0, so the row positions passed to
        // clicks count it.
        pullToRefreshListView.addHeaderView(getHeadView(), null, false);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        searchTitleTv = (TextView) rootView.findViewById(R.id.search_title_tv);
        // title must already have been built by bundleData when this runs.
        searchTitleTv.setText(title);
        indexAdapter = new BaseIndexAdapter(getActivity());
        pullToRefreshListView.setAdapter(indexAdapter);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setNeedAutoLoadMore(true);
    }

    @Override
    protected void initListener() {
        super.initListener();

        emptyView.setOnReloadListener(new EmptyView.OnReloadListener() {
            @Override
            public void onReloading() {
                initData();
            }
        });
    }

    @Override
    protected void refreshData() {
        initData();
    }

    @Override
    protected void loadMoreData() {
        // page is raised before the request, so starting from page 1 this asks for page 2.
        IndexApi.search(getActivity(), key, cat, sort, ++page, new ICallback<Index.SearchList>() {
            @Override
            public void onSuccess(Index.SearchList searchList, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                pullToRefreshListView.setRefreshFinish();
                // The list shows its empty view only while it has no rows, so the reload state is
                // seen only when nothing is loaded.
                emptyView.showReloading();
                if (200 != ajaxStatus.getCode()) {
                    UIUtils.toast(getActivity(), ajaxStatus.getError());
                    // A non-200 reply takes the counter back, for example from 3 to 2, so the next
                    // load more asks for page 3 again.
                    page--;
                    resetLoadingStatus();
                } else {
                    indexAdapter.setDataLoadMore(searchList.posts);
                    // A has_more of 0 stops automatic loading, while any other value allows
                    // another page.
                    if (searchList.has_more == 0) {
                        setNoMoreDataStatus();
                    } else {
                        resetLoadingStatus();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pullToRefreshListView.setRefreshFinish();
                UIUtils.toast(getActivity(), errorMessage);
                // The failed page is asked for again on the next load more.
                page--;
                resetLoadingStatus();
            }
        });
    }

    @Override
    protected void initData() {
        // Resetting page here makes a refresh or reload start over, even after several load-more
        // pages.
        page = 1;
        emptyView.showLoading();
        IndexApi.search(getActivity(), key, cat, sort, page, new ICallback<Index.SearchList>() {

            @Override
            public void onSuccess(Index.SearchList searchList, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                pullToRefreshListView.setRefreshFinish();
                emptyView.showReloading();
                if (200 != ajaxStatus.getCode()) {
                    UIUtils.toast(getActivity(), ajaxStatus.getError());
                } else if (searchList != null) {
                    LoadingProgress.dismissLoading();
                    indexAdapter.setData(searchList.posts);
                    // With total_pages 3 and current_page 1, more pages remain and loading is
                    // re-armed. With 1 and 1, the no-more state is set.
                    if (searchList.total_pages > searchList.current_page) {
                        resetLoadingStatus();
                    } else {
                        setNoMoreDataStatus();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pullToRefreshListView.setRefreshFinish();
                UIUtils.toast(getActivity(), errorMessage);
                // On failure the adapter keeps whatever rows it had, and the reload state is
                // visible only when there are none.
                emptyView.showReloading();

            }
        });
    }

    @Override
    protected void bundleData(Bundle arguments) {
        key = arguments.getString(KEY);
        int catPosition = arguments.getInt(CAT);
        int sortPosition = arguments.getInt(SORT);
        // The positions come from SearchFragment and index the same SearchDataHelp lists, so they
        // map back to the entries the user chose.
        cat = SearchDataHelp.getCatData().get(catPosition).value;
        sort = SearchDataHelp.getSortData().get(sortPosition).value;
        // For example, keyword rose with category title A and sort title B gives “rose”·A·B. An
        // empty keyword drops the quoted part, giving A·B.
        String keyPart = TextUtils.isEmpty(key) ? "" : "“" + key + "”·";
        String catTitle = SearchDataHelp.getCatData().get(catPosition).key;
        String sortTitle = SearchDataHelp.getSortData().get(sortPosition).key;
        title = keyPart + catTitle + "·" + sortTitle;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_result;
    }

    public View getHeadView() {

        View view = new View(getContext());
        int height = getResources().getDimensionPixelOffset(R.dimen.bar_height_44);
        view.setMinimumHeight(height);
        return view;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the clicked list's adapter, whose positions include the
            // header, rather than from indexAdapter directly. A null item is ignored.
            Post post = (Post) parent.getAdapter().getItem(position);
            if (post != null) {
                IndexDetailActivity.start(getActivity(), post);
            }
        }
    };
}
