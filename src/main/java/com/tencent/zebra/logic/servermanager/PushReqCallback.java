/*
 * Callback that receives a pushed message as a single string.
 */
package com.tencent.zebra.logic.servermanager;

public interface PushReqCallback {
	public void onGetPushMessage(String arg);
}
