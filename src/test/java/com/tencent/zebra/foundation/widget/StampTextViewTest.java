/*
 * Checks under Robolectric that giving new text to a StampTextView already shown in an activity
 * invalidates it.
 */
package com.tencent.zebra.foundation.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StampTextViewTest {

    @Test
    public void newTextOnAShownStampRedrawsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StampTextView stamp = new StampTextView(activity);
        activity.setContentView(stamp);
        // Clears the flag that attaching left set, so only the setText below can set it again.
        shadowOf(stamp).clearWasInvalidated();

        stamp.setText("晴");

        assertTrue(shadowOf(stamp).wasInvalidated());
    }
}
