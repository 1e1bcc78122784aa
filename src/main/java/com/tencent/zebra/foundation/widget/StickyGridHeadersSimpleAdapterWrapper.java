/*
 * Turns a flat StickyGridHeadersSimpleAdapter into the sectioned interface that the grid's wrapper
 * expects. Sections come from header ids, while every item call passes straight through at the
 * same position. The section table is rebuilt at construction and on each change or invalidation
 * the delegate reports, and only then is the notice passed on.
 */
package com.tencent.zebra.foundation.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Sections of a {@link StickyGridHeadersSimpleAdapter}: each run of consecutive items with the
 * same header id is one section, whose header view is the adapter's header view for the run's
 * first item.
 */
class StickyGridHeadersSimpleAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private final StickyGridHeadersSimpleAdapter mDelegate;

    // first item and item count of each section
    private final ArrayList<int[]> mSections = new ArrayList<int[]>();

    StickyGridHeadersSimpleAdapterWrapper(StickyGridHeadersSimpleAdapter delegate) {
        mDelegate = delegate;
        // Registered before the first buildSections, so every later change the delegate reports
        // reaches the table.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rebuild first, because observers notified next call getNumHeaders and
                // getCountForHeader, which read mSections.
                buildSections();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildSections();
                notifyDataSetInvalidated();
            }
        });
        buildSections();
    }

    /**
     * Walks the items once and opens a section whenever the header id differs from the previous
     * item's. Ids 5, 5, 7, 5 give {0, 2}, {2, 1}, {3, 1}, so an id that comes back starts a new
     * section. No items leave no sections.
     */
    private void buildSections() {
        mSections.clear();
        long lastId = 0;
        for (int i = 0; i < mDelegate.getCount(); i++) {
            final long id = mDelegate.getHeaderId(i);
            // The i == 0 test opens the first section whatever its id, so the starting lastId of 0
            // decides nothing.
            if (i == 0 || id != lastId) {
                mSections.add(new int[] {i, 0});
                lastId = id;
            }
            mSections.get(mSections.size() - 1)[1]++;
        }
    }

    @Override
    public int getNumHeaders() {
        return mSections.size();
    }

    @Override
    public int getCountForHeader(int header) {
        // header must lie in 0 to getNumHeaders() - 1; any other value makes the list throw
        // IndexOutOfBoundsException.
        return mSections.get(header)[1];
    }

    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        return mDelegate.getHeaderView(mSections.get(header)[0], convertView, parent);
    }

    @Override
    public int getCount() {
        // Same count and positions as the delegate, so a data position of the sectioned wrapper
        // indexes the delegate directly.
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }
}
