/*
 * Tests the app's custom widgets one at a time, each placed by host() as the whole content of a
 * bare FragmentActivity from plain(), so no app screen is involved. drag() feeds a down, ten
 * evenly spaced moves and an up straight into the view. idle() then advances the paused main
 * looper by 700 ms, so posted scrolls, flings and layout passes finish before the checks. The
 * helpers are static and keep no state. Each test builds the widget with plain(), sets its
 * adapters and listeners, hosts it and then acts on it; frame() reads back what a CropImageView
 * drew.
 */
package com.gardetec.app.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardetec.app.AppTestBase;
import com.gardetec.app.R;
import com.gardetec.app.client.app.MainBarActivity;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.gardetec.app.client.login.LoginActivity;
import com.gardetec.app.view.RefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The controls' paths that no other test takes, each in a plain host activity. */
public class ControlsJobsTest extends AppTestBase {

    /**
     * The content must have been made with a FragmentActivity as its context, as plain() gives;
     * otherwise the cast fails. Setting it as content and then idling lets the first measure and
     * layout run, so children and sizes exist when the test reads them.
     */
    static FragmentActivity host(View content) {
        FragmentActivity host = (FragmentActivity) content.getContext();
        host.setContentView(content);
        idle();
        return host;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views placed in it
     * are attached and laid out.
     */
    static FragmentActivity plain() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The paused main looper runs nothing until told to; 700 ms of clock covers the scroll and
     * fling animations that the drags start.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /**
     * Touches go to v itself, in its own coordinates, 10 ms apart, so the gesture lasts 110 ms.
     * Example: drag(list, 100, 120, 100, 10) moves y through 109, 98 and on down to 10 while x
     * stays at 100: an upward swipe that scrolls toward the list's end.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void refreshListViewLoadsMoreAtTheEndOnlyOnWifiAndOnceUntilFinished() {
        RefreshListView list = new RefreshListView(plain());
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setNeedAutoLoadMore(true);
        // calls[0] counts refresh callbacks and calls[1] load-more callbacks; the array lets the
        // anonymous listener change them.
        int[] calls = new int[2];
        list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefreshing() { calls[0]++; }
            public void onLoadMore() { calls[1]++; }
        });
        host(list);
        // Robolectric's network is mobile: scrolling at the end loads nothing.
        drag(list, 100, 120, 100, 10);
        assertEquals(0, calls[1]);

        ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here the shadow reports an active, connected wifi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        drag(list, 100, 120, 100, 10);
        // This second swipe reaches the end while the first load is still open, so the count stays
        // at one.
        drag(list, 100, 120, 100, 10);
        assertEquals(1, calls[1]);
        // Finishing the refresh allows the next swipe to count a second load; no swipe in this
        // test triggers onRefreshing.
        list.setRefreshFinish();
        drag(list, 100, 120, 100, 10);
        assertEquals(Arrays.asList(0, 2), Arrays.asList(calls[0], calls[1]));
    }

    @Test
    public void titleBarsSitAboveTheContentAndWork() {
        SimpleBarActivity simple = Robolectric.buildActivity(SimpleBarActivity.class).setup().get();
        int[] bar = new int[2], content = new int[2];
        simple.getTitleBar().getBarView().getLocationInWindow(bar);
        simple.findViewById(android.R.id.content).getLocationInWindow(content);
        // The bar's bottom edge in window coordinates equals the content frame's top, so the
        // content starts right below the bar and does not overlap it.
        assertEquals(bar[1] + simple.getTitleBar().getBarView().getHeight(), content[1]);
        simple.findViewById(R.id.back_area).performClick();
        assertTrue(simple.isFinishing());

        MainBarActivity main = Robolectric.buildActivity(MainBarActivity.class).setup().get();
        main.getTitleBar().setTitle("发现");
        List<View> clicked = new ArrayList<>();
        // The listener records the view it is handed, which must be the bar's right button.
        main.getTitleBar().setRightBtnListener(clicked::add);
        main.findViewById(R.id.bar_right_btn).performClick();
        main.getTitleBar().setRightBtnVisible(View.GONE);
        assertEquals("发现", ((TextView) main.findViewById(R.id.bar_title_tv)).getText().toString());
        assertEquals(Arrays.asList(main.getTitleBar().getRightBtn()), clicked);
        assertEquals(View.GONE, main.findViewById(R.id.bar_right_btn).getVisibility());
    }

    @Test
    public void mainTabViewMarksTheChosenTabAndItsThirdTabAsksToLogIn() {
        MainTabView tabs = new MainTabView(plain());
        FragmentActivity host = host(tabs);
        // setContext gives the tab view the activity it starts screens from, which is what the
        // later shadowOf(host) checks read.
        tabs.setContext(host);
        int[] chosen = {-1};
        tabs.setOnTabClickListener(i -> chosen[0] = i);
        // The second tab's container reports index 1, and the chosen tab is marked by enabling its
        // label and disabling the others.
        tabs.findViewById(R.id.baby_container).performClick();
        assertEquals(1, chosen[0]);
        assertTrue(tabs.findViewById(R.id.baby_tv).isEnabled());
        assertFalse(tabs.findViewById(R.id.home_tv).isEnabled());
        // Choosing this tab starts no activity.
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        tabs.findViewById(R.id.personal_container).performClick();
        TextView person = tabs.findViewById(R.id.personal_tv);
        assertTrue(person.isEnabled() && !tabs.findViewById(R.id.baby_tv).isEnabled());
        // Index 1 of getCompoundDrawables is the top drawable, the icon above the label.
        assertTrue(person.getCompoundDrawables()[1] != null);
        // Choosing the third tab marks it like the others and also starts LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void animButtonsFanOutReportTheChosenButtonAndClose() {
        // No attributes are passed, as for a view made in code.
        AnimButtons buttons = new AnimButtons(plain(), null);
        buttons.onFinishInflate(); // as the layout inflater does for a view read from XML
        host(buttons);
        int[] chosen = {-1};
        buttons.setOnButtonClickListener((v, position) -> chosen[0] = position);
        buttons.findViewById(R.id.btn_menu).performClick();
        assertTrue(buttons.isOpen());
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.btn_mai).getVisibility());
        // btn_ha reports position 2 to the listener.
        buttons.findViewById(R.id.btn_ha).performClick();
        assertEquals(2, chosen[0]);
        // Tapping click_view closes the fan, and its buttons become INVISIBLE rather than GONE.
        buttons.findViewById(R.id.click_view).performClick();
        assertFalse(buttons.isOpen());
        assertEquals(View.INVISIBLE, buttons.findViewById(R.id.btn_mai).getVisibility());
    }

    /**
     * Holder only hands the row view to VHListView.ViewHolder, giving the adapter a concrete
     * holder type.
     */
    static class Holder extends VHListView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    @Test
    public void vhListViewBindsHoldersAndHandsScrollStateToItsAdapterAndListener() {
        VHListView list = new VHListView(plain());
        List<Integer> adapterStates = new ArrayList<>(), listenerStates = new ArrayList<>();
        VHListView.Adapter<Holder> adapter = new VHListView.Adapter<Holder>() {
            // Forty rows of 100 px are far taller than the view, so the list can scroll.
            public int getCount() { return 40; }
            public Object getItem(int i) { return i; }
            // Ids are offset by 100, so an id can be told apart from its position.
            public long getItemId(int i) { return 100 + i; }
            public Holder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new Holder(row);
            }
            public void onBindViewHolder(Holder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }
            // The adapter's own hook records each scroll state alongside the list's listener.
            protected void onScrollStateChanged(int state) { adapterStates.add(state); }
        };
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int state) { listenerStates.add(state); }
            public void onScroll(AbsListView v, int first, int count, int total) { }
        });
        // The header takes child 0, so position 0 is child 1 and position 1 is child 2.
        list.addHeaderView(new TextView(list.getContext()));
        list.setAdapter(adapter);
        host(list);
        // Each row keeps its holder as its view's tag, and getPosition counts from the adapter's
        // first row, not from the header.
        Holder second = (Holder) list.getChildAt(2).getTag();
        assertEquals(1, second.getPosition());
        assertEquals(101, second.getItemId());
        assertEquals("row 1", ((TextView) second.itemView).getText().toString());

        // A 300 px upward swipe that ends in a fling passes touch-scroll, fling and idle, in that
        // order, to both the adapter and the listener.
        drag(list, 100, 400, 100, 100);
        List<Integer> states = Arrays.asList(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(states, adapterStates);
        assertEquals(states, listenerStates);
        // The adapter's visible range follows the list's, and after the scroll the first visible
        // item lies past the header at 0.
        assertEquals(list.getFirstVisiblePosition(), adapter.getFirstVisibleItem());
        assertTrue(adapter.getFirstVisibleItem() > 0 && adapter.getVisibleItemCount() == list.getChildCount());
    }

    @Test
    public void viewPagerSlideSwipesOnlyWhileSlideIsOn() {
        ViewPagerSlide pager = new ViewPagerSlide(plain());
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        host(pager);
        // A 280 px leftward swipe moves the pager from page 0 to page 1.
        drag(pager, 300, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
        // With slide off, the same swipe is ignored and the pager stays on page 1.
        pager.setSlide(false);
        drag(pager, 300, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The crop frame is the last rectangle drawn and is painted white, so the canvas history gives
     * its bounds on screen.
     */
    static Rect frame(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas.RectPaintHistoryEvent outline = shadowOf(canvas).getLastDrawnRect();
        assertEquals(Color.WHITE, outline.paint.getColor());
        return new Rect((int) outline.left, (int) outline.top, (int) outline.right, (int) outline.bottom);
    }

    /**
     * Legacy graphics mode keeps the ShadowCanvas history of drawn rectangles that frame() reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void cropFrameIsDrawnByFloatDrawableMovesInsideTheImageAndResizesAtItsRatio() {
        CropImageView crop = new CropImageView(plain());
        host(crop);
        crop.setDrawable(new BitmapDrawable(crop.getResources(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)),
                200, 200, 100, 100);
        // The 400 px image fits the 320 x 470 view as 320 x 320 from y 75; the frame starts centred.
        assertEquals(320, crop.getWidth());
        assertEquals(470, crop.getHeight());
        // A 200 x 200 frame centred on (160, 235) spans x 60 to 260 and y 135 to 335.
        assertEquals(new Rect(60, 135, 260, 335), frame(crop));
        // Dragging from the centre by (240, 365) moves the whole frame, but it stops where its
        // right edge meets the image's at 320 and its bottom meets the image's bottom at 75 + 320
        // = 395.
        drag(crop, 160, 235, 400, 600);
        assertEquals(new Rect(120, 195, 320, 395), frame(crop));
        // Dragging the top-left corner by (100, 55) resizes the frame instead of moving it: the
        // opposite corner stays put, and the frame becomes 145 x 145, square as before, with the
        // top-left corner moved 55 px on each axis.
        drag(crop, 120, 195, 220, 250);
        assertEquals(new Rect(175, 250, 320, 395), frame(crop));
        // The cropped bitmap comes out 100 px wide, not the 145 px the frame covers on screen.
        assertEquals(100, crop.getCropImage().getWidth());
    }
}
