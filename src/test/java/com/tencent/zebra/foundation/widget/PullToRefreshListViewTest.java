/*
 * Drives a PullToRefreshListView under Robolectric with made-up touch events and direct refresh
 * calls. It checks two things: the order of pull states and refresh callbacks logged into mEvents,
 * and the scroll offset that results. setUp gives the view a two-item adapter, registers both
 * listeners so every state and callback is appended as it happens, attaches the view to an
 * activity and idles the looper. Each test then feeds touches or calls and idles again with
 * settle() before asserting, so delayed scrolling has finished.
 */
package com.tencent.zebra.foundation.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs R.layout.zebra_pull_to_refresh_header_vertical (more than 25 and less than 195 px
 * high), the pull labels and the indicator drawables.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Log in order of arrival. States appear by their enum name, refresh callbacks as "onRefresh"
     * and "onRefreshComplete". JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private PullToRefreshListView mView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new PullToRefreshListView(activity, null);
        mView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        mView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                mEvents.add(state.name());
            }
        });
        mView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mEvents.add("onRefresh");
            }

            public void onRefreshComplete(PullToRefreshBase<ListView> refreshView) {
                mEvents.add("onRefreshComplete");
            }
        });
        activity.setContentView(mView);
        // Runs the work that attaching queued, so layout is done before the first touch arrives.
        settle();
    }

    private void settle() {
        // Advances the main looper's clock by 500 ms and runs everything posted or delayed within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void touch(int action, float y) {
        // Down time and event time are both now, and x stays at 100, so only y varies between the
        // calls.
        long t = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void pullPastTheHeaderAndReleaseRefreshes() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 50);
        // The finger has moved 390 px from the down at 10, and half of that gives the expected
        // -195. The header is less than 195 px high, so this pull goes past it and reaches
        // RELEASE_TO_REFRESH.
        touch(MotionEvent.ACTION_MOVE, 400);
        // half the finger's way
        assertEquals(-195, mView.getScrollY());
        touch(MotionEvent.ACTION_UP, 400);
        settle();

        // The release from RELEASE_TO_REFRESH moves to REFRESHING first, and onRefresh follows it.
        assertEquals(Arrays.asList("PULL_TO_REFRESH", "RELEASE_TO_REFRESH", "REFRESHING", "onRefresh"), mEvents);
        // the header stays in view while refreshing
        assertEquals(-((View) mView.getLoadingLayoutProxy()).getHeight(), mView.getScrollY());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 60);
        // The finger moves 50 px, which gives a scroll of about 25. That is less than the header
        // height of more than 25 px, so the release goes to RESET and scrolls back to 0.
        touch(MotionEvent.ACTION_UP, 60);
        settle();

        assertEquals(Arrays.asList("PULL_TO_REFRESH", "RESET"), mEvents);
        assertEquals(0, mView.getScrollY());
    }

    @Test
    public void setRefreshingRefreshesUntilComplete() {
        mView.setRefreshing();
        // Calling a second time while already refreshing adds no event, as the single
        // MANUAL_REFRESHING below shows.
        mView.setRefreshing();
        settle();
        mView.onRefreshComplete();
        // Likewise only one RESET and one onRefreshComplete are expected, so the repeated
        // completion call adds nothing.
        mView.onRefreshComplete();
        settle();

        // RESET is reported before onRefreshComplete, and the header scrolls fully back to offset
        // 0.
        assertEquals(Arrays.asList("MANUAL_REFRESHING", "onRefresh", "RESET", "onRefreshComplete"), mEvents);
        assertEquals(0, mView.getScrollY());
    }
}
