/*
 * Runs LocationAdapter's filter over four fixed places supplied by a LocationActivity stub,
 * checking that matching ignores case and surrounding spaces, that the typed text is put first as
 * a special place at the current coordinates unless a place already has exactly that name, and
 * that empty text leaves no items.
 */
package com.tencent.zebra.ui.location.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filter;

import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LocationAdapterFilterTest {

    /**
     * Builds a place with the given name and type; every place made here has the same country.
     */
    private static LocNameAndType place(String name, String type) {
        LocNameAndType place = new LocNameAndType();
        place.name = name;
        place.type = type;
        place.countryName = "中国";
        return place;
    }

    /**
     * Starts a filter pass and waits for its listener; results come back through the main looper,
     * so the loop idles it, sleeping 10 ms per turn for at most 500 turns, about 5 seconds, before
     * the count check fails the test.
     */
    private static void filter(LocationAdapter adapter, String text) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done.countDown();
            }
        });
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("filter finished", 0, done.getCount());
    }

    /**
     * Collects item names in adapter order so each check can compare a whole list at once.
     */
    private static List<String> names(LocationAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((LocNameAndType) adapter.getItem(i)).name);
        }
        return names;
    }

    @Test
    public void searchKeepsMatchingPlacesAndOffersTheTextAsANewPlace() throws Exception {
        final List<LocNameAndType> pois = Arrays.asList(place("北京", "place"),
                place("望京SOHO", "group"), place("Soho Cafe", "food"), place("望京站", "traffic"));
        final LocationInfoItem here = new LocationInfoItem();
        here.setLatitude(39.99);
        here.setLongitude(116.47);
        // Stub screen giving fixed places and a fixed current position, so the special place's
        // coordinates can be checked against here.
        LocationActivity screen = new LocationActivity() {
            @Override
            public List<LocNameAndType> getPoiListData() {
                return pois;
            }

            @Override
            public LocationInfoItem getCurrentLocationInfo() {
                return here;
            }
        };
        LocationAdapter adapter = new LocationAdapter(screen, pois);
        assertEquals(4, adapter.getCount());

        // Case is ignored; the typed text comes first as a place at the current position.
        filter(adapter, " soho ");
        // " soho " becomes "soho"; 望京SOHO and Soho Cafe match regardless of case, while 北京 and 望京站
        // drop out.
        assertEquals(Arrays.asList("soho", "望京SOHO", "Soho Cafe"), names(adapter));
        LocNameAndType special = (LocNameAndType) adapter.getItem(0);
        assertTrue(special instanceof LocationAdapter.SpecialLocNameAndType);
        assertEquals(39.99, special.latitude, 0);
        assertEquals(116.47, special.longitude, 0);

        // A place named exactly as typed needs no new one.
        filter(adapter, "望京站");
        assertEquals(Arrays.asList("望京站"), names(adapter));
        assertFalse(adapter.getItem(0) instanceof LocationAdapter.SpecialLocNameAndType);

        filter(adapter, "");
        assertEquals(0, adapter.getCount());
    }
}
