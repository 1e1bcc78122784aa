package com.tencent.zebra.util.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current network, as the usage reports describe it. Answers false until
 * initialize has been given a context.
 */
public class AndroidDevice {
	private static final AndroidDevice sInstance = new AndroidDevice();

	private ConnectivityManager mConnectivityManager;

	private AndroidDevice() {
	}

	public static AndroidDevice Instance() {
		return sInstance;
	}

	public void initialize(Context context) {
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private NetworkInfo activeNetwork() {
		return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public boolean isViaWIFI() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True on a mobile connection of a 2G radio technology (GPRS, EDGE, CDMA, 1xRTT, iDEN).
	 */
	public boolean is2GRadio() {
		NetworkInfo info = activeNetwork();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}
}
