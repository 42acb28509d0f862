package com.gardetec.app.client.message;

import android.os.Bundle;
import android.view.View;

import app.gardetec.com.manager.modle.message.MessageResult;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.message.adapter.MessageAdapter;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

/**
 * 展示私信列表
 */
public class MessageFragment extends LazyListViewFragment {
    private MessageAdapter adapter;
    /**
     * Both loads here request page 1, and nothing advances page.
     */
    private int page;
    protected EmptyView emptyView;

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // emptyView shows the loading state until the first initData response. The list displays
        // it while the adapter is empty.
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.home_listView);
        emptyView = (EmptyView)rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        emptyView.showLoading();
        adapter = new MessageAdapter(getActivity());
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setNeedAutoLoadMore(true);
    }

    /**
     * Pull-to-refresh reloads page 1 and replaces the adapter data. Unlike initData, it leaves
     * emptyView alone and shows nothing on error.
     */
    @Override
    protected void refreshData() {
        page = 1;
        MessageApi.getMessageAll(getActivity(), page, new ICallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult messageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                pullToRefreshListView.setRefreshFinish();
                // Only HTTP 200 is handled. Other codes just end the refresh indicator.
                if (ajaxStatus.getCode() == 200) {
                    if (messageResult != null) {
                        if (messageResult.data != null) {
                            adapter.setData(messageResult.data);
                        }else{
                            // Null data with a 200 response is a server-side error, so the errcode
                            // is appended to the message.
                            UIUtils.toast(getActivity(),"出错"+ messageResult.errcode);
                        }

                    // This runs after every non-null result, so auto-load-more is switched off
                    // after the first page.
                    setNoMoreDataStatus();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                pullToRefreshListView.setRefreshFinish();

            }
        });
    }

    @Override
    protected void loadMoreData() {


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initData() {
        page = 1;
        MessageApi.getMessageAll(getActivity(), page, new ICallback<MessageResult>() {
            @Override
            public void onSuccess(MessageResult messageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // The loading emptyView is hidden as soon as any response arrives, before the
                // status is checked.
                emptyView.hide();
                pullToRefreshListView.setRefreshFinish();
                if (ajaxStatus.getCode() == 200) {
                    if (messageResult != null) {
                        if (messageResult.data != null) {
                            adapter.setData(messageResult.data);
                        }else{
                            UIUtils.toast(getActivity(),"出错"+ messageResult.errcode);
                        }

                        setNoMoreDataStatus();
                    }


                }
            }

            @Override
            public void onError(int errorCode, String message) {
                emptyView.hide();
                pullToRefreshListView.setRefreshFinish();
                UIUtils.toastError(getActivity(),message);
            }
        });

    }

    @Override
    protected void bundleData(Bundle arguments) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message_notice;
    }
}
