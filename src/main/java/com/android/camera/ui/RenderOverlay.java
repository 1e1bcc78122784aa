package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.tencent.gallery.anim.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer over the preview that hosts the OverlayRenderers (focus, zoom). Each renderer is laid out
 * to the whole overlay. Every frame first advances the renderers' animations, even of hidden
 * renderers since a fade-in makes its renderer visible, then draws the visible ones above the
 * children in the order they were added, and asks for another frame while an animation runs.
 */
public class RenderOverlay extends FrameLayout {
    private final List<OverlayRenderer> mRenderers = new ArrayList<OverlayRenderer>();

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Adding a renderer that is already hosted does nothing, so setting up again after the camera
     * reopens does not draw it twice.
     */
    public void addRenderer(OverlayRenderer renderer) {
        if (mRenderers.contains(renderer)) {
            return;
        }
        renderer.mOverlay = this;
        mRenderers.add(renderer);
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OverlayRenderer renderer : mRenderers) {
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        long now = AnimationUtils.currentAnimationTimeMillis();
        boolean animating = false;
        for (OverlayRenderer renderer : mRenderers) {
            Animation animation = renderer.getAnimation();
            if (animation != null && animation.calculate(now)) {
                animating = true;
            }
        }
        for (OverlayRenderer renderer : mRenderers) {
            renderer.draw(canvas);
        }
        if (animating) {
            invalidate();
        }
    }
}
