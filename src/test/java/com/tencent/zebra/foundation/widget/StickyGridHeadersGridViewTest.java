/*
 * Checks how StickyGridHeadersGridView's adapter wrapper lays a sectioned adapter out as
 * two-column grid positions, and where the laid-out cells end up. setUp puts four items with
 * header ids 1, 1, 1, 2 into a two-column grid and keeps the wrapper that setAdapter installed.
 * The first test reads the wrapper's positions, items and enabled flags without any layout. The
 * second test measures and lays out the grid at 200 by 1000 px, then reads the children's widths,
 * edges and paddings.
 */
package com.tencent.zebra.foundation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyGridHeadersGridViewTest {

    /** Items a, b, c under header 1 and d under header 2. */
    private static class Sectioned extends ArrayAdapter<String> implements StickyGridHeadersSimpleAdapter {
        Sectioned(Context context) {
            super(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d"});
        }

        public long getHeaderId(int position) {
            // Positions 0 to 2 share id 1 and position 3 gets id 2, which makes two sections.
            return position < 3 ? 1 : 2;
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(getContext());
            // The text names the item at the position the wrapper passes in, so the tests can see
            // which data position a header was built for.
            header.setText("header of " + getItem(position));
            header.setHeight(30);
            return header;
        }
    }

    private StickyGridHeadersGridView mGrid;
    private StickyGridHeadersBaseAdapterWrapper mWrapper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mGrid = new StickyGridHeadersGridView(context);
        mGrid.setNumColumns(2);
        mGrid.setAdapter(new Sectioned(context));
        // This is the wrapper the grid put in place of the given adapter. The first test asserts
        // that getAdapter returns it.
        mWrapper = mGrid.getAdapterWrapper();
    }

    @Test
    public void eachSectionStartsWithAFullHeaderRowAndEndsOnAFullRow() {
        assertSame(mWrapper, mGrid.getAdapter());
        // header, filler, a, b, c, filler | header, filler, d, filler
        assertEquals(10, mWrapper.getCount());
        assertEquals(2, mWrapper.getGridPosByDataPos(0));
        assertEquals(4, mWrapper.getGridPosByDataPos(2));
        assertEquals(8, mWrapper.getGridPosByDataPos(3));
        // Data position 4 is past the last of the four items, so the lookup gives -1.
        assertEquals(-1, mWrapper.getGridPosByDataPos(4));
        assertEquals("c", mWrapper.getItem(4));
        assertEquals("d", mWrapper.getItem(8));
        // These are the header and filler cells. They carry no item and can't be selected.
        for (int position : new int[] {0, 1, 5, 6, 7, 9}) {
            assertNull(mWrapper.getItem(position));
            assertFalse(mWrapper.isEnabled(position));
        }
        assertTrue(mWrapper.isEnabled(8));
        assertTrue(mWrapper.isHeader(6));
        // Sections count from 0, so d at grid position 8 belongs to section 1.
        assertEquals(1, mWrapper.getSection(8));
    }

    @Test
    public void headerCellSpansTheRowAndMarginsPadTheOuterColumns() {
        mWrapper.setChildrenMargin(10f);
        mGrid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        mGrid.layout(0, 0, 200, 1000);

        View header = mGrid.getChildAt(0);
        // The header cell spans the whole 200 px row, although the grid has two columns.
        assertEquals(200, header.getWidth());
        assertEquals("header of a", ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString());
        // Children 0 and 1 are the first header and its filler, so children 2 and 3 are a and b.
        View a = mGrid.getChildAt(2);
        View b = mGrid.getChildAt(3);
        assertEquals(0, a.getLeft());
        // Two columns over 200 px give 100 px per column.
        assertEquals(100, b.getLeft());
        assertEquals(header.getBottom(), a.getTop());
        // The margin pads only the outer edges: the left column gets left padding, the right
        // column gets right padding, and the inner edges get none.
        assertEquals(10, a.getPaddingLeft());
        assertEquals(0, a.getPaddingRight());
        assertEquals(10, b.getPaddingRight());
        // Child 6 is the second header. It was built for data position 3, so it reads "header of
        // d".
        assertEquals("header of d", ((TextView) ((ViewGroup) mGrid.getChildAt(6)).getChildAt(0)).getText().toString());
    }
}
