/*
 * Follows user jobs from the plug-in's start through the watermark shop, pushed and scheduled
 * templates, the system camera on a black-listed device, image-capture requests from other apps,
 * ads, the settings panel and reports. The tests assert on views, toasts, notifications, result
 * intents and files. Most tests build a StubServer from a temp copy of stubs/server-data whose
 * catalogue.xml gets exact text replacements, point an AddressUtil static URL at it, and stop it
 * in finally. Screens are moved through with Host start, nextStarted and follow, with settle to
 * let delayed work run and returnResult to carry results back. The helpers at the end read the
 * grid, notifications, view trees and watermark element trees that the assertions compare.
 */
package com.tencent.zebra.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.tencent.camera.Setting;
import com.tencent.utils.DirectionalViewPager;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PullToRefreshStickyHeaderGridView;
import com.tencent.zebra.foundation.widget.StickyGridHeadersGridView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.start.Device;
import com.tencent.zebra.start.Host;
import com.tencent.zebra.stub.server.StubServer;
import com.tencent.zebra.ui.ZebraQZonePlugin;
import com.tencent.zebra.ui.ZebraQZonePluginDAO;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebraqzonesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.stream.Stream;

/**
 * The watermark shop and the other ways into the camera the host and other apps take (pushes,
 * scheduled templates, the down strategy, image-capture requests), ads, camera settings and the
 * background reports, each followed from the program's start on the phone Device sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * The category id the shop's result intent must carry as typeId when redPOI is applied.
     */
    private static final String PLACES = "392FF107-A27F-4ab1-800C-489F01279EDD";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with the phone that Device.setUp prepares.
        Device.setUp();
    }

    /** Job 22: browse, download, delete and apply templates in the shop a push opens. */
    @Test
    public void shopDownloadsDeletesAndAppliesTemplates() throws Exception {
        // pushsid with jmp_wmshop true makes the start screen ask for the shop. toShop is kept so
        // the shop's result can later be returned against it.
        FragmentActivity cma = Host.start(new Intent().putExtra("pushsid", "redPOI").putExtra("jmp_wmshop", true));
        Intent toShop = Host.nextStarted(cma);
        FragmentActivity shop = Host.follow(toShop);
        PullToRefreshStickyHeaderGridView pull = (PullToRefreshStickyHeaderGridView) shop.findViewById(R.id.gallery_list);
        StickyGridHeadersGridView grid = pull.getRefreshableView();
        NotificationManager notifications = (NotificationManager) shop.getSystemService(Context.NOTIFICATION_SERVICE);

        // The grid is put at its top and settled first, so the downward drag in pull is read as
        // pull-to-refresh and not as a scroll.
        grid.setSelection(0);
        Host.settle();
        pull(pull);
        // title also checks that exactly one notification is shown while the refresh runs.
        assertEquals(shop.getString(R.string.zebra_notify_gallery_refreshing), title(notifications));
        Host.settle();
        // After settle the refresh has ended and its notification is gone.
        assertEquals(0, shadowOf(notifications).size());
        // catalogue writes each header's text followed by the sids under it, so the order, spacing
        // and separators must all match exactly.
        assertEquals("天气: weather3D | 美食: foodReceipt | 地点: greenDoorplate redPOI | 异地: longDistanceLove", catalogue(grid));

        // Each download shows a progress bar in the cell and a downloading notification. After
        // settle there is a success toast, the progress bar and button are gone, and sid/sid.wmc
        // exists under DEFAULT_STORATE_PATH.
        for (String sid : new String[] {"redPOI", "greenDoorplate"}) {
            View cell = Host.shopItem(shop, sid);
            cell.findViewById(R.id.gallery_item_download_btn).performClick();
            assertEquals(View.VISIBLE, cell.findViewById(R.id.gallery_item_progress).getVisibility());
            assertEquals(shop.getString(R.string.zebra_notify_downloading_wm), title(notifications));
            Host.settle();
            assertEquals(shop.getString(R.string.zebra_gallery_download_succeed), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, cell.findViewById(R.id.gallery_item_progress).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.gallery_item_download_btn).getVisibility());
            assertTrue(new File(DataManager.DEFAULT_STORATE_PATH, sid + "/" + sid + ".wmc").isFile());
        }
        // Both downloads have finished, so no notification remains.
        assertEquals(0, shadowOf(notifications).size());

        // A long click on the thumbnail opens a dialog, and its delete row is found by the prefix
        // of its text. Deleting brings the download button back and removes the template's whole
        // directory.
        View green = Host.shopItem(shop, "greenDoorplate");
        assertTrue(green.findViewById(R.id.gallery_item_thumbnail).performLongClick());
        startingWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                shop.getString(R.string.zebra_button_delete_watermark)).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, green.findViewById(R.id.gallery_item_download_btn).getVisibility());
        assertFalse(new File(DataManager.DEFAULT_STORATE_PATH, "greenDoorplate").exists());

        // A click on the downloaded template's thumbnail applies it: the shop finishes with
        // RESULT_OK and names the template's category and sid.
        Host.shopItem(shop, "redPOI").findViewById(R.id.gallery_item_thumbnail).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(PLACES, shadowOf(shop).getResultIntent().getStringExtra("typeId"));
        assertEquals("redPOI", shadowOf(shop).getResultIntent().getStringExtra("itemId"));
        // Returning the result makes the start screen ask for the camera. The pager and
        // GetWatermarkNowName must then both show redPOI.
        Host.returnResult(cma, toShop, shop);

        FragmentActivity camera = Host.follow(Host.nextStarted(cma));
        assertEquals("redPOI", shownTemplate(camera));
        assertEquals("redPOI", WatermarkDataManager.getInstance().GetWatermarkNowName());
    }

    /** Job 22: after a refresh puts two new templates first, a download shows in its own cell. */
    @Test
    public void downloadAfterARefreshThatMovesTheTemplatesShowsInItsOwnCell() throws Exception {
        // The shop is opened in one chain: start with the push, read the requested intent, and
        // follow it.
        FragmentActivity shop = Host.follow(Host.nextStarted(
                Host.start(new Intent().putExtra("pushsid", "redPOI").putExtra("jmp_wmshop", true))));
        PullToRefreshStickyHeaderGridView pull = (PullToRefreshStickyHeaderGridView) shop.findViewById(R.id.gallery_list);
        // Scrolls redPOI into view and settles before the server with the changed catalogue is
        // made. The cell it returns is not kept.
        Host.shopItem(shop, "redPOI");
        // Attributes shared by the two new templates. Their category is the one under which new1
        // and new2 appear beside weather3D in the expected catalogue, and both reuse redPOI's
        // thumbnail and package paths.
        String weather = "category=\"A63D19FC-BB7D-47ba-8A1A-0D82681F9D82\" name=\"新\" version=\"1\" mask=\"0\""
                + " minVersion=\"1.0\" thumb=\"wm/redPOI/thumb.png\" package=\"zip/redPOI.zip\"";
        // The watermark count goes from 3 to 4, and the two new entries go in before the first "
        // <resource " line. Priority 9 and 8 match the expected order new1, new2, weather3D.
        StubServer server = server("watermark=\"3\"", "watermark=\"4\"", "    <resource ",
                "<watermark id=\"new1\" priority=\"9\" " + weather + "/><watermark id=\"new2\" priority=\"8\" "
                        + weather + "/>\n    <resource ");
        // METERIAL_ADDRESS is a static, so the refresh below reads the catalogue from this server.
        AddressUtil.METERIAL_ADDRESS = server.base() + "/wmdb";
        try {
            pull.getRefreshableView().setSelection(0);
            Host.settle();
            pull(pull);
            Host.settle();
            assertEquals("天气: new1 new2 weather3D | 美食: foodReceipt | 地点: greenDoorplate redPOI | 异地: longDistanceLove",
                    catalogue(pull.getRefreshableView()));
            // The cell is looked up again after the refresh because positions have moved. The
            // download must show in redPOI's own cell, while greenDoorplate, which is not
            // downloaded, keeps its button.
            View red = Host.shopItem(shop, "redPOI");
            red.findViewById(R.id.gallery_item_download_btn).performClick();
            Host.settle();
            assertEquals(View.GONE, red.findViewById(R.id.gallery_item_progress).getVisibility());
            assertEquals(View.GONE, red.findViewById(R.id.gallery_item_download_btn).getVisibility());
            assertTrue(red.findViewById(R.id.gallery_item_thumbnail).isEnabled());
            View green = Host.shopItem(shop, "greenDoorplate");
            assertEquals(View.VISIBLE, green.findViewById(R.id.gallery_item_download_btn).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** Job 22, user mistake: without a network the shop shows its failure tip and downloads nothing. */
    @Test
    public void shopWithoutNetworkShowsTheFailureTipAndRefusesDownloads() throws Exception {
        FragmentActivity cma = Host.start(new Intent().putExtra("pushsid", "foodReceipt").putExtra("jmp_wmshop", true));
        FragmentActivity shop = Host.follow(Host.nextStarted(cma));
        PullToRefreshStickyHeaderGridView pull = (PullToRefreshStickyHeaderGridView) shop.findViewById(R.id.gallery_list);
        StickyGridHeadersGridView grid = pull.getRefreshableView();
        ConnectivityManager connectivity = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the shop has loaded, so only the refresh and the download
        // meet the missing connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        grid.setSelection(0);
        Host.settle();
        pull(pull);
        // sibling finds the label beside the pull view in the same parent, not some other view
        // with that id elsewhere in the window.
        TextView tip = (TextView) sibling(pull, R.id.label);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(shop.getString(R.string.zebra_gallery_load_failed), tip.getText().toString());
        // A scrollY of 0 shows the pulled header went back after the failed refresh.
        assertEquals(0, pull.getScrollY());

        View food = Host.shopItem(shop, "foodReceipt");
        // The click gives only the no-connection toast: the progress bar stays hidden, and even
        // after settle no foodReceipt directory exists.
        food.findViewById(R.id.gallery_item_download_btn).performClick();
        assertEquals(shop.getString(R.string.zebra_gallery_no_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, food.findViewById(R.id.gallery_item_progress).getVisibility());
        Host.settle();
        assertFalse(new File(DataManager.DEFAULT_STORATE_PATH, "foodReceipt").exists());
    }

    /**
     * Job 23: a push opens the camera on its template with its scene chosen; without one the
     * operation template whose time window holds now is chosen.
     */
    @Test
    public void pushOpensItsTemplateAndSceneElseTheScheduledTemplateOpens() throws Exception {
        // The same pattern as the begin and end attributes in the catalogue, so the times written
        // below can be read back as dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // redPOI's entry keeps a fixed window that is already over. likeHate's window runs from
        // one hour before now to one hour after, since 3600000 ms is 60 minutes.
        StubServer server = server("wmId=\"redPOI\" sceneId=\"\" mask=\"0\" begin=\"2015-02-18 00:00:00\" end=\"2015-02-25 00:00:00\"",
                "wmId=\"likeHate\" sceneId=\"\" mask=\"0\" begin=\"" + format.format(new Date(now - 3600000))
                        + "\" end=\"" + format.format(new Date(now + 3600000)) + "\"");
        AddressUtil.METERIAL_ADDRESS = server.base() + "/wmdb";
        try {
            // A push with sceneid love opens moodIcon with that scene's text. The texts string is
            // also the assertion message, so a failure shows every keyname=text pair.
            FragmentActivity camera = Host.openCamera(new Intent().putExtra("uin", 10001L).putExtra("pushsid", "moodIcon")
                    .putExtra("sceneid", "love"));
            assertEquals("moodIcon", shownTemplate(camera));
            assertTrue(texts("moodIcon"), texts("moodIcon").contains("moodIconString=喜欢"));

            // Without pushsid the camera opens on likeHate, the template whose window holds now.
            camera = Host.openCamera(new Intent().putExtra("uin", 10001L));
            assertEquals("likeHate", shownTemplate(camera));
        } finally {
            server.stop();
        }
    }

    /**
     * Job 24: on a black-listed device the system camera takes the picture into the file the
     * camera screen names, and the picture then shows in preview.
     */
    @Test
    public void blackListedDeviceTakesThePictureWithTheSystemCamera() throws Exception {
        // The empty blacklist array in the catalogue is replaced by one naming this phone's
        // Build.MODEL.
        StubServer server = server("\"blacklist\":[]", "\"blacklist\":[\"" + Build.MODEL + "\"]");
        AddressUtil.BLACK_LIST_URL = server.base() + "/blacklist";
        Context app = RuntimeEnvironment.getApplication();
        try {
            // The application start is signalled straight through the plug-in's DAO, and the test
            // polls up to 50 times at 100 ms for the black list to list the device. The server is
            // stopped once the wait ends.
            new ZebraQZonePlugin().getDAO().set(ZebraQZonePluginDAO.DAO_APPLICATION_START, app);
            for (int i = 0; i < 50 && !new BlackList(app).isInBlackList(); i++) {
                Thread.sleep(100);
            }
        } finally {
            server.stop();
        }
        // MediaStandIn is registered under MediaStore.AUTHORITY, so media store calls made while a
        // file Uri goes to the capture app get answers.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        // An activity is made to resolve ACTION_IMAGE_CAPTURE, so the camera screen finds a system
        // camera. The capture intent must name that activity's package.
        ResolveInfo systemCamera = new ResolveInfo();
        systemCamera.activityInfo = new ActivityInfo();
        systemCamera.activityInfo.packageName = "com.android.camera2";
        systemCamera.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), systemCamera);

        FragmentActivity camera = Host.openCamera(new Intent().putExtra("uin", 10001L));
        assertEquals("先拍一张照片即可添加水印哦", ShadowToast.getTextOfLatestToast());
        Intent capture = Host.nextStarted(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("com.android.camera2", capture.getComponent().getPackageName());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a 480 by 640 JPEG to the output Uri's path, as the system camera would.
        // It then answers RESULT_OK with no data, because the picture travels by EXTRA_OUTPUT.
        Files.write(Paths.get(output.getPath()), Device.jpeg(480, 640));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();

        ImageView preview = (ImageView) camera.findViewById(R.id.imageviewforpreview);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The shown bitmap must be taller than wide. Colours sampled at one eighth and seven
        // eighths of its height must be blue on top and orange below, which shows the picture was
        // not turned or flipped on its way to the preview.
        assertTrue(shown.getHeight() > shown.getWidth());
        assertBlue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8));
        assertOrange(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 7 / 8));
    }

    /**
     * Job 25: as another app's image-capture camera the screen writes the shot to the caller's
     * Uri and answers RESULT_OK; back answers RESULT_CANCELED.
     */
    @Test
    public void captureRequestGetsTheShotInItsFileAndBackCancels() throws Exception {
        // A file under the app's external cache directory, passed to the camera screen as a file
        // Uri in EXTRA_OUTPUT.
        File output = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "shot.jpg");
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        // The request's action and extras go to CameraActivity shown directly, as when another app
        // asks for a picture.
        FragmentActivity camera = Host.startScreen(CameraActivity.class, request);
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // The cancelled request must leave no file behind.
        assertFalse(output.exists());
        Device.freeCamera();

        camera = Host.startScreen(CameraActivity.class, request);
        // The requested autofocus is completed before the shutter click, so the click can go on to
        // take the picture.
        Host.finishFocus(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        Host.settle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap shot = BitmapFactory.decodeFile(output.getPath());
        // The saved shot is 640 wide and 480 high. Its sample points (320, 60) and (320, 420) lie
        // at one eighth and seven eighths of its height, at mid-width.
        assertEquals(640, shot.getWidth());
        assertEquals(480, shot.getHeight());
        assertBlue(shot.getPixel(320, 60));
        assertOrange(shot.getPixel(320, 420));
    }

    /** Job 27: the shop's banner for an app opens the ad's page. */
    @Test
    public void shopBannerOpensTheAdvertisedAppsPage() throws Exception {
        // The ad changes from mode 2 to mode 1 with package app/camera.apk, and packageVersion
        // goes from 0 to 3, so the shop shows an app banner.
        StubServer server = server("mode=\"2\" onOff=\"1\"", "mode=\"1\" onOff=\"1\" package=\"app/camera.apk\"",
                "packageVersion=\"0\"", "packageVersion=\"3\"");
        AddressUtil.METERIAL_ADDRESS = server.base() + "/wmdb";
        try {
            FragmentActivity cma = Host.start(new Intent().putExtra("pushsid", "redPOI").putExtra("jmp_wmshop", true));
            FragmentActivity shop = Host.follow(Host.nextStarted(cma));
            ImageView banner = (ImageView) shop.findViewById(R.id.banner_image);
            assertEquals(View.VISIBLE, shop.findViewById(R.id.banner).getVisibility());
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(banner.getDrawable() instanceof BitmapDrawable);

            banner.performClick();
            Intent page = Host.nextStarted(shop);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The page is the server base, then /res/, then the ad's package, giving base +
            // "/res/app/camera.apk".
            assertEquals(server.base() + "/res/app/camera.apk", page.getDataString());
        } finally {
            server.stop();
        }
    }

    /**
     * Job 27: with the app ad and its cover the camera's templates end with the update page; the
     * camera opens on the promotion ad's downloaded template, locked, beside the special watermark.
     */
    @Test
    public void cameraShowsTheUpdatePageAndOpensOnThePromotedTemplate() throws Exception {
        // The first ad moves to position 2 with package zip/weather3D.zip. A promotion ad for
        // likeHate with a cover is added before the first "    <op " line.
        StubServer server = server("positionId=\"1\" mode=\"2\"", "positionId=\"2\" mode=\"2\" package=\"zip/weather3D.zip\"",
                "    <op ", "    <ad positionId=\"2\" mode=\"1\" onOff=\"1\" wmId=\"likeHate\" cover=\"ad/banner.png\"/>\n    <op ");
        AddressUtil.METERIAL_ADDRESS = server.base() + "/wmdb";
        try {
            // The camera is opened once and freed before the second start, which is the one the
            // assertions check.
            Host.openCamera(new Intent().putExtra("uin", 10001L));
            Device.freeCamera();
            FragmentActivity camera = Host.openCamera(new Intent().putExtra("uin", 10001L).putExtra("pushsid", "weather3D"));
            assertEquals("weather3D", shownTemplate(camera));
            DirectionalViewPager pager = pager(camera.getWindow().getDecorView());
            // The pager holds a view tagged weather3D_go_button for the pushed template.
            assertNotNull(pager.findViewWithTag("weather3D_go_button"));
            Host.showTemplate("guideUpdate");
            Host.settle();
            assertEquals("guideUpdate", shownTemplate(camera));
            // The guideUpdate page holds a text starting with the update download button's string.
            assertNotNull(startingWith(pager, camera.getString(R.string.zebra_update_downloadbtn)));
            Host.showTemplate("likeHate");
            Host.settle();
            // likeHate's view sits inside a FrameLayout in the pager.
            assertTrue(pager.findViewWithTag("likeHate").getParent() instanceof FrameLayout);
        } finally {
            server.stop();
        }
    }

    /**
     * Job 30: the usage reports and the host user's start report reach the server, and the
     * template in use when the plug-in closed is the one the camera opens on next time.
     */
    @Test
    public void reportsReachTheServerAndTheLastTemplateOpensAgain() throws Exception {
        // With no replacements the server serves stubs/server-data as it is.
        StubServer server = server();
        AddressUtil.REPORT_URL = server.base() + "/report";
        AddressUtil.SELF_REPORT_URL = server.base() + "/game/selfrp";
        try {
            FragmentActivity cma = Host.start(new Intent().putExtra("uin", 10001L).putExtra("pushsid", "likeHate"));
            Intent toCamera = Host.nextStarted(cma);
            FragmentActivity camera = Host.follow(toCamera);
            assertEquals("likeHate", shownTemplate(camera));
            // 5 s after the camera window's first focus, it reports the start of the host's user;
            // frames come at the looper's pace, as the guide's endless animation starts
            ShadowChoreographer.setPaused(true);
            camera.onWindowFocusChanged(true);
            Host.settle();
            Host.settle();
            // Exactly one start report has reached the server.
            assertEquals(1, server.startReports());
            camera.onWindowFocusChanged(false);
            // back leaves the camera and the plug-in; the host then closes its screen
            camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Host.returnResult(cma, toCamera, camera);
            assertTrue(cma.isFinishing());
            // The plug-in's fragment is removed from the start screen and the transaction run at
            // once, so its teardown has run before the report count is read.
            cma.getSupportFragmentManager().beginTransaction().remove(Host.shown(cma)).commit();
            cma.getSupportFragmentManager().executePendingTransactions();
            Device.freeCamera();
            Host.settle();
            assertTrue(server.reportedPackages() > 0);
            // the focus change before leaving reported nothing more
            assertEquals(1, server.startReports());

            // Opened without pushsid, the camera shows likeHate, the template in use when the
            // plug-in closed.
            camera = Host.openCamera(new Intent().putExtra("uin", 10001L));
            assertEquals("likeHate", shownTemplate(camera));
        } finally {
            server.stop();
        }
    }

    /**
     * Job 29: the settings panel switches the shutter sound off; the setting is stored in
     * "SettingEx" and the panel shows it again after the app's process has restarted.
     */
    @Test
    public void settingsPanelSwitchesTheSoundOffForGood() throws Exception {
        // Clears the Setting singleton so the panel reads the stored value, not one left over from
        // an earlier test.
        newProcess();
        FragmentActivity camera = Host.openCamera(new Intent().putExtra("uin", 10001L));
        ViewGroup panel = (ViewGroup) camera.findViewById(R.id.setting_container);
        // The panel stays GONE until the setting bar is clicked.
        assertEquals(View.GONE, panel.getVisibility());
        camera.findViewById(R.id.setting_bar_wrap).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView sound = startingWith(panel, "拍照声音");
        // The text is the label, four spaces, then the state. startingWith finds the row by its
        // label alone, so it still works after the state changes.
        assertEquals("拍照声音    开", sound.getText().toString());

        sound.performClick();
        assertEquals("拍照声音    关", sound.getText().toString());
        // The default passed to getBoolean is true, so false can only come from a value stored
        // under SETTING_SOUND in SettingEx.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SettingEx", Context.MODE_PRIVATE)
                .getBoolean(Setting.SETTING_SOUND, true));

        Device.freeCamera();
        // After the singleton is cleared again, the reopened panel must show the stored off state.
        newProcess();
        camera = Host.openCamera(new Intent().putExtra("uin", 10001L));
        panel = (ViewGroup) camera.findViewById(R.id.setting_container);
        camera.findViewById(R.id.setting_bar_wrap).performClick();
        assertEquals("拍照声音    关", startingWith(panel, "拍照声音").getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** As in a newly started process, the settings are read from their file again. */
    private static void newProcess() {
        // Only the static mInstance is cleared. Stored preferences and other statics stay, which
        // is what lets the restart test see the saved value.
        ReflectionHelpers.setStaticField(Setting.class, "mInstance", null);
    }

    /**
     * The phone's media store as far as a camera app's file output needs it: the framework has
     * the file scanned before it hands a file Uri to another app, and gets the same Uri back.
     */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the answer is an EXTRA_STREAM holding the file Uri of the path
            // in arg, so the caller gets back the same file Uri it asked about.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The capture flow needs none of the remaining operations, so they answer null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A stand-in server whose data is stubs/server-data with these changes to the catalogue: the
     * first text of each pair replaced by the second.
     */
    private static StubServer server(String... fromTo) throws IOException {
        // The whole stubs/server-data tree is copied to a new temp directory, so the edits below
        // never touch the source files.
        Path data = Files.createTempDirectory("server-data");
        Path source = Paths.get("stubs/server-data");
        // Files.walk visits each directory before its entries, so createDirectories always runs
        // before the files under it are copied.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        Path catalogue = data.resolve("catalogue.xml");
        String xml = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8);
        // Arguments are read in pairs: i is the text to find and i + 1 its replacement, applied in
        // order to the already-changed text. Each text must be present, and every occurrence is
        // replaced. An odd count reads past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(fromTo[i], xml.contains(fromTo[i]));
            xml = xml.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.write(catalogue, xml.getBytes(StandardCharsets.UTF_8));
        // The property is set only for StubServer.start and cleared in finally, even if start
        // throws.
        System.setProperty("zebra.server.data", data.toString());
        try {
            return StubServer.start(0);
        } finally {
            System.clearProperty("zebra.server.data");
        }
    }

    /** Pulls the grid down past its header and lets go. */
    private static void pull(View view) {
        // The gesture goes down at y 10, moves to 40, 50 and 400, and lifts at 400: a 390-pixel
        // drag. The looper then idles 500 ms so the release can finish.
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_MOVE, 50);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes straight to the view at x 100, with its down time equal to its event
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    /** The title of the one status-bar notification shown. */
    private static String title(NotificationManager manager) {
        // Exactly one notification must be shown. String.valueOf turns a missing title into the
        // text "null".
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The grid as "header: sid sid | header: sid", in grid order. */
    private static String catalogue(StickyGridHeadersGridView grid) {
        StringBuilder text = new StringBuilder();
        int count = grid.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The adapter mixes header and filler entries with WaterMarkItems, and only the
            // WaterMarkItems add a sid. A non-item counts as a header only at a row start with no
            // item right after it: with 3 columns, a header at 6 with fillers at 7 and 8 passes,
            // while the fillers fail the column test.
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof WaterMarkItem) {
                text.append(' ').append(((WaterMarkItem) item).getSid());
            } else if (i % grid.getNumColumns() == 0
                    && (i + 1 == count || !(grid.getAdapter().getItem(i + 1) instanceof WaterMarkItem))) {
                // a header starts its row; a filler never does
                View header = grid.getAdapter().getView(i, null, grid);
                // A header's text comes from a freshly made view and ends in a colon, and each
                // header after the first is set off by " | ", giving for example "天气: weather3D |
                // 美食: foodReceipt".
                text.append(text.length() == 0 ? "" : " | ").append(texts(header)).append(':');
            }
        }
        return text.toString();
    }

    /** The view with the id beside view (in its parent), not inside it. */
    private static View sibling(View view, int id) {
        // Only the direct children of the parent are checked. Throws AssertionError when none has
        // the id.
        ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no view " + id + " beside " + view);
    }

    /** The first text view in the tree whose text starts with prefix. */
    private static TextView startingWith(View view, String prefix) {
        // Searches depth-first, checking a view before its children; the first match in child
        // order wins, and null is returned when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = startingWith(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view tree, joined. */
    private static String texts(View view) {
        // Any view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with
        // everything under it. The texts are joined with no separator.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The texts of the template's watermark as "keyname=text ...". */
    private static String texts(String sid) {
        WaterMarkDomData dom = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);
        // Fails with the sid as its message when the template has no element tree loaded.
        assertNotNull(sid, dom);
        StringBuilder text = new StringBuilder();
        addTexts(dom.rootElement, text);
        return text.toString();
    }

    private static void addTexts(NodeElement node, StringBuilder text) {
        if (node instanceof TextElement) {
            TextElement element = (TextElement) node;
            // Each text element adds keyname=text and a space, such as "moodIconString=喜欢 ", which
            // the push test looks for with contains.
            text.append(element.mKeyname).append('=').append(element.mTextvalue).append(' ');
        }
        for (NodeElement child : node.getChildList()) {
            addTexts(child, text);
        }
    }

    /** The template of the watermark page the camera screen's pager shows. */
    private static String shownTemplate(Activity camera) {
        DirectionalViewPager pager = pager(camera.getWindow().getDecorView());
        assertNotNull(pager);
        // The pager's current page index is looked up in the manager's list of template names, so
        // it relies on the pages and that list being in the same order.
        return WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(pager.getCurrentItem());
    }

    /**
     * Searches depth-first for the first DirectionalViewPager and returns null if there is none.
     * shownTemplate asserts it is found.
     */
    private static DirectionalViewPager pager(View view) {
        if (view instanceof DirectionalViewPager) {
            return (DirectionalViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DirectionalViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertBlue(int color) {
        // Blue means blue above 200 and red below 60, with the hex colour as the message. For
        // example, ff1020e0 has red 16 and blue 224 and passes.
        assertTrue(Integer.toHexString(color), Color.blue(color) > 200 && Color.red(color) < 60);
    }

    private static void assertOrange(int color) {
        // Orange means red above 200 and blue below 60. Green is not checked.
        assertTrue(Integer.toHexString(color), Color.red(color) > 200 && Color.blue(color) < 60);
    }
}
