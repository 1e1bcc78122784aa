package com.tencent.zebra.stub.server;

import static org.junit.Assert.assertEquals;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;

import com.qq.jce.wup.UniPacket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Talks to the server with UniPacket directly: LocInfo and NetworkTool are not compiled yet, and
 * LocInfo keeps no result a test could read.
 */
public class StubServerTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void lbsCombinAnswersTheCityAndTheNearbyPoisNearestFirst() throws Exception {
        stGPS gps = new stGPS();
        gps.fLon = 116.405; // south-east of Tiananmen, south-west of Wangfujing
        gps.fLat = 39.905;
        stGetLbsCombinReq req = new stGetLbsCombinReq();
        req.stGps = gps;
        req.iReqNum = 30;
        UniPacket request = new UniPacket();
        request.setServantName("LBS");
        request.setFuncName("GetLBSCombin");
        request.put("stReqHeader", new stReqHeader());
        request.put("stGetLbsCombinReq", req);

        UniPacket reply = new UniPacket();
        reply.decode(post(server.base() + "/lbs" + "GetLBSCombin", request.encode()));

        assertEquals(0, ((stRspHeader) reply.get("stRspHeader")).iRet);
        stGetLbsCombinRsp rsp = reply.get("stGetLbsCombinRsp");
        assertEquals("北京市", rsp.stPosition.strDisplayName);
        // the data file lists 天安门, 故宫博物院, 王府井百货大楼 and three POIs in Shanghai
        assertEquals(3, rsp.stPoiInfo.vPoiList.size());
        assertEquals("天安门", rsp.stPoiInfo.vPoiList.get(0).strName);
        assertEquals("王府井百货大楼", rsp.stPoiInfo.vPoiList.get(1).strName);
        assertEquals("故宫博物院", rsp.stPoiInfo.vPoiList.get(2).strName);
        assertEquals(39.918058, rsp.stPoiInfo.vPoiList.get(2).stGps.fLat, 1e-9);
    }

    private static byte[] post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }
}
