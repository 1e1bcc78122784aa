/*
 * Lays out the root watermark frame as one image view, placed and sized from the portrait or
 * landscape position array. It shows the background picture for the current orientation, or a
 * plain colour when none loads. Work happens only while the element is marked dirty; it then hands
 * on to the parent layout and clears the flag. Image elements read mFilePath and mSid from this
 * root to load their own pictures.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.util.log.ZebraLog;

public class FrameElement extends NodeElement {
	public String mFilePath;

	public String mSid;
	public String mTitle;
	public String mDefaultSet_Name;
	public String mDefaultSet_SelTitle;
	public String mDefaultSet_BackBtnTitle;
	public String mDefaultSet_Title;
	public String mDefaultSet_Date;
	public String mPortBgFilePath;
	public String mLandBgFilePath;
	/**
	 * Used only when no picture loads; 0 gives a transparent background.
	 */
	public int mBgColor;

	@Override
	public void layout(ViewGroup layout, int orient, boolean unlock, int shotOrient, Context context) {
		orientationChange(orient, unlock);
		ZebraLog.i( "FrameElement", "layout() this = " + this + " ; dirty = " + isDirty );
		if( isDirty ) {
			RelativeLayout.LayoutParams waterFramebase_param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			final int[] posresult;
			int orientation = orient;
			// When not unlocked, position follows the orientation at shot time rather than the
			// current one. The picture choice below still uses orient.
			if( !unlock ) {
				orientation = shotOrient;
			}
			if( orientation == 0 ) {
				posresult = mPortPos;
			}
			else {
				posresult = mLandPos;
			}
			mOrient = orient;
			// Position arrays hold left, top, width and height in that order.
			waterFramebase_param.topMargin = posresult[1];
			waterFramebase_param.leftMargin = posresult[0];
			waterFramebase_param.width = posresult[2];
			waterFramebase_param.height = posresult[3];
			// The view is created and added once, then reused on each later layout.
			if( mView == null ) {
				final PowerImageView imgiv = new PowerImageView(context);
				mView = imgiv;
				layout.addView( mView );
			}
			mView.setLayoutParams( waterFramebase_param );
			mView.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap image_bg = null;
			// Only 90 picks the landscape picture; every other orient uses the portrait one.
			if( orient == 90 ) {
				if( mLandBgFilePath != null ) {
					image_bg = WatermarkShow.getWatermarkBitmapFromPicName( mFilePath, mLandBgFilePath, mSid );
				}
			}
			else {
				if( mPortBgFilePath != null ) {
					image_bg = WatermarkShow.getWatermarkBitmapFromPicName( mFilePath, mPortBgFilePath, mSid );
				}
			}
			if( image_bg != null ) {
				mView.setImageBitmap( image_bg );
			}
			else {
				if( mBgColor == 0 ) {
					mView.setBackgroundColor(0x00000000);
				}
				else {
					mView.setBackgroundColor(mBgColor);
				}
			}
			if(orient==90) {
				adjustPos(orient);
			}
			scaleElementView(mView,orient,unlock,shotOrient);
			super.layout(layout, orient, unlock, shotOrient, context);
			isDirty = false;
		}
	}

	@Override
	public void refreshContent() {
		ZebraLog.d("FrameElement", "refreshContent() this = " + this);
		super.refreshContent();
	}
}
