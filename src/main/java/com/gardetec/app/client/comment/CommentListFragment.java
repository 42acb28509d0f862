/*
 * Shows a post's comments in a refreshable list and lets a logged-in user comment on the post or
 * reply to one comment. bundleData puts the post id into mPostId, and every list and post request
 * sends that value. Writing goes through one input bar and one send button. The isReviewComment
 * and commentId fields, set by the reply and review handlers, choose between a post comment and a
 * reply. After a send succeeds, the list reloads without the loading view and the host detail
 * screen's count goes up. Follow, share and title bar taps are passed to the host, which sends the
 * follow state back through setFollowStatus.
 */
package com.gardetec.app.client.comment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Comment;
import app.gardetec.com.manager.modle.index.PostComments;

import beauty.fenxingqiu.util.ScreenUtils;
import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.CommentApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.app.ListViewFragment;
import com.gardetec.app.client.comment.controller.CommentAdapter;
import com.gardetec.app.client.widget.EmptyView;
import com.gardetec.app.client.widget.KeyBoardListenerView;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.view.RefreshListView;
import com.youxiachai.ajax.ICallback;

/**
 * Comment panel that slides its root view vertically: translationY 0 is open, yPosition is
 * collapsed. The host activity must be a BaseActivity and implement CommentTitleOnclick, because
 * the title bar, follow and share handlers call it without a null check.
 */
public class CommentListFragment extends ListViewFragment implements View.OnClickListener {

    /**
     * Argument key written by newInstance and read back by bundleData.
     */
    public static final String POST_ID = "post_id";

    /**
     * Puts the post id in the fragment arguments so that bundleData restores it after the fragment
     * is recreated.
     */
    public static CommentListFragment newInstance(int postID) {
        CommentListFragment commentListFragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POST_ID, postID);
        commentListFragment.setArguments(bundle);
        return commentListFragment;
    }

    private CommentAdapter adapter;

    private TextView commentCount;
    private CheckBox followView;
    private View shareView;
    private View commentBarContainer;
    private ImageView upDownImg;
    private View vReview;
    private int mPostId;
    private View inputContainer;
    /**
     * Taken from the host activity in both onActivityCreated and onViewStateRestored. It stays
     * null if the host does not implement the interface.
     */
    CommentTitleOnclick commentTitleOnclick;
    /**
     * Id of the comment being answered. The adapter's reply callback sets it, and
     * reviewPostComment sends it as a string.
     */
    private int commentId;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && activity instanceof CommentTitleOnclick) {
            commentTitleOnclick = (CommentTitleOnclick) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Same lookup as in onViewStateRestored, so the host listener is set whichever callback
        // runs.
        super.onActivityCreated(savedInstanceState);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && activity instanceof CommentTitleOnclick) {
            commentTitleOnclick = (CommentTitleOnclick) activity;
        }
    }

    /**
     * Reports keyboard show and hide so the input bar can follow the keyboard.
     */
    KeyBoardListenerView keyBoardListenerView;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        keyBoardListenerView = (KeyBoardListenerView) rootView.findViewById(R.id.key_board_listener_view);
        pullToRefreshListView = (RefreshListView) rootView.findViewById(R.id.comment_list_view);
        inputContainer = rootView.findViewById(R.id.input_container);
        // The input bar starts hidden. It appears only through a reply or review tap, or when the
        // keyboard shows.
        inputContainer.setVisibility(View.GONE);
        adapter = new CommentAdapter(getActivity());
        adapter.setReviewOnclickListener(new CommentAdapter.ReviewOnclickListener() {
            @Override
            public void onClick(final Comment comment) {
                if(comment!=null){
                    // Login is checked when the delayed task runs, 300 ms after the tap, not at
                    // the tap itself.
                    vReview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(UserAuthHandle.isLogin()){
                                // Storing the target id and setting the reply flag makes the next
                                // send go to reviewPostComment.
                                commentId = comment.comment_id;
                                isReviewComment = true;
                                inputContainer.setVisibility(View.VISIBLE);
                                etContent.requestFocus();
                                showInputWindow();
                            }else{
                                UIUtils.toast(getContext(), "请先登录");
                            }
                        }
                    }, 300);
                }
            }
        });
        pullToRefreshListView.setAdapter(adapter);
        etContent = (EditText) rootView.findViewById(R.id.et_comment_content);
        tvPost = (TextView) rootView.findViewById(R.id.tv_comment_post);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty);
        pullToRefreshListView.setEmptyView(emptyView);
        initTitleBarView(rootView);
        // Example: a 1920 px display with a 150 px head height gives yPosition 1770, so translating
        // by that leaves only the head on screen.
        int initTopHeight = getResources().getDimensionPixelOffset(R.dimen.comment_init_head_height);
        yPosition = ScreenUtils.getDisplayHeight(getContext()) - initTopHeight;
        // Start collapsed: only the title bar is left visible at the bottom
        startAnimation(0, yPosition, 1);
        // The 1 ms animation finishes after this line, so its end listener reads false and leaves
        // upDownImg disabled while collapsed.
        isUpOpen = false;
        // Must be set before showInputWindow or hideInputWindow runs, because both use it
        // directly.
        methodManager = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));

    }

    private void initTitleBarView(View rootView) {
        followView = (CheckBox) rootView.findViewById(R.id.follow_iv);
        shareView = rootView.findViewById(R.id.share_iv);
        commentCount = (TextView) rootView.findViewById(R.id.comment_count);
        upDownImg = (ImageView) rootView.findViewById(R.id.up_down_image);
        commentBarContainer = rootView.findViewById(R.id.comment_title_bar_container);
        vReview = rootView.findViewById(R.id.review_iv);
        inputContainer = rootView.findViewById(R.id.input_container);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tvPost.setOnClickListener(this);
        // Tapping the title bar flips the panel, then reports its new state to the host.
        commentBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpOpen) {
                    downComment();
                } else {
                    upComment();
                }
                // The host gets the state after the flip: true means the panel has just opened.
                commentTitleOnclick.onCommentTitleClick(isUpOpen);
            }
        });

        followView.setOnCheckedChangeListener(onCheckedChangeListener);
        emptyView.setOnReloadListener(new EmptyView.OnReloadListener() {
            @Override
            public void onReloading() {
                // The reload button runs the full first load again, loading view included.
                initData();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentTitleOnclick.onShareClick();
            }
        });
        vReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UserAuthHandle.isLogin()){
                    UIUtils.toast(getContext(), "请先登录");
                }else{
                    // A collapsed panel is opened first. The 300 ms delay is longer than the 200
                    // ms slide, so the input bar shows after the slide ends.
                    if(!isUpOpen){
                        upComment();
                    }
                    vReview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the reply flag makes the next send a comment on the post
                            // itself.
                            isReviewComment = false;
                            inputContainer.setVisibility(View.VISIBLE);
                            etContent.requestFocus();
                            showInputWindow();
                        }
                    }, 300);
                }

            }
        });
        keyBoardListenerView.setKeyBoardListener(new KeyBoardListenerView.KeyBoardListener() {
            @Override
            public void onKeyboardShow() {
                // The input bar follows the keyboard, so closing the keyboard also hides the bar.
                inputContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                inputContainer.setVisibility(View.GONE);
            }
        });
    }

    InputMethodManager methodManager;

    private void hideInputWindow() {
        // Uses the edit field's window token, so the field must be attached to a window.
        methodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    private void showInputWindow() {
        // SHOW_FORCED asks for the keyboard even though the focus came from code, not a touch.
        methodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Undo the user's change; the state is applied through setFollowStatus
            followView.toggle();
            // Calls the host once per user tap. The toggle above does not call this listener
            // again, because CompoundButton skips callbacks while it is already sending one.
            commentTitleOnclick.onFollowClick();
        }
    };

    /**
     * The listener is taken off during the update so that setting the state in code does not reach
     * onFollowClick. It is then put back.
     */
    public void setFollowStatus(boolean isFollow) {
        followView.setOnCheckedChangeListener(null);
        followView.setChecked(isFollow);
        followView.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * For example, a count of 3 shows "3 条评论".
     */
    public void setCommentCount(int count) {
        commentCount.setText(count + " 条评论");
    }

    /**
     * Downward offset of the collapsed panel: display height minus the head height.
     */
    private int yPosition;
    /**
     * True while the panel is open. The title bar, review button and animation end listener all
     * read it.
     */
    private boolean isUpOpen;

    /**
     * The flag is set before the slide so the end listener sees it. The slide always starts at
     * yPosition, whatever the current offset.
     */
    public void upComment() {
        isUpOpen = true;
        startAnimation(yPosition, 0, 200);
    }

    /**
     * Slides from 0 down to yPosition in 200 ms. The flag is cleared first, so upDownImg ends
     * disabled.
     */
    public void downComment() {
        isUpOpen = false;
        startAnimation(0, yPosition, 200);
    }

    public boolean isUpOpen() {
        return isUpOpen;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void loadMoreData() {

    }

    private EmptyView emptyView;

    @Override
    protected void initData() {
        // All comments come in one request, so the list is put straight into its no-more-data
        // state.
        setNoMoreDataStatus();
        emptyView.showLoading();
        emptyView.setVisibility(View.GONE);
        CommentApi.getCommentList(getActivity(), mPostId, new ICallback<PostComments>() {
            @Override
            public void onSuccess(PostComments postComments, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // A callback with a code other than 200 shows the error and the reload option.
                // With 200 and a body of 5 comments, the label reads "5条评论" and the adapter gets
                // the list. A null body changes nothing.
                if (ajaxStatus.getCode() != 200) {
                    UIUtils.toast(getActivity(), ajaxStatus.getError());
                    emptyView.showReloading();
                } else {
                    if (postComments != null) {
                        commentCount.setText(postComments.comments.size() + "条评论");
                        adapter.setData(postComments.comments);
                        emptyView.hide();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // A network error hides the empty view without offering a reload, and only the
                // message is shown.
                emptyView.hide();
                UIUtils.toast(getActivity(), message);
            }
        });
    }

    @Override
    protected void bundleData(Bundle arguments) {
        // Without arguments, mPostId keeps its default of 0.
        if (arguments != null) {
            mPostId = arguments.getInt(POST_ID);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_comment;
    }

    private EditText etContent;
    private TextView tvPost;


    private void postComment() {
        // Sends a top-level comment on the post. Empty text only shows a toast and no request is
        // made.
        final String postContent = etContent.getText().toString();
        if (TextUtils.isEmpty(postContent)) {
            UIUtils.toast(getActivity(), "评论不能为空");
        } else {
            // The field is cleared and the keyboard hidden before the request starts, and a
            // progress dialog covers the wait.
            etContent.setText("");
            hideInputWindow();
            UIUtils.showProgress(getActivity(), "请稍等");
            CommentApi.postComment(getActivity(), mPostId, postContent, new ICallback<Comment>() {
                @Override
                public void onSuccess(Comment comment, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                    UIUtils.dismissProgress();

                    if (ajaxStatus.getCode() != 200) {
                        UIUtils.toast(getActivity(), ajaxStatus.getError());
                    } else {
                        if (comment != null) {
                            // The list reloads quietly and the host count goes up by one. The
                            // local count label is not changed here.
                            refreshDataSilent();
                            addCommentCount();
                            UIUtils.toast(getActivity(), "评论成功");
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    UIUtils.toast(getActivity(), message);
                    UIUtils.dismissProgress();
                }
            });
        }
    }


    /**
     * Reloads only the adapter data. A non-200 code, a null body or an error leaves the list as it
     * is, with no message.
     */
    private void refreshDataSilent() {
        CommentApi.getCommentList(getActivity(), mPostId, new ICallback<PostComments>() {
            @Override
            public void onSuccess(PostComments postComments, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                if (ajaxStatus.getCode() == 200) {
                    if (postComments != null) {
                        adapter.setData(postComments.comments);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }


    /**
     * Picks the send path in onClick: true means reply to commentId, false means comment on the
     * post.
     */
    private boolean isReviewComment = false;

    @Override
    public void onClick(View v) {
        // The send button is the only view registered with this listener.
        if (v.getId() == R.id.tv_comment_post) {
            if (isReviewComment) {
                reviewPostComment();
            } else {
                postComment();
            }
        }
    }

    private void reviewPostComment() {
        final String postContent = etContent.getText().toString();
        if (TextUtils.isEmpty(postContent)) {
            UIUtils.toast(getActivity(), "评论不能为空");
        } else {
            etContent.setText("");
            hideInputWindow();
            UIUtils.showProgress(getActivity(), "请稍等");
            // commentId goes as a decimal string, so 42 becomes "42".
            CommentApi.postCommentByComment(getActivity(), mPostId, postContent,commentId+"" ,new ICallback<Comment>() {
                @Override
                public void onSuccess(Comment comment, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                    UIUtils.dismissProgress();

                    if (ajaxStatus.getCode() != 200) {
                        UIUtils.toast(getActivity(), ajaxStatus.getError());
                    } else {
                        if (comment != null) {
                            refreshDataSilent();
                            addCommentCount();
                            UIUtils.toast(getActivity(), "评论成功");
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    UIUtils.dismissProgress();
                    UIUtils.toast(getActivity(), message);
                }
            });
        }
    }

    /**
     * Asks the host to raise its comment count only when the host is IndexDetailActivity. With any
     * other host, nothing happens.
     */
    private void addCommentCount() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof IndexDetailActivity) {
            ((IndexDetailActivity) activity).addCommentCount();
        }
    }
    /**
     * Callbacks the host must supply for the follow box, the share button and the title bar tap.
     */
    public interface CommentTitleOnclick {
        void onFollowClick();

        void onShareClick();

        void onCommentTitleClick(boolean open);
    }

    /**
     * Animates the root view's translationY from start to end; when it ends, upDownImg is enabled
     * only while the panel is open.
     */
    private void startAnimation(float start, float end, int duration) {
        // Moves the fragment's whole root view, so the list, title bar and input bar slide
        // together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationY", start, end);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads isUpOpen when the slide ends, so the arrow is enabled only after an
                // opening slide.
                upDownImg.setEnabled(isUpOpen);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
