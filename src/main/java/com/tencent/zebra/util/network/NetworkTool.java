/*
 * Runs one HTTP request on whatever thread executes it and hands the result to a callback chosen
 * by the constructor that was used. run() picks the mode from the fields. A binary body plus a
 * JceRequestCallback posts raw bytes to the URL with the API name appended. A parameter list posts
 * a UTF-8 form, and otherwise a plain GET is sent. Text results from the form post or the GET go
 * to the push callback if one is set, else to the app callback. Each request builds its own
 * DefaultHttpClient with 30000 ms connect and read timeouts and shuts its connection manager down
 * when done, so instances share no connection state.
 */
package com.tencent.zebra.util.network;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.logic.datamgr.callbacks.AppSourceJSONReqCallback;
import com.tencent.zebra.logic.servermanager.PushReqCallback;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkTool implements Runnable {

    public static final int NETWORKTYPE_APP_RECOMMEND = 3;
    public static final int NETWORKTYPE_AUTO_UPDATE = 5;
    public static final int NETWORKTYPE_GET_FLASH_DATA = 6;
    public static final int NETWORKTYPE_GET_RECOMM_DATA = 7;
    public static final int NETWORKTYPE_GET_SCENE_DATE = 8;
    public static final int NETWORKTYPE_USR_SUGGESTION = 4;
    public static final int WATERMARK_GET_ALL_TYPE = 1;
    public static final int WATERMARK_GET_GENERAL_VERSION = 0;
    public static final int WATERMARK_GET_WATERMARK = 2;
    private AppSourceJSONReqCallback mAppCallback;
    /**
     * Appended verbatim to mUrl in run() for binary posts; the empty default leaves the URL
     * unchanged.
     */
    private String mApiName = "";
    private JceRequestCallback mJceRequestCallback;
    private int mKind = 0;
    private List<NameValuePair> mParams;
    private PushReqCallback mPushCallback;
    /**
     * A non-null body together with mJceRequestCallback sends run() down the binary-post path;
     * only the four-argument String constructor sets both.
     */
    private byte[] mReqData = null;
    private String mUrl = null;
    private Handler updateHandler;

    public NetworkTool(int kind, String url,
            List<NameValuePair> params) {
        this.mKind = kind;
        this.mUrl = url;
        this.mParams = params;
    }

    /**
     * Without params, run() sends a GET to url and passes the body text, possibly empty, to
     * pushCallback.
     */
    public NetworkTool(String url, PushReqCallback pushCallback) {
        this.mUrl = url;
        this.mPushCallback = pushCallback;
    }

    /**
     * The only constructor that routes run() to postJceContent; url and apiName are joined by
     * plain concatenation, so any separator must already be in one of them.
     */
    public NetworkTool(String url, String apiName,
            byte[] reqData, JceRequestCallback jceCallback) {
        this.mUrl = url;
        this.mApiName = apiName;
        this.mReqData = reqData;
        this.mJceRequestCallback = jceCallback;
    }

    public NetworkTool(String url,
            List<NameValuePair> params,
            AppSourceJSONReqCallback appCallback, int kind) {
        this.mKind = kind;
        this.mUrl = url;
        this.mParams = params;
        this.mAppCallback = appCallback;
    }

    public NetworkTool(String url,
            List<NameValuePair> params,
            PushReqCallback pushCallback) {
        this.mUrl = url;
        this.mParams = params;
        this.mPushCallback = pushCallback;
    }

    /**
     * Fills the common request header with the app id, platform 1, a fixed app version and the
     * device model, OS release and IMEI, using "-1" where the model or release is empty. sUid is
     * set only when DataManager reports a non-empty account; otherwise it keeps the header's
     * default. If any step throws, the partly filled header is still returned rather than null.
     */
    public static stReqHeader buildHeader(String apply,
            String cmd) {
        stReqHeader header = new stReqHeader();
        try {
            stReqComm reqComm = new stReqComm();
            reqComm.iAppId = SdkUtils.SDK_APP_ID;
            reqComm.iPlat = 1;
            reqComm.sAppVersion = "1.0.0";
            reqComm.sDeviceName = (TextUtils.isEmpty(Build.MODEL) ? "-1"
                    : Build.MODEL);
            reqComm.sOSVersion = (TextUtils.isEmpty(Build.VERSION.RELEASE) ? "-1"
                    : Build.VERSION.RELEASE);
            reqComm.sDeviceID = SdkUtils.IMEI;
            if (!TextUtils.isEmpty(DataManager.getInstance().getQqAccount())) {
                reqComm.sUid = DataManager.getInstance().getQqAccount();
            }
            header.reqComm = reqComm;
            header.sApply = apply;
            header.sCmd = cmd;
            return header;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Reports a binary post through mJceRequestCallback: the response bytes on success, code 2 on
     * a socket timeout, and code 3 when the body is null or any other exception occurs. An empty
     * url returns at once and the callback is never called.
     */
    private void postJceContent(String url, byte[] reqData) {
        if (!TextUtils.isEmpty(url)) {
            try {
                byte[] respData = postByteArray(url, reqData);
                // postByteArray returns null when the response has no entity or when an Error was
                // swallowed, and both are reported as code 3.
                if (respData == null) {
                    if (this.mJceRequestCallback != null) {
                        this.mJceRequestCallback.onFail(3);
                    }
                } else if (this.mJceRequestCallback != null) {
                    this.mJceRequestCallback.onSuccess(respData);
                }
            } catch (SocketTimeoutException timeoutException) {
                timeoutException.printStackTrace();
                this.mJceRequestCallback.onFail(2);
            } catch (Exception e) {
                e.printStackTrace();
                this.mJceRequestCallback.onFail(3);
            }
        }
    }

    /**
     * Posts data as a raw byte entity and returns the whole response body, or null if there is no
     * response entity; the body is read whatever the HTTP status. Exceptions are printed and
     * rethrown, so the caller sees SocketTimeoutException for a timeout, while an Error is only
     * printed and yields null.
     */
    private static byte[] postByteArray(String url,
            byte[] data) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] result = null;
        try {
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 1024);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new ByteArrayEntity(data));
            HttpResponse httpResponse = httpClient
                    .execute(httpPost);
            if ((httpResponse != null)
                    && (httpResponse.getEntity() != null)) {
                inputStream = httpResponse.getEntity().getContent();
                outputStream = new ByteArrayOutputStream();
                // a read failure is rethrown rather than returning a partial body
                try {
                    int readByte;
                    // Reads one byte per call until end of stream, so the whole body is held in
                    // memory before it is returned.
                    while ((readByte = inputStream.read()) != -1) {
                        outputStream.write(readByte);
                    }
                } catch (Exception readException) {
                    readException.printStackTrace();
                    throw readException;
                }
                result = outputStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } catch (Error error) {
            error.printStackTrace();
        } finally {
            // Releases the client's connections whether the call succeeded, threw or returned
            // null; the streams are closed afterwards, and close failures are only printed.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends a GET and returns the body decoded as UTF-8, with every line ending in "\n" whatever
     * terminator it had, e.g. "a\r\nb" becomes "a\nb\n". Unlike postContent it never returns null:
     * on any exception it logs and returns what was read so far, which is the empty string if
     * nothing arrived.
     */
    public String getContent(String url) {
        Util.DisplayInfo("url:" + url);
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpResponse httpResponse = httpClient
                    .execute(new HttpGet(url));
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpEntity.getContent(),
                                "UTF-8"), 8192);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips the terminator, so one is added back; this also gives a
                    // trailing newline to a body that had none.
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
            }
        } catch (Exception e) {
            Util.DisplayInfo("updateContent e: = " + e);
            ZebraLog.e("NetworkTool",
                    "Error in getContent. url:" + url, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return stringBuilder.toString();
    }

    /**
     * Posts params as a UTF-8 url-encoded form and decodes the reply line by line like getContent.
     * The result is null when the response has no entity or when any exception occurs, even part
     * way through reading, because result is assigned only after the whole body has been read.
     */
    public String postContent(String url,
            List<NameValuePair> params) {
        String result = null;
        Util.DisplayInfo("url:" + url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 2048);
            HttpPost httpPost = new HttpPost(url);
            httpPost
                    .setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient
                    .execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpEntity.getContent(),
                                "UTF-8"), 8192);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
                result = stringBuilder.toString();
            }
        } catch (Exception e) {
            Util.DisplayInfo("updateContent e: = " + e);
            ZebraLog.e("NetworkTool", "Error in postContent. url:" + url, e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Exactly one request mode runs per call, checked in this order. On the binary path data stays
     * null, and the Jce callback has already received the bytes; that constructor sets no push or
     * app callback, so neither is called. If both a push and an app callback are set, only the
     * push callback gets the data.
     */
    @Override
    public void run() {
        String data = null;
        if ((this.mJceRequestCallback != null) && (this.mReqData != null)) {
            // String.valueOf turns a null mUrl into the text "null" rather than throwing.
            StringBuilder urlBuilder = new StringBuilder(String.valueOf(mUrl));
            urlBuilder.append(mApiName);
            postJceContent(urlBuilder.toString(), this.mReqData);
        } else if (this.mParams != null) {
            data = postContent(this.mUrl, this.mParams);
        } else {
            data = getContent(this.mUrl);
        }
        Util.DisplayInfo("post result data:" + data);
        if (this.mPushCallback != null) {
            this.mPushCallback.onGetPushMessage(data);
        } else if (this.mAppCallback != null) {
            this.mAppCallback.onSvrReceive(data);
        }
    }
}
