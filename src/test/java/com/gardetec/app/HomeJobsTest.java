/*
 * End-to-end tests of the main screen against the stub server, using helpers inherited from
 * AppTestBase to launch, wait, log in and call the stub. The static helpers here reach a pager
 * page's fragment and its list, read the Post rows out of a list adapter, find the load-more
 * footer, tap drawer rows, let the drawer slide settle and fake a pull-to-refresh;
 * HomeJobsRulesTest reuses resId. Each test launches MainActivity, waits for the menu and the home
 * list, then taps through the drawer, banner, footer, arc menu and sort popup and checks what the
 * lists and pages show.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Menu;
import app.gardetec.com.manager.modle.index.Post;

import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.login.LoginActivity;
import com.gardetec.app.client.message.MessageMainFragment;
import com.gardetec.app.client.person.PersonFragment;
import com.gardetec.app.common.utils.TimeUtil;
import com.gardetec.app.detail.IndexDetailActivity;
import com.gardetec.app.web.WebViewActivity;
import com.gardetec.app.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Start, drawer and pages, home feed with banner, feel and sort, category and web pages. */
public class HomeJobsTest extends AppTestBase {

    static Fragment page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Asks the pager's adapter for the page object at position and casts it to a support
        // Fragment, so every page here must be a Fragment.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static ListView list(MainActivity main, int position) {
        // Works only for pages whose view holds R.id.home_listView; any other page gives a
        // NullPointerException.
        return page(main, position).getView().findViewById(R.id.home_listView);
    }

    static List<Post> posts(ListView list) {
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header and footer entries of the list are not Posts, so instanceof leaves them out
            // and only feed rows are returned.
            if (list.getAdapter().getItem(i) instanceof Post) {
                posts.add((Post) list.getAdapter().getItem(i));
            }
        }
        return posts;
    }

    static List<Integer> ids(ListView list) {
        return posts(list).stream().map(p -> p.id).collect(Collectors.toList());
    }

    static void waitForRows(ListView list, int rows) {
        // Waits for exactly that many posts, not at least that many, so an extra page also fails
        // the wait.
        waitFor(rows + " rows", () -> posts(list).size() == rows);
    }

    static MainActivity homeLoaded(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The count check comes first so list(main, 0) is only called once the pager has pages; a
        // loaded home page holds ten posts.
        waitFor("home list", () -> pager.getAdapter().getCount() > 0 && posts(list(main, 0)).size() == 10);
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int resId(View imageView) {
        // Robolectric's drawable shadow records the resource a drawable was created from; the view
        // must be an ImageView with a drawable loaded from a resource.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The footer that loads the next page; null once the list has no more. */
    static View footer(ListView list) {
        // The footer is the parent of the loading container; it stays in the list but is shown
        // only while more pages remain.
        View footer = (View) list.findViewById(R.id.loading_container).getParent();
        return footer.getVisibility() == View.VISIBLE ? footer : null;
    }

    static void tapRow(MainActivity main, int row) {
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        // Builds a row view for the position and clicks it, with the position also used as the id,
        // as a real tap on that row would.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
    }

    /** Lets the drawer's slide finish, as a device's frames would. */
    static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Ten rounds of 100 ms, a second of looper time in all; each round also draws the window,
        // since drawing calls computeScroll, which moves the drawer's slide on.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Pulls the list down past its header, then waits until the refresh's answer has folded the header back. */
    static void pull(ListView list) {
        // An earlier answer's finish folds the header 100 ms later: let it, so only this pull's answer can.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One gesture from y 10 to y 1000, far past the header's height, handed straight to
        // onTouchEvent.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000, 0));
        // The header must already show its loading text right at release, so the refresh really
        // started.
        assertEquals("加载中...", text(list, R.id.refresh_header_tv_state));
        waitFor("refresh", () -> {
            // Each check moves the looper on by 100 ms, so the delayed fold of the header can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return text(list, R.id.refresh_header_tv_state).equals("刷新");
        });
    }

    static int views(int postId) {
        // Reads the views count from the stub's get_post.json answer for the post; without a views
        // field m.group(1) throws IllegalStateException and the test fails.
        Matcher m = Pattern.compile("\"views\":(\\d+)").matcher(post("get_post.json", "p", "" + postId));
        m.find();
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void menuFillsDrawerAndPagerRowsOpenPagesBackClosesDrawerThenArcMenu() {
        MainActivity main = launch();
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The drawer and the pager both hold 14 entries once the menu has loaded.
        waitFor("menu", () -> drawer.getAdapter().getCount() == 14 && pager.getAdapter().getCount() == 14);
        // The blank item goes before the last, in the drawer as in the pager.
        assertEquals("", ((Menu) drawer.getAdapter().getItem(12)).getTitle());
        // Drawer row 2 moves the pager to page 2 and sets the title bar to that page's title.
        tapRow(main, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("消息", text(main, R.id.title_bar_title));
        assertTrue(page(main, 2) instanceof MessageMainFragment);
        // The last row, 13, opens the personal page, and its drawer row shows the arrow.
        tapRow(main, 13);
        assertEquals("个人中心", text(main, R.id.title_bar_title));
        assertTrue(page(main, 13) instanceof PersonFragment);
        assertEquals(View.VISIBLE, drawer.getAdapter().getView(13, null, drawer).findViewById(R.id.menu_arrow).getVisibility());

        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        View drawerView = main.findViewById(R.id.navigation_drawer);
        // A tap on the title bar opens the drawer.
        main.findViewById(R.id.title_bar_lin).performClick();
        settle(main);
        assertTrue(layout.isDrawerOpen(drawerView));
        ViewGroup arc = main.findViewById(R.id.arc_menu);
        // The first child of the arc menu opens it, which shows its shade.
        arc.getChildAt(0).performClick();
        // The first back closes the drawer and leaves the arc menu shade; only the second back
        // hides the shade, so the drawer is closed first.
        main.onBackPressed();
        settle(main);
        assertFalse(layout.isDrawerOpen(drawerView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.arc_menu_shade).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.arc_menu_shade).getVisibility());

        // The header: a way to log in, then the stored user.
        assertEquals("点击登录", text(main, R.id.drawer_name_tv));
        main.findViewById(R.id.drawer_user_container).performClick();
        // Tapping the drawer header while logged out starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String phone = signUp("抽屉用户", "secret1");
        // After a sign-up and a login, the MainActivity that follows shows the stored user's name
        // in the drawer header.
        assertEquals("抽屉用户", text(next(login(phone, "secret1"), MainActivity.class), R.id.drawer_name_tv));
    }

    @Test
    public void homeListsPostsBannerOpensSlidesRefreshAndLoadMore() {
        MainActivity main = homeLoaded(launch());
        ListView home = list(main, 0);
        Post first = posts(home).get(0);
        // The first Post row sits just after the list's header views, so its adapter position is
        // the header count.
        View row = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
        assertEquals(first.author, text(row, R.id.tv_author));
        assertEquals(TimeUtil.formatIntervalTime(first.time), text(row, R.id.tv_time));
        assertTrue(text(row, R.id.tv_category).startsWith(first.cats.get(0).name));
        assertEquals(first.getViews(), text(row, R.id.tv_views));
        assertEquals("" + first.feel.total, text(row, R.id.feel_total_tv));
        // Clicking a row starts an activity carrying the Post as the serializable extra "Post".
        row.performClick();
        assertEquals(first.id, ((Post) shadowOf(main).getNextStartedActivity().getSerializableExtra("Post")).id);

        // The banner: a dot a slider, the first lit (its paging: HomeJobsRulesTest).
        ViewPager banner = main.findViewById(R.id.home_advertise_view_pager);
        ViewGroup dots = main.findViewById(R.id.home_advertise_cursor_container);
        // The banner's adapter holds two copies of the sliders, so half its count is the number of
        // sliders.
        int sliders = banner.getAdapter().getCount() / 2;
        assertEquals(sliders, dots.getChildCount());
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(0)));

        // Each slider opens its post, counting a view on the stub, or its link.
        boolean post = false;
        boolean link = false;
        // Walks the second copy, where the banner starts, so each slider is visited once.
        for (int i = sliders; i < 2 * sliders; i++) {
            banner.setCurrentItem(i, false);
            // Lets the page change settle so the banner title shows the current slider.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            int listed = -1;
            for (Post p : posts(home)) {
                // Keeps the views count of the listed post whose title matches the banner title,
                // or -1 when none matches; the last match wins.
                listed = p.title.equals(text(main, R.id.banner_title)) ? views(p.id) : listed;
            }
            for (int c = 0; c < banner.getChildCount(); c++) {
                // The page on screen is the child whose left edge equals the pager's scroll
                // position; only that one is clicked.
                if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
                    banner.getChildAt(c).performClick();
                }
            }
            Intent opened = shadowOf(main).getNextStartedActivity();
            String screen = opened.getComponent().getClassName();
            // A post slider's count is checked only when its post is in the list, since listed
            // gives the count before the click: 7 before means 8 is awaited.
            if (screen.equals(IndexDetailActivity.class.getName()) && listed >= 0) {
                int id = opened.getIntExtra("id", 0);
                int counted = listed + 1;
                waitFor("view counted", () -> views(id) == counted);
                post = true;
            } else if (screen.equals(WebViewActivity.class.getName())) {
                // Sets up the web activity from the started intent; its url must point at the stub
                // and be what its WebView last loaded.
                WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
                String url = opened.getStringExtra("url");
                assertTrue(url.startsWith(API));
                assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
                link = true;
            }
        }
        // The stub's sliders must include at least one post and at least one link.
        assertTrue(post && link);

        // Load more asks for what is older than the last row, until there is no more.
        for (int rows = 20; footer(home) != null; rows += 10) {
            footer(home).performClick();
            waitForRows(home, rows);
        }
        List<Post> all = posts(home);
        for (int i = 1; i < all.size(); i++) {
            // Strictly falling times show each page is older than the last row and that no post is
            // listed twice.
            assertTrue(all.get(i).time < all.get(i - 1).time);
        }
        // A pull asks for what is newer than the first row: nothing, so the whole list stays.
        pull(home);
        // The refresh finds nothing newer, so no row is lost or doubled and the footer stays
        // hidden.
        assertEquals(all.size(), posts(home).size());
        assertNull(footer(home));
    }

    @Test
    public void failedLoadShowsReloadWhoseTapLoadsAgain() {
        String url = IndexApi.indexUrl;
        // indexUrl is a static field, so a missing file makes the first home load fail here, and
        // finally puts it back for the tests that follow.
        IndexApi.indexUrl = API + "/missing.json";
        try {
            MainActivity main = launch();
            ViewPager pager = main.findViewById(R.id.view_pager);
            waitFor("menu", () -> pager.getAdapter().getCount() > 0);
            View reload = page(main, 0).getView().findViewById(R.id.empty_container);
            waitFor("reload view", () -> reload.getVisibility() == View.VISIBLE);
            // The url is set back before the tap, so the retry reaches the real list and fills ten
            // rows.
            IndexApi.indexUrl = url;
            reload.findViewById(R.id.reload_view).performClick();
            waitForRows(list(main, 0), 10);
            assertEquals(View.GONE, reload.getVisibility());
        } finally {
            IndexApi.indexUrl = url;
        }
    }

    @Test
    public void feelAndSortListThatFeelInOrderUntilPageZeroOrANewStart() {
        // The controller is kept so a new intent can be sent to this same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        MainActivity main = homeLoaded(menuShown(controller.setup().get()));
        // Page 0 comes back as a new page after a far one: its own banner follows the mode.
        tapRow(main, 13);
        tapRow(main, 0);
        homeLoaded(main);
        // Waits for the requests still out, so a late answer cannot change the list read as plain
        // below.
        waitForAnswers();
        ListView home = list(main, 0);
        // The home list's ids in the default order, to compare with after leaving feel mode.
        List<Integer> plain = ids(home);
        ViewGroup arc = main.findViewById(R.id.arc_menu);
        View banner = page(main, 0).getView().findViewById(R.id.banner_container);
        View sort = main.findViewById(R.id.sort_container);

        // Items are added last to first: the last child is the first feel, like.
        arc.getChildAt(0).performClick();
        // After the arc menu opens, its last child picks the like feel; the sort bar then shows.
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, sort.getVisibility());
        waitForRows(home, 10);
        sort.performClick();
        // Picking menu_0 in the popup sets the sort and its label, and reloads a first page of
        // ten.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_0).performClick();
        assertEquals("最热", text(main, R.id.sort_tx));
        waitForRows(home, 10);
        // In feel mode the home list's banner is hidden.
        assertEquals(View.GONE, banner.getVisibility());
        // A page that fails (no server) is asked for again, not skipped; the last page ends the list.
        String url = IndexApi.URL_FEEL_SORT;
        IndexApi.URL_FEEL_SORT = "http://127.0.0.1:1/get_posts.json?feel=%s&sort=%s&paged=%d";
        try {
            footer(home).performClick();
            waitForAnswers();
        } finally {
            IndexApi.URL_FEEL_SORT = url;
        }
        // The failed request did not move the page on, so this tap fetches the stub's page 2 and
        // rows 10 to 20 match it.
        footer(home).performClick();
        waitForRows(home, 20);
        assertEquals(SearchJobsTest.stub("feel", "like", "sort", "views", "paged", "2"), ids(home).subList(10, 20));
        footer(home).performClick();
        // The last page brings 8 rows, 28 in all, and the footer is then hidden.
        waitForRows(home, 28);
        assertNull(footer(home));
        List<Post> sorted = posts(home);
        for (int i = 0; i < sorted.size(); i++) {
            assertTrue(sorted.get(i).feel.like > 0);
            // Every listed post has a like count above zero, and views, parsed from strings, never
            // rise down the list.
            assertTrue(i == 0 || Integer.parseInt(sorted.get(i).views) <= Integer.parseInt(sorted.get(i - 1).views));
        }

        // A new intent to the activity goes back to the plain home list: same ids, banner shown,
        // sort bar hidden.
        controller.newIntent(new Intent(main, MainActivity.class));
        waitForRows(home, 10);
        assertEquals(plain, ids(home));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, sort.getVisibility());

        arc.getChildAt(0).performClick();
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        waitForRows(home, 10);
        // Tapping drawer row 0 also leaves feel mode and brings back the plain list and the
        // banner.
        tapRow(main, 0);
        waitForRows(home, 10);
        assertEquals(plain, ids(home));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A new start lists a feel in the default order, not in the sort of the start before.
        MainActivity again = homeLoaded(launch());
        ListView list = list(again, 0);
        ViewGroup arcAgain = again.findViewById(R.id.arc_menu);
        arcAgain.getChildAt(0).performClick();
        arcAgain.getChildAt(arcAgain.getChildCount() - 1).performClick();
        waitForRows(list, 10);
        List<Integer> newest = SearchJobsTest.stub("feel", "like", "sort", "", "paged", "1");
        // The default and views orders differ on page 1, so the equality below shows the default
        // order was asked for.
        assertNotEquals(SearchJobsTest.stub("feel", "like", "sort", "views", "paged", "1"), newest);
        assertEquals(newest, ids(list));
    }

    @Test
    public void categoryRowsListTheirCategorysPosts() {
        MainActivity main = homeLoaded(launch());
        // Drawer rows 4 to 9 are category pages; each title bar shows its category's name.
        for (int row = 4; row <= 9; row++) {
            tapRow(main, row);
            String category = text(main, R.id.title_bar_title);
            ListView list = list(main, row);
            waitFor(category, () -> !posts(list).isEmpty());
            for (Post p : posts(list)) {
                // Every post listed must carry that category among its cats; the name is the
                // message when it fails.
                assertTrue(category, p.cats.stream().anyMatch(c -> c.name.equals(category)));
            }
            // Fewer than a page: nothing more to load.
            assertNull(footer(list));
        }
        // Back on the first category, a pull asks for what is newer than its own first row: nothing.
        tapRow(main, 4);
        ListView first = list(main, 4);
        List<Integer> listed = ids(first);
        // Pulling the first category's list keeps the same ids in the same order.
        pull(first);
        assertEquals(listed, ids(first));
    }

    @Test
    public void webRowsLoadTheirPages() {
        MainActivity main = homeLoaded(launch());
        List<String> urls = new ArrayList<>();
        // Rows 3, 10, 11 and 12 are web pages; each must load an http url not loaded by an earlier
        // row.
        for (int row : new int[] {3, 10, 11, 12}) {
            tapRow(main, row);
            assertTrue(page(main, row) instanceof WebViewFragment);
            String url = shadowOf((WebView) page(main, row).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url.startsWith("http") && !urls.contains(url));
            urls.add(url);
        }
    }
}
