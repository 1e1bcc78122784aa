/*
 * Checks the hometown list adapter's search: the adapter starts with no items, and resetFilter
 * narrows it to cities whose name contains the key, each item read as a HometownOneCity map.
 */
package com.tencent.zebra.ui.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HometownSearchTest {

    @Test
    public void searchKeepsCitiesWhoseNameHoldsTheKey() {
        Context context = RuntimeEnvironment.getApplication();
        HometownListAdapter adapter = new HometownListAdapter(context);
        assertEquals(0, adapter.getCount());

        adapter.resetFilter("州");
        assertEquals(7, adapter.getCount());
        adapter.resetFilter("杭州");
        assertEquals(1, adapter.getCount());
        assertEquals("浙江", ((HometownOneCity) adapter.getItem(0)).get("province"));
        // Asking for a position past the last match returns null rather than throwing.
        assertNull(adapter.getItem(1));
    }
}
