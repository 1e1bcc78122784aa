/*
 * Downloads a special watermark package for an ad item into a cache directory and unzips it into
 * the storage root. On success it records the package URL under the "special_watermark_url" key;
 * on every failure path it records an empty string there instead. The constructor derives the URL
 * and target paths from the item. download() first probes the content length over one connection,
 * checks storage, picks a free file name and pre-sizes the file. It then starts a DownloadThread,
 * which requests the URL again and streams the bytes in. fileSize and saveFile are shared with the
 * thread, so both must be settled before the thread starts.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownSpecialWatermarkAndAd
{
  private static String TAG = "DownSpecialWatermarkAndAd";
  private WMsAdItem adData;
  /**
   * Content length reported by the probe request; -1 when the server sends none, and the thread's
   * stop and completion checks compare against it.
   */
  private int fileSize;
  private DownloadThread thread;
  private String path;
  private String saveDirectory;
  private String saveFile;
  private String waterMarkDirectory;

  private String mSid;

  public DownSpecialWatermarkAndAd(WMsAdItem adDataIn)
        throws Exception
  {
        this.adData = adDataIn;
        this.path = this.adData.getPkgUrl();
        this.mSid = this.adData.getWmId();
        this.saveDirectory = (DataManager.DEFAULT_STORATE_PATH + File.separator + "watermarkcache");
        // The target name is the last path segment of the package URL, so a URL ending in
        // /a/pkg.zip gives watermarkcache/pkg.zip; a URL with no "/" keeps the whole string,
        // because lastIndexOf returns -1 and substring(0) is used.
        this.saveFile = (this.saveDirectory + File.separator + this.path.substring(this.path.lastIndexOf("/") + 1));
        this.waterMarkDirectory = DataManager.DEFAULT_STORATE_PATH;
    }

  public void download()
    throws Exception
  {
        File saveDir = new File(this.saveDirectory);
        if (!saveDir.exists())
          saveDir.mkdirs();
        URL url = new URL(this.path);
        try
        {
          HttpURLConnection conn = (HttpURLConnection)url.openConnection();
          conn.setConnectTimeout(5000);
          conn.setRequestMethod("GET");
          // Only the length is needed here, so the connection is closed at once and the body is
          // fetched later by a second request in DownloadThread.
          this.fileSize = conn.getContentLength();
          conn.disconnect();
        }
        catch (Exception e)
        {
            ZebraLog.d(TAG, "网络错误！");
            DataManager.getInstance().addItemToSpecialWatermarkInfo("special_watermark_url", "");
            e.printStackTrace();
            return;
        }
        // The storage check runs before the -1 check below, so an unknown length reaches this
        // check as -1.
        if (Util.isSdCardStorageEnough(this.fileSize)==false)
            {
                ZebraLog.d(TAG, "sd卡存储空间不足！");
                DataManager.getInstance().addItemToSpecialWatermarkInfo("special_watermark_url", "");
                return;

            }

        File tmpFile = new File(this.saveFile);
        String fileName = this.saveFile.substring(this.saveFile.lastIndexOf("/") + 1);
        ZebraLog.d("zebra", "fileName = " + fileName);
        // fileName stays the original name, so with an extension each attempt is rebuilt from it:
        // pkg.zip, then pkg_0.zip, pkg_1.zip. Without an extension the suffix is appended to the
        // current saveFile, so names grow as pkg_0, pkg_0_1.
        int count = 0;
        // find a file name that is not taken yet
        while (tmpFile.exists())
        {
            int index = fileName.lastIndexOf(".");
            if (index != -1)
            {
                String namePre = fileName.substring(0, index);
                String nameSuf = fileName.substring(index + 1);
                this.saveFile = (this.saveDirectory + File.separator + namePre + "_" + count + "." + nameSuf);
            }
            else
            {
                String oldSaveFile = this.saveFile;
                this.saveFile = (oldSaveFile + "_" + count);
            }
            ZebraLog.d("zebra", "saveFile = " + this.saveFile);
            tmpFile = new File(this.saveFile);
            count++;
        }

        if (this.fileSize == -1){
            ZebraLog.d(TAG, "网络错误！");
            DataManager.getInstance().addItemToSpecialWatermarkInfo("special_watermark_url", "");
            return;
        }
        RandomAccessFile file = null;
        RandomAccessFile currentPart = null;

        try {
            file = new RandomAccessFile(this.saveFile, "rw");
            // Pre-sizes the file to the expected length; it is then reopened and positioned at 0
            // so the thread overwrites it from the start.
            file.setLength(this.fileSize);
            file.close();
            currentPart = new RandomAccessFile(this.saveFile, "rw");
            currentPart.seek(0L);
            this.thread = new DownloadThread(currentPart);
            this.thread.start();

        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.close();
            }

            if (currentPart != null) {
                currentPart.close();
            }
        }

  }

  private class DownloadThread extends Thread
  {
    private RandomAccessFile currentPart;
    public int length;

    public DownloadThread(RandomAccessFile currentPart)
          {
            this.currentPart = currentPart;
          }

    private double getCompleteRate()
          {
              // Fraction of the expected bytes received so far, for example 512000 of 1024000
              // gives 0.5.
              return (double) this.length / DownSpecialWatermarkAndAd.this.fileSize;

          }

    private void unzipAndNotify()
          {
              // Acts only when the received count equals the probed size exactly. The zip is
              // unpacked into the storage root, the handle is closed, and the zip is deleted
              // whether or not unpacking yielded a main file name.
              if (this.length == DownSpecialWatermarkAndAd.this.fileSize)
              {
                  File waterMarkDir = new File(DownSpecialWatermarkAndAd.this.waterMarkDirectory);
                  waterMarkDir.mkdirs();
                  String mainFileName = Util.unZip(DownSpecialWatermarkAndAd.this.saveFile, DownSpecialWatermarkAndAd.this.waterMarkDirectory);
                  File zipFile = new File(DownSpecialWatermarkAndAd.this.saveFile);
                  if (this.currentPart != null)
                  {
                      try
                      {
                          this.currentPart.close();
                      }
                      catch (IOException e)
                      {
                        ZebraLog.e("zebra", "unzipAndNotify error.", e);
                      }
                  }
                  zipFile.delete();
                  if (!TextUtils.isEmpty(mainFileName))
                  {
                      File mainFile = new File(DownSpecialWatermarkAndAd.this.waterMarkDirectory + File.separator + mainFileName);
                      if (!TextUtils.isEmpty(mainFile.getName())){
                          ZebraLog.d(TAG, "下载成功！");
                          DataManager.getInstance().addItemToSpecialWatermarkInfo("special_watermark_url", adData.getPkgUrl());
                      }
                  }
              }
    }

    public void run()
          {
              InputStream inStream = null;
              HttpURLConnection conn = null;
              try {
                  URL url = new URL(DownSpecialWatermarkAndAd.this.path);
                  conn = (HttpURLConnection) url.openConnection();
                  conn.setConnectTimeout(5000);
                  conn.setRequestMethod("GET");
                  inStream = conn.getInputStream();
                  byte[] buffer = new byte[1024];
                  int numread;
                  int lastPercent = 0;
                  // The loop stops once fileSize bytes have arrived, even if the stream has more.
                  // Because the percentage is truncated, 100 is reached only when length is at
                  // least fileSize; for example, 1023999 of 1024000 gives 99.
                  while (length < DownSpecialWatermarkAndAd.this.fileSize && (numread = inStream.read(buffer)) != -1) {
                      currentPart.write(buffer, 0, numread);
                      length += numread;
                      int downPercent = (int) (100 * getCompleteRate());
                      if (downPercent - lastPercent >= 20 || 100 == downPercent) {
                          lastPercent = downPercent;
                      }
                      if (downPercent == 100) {
                          unzipAndNotify();
                      }

                  }
                  // A stream that ends before the expected size leaves a partial file, so it is
                  // closed and deleted, and the thrown exception routes to the catch that records
                  // an empty URL.
                  if (length < DownSpecialWatermarkAndAd.this.fileSize) {
                      currentPart.close();
                      new File(DownSpecialWatermarkAndAd.this.saveFile).delete();
                      throw new IOException("stream ended early");
                  }
              } catch (Exception e) {
                  ZebraLog.d(TAG, "网络错误！");
                  DataManager.getInstance().addItemToSpecialWatermarkInfo("special_watermark_url", "");
                  ZebraLog.e("zebra", "Down zip error.", e);
              } finally {

                  try {

                      if (inStream != null) {
                          inStream.close();
                      }
                      // currentPart may already be closed by unzipAndNotify or the early-end
                      // branch; closing a RandomAccessFile again has no effect.
                      if (currentPart != null) {
                          currentPart.close();
                      }
                      if (conn != null) {
                          conn.disconnect();
                      }
                  } catch (IOException e) {
                      ZebraLog.e("zebra", "Down zip error.", e);
                  }


              }

          }
  }
}
