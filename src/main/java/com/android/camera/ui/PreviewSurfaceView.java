package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Preview surface that shrinks to one pixel while the preview is not full screen, which keeps the
 * surface alive, and fills its parent again on expand.
 */
public class PreviewSurfaceView extends SurfaceView {

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void shrink() {
        setLayoutSize(1);
    }

    /**
     * Posted, because callers may run inside a layout pass.
     */
    private void setLayoutSize(final int size) {
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params == null || (params.width == size && params.height == size)) {
                    return;
                }
                params.width = size;
                params.height = size;
                setLayoutParams(params);
            }
        });
    }
}
