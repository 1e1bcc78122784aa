package com.tencent.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Container whose content slides by scrolling: SlideHelper shows and hides the bar this way, and
 * the long-press ring is moved under the finger with a zero-length scroll.
 */
public class BottomBarWrap extends FrameLayout {
    private final Scroller mScroller;
    private final int[] mLocation = new int[2];

    public BottomBarWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Scrolls the content from (startX, startY) by (dx, dy) over duration ms. A scroll of
     * (0, 0, -100, -50) shows the content 100 px right and 50 px down. A duration of 0 or less
     * moves it at once.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.forceFinished(true);
        if (duration <= 0) {
            scrollTo(startX + dx, startY + dy);
            return;
        }
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Whether a touch at (x, y), in window coordinates, belongs to the preview under this
     * container: false when it lands on content shown here (a visible view that takes clicks or
     * draws a background, where it is now scrolled to), true anywhere else.
     */
    public boolean isMotionInArea(float x, float y) {
        getLocationInWindow(mLocation);
        return !hitsContent(this, x - mLocation[0], y - mLocation[1]);
    }

    /**
     * (x, y) is in the group's own coordinates.
     */
    private static boolean hitsContent(ViewGroup group, float x, float y) {
        float contentX = x + group.getScrollX();
        float contentY = y + group.getScrollY();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE
                    || contentX < child.getLeft() || contentX >= child.getRight()
                    || contentY < child.getTop() || contentY >= child.getBottom()) {
                continue;
            }
            if (child.isClickable() || child.getBackground() != null) {
                return true;
            }
            if (child instanceof ViewGroup && hitsContent((ViewGroup) child,
                    contentX - child.getLeft(), contentY - child.getTop())) {
                return true;
            }
        }
        return false;
    }
}
