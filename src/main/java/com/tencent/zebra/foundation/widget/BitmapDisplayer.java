/*
 * Hook for transforming a bitmap just before it is handed to an ImageView.
 */
package com.tencent.zebra.foundation.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
    /**
     * 用于对传入到ImageView前的bitmap进行处理
     * @return 传递给imageView的bitmap
     */
    public Bitmap display(Bitmap bitmap, ImageView imageView);
}
