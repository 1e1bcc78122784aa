package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.camera.ui.LayoutChangeNotifier;

/**
 * The frame of the camera preview. It takes the largest size with the preview's aspect ratio that
 * fits the space it is given, and tells its listeners when its size or layout changes.
 */
public class PreviewFrameLayout extends RelativeLayout implements LayoutChangeNotifier {

    public interface OnSizeChangedListener {
        /**
         * Returns the top offset at which a full-screen preview of this size is centred.
         */
        public int onSizeChanged(int width, int height);
    }

    /** Long side over short side of the preview. */
    private double mAspectRatio = 4.0 / 3.0;
    private int mFullScreenType;
    private OnSizeChangedListener mSizeListener;
    private LayoutChangeNotifier.Listener mLayoutListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ratio: preview width over height, either way round (camera sizes are landscape).
     */
    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        if (ratio < 1.0) {
            ratio = 1 / ratio;
        }
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 0 keeps the preview at the top of the frame's space, where the watermark viewport is; the
     * offset the size listener returns is then not used. Any other type moves the preview down
     * by that offset, centring it on the screen.
     */
    public void setFullScreenType(int type) {
        if (mFullScreenType != type) {
            mFullScreenType = type;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);
        boolean widthLonger = previewWidth > previewHeight;
        int longSide = widthLonger ? previewWidth : previewHeight;
        int shortSide = widthLonger ? previewHeight : previewWidth;
        if (longSide > shortSide * mAspectRatio) {
            longSide = (int) (shortSide * mAspectRatio);
        } else {
            shortSide = (int) (longSide / mAspectRatio);
        }
        if (widthLonger) {
            previewWidth = longSide;
            previewHeight = shortSide;
        } else {
            previewWidth = shortSide;
            previewHeight = longSide;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeListener != null) {
            int top = mSizeListener.onSizeChanged(w, h);
            setTranslationY(mFullScreenType == 0 ? 0 : top);
        }
    }

    @Override
    public void setOnLayoutChangeListener(LayoutChangeNotifier.Listener listener) {
        mLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mLayoutListener != null) {
            mLayoutListener.onLayoutChange(this, l, t, r, b);
        }
    }
}
