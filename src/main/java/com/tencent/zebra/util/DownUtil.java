/*
 * Downloads one watermark resource, either its zip package or its thumbnail, and reports the
 * outcome through a ResDownloadCallback. The constructor picks the URL and target file according
 * to isZip. download() probes the content length, checks storage, finds an unused file name, then
 * starts a DownloadThread. The thread streams the body, reports progress, then either unpacks the
 * zip and fills the item's paths or records the thumbnail path. Work stops silently once the
 * DataManager captured at construction is no longer current. Failure reports with return codes 1,
 * 2 and 3 go to DataReport only for zip downloads started from the UI.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.logic.datamgr.callbacks.ResDownloadCallback;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownUtil {

    private DownloadThread thread;
    private int fileSize;
    private String saveFile;
    private String path;
    private String saveDirectory;
    private String waterMarkDirectory;
    private ResDownloadCallback mDownCallback;
    private DataManager mDataManagerInstance;
    private int mType;
    private String mTid;
    private String mSid;
    private boolean mIsZip;
    private boolean isfromUi;
    private WaterMarkItem waterMarkIn;

    public DownUtil(WaterMarkItem watermark, ResDownloadCallback cbObj, boolean isZip, boolean isfromUi) throws Exception {
        waterMarkIn = watermark;
        this.isfromUi = isfromUi;
        mIsZip = isZip;
        // 0: zip package, 1: thumbnail
        mType = (mIsZip ? 0 : 1);
        this.path = (isZip ? watermark.getUrl():watermark.getThumbUrl());
        mTid = watermark.getTid();
        mSid = watermark.getSid();
        this.saveDirectory = (DataManager.DEFAULT_STORATE_PATH + File.separator + "watermarkcache");
        if(mIsZip) {
            this.saveFile = (this.saveDirectory + File.separator
                    +this.path.substring(this.path.lastIndexOf("/") + 1));
        } else {
            // Thumbnails are saved under the item's sid, not the URL name, so their file has no
            // extension unless the sid has one.
            this.saveFile = (this.saveDirectory + File.separator + mSid);
        }
        this.waterMarkDirectory = DataManager.DEFAULT_STORATE_PATH;
        mDownCallback = cbObj;
        // The instance is captured now and compared later with DataManager.isSameInstance to
        // detect that the manager was replaced during the download.
        mDataManagerInstance = DataManager.getInstance();
    }

    public void download() throws Exception {
        File saveDir = new File(this.saveDirectory);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        URL url = new URL(this.path);
        try {
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            this.fileSize = conn.getContentLength();
            conn.disconnect();
        } catch (Exception e) {
            if (mDownCallback != null) {
                mDownCallback.onNetworkError(mType, waterMarkIn);
            }
            e.printStackTrace();

            // Return code 1 is an unknown host, 2 a socket timeout and 3 anything else. The report
            // is still sent if filling it in throws.
            if (mIsZip && isfromUi) {
                ReportInfo info = ReportInfo.create(10,39);
                try {
                    info.setWmid(waterMarkIn.getSid());
                    info.setCategoryid(waterMarkIn.getTid());
                    if (e instanceof java.net.UnknownHostException) {
                        info.setRet(1);
                    } else if (e instanceof SocketTimeoutException) {
                        info.setRet(2);
                    } else {
                        info.setRet(3);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                DataReport.getInstance().report(info);
            }
            return;
        }
        // The storage check runs before the -1 check below, and when it fails the caller gets
        // onSdcardFull instead of onNetworkError.
        if(Util.isSdCardStorageEnough(fileSize)){
            File tmpFile = new File(this.saveFile);
            String fileName = this.saveFile.substring(this.saveFile.lastIndexOf("/") + 1);
            ZebraLog.d("zebra", "fileName = "+fileName);
            int count = 0;
            // find a file name that is not taken yet
            while(tmpFile.exists()){
                int index = fileName.lastIndexOf(".");
                if(index!=-1){
                String namePre = fileName.substring(0,index);
                String nameSuf = fileName.substring(index+1);
                this.saveFile = (this.saveDirectory + File.separator +namePre + "_"+count+ '.'+ nameSuf);
                }else{
                    String oldSaveFile = this.saveFile;
                    this.saveFile = (oldSaveFile  + "_" + count);
                }
                ZebraLog.d("zebra", "saveFile = "+this.saveFile);
                tmpFile = new File(this.saveFile);
                count++;
            }
            // An unknown content length is treated as a network error and reported with return
            // code 3.
            if (this.fileSize == -1)
            {
                if (mDownCallback != null) {
                    mDownCallback.onNetworkError(mType, waterMarkIn);
                }
                if (mIsZip && isfromUi) {
                    ReportInfo info = ReportInfo.create(10,39);
                    try {
                        info.setWmid(waterMarkIn.getSid());
                        info.setCategoryid(waterMarkIn.getTid());
                        info.setRet(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DataReport.getInstance().report(info);
                }
                return;
            }
            RandomAccessFile currentPart = null;

            try {
                // Unlike the special watermark download, the file is not pre-sized; writing starts
                // at position 0.
                currentPart = new RandomAccessFile(this.saveFile, "rw");
                currentPart.seek(0L);
                this.thread = new DownloadThread(currentPart);
                this.thread.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (mDownCallback != null) {
                    mDownCallback.onNetworkError(mType, waterMarkIn);
                }
                if (currentPart != null) {
                    currentPart.close();
                }
            }
        } else {
                if (mDownCallback != null) {
                    mDownCallback.onSdcardFull(mType, waterMarkIn);
                }
            }
        return;
    }

    private class DownloadThread extends Thread
    {
        public int length;
        private RandomAccessFile currentPart;

        public DownloadThread(RandomAccessFile currentPart)
        {
            this.currentPart = currentPart;
        }

        private double getCompleteRate() {
            return (double) this.length / DownUtil.this.fileSize;
        }

        private void unzipAndNotify()
        {
            // The package is unpacked into the storage root and the zip deleted. The item then
            // gets a resource path of root plus sid, a creation time from the root's modification
            // time and, if unpacking returned one, the main file name. Success is signalled only
            // if the captured DataManager is still current.
            if (mIsZip) {
                File waterMarkDir = new File(DownUtil.this.waterMarkDirectory);
                waterMarkDir.mkdirs();
                String mainFileName = Util.unZip(DownUtil.this.saveFile, DownUtil.this.waterMarkDirectory);
                File zipFile = new File(DownUtil.this.saveFile);
                try {
                    if (this.currentPart != null)
                        this.currentPart.close();
                } catch (IOException e) {
                    ZebraLog.e("zebra", "unzipAndNotify error.", e);
                }
                zipFile.delete();
                if (mDownCallback != null) {
                    DownUtil.this.waterMarkIn.setResPath(DownUtil.this.waterMarkDirectory + File.separator + DownUtil.this.waterMarkIn.getSid());
                    File unzipFile = new File(DownUtil.this.waterMarkDirectory);
                    DownUtil.this.waterMarkIn.setCreateTime(unzipFile.lastModified());
                    if (TextUtils.isEmpty(mainFileName) == false) {
                        File mainFile = new File(DownUtil.this.waterMarkDirectory + File.separator + mainFileName);
                        DownUtil.this.waterMarkIn.setMainFileName(mainFile.getName());
                    }
                    if (DataManager.isSameInstance(mDataManagerInstance)) {
                        mDownCallback.onDownloadSucceed(mType, waterMarkIn);
                    }
                }

            } else {
                if (mDownCallback != null) {
                    // Thumbnails are not unpacked; the saved file itself becomes the thumbnail
                    // path, and success is signalled without the DataManager check.
                    DownUtil.this.waterMarkIn.setPicThumbPath(DownUtil.this.saveFile);
                    mDownCallback.onDownloadSucceed(mType, waterMarkIn);
                }
            }
        }

        public void run()
        {
            InputStream inStream = null;
            HttpURLConnection conn = null;
            try {
                    URL url = new URL(DownUtil.this.path);
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int numread;
                    int lastPercent = 0;
                    // Reading continues to the end of the stream rather than stopping at fileSize.
                    // A replaced DataManager ends the thread with no further callbacks, while
                    // finally still closes the stream, file and connection.
                    while((numread = inStream.read(buffer)) != -1){
                        if (!DataManager.isSameInstance(mDataManagerInstance)) {
                            ZebraLog.d("Downloading Thread", "DataManager destroyed, abort");
                            return;
                        }
                        this.currentPart.write(buffer, 0, numread);
                        this.length += numread;
                        int downPercent = (int) (100 * this.getCompleteRate());
                        // report progress only in steps of 20% or on completion
                        if (downPercent - lastPercent < 20&&100!=downPercent ) continue;
                        lastPercent = downPercent;
                        if ((mDownCallback != null)&&(mIsZip)&&(isfromUi)) {
                            mDownCallback.onDownloadProgress(mType, downPercent, waterMarkIn);
                        }
                    }
                    // This 100% report reaches any callback, thumbnails and non-UI downloads
                    // included, and it comes before unpacking, so it precedes onDownloadSucceed.
                    if (mDownCallback != null) {
                        mDownCallback.onDownloadProgress(mType, 100, waterMarkIn);
                    }
                    unzipAndNotify();
                } catch (Exception e) {
                    if (mDownCallback != null) {
                        mDownCallback.onNetworkError(mType, waterMarkIn);
                    }
                    ZebraLog.e("zebra", "Down zip error.", e);

                    // Same return codes as in download(): 1 for an unknown host, 2 for a timeout,
                    // 3 otherwise.
                    if (mIsZip && isfromUi) {
                        ReportInfo info = ReportInfo.create(10, 39);
                        try {
                            info.setWmid(waterMarkIn.getSid());
                            info.setCategoryid(waterMarkIn.getTid());
                            if (e instanceof java.net.UnknownHostException) {
                                info.setRet(1);
                            } else if (e instanceof SocketTimeoutException) {
                                info.setRet(2);
                            } else {
                                info.setRet(3);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        DataReport.getInstance().report(info);
                    }
                }
                finally
                {
                    try{

                        if(inStream!=null){
                            inStream.close();
                        }
                        // unzipAndNotify may already have closed currentPart; a second close on a
                        // RandomAccessFile does nothing.
                        if(this.currentPart!=null){
                            this.currentPart.close();
                        }
                        if(conn!=null){
                            conn.disconnect();
                        }
                    }catch (IOException e){
                        ZebraLog.e("zebra", "Down zip error.", e);

                    }


                }
        }
    }
}
