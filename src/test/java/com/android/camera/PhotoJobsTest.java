/*
 * Drives the plug-in's photo jobs under Robolectric, starting each test from Device's set-up
 * phone. Screens are not opened directly: Host.nextStarted takes the intent a screen started,
 * Host.follow turns it into the next activity, and Host.returnResult hands a finished screen's
 * result back to its starter. The camera's test JPEG is blue above and orange below, so most
 * checks compare colours at fixed spots, or count changed pixels, by the largest per-channel
 * difference. Some steps post work, and Host.settle is called after them before anything is
 * asserted.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteria.global.QzoneIntent;
import com.tencent.zebra.foundation.widget.PullToRefreshListView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebra.start.ShadowCanvasSurfaceView;
import com.tencent.zebra.start.ShadowJpegCamera;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebraqzonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The photo jobs of the camera screen (jobs 15-21 and 26 of notes/jobs.md), from the host's
 * start of the plug-in: place and city, album photo and crop, rotate, save and return, cancel,
 * and the host's own photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /** Where the host says the phone is: on the Bund in Shanghai, in micro-degrees. */
    private static final int LONGITUDE = 121495000;
    /**
     * Both coordinates go into the launch intent as ints. The save test expects them back divided
     * by 1E6 in EXIF (31240700 gives 31.2407) and unchanged in the host's gps extra.
     */
    private static final int LATITUDE = 31240700;

    /** The lower half of the test JPEGs (java.awt.Color.ORANGE). */
    private static final int ORANGE = 0xFFFFC800;

    /**
     * The camera screen's hosting activity in the current test. startCamera and several tests set
     * it, and savedAndReturned reads it, so it must be set before that helper runs.
     */
    private FragmentActivity mCamera;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private static Intent launch() {
        // Position only; tests add their own extras to it, and the place-list test uses a bare
        // Intent when it needs no position.
        return new Intent().putExtra("longitude", LONGITUDE).putExtra("latitude", LATITUDE);
    }

    /** The host starts the plug-in, whose start screen opens the camera screen. */
    private CameraActivity startCamera(Intent launch) {
        mCamera = Host.openCamera(launch);
        // Host.shown gives the screen inside the activity; the cast fails if that is not the
        // camera screen.
        return (CameraActivity) Host.shown(mCamera);
    }

    // ------------------------------------------------------------------ job 15

    @Test
    public void placeChosenFromTheServersListShowsOnTheWatermark() {
        CameraActivity camera = startCamera(launch());
        Host.showTemplate("weatherSentence");
        // The place text is later read from the weatherSentence template, so that template is
        // shown and settled first.
        Host.settle();
        View locationButton = camera.findViewById(R.id.location_button);
        locationButton.performClick();
        // The place screen's intent is kept, because the result must later go back with it.
        Intent started = Host.nextStarted(mCamera);
        FragmentActivity place = Host.follow(started);
        assertTrue(Host.shown(place) instanceof LocationActivity);

        // The list holds the places near the host's position, nearest first.
        ListView list = ((PullToRefreshListView) place.findViewById(R.id.loc_list)).getRefreshableView();
        // Rows 1 to 4 are compared, leaving row 0 out; names gives null for any row that is not a
        // LocNameAndType.
        assertEquals(Arrays.asList("上海", "外滩", "东方明珠", "南京路步行街"), names(list).subList(1, 5));
        // The user searches for a place by name and picks it.
        EditText search = (EditText) place.findViewById(R.id.search_loc);
        // A touch reaches the field before text is typed, as a user's would, and then the IME
        // search action submits the query.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.setText("明珠");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        // names keeps one entry per list position, so the index found is also the position to
        // click.
        int at = names(list).indexOf("东方明珠");
        list.performItemClick(null, at, at);

        // The place screen sets its OK result before the result is handed back to the camera
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        Host.returnResult(mCamera, started, place);
        assertEquals("东方明珠", Host.watermarkText("weatherSentence", "placeOrCity"));
        assertTrue(locationButton.isClickable());
    }

    /** Without a position, or when the server fails, the place list stops and says so. */
    @Test
    public void placeListWithoutPositionOrServerSaysSo() {
        // A loopback address on port 1 makes the place request fail in the second run, the one
        // that has a position.
        AddressUtil.LBS_SERVICE_JCE = "http://127.0.0.1:1/lbs";
        Intent[] launches = {new Intent(), launch()};
        // The first run has no position and expects the timeout tip; the second run expects the
        // failure tip.
        int[] tips = {R.string.zebra_loc_list_get_loc_timeout, R.string.zebra_loc_list_get_loc_failed};
        for (int i = 0; i < 2; i++) {
            CameraActivity camera = startCamera(launches[i]);
            Host.showTemplate("weatherSentence");
            Host.settle();
            camera.findViewById(R.id.location_button).performClick();
            FragmentActivity place = Host.follow(Host.nextStarted(mCamera));
            TextView tip = (TextView) place.findViewById(R.id.loc_list_header_tips);
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(place.getString(tips[i]), tip.getText().toString());
            Device.freeCamera();
        }
    }

    // ------------------------------------------------------------------ job 16

    @Test
    public void loverCityFoundBySearchShowsOnTheWatermarkWithItsDistance() throws Exception {
        // The server offers a long-distance template, which the user gets in the shop.
        FragmentActivity main = Host.start(launch().putExtra("pushsid", "longDistanceLove").putExtra("jmp_wmshop", true));
        // With jmp_wmshop, the start screen's first started intent leads to the shop, where
        // pushsid's template is offered.
        Intent toShop = Host.nextStarted(main);
        FragmentActivity shop = Host.follow(toShop);
        View item = Host.shopItem(shop, "longDistanceLove");
        item.findViewById(R.id.gallery_item_download_btn).performClick();
        Host.settle();
        item.findViewById(R.id.gallery_item_thumbnail).performClick();
        // Only once the shop's result reaches the start screen is the camera screen started, and
        // the next line follows it.
        Host.returnResult(main, toShop, shop);
        mCamera = Host.follow(Host.nextStarted(main));

        // The user taps the lover's city, searches for a city and picks it.
        Host.tap(mCamera, Host.watermarkElement("longDistanceLove", "longDistanceLoveCity").mBtnView);
        Host.settle();
        // Tapping the city element starts the city screen, and its intent is kept for returning
        // the result.
        Intent started = Host.nextStarted(mCamera);
        FragmentActivity cities = Host.follow(started);
        EditText search = (EditText) cities.findViewById(R.id.hometown_search_edit_text);
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.setText("成都");
        ListView found = (ListView) cities.findViewById(R.id.hometown_list);
        // The first row of the filtered list is taken as the searched city.
        found.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        // The pick is already stored in DataManager before the result is returned; the watermark
        // reads it afterwards.
        assertEquals("成都", DataManager.getInstance().getLoverCity());
        Host.returnResult(mCamera, started, cities);
        assertEquals("成都", Host.watermarkText("longDistanceLove", "longDistanceLoveCity"));
        assertEquals("1662", Host.watermarkText("longDistanceLove", "longDistanceLoveCityDistance"));
    }

    // ------------------------------------------------------------------ jobs 17 and 18

    @Test
    public void albumPhotoIsCroppedToFourThreeAndShownInPreview() throws Exception {
        CameraActivity camera = startCamera(launch());
        // A 1000x500 photo is wider than 4:3, so the crop has to narrow it.
        File photo = writeJpeg("album.jpg", Device.jpeg(1000, 500));
        camera.findViewById(R.id.album).performClick();
        Intent picker = Host.nextStarted(mCamera);
        // The album button starts a chooser, and the GET_CONTENT request for images sits in its
        // EXTRA_INTENT.
        Intent getContent = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // The picker's answer is delivered by hand, as a file Uri of the photo just written.
        shadowOf(mCamera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = Host.nextStarted(mCamera);
        FragmentActivity crop = Host.follow(toCrop);
        // The crop screen draws on a SurfaceView, so its surface callbacks run before confirm is
        // pressed.
        surfaceCreated(crop);
        crop.findViewById(R.id.crop_confirm).performClick();
        Host.settle();
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("OutPutCropPhotoPath"));
        // The height must be three quarters of the width within a pixel; for example, 800 wide
        // needs 599 to 601 tall.
        assertEquals(cropped.getWidth() * 3 / 4.0, cropped.getHeight(), 1);
        Host.returnResult(mCamera, toCrop, crop);

        // Back in the camera screen, the cropped photo is previewed upright.
        assertEquals(CameraActivity.STATE_PREVIEW, camera.currentState);
        assertPhoto(preview(camera));
    }

    @Test
    public void albumAnsweringWithoutAPictureSaysSo() {
        CameraActivity camera = startCamera(launch());
        camera.findViewById(R.id.album).performClick();
        Intent picker = Host.nextStarted(mCamera);
        // An OK answer that carries no data, so there is no picture Uri.
        shadowOf(mCamera).receiveResult(picker, Activity.RESULT_OK, new Intent());
        Host.settle();

        assertEquals(mCamera.getString(R.string.zebra_not_find_picture), ShadowToast.getTextOfLatestToast());
        // No crop screen is started after the toast.
        assertNull(Host.nextStarted(mCamera));
    }

    @Test
    public void cropScreenCutsATallPhotoToThreeFour() throws Exception {
        File photo = writeJpeg("tall.jpg", Device.jpeg(500, 1000));
        FragmentActivity crop = Host.startScreen(PictureCropActivity.class,
                new Intent().putExtra("image_uri", Uri.fromFile(photo)));
        // The frame is posted when the surface comes up, so this comes before sPosted is read.
        surfaceCreated(crop);
        // the frame is drawn: the photo inside, darkened outside
        Bitmap frame = ShadowCanvasSurfaceView.sPosted;
        // A quarter of the way down, the frame lies in the photo's blue upper half, inside the
        // crop window.
        assertColor(Color.BLUE, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 4));
        // The top row lies outside the window, so its blue, full in the photo, must be darkened
        // below half.
        assertTrue(Color.blue(frame.getPixel(frame.getWidth() / 2, 1)) < 128);
        crop.findViewById(R.id.crop_confirm).performClick();
        Host.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("OutPutCropPhotoPath"));
        // A 500x1000 photo is cut to 3:4, so the width must be three quarters of the height within
        // a pixel.
        assertEquals(cropped.getHeight() * 3 / 4.0, cropped.getWidth(), 1);
    }

    @Test
    public void cropScreenRefusesAFileThatIsNoPicture() throws Exception {
        // Text bytes under a .jpg name; writeJpeg writes whatever bytes it is given.
        File notAPicture = writeJpeg("broken.jpg", "not a picture".getBytes(StandardCharsets.UTF_8));
        FragmentActivity crop = Host.startScreen(PictureCropActivity.class,
                new Intent().putExtra("image_uri", Uri.fromFile(notAPicture)));

        assertEquals(crop.getString(R.string.zebra_file_not_exsit_or_unvalid), ShadowToast.getTextOfLatestToast());
        // The crop screen finishes at once, with a toast and a canceled result.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    // ------------------------------------------------------------------ job 19

    @Test
    public void rotatingThePhotoTurnsThePreviewByNinetyDegrees() {
        CameraActivity camera = startCamera(launch());
        // The camera's JPEG is blue above and orange below, so the turn can be seen by colour.
        shoot(camera);
        Bitmap before = preview(camera);
        int w = before.getWidth(), h = before.getHeight();
        assertPhoto(before);
        camera.findViewById(R.id.rotate_picture_button).performClick();
        Host.settle();

        Bitmap after = preview(camera);
        // A quarter turn swaps the sides; for example, a 480x640 preview becomes 640x480.
        assertEquals(h, after.getWidth());
        assertEquals(w, after.getHeight());
        // Clockwise: the blue top of the photo is now on the right, the orange bottom on the left.
        assertColor(Color.BLUE, after.getPixel(after.getWidth() - 5, after.getHeight() / 2));
        // Both spots are 5 px in from a side, at mid-height.
        assertColor(ORANGE, after.getPixel(5, after.getHeight() / 2));
    }

    // ------------------------------------------------------------------ job 20

    @Test
    public void savedPhotoCarriesTheWatermarkAndGoesBackToTheHost() throws Exception {
        // Set before the start, so the shot returns this JPEG, whose EXIF model the saved file
        // must keep.
        ShadowJpegCamera.sJpeg = withExifModel(Device.jpeg(640, 480), "JobPhotoCam");
        FragmentActivity main = Host.start(launch());
        Intent toCamera = Host.nextStarted(main);
        mCamera = Host.follow(toCamera);
        CameraActivity camera = (CameraActivity) Host.shown(mCamera);
        shoot(camera);
        // A copy of the preview taken before Done, so the comparison uses the pixels as previewed.
        Bitmap plain = preview(camera).copy(Bitmap.Config.ARGB_8888, false);
        camera.findViewById(R.id.done_button).performClick();
        // Saving can take more than one settle, so up to three rounds run until the screen
        // finishes.
        for (int i = 0; i < 3 && !mCamera.isFinishing(); i++) {
            Host.settle();
        }

        // The result code and the IMAGEPATH extra come from the camera screen, before the start
        // screen handles them.
        assertEquals(10007, shadowOf(mCamera).getResultCode());
        String path = shadowOf(mCamera).getResultIntent().getStringExtra("IMAGEPATH");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath(), new File(path).getParent());
        // The photo as previewed, with the watermark drawn over part of it.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(plain.getWidth(), saved.getWidth());
        assertEquals(plain.getHeight(), saved.getHeight());
        // The watermark shows as pixels more than 48 apart in some channel. They must cover more
        // than 1% and less than half of the picture, which is between 3072 and 153600 pixels for
        // 640x480.
        int drawn = changedPixels(plain, saved);
        assertTrue(drawn > saved.getWidth() * saved.getHeight() / 100);
        assertTrue(drawn < saved.getWidth() * saved.getHeight() / 2);
        // The camera's EXIF and the host's position are in the file.
        ExifInterface exif = new ExifInterface(path);
        assertEquals("JobPhotoCam", exif.getAttribute(ExifInterface.TAG_MODEL));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF holds degrees, so the micro-degree ints are divided by 1E6 and compared within
        // 1E-4.
        assertEquals(LATITUDE / 1E6, latLong[0], 1E-4);
        assertEquals(LONGITUDE / 1E6, latLong[1], 1E-4);

        // The start screen turns the camera's result into its own OK result for the host, with the
        // file's Uri as data.
        Host.returnResult(main, toCamera, mCamera);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertEquals(Uri.fromFile(new File(path)), result.getData());
        // gps is the longitude and the latitude joined by &, both as the unchanged micro-degree
        // numbers.
        String[] gps = result.getStringExtra("gps").split("&");
        assertEquals(LONGITUDE, Double.parseDouble(gps[0]), 0);
        assertEquals(LATITUDE, Double.parseDouble(gps[1]), 0);
        assertEquals("#今日心情#", result.getStringExtra("SHARETOPIC"));
    }

    @Test
    public void vipTemplateOfANonVipUserOpensTheHostsVipPageInsteadOfSaving() {
        CameraActivity camera = startCamera(launch());
        // The VIP template is shown before the shot; this launch carries only the position.
        Host.showTemplate("qzoneVIP");
        Host.settle();
        shoot(camera);
        camera.findViewById(R.id.done_button).performClick();
        Host.settle();

        // Done starts the VIP page instead of saving, and the camera screen stays open.
        Intent next = Host.nextStarted(mCamera);
        assertEquals(QzoneIntent.ACTION_VIP, next.getAction());
        assertFalse(mCamera.isFinishing());
    }

    // ------------------------------------------------------------------ job 21

    @Test
    public void backFromPreviewReopensTheCameraAndBackFromTheCameraEnds() {
        FragmentActivity main = Host.start(launch());
        Intent toCamera = Host.nextStarted(main);
        mCamera = Host.follow(toCamera);
        shoot((CameraActivity) Host.shown(mCamera));
        back(mCamera);
        assertEquals(10007, shadowOf(mCamera).getResultCode());
        assertTrue(shadowOf(mCamera).getResultIntent().getBooleanExtra("isCancel", false));
        // On this canceled result, the start screen opens a fresh camera screen instead of
        // finishing.
        Host.returnResult(main, toCamera, mCamera);

        Intent again = Host.nextStarted(main);
        FragmentActivity camera2 = Host.follow(again);
        assertTrue(Host.shown(camera2) instanceof CameraActivity);
        back(camera2);
        // Back from the live camera gives a different code, and after it the start screen
        // finishes.
        assertEquals(10017, shadowOf(camera2).getResultCode());
        Host.returnResult(main, again, camera2);
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ job 26

    @Test
    public void hostsPhotoIsShownUnderTheWatermarkWithItsExifDateAndCity() throws Exception {
        File photo = writeJpeg("host.jpg", Device.jpeg(480, 640));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The taken time comes from EXIF. The watermark shows the date with slashes and the time
        // without seconds.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2014:02:14 09:30:00");
        exif.saveAttributes();
        // Both a photo city and a current city are given, so the test can tell which one each
        // launch uses.
        FragmentActivity main = Host.start(launch().putExtra("pic_path", photo.getPath())
                .putExtra("localphoto_cityname", "西湖断桥").putExtra("cityname", "北京"));
        Intent toCamera = Host.nextStarted(main);
        mCamera = Host.follow(toCamera);
        CameraActivity camera = (CameraActivity) Host.shown(mCamera);
        Host.showTemplate("baseTime");
        Host.settle();

        assertEquals(CameraActivity.STATE_PREVIEW, camera.currentState);
        assertPhoto(preview(camera));
        assertEquals("2014/02/14", Host.watermarkText("baseTime", "lineDate"));
        assertEquals("09:30", Host.watermarkText("baseTime", "time"));
        // the photo's place, not the host's position
        Host.showTemplate("weatherSentence");
        Host.settle();
        assertEquals("西湖断桥", Host.watermarkText("weatherSentence", "placeOrCity"));
        // Saved, it goes back with the photo's city; a next launch without a photo
        // gives the current city, even when the host names a photo city.
        assertEquals("西湖断桥", savedAndReturned(main, toCamera, camera).get("poiText"));
        // Both screens are closed before the second launch.
        Host.close(mCamera);
        Host.close(main);
        main = Host.start(launch().putExtra("localphoto_cityname", "西湖断桥").putExtra("cityname", "北京"));
        toCamera = Host.nextStarted(main);
        mCamera = Host.follow(toCamera);
        camera = (CameraActivity) Host.shown(mCamera);
        // Without pic_path, a shot is needed before Done has a photo to save.
        shoot(camera);
        assertEquals("北京", savedAndReturned(main, toCamera, camera).get("poiText"));
    }

    // ------------------------------------------------------------------ helpers

    /** Presses the shutter; the lens reports focus, the sensor takes the picture. */
    private static void shoot(CameraActivity camera) {
        camera.findViewById(R.id.shutter_button).performClick();
        Host.finishFocus(camera.getActivity());
        // Every shot must end in STATE_PREVIEW, the state the callers' later steps build on.
        assertEquals(CameraActivity.STATE_PREVIEW, camera.currentState);
    }

    /** Done on the previewed photo; the camera's result reaches the start screen, which returns to the host. */
    private Map<?, ?> savedAndReturned(FragmentActivity main, Intent toCamera, CameraActivity camera) {
        camera.findViewById(R.id.done_button).performClick();
        // These are the same settle rounds as in the save test, bounded at three.
        for (int i = 0; i < 3 && !mCamera.isFinishing(); i++) {
            Host.settle();
        }
        Host.returnResult(main, toCamera, mCamera);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The cast fails if the extra is not a Map; a missing extra gives null, and the caller's
        // get then fails.
        return (Map<?, ?>) shadowOf(main).getResultIntent().getSerializableExtra("userTextContent");
    }

    private static void back(FragmentActivity host) {
        // Only a key-down is dispatched, and queued work then settles.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.settle();
    }

    /** The crop screen's surface comes up, as the window system creates it. */
    private static void surfaceCreated(FragmentActivity crop) {
        // The crop screen's surface view is the first child of image_parent.
        View view = ((ViewGroup) crop.findViewById(R.id.image_parent)).getChildAt(0);
        ShadowSurfaceView surface = Shadow.extract(view);
        // A copy of the callback list is walked, so a callback that adds or removes callbacks does
        // not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
    }

    private static Bitmap preview(CameraActivity camera) {
        ImageView view = (ImageView) camera.findViewById(R.id.imageviewforpreview);
        // Throws if nothing, or no BitmapDrawable, is shown.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static File writeJpeg(String name, byte[] jpeg) throws Exception {
        // Files go to the external storage root and replace any file of the same name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg);
        out.close();
        return file;
    }

    private static byte[] withExifModel(byte[] jpeg, String model) throws Exception {
        // ExifInterface edits files, so the bytes go through a temporary file, which is deleted
        // once read back.
        File file = writeJpeg("exif.jpg", jpeg);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MODEL, model);
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** Pixels of b clearly unlike those of a. */
    private static int changedPixels(Bitmap a, Bitmap b) {
        int count = 0;
        // b must be at least a's size; callers check equal sizes first.
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // More than 48 in any one channel counts as changed.
                if (distance(a.getPixel(x, y), b.getPixel(x, y)) > 48) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int distance(int a, int b) {
        // The largest difference of red, green and blue, with alpha ignored; (0,0,255) against
        // (10,5,240) gives 15.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(
                Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    /** The test photo, upright: blue above, orange below. */
    private static void assertPhoto(Bitmap shown) {
        // Both spots are 5 px from the top and bottom at mid-width, inside the blue and orange
        // halves.
        assertColor(Color.BLUE, shown.getPixel(shown.getWidth() / 2, 5));
        assertColor(ORANGE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 5));
    }

    private static void assertColor(int expected, int actual) {
        // Under 24 in every channel passes. ORANGE is (255,200,0), so (250,190,12) passes with 12;
        // a failure prints both colours in hex.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                distance(expected, actual) < 24);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not LocNameAndType get null, which keeps indices equal to list
            // positions.
            names.add(item instanceof LocNameAndType ? ((LocNameAndType) item).name : null);
        }
        return names;
    }
}
