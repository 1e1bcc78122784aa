/*
 * Runs the plug-in through Host the way the host app would and checks where each start leads: the
 * camera screen opened by class name in EXTRA_SCREEN, the wait for a network, a crop result
 * carried back to the start screen, the end when there is no SD card, the black list fetched at
 * application start, and a place picked on the location screen that appears in the watermark. Each
 * test starts a host activity and reads the intent it asked to start with Host.nextStarted. It
 * then either follows that intent or feeds a result back, and uses Host.settle so posted and
 * delayed work has run before it asserts.
 */
package com.tencent.zebra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.camera.CameraActivity;
import com.tencent.cameraui.QzoneCameraActivity;
import com.tencent.component.plugin.PluginHostActivity;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.foundation.widget.PullToRefreshListView;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebra.stub.server.StubServer;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebraqzonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The host's part: the host activity loads the plug-in, tells it of the application start, shows
 * its screens and carries results between screens opened by class.
 */
@RunWith(RobolectricTestRunner.class)
public class HostPluginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with the phone state that Device.setUp
        // prepares and not with what an earlier test left behind.
        Device.setUp();
    }

    /** What the host sends: the user and the position (Beijing, micro-degrees). */
    private static Intent launch() {
        // Latitude and longitude are degrees times one million: 39904030 is 39.904030 and
        // 116407526 is 116.407526. uin is put as a long, so any reader must use getLongExtra to
        // get it.
        return new Intent().putExtra("uin", 10001L).putExtra("nickname", "小明")
                .putExtra("latitude", 39904030).putExtra("longitude", 116407526);
    }

    @Test
    public void pluginStartShowsTheCameraScreen() {
        // No EXTRA_SCREEN is set, so the host shows the plug-in's own fragment, and the next line
        // expects that fragment to be CameraMainActivity.
        FragmentActivity main = Host.start(launch());

        assertTrue(Host.shown(main) instanceof CameraMainActivity);
        // The toast text is compared exactly, so changing its string breaks this assertion.
        assertEquals("正在启动水印相机，请稍候...", ShadowToast.getTextOfLatestToast());
        Intent next = Host.nextStarted(main);
        // The start screen does not show the camera itself. It asks the host for another host
        // activity whose EXTRA_SCREEN names QzoneCameraActivity, and Host.follow starts that
        // intent so the fragment it shows can be checked.
        assertEquals(QzoneCameraActivity.class.getName(), next.getStringExtra(PluginHostActivity.EXTRA_SCREEN));
        FragmentActivity camera = Host.follow(next);
        assertTrue(Host.shown(camera) instanceof QzoneCameraActivity);
        assertFalse(camera.isFinishing());
    }

    /** Without a network the start waits for one, opens the camera when it comes and later ends cleanly. */
    @Test
    public void offlineStartOpensTheCameraWhenTheNetworkComes() {
        // The current network info is kept so it can be put back later. Setting it to null makes
        // the plug-in see no connection at start.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity main = Host.start(launch());
        // With no network the start screen starts nothing yet and shows a dialog instead.
        assertNull(Host.nextStarted(main));

        // the user opens the network settings and comes back still offline; then the network comes
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, the host activity is paused, stopped and resumed as
        // if the user came back from settings. The network is still null at this point.
        Host.leaveAndReturn(main);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Putting the network info back is followed by the CONNECTIVITY_ACTION broadcast, which is
        // what reaches receivers registered for it. settle then lets their posted work run.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();

        assertEquals(QzoneCameraActivity.class.getName(), Host.nextStarted(main).getStringExtra(PluginHostActivity.EXTRA_SCREEN));
        // finish and then Host.close drive pause, stop and destroy, so the test also fails if the
        // start screen throws while it is torn down after an offline start.
        main.finish();
        Host.close(main);
    }

    /** A photo handed back for cropping comes back cropped; the start screen keeps it and stays. */
    @Test
    public void croppedPhotoComesBackToTheStartScreen() throws Exception {
        FragmentActivity main = Host.start(launch());
        // An empty temp file is enough, because only its path is passed along and later compared
        // as a file Uri.
        File photo = File.createTempFile("picked", ".jpg");
        // The first started intent is answered as if the photo picker returned result code
        // CAMERA_FROM_SELECTPHOTO_TO_CROP with the picked path. The start screen reacts by asking
        // for the crop screen, which is read next.
        shadowOf(main).receiveResult(Host.nextStarted(main), CameraMainActivity.CAMERA_FROM_SELECTPHOTO_TO_CROP,
                new Intent().putExtra("image_path", photo.getPath()));
        Intent toCrop = Host.nextStarted(main);
        assertEquals(PictureCropActivity.class.getName(), toCrop.getStringExtra(PluginHostActivity.EXTRA_SCREEN));

        // The crop request is answered with RESULT_OK and the cropped path under
        // OUTPUT_CROPPHOTO_PATH, as the crop screen would answer.
        shadowOf(main).receiveResult(toCrop, Activity.RESULT_OK,
                new Intent().putExtra(CameraMainActivity.OUTPUT_CROPPHOTO_PATH, photo.getPath()));

        assertFalse(main.isFinishing());
        // The result lands in the shared WatermarkDataManager singleton as Uri.fromFile of the
        // path, that is, a file scheme Uri.
        assertEquals(Uri.fromFile(photo), WatermarkDataManager.getInstance().PHOTO_URI);
    }

    @Test
    public void withoutSdCardTheStartEnds() {
        // Storage is reported as removed before the start, so the start screen's SD card check
        // fails right away.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        FragmentActivity main = Host.start(launch());

        assertEquals("无SD卡存在", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // There is no dialog and no next activity: the start ends with only the toast and finish.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Host.nextStarted(main));
    }

    @Test
    public void applicationStartFetchesTheBlackListThatSendsThisModelToTheSystemCamera() throws Exception {
        // A server whose black list names this phone.
        File data = Files.createTempDirectory("server-data").toFile();
        // The catalogue is read from stubs/server-data, and its empty blacklist array is replaced
        // by one holding Build.MODEL. If that exact text is missing, replace changes nothing and
        // the wait below runs out without the model being listed.
        String catalogue = new String(Files.readAllBytes(new File("stubs/server-data/catalogue.xml").toPath()),
                StandardCharsets.UTF_8).replace("{\"blacklist\":[]", "{\"blacklist\":[\"" + Build.MODEL + "\"]");
        Files.write(new File(data, "catalogue.xml").toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
        // The data directory is given through the zebra.server.data property only around
        // StubServer.start. Clearing it afterwards keeps it from reaching later servers.
        System.setProperty("zebra.server.data", data.getPath());
        StubServer server = StubServer.start(0);
        System.clearProperty("zebra.server.data");
        // BLACK_LIST_URL is a static, so pointing it at this server affects every later black-list
        // fetch in the run.
        AddressUtil.BLACK_LIST_URL = server.base() + "/blacklist";
        // A new process: the host tells the plug-in of the application start once more.
        ReflectionHelpers.setStaticField(PluginHostActivity.class, "sApplicationStarted", false);
        try {
            Host.start(launch());
            BlackList blackList = new BlackList(RuntimeEnvironment.getApplication());
            // The fetch finishes in the background, so the test polls up to 50 times at 100 ms,
            // five seconds in all, before it asserts.
            for (int i = 0; i < 50 && !blackList.isInBlackList(); i++) {
                Thread.sleep(100);
            }
            assertTrue(blackList.isInBlackList());

            // The next start takes the down strategy: no live camera.
            FragmentActivity main = Host.start(launch());
            Intent next = Host.nextStarted(main);
            // Once the device is listed, the start screen marks its camera request with
            // isDownStrategy true.
            assertTrue(next.getBooleanExtra("isDownStrategy", false));
            FragmentActivity camera = Host.follow(next);
            // A null mCurrentModule shows the camera screen opened without a live camera module.
            assertNull(((CameraActivity) Host.shown(camera)).mCurrentModule);
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    public void placeChosenOnThePlaceScreenReturnsToTheCameraWatermark() {
        // The host opens the camera on a template that shows the place.
        FragmentActivity camera = Host.openCamera(launch().putExtra("pushsid", "weatherSentence"));
        // The location button asks the host for the place screen. started is kept so the place
        // screen's result can be returned against it.
        camera.findViewById(R.id.location_button).performClick();
        Intent started = Host.nextStarted(camera);
        FragmentActivity place = Host.follow(started);
        assertTrue(Host.shown(place) instanceof LocationActivity);

        // The user types a place of their own and picks it.
        EditText search = (EditText) place.findViewById(R.id.search_loc);
        // A touch on the search box comes before setText. settle then lets the search run on the
        // typed text and fill the list.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.setText("后海酒吧");
        Host.settle();
        ListView list = ((PullToRefreshListView) place.findViewById(R.id.loc_list)).getRefreshableView();
        // The test looks for the row whose name equals the typed text. performItemClick with a
        // null view picks that row by position i, with i also passed as its id.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof LocNameAndType && "后海酒吧".equals(((LocNameAndType) item).name)) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
        // returnResult passes the place screen's result code and intent to the camera screen for
        // the started intent.
        Host.returnResult(camera, started, place);

        // The chosen place shows as the text of weatherSentence's placeOrCity element.
        assertEquals("后海酒吧", Host.watermarkText("weatherSentence", "placeOrCity"));
    }
}
