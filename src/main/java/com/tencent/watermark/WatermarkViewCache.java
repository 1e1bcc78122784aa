/*
 * Holds process-wide caches for watermark rendering: small bitmaps and parsed XML node lists keyed
 * by path, and built layouts keyed by sid. Each getter returns null on a miss and logs the hit or
 * miss, and each setter ignores null. destroy empties all three caches, first clearing each
 * layout's child views and recycling each bitmap, so cached objects must not be drawn afterwards.
 */
package com.tencent.watermark;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.log.ZebraLog;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.NodeList;

public class WatermarkViewCache {

	private static volatile WatermarkViewCache mWatermarkViewCache = null;
	private HashMap<String, Bitmap> mIconCache = new HashMap<String, Bitmap>();
	private HashMap<String, NodeList> mXMLFileNodeListCache = new HashMap<String, NodeList>();
	private HashMap<String, RelativeLayout> mWatermarkRelativeLayoutCache =
			new HashMap<String, RelativeLayout>();

	/**
	 * new String gives a lock object distinct from the interned literal, so code locking on that
	 * literal does not contend with getInstance.
	 */
	private static String synchronized_data = new String("synchronizeddata");
	/**
	 * Limit on width times height: a 199x200 icon (39800 pixels) is cached, a 200x200 one (40000)
	 * is not.
	 */
	private final int MAXCACHEBITMAPSPACE = 40000;

	/**
	 * Double-checked locking; the volatile field makes a non-null read see a finished instance.
	 */
	public static WatermarkViewCache getInstance() {
		if (mWatermarkViewCache == null) {
			synchronized (synchronized_data) {
				if (mWatermarkViewCache == null) {
					mWatermarkViewCache = new WatermarkViewCache();
				}
			}
		}

		return mWatermarkViewCache;
	}

	public RelativeLayout GetWatermarkRelativeLayoutCache(String sid) {
		RelativeLayout tmp = null;
		if (mWatermarkRelativeLayoutCache.containsKey(sid)) {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache "
					+ "mWatermarkRelativeLayoutCache has sid=" + sid);
			tmp = mWatermarkRelativeLayoutCache.get(sid);
		} else {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache "
					+ "mWatermarkRelativeLayoutCache don't have sid=" + sid);
		}
		return tmp;
	}

	public void ClearWatermarkRelativeLayoutCache() {
		mWatermarkRelativeLayoutCache.clear();
	}

	public void SetWatermarkRelativeLayoutCache(String sid, RelativeLayout rl) {
		// A null layout is ignored; a second layout for the same sid replaces the first.
		if (rl != null) {
			mWatermarkRelativeLayoutCache.put(sid, rl);

			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache SetWatermarkRelativeLayoutCache "
					+ "after put mWatermarkRelativeLayoutCache.s="
					+ mWatermarkRelativeLayoutCache.size());
		}
	}

	public NodeList GetXMLFileNodeListCache(String path) {
		NodeList tmp = null;
		if (mXMLFileNodeListCache.containsKey(path)) {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache "
					+ "GetXMLFileNodeListCache has path=" + path);
			tmp = mXMLFileNodeListCache.get(path);
		} else {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache "
					+ "GetXMLFileNodeListCache don't have path=" + path);
		}
		return tmp;
	}

	public void SetXMLFileNodeListCache(String path, NodeList nl) {
		if (nl != null) {
			mXMLFileNodeListCache.put(path, nl);

			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache SetXMLFileNodeListCache "
					+ "after put mXMLFileNodeListCache.s=" + mXMLFileNodeListCache.size());
		}
	}

	public Bitmap GetBitmapFromCache(String path) {
		Bitmap tmp = null;
		ZebraLog.d("WatermarkViewCache", "WatermarkViewCache GetBitmapFromCache path=" + path);
		if (mIconCache.containsKey(path)) {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache GetBitmapFromCache has path="
					+ path);
			tmp = mIconCache.get(path);
		} else {
			ZebraLog.d("WatermarkViewCache", "WatermarkViewCache GetBitmapFromCache don't have path="
					+ path);
		}
		return tmp;
	}

	public void SetBitmapToCache(String path, Bitmap bmp) {
		ZebraLog.d("WatermarkViewCache", "WatermarkViewCache SetBitmapToCache path=" + path);
		int w = 0, h = 0;
		if (bmp != null) {
			w = bmp.getWidth();
			h = bmp.getHeight();

			// Larger bitmaps are skipped without notice, so GetBitmapFromCache for that path keeps
			// returning null.
			if ((w * h) < MAXCACHEBITMAPSPACE) {
				mIconCache.put(path, bmp);

				ZebraLog.d("WatermarkViewCache", "WatermarkViewCache SetBitmapToCache "
						+ "after put mIconCache.s=" + mIconCache.size());
			}
		}
	}

	public void destroy() {
		Set<String> viewKeySet = mWatermarkRelativeLayoutCache.keySet();
		for (String viewKey : viewKeySet) {
			RelativeLayout rl = mWatermarkRelativeLayoutCache.get(viewKey);
			rl.removeAllViews();
		}
		mWatermarkRelativeLayoutCache.clear();
		
		mXMLFileNodeListCache.clear();
		
		Set<String> mIconCacheKeySet = mIconCache.keySet();
		for (String iconCache : mIconCacheKeySet) {
			Bitmap value = mIconCache.get(iconCache);
			// The check avoids recycling a bitmap twice; any caller still holding one of these
			// bitmaps now holds a recycled one.
			if (!value.isRecycled()) {
				value.recycle();
			}
		}
		mIconCache.clear();
	}
}
