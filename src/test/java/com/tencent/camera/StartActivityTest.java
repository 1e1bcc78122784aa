/*
 * Drives the sample caller screen end to end under Robolectric. A click on the take-picture button
 * starts the camera. The camera's shutter and done buttons finish it with an IMAGEPATH extra that
 * names a real file. Handing that result back makes the caller's ImageView show a bitmap the size
 * of the saved file. A second test removes external storage and expects a "no sdcard" toast and no
 * started activity.
 */
package com.tencent.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebraqzonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The sample caller: its button opens the camera, and the picture the camera saves comes back to
 * be shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void takePictureShowsTheSavedPicture() {
        FragmentActivity start = Host.startScreen(StartActivity.class, new Intent());
        start.findViewById(R.id.take_picture).performClick();
        Intent toCamera = Host.nextStarted(start);
        FragmentActivity camera = Host.follow(toCamera);
        // The activity started from the caller's intent has to be the camera before its buttons
        // are clicked.
        assertTrue(Host.shown(camera) instanceof CameraActivity);

        // Each click below is followed by Host.settle before the next step, so the work the click
        // queues has run by the time the next button or the result is checked.
        Host.finishFocus(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        Host.settle();
        camera.findViewById(R.id.done_button).performClick();
        Host.settle();
        assertTrue(camera.isFinishing());
        String path = shadowOf(camera).getResultIntent().getStringExtra("IMAGEPATH");
        assertTrue(path, new File(path).isFile());
        Host.returnResult(start, toCamera, camera);

        ImageView shown = (ImageView) start.findViewById(R.id.show_picture);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Both sizes are compared with the file decoded from the same path, so the caller shows
        // the picture at its saved size.
        assertEquals(saved.getWidth(), picture.getWidth());
        assertEquals(saved.getHeight(), picture.getHeight());
        // The sampled pixel is at half the width and a tenth of the height, which is (320, 48) on
        // a 640 by 480 picture. It must be strongly blue, and its hex value is the failure
        // message.
        int top = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 10);
        assertTrue(Integer.toHexString(top), Color.blue(top) > 200 && Color.red(top) < 60);
    }

    @Test
    public void withoutSdCardTheCameraDoesNotOpen() {
        FragmentActivity start = Host.startScreen(StartActivity.class, new Intent());
        // Storage is removed after the screen has started but before the click, so the check
        // happens when the button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start.findViewById(R.id.take_picture).performClick();
        assertEquals("no sdcard", ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted(start));
    }
}
