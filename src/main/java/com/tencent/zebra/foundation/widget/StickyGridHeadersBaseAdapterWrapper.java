package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Flat grid adapter over a sectioned {@link StickyGridHeadersBaseAdapter}. Every section
 * starts on a row of its own: a header cell in the first column (drawn across the whole row)
 * and filler cells in the other columns, then the section's items, then filler cells up to the
 * end of the last row. With 2 columns, sections of 3 and 1 items give the grid positions
 * header, filler, item 0, item 1, item 2, filler, header, filler, item 3, filler.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {

    // kinds of the grid positions that hold no item
    static final int HEADER = -1;
    static final int HEADER_FILLER = -2;
    static final int FILLER = -3;

    private final Context mContext;
    private final StickyGridHeadersGridView mGridView;
    private final StickyGridHeadersBaseAdapter mDelegate;
    private final DataSetObserver mDelegateObserver;
    private int mObserverCount;

    private int mNumColumns = 1;
    private int mChildrenMargin;

    // first cell of the row being built; the grid builds a row's cells left to right
    private View mRowStart;
    private int mRowStartPosition = -1;

    public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView,
            StickyGridHeadersBaseAdapter delegate) {
        mContext = context;
        mGridView = gridView;
        mDelegate = delegate;
        mDelegateObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (mObserverCount++ == 0) {
            mDelegate.registerDataSetObserver(mDelegateObserver);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--mObserverCount == 0) {
            mDelegate.unregisterDataSetObserver(mDelegateObserver);
        }
    }

    /**
     * Space in pixels left of the items of the first column and right of those of the last
     * column; headers keep the whole row.
     */
    public void setChildrenMargin(float margin) {
        mChildrenMargin = Math.round(margin);
        notifyDataSetChanged();
    }

    /**
     * Grid position of the item at dataPos of the wrapped adapter, or -1 if there is none.
     */
    public int getGridPosByDataPos(int dataPos) {
        int gridPos = 0;
        for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
            final int count = mDelegate.getCountForHeader(section);
            if (dataPos < count) {
                return gridPos + mNumColumns + dataPos;
            }
            dataPos -= count;
            gridPos += mNumColumns + count + unfilled(count);
        }
        return -1;
    }

    /**
     * @return whether the count changed
     */
    boolean setNumColumns(int numColumns) {
        if (numColumns == mNumColumns) {
            return false;
        }
        mNumColumns = numColumns;
        notifyDataSetChanged();
        return true;
    }

    boolean isHeader(int position) {
        return translate(position)[0] == HEADER;
    }

    int getSection(int position) {
        return translate(position)[1];
    }

    View getHeaderView(int section, View convertView, ViewGroup parent) {
        return mDelegate.getHeaderView(section, convertView, parent);
    }

    private int unfilled(int count) {
        return (mNumColumns - count % mNumColumns) % mNumColumns;
    }

    /**
     * @return the item position in the wrapped adapter, or HEADER, HEADER_FILLER or FILLER; and
     *         the section
     */
    private int[] translate(int position) {
        int dataPos = 0;
        for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
            if (position < mNumColumns) {
                return new int[] {position == 0 ? HEADER : HEADER_FILLER, section};
            }
            position -= mNumColumns;
            final int count = mDelegate.getCountForHeader(section);
            if (position < count) {
                return new int[] {dataPos + position, section};
            }
            final int cells = count + unfilled(count);
            if (position < cells) {
                return new int[] {FILLER, section};
            }
            position -= cells;
            dataPos += count;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
            final int items = mDelegate.getCountForHeader(section);
            count += mNumColumns + items + unfilled(items);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        final int dataPos = translate(position)[0];
        return dataPos < 0 ? null : mDelegate.getItem(dataPos);
    }

    @Override
    public long getItemId(int position) {
        final int dataPos = translate(position)[0];
        return dataPos < 0 ? -1 : mDelegate.getItemId(dataPos);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // the wrapped adapter's types, then header and filler
        return mDelegate.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        final int dataPos = translate(position)[0];
        if (dataPos == HEADER) {
            return mDelegate.getViewTypeCount();
        }
        if (dataPos < 0) {
            return mDelegate.getViewTypeCount() + 1;
        }
        return mDelegate.getItemViewType(dataPos);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        final int dataPos = translate(position)[0];
        return dataPos >= 0 && mDelegate.isEnabled(dataPos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int[] p = translate(position);
        final int column = position % mNumColumns;
        final View view;
        if (p[0] == HEADER) {
            final HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                    : new HeaderCell(mContext);
            setContent(cell, mDelegate.getHeaderView(p[1], getContent(cell), cell));
            view = cell;
        } else if (p[0] < 0) {
            final FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView
                    : new FillerCell(mContext);
            filler.mRowStart = mRowStartPosition == position - column ? mRowStart : null;
            filler.forceLayout();
            view = filler;
        } else {
            final FrameLayout cell = convertView instanceof FrameLayout ? (FrameLayout) convertView
                    : new FrameLayout(mContext);
            setContent(cell, mDelegate.getView(p[0], getContent(cell), cell));
            cell.setPadding(column == 0 ? mChildrenMargin : 0, 0, column == mNumColumns - 1 ? mChildrenMargin : 0, 0);
            view = cell;
        }
        if (column == 0) {
            mRowStart = view;
            mRowStartPosition = position;
        }
        return view;
    }

    private static View getContent(FrameLayout cell) {
        return cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
    }

    private static void setContent(FrameLayout cell, View content) {
        if (getContent(cell) == content) {
            return;
        }
        cell.removeAllViews();
        if (content.getLayoutParams() == null) {
            cell.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            cell.addView(content);
        }
    }

    /**
     * Empty cell as tall as the first cell of its row: the grid puts the next row under the
     * row's last cell.
     */
    private static class FillerCell extends View {

        View mRowStart;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    mRowStart == null ? 0 : mRowStart.getMeasuredHeight());
        }
    }

    /**
     * Header cell of a row's first column, as wide as the grid so the header spans the row.
     */
    private class HeaderCell extends FrameLayout {

        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = mGridView.getHeaderWidth();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
