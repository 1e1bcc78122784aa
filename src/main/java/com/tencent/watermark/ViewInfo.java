package com.tencent.watermark;

import android.view.View;

/**
 * A watermark element's view with the position and size it was laid out at, so that elements
 * placed relative to it can follow.
 */
public class ViewInfo {
    public View view;
    public int x;
    public int y;
    public int width;
    public int height;

    public ViewInfo(View view, int x, int y, int width, int height) {
        this.view = view;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
