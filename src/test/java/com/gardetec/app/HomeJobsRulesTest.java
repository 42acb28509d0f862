/*
 * Tests BaseIndexAdapter and BannerFragment on their own, with hand-built posts and sliders
 * instead of the stub server's answers. The adapter tests feed one-post lists through setData, the
 * refresh and the load-more calls, then build rows with getView and read the times and the feel
 * views back. The banner test hosts the fragment in a bare FragmentActivity and commits it at once
 * so its view exists. It then drives paging and the timed advance by idling Robolectric's main
 * looper.
 */
package com.gardetec.app;

import static com.gardetec.app.HomeJobsTest.resId;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Feel;
import app.gardetec.com.manager.modle.index.Post;
import app.gardetec.com.manager.modle.index.Slider;

import com.gardetec.app.client.home.BannerFragment;
import com.gardetec.app.common.controller.BaseIndexAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The rules under the home feed and its feel sort: BaseIndexAdapter's time line and feel icon, BannerFragment's paging. */
public class HomeJobsRulesTest extends AppTestBase {

    /**
     * Builds a one-post list; feel needs at least five values in the order like, bud, ha, cao, buy
     * (fewer throw ArrayIndexOutOfBoundsException), and total is set to their sum, so totals here
     * are always consistent.
     */
    static ArrayList<Post> posts(long time, int... feel) {
        Post p = new Post();
        p.time = time;
        p.feel = new Feel();
        p.feel.like = feel[0];
        p.feel.bud = feel[1];
        p.feel.ha = feel[2];
        p.feel.cao = feel[3];
        p.feel.buy = feel[4];
        p.feel.total = feel[0] + feel[1] + feel[2] + feel[3] + feel[4];
        ArrayList<Post> posts = new ArrayList<>();
        posts.add(p);
        return posts;
    }

    @Test
    public void adapterKeepsTheTimesOfItsEnds() {
        BaseIndexAdapter adapter = new BaseIndexAdapter(context());
        // setData at 300, then a refresh at 400 and a load-more at 100: the count of 3 shows both
        // calls add rows rather than replace them.
        adapter.setData(posts(300, 0, 0, 0, 0, 0));
        adapter.setDataRefreshNoMoreData(posts(400, 0, 0, 0, 0, 0));
        adapter.setDataLoadMore(posts(100, 0, 0, 0, 0, 0));
        assertEquals(3, adapter.getCount());
        // The first time follows the newest end added by the refresh (400), the last time the
        // oldest end added by load-more (100).
        assertEquals(400, adapter.getFirstTime());
        assertEquals(100, adapter.getLastTime());
        // An empty answer keeps them, and another list's times are its own.
        adapter.setData(new ArrayList<Post>());
        new BaseIndexAdapter(context()).setData(posts(50, 0, 0, 0, 0, 0));
        assertEquals(400, adapter.getFirstTime());
        assertEquals(100, adapter.getLastTime());
    }

    /** A row's feel icon (0 when hidden); its fire box is checked from a total of 11. */
    static int feelIcon(boolean fire, int... feel) {
        BaseIndexAdapter adapter = new BaseIndexAdapter(context());
        adapter.setData(posts(100, feel));
        // A null convertView makes the adapter inflate a fresh row, so nothing is left over from
        // an earlier post.
        View row = adapter.getView(0, null, null);
        assertEquals(fire, ((CheckBox) row.findViewById(R.id.fire_cb)).isChecked());
        View icon = row.findViewById(R.id.feel_img);
        // A hidden icon reads as 0; otherwise the drawable's resource id from HomeJobsTest.resId,
        // so callers compare against R.drawable ids.
        return icon.getVisibility() == View.GONE ? 0 : resId(icon);
    }

    @Test
    public void rowShowsTheFeelWithTheMostVotesAboveFive() {
        // Like 8 and ha 8 tie, and the like icon is expected, so a tie goes to the earlier feel; 8
        // + 8 = 16 reaches 11 and checks the fire box.
        assertEquals(R.drawable.tag_zan_iamge, feelIcon(true, 8, 0, 8, 0, 0));
        // Bud 6 and buy 9 both pass five; buy's 9 is the most and its icon shows; 6 + 9 = 15
        // checks the fire box.
        assertEquals(R.drawable.tag_mai_iamge, feelIcon(true, 0, 6, 0, 0, 9));
        // Cao 6 is the only count above five and shows; 6 + 4 = 10 stays under 11, so the fire box
        // is unchecked.
        assertEquals(R.drawable.tag_cao_iamge, feelIcon(false, 0, 0, 0, 6, 4));
        // Like 5 and bud 5 are not above five, so no icon shows, while 5 + 5 + 1 = 11 still checks
        // the fire box.
        assertEquals(0, feelIcon(true, 5, 5, 1, 0, 0));
    }

    @Test
    public void recycledRowDropsTheFeelOfItsEarlierPost() {
        ArrayList<Post> two = posts(200, 8, 0, 8, 0, 0);
        two.add(posts(100, 0, 0, 0, 0, 0).get(0));
        // The second post has no feel at all, the null case the row must handle.
        two.get(1).feel = null;
        BaseIndexAdapter adapter = new BaseIndexAdapter(context());
        adapter.setData(two);
        View row = adapter.getView(0, null, null);
        // The first post's row view is reused for the second; its icon and total must be reset,
        // not kept from the post with feel.
        adapter.getView(1, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.feel_img).getVisibility());
        assertEquals("0", ((TextView) row.findViewById(R.id.feel_total_tv)).getText().toString());
    }

    static List<Slider> sliders(String... titles) {
        List<Slider> sliders = new ArrayList<>();
        for (String title : titles) {
            Slider s = new Slider();
            s.title = title;
            sliders.add(s);
        }
        return sliders;
    }

    @Test
    public void bannerWrapsAroundBothWaysAndMovesOnByItself() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerFragment banner = BannerFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commit();
        // Runs the commit now, so banner.getView() below is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        ViewPager pager = banner.getView().findViewById(R.id.home_advertise_view_pager);
        ViewGroup dots = banner.getView().findViewById(R.id.home_advertise_cursor_container);
        TextView title = banner.getView().findViewById(R.id.banner_title);

        banner.setBannerData(sliders("a", "b", "c"));
        // Lets the work the fragment posts on the main thread run before the pager is read.
        ShadowLooper.idleMainLooper();
        // Two copies: the first page jumps to the same slider in the second copy, the last to the first.
        assertEquals(6, pager.getAdapter().getCount());
        // Three sliders give six pages; the start page 3 is slider "a" in the second copy, so the
        // user can page back from the start.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(0)));
        // Page 5 is the last page, slider "c"; it lands on page 2, the same slider in the first
        // copy, with its title and its dot lit.
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("c", title.getText().toString());
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(2)));
        // Five seconds of looper time let the banner advance by itself from page 2 to page 3,
        // which is slider "a" again with dot 0 lit.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("a", title.getText().toString());
        assertEquals(R.drawable.icon_press_oval, resId(dots.getChildAt(0)));

        banner.setBannerData(sliders("only"));
        // One slider gets a single page and no dots, so there is nothing to wrap or mark.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, dots.getChildCount());
        banner.setBannerData(new ArrayList<Slider>());
        // An empty list hides the whole banner view.
        assertEquals(View.GONE, banner.getView().getVisibility());
        // An empty list ends the loop: no next page of none.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }
}
