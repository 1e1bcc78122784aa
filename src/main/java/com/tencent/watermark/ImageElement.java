/*
 * Lays out one watermark picture element. It picks a picture for the current orientation and
 * places an image view from the position arrays. The view is hidden with zero width when no
 * picture loads or when a memorialDay digit rule applies. For picker, selector, star-rating and
 * memorialDay types it also places a larger touch view around the picture and saves the chosen
 * value. Elements outside a LayoutElement are offset by the root frame position, adjusted and
 * scaled here. refreshContent marks the element dirty when its picture name or positions change.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.ZebraLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageElement extends NodeElement
{
	public static final String IMAGE_VALUE_TYPE_ENUM_PICKER = "enumpicker";
	public static final String IMAGE_VALUE_TYPE_ENUM_SELECTOR = "enumselector";
	public static final String IMAGE_VALUE_TYPE_STARRATING = "starrating";

	public String mFilename;
	public String mFilenameLand;
	public String mKeyname;
	/**
	 * Extra pixels added on each side of the picture to size the touch view; left and right are
	 * dropped when no picture loads.
	 */
	public int mBtnOutsetLeft;
	public int mBtnOutsetTop;
	public int mBtnOutsetRight;
	public int mBtnOutsetBottom;

	public String mOnlineURL;

	/**
	 * Resource used when no file name is set; 0 means none.
	 */
	public int mResId;

	@Override
	public void layout(ViewGroup layout, int orient, boolean unlock, int shotOrient, Context context) {
		orientationChange(orient, unlock);
		ZebraLog.i( "ImageElement", "layout() this = " + this + " ; dirty = " + isDirty );
		if( isDirty ) {
			Bitmap imagepic = null;
			// Portrait tries mFilename, then mResId. Landscape tries mFilenameLand first, then
			// those same two. Any other orient leaves the picture null, which hides the view.
			if( orient == 0 ) {
				if( mFilename != null && mFilename.compareTo( "" ) != 0 ) {
					final FrameElement ele = (FrameElement)getRoot();
					imagepic = WatermarkShow.getWatermarkBitmapFromPicName( ele.mFilePath, mFilename, ele.mSid );
				}
				else if( mResId != 0 ) {
					imagepic = BitmapFactory.decodeResource(context.getResources(), mResId);
				}
			}
			else if( orient == 90 ) {
				if( mFilenameLand != null && mFilenameLand.compareTo( "" ) != 0 ) {
					final FrameElement ele = (FrameElement)getRoot();
					imagepic = WatermarkShow.getWatermarkBitmapFromPicName( ele.mFilePath, mFilenameLand, ele.mSid );
				}
				else if( mFilename != null && mFilename.compareTo( "" ) != 0 ) {
					final FrameElement ele = (FrameElement)getRoot();
					imagepic = WatermarkShow.getWatermarkBitmapFromPicName( ele.mFilePath, mFilename, ele.mSid );
				}
				else if( mResId != 0 ) {
					imagepic = BitmapFactory.decodeResource(context.getResources(), mResId);
				}
			}

			boolean shouldIngnore = false;
			if(imagepic==null) {
				shouldIngnore = true;
			}

			boolean ignoreThisZero = false;
	        Object object;
			FrameElement rootElement = (FrameElement) this.getRoot();
			String sid = rootElement.mSid;
			if((object = WaterMarkDictionary.getInstance().getSingleLogicData(mKeyname))!=null) {
				// Both dictionary values must parse as integers. With a count of 0, keys other
				// than memorialDayToday and the sid-plus-Image key are hidden. With a non-zero
				// count, memorialDayToday is hidden. All other cases go to the digit check.
				if(mKeyname.contains("memorialDay")) {
					object = WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_digits");
					int digits = Integer.valueOf(String.valueOf(object));
					object = WaterMarkDictionary.getInstance().getSingleLogicData("anniversary_day_count");
					int days = Integer.valueOf(String.valueOf(object));
					if((days==0) && (!mKeyname.contains("memorialDayToday")) && (!mKeyname.equals(sid+"Image"))) {
						ignoreThisZero = true;
					}
					else if(days!=0 && (mKeyname.contains("memorialDayToday"))) {
						ignoreThisZero = true;
					}
					else {
						// hide digit images beyond the number of digits in the day count
						Pattern pattern = Pattern.compile("\\d+");
						Matcher matcher = pattern.matcher(mKeyname);
						if(matcher.find()) {
							// Example: with 2 digits, a key containing 2 gives 2+1 = 3 > 2 and is
							// hidden, while keys containing 0 or 1 stay shown.
							if((Integer.valueOf(matcher.group())+1)>digits) {
								ignoreThisZero = true;
							}
						}
					}
				}
			}

			final int[] posresult;
			final int[] rootposResult;
			int orientation = orient;
			if( !unlock ) {
				orientation = shotOrient;
			}
			if( orientation == 0 ) {
				posresult = mPortPos;
				rootposResult = getRoot().mPortPos;
			}
			else {
				posresult = mLandPos;
				rootposResult = getRoot().mLandPos;
			}
			mOrient = orient;
			int waterFramebase_x = posresult[0];
			int waterFramebase_y = posresult[1];
			// Zero width hides the view but keeps it in the layout; a missing picture also pins
			// the left margin to 0.
			int waterFramebase_w = (shouldIngnore||ignoreThisZero)?0:posresult[2];
			int waterFramebase_h = posresult[3];
			if( mView == null ) {
				final PowerImageView imgiv = new PowerImageView(context);
				mView = imgiv;
				mView.setScaleType(ImageView.ScaleType.FIT_XY);
				layout.addView( mView );
			}

			final RelativeLayout.LayoutParams rivrl = new RelativeLayout.LayoutParams( waterFramebase_w, waterFramebase_h );
			mView.setImageBitmap( imagepic );
			rivrl.topMargin = waterFramebase_y;
			rivrl.leftMargin = shouldIngnore?0:waterFramebase_x;
			mView.setLayoutParams( rivrl );
			mView.keyname = mKeyname;

			// Size is read before adjustRelative, so ViewInfo gets the adjusted margins but the
			// unadjusted size.
			int leftMargin = rivrl.leftMargin;
			int topMargin = rivrl.topMargin;
			int basew = rivrl.width;
			int baseh = rivrl.height;

			adjustRelative( rivrl, mView, posresult );
			mView.mInfo = new ViewInfo( mView, rivrl.leftMargin, rivrl.topMargin, basew, baseh );

			final int top = mBtnOutsetTop;
			final int left = shouldIngnore?0:mBtnOutsetLeft;
			final int bottom = mBtnOutsetBottom;
			final int right = shouldIngnore?0:mBtnOutsetRight;

			if( IMAGE_VALUE_TYPE_STARRATING.equals( mType ) || IMAGE_VALUE_TYPE_ENUM_PICKER.equals( mType ) || IMAGE_VALUE_TYPE_ENUM_SELECTOR.equals( mType )|| "memorialDay".equals(mType)) {
				if( mBtnView == null ) {
					final PowerImageView imBtn = new PowerImageView(context);
					mBtnView = imBtn;
					layout.addView( mBtnView );
				}

				final int width = ( (RelativeLayout.LayoutParams)mView.getLayoutParams() ).width;
				final int height = ( (RelativeLayout.LayoutParams)mView.getLayoutParams() ).height;
				final int frame_base_x = ( (RelativeLayout.LayoutParams)mView.getLayoutParams() ).leftMargin;
				final int frame_base_y = ( (RelativeLayout.LayoutParams)mView.getLayoutParams() ).topMargin;
				// Example: a 100 by 40 picture with outsets of 10 on every side gives a 120 by 60
				// touch view that starts 10 pixels up and 10 pixels left.
				final RelativeLayout.LayoutParams rivrl1 = new RelativeLayout.LayoutParams( width + left + right, height + top + bottom );
				rivrl1.topMargin = frame_base_y - top;
				rivrl1.leftMargin = shouldIngnore?0:(frame_base_x - left);
				mBtnView.setLayoutParams( rivrl1 );

				WatermarkShow.getInstance().addImageWidgetOnTouchGesture( mType, mKeyname, mBtnView );

				// The first matched part of the key names the dictionary entry whose current value
				// is saved as the chosen scene.
				final String result[] = Util.matchLogicKeyName( mKeyname );
				final String defaultValue = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData( result[0] ));
				ZebraLog.i("zebra","saveChosenSceneId result, defaultValue = " + result[0]+" : "+defaultValue);
				DataManager.getInstance().saveChosenSceneId(result[0], defaultValue);
			}

			// offset by the root frame position when not inside a layout element
			if( !( mParent instanceof LayoutElement ) ) {
				final RelativeLayout.LayoutParams rl = ( (RelativeLayout.LayoutParams)mView.getLayoutParams() );
				rl.topMargin += rootposResult[1];
				rl.leftMargin += rootposResult[0];

				if( mBtnView != null ) {
					final RelativeLayout.LayoutParams rl1 = ( (RelativeLayout.LayoutParams)mBtnView.getLayoutParams() );
					rl1.topMargin += rootposResult[1];
					rl1.leftMargin += rootposResult[0];
				}
			}

			// Elements inside a LayoutElement skip the root offset, adjustPos and scaling here.
			if( orient == 90 && !(mParent instanceof LayoutElement)) {
				adjustPos(orient);
			}
			if(!(mParent instanceof LayoutElement)) {
				scaleElementView(mView,orient,unlock,shotOrient);
				scaleElementView(mBtnView,orient,unlock,shotOrient);
			}
			super.layout(layout, orient, unlock, shotOrient, context);
			isDirty = false;
		}
	}

	@Override
	public void refreshContent() {
		// A String value is a picture name. An empty one is ignored unless the key contains
		// memorialDay, and the element is marked dirty only when the name changes. A FrameElement
		// value makes this element share that frame's position arrays by reference and always
		// marks it dirty.
		Object logicValue = WaterMarkDictionary.getInstance().getSingleLogicData(mKeyname);
		ZebraLog.i("ImageElement","refreshContent() mKeyname = " + mKeyname + " ; logicValue = " + logicValue);
		ZebraLog.i("ImageElement","refreshContent() mFilename = " + mFilename);
		if(logicValue instanceof String) {
			if (!TextUtils.isEmpty(String.valueOf(logicValue)) || mKeyname.contains("memorialDay")) {
				if (!String.valueOf(logicValue).equals(mFilename)) {
					super.setDirty(true);
				}
				mFilename = String.valueOf(logicValue);
			}
		} else if(logicValue instanceof FrameElement) {
			mPortPos = ((FrameElement)logicValue).mPortPos;
			mLandPos = ((FrameElement)logicValue).mLandPos;
			super.setDirty(true);
		}
	}
}
