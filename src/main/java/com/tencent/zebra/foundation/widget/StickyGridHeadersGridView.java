package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.tencent.zebraqzonesdk.R;

/**
 * Grid of sections with a header row above each. It takes a {@link StickyGridHeadersBaseAdapter}
 * or a {@link StickyGridHeadersSimpleAdapter} and shows it through a
 * {@link StickyGridHeadersBaseAdapterWrapper}, which {@link #getAdapter()} then returns, so
 * positions of the grid (selection, children, scroll listener) count header and filler cells.
 * With sticky headers, the header of the section at the top stays drawn at the top until the
 * next section's header pushes it out.
 */
public class StickyGridHeadersGridView extends GridView {

    private StickyGridHeadersBaseAdapterWrapper mAdapterWrapper;
    private boolean mHeadersSticky = true;
    private float mChildrenMargin;

    // set from GridView's constructor too, so no initializers here
    private int mNumColumns;
    private int mHeaderWidth;

    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.zebra_StickyGridHeadersGridView);
        mChildrenMargin = a.getDimension(R.styleable.zebra_StickyGridHeadersGridView_zebra_childrenMargin, 0);
        a.recycle();
    }

    public void setHeadersSticky(boolean headersSticky) {
        mHeadersSticky = headersSticky;
        invalidate();
    }

    public StickyGridHeadersBaseAdapterWrapper getAdapterWrapper() {
        return mAdapterWrapper;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mStickyHeader = null;
        if (adapter == null) {
            mAdapterWrapper = null;
        } else {
            StickyGridHeadersBaseAdapter sectioned = adapter instanceof StickyGridHeadersBaseAdapter
                    ? (StickyGridHeadersBaseAdapter) adapter
                    : new StickyGridHeadersSimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
            mAdapterWrapper = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, sectioned);
            mAdapterWrapper.setNumColumns(Math.max(1, mNumColumns));
            mAdapterWrapper.setChildrenMargin(mChildrenMargin);
        }
        super.setAdapter(mAdapterWrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
        if (mAdapterWrapper != null && numColumns > 0) {
            mAdapterWrapper.setNumColumns(numColumns);
        }
    }

    /**
     * Width of a header cell: the grid's width inside its padding.
     */
    int getHeaderWidth() {
        return mHeaderWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            mHeaderWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // auto_fit: the column count is known only now
        if (mNumColumns == AUTO_FIT && mAdapterWrapper != null && getNumColumns() > 0
                && mAdapterWrapper.setNumColumns(getNumColumns())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mHeadersSticky || mAdapterWrapper == null || getChildCount() == 0) {
            return;
        }
        final int first = getFirstVisiblePosition();
        // a header row showing in full at the top needs no copy
        if (mAdapterWrapper.isHeader(first) && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        mStickyHeader = mAdapterWrapper.getHeaderView(mAdapterWrapper.getSection(first), mStickyHeader, this);
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int height = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, height);

        // the next section's header row pushes it up
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (mAdapterWrapper.isHeader(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }
}
