package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import app.gardetec.com.manager.ApiEngine;
import app.gardetec.com.manager.modle.index.Post;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

/** Job 18: ApiEngine pages OkAPIs.search from the stub into an ArrayAdapter, driven by the pull view. */
public class ApiEngineTest extends AppTestBase {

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
        waitFor("page 1", () -> adapter.getCount() == 10 && !engine.isLoading());
        Post first = (Post) adapter.getItem(0);
        assertNotEquals(null, first.title);

        pull(pullView, 400, 10);
        waitFor("page 2", () -> adapter.getCount() == 20 && !engine.isLoading());
        assertNotEquals(first.id, ((Post) adapter.getItem(10)).id);

        pull(pullView, 10, 400);
        waitFor("page 1 again", () -> adapter.getCount() == 10 && !engine.isLoading());
        assertEquals(first.id, ((Post) adapter.getItem(0)).id);
    }
}
