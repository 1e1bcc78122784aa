/*
 * Lays the adapter's pages end to end along one axis and moves between them by scrolling the pager
 * itself: page i is laid out at i times the page size, so showing it means scrolling to that
 * offset. populate keeps the pages around mCurItem instantiated in mItems. A Scroller animated
 * from computeScroll settles on a page, and onInterceptTouchEvent and onTouchEvent decide when a
 * finger drags the pages and which page to settle on when it lifts. While mFirstLayout is set,
 * page changes and adapter changes are left to the next measure and layout instead of populating
 * or scrolling at once.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pager that shows one page of a {@link ZebraPagerAdapter} at a time, each page as large as the
 * pager. Page i sits at i page sizes along the paging axis and the pager scrolls to it; the
 * current page and one page on each side are kept instantiated. Pages are flung or dragged
 * along the axis, horizontally unless a subclass returns true from {@link #isVertical()}.
 */
public class ZebraViewPager extends ViewGroup {

    /**
     * Page-change callbacks. Scroll states: 0 idle, 1 dragged by the user, 2 settling on a page.
     */
    public interface OnPageChangeListener {

        /**
         * Filled in by onScrollChanged: the page at the leading edge and how far past it the
         * scroll is, e.g. page size 1080 and scroll 1620 give position 1, offset 0.5, 540 pixels.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    // pages kept on each side of the current one
    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    private static final int MIN_FLING_VELOCITY = 400; // dips per second

    /**
     * Quintic ease-out: f(0) = 0 and f(1) = 1, but f(0.5) = 1 - 0.03125 = 0.96875, so a settle
     * covers most of its distance early and slows into the page.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Ties an adapter object to the page position it was instantiated for; dataSetChanged may move
     * the position.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * Unordered, since populate appends new pages; lookups by position or by child view search the
     * whole list.
     */
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();

    private ZebraPagerAdapter mAdapter;
    private DataSetObserver mObserver;
    private OnPageChangeListener mOnPageChangeListener;

    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Set again on attach and cleared at the end of onLayout; while set, setCurrentItemInternal
     * and setAdapter only request a layout.
     */
    private boolean mFirstLayout = true;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Thresholds are in pixels: at density 2, a fling needs more than 50 px of travel and more
     * than 800 px/s.
     */
    private final int mFlingDistance;

    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mInitialMotion;
    private float mLastMotion;
    /**
     * mInitialMotion is the down point on the paging axis and is used for fling distance;
     * mLastMotion follows the drag, while mLastMotionOther is only set on down.
     */
    private float mLastMotionOther;

    public ZebraViewPager(Context context) {
        super(context);
        setWillNotDraw(false);
        mScroller = new Scroller(context, sInterpolator);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
    }

    /**
     * Whether pages follow each other top to bottom instead of left to right.
     */
    protected boolean isVertical() {
        return false;
    }

    /**
     * Called by subclasses after {@link #isVertical()} changed: drops any scroll along the old
     * axis; the next layout puts the current page in view along the new one.
     */
    protected void onPagingAxisChanged() {
        // Resetting the scroll to 0 with the scroller finished and no drag lets the next onLayout
        // scroll to mCurItem times the new axis's page size.
        mScroller.abortAnimation();
        endDrag();
        setScrollState(SCROLL_STATE_IDLE);
        scrollTo(0, 0);
        requestLayout();
    }

    public void setAdapter(ZebraPagerAdapter adapter) {
        // The old adapter stops notifying this pager first; its pages are then destroyed inside
        // one startUpdate/finishUpdate pair and the pager returns to page 0.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            // One observer is made once and reused for every later adapter; both callbacks rebuild
            // through dataSetChanged.
            if (mObserver == null) {
                mObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetChanged();
                    }
                };
            }
            adapter.registerDataSetObserver(mObserver);
            // Before the first layout, onMeasure will populate; afterwards the new adapter's pages
            // are built now.
            if (mFirstLayout) {
                requestLayout();
            } else {
                populate();
            }
        }
    }

    public ZebraPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Shows page item. Once laid out, a neighbouring page is scrolled to, a farther one jumped
     * to. onPageSelected is called when the page changes.
     */
    public void setCurrentItem(int item) {
        // Animates only when already laid out and the target is a neighbour: from page 2, 3
        // animates while 5 jumps.
        setCurrentItemInternal(item, !mFirstLayout && Math.abs(item - mCurItem) <= 1, false, 0);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // No adapter or no pages: the request is dropped and mCurItem stays.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // always lets touch release and data changes settle even on the same page; an empty mItems
        // means pages still have to be built.
        if (!always && mCurItem == item && !mItems.isEmpty()) {
            return;
        }
        // Clamped to the adapter, e.g. with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Compared after clamping, so a request past the end that lands on the current page fires
        // no onPageSelected.
        final boolean dispatchSelected = mCurItem != item;
        mCurItem = item;
        // Before the first layout the listener hears of the page at once, and onLayout scrolls to
        // it.
        if (mFirstLayout) {
            // pages are built and scrolled to on the first layout
            if (dispatchSelected && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
            requestLayout();
            return;
        }
        // Pages around the new item are built before the scroll so the destination is laid out.
        populate();
        final int dest = item * getPageSize();
        if (smoothScroll) {
            smoothScrollTo(dest, velocity);
            if (dispatchSelected && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
        } else {
            if (dispatchSelected && mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
            // Any running settle is cut to its end and the state goes idle before the jump.
            completeScroll();
            scrollToPosition(dest);
        }
    }

    /**
     * Instantiates the pages within the offscreen limit of the current one and destroys the
     * others.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        final int count = mAdapter.getCount();
        // With OFFSCREEN_PAGE_LIMIT 1 and 5 pages, page 0 keeps 0..1, page 4 keeps 3..4; with 0
        // pages end is -1, so every page is destroyed and none built.
        final int start = Math.max(0, mCurItem - OFFSCREEN_PAGE_LIMIT);
        final int end = Math.min(count - 1, mCurItem + OFFSCREEN_PAGE_LIMIT);
        mAdapter.startUpdate(this);
        // Walks backwards so removing entry i does not shift entries not yet visited.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        // Only positions without a page are instantiated; existing pages stay as they are.
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                final ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        mAdapter.finishUpdate(this);
    }

    /**
     * Asks the adapter where each page went: POSITION_UNCHANGED keeps it, POSITION_NONE destroys
     * it so populate can build it again if in range, any other value moves it.
     */
    private void dataSetChanged() {
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final ItemInfo ii = mItems.get(i);
            final int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                ii.position = newPos;
            }
        }
        mAdapter.finishUpdate(this);
        final int count = mAdapter.getCount();
        // E.g. shrinking from 5 to 3 pages while on page 4 jumps to page 2; an adapter going empty
        // leaves mCurItem as it was.
        if (count > 0 && mCurItem >= count) {
            setCurrentItemInternal(count - 1, false, true, 0);
        }
        if (!mFirstLayout) {
            populate();
        }
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Width for horizontal paging, height for vertical; 0 before the pager is sized.
     */
    private int getPageSize() {
        return isVertical() ? getHeight() : getWidth();
    }

    private int getScrollPosition() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    private void scrollToPosition(int pos) {
        if (isVertical()) {
            scrollTo(0, pos);
        } else {
            scrollTo(pos, 0);
        }
    }

    /**
     * Listeners hear only real changes of state.
     */
    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void smoothScrollTo(int dest, int velocity) {
        final int from = getScrollPosition();
        final int delta = dest - from;
        // Nothing to animate: the state goes idle at once.
        if (delta == 0) {
            completeScroll();
            return;
        }
        // At least 1 so an unsized pager cannot divide by zero.
        final int pageSize = Math.max(1, getPageSize());
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Four times the time the release speed would need, e.g. 540 px at 2700 px/s gives 4 *
            // 200 = 800 ms, capped below to 600.
            duration = 4 * Math.round(1000 * Math.abs((float) delta / velocity));
        } else {
            // Without a velocity, 100 ms plus 100 ms per page of distance: a full 1080 px page
            // takes 200 ms, half a page 150 ms.
            duration = (int) ((Math.abs((float) delta) / pageSize + 1) * 100);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        setScrollState(SCROLL_STATE_SETTLING);
        if (isVertical()) {
            mScroller.startScroll(0, from, 0, delta, duration);
        } else {
            mScroller.startScroll(from, 0, delta, 0, duration);
        }
        // The redraw calls computeScroll, which steps the Scroller frame by frame.
        invalidate();
    }

    private void completeScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void computeScroll() {
        // Steps the scroll while the animation runs; after it ends, the still-settling state is
        // put back to idle.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final int pageSize = getPageSize();
        if (pageSize > 0 && mOnPageChangeListener != null) {
            final int pos = isVertical() ? t : l;
            final int offsetPixels = pos % pageSize;
            mOnPageChangeListener.onPageScrolled(pos / pageSize, (float) offsetPixels / pageSize, offsetPixels);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached pager defers page changes again and jumps back to its current page on the
        // next layout.
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        // Populating during measure lets newly built pages be measured in the same pass.
        populate();
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final ItemInfo ii;
            if (child.getVisibility() != GONE && (ii = infoForChild(child)) != null) {
                // Page 2 of a 1080 px wide pager starts at left 2160.
                final int left = isVertical() ? 0 : ii.position * width;
                final int top = isVertical() ? ii.position * height : 0;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        // a size or axis change leaves the scroll between pages; put the current one in view
        if (mScroller.isFinished() && !mIsBeingDragged) {
            // Skipped during a settle or drag so layout does not cut them short.
            scrollToPosition(mCurItem * getPageSize());
        }
        mFirstLayout = false;
    }

    private float getMotion(MotionEvent ev) {
        return isVertical() ? ev.getY() : ev.getX();
    }

    private float getOtherMotion(MotionEvent ev) {
        return isVertical() ? ev.getX() : ev.getY();
    }

    /**
     * The parent is asked not to intercept, so the rest of the gesture stays with the pager.
     */
    private void startDrag() {
        mIsBeingDragged = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The tracker is recycled; trackMotion obtains a new one on the next gesture.
     */
    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackMotion(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits so pointer actions compare as plain actions.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            endDrag();
            return false;
        }
        // Once decided, a gesture is not reconsidered: a drag steals every event and a refused one
        // leaves them to the children.
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotion = mLastMotion = getMotion(ev);
                mLastMotionOther = getOtherMotion(ev);
                mIsUnableToDrag = false;
                // A touch during a settle stops the pages where they are and drags them from
                // there.
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    // catch the settling page
                    mScroller.abortAnimation();
                    startDrag();
                } else {
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float diff = Math.abs(getMotion(ev) - mLastMotion);
                final float otherDiff = Math.abs(getOtherMotion(ev) - mLastMotionOther);
                // mLastMotion only changes when a drag starts, so both distances run from the down
                // point: with slop 16, 20 px along and 5 across drags, 10 along and 20 across
                // refuses.
                if (diff > mTouchSlop && diff > otherDiff) {
                    startDrag();
                    // Starting from the current point keeps the pages from jumping by the slop
                    // distance.
                    mLastMotion = getMotion(ev);
                } else if (otherDiff > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
                break;
        }
        // Intercepted events feed the tracker too, so the release velocity covers the gesture from
        // its down.
        trackMotion(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An empty pager does not consume the down, so the event goes on to others.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackMotion(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    startDrag();
                }
                mInitialMotion = mLastMotion = getMotion(ev);
                mLastMotionOther = getOtherMotion(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Lets a drag start here when no child took the gesture.
                if (!mIsBeingDragged && Math.abs(getMotion(ev) - mLastMotion) > mTouchSlop) {
                    startDrag();
                    mLastMotion = getMotion(ev);
                }
                if (mIsBeingDragged) {
                    final float motion = getMotion(ev);
                    final float max = (mAdapter.getCount() - 1) * getPageSize();
                    // Moving the finger toward smaller coordinates scrolls toward later pages;
                    // clamped to the first and last page, e.g. 3 pages of 1080 px allow 0..2160.
                    final float target = Math.max(0, Math.min(max, getScrollPosition() + mLastMotion - motion));
                    // keep the fraction lost to the int scroll for the next move
                    mLastMotion = motion + (target - (int) target);
                    scrollToPosition((int) target);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Pixels per second, limited to the platform maximum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    final int velocity = (int) (isVertical() ? mVelocityTracker.getYVelocity()
                            : mVelocityTracker.getXVelocity());
                    // E.g. scroll 1300 with 1080 px pages gives 1.2.
                    final float pageOffset = (float) getScrollPosition() / Math.max(1, getPageSize());
                    final float distance = getMotion(ev) - mInitialMotion;
                    final int next;
                    // A fling needs both enough travel and enough speed; positive velocity goes to
                    // the page at or before the offset, negative to the one after: 1.2 goes to 1
                    // or 2. Otherwise the nearest page wins: 1.2 gives 1, 1.6 gives 2.
                    if (Math.abs(distance) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        next = velocity > 0 ? (int) pageOffset : (int) pageOffset + 1;
                    } else {
                        next = Math.round(pageOffset);
                    }
                    // always settles even on the same page, and the release velocity sets the
                    // duration; a page past the end is clamped.
                    setCurrentItemInternal(next, true, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag settles back on the current page.
                    setCurrentItemInternal(mCurItem, true, true, 0);
                }
                endDrag();
                break;
        }
        // Every event is consumed while the adapter has pages.
        return true;
    }
}
