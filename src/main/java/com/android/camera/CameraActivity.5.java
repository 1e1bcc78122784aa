package com.android.camera;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.Exif;
import com.tencent.common_sdk.LogUtil;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@TargetApi(11)
public class CameraActivity extends ActivityBase
        implements  CameraSwitcher.CameraSwitchListener,
                    DialogInterface.OnCancelListener
{
	private static final String TAG = "CameraActivity";
	private RelativeLayout rlCameraContent;
	private ImageView mPreviewImageView = null;
	private Bitmap mPhotoImage = null;
	protected View mShutterSwitcher;
	private RelativeLayout mBottomBar = null;
	private View mBottomBarContainer = null;
	private RelativeLayout mTopBar = null;
	private ValueAnimator mBottomBarAnimator;
	private ValueAnimator mTopBarAnimator;
	private ValueAnimator mBottomBarAlphaAnimator;
	private ValueAnimator mTopBarAlphaAnimator;
	private AnimatorSet mTopBarSet;

	public CameraModule mCurrentModule;
	public byte[] a8;
	public byte[] a8time;
	public byte[] vkey;
	public long uin;
	public String sid;
	public Handler mHandler;
	public int mOrientationStatus;
	public int mShotOrientation;
	private String mSrcJpegFilePath;
	boolean mIsFlip;
	
	public void setGesturesFlipStatus(boolean isflip) 
	{
		ZebraLog.d("CameraActivity","CameraActivity SetGesturesFlipStatus isflip = "+ isflip);
		mIsFlip = isflip;
		if(!mIsDownStrategy && mCurrentModule instanceof PhotoModule)
			((PhotoModule) mCurrentModule).SetGesturesFlipStatus(isflip);
	}
	
	public long getAutoFocusTime()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mAutoFocusTime : -1;
	}
	
	public long getShutterLag()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mShutterLag : -1;
	}
	
	public View getBottomBar()
	{
	    return mBottomBar;
	}
	 public View getBottomBarContainer(){
	    	return mBottomBarContainer;
	    }
	public View getTopBar(){
		return mTopBar;
	}
	
	public long getShutterToPictureDisplayedTime()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mShutterToPictureDisplayedTime : -1;
	}
	
	public long getPictureDisplayedToJpegCallbackTime()
	{
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mPictureDisplayedToJpegCallbackTime : -1;
	}
	
	public long getJpegCallbackFinishTime()
	{				
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mJpegCallbackFinishTime : -1;
	}
	
	public long getCaptureStartTime()
	{				
		return mCurrentModule instanceof PhotoModule ? ((PhotoModule) mCurrentModule).mCaptureStartTime : -1;
	}
	
	@Override
	protected void onPictureCentered()
	{
		mCurrentModule.onPictureCentered();
	}
	
	@Override
	protected void onCameraCentered() 
	{
		mCurrentModule.onCameraCentered();
	}
	
	boolean jumping = false;
	public void JumpToPreviewPhotoActivity(Uri mSaveUri2) 
	{
		ZebraLog.d(TAG,"CameraActivity JumpToPreviewPhotoActivity in jumping="+jumping);
		ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot JumpToPreview Start, time="+System.currentTimeMillis());
		int addDegree = 0;
		try {
			if( jumping == true )return ;
			jumping = true;
			rlCameraContent.setVisibility(View.VISIBLE);
			GoToPreviewImageView();
			GoToPreviewButton();

	        if( WatermarkDataManager.getInstance().PHOTO_JPEG_DATA != null && WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.length > 0 )
        	{
            	if(!mIsDownStrategy){
	        		if(((PhotoModule) mCurrentModule).isFrontCamera()){
	        			addDegree = GlobalConfig.getCaptureFrontPhotoRotate();
	        		} else {
	        			addDegree = GlobalConfig.getCaptureBackPhotoRotate();
	        		}
            	}
            	if (!QPUtil.isSdCardExist()) {
                    com.tencent.zebra.util.Util.showToast(getThisActivity(), "\u672a\u627e\u5230SD\u5361\uff0c\u8bf7\u786e\u8ba4SD\u5361\u6b63\u5e38");
           		}
                else if (!Storage.hasEnoughSpace())
                {
                	com.tencent.zebra.util.Util.showToast(getThisActivity(), "SD\u5361\u7a7a\u95f4\u5df2\u6ee1\uff0c\u8bf7\u5220\u9664\u4e00\u4e9b\u7167\u7247\u540e\u518d\u8bd5");
                }
                           
                mSrcJpegFilePath = com.tencent.zebra.util.Util.getSrcExif(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA,getThisActivity());
                int orientation = Exif.getOrientation(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA);
                	
				Bitmap mBitmap = PixDpUtil.makeFitBitmap(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA, 1200, 0, PhoneProperty.instance().isUseSmallPicture());
					
				if(null == mBitmap){
					 com.tencent.zebra.util.Util.showToast(getThisActivity(), "\u5185\u5b58\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5904\u7406\u7167\u7247");
					ZebraLog.d(TAG,"JumpToPreviewPhotoActivity mBitmap is null, maybe oom");
				}else{
					ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity initialViewWithByteArray mBitmap.w=" + mBitmap.getWidth()+ ";mBitmap.h="+mBitmap.getHeight());
		        }

                
				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray orientation = "+orientation );
				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray mOrientationStatus="+mOrientationStatus);

                WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = null;
                
                mShotOrientation = mOrientationStatus;
                if( mBitmap != null )
	                try {
	                    int mO = orientation + mOrientationStatus;
	                    mO %= 360;
	        			ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity initialViewWithByteArray mO=" + mO);
	        			
	        			float im_w = WatermarkShow.getInstance().Camera_w;
	        			float im_h = WatermarkShow.getInstance().Camera_h;
	        			float bmp_w = mBitmap.getWidth();
	        			float bmp_h = mBitmap.getHeight();
	        			if (mO != 0) {
	        				int w, h;
	        				if (mO != 0 && mO != 180)
	        				{
	        					w = (int) im_h;
	        					h = (int) im_w;
	        				} else {
	        					w = (int) im_w;
	        					h = (int) im_h;
	        				}
	        				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray w="+w);
	        				ZebraLog.d(TAG,"CameraActivity initialViewWithByteArray h="+h);
	        				float f = bmp_w / bmp_h;
	        				float f1 = im_w / im_h;

	        				if (bmp_w < bmp_h)
	        				{
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, h,w);
	        					if (bitmap != null && !mIsDownStrategy) {
	        							Matrix m = new Matrix(); 
	        							m.setRotate(addDegree);
	        							mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
	        							bitmap.recycle();
	        					} else {
	        						mPhotoImage = bitmap;
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				} else
	        				{
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, w, h);
	        					if (bitmap != null) {
	        						Matrix m = new Matrix();
	        						m.setRotate(mIsDownStrategy?90:(addDegree+90));
	        						mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m);
	        						bitmap.recycle();
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				}
	        			} else
	        			{

	        				float f = bmp_w / bmp_h;
	        				float f1 = im_w / im_h;
	        				if (bmp_w > bmp_h)
	        				{
	        					
	        					Bitmap bmp = PixDpUtil.resizeBitmap(mBitmap,  (int)im_h, (int)im_w);
	        					if( bmp == null )
	        					{
	        						mPhotoImage = null;
	        					}
	        					else
	        					{
	        						mShotOrientation = (addDegree + 90) % 180;
	        						int i = addDegree <= 90 ? 90 : 270;
		        					
		        					Matrix matrix = new Matrix();  
		        					matrix.setRotate(mIsDownStrategy?90:i);

		        					mPhotoImage = PixDpUtil.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix);
		        					bmp.recycle();
		        					mPreviewImageView.setImageBitmap(mPhotoImage);
		        					
		        					setShowPicRotate();
	        					}
	        				} else
	        				{
	        					
	        					Bitmap bitmap = PixDpUtil.resizeBitmap(mBitmap, (int)im_w, (int)im_h);
	        					if ( bitmap != null && !mIsDownStrategy ) {
	        							Matrix m = new Matrix();
	        							m.setRotate(addDegree);
	        							mPhotoImage = PixDpUtil.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m);
	        							bitmap.recycle();
	        					} else {
	        						mPhotoImage = bitmap;
	        					}
	        					mPreviewImageView.setImageBitmap(mPhotoImage);
	        				}
	        			}
	                   
	        			if(mBitmap != null){
	        				mBitmap.recycle();
	        				System.gc();
	        			}
	                    
	                    
	                } catch (OutOfMemoryError ex) {
	                	CameraMainActivity.SHOULD_KILL_PROCESS = true;
	                	LogUtil.e("PixDpUtil", "PixDpUtil oom exception ", ex);
	                    ZebraLog.e(TAG, "CameraActivity OutOfMemoryError", ex);
	                }
        	}
				WatermarkDataManager.getInstance().clearWaterMarkData();
				WatermarkShow.getInstance().SetReadPorOrLanParamWhenShowActivityChanged(false);
				WatermarkShow.getInstance().mCurrentOrientateion = mOrientationStatus;
				WatermarkShow.getInstance().mShotOrientateion = mShotOrientation;
				WatermarkShow.getInstance().SetSrcOrientationWhenShowActivityChanged(mShotOrientation);
				setCurrentViewState(1);

				CameraMainActivity.isOpeningCamera = false;

		if(DataManager.getInstance().getCameraHandler() != null) {
			DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
		}

		checkTimer();
		collectDecibel();
		jumping = false;
		ZebraLog.e(TAG, "JumpToPreviewPhotoActivity end");
		ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot JumpToPreview End, time="+System.currentTimeMillis());

	} catch (Exception e) {
		e.printStackTrace();
	}
}

	private void doAnimation() {
		if (this.mBottomBarAnimator != null) {
			this.mBottomBarAnimator.cancel();
			this.mBottomBarAnimator = null;
		}

		if (this.mTopBarAnimator != null) {
			this.mTopBarAnimator.cancel();
			this.mTopBarAnimator = null;
		}

		if (this.mBottomBarAlphaAnimator != null) {
			this.mBottomBarAlphaAnimator.cancel();
			this.mBottomBarAlphaAnimator = null;
		}

		if (this.mTopBarAlphaAnimator != null) {
			this.mTopBarAlphaAnimator.cancel();
			this.mTopBarAlphaAnimator = null;
		}
		int mTransDuration = (int) getResources().getDimension(R.dimen.zebra_top_bar_marginTop);
		int mTopBarViewHeight = (int) getResources().getDimension(R.dimen.zebra_top_view_height);
		int mBottomViewHeight = (int) getResources().getDimension(R.dimen.zebra_bottom_bar_height);
		this.mBottomBarAnimator = ValueAnimator.ofFloat(mBottomViewHeight, 0).setDuration(200);
		this.mBottomBarAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mBottomBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mBottomBar.setTranslationY((Float) animation.getAnimatedValue());
			}
		});

		this.mBottomBarAlphaAnimator = ValueAnimator.ofFloat(0.33F, 1.0F).setDuration(200);
		this.mBottomBarAlphaAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mBottomBarAlphaAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mBottomBar.setAlpha((Float) animation.getAnimatedValue());
					}
				});

		this.mTopBarAnimator = ValueAnimator.ofFloat(
				-(mTransDuration + mTopBarViewHeight), 0).setDuration(200);
		this.mTopBarAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mTopBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mTopBar.setTranslationY((Float) animation.getAnimatedValue());
			}
		});

		this.mTopBarAlphaAnimator = ValueAnimator.ofFloat(0.33F, 1.0F).setDuration(200);
		this.mTopBarAlphaAnimator.setInterpolator(new DecelerateInterpolator(1.0F));
		this.mTopBarAlphaAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mTopBar.setAlpha((Float) animation.getAnimatedValue());
					}
				});

		this.mTopBarSet = new AnimatorSet();
		this.mTopBarSet.play(this.mTopBarAnimator).with(this.mTopBarAlphaAnimator);
		this.mTopBarSet.start();

		mTopBar.setVisibility(View.VISIBLE);
	}

	public View getShutterSwitcher() {
		return mShutterSwitcher;
	}
	
	public static void refreshData(){
		ZebraLog.d(TAG,"CameraActivity refreshData in");
		
		if(WatermarkShow.getInstance() != null)
			WatermarkShow.getInstance().RefreshData();
	}

	void startFromQzoneReport(){
		Intent i = getIntent();
		if(i != null){
			uin = i.getLongExtra("uin", 0);
			if(uin > 0){
				vkey = i.getByteArrayExtra("vkey");
				a8 = i.getByteArrayExtra("a8");
				a8time = i.getByteArrayExtra("a8time");
				sid = i.getStringExtra("sid");

				mHandler.postDelayed(new Runnable(){
					public void run(){
						new Thread(new Runnable(){
							public void run(){
								try {
									String strUrl = String.format("http://report.example/game/selfrp?cid=1002&gameid=5&cpid=999999&tt=0&isnew=0&sid=%s&uin=%d", sid, uin);
									ZebraLog.d("QQCamera","Qzone geturl");
									HttpGet httpRequest = new HttpGet(strUrl); 
									HttpClient httpclient = new DefaultHttpClient(); 

									HttpResponse httpResponse = httpclient.execute(httpRequest); 

									int httpCode=httpResponse.getStatusLine().getStatusCode();
									if(httpCode == 200)
									{ 
										String strResult = EntityUtils.toString(httpResponse.getEntity()); 
										ZebraLog.d("QQCamera","Qzone geturl result:"+strResult);

									} 

								} catch (Exception e) {
						            e.printStackTrace();
						        }
							}
						}).start();
					}
				}, 5000);
			}
		}
	}

	protected void DeleteTimeClockTime(){
		ZebraLog.d("WatermarkShow","CameraActivity checkTimer DeleteTimeClockTime in null");
		DataManager.getInstance().setJumpToPreviewPhotoViewTime(null);
		DataManager.getInstance().setLastShutterButtonPressTime(null);
	}
	
	protected void SaveTimeClockTime(){
		 SimpleDateFormat   df = new   SimpleDateFormat( "yyyy-MM-dd");
		 String date = df.format( new Date());
		 DataManager.getInstance().setJumpToPreviewPhotoViewTime(date);
		 Calendar cal = Calendar.getInstance();
		 int hour = cal.get(Calendar.HOUR_OF_DAY);
		 String hour_s = CameraMainActivity.toTwoChars(hour);
		 int min = cal.get(Calendar.MINUTE);
		 String min_s = CameraMainActivity.toTwoChars(min);
		 int second = cal.get(Calendar.SECOND);
		 String second_s = CameraMainActivity.toTwoChars(second);
		 DataManager.getInstance().setLastShutterButtonPressTime(new String[]{hour_s,min_s,second_s});
	}
	
	private void jmpToSharePtfm(String imagePath) {
       
		Intent i = new Intent();
		i.putExtra("IMAGEPATH", imagePath);
		finishWithFlag(20022,i);
	}

	private void returnToQzone(String imagePath, String shareTopic) {
		ZebraLog.d("zebra", "imagePath, shareTopic = "+imagePath+" , "+shareTopic);
		Intent i = new Intent();
		i.putExtra("IMAGEPATH", imagePath);
		i.putExtra("USER_TEXT_CONTENT", DataManager.getInstance().getCurUserContent());
		i.putExtra("SHARETOPIC", shareTopic);
		i.putExtra("WM_ID", WatermarkDataManager.getInstance().GetWatermarkNowName());
		
		finishWithFlag(10007,i);
	}

}
