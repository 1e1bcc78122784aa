/*
 * Builds the watermark database sync request, sends it on a background thread, and turns a
 * successful reply into local items handed to DataManager. doWaterMarkSvrReqest wraps a common
 * header and the locally stored version numbers in a UTF-8 UniPacket and posts it through
 * NetworkTool. The reply arrives on that thread at the shared callback, which decodes it in
 * resolveResult. Each section of the reply (watermarks with their categories, watermark resources,
 * ads and operation data) is converted only when its return code says data is included. The
 * server's current versions are saved only after all sections have been processed.
 */
package com.tencent.zebra.util.network;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import WMDBClientInterface.stAD;
import WMDBClientInterface.stCategory;
import WMDBClientInterface.stOpDataItem;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;

import android.os.Build;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WMopDataItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WupManager {
    private static final int EXCEPTION = -1;
    private static WupManager instance;
    private static final String TAG = WupManager.class.getSimpleName();
    /**
     * Per-section return codes in rsp.retures: 1 means the reply carries data for that section, 0
     * means it carries none; any other value leaves that section untouched.
     */
    private static final int SUCCESS_WITHOUT_DATA = 0;
    private static final int SUCCESS_WITH_DATA = 1;
    /**
     * Shared by every request from this singleton and invoked on the NetworkTool thread, so
     * resolveResult and the DataManager calls it makes run off the caller's thread. onFail only
     * logs; the failure code is dropped and nothing retries.
     */
    private JceRequestCallback mJceRequestCallback = new JceRequestCallback() {

        @Override
        public void onFail(int code) {
            ZebraLog.d(TAG,
                    "JceRequestCallback::onFail!");
        }

        @Override
        public void onSuccess(byte[] data) {
            ZebraLog.d(TAG,
                    "JceRequestCallback::onSuccess!");
            resolveResult(data);

        }
    };


    private WupManager(){}
    
    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still get
     * the same object.
     */
    public static WupManager getInstance(){
        synchronized (WupManager.class) {
            if(instance == null){
                instance = new WupManager();
            }
            return instance;
        }
    }


    
    /**
     * Builds and sends one combined request without blocking the caller; the reply is applied
     * later through mJceRequestCallback, and the caller gets no completion signal. Each call
     * starts its own thread, so replies from two calls can be applied in either order.
     */
    public void doWaterMarkSvrReqest(boolean isFromWMShop) {
        stReqHeader reqeHeader = buildHeader("WatermarkDB", "WMDBCombin");
        stVersions versions = constructVersions(isFromWMShop);

        stWMDBCombinReq wmDbCombinReq = new stWMDBCombinReq();
        wmDbCombinReq.versions = versions;

        // 0x2 for a VIP user and 0x1 otherwise, e.g. a non-VIP request sends 1.
        wmDbCombinReq.richFlagMask = DataManager.getInstance().isCurUserVip()? 0x00000002 : 0x00000001;

        UniPacket wup = new UniPacket();
        wup.setServantName("mAppSvr");
        wup.setFuncName("WmDB");
        wup.setEncodeName("UTF-8");
        wup.put("stReqHeader", reqeHeader);
        wup.put("stWMDBCombinReq", wmDbCombinReq);

        byte[] jceData = wup.encode();
        ZebraLog.d(TAG,
                 "doWaterMarkSvrReqest! watermarkVersion:"+versions.watermarkVersion);
        
        // With an empty API name the post goes to AddressUtil.METERIAL_ADDRESS unchanged.
        NetworkTool networkTool = new NetworkTool(AddressUtil.METERIAL_ADDRESS, "",
                jceData, mJceRequestCallback);
        new Thread(networkTool).start();
    }


    /**
     * Accepts a reply only when it decodes, its header's iRet is 0 and it carries curVersions;
     * otherwise it returns quietly. Exceptions from decoding or processing are logged and
     * swallowed.
     */
    private void resolveResult(byte[] respData) {
        try {
            ZebraLog.d(TAG, "enter resolveResult");
            if (respData == null || respData.length == 0) {
                return;
            } 
            UniPacket wup = new UniPacket();
            wup.setEncodeName("UTF-8");
            wup.decode(respData);
            stRspHeader rspHeader = (stRspHeader) wup.get("stRspHeader");
            if (rspHeader != null && rspHeader.iRet == 0) {
                stWMDBCombinRsp rsp = (stWMDBCombinRsp) wup.get("stWMDBCombinRsp");
                if (rsp != null && rsp.curVersions != null) {
                    ZebraLog.d(
                            TAG,
                            "resolveResult succeeded!"+rsp);
                    processStReturns(rsp);
                    // Saved after processing, so if processing throws, the previous versions stay
                    // in place and the next request asks for the same data again.
                    DataManager.getInstance().setLocalStVersions(rsp.curVersions);
                }
            }

        } catch (Exception e) {
            ZebraLog.e(TAG, "error in resolve result.",e);
        }

    }
    
    /**
     * Starts from the versions DataManager has stored, or a fresh stVersions if there are none,
     * and overwrites fields before sending. flashSceenVersion is always -1. From the watermark
     * shop, the ad, push, operation and resource versions are set to -1 as well; otherwise only
     * adVersion is reset, to 0. The fields are assigned on the very object getLocalStVersions
     * returned.
     */
    private stVersions constructVersions(boolean isFromWMShop){
        stVersions versions = new stVersions();
        stVersions tmp = DataManager.getInstance().getLocalStVersions();
        if(tmp!=null){
            versions = tmp;
        }
         
        if(versions != null){
            versions.flashSceenVersion = -1;
            if (isFromWMShop) {
                versions.adVersion = -1;
                versions.androidPushVersion = -1;
                versions.opVersion = -1;
                versions.wmResourceVersion = -1;

            } else {
                versions.adVersion = 0;
            }
        }
        return versions;
    }


    /**
     *  build stReqHeader
     */
    private stReqHeader buildHeader(String applyName, String cmdName) {
        // Unlike NetworkTool.buildHeader, sUid is always assigned, with the empty string when no
        // account is stored; the other fields are filled the same way.
        stReqHeader stReqHeader = new stReqHeader();
        try {
            stReqComm stReqComm = new stReqComm();
            stReqComm.iAppId = SdkUtils.SDK_APP_ID;
            stReqComm.iPlat = 1;
            stReqComm.sAppVersion = "1.0.0";
            stReqComm.sDeviceName = TextUtils.isEmpty(Build.MODEL)?"-1":Build.MODEL;
            stReqComm.sOSVersion = TextUtils.isEmpty(Build.VERSION.RELEASE)?"-1": Build.VERSION.RELEASE;
            stReqComm.sDeviceID = SdkUtils.IMEI;

            stReqComm.sUid = TextUtils.isEmpty(DataManager.getInstance().getQqAccount()) ? "" : DataManager
                    .getInstance().getQqAccount();
            stReqHeader.reqComm = stReqComm;
            stReqHeader.sApply = applyName;
            stReqHeader.sCmd = cmdName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stReqHeader;

    }


    /**
     * Dispatches each reply section on its return code. A missing retures block and a retWatermark
     * of 0 both send the same message pair to the watermark shop through DataManager. The other
     * sections are handled only when their code is 1.
     */
    private void processStReturns(stWMDBCombinRsp rsp) {
        ZebraLog.d(TAG,
                "Enter processStReturns!"+rsp);

        if(rsp.retures == null){
            ZebraLog.d(TAG,
                    "rsp.retures == null!");
            DataManager.getInstance().sendMsgToWatermarkShop(10001,10021);
        } else {
            if (rsp.retures.retWatermark == SUCCESS_WITH_DATA) {
                ZebraLog.d(TAG,
                        "rsp.retures.retWatermark == SUCCESS_WITH_DATA!");
                processWaterMarkData(rsp.categories, rsp.watermarks);
            } else if(rsp.retures.retWatermark == SUCCESS_WITHOUT_DATA){
                ZebraLog.d(TAG,
                        "rsp.retures.retWatermark == SUCCESS_WITHOUT_DATA!");
                DataManager.getInstance().sendMsgToWatermarkShop(10001,10021);
            }

            if(rsp.retures.retWMResource == SUCCESS_WITH_DATA){
                processWmResData(rsp.wmResources);
            }
            
            if(rsp.retures.retAD == SUCCESS_WITH_DATA){
                processAdData(rsp.ads);
            }
            
            if(rsp.retures.retOperation == SUCCESS_WITH_DATA){
                processOpData(rsp.opData);
            }

        }
    }


    /**
     *  convert jce item to database item.
     *  watermark
     */
    private void processWaterMarkData(ArrayList<stCategory> categories,
            ArrayList<stWatermark> markets) {
        // Both lists are required; if either is null, nothing is passed on, not even the
        // categories.
        if(categories == null || markets == null){
            return;
        }
        // Categories are keyed by id, so a repeated id keeps the last one seen.
        HashMap<String, MarkTypeItem> alltypes = new HashMap<String, MarkTypeItem>();
        // convert category to MarkTypeItem
        for (stCategory category : categories) {
            MarkTypeItem mti = new MarkTypeItem();
            mti.setTid(category.id);
            mti.setTName(category.name);
            mti.svr_index = category.priority;
            mti.setIconUrl(category.iconUrl);
            mti.setIconSelectedUrl(category.iconSelectedUrl);
            alltypes.put(mti.getTid(), mti);
        }
        
        // Categories are handed over before watermarks, including any that end up with no
        // watermarks.
        DataManager.getInstance().onGetAllTypesData(alltypes);

        Set<String> tidKey = alltypes.keySet();
        if (tidKey == null || tidKey.size() == 0)
            return;

        HashMap<String, HashMap<String, WaterMarkItem>> allwatermark = new HashMap<String, HashMap<String, WaterMarkItem>>();

        // Groups watermarks under their category by scanning the full watermark list once per
        // category. Example: categories A and B, with watermarks w1 in A, w2 in B, w3 in C and w4
        // with no category, give {A: {w1}, B: {w2}}; w3 and w4 are dropped because no category
        // matches them.
        for (String tid : tidKey) {
            if (tid == null)
                continue;
            HashMap<String, WaterMarkItem> item_sub = new HashMap<String, WaterMarkItem>();

            for (stWatermark watermark : markets) {
                if (watermark.categoryId == null)
                    continue;
                if (watermark.categoryId.equals(tid)) {
                    WaterMarkItem wi = new WaterMarkItem();
                    wi.setTid(watermark.categoryId);
                    wi.setSid(watermark.id);
                    wi.setName(watermark.name);
                    wi.setThumbUrl(watermark.thumbUrl);
                    wi.setUrl(watermark.packageUrl4Android);
                    wi.setJsnurl(watermark.packageUrl4iPhone);
                    wi.setAppv(watermark.miniSupportVersion);
                    wi.setMask(watermark.mask);
                    wi.setSVer(watermark.version);
                    wi.setOldVer(-1);
                    wi.setNowVer(-1);
                    wi.svr_index = watermark.priority;
                    wi.setLocalData(false);

                    // Keyed by watermark id, so a repeated id within one category keeps the last.
                    item_sub.put(wi.getSid(), wi);
                }
            }

            // A category with no matching watermark gets no entry in the map.
            if (item_sub.size() != 0) {
                allwatermark.put(tid, item_sub);
            }
        }
        DataManager.getInstance().onGetAllWaterMarkData(allwatermark);
        
        
        // Clearing empties the very maps passed to DataManager; anything it kept by reference sees
        // them empty afterwards.
        alltypes.clear();
        allwatermark.clear();
    }


    // watermark resources
    private void processWmResData(ArrayList<stWMResource> wmResources) {
        // A null list sends nothing to DataManager, while an empty list still sends an empty list.
        if(wmResources ==null){
            return;
        }
        ArrayList<WMResoucesItem> localList = new ArrayList<WMResoucesItem>();
        for (stWMResource stItem : wmResources) {
            WMResoucesItem localItem = new WMResoucesItem();
            localItem.setWmId(stItem.wmId);
            localItem.setEncrypted(stItem.isEncrypted);
            localItem.setVersion(stItem.getVersion());
            localItem.setXmlResUrl(stItem.getXmlResUrl());
            localList.add(localItem);
        }

        DataManager.getInstance().onGetWMResourcesData(localList);
    }


    // ad data
    private void processAdData(ArrayList<stAD> ads) {
        // Same null handling as the resource list: null sends nothing, empty sends an empty list.
        if (ads == null ) {
            return;
        }
        ArrayList<WMsAdItem> list = new ArrayList<WMsAdItem>();
        for (stAD ad : ads) {
            WMsAdItem adItem = new WMsAdItem();
            adItem.setAppid(ad.appid);
            adItem.setContent(ad.content);
            adItem.setCoverUrl(ad.coverUrl);
            adItem.setMode(ad.mode);
            adItem.setOnOff(ad.onOff);
            adItem.setWmId(ad.wmId);
            adItem.setPkgUrl(ad.packageUrl);
            adItem.setPkgVer(ad.packageVersion);
            adItem.setPositionId(ad.positionId);
            adItem.setUpdated(ad.isUpdated);
            adItem.setTitle(ad.title);
            adItem.setWmPackageUrl(ad.wmPackageUrl);
            adItem.setVersion(ad.version);
            
            list.add(adItem);
        }

        DataManager.getInstance().onGetAdData(list);
    }


    // operation data
    private void processOpData(ArrayList<stOpDataItem> opData) {
        // Same null handling as the resource and ad lists.
        if(opData ==null){
            return;
        }
        ArrayList<WMopDataItem> opDatalist = new ArrayList<WMopDataItem>();
        for (stOpDataItem opItem : opData) {
            WMopDataItem opDaItem = new WMopDataItem();
            opDaItem.setWmId(opItem.wmId);
            opDaItem.setSceneId(opItem.sceneId);
            opDaItem.setMask(opItem.mask);
            opDaItem.setBgTime(opItem.bgtime);
            opDaItem.setEndTime(opItem.edtime);
            opDatalist.add(opDaItem);
        }
        DataManager.getInstance().onGetOpData(opDatalist);
    }

}
