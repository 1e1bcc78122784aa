/*
 * Stacks a loading header above a FrameLayout that holds the subclass's view, and turns downward
 * drags into a scroll of the whole frame. onInterceptTouchEvent and onTouchEvent decide when a
 * drag starts; pullEvent then maps finger travel to a negative scrollY and picks the pull state.
 * setState is the only place mState changes: it tells the pull listener, updates the header, and
 * starts smoothScrollTo. That scroll runs a Scroller frame by frame through mScrollStep and ends
 * with an optional action, which is how onRefresh gets called. Touch handling, the end action and
 * the indicator all read the shared mState.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.tencent.zebra.foundation.widget.internal.LoadingLayout;
import com.tencent.zebraqzonesdk.R;

/**
 * Pull-to-refresh frame around a refreshable view T. The loading header sits above T, hidden
 * by a negative top padding; pulling down while T is at its top scrolls the frame to show it.
 * States: RESET, PULL_TO_REFRESH while pulled less than the header's height,
 * RELEASE_TO_REFRESH beyond it; letting go there goes to REFRESHING and calls
 * {@link OnRefreshListener#onRefresh}, as {@link #setRefreshing()} does (MANUAL_REFRESHING);
 * {@link #onRefreshComplete()} goes back to RESET.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls refresh. The ints are the values of the zebra_ptrMode attribute.
     */
    public static enum Mode {
        /**
         * Only PULL_FROM_START handles touches; DISABLED and MANUAL_REFRESH_ONLY both ignore them,
         * and setRefreshing() works in every mode.
         */
        DISABLED(0x0), PULL_FROM_START(0x1), MANUAL_REFRESH_ONLY(0x4);

        private final int mIntValue;

        Mode(int intValue) {
            mIntValue = intValue;
        }

        /**
         * Linear search over the constants; any unknown value, e.g. 0x2, falls back to
         * PULL_FROM_START.
         */
        static Mode mapIntToValue(int intValue) {
            for (Mode mode : values()) {
                if (mode.mIntValue == intValue) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }
    }

    public static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {

        /**
         * A refresh started, by the user's pull or by setRefreshing().
         */
        void onRefresh(PullToRefreshBase<V> refreshView);

        /**
         * onRefreshComplete() ended a refresh.
         */
        void onRefreshComplete(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {

        /**
         * Called from setState on every state set, before the header reacts; direction is always
         * the mode read at construction.
         */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    // the header follows the finger at half its speed
    private static final float FRICTION = 2.0f;
    /**
     * Used by smoothScrollTo both to reveal the header for a refresh and to hide it on reset.
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeader;
    /**
     * Created lazily by updateIndicator the first time it must show; null until then.
     */
    private ImageView mIndicator;

    /**
     * Read once from the attribute; it cannot change after construction.
     */
    private final Mode mMode;
    private State mState = State.RESET;
    private boolean mShowIndicator;
    private boolean mShowViewWhileRefreshing = true;
    /**
     * When false, touches during a refresh are swallowed so neither the frame nor the child
     * scrolls.
     */
    private final boolean mScrollingWhileRefreshingEnabled;

    private final int mTouchSlop;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Reference point of the pull distance; mLastMotionY and mLastMotionX track the latest move
     * and feed the slop test.
     */
    private float mInitialMotionY;

    private final Scroller mScroller;
    /**
     * Action to run once when the current scroll finishes; any new smoothScrollTo clears it.
     */
    private Runnable mScrollEndAction;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context, new DecelerateInterpolator());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.zebra_PullToRefresh);
        // With no zebra_ptrMode attribute the default 0x1 gives PULL_FROM_START.
        mMode = Mode.mapIntToValue(a.getInteger(R.styleable.zebra_PullToRefresh_zebra_ptrMode, 0x1));
        mShowIndicator = a.getBoolean(R.styleable.zebra_PullToRefresh_zebra_ptrShowIndicator, true);
        mScrollingWhileRefreshingEnabled = a.getBoolean(
                R.styleable.zebra_PullToRefresh_zebra_ptrScrollingWhileRefreshingEnabled, false);

        // createRefreshableView runs inside this constructor, before any subclass field
        // initializers, so it can rely only on its arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        Drawable background = a.getDrawable(R.styleable.zebra_PullToRefresh_zebra_ptrRefreshableViewBackground);
        if (background != null) {
            mRefreshableView.setBackgroundDrawable(background);
        }
        // LoadingLayout reads its look from the TypedArray, so it must be built before the recycle
        // on the next line.
        mHeader = new LoadingLayout(context, a);
        a.recycle();

        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the wrapper take all height left after the header.
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Shows the indicator for the initial RESET state when the mode and attribute allow it.
        updateIndicator();
    }

    /**
     * Builds the view that refreshes; it gets this view's attributes too.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Whether the first item of a list or grid shows in full.
     */
    protected static boolean isFirstItemVisible(AbsListView view) {
        final Adapter adapter = view.getAdapter();
        // An empty or missing adapter counts as at the top, so an empty list can still be pulled.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        final View first = view.getChildAt(0);
        // The first child must be position 0 and not scrolled up under the top padding.
        return view.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= view.getPaddingTop();
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /**
     * The loading header, whose labels and look are set through it.
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setPullLabel(CharSequence pullLabel) {
        mHeader.setPullLabel(pullLabel);
    }

    public void setLoadingDrawable(Drawable drawable) {
        mHeader.setLoadingDrawable(drawable);
    }

    /**
     * Whether the header stays in view while refreshing; if not, it hides as soon as the
     * refresh starts.
     */
    public final void setShowViewWhileRefreshing(boolean showView) {
        mShowViewWhileRefreshing = showView;
    }

    /**
     * Shows or hides the small arrow at the top right corner that marks a pullable view.
     */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
        updateIndicator();
    }

    /**
     * Starts a refresh as a pull would, header and onRefresh included.
     */
    public final void setRefreshing() {
        // A refresh already running is left alone, so onRefresh is not started twice.
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING);
        }
    }

    /**
     * Ends a refresh: the header hides and OnRefreshListener.onRefreshComplete is called. Does
     * nothing when not refreshing.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            // RESET scrolls the header away and drops any pending onRefresh end action before the
            // listener hears of completion.
            setState(State.RESET);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefreshComplete(this);
            }
        }
    }

    private boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    private void setState(State state) {
        // mState is set first so listeners and the code below see the new state.
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mMode);
        }
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeader.reset();
                // Also cancels a refresh scroll still in progress, so its onRefresh never fires.
                smoothScrollTo(0, null);
                break;
            case PULL_TO_REFRESH:
                mHeader.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                mHeader.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                mHeader.refreshing();
                // onRefresh waits until the header is scrolled into view; it is skipped if the
                // refresh ended meanwhile. When the view is not attached, it runs at once inside
                // this call.
                smoothScrollTo(getRefreshingScroll(), new Runnable() {
                    public void run() {
                        if (isRefreshing() && mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(PullToRefreshBase.this);
                        }
                    }
                });
                break;
        }
        // Runs after every state change; the indicator shows only in RESET.
        updateIndicator();
    }

    private int getRefreshingScroll() {
        // A 120 px header gives -120, the scrollY at which the header is fully visible.
        return mShowViewWhileRefreshing ? -mHeader.getHeight() : 0;
    }

    private void updateIndicator() {
        // Visible only when enabled, in PULL_FROM_START, and at rest.
        final boolean show = mShowIndicator && mMode == Mode.PULL_FROM_START && mState == State.RESET;
        if (show && mIndicator == null) {
            mIndicator = new ImageView(getContext());
            mIndicator.setImageResource(R.drawable.zebra_indicator_arrow);
            mIndicator.setBackgroundResource(R.drawable.zebra_indicator_bg_top);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.zebra_indicator_right_padding);
            // Added once to the wrapper, so it lies over the top right corner of the refreshable
            // view.
            mRefreshableViewWrapper.addView(mIndicator, lp);
        }
        if (mIndicator != null) {
            mIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private final Runnable mScrollStep = new Runnable() {
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // Applies the Scroller's position for this frame.
                scrollTo(0, mScroller.getCurrY());
            }
            if (!mScroller.isFinished()) {
                // Reposts itself each animation frame until the Scroller finishes.
                postOnAnimation(this);
            } else if (mScrollEndAction != null) {
                final Runnable action = mScrollEndAction;
                // Cleared before running, so the action may start another scroll without being run
                // twice or lost.
                mScrollEndAction = null;
                action.run();
            }
        }
    };

    /**
     * Scrolls to y, animated when attached to a window, then runs endAction.
     */
    private void smoothScrollTo(int y, Runnable endAction) {
        // Stops any running scroll and forgets its end action; only the latest target counts.
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        mScrollEndAction = null;
        // Already there, or not attached to a window: jumps straight to y and runs endAction
        // synchronously.
        if (getScrollY() == y || getWindowToken() == null) {
            scrollTo(0, y);
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        mScrollEndAction = endAction;
        // Scrolls by the difference, e.g. from -40 to -120 is dy -80 over 200 ms.
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SMOOTH_SCROLL_DURATION_MS);
        postOnAnimation(mScrollStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // hide the header above the top edge
        mHeader.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int headerHeight = mHeader.getMeasuredHeight();
        // A top padding of minus the header height puts the header just above the top edge; e.g. a
        // 120 px header gives padding -120. It is set only on change because setPadding asks for a
        // new layout.
        if (getPaddingTop() != -headerHeight) {
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START) {
            return false;
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Up or cancel ends the gesture and any drag.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every later event is intercepted so the child gets a cancel and this view
        // owns the gesture.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when the child shows its top; otherwise the
                // child scrolls normally.
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a refresh with scrolling disabled, moves are stolen so the child stays
                // still.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                checkStartDrag(event);
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * A downward drag beyond the touch slop while ready for a pull starts pulling.
     */
    private void checkStartDrag(MotionEvent event) {
        if (isReadyForPull()) {
            final float dy = event.getY() - mLastMotionY;
            final float dx = Math.abs(event.getX() - mLastMotionX);
            // A drag starts only downwards and more vertical than horizontal: with slop 16, dy 20
            // and dx 5 start it, dy 20 and dx 25 do not. mInitialMotionY is kept, so the pull
            // counts from the DOWN point.
            if (dy > mTouchSlop && dy > dx) {
                mLastMotionY = event.getY();
                mLastMotionX = event.getX();
                mIsBeingDragged = true;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START) {
            return false;
        }
        // Consumes every event while refreshing if scrolling then is disabled.
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    // Returning true keeps the rest of the gesture coming here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // the DOWN came here, not through onInterceptTouchEvent
                    checkStartDrag(event);
                } else {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Without a refresh listener, a release past the threshold falls through to
                    // RESET.
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else if (isRefreshing()) {
                        // A drag during a refresh snaps back to the refreshing position, keeping
                        // the state.
                        smoothScrollTo(getRefreshingScroll(), null);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        final int maxPull = Math.round(getHeight() / FRICTION);
        // Half the finger travel, downwards only, capped at half the frame height. Down at 100 and
        // finger at 400 gives (100-400)/2 = -150; with a 1000 px frame the cap is -500, so -150.
        // Moving above the start point gives 0.
        final int scroll = Math.max(-maxPull, Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION));
        scrollTo(0, scroll);
        if (scroll != 0 && !isRefreshing()) {
            // Past the header height it arms a refresh: with a 120 px header, -150 gives
            // RELEASE_TO_REFRESH, -100 PULL_TO_REFRESH. During a refresh the frame still follows
            // but the state stays.
            final State state = -scroll > mHeader.getHeight() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // Only real changes go to setState, so the header and listener are not re-triggered on
            // each move.
            if (state != mState) {
                setState(state);
            }
        }
    }
}
