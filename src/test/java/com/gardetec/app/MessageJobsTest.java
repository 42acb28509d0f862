/*
 * Tests the message page, its notice and private message lists, the read marks and the red points,
 * and the drawer's unread badge, then NoticeMessageAdapter, MessageTabView and MenuAdapter on
 * their own. The main test signs up a fixed phone user with the stub's SMS code, has a second user
 * reply to that user's comment, then launches MainActivity and follows the badge, the notice
 * paging, the reporting of drawn notices and messages as read, and the red points as the tabs
 * switch. The private helpers post a comment, find a child fragment by type, unwrap a list's
 * header-wrapped adapter, build the badge and footer views and fake a pull.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Comment;
import app.gardetec.com.manager.modle.index.Menu;
import app.gardetec.com.manager.modle.message.NoteMessage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.apimanager.api.CommentApi;
import com.gardetec.app.apimanager.api.MessageApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.home.controller.MenuAdapter;
import com.gardetec.app.client.message.ITabSwitchView;
import com.gardetec.app.client.message.MessageFragment;
import com.gardetec.app.client.message.MessageMainFragment;
import com.gardetec.app.client.message.MessageTabView;
import com.gardetec.app.client.message.NoticeMessageFragment;
import com.gardetec.app.client.message.adapter.MessageAdapter;
import com.gardetec.app.client.message.adapter.NoticeMessageAdapter;
import com.youxiachai.ajax.ICallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MessageJobsTest extends AppTestBase {

    /** Under the login the stub's seeded notices and private messages are addressed to. */
    @Test
    public void messagePageListsNoticesAndPrivateMessagesWithRedPoints() {
        String me = "13800000000";
        // Asks the stub to send a code to the phone, then signs up with the code the stub recorded
        // for it.
        post("send_sms.json", "phone", me);
        post("signup.json", "username", me, "display_name", "小林", "pass", "123456",
                "vcode", StubServer.lastCode(me), "type", "phone");
        String other = signUp("回复者", "123456");
        // A top-level comment (parent "0") by this user; the other user's reply to it makes the
        // reply notice checked below.
        String mine = comment(login(me, "123456"), "0");
        comment(login(other, "123456"), mine);
        // comment() logs out each time, so this user logs in again before the app starts.
        login(me, "123456");

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        MainActivity main = menuShown(app.setup().get());
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        // two unread notices (the seeded one and the reply) and one unread private message
        waitFor("drawer badge", () -> drawer.getAdapter().getCount() > 2 && "3".equals(badge(drawer, 2).getText()));
        // A null view is enough here; position 2 is the message row.
        drawer.performItemClick(null, 2, 2);
        assertEquals("消息", ((TextView) main.findViewById(R.id.title_bar_title)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_tab).getVisibility());

        MessageMainFragment page = main.getMessageMainFragment();
        ListView notices = child(page, NoticeMessageFragment.class).getView().findViewById(R.id.home_listView);
        NoticeMessageAdapter noticeAdapter = (NoticeMessageAdapter) wrapped(notices);
        // a page of the 13 notices (the reply, then the seeded ones newest first); the screen shows six
        waitFor("notices", () -> noticeAdapter.getCount() == 10 && notices.getChildCount() > 0);
        // The newest notice is the reply; it quotes the reply's text, which ends with the id of
        // the comment it answers.
        assertEquals("回复者 回复了你在《2026 年度海报设计精选：色块与留白的对话》的评论：留言" + mine,
                noticeAdapter.getItem(0).content);
        // Of the six notice rows drawn, only the first two show the unread mark.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE),
                readMarks(notices));
        // The notice tab is the chosen one, so its label is disabled.
        assertFalse(main.findViewById(R.id.notice_tv).isEnabled());
        waitFor("message red point", () -> main.findViewById(R.id.red_point_message).getVisibility() == View.VISIBLE);

        // scrolled to the end, the footer's tap brings the last three, and then there is no more
        notices.setSelection(notices.getAdapter().getCount() - 1);
        // The footer is the list's last position; the wait ends once it is on screen.
        waitFor("footer shown", () -> notices.getLastVisiblePosition() == notices.getAdapter().getCount() - 1);
        assertEquals("点击加载更多", text(footer(notices), R.id.loading_text));
        footer(notices).performClick();
        waitFor("all notices", () -> noticeAdapter.getCount() == 13);
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            ids.add(noticeAdapter.getItem(i).id);
        }
        // Index 0 is the reply; the seeded notices follow as ids 1 to 12.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"), ids);
        assertEquals(View.GONE, footer(notices).getVisibility());
        notices.setSelection(0);

        // the tap switches the pager, which reports the two drawn unread notices read
        main.findViewById(R.id.tab_message).performClick();
        ViewPager pager = page.getView().findViewById(R.id.message_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.message_tv).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.red_point_message).getVisibility());
        // Reporting the notices read is answered later, so the queue is awaited, then the list is
        // redrawn to show the new marks.
        waitFor("notices marked read", () -> noticeAdapter.getUnreadCount() == 0);
        noticeAdapter.notifyDataSetChanged();
        waitFor("redrawn", () -> readMarks(notices).equals(Collections.nCopies(6, View.GONE)));

        ListView messages = child(page, MessageFragment.class).getView().findViewById(R.id.home_listView);
        MessageAdapter messageAdapter = (MessageAdapter) wrapped(messages);
        waitFor("private messages", () -> messageAdapter.getCount() == 2 && messages.getChildCount() == 4);
        // Child 0 is the list's header, so child 1 is the first message row.
        View row = messages.getChildAt(1);
        assertEquals("阿木", text(row, R.id.message_sender_tv));
        assertEquals("欢迎", text(row, R.id.message_subject_tv));
        assertEquals("你好，欢迎来到设计客！有问题随时私信我。", text(row, R.id.message_content_tv));
        // Dated 45 minutes before the stub started, so a slow run shows more: drawn again now, to compare with now.
        row = messages.getAdapter().getView(1, null, messages);
        // Dates are in seconds: 2700 seconds back gives 2700 / 60 = 45, shown as 45 followed by
        // the minutes-ago suffix.
        assertEquals((System.currentTimeMillis() / 1000 - messageAdapter.getItem(0).date) / 60 + "分钟前",
                text(row, R.id.message_date_tv));
        // Emptying the adapter first makes the count of 2 prove that the pull loaded the messages
        // again.
        messageAdapter.setData(null);
        pull(messages);
        waitFor("refreshed", () -> messageAdapter.getCount() == 2);

        // swiping back and on: the notice red point now follows what is still unread (nothing)
        pager.setCurrentItem(0);
        // Paging back by swipe selects the notice tab again.
        assertFalse(main.findViewById(R.id.notice_tv).isEnabled());
        pager.setCurrentItem(1);
        // On the message tab the notice red point stays hidden, since no notice is unread.
        assertEquals(View.GONE, main.findViewById(R.id.red_point_notice).getVisibility());

        // the drawn private message was reported read, so the next visit hides the message red point
        main.updateMessageRed(true);
        waitForAnswers();
        drawer.performItemClick(null, 0, 0);
        drawer.performItemClick(null, 2, 2);
        waitFor("message red point hidden", () -> main.findViewById(R.id.red_point_message).getVisibility() == View.GONE);
        // and the drawer, asking again when the app comes back, has nothing unread to show
        assertEquals("3", badge(drawer, 2).getText());
        app.pause().resume();
        waitFor("drawer badge cleared", () -> badge(drawer, 2).getVisibility() == View.GONE);
    }

    @Test
    public void loggedOutTheMessagePageOnlyAsksToLogIn() {
        MainActivity main = launch();
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        waitFor("menu", () -> drawer.getAdapter().getCount() > 2);
        // Logged out, the message row shows no badge.
        assertEquals(View.GONE, badge(drawer, 2).getVisibility());
        drawer.performItemClick(null, 2, 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // an answer (401) would log out and open LoginActivity
        waitForAnswers();
        assertNull(shadowOf(main).getNextStartedActivity());
        NoticeMessageFragment notices = child(main.getMessageMainFragment(), NoticeMessageFragment.class);
        // The notice list stays empty without a login.
        assertEquals(0, wrapped(notices.getView().findViewById(R.id.home_listView)).getCount());
        // the private message tab's refused request ends its loading
        main.findViewById(R.id.tab_message).performClick();
        waitForAnswers();
        View messages = child(main.getMessageMainFragment(), MessageFragment.class).getView();
        assertEquals(View.GONE, messages.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void noticeAdapterQueuesDrawnUnreadNoticesAndKeepsUnconfirmedOnes() {
        // A fresh user, so the stub holds no notice 9999 or 9998 for them.
        login(signUp("读者", "123456"), "123456");
        NoticeMessageAdapter adapter = new NoticeMessageAdapter(context());
        // Notice 9999 is unread (is_read 0), 9998 is read.
        adapter.setData(Arrays.asList(notice("9999", 0), notice("9998", 1)));
        View unread = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.message_read_status).getVisibility());
        assertEquals(context().getResources().getColor(R.color.un_readed),
                ((TextView) unread.findViewById(R.id.message_content)).getCurrentTextColor());
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.message_read_status).getVisibility());
        // Drawing the same unread notice again must not queue it a second time: the count stays 1.
        adapter.getView(0, unread, null);
        assertEquals(1, adapter.getUnreadCount());

        // one network thread, so the stub's refusal (not this user's notice) arrives before the next answer
        AjaxCallback.setNetworkLimit(1);
        try {
            // Sends the queued id; the stub refuses it, as the notice is not this user's.
            adapter.markRead();
            boolean[] answered = {false};
            MessageApi.getMessageUnread(context(), new Answer<>(() -> answered[0] = true));
            waitFor("answers", () -> answered[0]);
        } finally {
            // Back to four network threads for the tests that follow.
            AjaxCallback.setNetworkLimit(4);
        }
        // The refused id stays queued, and a fresh row still shows the unread mark.
        assertEquals(1, adapter.getUnreadCount());
        assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.message_read_status).getVisibility());
    }

    @Test
    public void messageTabViewSwitchesTabsAndHidesTheChosenTabsRedPoint() {
        MessageTabView tabs = new MessageTabView(context());
        // A new tab view starts on the notice tab, whose label is disabled.
        assertFalse(tabs.findViewById(R.id.notice_tv).isEnabled());
        assertTrue(tabs.findViewById(R.id.message_tv).isEnabled());
        tabs.visibleRedPointNotice(true);
        tabs.visibleRedPointMessage(true);
        // without a listener the tab still switches
        tabs.findViewById(R.id.tab_message).performClick();
        assertTrue(tabs.findViewById(R.id.notice_tv).isEnabled());
        assertFalse(tabs.findViewById(R.id.message_tv).isEnabled());
        assertEquals(View.GONE, tabs.findViewById(R.id.red_point_message).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.red_point_notice).getVisibility());

        List<String> calls = new ArrayList<>();
        tabs.setOnTabSwitchOnclick(new ITabSwitchView.onTabSwitchOnclick() {
            @Override
            public void onLeftViewClick() {
                calls.add("left");
            }

            @Override
            public void onRightViewClick() {
                calls.add("right");
            }
        });
        tabs.findViewById(R.id.tab_notice).performClick();
        tabs.findViewById(R.id.tab_message).performClick();
        tabs.findViewById(R.id.tab_notice).performClick();
        // With a listener, each tap reports its side in order, notice as left and message as
        // right.
        assertEquals(Arrays.asList("left", "right", "left"), calls);
        assertFalse(tabs.findViewById(R.id.notice_tv).isEnabled());
        // Choosing the notice tab disables its label and hides its red point.
        assertEquals(View.GONE, tabs.findViewById(R.id.red_point_notice).getVisibility());
    }

    @Test
    public void menuAdapterShowsTheUnreadBadgeOnTheMessageRowOnly() {
        MenuAdapter adapter = new MenuAdapter(context());
        // Four menus, so rows 1 to 3 exist; the badge belongs to row 2 only.
        adapter.setMenuList(Arrays.asList(new Menu(), new Menu(), new Menu(), new Menu()));
        adapter.setMessageUnread(5);
        View row = adapter.getView(2, null, null);
        TextView badge = row.findViewById(R.id.message_count_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText());
        // the message row's view recycled for another row loses its badge
        adapter.getView(3, row, null);
        assertEquals(View.GONE, badge.getVisibility());
        // A fresh row 1 never shows the badge.
        assertEquals(View.GONE, adapter.getView(1, null, null).findViewById(R.id.message_count_tv).getVisibility());
        adapter.setMessageUnread(0);
        // An unread count of zero hides the badge on the message row too.
        assertEquals(View.GONE, adapter.getView(2, null, null).findViewById(R.id.message_count_tv).getVisibility());
    }

    /** Posts a comment on post 101 (a reply when parent is not "0") and logs out; returns its id. */
    private static String comment(Activity from, String parent) {
        // A one-slot array so the callback can hand the made comment back.
        Comment[] made = {null};
        CommentApi.postCommentByComment(from, 101, "留言" + parent, parent, new ICallback<Comment>() {
            @Override
            public void onSuccess(Comment c, Enum<?> type, AjaxStatus status) {
                made[0] = c;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Waits for the success answer; onError does nothing, so a failed post ends in waitFor's
        // timeout.
        waitFor("comment", () -> made[0] != null);
        // Logs out so the caller can log in as someone else next.
        UserAuthHandle.logout(from);
        return "" + made[0].comment_id;
    }

    /** A callback that only notes that the answer came. */
    private static class Answer<T> implements ICallback<T> {
        private final Runnable done;

        Answer(Runnable done) {
            this.done = done;
        }

        @Override
        public void onSuccess(T data, Enum<?> type, AjaxStatus status) {
            // Only success runs done; an error leaves whoever waits on it waiting.
            done.run();
        }

        @Override
        public void onError(int code, String message) {
        }
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Returns the first child fragment of the type; none at all fails with the type's
            // simple name.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static android.widget.ListAdapter wrapped(ListView list) {
        // Works only for lists with header or footer views, whose adapter is a
        // HeaderViewListAdapter; otherwise the cast throws ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static TextView badge(ListView drawer, int row) {
        // Builds a fresh row from the adapter, so the badge reflects the adapter's current count,
        // not an old drawn row.
        return drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.message_count_tv);
    }

    /** The notice list's load footer, its last row. */
    private static View footer(ListView list) {
        // For a footer position a HeaderViewListAdapter hands back the footer view itself, so its
        // visibility and text are the real footer's.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The read marks of the notice rows the list has drawn (its header and footer left out). */
    private static List<Integer> readMarks(ListView list) {
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.message_read_status);
            // Header and footer views have no read mark and are skipped by the null check.
            if (mark != null) {
                marks.add(mark.getVisibility());
            }
        }
        return marks;
    }

    private static NoteMessage notice(String id, int isRead) {
        NoteMessage n = new NoteMessage();
        n.id = id;
        n.is_read = isRead;
        // The content is made from the id, so each made notice differs.
        n.content = "通知" + id;
        return n;
    }

    /** Pulls the list down past its refresh header and lets go. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // Unlike HomeJobsTest.pull, the events go through dispatchTouchEvent, move from y 10 to y
        // 400, and nothing waits for the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }
}
