package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image, not its background, turns against the device orientation so it stays
 * upright. The image is drawn centred; FIT_CENTER and CENTER_INSIDE shrink it to fit the padded
 * view.
 */
public class RotateImageView extends ImageView {
    private final Rotation mRotation = new Rotation();

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image is drawn turned by -orientation. With animation it turns the short way at 270
     * degrees per second: from 0 to 270 it turns 90 degrees clockwise in 333 ms.
     */
    public void setOrientation(int orientation, boolean animation) {
        if (mRotation.setOrientation(orientation, animation)) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.width();
        int h = bounds.height();
        if (w == 0 || h == 0) {
            return;
        }

        int degree = mRotation.currentDegree(this);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();

        int saveCount = canvas.save();
        canvas.translate(left + width / 2f, top + height / 2f);
        ScaleType scaleType = getScaleType();
        if ((scaleType == ScaleType.FIT_CENTER || scaleType == ScaleType.CENTER_INSIDE)
                && (width < w || height < h)) {
            float ratio = Math.min((float) width / w, (float) height / h);
            canvas.scale(ratio, ratio);
        }
        canvas.rotate(-degree);
        canvas.translate(-bounds.exactCenterX(), -bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
