/*
 * Drives the letter side bar with one touch at the centre of a letter's slot, then checks that the
 * bar writes that letter into its popup TextView, shows it, passes a group and child to the list's
 * setSelectedChild, and hides the popup again when the touch is released.
 */
package com.tencent.zebra.ui.hometown;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
    /**
     * Height in pixels of each letter's slot; the bar is laid out one slot wide and one slot per
     * letter tall, so slot k spans y = SLOT*k to SLOT*(k+1).
     */
    private static final int SLOT = 30;

    @Test
    public void touchOnALetterShowsItAndSelectsItsFirstCity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HometownsData data = HometownsData.getInstance(activity);
        List<String> letters = data.groupPosition.getKeys();

        // Holds the group and child passed to setSelectedChild, since the overriding list stores
        // them here without calling the real method.
        final int[] selected = { -1, -1 };
        ExpandableListView list = new ExpandableListView(activity) {
            @Override
            public boolean setSelectedChild(int groupPosition, int childPosition, boolean shouldExpandGroup) {
                selected[0] = groupPosition;
                selected[1] = childPosition;
                return true;
            }
        };
        TextView popup = new TextView(activity);
        SideBar bar = new SideBar(activity, null);
        bar.setContext(activity);
        bar.setTextView(popup);
        bar.setListView(list);
        bar.layout(0, 0, SLOT, SLOT * letters.size());

        int c = letters.indexOf("C");
        // If C were at index 2, this touch would land at x = 15, y = 75, the middle of slot 2.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, SLOT / 2, SLOT * c + SLOT / 2, 0));

        assertEquals("C", popup.getText().toString());
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Group 1 lists every city in letter order; 成都 is the first city under C.
        assertEquals(1, selected[0]);
        assertEquals("成都", data.allCitys.get(selected[1]).get("name"));

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, SLOT / 2, SLOT * c + SLOT / 2, 0));
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }
}
