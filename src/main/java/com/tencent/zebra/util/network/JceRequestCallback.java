/*
 * Reports raw response bytes on success or an int code on failure.
 */
package com.tencent.zebra.util.network;

public interface JceRequestCallback {
    public void onSuccess(byte[] rspData);
    public void onFail(int retCode);
}
