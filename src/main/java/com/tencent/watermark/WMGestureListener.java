/*
 * Turns taps on watermark widgets into Handler messages. mType picks the scheme: 1 routes by view
 * tag for text, date, location and similar editors, and 2 routes by image type for pickers and
 * selectors. Each of the three constructors fills only the fields its scheme reads. Only
 * onSingleTapUp acts; every other gesture callback does nothing.
 */
package com.tencent.watermark;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class WMGestureListener extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Left null by the image constructor, while type 1 calls compareTo on it, so type 1 needs one
	 * of the tag-taking constructors.
	 */
	private String mViewTag = null;
	private Handler mHandler = null;
	private Context mContext = null;
	private String keyName; 
	private String defaultTxtValue;
	private int keyBoardType; 
	private int maxLen; 
	private int mType = 0;
	private String mImageType;
	
	WMGestureListener(Context context,String tag, Handler temphandler,String defaultTxtValue,int keyBoardType,int maxLen,String keyName,int type){
		mContext = context;
		mViewTag = tag;
		mHandler = temphandler;
		this.defaultTxtValue = defaultTxtValue;
		this.keyBoardType = keyBoardType;
		this.maxLen = maxLen;
		this.keyName = keyName;
		mType = type;
	}
	
	/**
	 * Leaves keyName, default text, keyboard type and max length unset, so a "SetText" tap from
	 * here would send a bundle with null and zero values.
	 */
	WMGestureListener(Context context, String tag, Handler temphandler, int type){
		mContext = context;
		mViewTag = tag;
		mHandler = temphandler;
		mType = type;
	}
	WMGestureListener(Context context, Handler temphandler,String keyName, int type, String imageType){
		mContext = context;
		mHandler = temphandler;
		this.keyName = keyName;
		mType = type;
		mImageType = imageType;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		switch(mType)
		{
			case 1:
				// "SetText" and "SetLongText" send the same four bundle keys and differ only in
				// message code (10007 versus 10019).
				if (mViewTag.compareTo("SetText") == 0) {

					Message msg = mHandler.obtainMessage(10007);
					Bundle bundle = new Bundle();
					bundle.putString("keyName", keyName);
					bundle.putString("defaultTxtValue", defaultTxtValue);
					bundle.putInt("keyBoardType", keyBoardType);
					bundle.putInt("maxLen", maxLen);
					msg.setData(bundle);
					msg.sendToTarget();

				} else if (mViewTag.compareTo("SetDate") == 0) {
					// Same code 10009 as the memorialDay case below, but with no key attached.
					mHandler.sendEmptyMessage(10009);
				} else if (mViewTag.equals("SetLoc")) {
					Message msg = mHandler.obtainMessage(10011);
					msg.sendToTarget();
				} else if (mViewTag.equals("SetLongText")) {
					Message msg = mHandler.obtainMessage(10019);
					Bundle bundle = new Bundle();
					bundle.putString("keyName", keyName);
					bundle.putString("defaultTxtValue", defaultTxtValue);
					bundle.putInt("keyBoardType", keyBoardType);
					bundle.putInt("maxLen", maxLen);
					msg.setData(bundle);
					msg.sendToTarget();
				} else if (mViewTag.equals("SetHometown")) {
					Message msg = mHandler.obtainMessage(10025);
					msg.sendToTarget();
				} else if (mViewTag.equals("SetBusinessCardInfo")) {
					Message msg = mHandler.obtainMessage(10026);
					msg.sendToTarget();
				}
				break;
			case 2:
				// Star rating and enum picker share code 10010, with the key name passed in
				// msg.obj rather than a Bundle.
				if("starrating".equals(mImageType) || "enumpicker".equals(mImageType)) {
					Message msg = mHandler.obtainMessage(10010);
					msg.obj = keyName;
					msg.sendToTarget();
				}else if("enumselector".equals(mImageType)){
					Message msg = mHandler.obtainMessage(10008);
					msg.obj = keyName;
					msg.sendToTarget();
				}else if("memorialDay".equals(mImageType)){
                    Message msg = mHandler.obtainMessage(10009);  //纪念日在点击的时候，显示默认的日期选着框
                    msg.obj = keyName;
                    msg.sendToTarget();
                }

				break;
				
		}
		
		// Reports the tap as handled even when no type or tag matched and nothing was sent.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		
		// Taps are acted on in onSingleTapUp, which also fires for the first tap of a double tap,
		// so this confirmed-tap callback stays unused.
		return false;
	}
}
