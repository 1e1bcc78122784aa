/*
 * Walks R's nested classes by reflection and asks the runtime Resources for each id's type and
 * entry name. Every mismatch is collected into one failure message. A second test inflates every
 * layout in an Activity themed with zebra_Theme_Camera and gathers all inflation errors instead of
 * stopping at the first.
 */
package com.tencent.zebraqzonesdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The compiled R is the given one, while aapt builds the resource package from res/. Every id
 * of R must name a resource of the same type and entry in that package (public.xml pins them).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyIdOfRNamesTheSameResourceInThePackage() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Styleable arrays and their indices are not resource ids.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field f : type.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Only static final int constants count as ids, so any other field of a nested R
                // class is skipped.
                if (f.getType() != int.class || !Modifier.isStatic(mod) || !Modifier.isFinal(mod)) {
                    continue;
                }
                int id = f.getInt(null);
                String found;
                try {
                    // The type name matches the nested class's simple name. For example, an id in
                    // R.string named app_name must resolve to "string/app_name".
                    found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // An id that is not in the package throws. Recording "nothing" keeps the loop
                    // going, so every bad id shows up in one report.
                    found = "nothing";
                }
                String expected = type.getSimpleName() + "/" + f.getName();
                if (!expected.equals(found)) {
                    wrong.add(String.format("0x%08x %s is %s", id, expected, found));
                }
                checked++;
            }
        }
        // This guards against a pass where reflection found no fields and so compared nothing.
        assertTrue("no ids checked", checked > 0);
        assertTrue(wrong.size() + " ids differ: " + wrong, wrong.isEmpty());
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.zebra_Theme_Camera);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        for (Field f : R.layout.class.getDeclaredFields()) {
            try {
                // into a parent, so <merge> layouts inflate too
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // InflateException is a RuntimeException, so a broken layout is recorded and the
                // loop moves on to the next one.
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(failed.size() + " layouts fail: " + failed, failed.isEmpty());
    }
}
