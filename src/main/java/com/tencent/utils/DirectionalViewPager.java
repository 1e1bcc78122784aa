package com.tencent.utils;

import android.content.Context;
import android.support.v4.view.ZebraViewPager;
import android.widget.LinearLayout;

/**
 * Watermark pager that pages left/right or up/down. The camera screen stays in portrait, so
 * the pages are swiped sideways while the phone is held upright and along the long side of the
 * screen while it is held in landscape.
 */
public class DirectionalViewPager extends ZebraViewPager {

    private int mOrientation = LinearLayout.HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    /**
     * @param orientation {@link LinearLayout#HORIZONTAL} (0) or {@link LinearLayout#VERTICAL} (1)
     */
    public void setOrientation(int orientation) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            onPagingAxisChanged();
        }
    }

    @Override
    protected boolean isVertical() {
        return mOrientation == LinearLayout.VERTICAL;
    }
}
