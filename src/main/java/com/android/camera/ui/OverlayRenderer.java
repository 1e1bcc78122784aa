package com.android.camera.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tencent.gallery.anim.Animation;

/**
 * A layer drawn by a RenderOverlay. It draws only while visible, gets the overlay's size through
 * layout, and asks for a redraw with update().
 */
public abstract class OverlayRenderer {
    /** Set by RenderOverlay.addRenderer; null until then. */
    protected RenderOverlay mOverlay;
    protected boolean mVisible;

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    /** The overlay that hosts this renderer, or null before RenderOverlay.addRenderer. */
    public RenderOverlay getOverlay() {
        return mOverlay;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        update();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * The animation RenderOverlay advances before each frame, or null when none runs.
     */
    public Animation getAnimation() {
        return null;
    }

    /**
     * The canvas is restored afterwards, so onDraw may translate or rotate it freely.
     */
    void draw(Canvas canvas) {
        if (mVisible) {
            int saveCount = canvas.save();
            onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    protected void update() {
        if (mOverlay != null) {
            mOverlay.invalidate();
        }
    }
}
