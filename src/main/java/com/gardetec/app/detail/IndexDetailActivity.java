/*
 * Shows one post's detail as a ListView with no rows: the header holds a WebView plus the title,
 * author, publish time and view count, the footer holds five vote buttons and a bar chart of vote
 * counts, and the comment list lives in a fragment in comment_container. The start methods put
 * either a serialized Post or an id into the intent. onCreate reads these extras, builds the
 * header and footer, and then always fetches the full detail by id through initData. A successful
 * fetch replaces the shared post field, requests the view count and fills the header, page content
 * and vote chart. Until post is set, comment counting, sharing, following and voting do nothing.
 */
package com.gardetec.app.detail;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Feel;
import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.github.mikephil.charting.charts.BarChart;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.comment.CommentListFragment;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.client.widget.RoundedImageView;
import com.gardetec.app.common.utils.Util;
import com.gardetec.app.share.ShareUtil;
import com.gardetec.app.common.utils.TimeUtil;
import com.gardetec.app.web.VideoEnabledWebChromeClient;
import com.squareup.picasso.Picasso;
import com.youxiachai.ajax.ICallback;

public class IndexDetailActivity extends BaseActivity implements CommentListFragment.CommentTitleOnclick {
    /**
     * Extra keys written by the start methods and read in onCreate; renaming one on only one side
     * breaks reading the intent.
     */
    private static String POST = "Post";
    private static String TYPE = "type";
    private static String ID = "id";
    private static int typeIndex = 0;//列表进入详情
    private static int typeRelate = 1;//相关推荐进入详情
    /**
     * Read by each instance's own onCreate, so a screen opened from it keeps its own value.
     */
    private boolean isPush = false;
    private static String START_PUSH = "start_push";

    /**
     * Opens the screen from a list row; onCreate reads the Post back only to take its id before
     * refetching.
     */
    public static void start(Context activity, Post post) {
        Intent intent = new Intent(activity, IndexDetailActivity.class);
        intent.putExtra(POST, post);
        intent.putExtra(START_PUSH, false);
        intent.putExtra(TYPE, typeIndex);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen by id alone; post stays null until the detail fetch in initData succeeds.
     */
    public static void start(Context activity, int id) {
        Intent intent = new Intent(activity, IndexDetailActivity.class);
        intent.putExtra(TYPE, typeRelate);
        intent.putExtra(ID, id);
        intent.putExtra(START_PUSH, false);
        activity.startActivity(intent);
    }

    /**
     * Launch used for pushes: NEW_TASK lets a non-activity Context start it, and CLEAR_TOP removes
     * activities above an existing instance of this screen in its task; passing true makes back
     * open MainActivity.
     */
    public static void start(Context activity, int id, boolean isPush) {
        Intent intent = new Intent(activity, IndexDetailActivity.class);
        intent.putExtra(TYPE, typeRelate);
        intent.putExtra(ID, id);
        intent.putExtra(START_PUSH, isPush);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Id of the shown post, set once in onCreate and used both for the detail fetch and for the
     * comment fragment.
     */
    int indexId;
    private ListView listView;
    private Post post;
    private View rootView;
    private RoundedImageView ivAvatar;

    /**
     * Header WebView, created in getHeadView and set to null in onDestroy after it is destroyed.
     */
    NoZoomControllerWebView webView;
    private TextView titleTv;
    private TextView timeTv;
    private TextView authTv;

    private ImageView btnZan;
    private ImageView btnMeng;
    private ImageView btnCao;
    private ImageView btnMai;
    private ImageView btnHa;

    protected BarChart mChart;
    BarChatViewUtil chatViewUtil;
    private VideoEnabledWebChromeClient videoWebChromeClient;
    private TextView tvViews;
    View headView;
    /**
     * Either typeIndex or typeRelate; getInt returns 0, which is typeIndex, when the TYPE extra is
     * missing.
     */
    private int startType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_detail);
        initTitleBar();
        // getExtras() is used without a null check, so every launch needs extras; all three start
        // methods supply them.
        startType = getIntent().getExtras().getInt(TYPE);
        isPush = getIntent().getBooleanExtra(START_PUSH, false);

        // Must run before initData, because the fetch callback writes into the header and footer
        // views created here.
        initView();
        // Both branches fetch by id, so what is shown always comes from the server response rather
        // than from the intent's Post.
        if (startType == typeIndex) {
            post = (Post) getIntent().getExtras().getSerializable(POST);
            indexId = post.id;
            initData(indexId);
        } else {
            indexId = getIntent().getExtras().getInt(ID);
            initData(indexId);
        }

        // After recreation the fragment manager restores the existing comment fragment, so a new
        // one is added only on first creation.
        if (savedInstanceState == null) {
            initCommentView();
        }
    }

    private void initTitleBar() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * replace keeps at most one fragment in comment_container; every helper below finds the
     * comment list by that container id.
     */
    private void initCommentView() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comment_container, CommentListFragment.newInstance(indexId))
                .commit();
    }

    private void initView() {
        rootView = findViewById(R.id.index_detail_panel);
        // Consumes long presses on the panel without doing anything.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The header goes in before setAdapter; the footer is added as not selectable.
        listView = (ListView) findViewById(R.id.index_list_view);
        listView.addHeaderView(getHeadView());
        listView.addFooterView(getFooterView(), null, false);

        // Adapter with zero items: the list shows only its header and footer, so the page content
        // and the vote panel scroll as one.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
    }

    /**
     * Inflates the header, configures its WebView and stores the header text views; it is called
     * once from initView, and fillViewData, the lifecycle methods and onDestroy use the fields it
     * sets.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.head_web_view, null);
        webView = (NoZoomControllerWebView) headView.findViewById(R.id.index_detail_web_view);
        // With the wide viewport and overview mode, pages are laid out at their viewport width and
        // scaled to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // App cache limit of 1024 * 1024 * 8 bytes, which is 8 MB.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        // Zoom controls are off here; NoZoomControllerWebView also drops double taps so the page
        // cannot be zoomed that way.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // Video WebChromeClient Setup
        final View nonVideoLayout = findViewById(R.id.web_view_parent);
        final ViewGroup videoLayout = (ViewGroup) findViewById(R.id.index_detail_web_view);
        final View loadingView = getLayoutInflater().inflate(R.layout.loading_view, null);

        // The chrome client is given the non-video layout, video layout, loading view and WebView;
        // the title, progress and fullscreen callbacks set here do nothing.
        videoWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView, new VideoEnabledWebChromeClient.WebTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
            }
        }) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        };
        videoWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
            }
        });

        webView.setWebChromeClient(videoWebChromeClient);

        // Returning true consumes the long press, so the WebView's default long-press handling,
        // such as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Content debugging is turned on only for debuggable builds on KitKat or newer, the first
        // release with this static method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            NoZoomControllerWebView.setWebContentsDebuggingEnabled(true);
        }

        titleTv = (TextView) headView.findViewById(R.id.detail_title_tv);
        authTv = (TextView) headView.findViewById(R.id.auth_name);
        timeTv = (TextView) headView.findViewById(R.id.publish_time);
        tvViews = (TextView) headView.findViewById(R.id.tv_views);
        ivAvatar = (RoundedImageView) headView.findViewById(R.id.iv_avatar);
        return headView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is resumed and paused with the activity so its page activity follows the
        // screen's lifecycle.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent and its clients are cleared before destroy; setting
        // the field to null makes a second pass skip this block.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded comment panel, then sends push launches to
        // MainActivity, and otherwise closes normally.
        if (isCommentShow()) {
            setDownCommentFragment();
        } else if (isPush) {
            MainActivity.start(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing until post has been set, either from the intent or from a loaded detail.
     */
    public void addCommentCount() {
        if (post == null) {
            return;
        }
        post.comment_count = post.comment_count + 1;
        fillCommentTitleBarView(post);
    }

    /**
     * Called from initData with the fetched Post; a null post leaves every view unchanged.
     */
    private void fillViewData(Post post) {
        if (post != null) {
            titleTv.setText(post.title);
            // The publish time is shown as an interval from TimeUtil, after a separator label.
            timeTv.setText("| 发表于：" + TimeUtil.formatIntervalTime(post.time));
            // Loads the author avatar with the default avatar as placeholder and on error; the
            // request is tagged with this activity.
            Picasso.with(this)
                    .load(post.getAvatar())
                    .placeholder(R.drawable.tag_default_avatar_leftmenu)
                    .error(R.drawable.tag_default_avatar_leftmenu).tag(this).into(ivAvatar);
            authTv.setText(post.author);

            // Every navigation inside the page is handed to an external ACTION_VIEW handler, if one
            // is installed; returning true stops the WebView from loading it itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        IndexDetailActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link: the tap does nothing.
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LoadingProgress.dismissLoading();
                }
            });

            // Renders post.content in the WebView through Util.loadWebView.
            Util.loadWebView(this, webView, post.content);

            // A Feel cached in DetailCache for this post id is shown in place of the fetched one,
            // so counts and the vote from an earlier vote in this app remain visible.
            Feel cacheFeel = DetailCache.getInstance().getFeel(post.id);
            fillFeelView(cacheFeel == null ? post.feel : cacheFeel);
            Log.d("action", "loadWebView" + post.title);
        }
    }

    /**
     * Returns an HTML head with a device-width viewport and styles that cap images and the body at
     * 100% width, ending with an open body tag for content to follow.
     */
    private String headHtml() {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                "<style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style>" +
                "</head>" + "<body>";
    }


    /**
     * Pushes the follow state (is_fav equal to 1) and the comment count into the comment fragment;
     * does nothing if the container holds no CommentListFragment.
     */
    private void fillCommentTitleBarView(Post post) {
        Fragment commentListFragment = getSupportFragmentManager().findFragmentById(R.id.comment_container);
        if (commentListFragment != null && commentListFragment instanceof CommentListFragment) {
            ((CommentListFragment) commentListFragment).setFollowStatus(post.is_fav == 1);
            ((CommentListFragment) commentListFragment).setCommentCount(post.comment_count);
        }

    }

    /**
     * Updates only the follow icon, using the action value returned by the follow request.
     */
    private void initFollowStatus(int is_fav) {
        Fragment commentListFragment = getSupportFragmentManager().findFragmentById(R.id.comment_container);
        if (commentListFragment != null && commentListFragment instanceof CommentListFragment) {
            ((CommentListFragment) commentListFragment).setFollowStatus(is_fav == 1);
        }
    }

    @Override
    public void onCommentTitleClick(boolean open) {

    }

    @Override
    public void onShareClick() {
        // Sharing ignores clicks until the detail has loaded.
        if (post != null) {
            ShareUtil.showShare(this, post);
        }
    }

    @Override
    public void onFollowClick() {
        if (post != null) {
            follow();
        }
    }


    private void follow() {
        // Users who are not logged in get the login toast and no request is sent.
        if (UserAuthHandle.isLogin()) {
            IndexApi.follow(this, "" + post.id, new ICallback<Index.FollowInfo>() {
                @Override
                public void onSuccess(Index.FollowInfo result, Enum<?> aenum, AjaxStatus status) {
                    // On status 200 with a result, errcode 0 updates the follow icon from
                    // result.action, and errmsg is toasted either way; any other status shows the
                    // status error.
                    if (status.getCode() == 200) {
                        if (result != null) {
                            if (result.errcode == 0) {
                                initFollowStatus(result.action);
                            }
                            UIUtils.toast(IndexDetailActivity.this, result.errmsg);
                        }
                    } else {
                        UIUtils.toast(IndexDetailActivity.this, status.getError());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    UIUtils.toast(IndexDetailActivity.this, message);
                }
            });
        } else {
            UIUtils.toastLogin(this);
        }
    }

    /**
     * Fetches the detail by id; the loading indicator is dismissed on success, on error and before
     * a non-200 status is toasted.
     */
    private void initData(final int indexId) {
        IndexApi.getIndexDetailById(this, indexId, new ICallback<Post>() {
            @Override
            public void onSuccess(Post data, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                LoadingProgress.dismissLoading();
                if (ajaxStatus.getCode() != 200) {
                    UIUtils.toast(IndexDetailActivity.this, "加载数据失败" + ajaxStatus.getError());
                    return;
                }
                if (data != null) {
                    // The view-count request starts before post is assigned; the two results are
                    // independent and tvViews is filled whenever the count arrives.
                    getViews(data.id);
                    post = data;
                    fillViewData(post);
                }
            }

            @Override
            public void onError(int i, String s) {
                LoadingProgress.dismissLoading();
                Util.toast(IndexDetailActivity.this, getString(R.string.loading_fail));
            }
        });
    }


    /**
     * True only when the comment fragment exists and reports itself as expanded.
     */
    public boolean isCommentShow() {
        Fragment commentListFragment = getSupportFragmentManager().findFragmentById(R.id.comment_container);

        if (commentListFragment != null && commentListFragment instanceof CommentListFragment) {
            return ((CommentListFragment) commentListFragment).isUpOpen();
        }
        return false;
    }

    private void setDownCommentFragment() {
        Fragment commentListFragment = getSupportFragmentManager().findFragmentById(R.id.comment_container);

        if (commentListFragment != null && commentListFragment instanceof CommentListFragment) {
            ((CommentListFragment) commentListFragment).downComment();
        }
    }

    /**
     * Creates the footer views and the chart helper, then attaches the vote listeners, which need
     * the buttons found just above.
     */
    public View getFooterView() {

        View footerView = LayoutInflater.from(this).inflate(R.layout.web_footer_view, null);

        btnZan = (ImageView) footerView.findViewById(R.id.btn_zan);
        btnMeng = (ImageView) footerView.findViewById(R.id.btn_meng);
        btnCao = (ImageView) footerView.findViewById(R.id.btn_cao);
        btnMai = (ImageView) footerView.findViewById(R.id.btn_mai);
        btnHa = (ImageView) footerView.findViewById(R.id.btn_ha);

        mChart = (BarChart) footerView.findViewById(R.id.bar_chart);
        chatViewUtil = new BarChatViewUtil();
        chatViewUtil.initView(mChart);

        initListener();

        return footerView;
    }

    /**
     * Each button sends a fixed vote type string; postVote and fillFeelView match the same
     * strings, so a change must be made in all three places.
     */
    private void initListener() {
        btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVote("like");
            }
        });
        btnMeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVote("bud");
            }
        });
        btnCao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVote("cao");
            }
        });
        btnMai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVote("buy");
            }
        });
        btnHa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postVote("ha");
            }
        });
    }


    /**
     * Does nothing until post is set; the progress dialog is dismissed on success and on error.
     */
    private void postVote(final String type) {
        if (post == null) {
            return;
        }
        UIUtils.showProgress(this);
        IndexApi.postVote(this, post.id, type, new ICallback<Index.FollowInfo>() {
            @Override
            public void onSuccess(Index.FollowInfo followInfo, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                UIUtils.dismissProgress();
                // Counts change locally only on status 200 with a loaded feel. For example, like=3
                // and total=10 become like=4 and total=11 after a "like" vote, with current_vote
                // set to "like". The result is cached and redrawn.
                if (ajaxStatus.getCode() == 200 && post != null && post.feel != null) {
                    if ("like".equals(type)) {
                        post.feel.like = post.feel.like + 1;
                    } else if ("bud".equals(type)) {
                        post.feel.bud = post.feel.bud + 1;
                    } else if ("cao".equals(type)) {
                        post.feel.cao = post.feel.cao + 1;
                    } else if ("buy".equals(type)) {
                        post.feel.buy = post.feel.buy + 1;
                    } else if ("ha".equals(type)) {
                        post.feel.ha = post.feel.ha + 1;
                    }

                    post.feel.total = post.feel.total + 1;
                    post.feel.current_vote = type;
                    DetailCache.getInstance().setFeel(post.id, post.feel);
                    fillFeelView(post.feel);
                }
            }

            @Override
            public void onError(int code, String message) {
                // On error the message is toasted and the counts stay unchanged.
                UIUtils.toast(IndexDetailActivity.this, message);
                UIUtils.dismissProgress();
            }
        });
    }


    /**
     * A null feel leaves the chart and buttons as they are.
     */
    private void fillFeelView(final Feel feel) {
        if (feel != null) {
            chatViewUtil.setData(feel);
            final String currentVote = feel.current_vote;

            // Only the button matching current_vote is disabled; for example, "bud" disables
            // btnMeng and leaves the other four enabled.
            btnZan.setEnabled(!"like".equals(currentVote));
            btnMeng.setEnabled(!"bud".equals(currentVote));
            btnHa.setEnabled(!"ha".equals(currentVote));
            btnCao.setEnabled(!"cao".equals(currentVote));
            btnMai.setEnabled(!"buy".equals(currentVote));

            // Once a vote has been cast, voting again is no longer possible
            if (!TextUtils.isEmpty(currentVote)) {
                btnZan.setOnClickListener(null);
                btnMeng.setOnClickListener(null);
                btnCao.setOnClickListener(null);
                btnMai.setOnClickListener(null);
                btnHa.setOnClickListener(null);
            }

        }
    }

    /**
     * Requests the view count for pid; errors are ignored and tvViews keeps its layout text.
     */
    private void getViews(int pid) {
        IndexApi.getViews(this, pid, new ICallback<Index.Views>() {
            @Override
            public void onSuccess(Index.Views data, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // Adds the view count next to the publish time as " | 阅读：N"; a failed answer
                // leaves it out.
                if (ajaxStatus.getCode() == 200 && data != null) {
                    tvViews.setText(" | 阅读：" + data.views);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

}
