/*
 * Decides, through a lazily created singleton, whether the down strategy applies to this device.
 * It applies when the device check returns codes 1 to 4, or, if the device check passes, when the
 * blacklist reports the device; some outcomes are also sent to DataReport. initContext must be
 * called before IsDownStrategy, because the stored context is handed to BlackList. The static
 * updateBlackList refreshes the blacklist independently with its own context.
 */
package com.tencent.zebra.util;

import android.content.Context;

import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class DownStrategyManager {
    private static final String TAG = DownStrategyManager.class.getSimpleName();
    public static final int SUPPORT_CAMERA_SDK = 0;

    public static final int NOT_SUPPORT_SDK_VERSION = 1; // 版本过低
    public static final int NOT_SUPPORT_DEVICE = 2; // 机型不支持下载SD卡
    public static final int NOT_SUPPORT_SDCARD_NOT_FOUND = 3; // sd卡未找到
    public static final int NOT_SUPPORT_SDCARD_TOO_SMALL = 4; // sd卡空间过小
    public static final int SDCARD_IS_PREPARED = 5; // sdcard已准备好

    private Context mContext;
    private static DownStrategyManager instance = null;
    private static Object obj = new Object();

    private DownStrategyManager() {
    }

    public static DownStrategyManager getInstance() {
        // Creation happens under the lock on obj, so concurrent first calls build only one
        // instance.
        synchronized (obj) {
            if (instance == null) {
                instance = new DownStrategyManager();
            }
        }
        return instance;
    }

    /**
     * 初始化context，必须调用，否则功能不可用。这是一个会泄露的地方
     * 
     * @param context
     */
    public void initContext(Context context) {
        mContext = context;
    }

    public boolean IsDownStrategy() {
        boolean isDownStrateg = false;
        // In the code shown, isDeviceSupport yields only SUPPORT_CAMERA_SDK or
        // NOT_SUPPORT_SDK_VERSION, so the other cases are never reached through this call.
        int resultCode = isDeviceSupport(mContext);
        switch (resultCode) {
            case SUPPORT_CAMERA_SDK:
                isDownStrateg = false;
                break;
            case NOT_SUPPORT_SDK_VERSION:
                isDownStrateg = true;
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                break;
            case NOT_SUPPORT_DEVICE:
                isDownStrateg = true;
                DataReport.getInstance().report(ReportInfo.create(10, 42));
                break;
            case NOT_SUPPORT_SDCARD_NOT_FOUND:
                isDownStrateg = true;
                break;
            case NOT_SUPPORT_SDCARD_TOO_SMALL:
                isDownStrateg = true;
                break;
            default:
                break;
        }
        // The blacklist is consulted only when the device check passed. Any exception from
        // BlackList is swallowed, leaving the result false.
        if (isDownStrateg == false) {
            // 检查是否在黑名单中
            try {
                BlackList blacklist = new BlackList(mContext);
                boolean inblacklist = blacklist.isInBlackList();
                ZebraLog.d(TAG, "blacklist = " + blacklist);
                if (inblacklist) {
                    ZebraLog.i(TAG, "IN BLACK LIST");
                    isDownStrateg = true;
                    DataReport.getInstance().report(ReportInfo.create(10, 41));
                } else {
                    ZebraLog.i(TAG, "NOT IN BLACK LIST");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDownStrateg;
    }

    // 检测设备是否支持：系统版本过低时返回NOT_SUPPORT_SDK_VERSION
    public int isDeviceSupport(Context ctx) {
        int resultCode = SUPPORT_CAMERA_SDK;

        // Any SdkUtils.version() below 8 marks the device as unsupported; everything else passes.
        if (SdkUtils.version() < 8) {
            ZebraLog.e(TAG, "CameraMainActivity 系统版本过低");
            resultCode = NOT_SUPPORT_SDK_VERSION;
        }
        return resultCode;
    }

    public static void updateBlackList(Context context) {

        // DataReport is initialised with the given context before the blacklist fetch. Throwable
        // is caught, so no failure, error included, reaches the caller.
        try {
            ZebraLog.w("DownStrategyManager", "DownStrategyManager updateBlackList");
            DataReport.getInstance().initForQZone(context);
            BlackList blacklist = new BlackList(context);
            blacklist.getBlackFromServer();

        }catch (Throwable e){
            e.printStackTrace();
        }

    }

}
