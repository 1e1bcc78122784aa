package com.qq.jce.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DCClientInterface.stDataCollectionReq;
import DCClientInterface.stDataPackage;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinRsp;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class UniPacketTest {

    @Test
    public void nestedStructsWithListsAndMapsSurviveARoundTrip() {
        stWMDBCombinRsp rsp = new stWMDBCombinRsp();
        rsp.curVersions = new stVersions();
        rsp.curVersions.watermarkVersion = 7;
        rsp.curVersions.adVersion = -1;
        rsp.watermarks = new ArrayList<stWatermark>();
        for (int i = 0; i < 2; i++) {
            stWatermark w = new stWatermark();
            w.id = "wm" + i;
            w.name = "水印" + i;
            w.miniSupportVersion = 1.5f + i;
            w.mask = 2 * i;
            rsp.watermarks.add(w);
        }
        rsp.wmResources = new ArrayList<stWMResource>();
        stWMResource res = new stWMResource();
        res.isEncrypted = true;
        res.xmlResUrl = "http://127.0.0.1/res/a.wmc";
        rsp.wmResources.add(res);
        stDataCollectionReq report = new stDataCollectionReq();
        report.dataPackages = new ArrayList<stDataPackage>();
        stDataPackage pkg = new stDataPackage();
        pkg.numData = new HashMap<String, String>();
        pkg.numData.put("ret", "3");
        report.dataPackages.add(pkg);

        UniPacket out = new UniPacket();
        out.setServantName("mAppSvr");
        out.setFuncName("WmDB");
        out.setEncodeName("UTF-8");
        out.put("stWMDBCombinRsp", rsp);
        out.put("stDataCollectionReq", report);
        UniPacket in = new UniPacket();
        in.setEncodeName("UTF-8");
        in.decode(out.encode());

        assertEquals("mAppSvr", in.getServantName());
        assertEquals("WmDB", in.getFuncName());
        stWMDBCombinRsp back = in.get("stWMDBCombinRsp");
        assertEquals(7, back.curVersions.watermarkVersion);
        assertEquals(-1, back.curVersions.adVersion);
        assertNull(back.categories);
        assertEquals(2, back.watermarks.size());
        stWatermark second = back.watermarks.get(1);
        assertEquals("wm1", second.id);
        assertEquals("水印1", second.name);
        assertEquals(2.5f, second.miniSupportVersion, 0f);
        assertEquals(2, second.mask);
        assertNull(second.categoryId);
        assertTrue(back.wmResources.get(0).isEncrypted);
        assertEquals("http://127.0.0.1/res/a.wmc", back.wmResources.get(0).getXmlResUrl());
        stDataCollectionReq reportBack = in.get("stDataCollectionReq");
        assertEquals("3", reportBack.dataPackages.get(0).numData.get("ret"));
        assertNull(reportBack.dataPackages.get(0).strData);
    }
}
