/*
 * Callback set for server requests: each reply method receives its result as a String, while a
 * network failure arrives as a Throwable.
 */
package com.tencent.zebra.logic.datamgr.callbacks;

public abstract interface JSONReqCallback
{
  public abstract void onGetRecommData(String paramString);

  public abstract void onGetSceneData(String paramString);

  public abstract void onGetAllWaterMarkData(String paramString);

  public abstract void onNetworkFailed(Throwable paramThrowable);

  public abstract void onGetAllTypesData(String paramString);

  public abstract void onGetSvrVersion(String paramString);

  public abstract void onSentFeedback(String paramString);
}
