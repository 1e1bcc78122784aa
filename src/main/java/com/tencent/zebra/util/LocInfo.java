/*
 * Looks up nearby places for the current fix and hands them to DataManager as a LocationInfoItem.
 * The constructor copies coordinates from LocationInfo, wires both callbacks, then builds a JCE
 * request and sends it on a new thread. An empty keyword sends a combined position-and-POI query;
 * any other keyword sends a POI search. The binary reply returns through mJceRequestCallback to
 * resolvePoiListInfo, which repeats the keyword test to pick the matching reply type, so mKeyword
 * has to stay as the constructor set it. A separate JSON path through PushReqCallback and myStart
 * builds the same kind of list from a JSON reply.
 */
package com.tencent.zebra.util;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import LBSClientInterfaceV2.GPSTYPE;
import LBSClientInterfaceV2.stGPS;
import LBSClientInterfaceV2.stGetLbsCombinReq;
import LBSClientInterfaceV2.stGetLbsCombinRsp;
import LBSClientInterfaceV2.stGetPoiInfoReq;
import LBSClientInterfaceV2.stGetPoiInfoRsp;
import LBSClientInterfaceV2.stPoiInfo;

import android.content.Context;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.logic.servermanager.PushReqCallback;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.network.JceRequestCallback;
import com.tencent.zebra.util.network.NetworkTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocInfo {
    /**
     * Degrees-to-integer scale: 116.397 times 1E6 gives 116397000 once cast to int.
     */
    private static final double FACTOR = 1E6;
    /**
     * Last JSON reply parsed by myStart, replaced on each call.
     */
    private JSONObject mRes;
    /**
     * Form parameters for the JSON request sent by the no-argument sendCommond.
     */
    private List<NameValuePair> mReq = new ArrayList<NameValuePair>();
    /**
     * Encoded UniPacket of the latest request, set by doJceRequest just before sendCommond(String)
     * hands it to NetworkTool.
     */
    private byte[] mReqData = null;
    /**
     * An empty keyword selects the combined query and any other value the keyword search, both
     * when sending and when parsing the reply.
     */
    private String mKeyword = "";
    /**
     * Service address given to every NetworkTool this class starts.
     */
    private String mPath = AddressUtil.LBS_SERVICE_JCE;
    private Context mContext;
    /**
     * Copied from LocationInfo at construction, so later fixes change neither the request nor the
     * coordinates stored on the result; both exactly 0 counts as no fix.
     */
    double mLon, mLat;

    private static final String TAG = LocInfo.class.getSimpleName();
    private PushReqCallback callback;
    private JceRequestCallback mJceRequestCallback;
    
    /**
     * Category codes are the POI type value divided by 10000 and are matched by getTypeStr; 15 has
     * no constant and falls to the default.
     */
    public static final int kWMC_POI_FOOD = 10;
    public static final int kWMC_POI_COM = 11;
    public static final int kWMC_POI_ORG = 12;
    public static final int kWMC_POI_SHOPPING = 13;
    public static final int kWMC_POI_SERVICE = 14;
    public static final int kWMC_POI_ENTM = 16;
    public static final int kWMC_POI_BEAUTY = 17;
    public static final int kWMC_POI_SPORT = 18;
    public static final int kWMC_POI_CAR = 19;
    public static final int kWMC_POI_HEALTH = 20;
    public static final int kWMC_POI_HOTEL = 21;
    public static final int kWMC_POI_TOUR = 22;
    public static final int kWMC_POI_CULTURE = 23;
    public static final int kWMC_POI_SCHOOL = 24;
    public static final int kWMC_POI_BANK = 25;
    public static final int kWMC_POI_PLACE = 26;
    public static final int kWMC_POI_INFRA = 27;
    public static final int kWMC_POI_ESTATE = 28;

    /**
     * Negative codes mark a user-made place and a city; getTypeStr turns them into "creat by me"
     * and "place".
     */
    public static final int kWMC_POI_USER = -2;
    public static final int kWMC_POI_CITY = -1;
    
    /**
     * Starts the lookup at once, so no further call is needed. A null or empty keyword becomes "",
     * which selects the combined query. initCallback has to run before doJceRequest because
     * sendCommond passes mJceRequestCallback to the worker thread.
     */
    public LocInfo(Context contextIn, String keywordIn) throws Exception {
        mContext = contextIn;
        mLon = LocationInfo.getInstance().longitude;
        mLat = LocationInfo.getInstance().latitude;
        mKeyword = TextUtils.isEmpty(keywordIn) ? "" : keywordIn;/*带关键词进行搜索*/

        int iLon = (int) (mLon * FACTOR);
        int iLat = (int) (mLat * FACTOR);
        initCallback();
        doJceRequest();
    }

    /**
     * 联网发送JCE请求
     */
    private void doJceRequest() {
        // Any exception or AssertionError while building or encoding is only printed, so
        // DataManager gets neither a result nor a failure report.
        try {
            // With longitude and latitude both exactly zero, failure code 2 is reported without
            // touching the network.
            if (mLon == 0 && mLat == 0) {
                DataManager.getInstance().onGetLocInfoFailed(2);
                return;
            }

            if (TextUtils.isEmpty(mKeyword)) {
                stReqHeader header = NetworkTool.buildHeader("LBS", "GetLBSCombin");

                stGPS gps = new stGPS();
                gps.fLon = mLon;
                gps.fLat = mLat;
                gps.iAlt = (int)LocationInfo.getInstance().altitude;
                // Tags the coordinates as the Mars type, matching the isMars fixes that
                // LocationInfo stores.
                gps.eType = GPSTYPE.GPS_MARS.value();

                stGetLbsCombinReq req = new stGetLbsCombinReq();
                req.stGps = gps;
                // Asks for up to 30 POIs together with the position.
                req.iReqNum = 30;
                req.iAccuracy = (int)LocationInfo.getInstance().accuracy;

                UniPacket reqdata = new UniPacket();
                reqdata.setServantName("LBS");
                reqdata.setFuncName("GetLBSCombin");
                reqdata.setEncodeName("UTF-8");
                // The part names inside the packet pair with the reply keys stRspHeader and
                // stGetLbsCombinRsp that resolvePoiListInfo reads.
                reqdata.put("stReqHeader", header);
                reqdata.put("stGetLbsCombinReq", req);

                mReqData = reqdata.encode();

                // The function name also serves as the address argument to NetworkTool.
                sendCommond("GetLBSCombin");
            } else {
                stReqHeader header = NetworkTool.buildHeader("LBS", "GetPoiInfo");

                stGPS gps = new stGPS();
                gps.fLon = mLon;
                gps.fLat = mLat;
                gps.iAlt = (int)LocationInfo.getInstance().altitude;
                gps.eType = GPSTYPE.GPS_MARS.value();

                stGetPoiInfoReq req = new stGetPoiInfoReq();
                req.stGps = gps;
                req.strKeyWord = mKeyword;
                // Search radius 500 around the fix, first page only and at most 30 results, so
                // further matches are never fetched.
                req.iDistance = 500;
                req.iPage = 1;
                req.iNum = 30;
                req.iAccuracy = (int)LocationInfo.getInstance().accuracy;

                UniPacket reqdata = new UniPacket();
                reqdata.setServantName("LBS");
                reqdata.setFuncName("GetPoiInfo");
                reqdata.setEncodeName("UTF-8");
                reqdata.put("stReqHeader", header);
                reqdata.put("stGetPoiInfoReq", req);

                mReqData = reqdata.encode();

                sendCommond("GetPoiInfo");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON handler feeds myStart. The JCE handler feeds resolvePoiListInfo on success and
     * passes the request code straight through as the failure code.
     */
    private void initCallback() {
        callback = new PushReqCallback() {
            @Override
            public void onGetPushMessage(String messageString) {
                myStart(messageString);
            }
        };

        mJceRequestCallback = new JceRequestCallback() {
            @Override
            public void onSuccess(byte[] data) {
                resolvePoiListInfo(data);
            }

            @Override
            public void onFail(int requestCode) {
                DataManager.getInstance().onGetLocInfoFailed(requestCode);
            }
        };
    }

    /**
     * Each call starts a fresh thread running NetworkTool with the encoded request, so the
     * constructor returns before any reply arrives.
     */
    private void sendCommond(String addrinfo) {
        new Thread(new NetworkTool(mPath, addrinfo, mReqData, mJceRequestCallback)).start();
    }

    /**
     * JSON variant: sends the mReq parameters and answers through callback into myStart.
     */
    private void sendCommond() {
        new Thread(new NetworkTool(mPath, mReq, callback)).start();
    }

    /**
     * A non-zero ret is only logged. On success the list starts with a city entry at the query
     * coordinates, followed by one entry per poiInfos element. Bad JSON or a missing key lands in
     * the catch and is only logged, so DataManager hears nothing.
     */
    private void myStart(String locinfo) {
        try {
            mRes = new JSONObject(locinfo);
            if (mRes == null || mRes.getInt("ret") != 0) {
                ZebraLog.i("dev", "dev: 位置获取失败(返回值错误或读取信息为空)");
            } else {
                JSONObject positionJson = mRes.getJSONObject("position");
                String cn = positionJson.getString("strCountry");
                String pos = positionJson.getString("strCity");

                // The city keeps its full strCity text, while the list entry below drops 市.
                LocationInfo.getInstance().city = positionJson.getString("strCity");
                List<LocNameAndType> value = new ArrayList<LocNameAndType>();
                LocNameAndType lnat = new LocNameAndType();
                lnat.countryName = cn;
                // replace removes every 市 in the name, not only a trailing one.
                lnat.name = pos.replace("市", "");
                lnat.type = "place";
                lnat.longitude = mLon;
                lnat.latitude = mLat;
                value.add(lnat);

                JSONArray poiArray = mRes.getJSONArray("poiInfos");
                for (int i = 0; i < poiArray.length(); i++) {
                    JSONObject poiObj = poiArray.getJSONObject(i);
                    LocNameAndType lnat0 = new LocNameAndType();;
                    lnat0.countryName = cn;
                    lnat0.name = poiObj.getString("strName");
                    // Integer division drops the last four digits, so iType 130201 gives 13,
                    // "shopping".
                    lnat0.type = getTypeStr(poiObj.getInt("iType") / 10000);
                    lnat0.longitude = poiObj.getInt("iLon");
                    lnat0.latitude = poiObj.getInt("iLat");
                    value.add(lnat0);
                }

                // The item carries the query coordinates, not those of any single POI.
                LocationInfoItem locItem = new LocationInfoItem();
                locItem.setLocList(value);
                locItem.setLatitude(mLat);
                locItem.setLongitude(mLon);
                DataManager.getInstance().setLocationInfo(locItem);
            }
        } catch (Exception e) {
            ZebraLog.i("dev", "dev: 位置获取失败(数据处理中出现错误)");
            e.printStackTrace();
        }
    }

    /**
     * 解析POI列表的JCE响应
     *
     * @param response 响应数据
     */
    private void resolvePoiListInfo(byte[] response) {
        // A null or empty response does nothing, giving neither a result nor a failure report. Any
        // exception while decoding or reading, including a missing header, reports failure code 2.
        try {
            if (response != null && response.length != 0) {
                UniPacket upack = new UniPacket();
                // 设置编码方式
                upack.setEncodeName("UTF-8");
                upack.decode(response);
                stRspHeader header = (stRspHeader) upack.get("stRspHeader");
                // The header is only logged, and a non-zero iRet does not stop parsing.
                ZebraLog.e(TAG, "stRspHeader Poi header = " + header.iRet + ", " + header.sErrmsg);

                List<LocNameAndType> value = new ArrayList<LocNameAndType>();
                // Same test as doJceRequest, so the reply is read under the key that matches the
                // request sent.
                if (TextUtils.isEmpty(mKeyword)) {
                    stGetLbsCombinRsp poiListRsp = (stGetLbsCombinRsp) upack.get("stGetLbsCombinRsp");
                    // A missing body or POI list returns without reporting anything to
                    // DataManager.
                    if (poiListRsp == null ||
                        poiListRsp.stPoiInfo == null ||
                        poiListRsp.stPoiInfo.vPoiList == null) {
                        return;
                    }

                    // The position entry is optional. When present it comes first, named by
                    // strDisplayName with 市 removed and placed at the query coordinates.
                    if (poiListRsp.stPosition != null) {
                        LocNameAndType lnat = new LocNameAndType();;
                        lnat.countryName = poiListRsp.stPosition.strCountry;
                        lnat.name = poiListRsp.stPosition.strDisplayName.replace("市", "");
                        lnat.type = "place";
                        lnat.longitude = mLon;
                        lnat.latitude = mLat;
                        value.add(lnat);
                    }

                    for (stPoiInfo info : poiListRsp.stPoiInfo.vPoiList) {
                        LocNameAndType lnat = new LocNameAndType();;
                        lnat.countryName = info.strCountry;
                        lnat.name = info.strName;
                        lnat.type = getTypeStr(info.iType / 10000);
                        // Coordinates come from each POI's own stGps doubles.
                        lnat.longitude = info.stGps.fLon;
                        lnat.latitude = info.stGps.fLat;
                        value.add(lnat);
                    }
                } else {
                    // Keyword results carry no position entry, so the list holds only matching
                    // POIs.
                    stGetPoiInfoRsp poiListRsp = (stGetPoiInfoRsp) upack.get("stGetPoiInfoRsp");
                    if (poiListRsp == null ||
                        poiListRsp.vPoiList == null) {
                        return;
                    }

                    for (stPoiInfo info : poiListRsp.vPoiList) {
                        LocNameAndType lnat = new LocNameAndType();;
                        lnat.countryName = info.strCountry;
                        lnat.name = info.strName;
                        lnat.type = getTypeStr(info.iType / 10000);
                        lnat.longitude = info.stGps.fLon;
                        lnat.latitude = info.stGps.fLat;
                        value.add(lnat);
                    }
                }

                // Both branches end here, publishing the list with the query coordinates.
                LocationInfoItem locItem = new LocationInfoItem();
                locItem.setLocList(value);
                locItem.setLatitude(mLat);
                locItem.setLongitude(mLon);
                DataManager.getInstance().setLocationInfo(locItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DataManager.getInstance().onGetLocInfoFailed(2);
        }
    }

    /**
     * Maps a category code to a category name that LocationUtil.getLocCategoryByName understands.
     * Callers pass the POI type value divided by 10000, e.g. 210000 gives 21, "hotel". Any value
     * that matches no case gives "place".
     */
    public static String getTypeStr(int iType){
        String iconFileName;
        switch (iType) {
            case kWMC_POI_FOOD:
                iconFileName = "food";
                break;
            case kWMC_POI_COM:
            case kWMC_POI_ORG:
            case kWMC_POI_SPORT:
                iconFileName = "group";
                break;
            case kWMC_POI_CAR:
                iconFileName = "traffic";
                break;
            case kWMC_POI_ENTM:
            case kWMC_POI_BEAUTY:
                iconFileName = "entertainment";
                break;
            case kWMC_POI_HOTEL:
            case kWMC_POI_ESTATE:
                iconFileName = "hotel";
                break;
            // "office" here and "travel" below have no entry in LocationUtil's map, so
            // getLocCategoryByName turns them into LOC_TYPE_PLACE.
            case kWMC_POI_BANK:
                iconFileName = "office";
                break;
            case kWMC_POI_SCHOOL:
            case kWMC_POI_CULTURE:
                iconFileName = "edu";
                break;
            case kWMC_POI_HEALTH:
                iconFileName = "hospital";
                break;
            case kWMC_POI_SHOPPING:
                iconFileName = "shopping";
                break;
            case kWMC_POI_TOUR:
                iconFileName = "travel";
                break;
            case kWMC_POI_SERVICE:
                iconFileName = "edu";
                break;
            case kWMC_POI_PLACE:
            case kWMC_POI_INFRA:
                iconFileName = "place";
                break;
            case kWMC_POI_CITY:
                iconFileName = "place";
                break;
            // Same text as LocationUtil.LOC_TYPE_STARRED_STR, which getLocCategoryByName maps to
            // LOC_TYPE_STARRED.
            case kWMC_POI_USER:
                iconFileName = "creat by me";
                break;
            default:
            	iconFileName = "place";
            	break;
        }
        return iconFileName;
    }
}
