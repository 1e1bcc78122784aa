package com.android.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.tencent.gallery.common.Utils;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraActivity extends ActivityBase implements CameraSwitcher.CameraSwitchListener,
DialogInterface.OnCancelListener {

	// The degrees of the device rotated clockwise from its natural orientation.
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private static final String TAG = CameraActivity.class.getSimpleName();

	private boolean mTapFlag= false;
	private int mOrientationCompensation = 0;
	public int mOrientationStatus;
	private boolean orientationChanged;
	private int guideComeupIndex;

	public static int topSpaceHeight = 0;	//照片顶部空白高度(for 16v9)

	boolean firstrunin;
	private Context mContext;
	protected RelativeLayout mGuideRootView;

	public Handler mHandler;
	protected View mShutterSwitcher;

	class OnCameraGestureListener extends GestureDetector.SimpleOnGestureListener {

		public OnCameraGestureListener() {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}


		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}



		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {      

			// A leftward fling (negative velocityX) on the last watermark raises the shutter
			// switcher above the other views.
			if((WatermarkDataManager.getInstance().isLastWatermarkNow()&&velocityX<0)&&mShutterSwitcher!=null){
				mShutterSwitcher.bringToFront();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// mTapFlag makes the next confirmed tap report true once, then resets.
			if (mTapFlag) {
        		setGesturesFlipStatus(true);
        		mTapFlag = false;
			} else {

        		setGesturesFlipStatus(false);
			}
			return super.onSingleTapConfirmed(e);
		}
	}

	/**
	 * guideComeupIndex is -1 while no guide has claimed a watermark. Otherwise it holds the
	 * watermark index where the current guide first came up. Guides are checked in order 1, 2, 3,
	 * and each stops being offered once its preference is false.
	 */
	public void showGuideLogic() {
		int mWatermarkIndex = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
		if (!orientationChanged) {
			if (mWatermarkIndex == 0) {
				setBooleanPrefernce(AnimationGuide.guide1Tag, false);
				if (AnimationGuide.curGuideTag == AnimationGuide.guide1Tag) {
					AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
					guideComeupIndex = -1;
				}
				return;
			} else {
				if (getBooleanPrefernce(AnimationGuide.guide1Tag,true)) {
					if (guideComeupIndex >= 0 && mWatermarkIndex > 0) {
						if(guideComeupIndex != mWatermarkIndex) {
							setBooleanPrefernce(AnimationGuide.guide2Tag, false);
							return;
						}
					} else if (guideComeupIndex < 0) {
						guideComeupIndex = mWatermarkIndex;
					}

				} else if (getBooleanPrefernce(AnimationGuide.guide2Tag,true)) {

					// Moving to a watermark other than the one guide 2 came up on ends guide 2 for
					// good and clears the recorded index.
					if (guideComeupIndex >= 0 && mWatermarkIndex > 0) {
						if(guideComeupIndex != mWatermarkIndex) {
							setBooleanPrefernce(AnimationGuide.guide2Tag, false);
							AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
							guideComeupIndex = -1;
							return;
						}
					} else if (guideComeupIndex < 0) {
						guideComeupIndex = mWatermarkIndex;
					}

					if (mOrientationStatus == 0) { 
						AnimationGuide.addFlip2LeftGuide(mGuideRootView, mContext);
					}
				} else if (getBooleanPrefernce(AnimationGuide.guide3Tag,true)) {
					// 检测到第二条引导已经显示，并且第三条引导仍未显示，此时才显示第三条引导
					if (mOrientationStatus == 0) {
						setShow3rdGuide(mWatermarkIndex);
					}
				}
			}
		} else if (orientationChanged && mOrientationStatus == 90) {
			guideComeupIndex = -1;
			if (AnimationGuide.curGuideTag == AnimationGuide.guide1Tag) {
				setBooleanPrefernce(AnimationGuide.guide1Tag, false);
			} else if (AnimationGuide.curGuideTag == AnimationGuide.guide2Tag){
				setBooleanPrefernce(AnimationGuide.guide2Tag, false);
			} else if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag){
				setBooleanPrefernce(AnimationGuide.guide3Tag, false);
			}
			AnimationGuide.stopGuideAnimation(mGuideRootView, mContext);
			return;
		}
	}

	public void setShow3rdGuide(int thisindex) {
		String sPlayID = WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(thisindex);
		
		if ("paragraph".equals(sPlayID)) {//第三个水印是文字
			WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData("paragraph");
			if(data != null){
				// Offsets are designed for a 320-wide viewport and scaled to the real one. With a
				// 640 viewport, portScale is 2.0, so the guide sits 360 px right of the element
				// and 240 px above the bottom of the view plus the top blank band.
				float portScale = WatermarkShow.getInstance().Camera_viewport_w/320f;
				int xInParent = data.rootElement.mPortPos[0] + (int)(180f*portScale);
				int yInParent = data.rootView.getHeight()+topSpaceHeight - (int)(120f*portScale);
				AnimationGuide.addWMTouchGuide(mGuideRootView, getThisActivity(),xInParent, yInParent);
			}
		} else if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag) {
			AnimationGuide.stopGuideAnimation(mGuideRootView, getThisActivity());
		}
	}

	public void disableShow3rdGuide() {
		setBooleanPrefernce(AnimationGuide.guide3Tag, false);
		if (AnimationGuide.curGuideTag == AnimationGuide.guide3Tag) {
			AnimationGuide.stopGuideAnimation(mGuideRootView, getThisActivity());
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ZebraLog.d("STARTUPTIMELOG", "[STARTUPTIMELOG] CameraActivity onWindowFocusChanged start, time=" + System.currentTimeMillis());
		// On the first run, guide 1 is marked done before the guide logic runs, so the flow starts
		// from guide 2.
		if (firstrunin) {
			AnimationGuide.curGuideTag = AnimationGuide.noguideTag;
			setBooleanPrefernce(AnimationGuide.guide1Tag, false);
			showGuideLogic();
			startFromQzoneReport();
		}
		if (hasFocus) {
			refreshWeatherAndLocationInfo();
		}

		long time_cameramainshow = System.currentTimeMillis();
		ZebraLog.d(TAG, "zebra watermark startup show camera start time = "+time_cameramainshow+";hasFocus="+hasFocus);

	}

	class DownloadIconTask extends AsyncTask<Integer, Integer, Integer> {
		private TextView mButton;
		private ImageView mImage;
		private LruCache<Integer, Bitmap> mImageCache;
		private int mPosition, mSize;
		private WaterMarkSceneItem mItem;
		private Dialog mDialog;

		DownloadIconTask(ImageView image, TextView button, WaterMarkSceneItem item, Dialog dialog,
				LruCache<Integer, Bitmap> imageCache) {
			mImage = image;
			mButton = button;
			mItem = item;
			mDialog = dialog;
			mImageCache = imageCache;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButton.setBackgroundResource(R.drawable.zebra_btn_icon_downloading); 
			mButton.setText(null); 
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			mItem = DataManager.getInstance().downloadSceneRes(mItem);
			// params must hold at least two values, position then size; fewer throws. These are
			// set on the worker thread and read in onPostExecute.
			mPosition = params[0];
			mSize = params[1];
			return 100;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// If the dialog was closed meanwhile, the downloaded result is dropped and nothing is
			// cached.
			if (mDialog != null && mDialog.isShowing() && mImage != null)
			{
				Bitmap bmp = decodeBitmap(mItem, mSize);
				if (bmp != null)
				{
					mImage.setImageBitmap(bmp);
					if (mImageCache != null)
						mImageCache.put(mPosition, bmp);

					mButton.setVisibility(View.GONE);
				}
				else
				{
					mButton.setBackgroundResource(R.drawable.zebra_btn_icon_download);
					mButton.setText(R.string.zebra_download);

					Toast.makeText(getThisActivity(), R.string.zebra_pic_download_failed, Toast.LENGTH_SHORT)
					.show();

					ZebraLog.d(TAG, "DownloadIconTask failed:"+mItem.getOnlineURL());
				}
			}
		}
	}	

	private class MyOrientationEventListener extends OrientationEventListener  {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.


			if (orientation == ORIENTATION_UNKNOWN) {
				// An unknown reading cancels every pending delayed orientation message, so no
				// stale update fires after the sensor loses its reading.
				mHandler.removeMessages(1048597);
				return;
			}

			// Only orientations in [0, 45) or [225, 360) are handled.
			if ((orientation >= 0 && orientation < 45)
					|| (orientation >= 225 && orientation < 360)) {
				// The previous value is passed in so rounding can depend on the last settled
				// orientation rather than only on this reading.
				mOrientation = Utils.roundOrientation(orientation, mOrientation);

				// For example, a rounded orientation of 270 with a display rotation of 90 gives
				// (270 + 90) % 360 = 0.
				int orientationCompensation = (mOrientation + Util
						.getDisplayRotation(getThisActivity())) % 360;

				if (mOrientationCompensation != orientationCompensation) {

					mOrientationCompensation = orientationCompensation;
				}

				Message msg = mHandler.obtainMessage();
				msg.what = 1048597;
				msg.arg1 = orientation;
				// Each handled reading posts its own message half a second later, and earlier ones
				// are not removed here. The handler sees the raw angle in arg1, not the rounded
				// one.
				mHandler.sendMessageDelayed(msg, 500);

			}
		}
	}

	class RemindTask extends TimerTask {  
		public void run() {  
			if (DataManager.getInstance().getCameraHandler() != null) {
				// Removing before sending leaves at most one message 105 queued, however often the
				// timer fires.
				DataManager.getInstance().getCameraHandler().removeMessages(105);
				DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
			}


		}
	}

	class PropertyHolder {
		int maxLength = -1;
		boolean flag = false;
		public PropertyHolder() {
			// The constructor overrides the -1 field default, so every instance starts with 12.
			maxLength = 12;
		}

	}

}
