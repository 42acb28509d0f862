package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Cat;
import app.gardetec.com.manager.modle.index.Post;

import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.home.HomeFragment;
import com.gardetec.app.client.home.MainActivity;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1–5: start, drawer and pages, home feed with banner, feel and sort, category and web pages. */
public class HomeJobsTest extends AppTestBase {

    static Fragment page(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    static ListView list(MainActivity main, int position) {
        return page(main, position).getView().findViewById(R.id.home_listView);
    }

    static List<Post> posts(ListView list) {
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Post) {
                posts.add((Post) list.getAdapter().getItem(i));
            }
        }
        return posts;
    }

    static void waitForRows(ListView list, int rows) {
        waitFor(rows + " rows", () -> posts(list).size() == rows);
    }

    static MainActivity homeLoaded(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        waitFor("home list", () -> pager.getAdapter().getCount() > 0 && posts(list(main, 0)).size() == 10);
        return main;
    }

    static ActivityController<MainActivity> controller() {
        return Robolectric.buildActivity(MainActivity.class,
                context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    /** The footer's tap that loads the next page; null once the list has no more. */
    static View footer(ListView list) {
        View footer = (View) list.findViewById(R.id.loading_container).getParent();
        return footer.getVisibility() == View.VISIBLE ? footer : null;
    }

    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    static int resId(View imageView) {
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static ListView drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_menu_list);
    }

    static void tapRow(MainActivity main, int row) {
        ListView drawer = drawer(main);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
    }

    /** Lets the drawer's slide finish, as the frames of a device would. */
    static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static int views(int postId) {
        Matcher m = Pattern.compile("\"views\":(\\d+)").matcher(post("get_post.json", "p", "" + postId));
        m.find();
        return Integer.parseInt(m.group(1));
    }

    /** The banner page now shown (set without animation). */
    static View shownSlide(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no slide shown");
    }

    @Test
    public void job1_menuFillsDrawerAndPagerRowsOpenPagesBackClosesDrawerThenArcMenu() {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        waitFor("menu", () -> drawer(main).getAdapter().getCount() == 14 && pager.getAdapter().getCount() == 14);
        // The blank item goes before the last, in the drawer as in the pager.
        assertEquals("", ((app.gardetec.com.manager.modle.index.Menu) drawer(main).getAdapter().getItem(12)).getTitle());
        TextView title = main.findViewById(R.id.title_bar_title);
        tapRow(main, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("消息", title.getText().toString());
        assertTrue(page(main, 2) instanceof MessageMainFragment);
        tapRow(main, 13);
        assertEquals("个人中心", title.getText().toString());
        assertTrue(page(main, 13) instanceof PersonFragment);
        View arrow = drawer(main).getAdapter().getView(13, null, drawer(main)).findViewById(R.id.menu_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        View drawerView = main.findViewById(R.id.navigation_drawer);
        main.findViewById(R.id.title_bar_lin).performClick();
        settle(main);
        assertTrue(drawerLayout.isDrawerOpen(drawerView));
        ViewGroup arc = main.findViewById(R.id.arc_menu);
        arc.getChildAt(0).performClick();
        main.onBackPressed();
        settle(main);
        assertFalse(drawerLayout.isDrawerOpen(drawerView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.arc_menu_shade).getVisibility());
        main.onBackPressed();
        assertFalse(((com.capricorn.ArcMenu) arc).isOpen());
        assertEquals(View.GONE, main.findViewById(R.id.arc_menu_shade).getVisibility());

        // The header: a way to log in, then the stored user.
        TextView name = main.findViewById(R.id.drawer_name_tv);
        assertEquals("点击登录", name.getText().toString());
        main.findViewById(R.id.drawer_user_container).performClick();
        assertEquals(com.gardetec.app.client.login.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String phone = signUp("抽屉用户", "secret1");
        MainActivity home = next(login(phone, "secret1"), MainActivity.class);
        assertEquals("抽屉用户", ((TextView) home.findViewById(R.id.drawer_name_tv)).getText().toString());
    }

    @Test
    public void job2_homeListsPostsBannerOpensSlidesRefreshAndLoadMore() {
        MainActivity main = homeLoaded(controller());
        ListView home = list(main, 0);
        Post first = posts(home).get(0);
        View row = home.getAdapter().getView(home.getHeaderViewsCount(), null, home);
        assertEquals(first.author, ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
        assertEquals(TimeUtil.formatIntervalTime(first.time), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(first.cats.get(0).name, ((TextView) row.findViewById(R.id.tv_category)).getText().toString().split("\\|")[0]);
        assertEquals(first.getViews(), ((TextView) row.findViewById(R.id.tv_views)).getText().toString());
        assertEquals("" + first.feel.total, ((TextView) row.findViewById(R.id.feel_total_tv)).getText().toString());
        assertFalse(first.author.isEmpty());
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(first.id, ((Post) detail.getSerializableExtra("Post")).id);

        // The banner: a dot a slider, the first one shown, then the next by itself.
        ViewPager banner = main.findViewById(R.id.home_advertise_view_pager);
        ViewGroup dots = main.findViewById(R.id.home_advertise_cursor_container);
        TextView bannerTitle = main.findViewById(R.id.banner_title);
        int sliders = banner.getAdapter().getCount() / 2;
        assertEquals(sliders, dots.getChildCount());
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(0)));
        String shown = bannerTitle.getText().toString();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(1)));
        assertFalse(shown.equals(bannerTitle.getText().toString()));

        // Each slider opens its post (counting a view on the stub) or its link.
        boolean post = false;
        boolean link = false;
        for (int i = sliders; i < 2 * sliders; i++) {
            banner.setCurrentItem(i, false);
            int before = 0;
            for (Post p : posts(home)) {
                before = p.title.equals(bannerTitle.getText().toString()) ? views(p.id) : before;
            }
            shownSlide(banner).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (opened.getComponent().getClassName().equals(IndexDetailActivity.class.getName()) && before > 0) {
                int id = opened.getIntExtra("id", 0);
                int counted = before + 1;
                waitFor("view counted", () -> views(id) == counted);
                post = true;
            } else if (opened.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
                WebView view = web.findViewById(R.id.web_view);
                assertEquals(opened.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
                assertTrue(opened.getStringExtra("url").startsWith(API));
                link = true;
            }
        }
        assertTrue(post && link);

        // Load more asks for what is older than the last row, until there is no more.
        int rows = 10;
        while (footer(home) != null) {
            footer(home).performClick();
            waitForRows(home, rows += 10);
        }
        List<Post> all = posts(home);
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i).time < all.get(i - 1).time);
        }
        // Refresh asks for what is newer than the first row: nothing, so the list stays whole.
        pullDown(home);
        TextView state = home.findViewById(R.id.refresh_header_tv_state);
        assertEquals("加载中...", state.getText().toString());
        waitFor("refresh", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return state.getText().toString().equals("刷新");
        });
        assertEquals(all.size(), posts(home).size());
        assertEquals(null, footer(home));
    }

    @Test
    public void job2_failedLoadShowsReloadWhoseTapLoadsAgain() {
        String url = IndexApi.indexUrl;
        IndexApi.indexUrl = API + "/missing.json";
        try {
            MainActivity main = launch();
            ViewPager pager = main.findViewById(R.id.view_pager);
            waitFor("menu", () -> pager.getAdapter().getCount() > 0);
            View reload = page(main, 0).getView().findViewById(R.id.empty_container);
            waitFor("reload view", () -> reload.getVisibility() == View.VISIBLE);
            IndexApi.indexUrl = url;
            reload.findViewById(R.id.reload_view).performClick();
            waitForRows(list(main, 0), 10);
            assertEquals(View.GONE, reload.getVisibility());
        } finally {
            IndexApi.indexUrl = url;
        }
    }

    @Test
    public void job3_feelAndSortListThatFeelInOrderUntilPageZeroOrANewStart() {
        ActivityController<MainActivity> controller = controller();
        MainActivity main = homeLoaded(controller);
        ListView home = list(main, 0);
        List<Post> plain = posts(home);
        ViewGroup arc = main.findViewById(R.id.arc_menu);
        View banner = main.findViewById(R.id.banner_container);
        View sort = main.findViewById(R.id.sort_container);

        arc.getChildAt(0).performClick();
        // Items are added last to first: the last child is the first feel, like.
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, sort.getVisibility());
        waitForRows(home, 10);
        sort.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_0).performClick();
        assertEquals("最热", ((TextView) main.findViewById(R.id.sort_tx)).getText().toString());
        waitForRows(home, 10);
        assertEquals(View.GONE, banner.getVisibility());
        footer(home).performClick();
        waitForRows(home, 20);
        List<Post> sorted = posts(home);
        for (int i = 0; i < sorted.size(); i++) {
            assertTrue(sorted.get(i).feel.like > 0);
            assertTrue(i == 0 || Integer.parseInt(sorted.get(i).views) <= Integer.parseInt(sorted.get(i - 1).views));
        }

        controller.newIntent(new Intent(main, MainActivity.class));
        waitForRows(home, 10);
        assertEquals(ids(plain), ids(posts(home)));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, sort.getVisibility());

        arc.getChildAt(0).performClick();
        arc.getChildAt(arc.getChildCount() - 1).performClick();
        waitForRows(home, 10);
        tapRow(main, 0);
        waitForRows(home, 10);
        assertEquals(ids(plain), ids(posts(home)));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post p : posts) {
            ids.add(p.id);
        }
        return ids;
    }

    @Test
    public void job4_categoryRowsListTheirCategorysPosts() {
        MainActivity main = homeLoaded(controller());
        for (int row = 4; row <= 9; row++) {
            tapRow(main, row);
            String category = ((TextView) main.findViewById(R.id.title_bar_title)).getText().toString();
            ListView list = list(main, row);
            waitFor(category, () -> !posts(list).isEmpty());
            for (Post p : posts(list)) {
                List<String> names = new ArrayList<>();
                for (Cat c : p.cats) {
                    names.add(c.name);
                }
                assertTrue(category + " " + names, names.contains(category));
            }
            // Fewer than a page: no more to load.
            assertEquals(null, footer(list));
        }
    }

    @Test
    public void job5_webRowsLoadTheirPages() {
        MainActivity main = homeLoaded(controller());
        List<String> urls = new ArrayList<>();
        for (int row : new int[] {3, 10, 11, 12}) {
            tapRow(main, row);
            assertEquals(row, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
            assertTrue(page(main, row) instanceof WebViewFragment);
            String url = shadowOf((WebView) page(main, row).getView().findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url.startsWith("http") && !urls.contains(url));
            urls.add(url);
        }
    }
}
