/*
 * Runs DataManager's server jobs against a StubServer, with every AddressUtil URL pointed at its
 * base. The answers come back as Messages to one main-looper handler, which serves as both the
 * shop handler and the location handler and keeps a copy of each message by its what. The jobs
 * answer asynchronously, so waitUntil idles the main looper and polls until a condition holds or
 * the time runs out. Several tests destroy and re-create the DataManager, then read what was
 * stored back from the tables. tearDown stops the server and clears the position that a test set.
 */
package com.tencent.zebra.logic.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.zebra.logic.message.ZebraHndlMsgs;
import com.tencent.zebra.stub.server.StubServer;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.LocationInfo;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * The server jobs of DataManager, WupManager, NetworkTool, DownUtil and LocInfo against the
 * stand-in server and its stubs/server-data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Type id under which the server data lists the two place packages, greenDoorplate and redPOI.
     */
    private static final String PLACES = "392FF107-A27F-4ab1-800C-489F01279EDD";
    private static final int LIST_DONE = ZebraHndlMsgs.MSG_GET_WATERMARKLIST_FROM_SERVER_FINISH;

    private StubServer server;
    private DataManager dm;
    /** Messages the shop and location handlers got, by what. */
    private final Map<Integer, Message> messages = new HashMap<Integer, Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because the looper recycles the original once
            // handleMessage returns. A later message with the same what replaces the earlier one.
            messages.put(msg.what, Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AddressUtil.METERIAL_ADDRESS = server.base() + "/wmdb";
        AddressUtil.LBS_SERVICE_JCE = server.base() + "/lbs";
        AddressUtil.REPORT_URL = server.base() + "/report";
        AddressUtil.WATERMARK_RESOURCE_URL_BASE = server.base() + "/res";
        AddressUtil.BLACK_LIST_URL = server.base() + "/blacklist";
        // Downloads and unpacking write under external storage, so it must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dm = DataManager.getInstance();
        dm.initUseContext(RuntimeEnvironment.getApplication());
        dm.setWatermarkShopHandler(handler);
        // The same handler serves both roles, so shop replies and location replies share one map
        // keyed by what.
        dm.setLocationHandler(handler);
    }

    @After
    public void tearDown() {
        server.stop();
        dm.destroy();
        LocationInfo.getInstance().longitude = 0; // no fix for later tests in this sandbox
        LocationInfo.getInstance().latitude = 0;
    }

    /** Idles the main looper until done holds, at most ms milliseconds; false on timeout. */
    private static boolean waitUntil(Callable<Boolean> done, long ms) throws Exception {
        // The deadline uses wall-clock time. Each round runs the queued main-looper work, checks
        // the condition, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shopRefreshStoresTheServerCatalogue() throws Exception {
        dm.updateGalleryData();
        // Waits for both the finish message and the stored versions, since either can come first.
        assertTrue(waitUntil(() -> messages.containsKey(LIST_DONE) && dm.getLocalStVersions() != null, 5000));
        assertEquals(ZebraHndlMsgs.MSG_TYPE_SUCCEED, messages.get(LIST_DONE).arg1);
        // The server data gives watermark version 3.
        assertEquals(3, dm.getLocalStVersions().watermarkVersion);

        dm.destroy(); // a new instance reads the catalogue back from the tables
        dm = DataManager.getInstance();
        dm.initUseContext(RuntimeEnvironment.getApplication());
        TreeSet<String> names = new TreeSet<String>();
        for (MarkTypeItem type : dm.getRemoteMarkTypes()) {
            names.add(type.getTName());
        }
        // The TreeSet sorts the names, so the check doesn't depend on the order the tables return
        // rows in.
        assertEquals("[地点, 天气, 异地, 美食]", names.toString());
        List<WaterMarkItem> places = dm.getAllAvailableRemoteWaterMarkItems(PLACES);
        assertEquals(2, places.size());
        TreeSet<String> sids = new TreeSet<String>();
        for (WaterMarkItem item : places) {
            sids.add(item.getSid());
            // Package URLs are built from WATERMARK_RESOURCE_URL_BASE followed by /zip/.
            assertTrue(item.getUrl(), item.getUrl().startsWith(server.base() + "/res/zip/"));
        }
        assertEquals("[greenDoorplate, redPOI]", sids.toString());
        // nothing downloaded yet: the camera offers none of them
        assertTrue(dm.getAllAvailableWaterMarkItems(PLACES).isEmpty());
    }

    @Test
    public void downloadedPackageUnpacksIntoItsFolderAndDeleteRemovesIt() throws Exception {
        // Registers filesystem figures for the external storage directory so that StatFs queries
        // on it return these counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        WaterMarkItem item = new WaterMarkItem();
        item.setTid(PLACES);
        item.setSid("redPOI");
        item.setUrl(server.base() + "/res/zip/redPOI.zip");
        item.setAppv(1.0f);

        dm.doDownloadZip(item, true);
        assertTrue(waitUntil(() -> messages.containsKey(ZebraHndlMsgs.MSG_DOWNLOAD), 5000));
        // The download reports its result in arg2, while the list-finish message uses arg1.
        assertEquals(ZebraHndlMsgs.MSG_TYPE_SUCCEED, messages.get(ZebraHndlMsgs.MSG_DOWNLOAD).arg2);
        File dir = new File(DataManager.DEFAULT_STORATE_PATH, "redPOI");
        // The package unpacks into DEFAULT_STORATE_PATH/<sid>. The item gets that folder as its
        // resPath and "<sid>.wmc" as its main file.
        assertEquals(dir.getPath(), item.getResPath());
        assertEquals("redPOI.wmc", item.getMainFileName());
        assertTrue(new File(dir, "redPOI.wmc").isFile());
        assertEquals(1, dm.getAllAvailableWaterMarkItems(PLACES).size());

        // Deleting removes the folder and clears the resPath, so the item no longer counts as
        // available.
        dm.deleteWatermark(item);
        assertFalse(dir.exists());
        assertNull(item.getResPath());
        assertTrue(dm.getAllAvailableWaterMarkItems(PLACES).isEmpty());
    }

    @Test
    public void poisOfTheFixReachTheLocationScreenNearestFirst() throws Exception {
        LocationInfo.getInstance().longitude = 116.400;
        // The fix must be set before LocInfo is constructed. tearDown resets it so that later
        // tests start without one.
        LocationInfo.getInstance().latitude = 39.910;

        // Constructing LocInfo starts the lookup, and the result arrives as
        // MSG_UPDATE_LOCATION_INFO.
        new LocInfo(RuntimeEnvironment.getApplication(), null);
        assertTrue(waitUntil(() -> messages.containsKey(ZebraHndlMsgs.MSG_UPDATE_LOCATION_INFO), 5000));

        List<LocNameAndType> list = dm.getLocationInfo().getLocList();
        StringBuilder got = new StringBuilder();
        for (LocNameAndType place : list) {
            got.append(place.name).append('/').append(place.type).append(' ');
        }
        // The city entry comes first, then the POIs nearest first, each with its type.
        assertEquals("北京/place 天安门/travel 故宫博物院/edu 王府井百货大楼/shopping ", got.toString());
    }

    @Test
    public void failedRequestsLeaveTheStoredCatalogue() throws Exception {
        dm.updateGalleryData();
        assertTrue(waitUntil(() -> messages.containsKey(LIST_DONE) && dm.getLocalStVersions() != null, 5000));
        // Clears the map so that only messages from the failing requests below are counted.
        messages.clear();

        // neither answer reaches the shop, so each gets a second to do harm
        AddressUtil.METERIAL_ADDRESS = server.base() + "/missing"; // 404
        dm.updateGalleryData();
        // waitUntil returns false only after the whole second has passed without a finish message.
        assertFalse(waitUntil(() -> messages.containsKey(LIST_DONE), 1000));
        server.stop(); // connection refused
        dm.doCheckAndUpdate(true);
        assertFalse(waitUntil(() -> messages.containsKey(LIST_DONE), 1000));

        dm.destroy();
        dm = DataManager.getInstance();
        dm.initUseContext(RuntimeEnvironment.getApplication());
        // The stored catalogue is unchanged: 4 types, 2 place packages and version 3, as after the
        // successful refresh.
        assertEquals(4, dm.getRemoteMarkTypes().size());
        assertEquals(2, dm.getAllAvailableRemoteWaterMarkItems(PLACES).size());
        assertEquals(3, dm.getLocalStVersions().watermarkVersion);
    }
}
