/*
 * Exercises search, its results list and the discover page's tag lists under Robolectric,
 * comparing what each list shows with what the stub server answers for the same get_posts.json
 * parameters. The helpers unwrap the HeaderViewListAdapter, so counts and items skip header and
 * footer rows, read post ids from a list and from the stub, and tap the last row, the load footer,
 * to page on. Two tests point a static IndexApi URL at an unreachable port for one step and
 * restore it in finally, so later steps and tests use the stub again.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Post;

import com.gardetec.app.apimanager.api.IndexApi;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.discover.DiscoverFragment;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.index.IndexListActivity;
import com.gardetec.app.client.search.KeyValue;
import com.gardetec.app.client.search.SearchActivity;
import com.gardetec.app.client.search.SearchDataHelp;
import com.gardetec.app.client.search.SearchResultActivity;
import com.gardetec.app.client.search.SortChoseActivity;
import com.gardetec.app.detail.IndexDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search, and discover with the tag list, against the stub server. */
public class SearchJobsTest extends AppTestBase {

    /** The wrapped adapter of a list with header and footer rows. */
    static ListAdapter inner(ListView list) {
        // ListView wraps its adapter only when it has header or footer rows, so this cast needs at
        // least one.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static List<Integer> shown(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Ids in row order, so comparing with stub checks order as well as content.
        for (int i = 0; i < inner(list).getCount(); i++) ids.add(((Post) inner(list).getItem(i)).id);
        return ids;
    }

    /** The ids of the posts the stub answers for these get_posts.json parameters. */
    static List<Integer> stub(String... form) {
        List<Integer> ids = new ArrayList<>();
        // The stub's raw answer, parsed the same way whatever parameters are sent.
        JsonObject answer = JsonParser.parseString(post("get_posts.json", form)).getAsJsonObject();
        for (JsonElement p : answer.getAsJsonArray("posts")) ids.add(p.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    /** The list fragment's load footer (the last row), whose tap loads the next page. */
    static View footer(ListView list) {
        // getView on the last position returns the footer view the list holds, so a click on it is
        // the user's tap.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static void loadMore(ListView list, int rows) {
        footer(list).performClick();
        // Waits for the exact count, so a page added twice would time out instead of passing.
        waitFor(rows + " rows", () -> inner(list).getCount() == rows);
    }

    static String title(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFromMainListsTheStubsMatchesInTheChosenOrder() {
        MainActivity main = launch();
        main.findViewById(R.id.search_view).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        type(search, R.id.search_et, "界面");
        ViewGroup cats = view(search, R.id.cat_container);
        cats.getChildAt(6).performClick();
        // The bottom line under a category shows which one is chosen.
        assertEquals(View.VISIBLE, ((ViewGroup) view(search, R.id.cat_container)).getChildAt(6)
                .findViewById(R.id.bottom_line).getVisibility());

        // 最热 is chosen; a second visit left by its back button keeps it.
        search.findViewById(R.id.sort_tv).performClick();
        Intent asked = shadowOf(search).getNextStartedActivity();
        SortChoseActivity sort = Robolectric.buildActivity(SortChoseActivity.class, asked).setup().get();
        ListView sorts = view(sort, R.id.list_view);
        // Position 1 in the sort list is 最热, which sends sort=views.
        sorts.performItemClick(null, 1, 1);
        assertTrue(sort.isFinishing());
        // The chooser's result goes back through the search screen's own request to update the
        // label.
        shadowOf(search).receiveResult(asked, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals("最热", title(search, R.id.sort_tv));
        search.findViewById(R.id.sort_tv).performClick();
        asked = shadowOf(search).getNextStartedActivity();
        sort = Robolectric.buildActivity(SortChoseActivity.class, asked).setup().get();
        sort.findViewById(R.id.back_area).performClick();
        // Leaving by the back area returns RESULT_CANCELED, which keeps the earlier choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sort).getResultCode());
        shadowOf(search).receiveResult(asked, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals("最热", title(search, R.id.sort_tv));

        search.findViewById(R.id.search_done).performClick();
        SearchResultActivity result = next(search, SearchResultActivity.class);
        ListView list = view(result, R.id.index_listView);
        waitFor("results", () -> inner(list).getCount() > 0);
        // The title joins the quoted keyword, category name and sort name with middle dots.
        assertEquals("“界面”·交互·最热", title(result, R.id.search_title_tv));
        // Category child 6 sends cat 26823, and 最热 sends sort views; the rows must match the
        // stub's first page in order.
        assertEquals(stub("s", "界面", "cat", "26823", "sort", "views", "paged", "1"), shown(list));
        assertEquals(3, shown(list).size());

        // The first post sits after the header rows, so its position is getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(IndexDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shown(list).get(0).intValue(), ((Post) detail.getSerializableExtra("Post")).id);
    }

    @Test
    public void resultsPageOnWhileTotalPagesExceedsTheCurrentPage() {
        // An empty keyword searches all 30 posts: three pages, then the footer goes.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_done).performClick();
        SearchResultActivity result = next(search, SearchResultActivity.class);
        ListView list = view(result, R.id.index_listView);
        // Pages hold ten posts each, so page one gives ten rows.
        waitFor("page 1", () -> inner(list).getCount() == 10);
        assertEquals("全部·最新", title(result, R.id.search_title_tv));
        // A page that fails (no server) is offered again, not skipped.
        String url = IndexApi.URL_SEARCH;
        // Nothing listens on port 1, so the next page's request fails at once.
        IndexApi.URL_SEARCH = "http://127.0.0.1:1/get_posts.json";
        try {
            footer(list).performClick();
            waitForAnswers();
        } finally {
            IndexApi.URL_SEARCH = url;
        }
        // The footer stays enabled after the failure, so page two can be asked for again.
        assertTrue(footer(list).isEnabled());
        loadMore(list, 20);
        loadMore(list, 30);
        // Rows 20 to 29 must be the stub's page 3 in order.
        assertEquals(stub("s", "", "cat", "", "sort", "", "paged", "3").subList(0, 10), shown(list).subList(20, 30));
        // With page three of three shown, the footer hides.
        assertEquals(View.GONE, footer(list).getVisibility());
        // A pull reloads the first page, and paging starts again.
        HomeJobsTest.pull(list);
        assertEquals(stub("s", "", "cat", "", "sort", "", "paged", "1"), shown(list));
        assertEquals(View.VISIBLE, footer(list).getVisibility());

        // One page only (total_pages == current_page): no footer from the start.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((ViewGroup) view(search, R.id.cat_container)).getChildAt(1).performClick();
        search.findViewById(R.id.search_done).performClick();
        ListView one = view(next(search, SearchResultActivity.class), R.id.index_listView);
        waitFor("one page", () -> inner(one).getCount() == 5);
        assertEquals(View.GONE, footer(one).getVisibility());
    }

    @Test
    public void searchPairsEachTitleWithItsValue() {
        List<String> sorts = new ArrayList<>();
        for (KeyValue kv : SearchDataHelp.getSortData()) sorts.add(kv.key + "=" + kv.value);
        // Each sort title pairs with the value it sends; 最新 sends an empty sort.
        assertEquals(List.of("最新=", "最热=views", "热议=hot", "随机=rand"), sorts);
        // Each category title names the category whose id it sends.
        for (KeyValue kv : SearchDataHelp.getCatData().subList(1, 7)) {
            JsonObject answer = JsonParser.parseString(post("get_posts.json", "s", "", "cat", kv.value))
                    .getAsJsonObject();
            for (JsonElement p : answer.getAsJsonArray("posts")) {
                // Every returned post must list this exact id and name pair among its categories.
                assertTrue(kv.key, p.getAsJsonObject().get("cats").toString()
                        .contains("{\"id\":" + kv.value + ",\"name\":\"" + kv.key + "\"}"));
            }
        }
    }

    @Test
    public void discoverListsTagGroupsAndATagOpensItsPosts() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // DiscoverFragment is hosted on a bare BaseActivity, not the main screen.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DiscoverFragment.newInstance()).commit();
        // Runs the commit now so the fragment's views exist before they are looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        ListView groups = view(host, R.id.discover_listview);
        waitFor("tag groups", () -> inner(groups).getCount() == 2);
        View row = inner(groups).getView(0, null, groups);
        assertEquals("热门标签", ((TextView) row.findViewById(R.id.discover_group_name)).getText().toString());

        // Pull to refresh asks again: new groups replace the old.
        Object first = inner(groups).getItem(0);
        long t = SystemClock.uptimeMillis();
        // A press at y 10 dragged to y 600 and released is a downward pull that starts a refresh.
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        // Compares identity, so the same data parsed again into new objects still counts as a
        // refresh.
        waitFor("refresh", () -> inner(groups).getItem(0) != first);

        host.findViewById(R.id.search_container).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // 原创 (tag 9) has twelve posts: a page of ten, then two more.
        ViewGroup tags = row.findViewById(R.id.discover_tag_container);
        // Child 4 of the first group is 原创, tag 9, with twelve posts.
        tags.getChildAt(4).performClick();
        IndexListActivity tag = next(host, IndexListActivity.class);
        assertEquals("原创", title(tag, R.id.bar_title_tv));
        ListView list = view(tag, R.id.index_listView);
        waitFor("tag posts", () -> inner(list).getCount() == 10);
        assertEquals(stub("tag_id", "9", "last_time", "0"), shown(list));
        // With no server, a pull still ends and the footer stays ready for the page.
        String url = IndexApi.URL_TAG;
        // URL_TAG ends in "tag_id=", so the tag id is appended to this unreachable address.
        IndexApi.URL_TAG = "http://127.0.0.1:1/get_posts.json?tag_id=";
        try {
            HomeJobsTest.pull(list);
            footer(list).performClick();
            waitForAnswers();
        } finally {
            IndexApi.URL_TAG = url;
        }
        // The failed pull and page leave the footer enabled for a retry.
        assertTrue(footer(list).isEnabled());
        loadMore(list, 12);
        assertEquals(View.GONE, footer(list).getVisibility());
        // A pull asks for what is newer than the first row: nothing, so all twelve stay.
        List<Integer> twelve = shown(list);
        // The pull asks only for posts newer than the first row; an empty answer leaves all twelve
        // rows and the hidden footer as they are.
        HomeJobsTest.pull(list);
        assertEquals(twelve, shown(list));
        assertEquals(View.GONE, footer(list).getVisibility());
    }
}
