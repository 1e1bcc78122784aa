/*
 * Callbacks through which an HttpUtil run reports no network, request failure, success or close
 * failure.
 */
package com.tencent.zebra.util.network;

public interface HttpResponseListener {

    void onNoNetworkException(HttpUtil.NoNetworkException exception);

    void onGetResponseFailed(Exception exception);

    void onGetResponseSucceed(String reposeString);

    void onCloseReaderFailed(Exception exception);
}
