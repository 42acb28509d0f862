/*
 * Robolectric tests drive the post detail screen, its comments, votes and follow button, and the
 * follow list against the stub server. They mostly do this by clicking views, then calling waitFor
 * until the stub's answers show up in the views. openDetail starts IndexDetailActivity through its
 * own start method and builds the activity from the intent the application recorded. page finds a
 * live fragment of a given class in MainActivity, and rows collects an adapter's items of one
 * class so footers and other rows are skipped. Accounts are new phones from signUp, so each login
 * is a fresh user on the stub.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Comment;
import app.gardetec.com.manager.modle.index.Feel;
import app.gardetec.com.manager.modle.index.Index;
import app.gardetec.com.manager.modle.index.Post;
import app.gardetec.com.manager.modle.message.NoteMessageResult;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.client.comment.controller.CommentAdapter;
import com.gardetec.app.client.follow.FollowFragment;
import com.gardetec.app.client.login.LoginActivity;
import com.gardetec.app.client.home.HomeFragment;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.detail.BarChatViewUtil;
import com.gardetec.app.detail.IndexDetailActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.youxiachai.ajax.ICallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post detail, its comments, and the follow list. */
public class DetailJobsTest extends AppTestBase {

    /** A home row opens the stub's post; share hands it on; back closes the panel first. */
    @Test
    public void homeRowOpensDetail() {
        MainActivity main = launch();
        // The home page is created asynchronously once the menu answers arrive, so this waits for
        // the category "0" fragment to have a view.
        waitFor("home page", () -> page(main, HomeFragment.class) != null);
        ListView home = page(main, HomeFragment.class).getView().findViewById(R.id.home_listView);
        waitFor("home rows", () -> rows(home, Post.class).size() > 0);
        Post post = rows(home, Post.class).get(0);
        // indexOf finds the adapter position of this exact object, which counts any non-Post rows
        // ahead of it.
        home.performItemClick(null, indexOf(home, post), 0);
        IndexDetailActivity detail = next(main, IndexDetailActivity.class);

        TextView views = view(detail, R.id.tv_views);
        // The views count is filled in by the detail answer, so once it has text the other fields
        // have been set too.
        waitFor("views", () -> views.getText().length() > 0);
        assertEquals(post.title, text(detail, R.id.detail_title_tv));
        assertEquals(post.author, text(detail, R.id.auth_name));
        // The publish time is shown as a relative age in minutes, hours or days.
        assertTrue(text(detail, R.id.publish_time).matches("\\| 发表于：\\d+(分钟|小时|天)前"));
        assertTrue(views.getText().toString().matches(" \\| 阅读：\\d+"));
        // The page body is the HTML last handed to loadDataWithBaseURL. It must contain the start
        // of the post's content and no unfilled template placeholder.
        String html = shadowOf((WebView) view(detail, R.id.index_detail_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(post.content.substring(0, 20)));
        assertFalse(html.contains("{{html_content}}"));

        detail.findViewById(R.id.share_iv).performClick();
        // OnekeyShare.last holds the most recent share request, whose URL ends with the post id.
        assertEquals(post.title, OnekeyShare.last.title);
        assertTrue(OnekeyShare.last.url.endsWith("" + post.id));

        // With the comment panel open, the first back only closes it and the second one finishes
        // the activity.
        detail.findViewById(R.id.comment_title_bar_container).performClick();
        assertTrue(detail.isCommentShow());
        detail.onBackPressed();
        assertFalse(detail.isCommentShow());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /** One vote a post, counted on the stub, marked on the chart, kept by DetailCache. */
    @Test
    public void voteCountsOnceAndStays() {
        IndexDetailActivity detail = openDetail(118, false);
        // The counts are read straight from the stub before voting, so the check below does not
        // depend on what the screen shows.
        String before = post("get_post.json", "p", "118");
        detail.findViewById(R.id.btn_ha).performClick();
        // The button turning disabled marks that the vote's answer has been handled.
        waitFor("vote", () -> !detail.findViewById(R.id.btn_ha).isEnabled());
        assertEquals(feel(before, "ha") + 1, feel(post("get_post.json", "p", "118"), "ha"));
        BarDataSet bars = ((BarChart) view(detail, R.id.bar_chart)).getData().getDataSetByIndex(0);
        // Bar 2 is "ha" in the order like, bud, ha, cao, buy, and the voted bar gets a colour
        // different from bar 0.
        assertEquals(feel(before, "ha") + 1, (int) bars.getYVals().get(2).getVal());
        assertNotEquals(bars.getColor(0), bars.getColor(2));

        // The other buttons vote no more (a vote would show its progress dialog at once).
        detail.findViewById(R.id.btn_zan).performClick();
        // The latest dialog is the "ha" vote's, now closed; no new dialog was shown for the second
        // button.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opened again (here from a push), the vote is still shown; back then goes to MainActivity.
        IndexDetailActivity again = openDetail(118, true);
        // A fresh activity for the same post still shows the vote as done, without voting again.
        assertFalse(again.findViewById(R.id.btn_ha).isEnabled());
        BarDataSet bars2 = ((BarChart) view(again, R.id.bar_chart)).getData().getDataSetByIndex(0);
        assertNotEquals(bars2.getColor(0), bars2.getColor(2));
        again.onBackPressed();
        // A detail opened from a push has no app screen behind it, so back starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Follow asks to log in, then toggles on the stub and shows its errmsg. */
    @Test
    public void followNeedsLoginThenToggles() {
        IndexDetailActivity detail = openDetail(117, false);
        CheckBox follow = view(detail, R.id.follow_iv);
        follow.performClick();
        // Without a login the click only toasts, and the box is left unchecked.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(follow.isChecked());

        login(signUp("关注者", "secret1"), "secret1");
        follow.performClick();
        // The toasts after each toggle are the stub's errmsg for follow and unfollow.
        waitFor("followed", follow::isChecked);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        follow.performClick();
        waitFor("unfollowed", () -> !follow.isChecked());
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
    }

    /** Comments need a login; a comment and a reply are posted and listed; the author gets a notice. */
    @Test
    public void commentAndReply() {
        IndexDetailActivity detail = openDetail(109, false);
        ListView list = view(detail, R.id.comment_list_view);
        View input = detail.findViewById(R.id.input_container);
        TextView count = view(detail, R.id.comment_count);
        // The list's answer writes "N条评论"; the layout's "0 条评论" is there before it.
        waitFor("comments", () -> count.getText().toString().matches("\\d+条评论"));
        // Logged out, the comment button only asks to log in.
        detail.findViewById(R.id.review_iv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        String author = signUp("作者", "secret1");
        login(author, "secret1");
        int before = rows(list, Comment.class).size();
        detail.findViewById(R.id.review_iv).performClick();
        // Advances the main looper's clock by 300 ms so work the tap posted with a delay runs
        // before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(detail.isCommentShow());
        assertEquals(View.VISIBLE, input.getVisibility());
        detail.findViewById(R.id.tv_comment_post).performClick();
        // An empty comment is refused locally, with no request sent.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_comment_content, "先写一条评论");
        detail.findViewById(R.id.tv_comment_post).performClick();
        // One more Comment row means the list was reloaded with the new comment.
        waitFor("comment listed", () -> rows(list, Comment.class).size() == before + 1);
        assertEquals((before + 1) + " 条评论", count.getText().toString());

        login(signUp("回复者", "secret1"), "secret1");
        List<Comment> rows = rows(list, Comment.class);
        Comment mine = rows.stream().filter(c -> "先写一条评论".equals(c.content)).findFirst().get();
        // Builds the row for the first comment and taps its reply button, so the next post is sent
        // as a reply to that comment.
        list.getAdapter().getView(indexOf(list, mine), null, list)
                .findViewById(R.id.review_friend_comment_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        type(detail, R.id.et_comment_content, "回复一下");
        detail.findViewById(R.id.tv_comment_post).performClick();
        waitFor("reply listed", () -> rows(list, Comment.class).size() == before + 2);
        // rows was taken before the reply and the reply is listed right after its parent, so the
        // parent's old index plus one is the reply.
        Comment reply = rows(list, Comment.class).get(rows.indexOf(mine) + 1);
        assertEquals("回复一下", reply.content);
        assertEquals(mine.comment_id, reply.parent);
        assertEquals((before + 2) + " 条评论", count.getText().toString());

        // Logging back in as the first commenter lets the notices call read that user's messages,
        // newest first.
        login(author, "secret1");
        AtomicReference<NoteMessageResult> notices = new AtomicReference<>();
        MessageApi.getNoticesMessageAll(context(), 1, callback(notices));
        waitFor("notices", () -> notices.get() != null);
        assertTrue(notices.get().data.get(0).content.contains("回复一下"));
    }

    /** A recycled comment row keeps no author for a comment that has none. */
    @Test
    public void commentWithoutUserShowsNoEarlierAuthor() {
        // Row 0 has a user and row 1 has none. Reusing row 0's view for row 1 must clear the
        // author text rather than keep the name.
        CommentAdapter adapter = new CommentAdapter(context());
        adapter.setData(new Gson().fromJson("[{comment_id:1,parent:0,user:{display_name:'阿木'}},{comment_id:2,parent:0}]",
                new TypeToken<List<Comment>>() { }.getType()));
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_item_comment_auth)).getText().toString());
    }

    /** Logged out, the follow page asks to log in; logged in, it lists the followed posts and pages on. */
    @Test
    public void followListPagesOn() {
        MainActivity out = launch();
        ListView outDrawer = out.findViewById(R.id.drawer_menu_list);
        // The drawer's second row and the follow fragment both come from menu answers, so both are
        // waited for before tapping.
        waitFor("drawer", () -> outDrawer.getAdapter().getCount() > 1 && page(out, FollowFragment.class) != null);
        outDrawer.performItemClick(null, 1, 0);
        View reload = page(out, FollowFragment.class).getView().findViewById(R.id.empty_container);
        // The empty container becomes visible when the logged-out load ends, and LoginActivity
        // must have been started.
        waitFor("loading ended", () -> reload.getVisibility() == View.VISIBLE);
        next(out, LoginActivity.class);

        login(signUp("收藏者", "secret1"), "secret1");
        AtomicInteger done = new AtomicInteger();
        // Follows eleven posts, ids 119 to 129, one more than a page of 10. onError is empty, so a
        // failed follow shows up as a timeout below.
        for (int id = 119; id <= 129; id++) {
            IndexApi.follow(context(), "" + id, new ICallback<Index.FollowInfo>() {
                @Override
                public void onSuccess(Index.FollowInfo info, Enum<?> e, AjaxStatus status) {
                    done.incrementAndGet();
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
        waitFor("follows", () -> done.get() == 11);

        // A new MainActivity loads the follow list with the login now in place.
        MainActivity main = launch();
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        waitFor("drawer", () -> drawer.getAdapter().getCount() > 1 && page(main, FollowFragment.class) != null);
        drawer.performItemClick(null, 1, 0);
        ListView list = page(main, FollowFragment.class).getView().findViewById(R.id.home_listView);
        waitFor("first page", () -> rows(list, Post.class).size() == 10);
        ListAdapter a = list.getAdapter();
        // The last adapter row is the load-more footer, and clicking its view fetches the second
        // page.
        a.getView(a.getCount() - 1, null, list).performClick();
        waitFor("second page", () -> rows(list, Post.class).size() == 11);
        Set<Integer> ids = new HashSet<>();
        for (Post p : rows(list, Post.class)) {
            ids.add(p.id);
        }
        // Eleven distinct ids mean the second page added only the remaining post, with no
        // duplicate from page 1.
        assertEquals(11, ids.size());
        // HomeJobsTest.footer finds none once all eleven are listed.
        assertNull(HomeJobsTest.footer(list));
    }

    /** CommentAdapter puts each reply right under its parent, depth first, and drops orphans. */
    @Test
    public void repliesAreGroupedUnderTheirParents() {
        // Roots 4 and 1 keep their input order. 5 goes under 4, 2 goes under 1 and 3 under 2,
        // depth first. 9's parent 8 is absent, so 9 is dropped, giving 4, 5, 1, 2, 3.
        List<Comment> data = new Gson().fromJson("[{comment_id:4,parent:0},{comment_id:3,parent:2},"
                + "{comment_id:2,parent:1},{comment_id:5,parent:4},{comment_id:9,parent:8},{comment_id:1,parent:0}]",
                new TypeToken<List<Comment>>() { }.getType());
        CommentAdapter adapter = new CommentAdapter(context());
        adapter.setData(data);
        // Setting the same data twice must replace the list, not append to it, so the count stays
        // 5.
        adapter.setData(data);
        List<Integer> ids = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItem(i).comment_id);
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(List.of(4, 5, 1, 2, 3), ids);
        // View type 0 is a top-level comment and 1 a reply.
        assertEquals(List.of(0, 1, 0, 1, 1), types);
    }

    /** BarChatViewUtil marks the bar of the current vote (bars: like, bud, ha, cao, buy), or none. */
    @Test
    public void chartMarksTheVotedBar() {
        BarChart chart = new BarChart(context());
        BarChatViewUtil util = new BarChatViewUtil();
        util.initView(chart);
        // The null at the end means no vote, which must leave every bar in the same colour.
        String[] votes = {"like", "bud", "ha", "cao", "buy", null};
        for (int v = 0; v < votes.length; v++) {
            // A fresh Feel each round, so one vote's marking cannot carry over to the next.
            Feel feel = new Gson().fromJson("{like:1,bud:2,ha:3,cao:4,buy:5}", Feel.class);
            feel.current_vote = votes[v];
            util.setData(feel);
            BarDataSet bars = chart.getData().getDataSetByIndex(0);
            for (int i = 0; i < 5; i++) {
                assertEquals(i + 1, (int) bars.getYVals().get(i).getVal());
                // Each bar is compared with a reference bar, bar 0 or bar 1 when bar 0 is the
                // voted one. For "ha" (v = 2), only bar 2 differs from bar 0; for null, none
                // differs.
                assertEquals(votes[v] + " bar " + i, i == v, bars.getColor(i) != bars.getColor(v == 0 ? 1 : 0));
            }
        }
    }

    /** A post whose detail failed to load takes no vote, but still takes a comment. */
    @Test
    public void failedDetailTakesNoVoteButAComment() {
        String detailUrl = IndexApi.indexDetailUrl;
        // Points the detail request at a path the stub does not serve, so the detail load fails.
        // The finally block restores the URL for later tests.
        IndexApi.indexDetailUrl = API + "/missing.json?p=";
        try {
            IndexDetailActivity.start(context(), 115, false);
            IndexDetailActivity failed = Robolectric.buildActivity(IndexDetailActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // String.valueOf turns a missing toast into "null", so the check fails instead of
            // throwing.
            waitFor("failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载数据失败"));
            failed.findViewById(R.id.btn_zan).performClick();
            // No dialog at all means the vote was not attempted.
            assertNull(ShadowDialog.getLatestDialog());

            login(signUp("评论者", "secret1"), "secret1");
            failed.findViewById(R.id.review_iv).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            type(failed, R.id.et_comment_content, "加载失败也能评论");
            failed.findViewById(R.id.tv_comment_post).performClick();
            // The comment is posted even though the detail never loaded.
            waitFor("commented", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            IndexApi.indexDetailUrl = detailUrl;
        }
    }

    /** A link no installed app opens does nothing; a full-screen video covers the page. */
    @Test
    public void articleLinkAndVideo() {
        IndexDetailActivity detail = openDetail(114, false);
        WebView web = view(detail, R.id.index_detail_web_view);
        // With checkActivities on, starting an intent no activity can handle throws, so the true
        // return below means the link was swallowed without a crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler://post/1"));

        View video = new View(detail);
        // The custom view is shown over the page, and the web view's parent is hidden.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(video.isShown());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.web_view_parent).getVisibility());
    }

    /**
     * Compares by identity, so it finds this exact adapter object.
     */
    private static int indexOf(ListView list, Object item) {
        int i = 0;
        while (list.getAdapter().getItem(i) != item) {
            i++;
        }
        return i;
    }

    private static IndexDetailActivity openDetail(int id, boolean push) {
        IndexDetailActivity.start(context(), id, push);
        IndexDetailActivity detail = Robolectric.buildActivity(IndexDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The bar chart gets data only from the detail answer, so this marks the detail as loaded.
        waitFor("detail", () -> ((BarChart) view(detail, R.id.bar_chart)).getData() != null);
        return detail;
    }

    /**
     * Stores the success result; errors are ignored, so a failure shows up as a waitFor timeout.
     */
    private static <T> ICallback<T> callback(AtomicReference<T> into) {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T result, Enum<?> e, AjaxStatus status) {
                into.set(result);
            }

            @Override
            public void onError(int code, String message) {
            }
        };
    }

    /**
     * Reads one vote count from the feel object of a get_post.json answer.
     */
    private static int feel(String json, String name) {
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("feel").get(name).getAsInt();
    }

    /**
     * HomeFragment has one instance per category, and only the one for category "0" is taken. A
     * fragment without a view is skipped.
     */
    private static Fragment page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null && (type != HomeFragment.class
                    || "0".equals(f.getArguments().getString(HomeFragment.CATEGORY_ID)))) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns an empty list while the list has no adapter yet.
     */
    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (type.isInstance(a.getItem(i))) {
                out.add(type.cast(a.getItem(i)));
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
