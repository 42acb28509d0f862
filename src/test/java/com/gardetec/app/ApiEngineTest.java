/*
 * Robolectric tests exercise the app's network layer against the stub server. The first two tests
 * cover ApiEngine loading search pages into an ArrayAdapter, driven by touch drags on a
 * PullToRefreshBase or by direct loadMore and refresh calls. The third covers ApiLoader's register
 * call and JsonProcessor's date parsing. Each test starts a request, then waitFor runs the main
 * looper until the adapter count and isLoading show that the answer was handled.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import app.gardetec.com.manager.ApiEngine;
import app.gardetec.com.manager.ApiLoader;
import app.gardetec.com.manager.JsonProcessor;
import app.gardetec.com.manager.modle.index.Post;
import app.gardetec.com.manager.modle.user.User;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubserver.StubServer;

/** ApiEngine pages OkAPIs.search from the stub into an ArrayAdapter, driven by the pull view. */
public class ApiEngineTest extends AppTestBase {

    /**
     * Sends a DOWN at fromY and an UP at toY 100 ms later. In the tests, a drag from 400 to 10
     * (finger moving up) loads the next page, and one from 10 to 400 refreshes.
     */
    private static void pull(PullToRefreshBase view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void loadsPagesRefreshesAndLoadsMoreThroughThePullView() {
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(context(), android.R.layout.simple_list_item_1);
        PullToRefreshBase pullView = new PullToRefreshBase(context());
        ApiEngine engine = new ApiEngine.Builder("search", Post.class).putParam("s", "")
                .setPaging(true).setAdapter(adapter).setPullToRefreshView(pullView).execute();
        // Checking isLoading as well as the count makes sure the engine is idle before the first
        // drag, so the drag is not dropped as a second load.
        waitFor("page 1", () -> adapter.getCount() == 10 && !engine.isLoading());
        Post first = (Post) adapter.getItem(0);
        assertNotEquals(null, first.title);

        pull(pullView, 400, 10);
        waitFor("page 2", () -> adapter.getCount() == 20 && !engine.isLoading());
        // Page 2 is appended after page 1, so row 10 is its first post and must differ from page
        // 1's first.
        assertNotEquals(first.id, ((Post) adapter.getItem(10)).id);

        pull(pullView, 10, 400);
        waitFor("page 1 again", () -> adapter.getCount() == 10 && !engine.isLoading());
        // Refresh replaces the rows rather than appending: the count drops back to 10 and row 0 is
        // page 1's first post again.
        assertEquals(first.id, ((Post) adapter.getItem(0)).id);
    }

    @Test
    public void pagingAloneIsSentAndForcedLoadsGoOutWhileOneIsLoading() throws InterruptedException {
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(context(), android.R.layout.simple_list_item_1);
        ApiEngine engine = new ApiEngine.Builder("search", Post.class).setPaging(true).setAdapter(adapter).execute();
        waitFor("page 1", () -> adapter.getCount() == 10);
        Post first = (Post) adapter.getItem(0);

        // The unforced call starts page 2, and the forced one goes out even though page 2 is still
        // loading, so both answers arrive and the count reaches 30.
        engine.loadMore(false);
        engine.loadMore(true);
        waitFor("pages 2 and 3", () -> adapter.getCount() == 30 && !engine.isLoading());

        // Page 4's (empty) answer is queued, not yet handled, when the refresh is asked for.
        engine.loadMore(false);
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        // The loop above exits once the main looper is no longer idle, meaning page 4's answer is
        // already posted. The refresh must still end with page 1 alone, so that late answer must
        // neither add rows nor clear them.
        engine.refresh();
        waitFor("page 1 again", () -> adapter.getCount() == 10 && !engine.isLoading());
        assertEquals(first.id, ((Post) adapter.getItem(0)).id);
    }

    @Test
    public void registerSignsUpAndUtcTimesParseAsUtc() {
        String phone = newPhone();
        post("send_sms.json", "phone", phone);
        Map<String, Object> form = new HashMap<>();
        form.put("username", phone);
        form.put("pass", "abc123");
        // lastCode reads the code the stub created for this phone when send_sms.json was posted.
        form.put("vcode", StubServer.lastCode(phone));
        // A one-slot array lets the anonymous callback hand its result back to the test.
        User[] answer = new User[1];
        ApiLoader.newAPI(User.class).register(form, new Callback<User>() {
            public void success(User user, Response response) { answer[0] = user; }
            public void failure(RetrofitError error) { fail(error.getMessage()); }
        });
        waitFor("register", () -> answer[0] != null);
        // errcode 0 marks success, and data.login echoes the phone sent as username.
        assertEquals(0, answer[0].errcode);
        assertEquals(phone, answer[0].data.login);

        TimeZone local = TimeZone.getDefault();
        // The default zone is set to one with a nonzero offset, so a parser that ignored the
        // trailing Z and read the time as local would give a different instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            JsonObject json = new JsonObject();
            json.addProperty("t", "2015-06-01T10:00:00.000Z");
            assertEquals(1433152800000L, JsonProcessor.getJson2Date(json, "t").getTime());
        } finally {
            // Restored in finally so later tests see the original default zone even if the
            // assertion fails.
            TimeZone.setDefault(local);
        }
    }
}
