package com.gardetec.app.client.message;

import android.os.Bundle;
import android.view.View;

import app.gardetec.com.manager.modle.message.NoteMessageResult;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.client.app.LazyListViewFragment;
import com.gardetec.app.client.message.adapter.NoticeMessageAdapter;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

/**
 * 展示消息页面
 */
public class NoticeMessageFragment extends LazyListViewFragment {
    private NoticeMessageAdapter adapter;
    private int page;
    protected EmptyView emptyView;

    public static NoticeMessageFragment newInstance() {
        NoticeMessageFragment fragment = new NoticeMessageFragment();
        return fragment;
    }

    /**
     * Both delegate to the adapter, which exists only after initView. Called earlier, they throw
     * NullPointerException.
     */
    public void markReadNotice() {
        adapter.markRead();
    }

    public int getUnReadCount() {
        return adapter.getUnreadCount();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // emptyView shows the loading state until the first initData response.
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.home_listView);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        emptyView.showLoading();
        adapter = new NoticeMessageAdapter(getActivity());
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setNeedAutoLoadMore(true);


    }

    /**
     * Reloads page 1 and replaces the data. hasmore decides whether load-more stays enabled.
     */
    @Override
    protected void refreshData() {
        page = 1;
        MessageApi.getNoticesMessageAll(getActivity(), page, new ICallback<NoteMessageResult>() {
            @Override
            public void onSuccess(NoteMessageResult noteMessageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                pullToRefreshListView.setRefreshFinish();
                if (ajaxStatus.getCode() == 200) {
                    if (noteMessageResult != null) {
                        if (noteMessageResult.data != null) {
                            adapter.setData(noteMessageResult.data);
                        } else {
                            // Null data with a 200 response shows the server's errmsg, and hasmore
                            // is still applied.
                            UIUtils.toast(getActivity(), noteMessageResult.errmsg);
                        }
                        // A true hasmore re-enables load-more; false marks the end of the list.
                        if (noteMessageResult.hasmore) {
                            resetLoadingStatus();
                        } else {
                            setNoMoreDataStatus();
                        }
                    }
                } else {
                    // A non-200 code shows the AjaxStatus message instead.
                    UIUtils.toast(getActivity(), ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                pullToRefreshListView.setRefreshFinish();
                UIUtils.toast(getActivity(), message);
            }
        });
    }

    @Override
    protected void loadMoreData() {
        MessageApi.getNoticesMessageAll(getActivity(), ++page, new ICallback<NoteMessageResult>() {
            @Override
            public void onSuccess(NoteMessageResult noteMessageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                pullToRefreshListView.setRefreshFinish();
                if (ajaxStatus.getCode() == 200) {
                    if (noteMessageResult != null) {
                        adapter.addData(noteMessageResult.data);
                        if (noteMessageResult.hasmore) {
                            resetLoadingStatus();
                        } else {
                            setNoMoreDataStatus();
                        }
                    }
                } else {
                    UIUtils.toast(getActivity(), ajaxStatus.getMessage());
                    page--;
                    resetLoadingStatus();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                pullToRefreshListView.setRefreshFinish();
                UIUtils.toast(getActivity(), message);
                page--;
                resetLoadingStatus();
            }
        });
    }


    @Override
    protected void initData() {
        page = 1;
        /*
            获取系统消息数据
         */
        MessageApi.getNoticesMessageAll(getActivity(), page, new ICallback<NoteMessageResult>() {
            @Override
            public void onSuccess(NoteMessageResult noteMessageResult, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // Hidden on any success callback, even a non-200 one. Unlike refreshData, the
                // success path does not call setRefreshFinish.
                emptyView.hide();
                if (ajaxStatus.getCode() == 200) {
                    if (noteMessageResult != null) {
                        if (noteMessageResult.data != null) {
                            adapter.setData(noteMessageResult.data);
                        } else {
                            UIUtils.toast(getActivity(), noteMessageResult.errmsg);
                        }
                        if (noteMessageResult.hasmore) {
                            resetLoadingStatus();
                        } else {
                            setNoMoreDataStatus();
                        }
                    }
                } else {
                    UIUtils.toast(getActivity(), ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                pullToRefreshListView.setRefreshFinish();
                // The error path uses toastError, where refreshData uses a plain toast.
                UIUtils.toastError(getActivity(), message);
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
