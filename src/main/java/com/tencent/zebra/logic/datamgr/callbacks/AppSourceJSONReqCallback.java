/*
 * Single-method callback that receives the server reply as a String.
 */
package com.tencent.zebra.logic.datamgr.callbacks;

/**
 * 类描述： 独立app的回调
 *
 */
public interface AppSourceJSONReqCallback
  {
	  public void onSvrReceive(String svrRet);
  }
