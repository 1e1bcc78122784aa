/*
 * Callback for downloads tied to a WaterMarkItem, reporting progress, success, a network error or
 * a full SD card.
 */
package com.tencent.zebra.logic.datamgr.callbacks;

import com.tencent.zebra.util.data.database.WaterMarkItem;

public abstract interface ResDownloadCallback
{
  /**
   * Constants that tell a zip download apart from a thumbnail download.
   */
  public static final int TYPE_ZIP = 0;
  public static final int TYPE_THUMBNAIL = 1;

  public abstract void onDownloadProgress(int paramInt1, int paramInt2, WaterMarkItem paramWaterMarkItem);

  public abstract void onDownloadSucceed(int paramInt, WaterMarkItem paramWaterMarkItem);

  public abstract void onNetworkError(int paramInt, WaterMarkItem paramWaterMarkItem);

  public abstract void onSdcardFull(int paramInt, WaterMarkItem paramWaterMarkItem);
}
