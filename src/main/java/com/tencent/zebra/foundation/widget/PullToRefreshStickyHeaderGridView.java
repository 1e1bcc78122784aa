package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.zebraqzonesdk.R;

/**
 * Pull-to-refresh grid with section headers; the grid gets this view's attributes (columns,
 * spacing, zebra_childrenMargin).
 */
public class PullToRefreshStickyHeaderGridView extends PullToRefreshBase<StickyGridHeadersGridView> {

    public PullToRefreshStickyHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
        StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(context, attrs);
        // not this view's id, whose saved state is of another class
        gridView.setId(R.id.grid);
        return gridView;
    }

    @Override
    protected boolean isReadyForPull() {
        return isFirstItemVisible(getRefreshableView());
    }
}
