/*
 * Exercises the DataManager singleton under Robolectric against the app's SQLite tables and
 * preferences. The tests cover chosen anniversaries per sid, the order of the location list, how
 * built-in watermarks merge with catalogue rows stored in the database, how downloaded packages
 * survive a new server catalogue, and the hometown distance. Each test gets the instance
 * initialised with the application context in setUp, and tearDown destroys it. Some tests write
 * rows into the tables directly through DBHelper before calling initData, so that method reads
 * them back.
 */
package com.tencent.zebra.logic.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.local.LocalPreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private DataManager dm;

    @Before
    public void setUp() {
        dm = DataManager.getInstance();
        dm.initUseContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        dm.destroy();
    }

    /**
     * Only name, date and updateTime are set. The tests use updateTime to order and tell apart
     * repeated choices.
     */
    private static MemorialDayHistoryItem anniversary(String name, String date, long time) {
        MemorialDayHistoryItem item = new MemorialDayHistoryItem();
        item.name = name;
        item.date = date;
        item.updateTime = time;
        return item;
    }

    private static LocNameAndType place(String name) {
        LocNameAndType place = new LocNameAndType();
        place.name = name;
        place.type = "place";
        return place;
    }

    /**
     * The tests treat a non-null resPath as a downloaded package. The available lists hold only
     * those, while the remote lists hold every row of the type.
     */
    private static WaterMarkItem remoteMark(String tid, String sid, String resPath) {
        WaterMarkItem item = new WaterMarkItem();
        item.setTid(tid);
        item.setSid(sid);
        item.setResPath(resPath);
        item.setAppv(1.0f);
        return item;
    }

    @Test
    public void chosenAnniversariesAreKeptPerSidAndListedLatestFirst() {
        dm.setDefaultChosenAnniversary(anniversary("在一起", "2013-05-20", 5), "memorialDay");
        // The default is stored with updateTime 0 whatever time it was given, here 5.
        assertEquals(0, dm.getLastChosenAniversary("memorialDay").updateTime);

        dm.setLatestChosenAnniversary(anniversary("生日", "1990-01-01", 1000), "memorialDay");
        dm.setLatestChosenAnniversary(anniversary("毕业", "2012-07-01", 2000), "memorialDay");
        // The same name and date chosen again, now at time 3000, replace the entry from time 1000
        // instead of adding a third.
        dm.setLatestChosenAnniversary(anniversary("生日", "1990-01-01", 3000), "memorialDay");

        assertEquals("生日", dm.getLastChosenAniversary("memorialDay").name);
        List<MemorialDayHistoryItem> used = dm.getLatesUsedAnniversary();
        // Two entries, newest first: 生日 (3000) before 毕业 (2000). The default set above is not
        // among them.
        assertEquals(2, used.size());
        assertEquals("生日", used.get(0).name);
        assertEquals("毕业", used.get(1).name);
        // A sid that never had a choice gives null.
        assertNull(dm.getLastChosenAniversary("memorialDayYellow"));
    }

    @Test
    public void usedPlacesComeFirstInTheLocationList() throws Exception {
        LocationInfoItem info = new LocationInfoItem();
        info.setLocList(Arrays.asList(place("深圳"), place("世界之窗"), place("海岸城")));
        dm.setLocationInfo(info);
        // The place added to the history moves to the front. The others keep their order, and it
        // is not listed twice.
        dm.addUserHistoryItem(place("海岸城"));

        List<LocNameAndType> list = dm.getLocationInfo().getLocList();
        assertEquals(3, list.size());
        assertEquals("海岸城", list.get(0).name);
        assertEquals("深圳", list.get(1).name);
        assertEquals("世界之窗", list.get(2).name);
    }

    @Test
    public void initDataKeepsBuiltInsNextToTheStoredCatalogue() {
        SQLiteDatabase db = DBHelper.getInstance().getDBHelper();
        // A built-in mood row with version 3 is stored, to check that initData uses the stored
        // version for the built-in item.
        WaterMarkItem builtIn = remoteMark(LocalPreData.MOOD_TID, "moodIcon", "zebrawatermark/moodIcon");
        builtIn.setLocalData(true);
        builtIn.setNowVer(3);
        db.insert(WaterMarkItem.TABLE_NAME, null, builtIn.getContentValues());
        db.insert(WaterMarkItem.TABLE_NAME, null, remoteMark("T1", "redPOI", "/sd/redPOI").getContentValues());
        db.insert(WaterMarkItem.TABLE_NAME, null, remoteMark("T1", "weather3D", null).getContentValues());
        MarkTypeItem type = new MarkTypeItem();
        type.setTid("T1");
        db.insert(MarkTypeItem.TABLE_NAME, null, type.getContentValues());

        dm.initData();

        ArrayList<MarkTypeItem> types = dm.getAllMarkTypes();
        // The mood type comes first even though only T1 has a row in the type table.
        assertEquals(2, types.size());
        assertEquals(LocalPreData.MOOD_TID, types.get(0).getTid());
        assertEquals("T1", types.get(1).getTid());
        ArrayList<WaterMarkItem> mood = dm.getAllAvailableWaterMarkItems(LocalPreData.MOOD_TID);
        // The mood list has as many items as the built-in sid array, starting with "empty". The
        // stored version 3 shows on the item at index 1.
        assertEquals(LocalPreData.ARRAY_SIDS[0].length, mood.size());
        assertEquals("empty", mood.get(0).getSid());
        assertEquals(3, mood.get(1).getNowVer());
        // Of T1's two rows only redPOI has a resPath, so one is available and two are remote.
        assertEquals(1, dm.getAllAvailableWaterMarkItems("T1").size());
        assertEquals(2, dm.getAllAvailableRemoteWaterMarkItems("T1").size());
    }

    @Test
    public void serverCatalogueKeepsDownloadedPackages() {
        dm.initData();
        HashMap<String, WaterMarkItem> first = new HashMap<String, WaterMarkItem>();
        first.put("redPOI", remoteMark("T1", "redPOI", null));
        first.put("weather3D", remoteMark("T1", "weather3D", null));
        HashMap<String, HashMap<String, WaterMarkItem>> all = new HashMap<String, HashMap<String, WaterMarkItem>>();
        all.put("T1", first);
        dm.onGetAllWaterMarkData(all);
        // Which item comes first doesn't matter here, because the test follows whichever one it
        // marked as downloaded.
        WaterMarkItem downloaded = dm.getAllAvailableRemoteWaterMarkItems("T1").get(0);
        downloaded.setResPath(DataManager.DEFAULT_STORATE_PATH + "/" + downloaded.getSid());
        dm.updateWaterMarkData(downloaded);

        HashMap<String, WaterMarkItem> second = new HashMap<String, WaterMarkItem>();
        second.put("foodReceipt", remoteMark("T1", "foodReceipt", null));
        all.put("T1", second);
        // The second catalogue lists only foodReceipt. The assertions below show that the
        // downloaded package still survives it.
        dm.onGetAllWaterMarkData(all);
        dm.initData();

        List<WaterMarkItem> items = dm.getAllAvailableRemoteWaterMarkItems("T1");
        // Two remote items remain, and the only usable one is the package that was given a resPath
        // before.
        assertEquals(2, items.size());
        ArrayList<WaterMarkItem> usable = dm.getAllAvailableWaterMarkItems("T1");
        assertEquals(1, usable.size());
        assertEquals(downloaded.getSid(), usable.get(0).getSid());
        // Handling a catalogue records a positive update time.
        assertTrue(dm.getLastUpdateWatermarkDataTime() > 0);
    }

    @Test
    public void hometownDistanceIsGreatCircleKilometres() {
        // "-" is the answer while no hometown is stored.
        assertEquals("-", dm.getHometownDistance(31.23, 121.47));
        dm.setPrefsHometown("北京", "39.90", "116.41");
        long km = Long.parseLong(dm.getHometownDistance(31.23, 121.47));
        // The result is whole kilometres as text. The range brackets the great-circle distance
        // between the two coordinate pairs.
        assertTrue("Beijing-Shanghai " + km, km >= 1060 && km <= 1075);
        assertEquals("北京", dm.getHometownCity());
    }
}
