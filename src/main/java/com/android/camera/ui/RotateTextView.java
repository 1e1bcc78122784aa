package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text, not its background, turns about the view's centre against the device
 * orientation, like RotateImageView.
 */
public class RotateTextView extends TextView {
    private final Rotation mRotation = new Rotation();

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text is drawn turned by -orientation, animated the short way at 270 degrees per second
     * when asked.
     */
    public void setOrientation(int orientation, boolean animation) {
        if (mRotation.setOrientation(orientation, animation)) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int degree = mRotation.currentDegree(this);
        int saveCount = canvas.save();
        canvas.rotate(-degree, getScrollX() + getWidth() / 2f, getScrollY() + getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
