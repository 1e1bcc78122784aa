/*
 * Callback pair reporting a result object on success or an exception on failure.
 */
package com.tencent.zebra.logic.appupdate;

/**
 * 类描述： 关联app信息获取的监听回调接口
 *
 */
public interface AppUpdateListener {
	public void onAppUpdated(Object obj);
	public void onAppUpdateFailed(Exception e);
}
