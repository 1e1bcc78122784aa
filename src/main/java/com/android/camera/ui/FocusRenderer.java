/*
 * Draws a rotatable autofocus indicator on an overlay. The indicator is either four corner bitmaps
 * around a rectangle or one focused bitmap centred on the focus point. mState picks what onDraw
 * paints. showStart enters the focusing state and runs a scale animation, and getDrawRect maps its
 * progress to a rectangle that grows, shrinks and settles over four timed steps. showSuccess and
 * showFail move to the finishing state and post mDisappear, which returns to idle after
 * DISAPPEAR_TIMEOUT. Separately, setDegree starts a time-based rotation that onDraw advances frame
 * by frame through update until the target angle is reached.
 */
package com.android.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.gallery.anim.Animation;
import com.tencent.zebraqzonesdk.R;

// This class draws the animation/image/view for the autofocus UI.
public class FocusRenderer extends OverlayRenderer
        implements FocusIndicator {
    /**
     * Values of mState. cancelFocus and Disappear leave STATE_FINISHING_NONEUI in place instead of
     * resetting it to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    private static final int STATE_FINISHING_NONEUI = 3;
    private static final int STATE_SHOW_SUCESS_UI = 4;

    /**
     * Pixel sizes from dimension resources; getDrawRect interpolates start to large, large to
     * small, then small to end across the animation steps.
     */
    private int focus_size_start_width;
    private int focus_size_start_height;
    private int focus_size_large_width;
    private int focus_size_large_height;
    private int focus_size_small_width;
    private int focus_size_small_height;
    private int focus_size_end_width;
    private int focus_size_end_height;

    /**
     * Corner images that drawFocusView places at the four corners of a rectangle, one set per
     * phase; focusd is the single image drawn in the idle state.
     */
    private Bitmap focusingTL;
    private Bitmap focusingTR;
    private Bitmap focusingBL;
    private Bitmap focusingBR;
    private Bitmap focusSucessTL;
    private Bitmap focusSucessTR;
    private Bitmap focusSucessBL;
    private Bitmap focusSucessBR;
    private Bitmap focusFailedTL;
    private Bitmap focusFailedTR;
    private Bitmap focusFailedBL;
    private Bitmap focusFailedBR;
    private Bitmap focusSucess;
    private Bitmap focusd;
    /**
     * Milliseconds the finished indicator stays on screen before mDisappear resets it.
     */
    private static final int DISAPPEAR_TIMEOUT = 1000;

    private Interpolator mInterpolator = new LinearInterpolator();
    private volatile int mState;
    private volatile boolean mFocusCancelled;
    /**
     * Set true only by showSuccess; in the finishing state the success corners are drawn only when
     * this is true, so a failed focus paints nothing there.
     */
    private boolean mFocused = false;
    /**
     * While true, onDraw returns at once and nothing is drawn.
     */
    private boolean mBlockFocus;

    private int mFocusX;
    private int mFocusY;
    /**
     * Half of the values passed to setShowCenter; setShowFocusArea(true) moves the focus point
     * here.
     */
    private int mCenterX;
    private int mCenterY;
    private int mScaled = 0;
    /**
     * Overlay origin from layout, used in onDraw to turn the pivot point into canvas coordinates.
     */
    private int mLeft;
    private int mTop;

    /**
     * Attached only when startAnimation is called with clear set to true; after the animation ends
     * it schedules the indicator to disappear, unless a cancel is under way.
     */
    private class EndAction implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Keep the focus indicator for some time.
            if (!mFocusCancelled) mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private Animation.AnimationListener mEndAction = new EndAction();

    /**
     * Resets to idle, clears mFocused and redraws; it is posted with a delay after a result, or at
     * once from clear.
     */
    private class Disappear implements Runnable {
        @Override
        public void run() {
            if (mState != STATE_FINISHING_NONEUI) {
                mState = STATE_IDLE;
            }

            mFocused = false;
            update();
        }
    }

    private Runnable mDisappear = new Disappear();

    /**
     * On each frame, maps the interpolated progress through getDrawRect into mShowRect, which
     * onDraw paints in the focusing state.
     */
    private class ScaleAnimation extends Animation {
        private float mFrom = 1f;
        private float mMiddle = 1f;
        private float mTo = 1f;

        public ScaleAnimation() {
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void onCalculate(float progress) {
            mShowRect = getDrawRect(progress);
        }
    }

    // Rotation speed in degrees per second
    private static final int ANIMATION_SPEED = 270;

    /**
     * Start and end of the rotation animation, in AnimationUtils animation-clock milliseconds.
     */
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;
    /**
     * Step lengths in milliseconds, which total 240. The step ends fall at 10/240 ≈ 0.042, 40/240
     * ≈ 0.167 and 180/240 = 0.75 of the progress.
     */
    private int mStep1Time = 10;
    private int mStep2Time = 30;
    private int mStep3Time = 140;
    private int mStep4Time = 60;
    private int ANIMATION_DURATION = mStep1Time + mStep2Time + mStep3Time + mStep4Time;
    private float mStep1EndRatio = (float) mStep1Time / ANIMATION_DURATION;
    private float mStep2EndRatio = (float) (mStep1Time + mStep2Time) / ANIMATION_DURATION;
    private float mStep3EndRatio = (float) (mStep1Time + mStep2Time + mStep3Time) / ANIMATION_DURATION;
    private ScaleAnimation mAnimation;

    /**
     * Current indicator rectangle; its centre is the rotation pivot used in onDraw.
     */
    private Rect mShowRect = new Rect();

    private boolean mBlockToNextP = false;
    /**
     * Angle last drawn, angle when the rotation started, requested angle, and direction of travel.
     */
    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;

    /**
     * When false, the idle state draws nothing.
     */
    public boolean mAutoFocusSupported = true;

    public FocusRenderer(Context context) {
        init(context);
    }

    /**
     * Loads sizes and bitmaps once; getDimension returns float pixels, which are truncated to int.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        mBlockFocus = false;

        focus_size_start_width = (int) resources.getDimension(R.dimen.zebra_focus_view_start_width);
        focus_size_start_height = (int) resources.getDimension(R.dimen.zebra_focus_view_start_height);
        focus_size_large_width = (int) resources.getDimension(R.dimen.zebra_focus_view_large_width);
        focus_size_large_height = (int) resources.getDimension(R.dimen.zebra_focus_view_large_height);
        focus_size_small_width = (int) resources.getDimension(R.dimen.zebra_focus_view_small_width);
        focus_size_small_height = (int) resources.getDimension(R.dimen.zebra_focus_view_small_height);
        focus_size_end_width = (int) resources.getDimension(R.dimen.zebra_focus_view_end_width);
        focus_size_end_height = (int) resources.getDimension(R.dimen.zebra_focus_view_end_height);

        focusingTL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_tl);
        focusingTR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_tr);
        focusingBL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_bl);
        focusingBR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_br);

        focusSucessTL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_succeed_tl);
        focusSucessTR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_succeed_tr);
        focusSucessBL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_succeed_bl);
        focusSucessBR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_succeed_br);

        focusFailedTL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_failed_tl);
        focusFailedTR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_failed_tr);
        focusFailedBL = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_failed_bl);
        focusFailedBR = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_failed_br);

        focusd = BitmapFactory.decodeResource(resources, R.drawable.zebra_focus_succeed);

        mAnimation = new ScaleAnimation();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        mLeft = l;
        mTop = t;
    }

    /**
     * Blocking also clears the indicator; unblocking only requests a redraw.
     */
    public void setBlockFocus(boolean block) {
        if (block) {

            mBlockFocus = block;
            clear();
        } else {
            mBlockFocus = block;
            update();
        }
    }

    /**
     * Stores the centre only, with no redraw; it takes effect on the next getDrawRect or
     * drawFocusedView.
     */
    public void setFocus(int x, int y) {
        mFocusX = x;
        mFocusY = y;
    }

    @Override
    public int getHeight() {
        return focus_size_start_width;
    }

    @Override
    public int getWidth() {
        return focus_size_start_height;
    }

    /**
     * Normalises the angle to the range 0 to 359, so -90 becomes (-90 % 360) + 360 = 270, then
     * starts a timed turn from the current angle.
     */
    public void setDegree(int degree) {
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            degree = (degree % 360) + 360;
        }

        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

            // make it in range [-179, 180]. That is clockwise is positive and
            // ccw is negative.
            int diff = mTargetDegree - mCurrentDegree;
            if (diff < 0) {
                diff += 360;
            }
            if (diff > 180) {
                diff -= 360;
            }

            mClockwise = (diff >= 0);
            // The duration is |diff| × 1000 / 270 ms in integer arithmetic, so 90 degrees takes
            // 333 ms.
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
            update();
        }
    }

    /**
     * forceStop runs first so a restart begins from zero; the end listener is attached only when
     * clear is true.
     */
    private void startAnimation(int duration, boolean clear) {

        setVisible(true);
        mAnimation.forceStop();

        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(clear ? mEndAction : null);
        mAnimation.start();
        update();
    }


    @Override
    public Animation getAnimation() {
        // Returns null once the scale animation is no longer active.
        if (mAnimation != null && mAnimation.isActive()) {
            return mAnimation;
        } else {
            return null;
        }
    }

    /**
     * Scales the single bitmap into an end-sized square around the focus point and stores it in
     * mShowRect, so later frames pivot on that centre.
     */
    private void drawFocusedView(Canvas canvas) {

        mShowRect = new Rect(mFocusX - focus_size_end_width / 2, mFocusY - focus_size_end_height
                / 2, mFocusX + focus_size_end_width / 2, mFocusY + focus_size_end_height / 2);
        canvas.drawBitmap(focusd, null, mShowRect, null);
    }

    /**
     * Each corner is drawn at its natural bitmap size, anchored to a corner of rect; the size of
     * rect only sets the spacing, so corners overlap when rect is smaller than two bitmaps.
     */
    private void drawFocusView(Canvas canvas, Rect rect, Bitmap tl, Bitmap tr, Bitmap bl, Bitmap br) {
        // draw Top-Left
        Rect focusLS = new Rect(rect.left, rect.top, rect.left + tl.getWidth(), rect.top + tl.getHeight());
        canvas.drawBitmap(tl, null, focusLS, null);

        // draw Top-Right
        Rect focusRS = new Rect(rect.right - tr.getWidth(), rect.top, rect.right, rect.top
                + tr.getHeight());
        canvas.drawBitmap(tr, null, focusRS, null);

        // draw Bottom-Left
        Rect focusLB = new Rect(rect.left, rect.bottom - bl.getHeight(), rect.left + bl.getWidth(),
                rect.bottom);
        canvas.drawBitmap(bl, null, focusLB, null);

        // draw Bottom-Right
        Rect focusRB = new Rect(rect.right - br.getWidth(), rect.bottom - br.getHeight(),
                rect.right, rect.bottom);
        canvas.drawBitmap(br, null, focusRB, null);
    }

    /**
     * With moveToCenter true, the focus point jumps to the centre stored by setShowCenter before
     * the redraw.
     */
    public void setShowFocusArea(boolean moveToCenter) {
        if (moveToCenter) {
            mFocusX = mCenterX;
            mFocusY = mCenterY;
        }

        setVisible(true);
        update();
    }

    public void setShowSucessArea() {
        // Only the idle state switches to the success look; other states are kept, but a redraw is
        // still requested.
        if (mState == STATE_IDLE) {
            mState = STATE_SHOW_SUCESS_UI;
        }
        update();
    }

    public void setShowCenter(int centerX, int centerY) {
        // Stores half of each argument as the centre used by setShowFocusArea.
        mCenterX = centerX / 2;
        mCenterY = centerY / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBlockFocus) {
            return;
        }

        // Advances the rotation by elapsed × 270 / 1000 degrees; 200 ms clockwise from 0 gives 54.
        // update requests another frame until the end time, then the angle snaps to the target.
        if (mCurrentDegree != mTargetDegree) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now < mAnimationEndTime) {
                int time = (int) (now - mAnimationStartTime);
                int degree = mStartDegree + (mClockwise ? time : -time) * ANIMATION_SPEED / 1000;
                if (degree >= 0) {
                    degree = degree % 360;
                } else {
                    degree = (degree % 360) + 360;
                }

                mCurrentDegree = degree;
                update();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        int cenX = 0;
        int cenY = 0;
        // The pivot is the centre of mShowRect, offset by mLeft and mTop into canvas coordinates.
        if (mShowRect != null) {
            cenX = (int) mShowRect.exactCenterX();
            cenY = (int) mShowRect.exactCenterY();
        }

        // Rotates the canvas about the pivot; the matching steps at the end undo this in reverse
        // so later drawing on the shared canvas is unrotated.
        canvas.translate(cenX - mLeft, cenY - mTop);
        canvas.rotate(-mCurrentDegree);
        canvas.translate(mLeft - cenX, mTop - cenY);
        if (mState == STATE_FINISHING) { // Focus Success or Failed
            // it is done
            Rect r = getDrawRect(1.0f);
            mShowRect = r;
            if (mFocused) {
                drawFocusView(canvas, r, focusSucessTL, focusSucessTR, focusSucessBL,
                        focusSucessBR);
            }
        } else if (mState == STATE_FOCUSING) {
            // mShowRect here is the rectangle that ScaleAnimation updates on each frame.
            drawFocusView(canvas, mShowRect, focusingTL, focusingTR, focusingBL, focusingBR);
        } else if (mState == STATE_FINISHING_NONEUI) {
            // do nothing
        } else if (mState == STATE_SHOW_SUCESS_UI) {
            Rect r = getDrawRect(1.0f);
            drawFocusView(canvas, r, focusSucessTL, focusSucessTR, focusSucessBL, focusSucessBR);
        } else {
            // In the idle state, draws the single focused image if autofocus is supported.
            if (mAutoFocusSupported) {
                drawFocusedView(canvas);
            }
        }

        canvas.translate(cenX - mLeft, cenY - mTop);
        canvas.rotate(mCurrentDegree);
        canvas.translate(mLeft - cenX, mTop - cenY);
    }

    /**
     * Removes any pending Disappear, stops the animation and resets to idle unless the state is
     * STATE_FINISHING_NONEUI. mFocusCancelled is true only around forceStop, so an end callback
     * delivered during it skips posting mDisappear.
     */
    private void cancelFocus() {
        mFocusCancelled = true;
        mOverlay.removeCallbacks(mDisappear);
        if (mAnimation != null) mAnimation.forceStop();
        mFocusCancelled = false;
        mFocused = false;

        if (mState != STATE_FINISHING_NONEUI) {
            mState = STATE_IDLE;
        }
    }

    @Override
    public void showStart() {
        // Cancelling first drops any pending disappear from an earlier result before the new
        // animation starts.
        cancelFocus();
        startAnimation(ANIMATION_DURATION, false);
        mState = STATE_FOCUSING;
    }

    @Override
    public void showSuccess(boolean timeout) {
        // Acts only while focusing. It marks mFocused so the finishing state draws success
        // corners, and Disappear resets everything after 1000 ms.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            if (mAnimation != null) mAnimation.forceStop();
            update();

            mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            mFocused = true;
        }
    }

    @Override
    public void showFail(boolean timeout) {
        // Same path as showSuccess, but mFocused stays false, so the finishing state draws no
        // corners.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            if (mAnimation != null) mAnimation.forceStop();
            update();

            mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            mFocused = false;
        }
    }

    @Override
    public void clear() {
        // Cancels, then posts Disappear with no delay so the reset and redraw happen on the
        // overlay's queue.
        cancelFocus();
        mOverlay.post(mDisappear);
    }

    /**
     * Maps progress to a rectangle around the focus point using half sizes. Progress at or below
     * 0, at or above 1, and in step 1 gives the end size. Step 2 scales start to large, step 3
     * large to small, and step 4 small to end. Example: at 0.1, (0.1 - 0.042) / 0.125 ≈ 0.47 of
     * the way from start to large. A progress exactly on a step boundary matches no branch and
     * keeps the end size.
     */
    private Rect getDrawRect(float interp) {
        int disWidth = focus_size_end_width / 2;
        int disHeight = focus_size_end_height / 2;

        Rect buildRect;

        if (interp <= 0.0f || interp >= 1.0f) {
            buildRect = new Rect(mFocusX - disWidth, mFocusY - disHeight, mFocusX + disWidth,
                    mFocusY + disHeight);
            return buildRect;
        }

        if (interp >= 0.0f && interp <= mStep1EndRatio) {
            buildRect = new Rect(mFocusX - disWidth, mFocusY - disHeight, mFocusX + disWidth,
                    mFocusY + disHeight);
            return buildRect;
        }

        if (interp > mStep1EndRatio && interp < mStep2EndRatio) {
            float proportation = interp - mStep1EndRatio;
            disWidth = (int) (focus_size_start_width + (focus_size_large_width - focus_size_start_width)
                    * proportation / (mStep2EndRatio - mStep1EndRatio)) / 2;
            disHeight = (int) (focus_size_start_height + (focus_size_large_height - focus_size_start_height)
                    * proportation / (mStep2EndRatio - mStep1EndRatio)) / 2;
        } else if (interp > mStep2EndRatio && interp < mStep3EndRatio) {
            float proportation = interp - mStep2EndRatio;
            disWidth = (int) (focus_size_large_width - (focus_size_large_width - focus_size_small_width)
                    * proportation / (mStep3EndRatio - mStep2EndRatio)) / 2;
            disHeight = (int) (focus_size_large_height - (focus_size_large_height - focus_size_small_height)
                    * proportation / (mStep3EndRatio - mStep2EndRatio)) / 2;
        } else if (interp > mStep3EndRatio && interp < 1.0f) {
            float proportation = interp - mStep3EndRatio;
            disWidth = (int) (focus_size_small_width + (focus_size_end_width - focus_size_small_width)
                    * proportation / (1.0f - mStep3EndRatio)) / 2;
            disHeight = (int) (focus_size_small_height + (focus_size_end_height - focus_size_small_height)
                    * proportation / (1.0f - mStep3EndRatio)) / 2;
        }

        buildRect = new Rect(mFocusX - disWidth, mFocusY - disHeight, mFocusX + disWidth,
                mFocusY + disHeight);
        return buildRect;
    }

    public void setFocusedView(boolean supported) {
        mAutoFocusSupported = supported;
    }

    /**
     * True only while the focusing animation state is active.
     */
    public boolean isShowFocusingUI() {
        return mState == STATE_FOCUSING;
    }
}
