package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHolder;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebraqzonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The camera screen as the host opens it (the plug-in's start screen opens it): shutter, quick
 * shot, focus, zoom, camera switch and flash, on Device's phone. The test plays the camera
 * device's part where the device answers on its own: it ends a requested autofocus.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private FragmentActivity host;
    private CameraActivity screen;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private void openCamera() {
        host = Host.openCamera(new Intent().putExtra("uin", 10001L));
        screen = (CameraActivity) Host.shown(host);
        // The centre focus after the preview starts.
        Host.finishFocus(host);
    }

    private PhotoModule module() {
        return (PhotoModule) screen.mCurrentModule;
    }

    private Camera camera() {
        return module().mCameraDevice.getCamera();
    }

    private ShadowCamera device() {
        return Shadow.extract(camera());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The window point at the fractions fx, fy of the preview frame's width and height. */
    private float[] previewPoint(float fx, float fy) {
        View frame = host.findViewById(R.id.frame);
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        return new float[] {at[0] + frame.getWidth() * fx, at[1] + frame.getHeight() * fy};
    }

    /** The picture shown in preview holds the camera's JPEG: blue above, orange below. */
    private void assertPictureInPreview() {
        ImageView preview = (ImageView) host.findViewById(R.id.imageviewforpreview);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        boolean blue = false;
        boolean orange = false;
        for (int x = 0; x < shown.getWidth(); x += 4) {
            for (int y = 0; y < shown.getHeight(); y += 4) {
                int c = shown.getPixel(x, y);
                blue |= Color.blue(c) > 200 && Color.red(c) < 60;
                orange |= Color.red(c) > 200 && Color.blue(c) < 60;
            }
        }
        assertTrue(blue && orange);
        assertEquals(1, screen.currentState);
        assertEquals(View.VISIBLE, host.findViewById(R.id.done_button).getVisibility());
    }

    @Test
    public void shutterShowsThePictureUnderTheWatermark() {
        openCamera();
        assertTrue(device().isPreviewing());

        host.findViewById(R.id.shutter_button).performClick();
        Host.finishFocus(host);

        assertPictureInPreview();
        assertTrue(WatermarkShow.getInstance().GetViewPager().isShown());
    }

    @Test
    public void longPressOnThePreviewShootsAfterTheRing() {
        openCamera();
        float[] p = previewPoint(0.5f, 0.6f);

        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        Host.settle();
        Host.finishFocus(host);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);

        assertPictureInPreview();
    }

    /** The default screen: the preview is narrower than the screen, 24 px from its left. */
    @Test
    public void tapFocusesOnTheTappedArea() {
        tapAtFocusesThere(0.8f, 0.3f);
    }

    /** A tall screen: the preview lies below a 44 px top bar. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tapFocusesOnTheTappedAreaOfATallScreen() {
        tapAtFocusesThere(0.8f, 0.3f);
    }

    /**
     * A tap at the fractions fx, fy of the preview (left of the zoom bar) focuses there: the box
     * is drawn under the finger, and the area lies around the tapped spot of the driver's
     * -1000..1000 space, which the display turns by 90°: preview x runs along driver -y.
     */
    private void tapAtFocusesThere(float fx, float fy) {
        openCamera();
        float[] p = previewPoint(fx, fy);

        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        Host.settle();

        assertTrue(device().hasRequestedAutoFocus());
        assertEquals(1, module().mFocusManager.getFocusState()); // focusing
        Rect area = camera().getParameters().getFocusAreas().get(0).rect;
        assertEquals(2000 * fy - 1000, area.exactCenterX(), 15);
        assertEquals(1000 - 2000 * fx, area.exactCenterY(), 15);
        Object box = ReflectionHelpers.getField(module(), "mFocusRenderer");
        float[] drawn = inOverlay(ReflectionHelpers.<Integer>getField(box, "mFocusX"),
                ReflectionHelpers.<Integer>getField(box, "mFocusY"));
        assertEquals(p[0], drawn[0], 1);
        assertEquals(p[1], drawn[1], 1);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
    }

    /** The window point of the point x, y of the render overlay, where the renderers draw. */
    private float[] inOverlay(float x, float y) {
        int[] at = new int[2];
        host.findViewById(R.id.render_overlay).getLocationInWindow(at);
        return new float[] {at[0] + x, at[1] + y};
    }

    @Test
    public void pinchZoomsTheCamera() throws Exception {
        // This phone's back camera zooms up to 4x in 30 steps. CameraHolder keeps a released
        // device open for a while, so the screen gets this very device with these parameters.
        Camera.Parameters params = CameraHolder.instance().open(0).getParameters();
        StringBuilder ratios = new StringBuilder("100");
        for (int i = 1; i <= 30; i++) {
            ratios.append(',').append(100 + i * 10);
        }
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        params.set("zoom-ratios", ratios.toString());
        CameraHolder.instance().keep(60000);
        CameraHolder.instance().release();
        openCamera();
        assertEquals(0, camera().getParameters().getZoom());

        float[] a = previewPoint(0.4f, 0.5f);
        float[] b = previewPoint(0.6f, 0.5f);
        pinch(a, b, 0.5f);

        assertTrue(camera().getParameters().getZoom() > 0);

        // A finger on the middle of the zoom bar, where it is drawn, sets half the zoom. The bar
        // shows again: it hides 2 s after the pinch.
        ZoomRenderer zoom = ReflectionHelpers.getField(module(), "mZoomRenderer");
        zoom.showZoom();
        Rect bar = ReflectionHelpers.getField(zoom, "mZoomBarRect");
        float[] middle = inOverlay(bar.exactCenterX(), bar.exactCenterY());
        touch(MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        touch(MotionEvent.ACTION_UP, middle[0], middle[1]);
        Host.settle();
        assertEquals(15, camera().getParameters().getZoom());
    }

    /**
     * Two fingers at a and b move apart, each by spread of the preview's width, in ten moves a
     * frame (16 ms) apart.
     */
    private void pinch(float[] a, float[] b, float spread) {
        float step = host.findViewById(R.id.frame).getWidth() * spread / 10;
        long down = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, a, b, 0));
        host.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, a, b, 0));
        for (int i = 1; i <= 10; i++) {
            host.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, a, b, step * i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        host.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, a, b, step * 10));
        host.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, a, b, step * 10));
        Host.settle();
    }

    private static MotionEvent twoFingers(long down, int action, int count, float[] a, float[] b, float moved) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? a[0] - moved : b[0] + moved;
            coords[i].y = i == 0 ? a[1] : b[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void switchOpensTheFrontCamera() {
        openCamera();
        View switchButton = host.findViewById(R.id.switch_camera_button);
        assertEquals(View.VISIBLE, switchButton.getVisibility());

        switchButton.performClick();
        Host.settle();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(module().isFrontCamera());
        assertTrue(device().isPreviewing());
    }

    @Test
    public void flashCyclesAutoOnOffAndIsKept() {
        openCamera();
        View flash = host.findViewById(R.id.current_flash);
        ComboPreferences prefs = new ComboPreferences(RuntimeEnvironment.getApplication());
        prefs.setLocalId(RuntimeEnvironment.getApplication(), 0);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());

        for (String mode : new String[] {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO}) {
            flash.performClick();
            Host.settle();
            assertEquals(mode, prefs.getString("pref_camera_flashmode_key", null));
            assertEquals(mode, camera().getParameters().getFlashMode());
        }
    }

    @Test
    public void withoutSdCardTheShutterTakesNoPicture() {
        openCamera();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        host.findViewById(R.id.shutter_button).performClick();
        Host.finishFocus(host);

        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) host.findViewById(R.id.imageviewforpreview)).getDrawable());
        assertEquals(0, screen.currentState);
        assertTrue(device().isPreviewing());
    }
}
