/*
 * Runs the sweep with mTick, a Runnable posted on the view's own queue every FRAME_DELAY ms, which
 * sets mProgress from the time since startCartoom and redraws until the duration is over. onDraw
 * turns mProgress into an angle, so the drawing depends only on the current progress and the
 * attributes read once in the constructor. mRunning and removeCallbacks keep only one tick loop
 * alive across restarts and stops. Size changes are passed on to the callback so the caller can
 * place the ring.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.zebraqzonesdk.R;

/**
 * Ring shown under the finger during a long press. startCartoom sweeps it clockwise from the top,
 * from 0 to max over the given time, and then calls onProgressEnd; stopCartoom stops and empties
 * it without that call. Attributes (zebra_RoundProgressBar): zebra_max, zebra_fill (a filled
 * sector inside the ring instead of an arc on it), zebra_Paint_Width, zebra_Paint_Color,
 * zebra_Show_Bottom (the whole ring drawn faint under the progress) and zebra_Inside_Interval
 * (the gap between the ring and the sector).
 */
public class RoundProgressBar extends View {
    /**
     * Milliseconds between ticks, about 60 a second.
     */
    private static final int FRAME_DELAY = 16;
    // Alpha of the faint ring under the progress, out of 255
    private static final int BOTTOM_ALPHA = 0x50;

    public interface Callback {
        public void onProgressEnd();

        public void onProgressBarSizeChange(int newWidth, int newHeight);
    }

    private final int mMax;
    private final boolean mFill;
    private final float mPaintWidth;
    private final int mPaintColor;
    private final boolean mShowBottom;
    private final float mInsideInterval;

    private final Paint mPaint = new Paint();
    private final RectF mOval = new RectF();

    private Callback mCallback;
    private int mProgress;
    private int mDuration;
    private long mStartTime;
    private boolean mRunning;

    /**
     * Progress comes from elapsed time, not a tick count, so late ticks do not slow the sweep.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once stopCartoom has cleared the flag.
            if (!mRunning) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            // The last tick sets exactly mMax and clears mRunning before the callback, so the
            // callback may call startCartoom again.
            if (elapsed >= mDuration) {
                mRunning = false;
                mProgress = mMax;
                invalidate();
                if (mCallback != null) {
                    mCallback.onProgressEnd();
                }
            } else {
                // elapsed is a long, so the product cannot overflow an int; with max 100, duration
                // 2000 and elapsed 500 this gives 25.
                mProgress = (int) (mMax * elapsed / mDuration);
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.zebra_RoundProgressBar);
        float density = context.getResources().getDisplayMetrics().density;
        // At least 1, because onDraw divides by mMax.
        mMax = Math.max(1, a.getInteger(R.styleable.zebra_RoundProgressBar_zebra_max, 100));
        mFill = a.getBoolean(R.styleable.zebra_RoundProgressBar_zebra_fill, false);
        mPaintWidth = a.getDimension(R.styleable.zebra_RoundProgressBar_zebra_Paint_Width, 4 * density);
        mPaintColor = a.getColor(R.styleable.zebra_RoundProgressBar_zebra_Paint_Color, Color.WHITE);
        mShowBottom = a.getBoolean(R.styleable.zebra_RoundProgressBar_zebra_Show_Bottom, true);
        mInsideInterval = a.getDimension(R.styleable.zebra_RoundProgressBar_zebra_Inside_Interval, 0);
        a.recycle();
        mPaint.setAntiAlias(true);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Restarts the sweep from empty; it is full after duration ms.
     */
    public void startCartoom(int duration) {
        // Drops any pending tick so a restart does not run two loops.
        removeCallbacks(mTick);
        // At least 1, because mTick divides by mDuration.
        mDuration = Math.max(1, duration);
        mProgress = 0;
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        invalidate();
        postDelayed(mTick, FRAME_DELAY);
    }

    public void stopCartoom() {
        mRunning = false;
        removeCallbacks(mTick);
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCallback != null) {
            mCallback.onProgressBarSizeChange(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the stroke stays inside the view: a 100x80 view with a
        // width of 8 gives cx 50, cy 40 and radius 36.
        float radius = Math.min(cx, cy) - mPaintWidth / 2;
        if (radius <= 0) {
            return;
        }
        float sweep = 360f * mProgress / mMax;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mPaintColor);
        if (mShowBottom) {
            // The faint ring keeps the colour's own alpha in scale: opaque white gives 0x50, that
            // is 80. Full alpha is set back before the progress is drawn.
            mPaint.setAlpha(BOTTOM_ALPHA * Color.alpha(mPaintColor) / 255);
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setAlpha(Color.alpha(mPaintColor));
        }
        if (mFill) {
            // The sector sits inside the stroke's inner edge, a further mInsideInterval in.
            float inner = radius - mPaintWidth / 2 - mInsideInterval;
            if (inner > 0) {
                mPaint.setStyle(Paint.Style.FILL);
                mOval.set(cx - inner, cy - inner, cx + inner, cy + inner);
                // -90 degrees starts at the top, and useCenter true closes the arc into a pie
                // sector.
                canvas.drawArc(mOval, -90, sweep, true, mPaint);
            }
        } else {
            mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
        }
    }
}
