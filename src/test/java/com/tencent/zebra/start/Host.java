package com.tencent.zebra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.android.camera.CameraActivity;
import com.android.camera_sdk.CameraManager;
import com.tencent.component.plugin.PluginHostActivity;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.PullToRefreshStickyHeaderGridView;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebraqzonesdk.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drives the host app as a person's phone would: starts host activities, lets time pass, and
 * follows the screens the program opens.
 */
public final class Host {

    private static final Map<Activity, ActivityController<?>> sControllers = new WeakHashMap<>();

    private Host() {
    }

    /** Starts a host activity with the intent (no EXTRA_SCREEN: the plug-in's own fragment). */
    public static FragmentActivity start(Intent intent) {
        ActivityController<PluginHostActivity> controller = Robolectric.buildActivity(PluginHostActivity.class, intent).setup();
        FragmentActivity host = controller.get();
        sControllers.put(host, controller);
        settle();
        return host;
    }

    /** Starts a host activity showing the screen class, with the extras. */
    public static FragmentActivity startScreen(Class<?> screen, Intent extras) {
        Intent intent = new Intent(extras).putExtra(PluginHostActivity.EXTRA_SCREEN, screen.getName());
        return start(intent);
    }

    /** Three seconds of the screens' delays and background work. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The system ends a finished host activity: it is paused, stopped and destroyed. */
    public static void close(Activity finished) {
        sControllers.get(finished).pause().stop().destroy();
        settle();
    }

    /** The user leaves a host activity for another app and comes back to it. */
    public static void leaveAndReturn(Activity host) {
        sControllers.get(host).pause().stop().restart().start().resume();
        settle();
    }

    /** The screen a host activity shows. */
    public static Fragment shown(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(1);
    }

    /** The next activity the host was asked to start, or null. */
    public static Intent nextStarted(Activity host) {
        return shadowOf(host).getNextStartedActivity();
    }

    /** Starts the intent if it opens another screen of the program (a host activity), else null. */
    public static FragmentActivity follow(Intent next) {
        return next != null && next.getComponent() != null
                && PluginHostActivity.class.getName().equals(next.getComponent().getClassName()) ? start(next) : null;
    }

    /** Hands the result of a finished screen, started with the intent, back to its caller. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * The host starts the plug-in with the launch extras and follows its start screen to the camera
     * screen; returns the camera screen's host activity.
     */
    public static FragmentActivity openCamera(Intent launch) {
        return follow(nextStarted(start(launch)));
    }

    /** The lens of the shown camera screen finishes the autofocus it was asked for; then settles. */
    public static void finishFocus(FragmentActivity host) {
        CameraActivity screen = (CameraActivity) shown(host);
        CameraManager.CameraProxy device = ReflectionHelpers.getField(screen.mCurrentModule, "mCameraDevice");
        ShadowCamera shadow = Shadow.extract(device.getCamera());
        if (shadow.hasRequestedAutoFocus()) {
            shadow.invokeAutoFocusCallback(true, device.getCamera());
        }
        settle();
    }

    /** A finger tap at the middle of the view, given to the host window; the click it posts runs. */
    public static void tap(FragmentActivity host, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pages the camera screen's watermark pager to the template sid, as a swipe does. */
    public static void showTemplate(String sid) {
        WatermarkDataManager data = WatermarkDataManager.getInstance();
        for (int i = 0; i < data.GetXMLFileNum(); i++) {
            if (sid.equals(data.GetWatermarkNowNameAtIndex(i))) {
                WatermarkShow.getInstance().GetViewPager().setCurrentItem(i);
            }
        }
    }

    /** The text or image element with the key name in the template sid's element tree. */
    public static NodeElement watermarkElement(String sid, String key) {
        for (NodeElement element : watermarkElements(sid)) {
            if (key.equals(element instanceof TextElement ? ((TextElement) element).mKeyname : ((ImageElement) element).mKeyname)) {
                return element;
            }
        }
        throw new AssertionError(key);
    }

    /** The text of the template sid's text element with the key name. */
    public static String watermarkText(String sid, String key) {
        return ((TextElement) watermarkElement(sid, key)).mTextvalue;
    }

    /** The text and image elements of the template sid's element tree. */
    public static List<NodeElement> watermarkElements(String sid) {
        List<NodeElement> found = new ArrayList<NodeElement>();
        collect(WatermarkDataManager.getInstance().getWaterMarkDomData(sid).rootElement, found);
        return found;
    }

    private static void collect(NodeElement node, List<NodeElement> found) {
        if (node instanceof TextElement || node instanceof ImageElement) {
            found.add(node);
        }
        for (NodeElement child : node.getChildList()) {
            collect(child, found);
        }
    }

    /** The watermark shop's grid cell of the template sid, scrolled into view. */
    public static View shopItem(FragmentActivity shop, String sid) {
        GridView grid = ((PullToRefreshStickyHeaderGridView) shop.findViewById(R.id.gallery_list)).getRefreshableView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof WaterMarkItem && sid.equals(((WaterMarkItem) item).getSid())) {
                grid.setSelection(i);
                settle();
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(sid + " is not in the shop");
    }
}
