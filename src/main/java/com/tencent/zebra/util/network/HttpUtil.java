/*
 * Runs one HTTP request on whatever thread executes it and reports the outcome to an
 * HttpResponseListener. A non-null parameter list selects a form-encoded POST, otherwise a GET on
 * the URL. For URLs containing AddressUtil.METERIAL_ADDRESS, an appid of 1003 is added first when
 * none is present. The response body is decoded in mEncoding, with each line followed by "\n". A
 * null DataManager context only logs and calls no listener method, and onCloseReaderFailed can
 * fire as well as onGetResponseSucceed.
 */
package com.tencent.zebra.util.network;

import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil implements Runnable {

    private static final String TAG = HttpUtil.class.getSimpleName();
    /**
     * Used for both the connect and the socket read timeouts, in milliseconds: 300000 ms is five
     * minutes.
     */
    private static final int TIMEOUT = 300000;
    private static final int SOCKET_BUFFER_SIZE = 2048;
    private static final int BUFFERED_READER_SIZE = 8192;

    private HttpResponseListener mListener;
    private String mUrl;
    private List<NameValuePair> mParams;
    /**
     * Charset for decoding the response only; the POST body is always encoded as UTF-8 separately.
     */
    private String mEncoding = "UTF-8";

    /**
     * A null params list selects GET; a non-null one selects POST and may have appid added to it,
     * which needs a list that accepts add.
     */
    public HttpUtil(String url, List<NameValuePair> params, HttpResponseListener listener) {
        this.mUrl = url;
        this.mParams = params;
        this.mListener = listener;
    }

    public void run() {
        // The network check needs a context; without one the run ends after logging, with no
        // callback.
        if (DataManager.getInstance().getCurrentContext() == null) {
            ZebraLog.d(TAG, "DataManager CurrentContext = null");
        } else if (Util.hasNetworkConnection(DataManager.getInstance().getCurrentContext())) {
            String reposeString = null;
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;

            try {
                HttpClient client = new DefaultHttpClient();
                HttpUriRequest request;
                HttpParams params = client.getParams();
                HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, TIMEOUT);
                HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);

                if (mParams != null) {
                    try {
                        // Only URLs containing AddressUtil.METERIAL_ADDRESS get an appid; the loop
                        // skips null entries and stops at the first parameter named exactly appid.
                        if (mUrl.contains(AddressUtil.METERIAL_ADDRESS)) {
                            boolean hasAppId = false;

                            if (mParams != null && mParams.size() > 0) {
                                for (NameValuePair param : mParams) {
                                    if (param != null) {
                                        if ("appid".equals(param.getName())) {
                                            hasAppId = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // If the list rejects add, the exception is caught below and the POST
                            // is sent without appid.
                            if (!hasAppId) {
                                //如果没有appid参数，为所有素材更新请求手动加上一个appid参数
                                mParams.add(new BasicNameValuePair("appid", String
                                        .valueOf(1003)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Parameters, including any added appid, go in a UTF-8 form-encoded body.
                    request = new HttpPost(mUrl);
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
                } else {
                    try {
                        // Any occurrence of the text appid= counts as present. Examples: base?a=1
                        // becomes base?a=1&appid=1003, base? becomes base?appid=1003, and base
                        // becomes base?appid=1003. mUrl is changed in place, so a second run of
                        // this instance finds appid= and adds nothing.
                        if (mUrl.contains(AddressUtil.METERIAL_ADDRESS) && !mUrl.contains("appid=")) {
                            //如果没有appid参数，为所有素材更新请求手动加上一个appid参数
                            if (mUrl.endsWith("?")) {
                                //已经包含？，说明上一个参数之间已经有分准符
                                mUrl += ("appid=" + String.valueOf(1003));
                            } else {
                                //没有包含？，说明上一个参数之间没有分准符，需要将分准符补上
                                mUrl += ((mUrl.contains("?") ? "&" : "?") + "appid=" + String.valueOf(1003));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    request = new HttpGet(mUrl);
                }

                // Blocks until the response arrives or a timeout fires.
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                // A null entity leaves reposeString null, which is still passed to
                // onGetResponseSucceed.
                if (entity != null) {
                    StringBuilder reposeStringBuilder = new StringBuilder();
                    reader = new InputStreamReader(entity.getContent(), mEncoding);
                    bufferedReader = new BufferedReader(reader, BUFFERED_READER_SIZE);

                    String line;
                    // readLine strips line terminators, so each line gets "\n" back; CRLF bodies
                    // come out with LF only, and the text ends in a newline whenever any line was
                    // read.
                    while ((line = bufferedReader.readLine()) != null) {
                        reposeStringBuilder.append(line + "\n");
                    }

                    reposeString = reposeStringBuilder.toString();
                }
            } catch (UnsupportedEncodingException exception) {
                if (mListener != null) {
                    mListener.onGetResponseFailed(exception);
                }
                return;
            } catch (ClientProtocolException exception) {
                if (mListener != null) {
                    mListener.onGetResponseFailed(exception);
                }
                return;
            } catch (SocketTimeoutException exception) {
                if (mListener != null) {
                    mListener.onGetResponseFailed(exception);
                }
                return;
            } catch (IOException exception) {
                if (mListener != null) {
                    mListener.onGetResponseFailed(exception);
                }
                return;
            } finally {
                // Runs on both the success and failure paths; a close error is reported separately
                // and does not stop the success callback below.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException exception) {
                    if (mListener != null) {
                        mListener.onCloseReaderFailed(exception);
                    }
                }
            }

            // Reached only when no IOException escaped the request and read.
            if (mListener != null) {
                mListener.onGetResponseSucceed(reposeString);
            }
        } else {
            // The connection check failed, so a NoNetworkException is reported instead of
            // attempting the request.
            if (mListener != null) {
                mListener.onNoNetworkException(new NoNetworkException(
                        "No network connections detected!please check your network config."));
            }
        }
    }

    /**
     * Inner, non-static class, so creating one outside run needs an enclosing HttpUtil instance.
     */
    public class NoNetworkException extends Exception {
        public NoNetworkException(String message) {
            super(message);
        }
    }
}
