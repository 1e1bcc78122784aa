/*
 * Exercises DirectionalViewPager with a five-page adapter and a listener that records each
 * selected position. The adapter logs which positions it builds and returns POSITION_NONE, so any
 * data change rebuilds the pages. Each test lays the pager out at exactly 100 by 200, then checks
 * the selection, which pages exist and where they sit. Drags are built from a down, four moves and
 * an up. After setOrientation(VERTICAL), pages stack along the height and only vertical drags
 * change the page.
 */
package com.tencent.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionalViewPagerTest {

    /** Five pages, each a TextView added to the pager, rebuilt on every notifyDataSetChanged. */
    private class Pages extends ZebraPagerAdapter {
        /**
         * Positions in the order instantiateItem was called; a test clears it to see only one
         * rebuild.
         */
        final List<Integer> instantiated = new ArrayList<Integer>();

        public int getCount() {
            return 5;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int getItemPosition(Object object) {
            // Marking every page as changed is what makes notifyDataSetChanged drop and re-create
            // the pages in dataSetChangeRebuildsThePages.
            return POSITION_NONE;
        }

        public Object instantiateItem(View container, int position) {
            instantiated.add(position);
            TextView page = new TextView(container.getContext());
            // The tag is the position, so page() can find the view with findViewWithTag.
            page.setTag(position);
            ((ZebraViewPager) container).addView(page);
            return page;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ZebraViewPager) container).removeView((View) object);
        }
    }

    private final List<Integer> mSelected = new ArrayList<Integer>();
    private DirectionalViewPager mPager;
    private Pages mPages;

    @Before
    public void setUp() {
        mPager = new DirectionalViewPager(RuntimeEnvironment.getApplication());
        mPages = new Pages();
        mPager.setAdapter(mPages);
        mPager.setOnPageChangeListener(new ZebraViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mSelected.add(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void layout() {
        // Exact specs make each page 100 wide and 200 tall; the offsets asserted below are
        // multiples of these.
        mPager.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        mPager.layout(0, 0, 100, 200);
    }

    private View page(int position) {
        return mPager.findViewWithTag(position);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // All events share the down time t; the moves are 20 ms apart and the up comes at t + 100.
        long t = SystemClock.uptimeMillis();
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // For a drag from x 90 to 10, each step is -80 * i / 4, so the moves land at 70, 50,
            // 30 and 10.
            mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void currentPageIsSelectedAndLaidOutWithItsNeighbours() {
        // The item is set before layout, so only 3 is reported selected, and only the current page
        // and one neighbour on each side are built.
        mPager.setCurrentItem(3);
        layout();

        assertEquals(Arrays.asList(3), mSelected);
        assertEquals(3, mPager.getCurrentItem());
        assertEquals(Arrays.asList(2, 3, 4), mPages.instantiated);
        assertEquals(3, mPager.getChildCount());
        // page i sits i page widths along, and the pager scrolls to the current one
        assertEquals(200, page(2).getLeft());
        assertEquals(300, page(3).getLeft());
        assertEquals(400, page(4).getLeft());
        // The scroll equals current item 3 times the width of 100.
        assertEquals(300, mPager.getScrollX());
    }

    @Test
    public void dataSetChangeRebuildsThePages() {
        layout();
        mPages.instantiated.clear();

        mPager.getAdapter().notifyDataSetChanged();

        // At item 0 there is no page to the left, so only 0 and 1 are rebuilt.
        assertEquals(Arrays.asList(0, 1), mPages.instantiated);
        assertEquals(2, mPager.getChildCount());
    }

    @Test
    public void swipeGoesToTheNextPageAlongTheOrientation() {
        layout();

        // An 80-pixel leftward drag on a 100-wide pager moves on to page 1.
        drag(90, 100, 10, 100);
        assertEquals(Arrays.asList(1), mSelected);
        assertEquals(1, mPager.getCurrentItem());

        mPager.setOrientation(LinearLayout.VERTICAL);
        layout();
        // Page 2 sits at 2 × 200 = 400 down, and the scroll is current item 1 × 200.
        assertEquals(400, page(2).getTop());
        assertEquals(0, page(2).getLeft());
        assertEquals(200, mPager.getScrollY());

        // a sideways swipe no longer pages; an upward one does
        drag(90, 100, 10, 100);
        assertEquals(1, mPager.getCurrentItem());
        // A 170-pixel upward drag moves from page 1 to page 2.
        drag(50, 190, 50, 20);
        assertEquals(Arrays.asList(1, 2), mSelected);
        assertEquals(2, mPager.getCurrentItem());
    }
}
