package com.tencent.zebra.util;

import android.app.Activity;

import com.tencent.zebra.util.network.HttpResponseListener;
import com.tencent.zebra.util.network.HttpUtil;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an ad image (a banner or cover) over HTTP into the app's files dir, as
 * getFilesDir()/fileName, where the screens read it. The listener is called on the download
 * thread: onGetResponseSucceed with the file's path, onNoNetworkException without a network,
 * onGetResponseFailed when the download fails (the old file, if any, stays).
 */
public class ADDownUtil {

	private final Activity mActivity;
	private final String mUrl;
	private final String mFileName;
	private final HttpResponseListener mListener;

	public ADDownUtil(Activity activity, String url, String fileName, HttpResponseListener listener) {
		mActivity = activity;
		mUrl = url;
		mFileName = fileName;
		mListener = listener;
	}

	/** Starts the download on a new thread. */
	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!Util.hasNetworkConnection(mActivity)) {
					mListener.onNoNetworkException(new HttpUtil(mUrl, null, mListener).new NoNetworkException(
							"No network connection for " + mUrl));
					return;
				}
				File target = new File(mActivity.getFilesDir(), mFileName);
				try {
					Util.download(mUrl, target);
				} catch (IOException e) {
					mListener.onGetResponseFailed(e);
					return;
				}
				mListener.onGetResponseSucceed(target.getAbsolutePath());
			}
		}, "ADDownUtil").start();
	}
}
