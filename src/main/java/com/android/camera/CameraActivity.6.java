package com.android.camera;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.RotateTextView;
import com.syteria.global.QzoneIntent;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.BannerImageView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

@TargetApi(11)
public class CameraActivity extends ActivityBase implements CameraSwitcher.CameraSwitchListener,
		DialogInterface.OnCancelListener {
	private static final String TAG = CameraActivity.class.getSimpleName();
	/* 顶部栏的高度 */
	public static int topSpaceHeight = 0;
	

	protected CameraFlashModeSelectionView mCameraFlashModeSelectionView;

	protected RotateImageView mAlbumBorderButton;

	protected RotateImageView mLeftTopButton;
	protected RotateImageView mLeftBottomButton;
	// 照片旋转按钮和文字
	RotateImageView mRotatePictureBtn;
	RotateTextView mRotatePictureLabel; // 照片旋转文字

	protected RotateImageView mCameraSwitch;
	protected RotateImageView mSavePhoto;
	protected ShutterButton mShutter;
	protected RotateImageView mLocationBtn;
	
	private RelativeLayout mTopBar = null;

	RotateImageView mTipsView;

	ViewGroup mTopRightPart;

	private LinearLayout mTipContainer = null;

	private String tempFileName;
	private ImageView mPreviewImageView = null;
	private View mPreviewImageViewBg = null;
	private Bitmap mPhotoImage = null;

	public int mOrientationStatus;
	public CameraModule mCurrentModule;
	protected boolean existOnCancel;

	private ProgressDialog mProgressDialog;
	public Handler mHandler;
	boolean saving;

	private void releaseRes() {
		ZebraLog.e("PreviewPhotoActivity", "releaseData in");

		// The view is detached before the bitmap is recycled, so it never draws a recycled bitmap.
		// When this is called off the UI thread, System.gc below can run before the posted recycle
		// does.
		getThisActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPreviewImageView != null)
					mPreviewImageView.setImageBitmap(null);
				
				if (mPhotoImage != null && !mPhotoImage.isRecycled()) {
					mPhotoImage.recycle();
				}
				mPhotoImage = null;
			}
		});
		System.gc();
	}
	
	/**
	 * Same as releaseRes, but runs directly, so it must be called on the UI thread.
	 */
	private void releaseResOnUIThread() {
		ZebraLog.e("PreviewPhotoActivity", "releaseData in");

		if (mPreviewImageView != null)
			mPreviewImageView.setImageBitmap(null);
		
		if (mPhotoImage != null && !mPhotoImage.isRecycled()) {
			mPhotoImage.recycle();
		}
		mPhotoImage = null;
		System.gc();
	}
	
	

	protected void GoToPreviewImageView() {
		if(mPreviewImageViewBg != null)
			mPreviewImageViewBg.setVisibility(View.VISIBLE);

	}

	
	/**
	 * Switches the controls from shooting to preview. INVISIBLE keeps the shutter's and album
	 * button's layout space, so the other controls do not shift.
	 */
	protected void GoToPreviewButton() {

		if (mShutter != null) {
			mShutter.setVisibility(View.INVISIBLE);
		}
		if (mAlbumBorderButton != null) {
			mAlbumBorderButton.setVisibility(View.INVISIBLE);
		}
		if (mSavePhoto != null) {
			mSavePhoto.setVisibility(View.VISIBLE);
		}

		// 编辑图片时隐藏左上按钮
		if (mLeftTopButton != null) {
			if (mIsEditPic) {
				mLeftTopButton.setVisibility(View.INVISIBLE);
			} else {
				mLeftTopButton.setVisibility(View.VISIBLE);
			}
		}

		// 顶部栏旋转按钮
		if (mRotatePictureBtn != null) {
			mRotatePictureBtn.setVisibility(View.VISIBLE);
		}
		if (mRotatePictureLabel != null) {
			 // The rotate label is shown only once a positive top space is known. With 0 it keeps
			 // whatever visibility it had.
			 if (topSpaceHeight > 0) {
				 mRotatePictureLabel.setVisibility(View.VISIBLE);
			 }		 		
		}

		// 按当前方向刷新切换图标
		setSwitchIcon(mOrientationStatus);
		
		if (mTopBar != null && mTopBar.getVisibility() != View.VISIBLE) {
			mTopBar.setVisibility(View.VISIBLE);
		}

		// In down-strategy mode the top bar stays, with only its right part showing. The switch,
		// tips and flash selector are hidden. Otherwise the whole top bar is hidden.
		if (mIsDownStrategy) {
			if (mLeftBottomButton != null) {
				mLeftBottomButton.setVisibility(View.VISIBLE);
			}
			
			if (mRotatePictureBtn != null) {
				mRotatePictureBtn.setVisibility(View.VISIBLE);
			}
			if (mRotatePictureLabel != null) {
				 if (topSpaceHeight > 0) {
					 mRotatePictureLabel.setVisibility(View.VISIBLE);
				 }		 		
			}
			
			mTopBar.setVisibility(View.VISIBLE);
			mTopRightPart.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
			mTipsView.setVisibility(View.GONE);
			mTipContainer.setVisibility(View.INVISIBLE);

			mCameraFlashModeSelectionView.setVisibility(View.GONE);
			
		} else {
			hideTopBar();
		}

		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZebraLog.d(TAG, "CameraActivity onActivityResult requestCode=" + requestCode + ";resultCode=" + resultCode);
		switch (requestCode) {
		case 1001:
			switch (resultCode) {
			case RESULT_OK: {
				Intent intent = new Intent();
				intent.putExtra("OutPutCurrentIndex", WatermarkDataManager.getInstance().GetWatermarkNowName());
				finishWithFlag(10007, intent);
			}
				break;
			}
			break;

		case 10015:
			if (resultCode == RESULT_OK && WatermarkShow.getInstance() != null) {
				WatermarkShow.getInstance().RefreshSingleWatermarkData();
			}
			// Re-enabled for every result code, not only RESULT_OK.
			mLocationBtn.setClickable(true);
			break;

		case 1004: {
			switch (resultCode) {
			case RESULT_OK: {
				DataManager.getInstance().updateUserVipInfo();
				DataManager.getInstance().setUserVip(true);
				PressSaveButton();
			}
				break;
			default: {

			}
				break;
			}
		}
			break;

		case 1048577: {

			// A null result (nothing picked) restores view state 1 in down-strategy mode and 0
			// otherwise. A non-OK result with data changes nothing.
			if (null != data) {
				if (resultCode == android.app.Activity.RESULT_OK) {
					Uri mImageCaptureUri = data.getData();

					if (mImageCaptureUri != null) {
						Intent intent = new Intent(getThisActivity(), PictureCropActivity.class);
						intent.putExtra("image_uri", mImageCaptureUri);
						startActivityForResult(PictureCropActivity.class,intent, 10014);
					} else {
						Toast.makeText(getThisActivity(), getResources().getString(R.string.zebra_not_find_picture), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (mIsDownStrategy) {
					setCurrentViewState(1);
				} else {
					setCurrentViewState(0);
				}
			}

		}
			break;

		case 10014: {
			if (null != data && resultCode == android.app.Activity.RESULT_OK) {
				final String savepicpath = data.getStringExtra("OutPutCropPhotoPath");
				ZebraLog.d(TAG, "CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP savepicpath=" + savepicpath);
				
				if (savepicpath != null) {
					setCurrentViewState(1);
					// The decode and re-encode are posted to mHandler rather than run inside this
					// callback. Any failure is only logged.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							File file = new File(savepicpath);
							boolean exists = file.exists();
							Uri uri;
							try {
								if(exists){
									Bitmap bmp = BitmapFactory.decodeFile(savepicpath);
									if(bmp!=null){
						                 ByteArrayOutputStream bao = new ByteArrayOutputStream();  
						                 // The cropped file is re-encoded as JPEG at quality 100,
						                 // so PHOTO_JPEG_DATA holds JPEG bytes whatever format the
						                 // crop wrote. The bitmap is recycled only after its bytes
						                 // are copied.
						                 bmp.compress(Bitmap.CompressFormat.JPEG, 100, bao);  
						                 byte[]  jpegData = bao.toByteArray();
						                 if(jpegData != null){
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP jpegData.l="+jpegData.length);
						                 }else{
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP jpegData==null");
						                 }
						     	        WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = jpegData; 
						     	       if(jpegData != null){
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.l="+WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.length);
						                 }else{
						    				ZebraLog.d(TAG,"CameraActivity onActivityResult CAMERA_FROM_SELECTPHOTO_TO_CROP WatermarkDataManager.getInstance().PHOTO_JPEG_DATA==null");
						                 }
						     	        bmp.recycle();
										uri = Uri.fromFile(file);
										
										// The position is read from the path DataManager returns,
										// not from savepicpath. ret[0] becomes the latitude and
										// ret[1] the longitude. A null result keeps the values
										// that were already stored.
										double[] ret = com.tencent.zebra.util.Util.readExifPosition(DataManager.getInstance().getPicPathFromQzone());
										if(ret != null){
											DataManager.getInstance().setLatitude(ret[0]);
											DataManager.getInstance().setLongitude(ret[1]);
										}
										
										JumpToPreviewPhotoActivity(uri);
									}
								}
							} catch (Exception e) {
								ZebraLog.e(TAG, "Error caught while jump to preview.", e);
							}
						}
					});
				} else {
					// A successful crop that returns no path ends the activity with flag 20019.
					finishWithFlag(20019, null);
				}
			}else{
				if (mIsDownStrategy) {
					setCurrentViewState(1);
				} else {
					setCurrentViewState(0);
				}
				// A cancelled crop also leaves through returnToQzone when existOnCancel is set.
				if (existOnCancel) {
					returnToQzone(null,null);
				}
			}
		}
			break;
		case 20481:{
			switch (resultCode) {
			case RESULT_OK:
				if(WatermarkShow.getInstance() != null){
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;
			default:
				break;
			}
		}
			break;
		case 20482:{
			switch (resultCode) {
			case RESULT_OK:
				if(WatermarkShow.getInstance() != null){
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				break;
			default:
				break;
			}
		}
			break;

		case 20483:
			if (resultCode == android.app.Activity.RESULT_OK) {
				// An empty string is stored when the chosen location has no name.
				WaterMarkDictionary.getInstance().updateLogicData("placeOrCity",
						DataManager.getInstance().getLastChosenLocInfo().name == null ? ""
						: DataManager.getInstance().getLastChosenLocInfo().name);
				if (WatermarkShow.getInstance() != null) {
					WatermarkShow.getInstance().RefreshSingleWatermarkData();
				}
				mLocationBtn.setClickable(true);
			}
			break;
		case 1002:
		{
			ZebraLog.e(TAG, "back from SystemCamera, result code:"+resultCode+"|filename:"+tempFileName);
			if(resultCode == android.app.Activity.RESULT_OK){
				BufferedInputStream in = null;
				ByteArrayOutputStream bos = null;
				try	{
					in =  new BufferedInputStream(new FileInputStream(tempFileName));
					bos = new ByteArrayOutputStream(1024);
					byte[] buffer = new byte[1024];
					int len = -1;  
					while ((len = in.read(buffer)) != -1) {   
						    bos.write(buffer, 0, len);   
					}   
					in.close();   
					byte[] photoData = bos.toByteArray();
					WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = photoData;
					JumpToPreviewPhotoActivity(Uri.EMPTY);
				}catch(Exception e){
					ZebraLog.e(TAG, "Error caught while jump to preview.", e);
				}finally{
					try {
						if (in != null)
							in.close();
						if (bos != null)
							bos.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else {
				// Any result other than RESULT_OK from the system camera clears the watermark data
				// and closes this screen.
				WaterMarkDictionary.getInstance().clearAllData();
				finish();
			}
		}
		break;
		case 1003:{
			if (resultCode == RESULT_OK && WatermarkShow.getInstance() != null) {
				WatermarkShow.getInstance().RefreshSingleWatermarkData();
			}
		}
		break;

		default: {
			super.onActivityResult(requestCode, resultCode, data);
			// In down-strategy mode, unhandled results are not passed to the current module.
			if (!mIsDownStrategy) {
				if (mCurrentModule != null) {
					mCurrentModule.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		}
	}

	public void setEnableedCancelBtn(boolean enable) {
		
	}
	
	private void PressSaveButton(){
		boolean bWatermarkVip = false;
		if (!DataManager.getInstance().isCurUserVip())
		{
			bWatermarkVip = WatermarkDataManager.getInstance().waterMarkIsVip(
					WatermarkDataManager.getInstance().GetWatermarkNowIndex());
		}
		if (bWatermarkVip) {
			ZebraLog.d(TAG, "user want to use item but not vip!! item name:" + WatermarkDataManager.getInstance().GetWatermarkNowName());
			// 不是VIP用户，打开VIP页面
			Intent intent = QzoneIntent.newIntent(getThisActivity(), 6);
			// The result returns as 1004. On RESULT_OK, onActivityResult marks the user as VIP and
			// calls this method again, so the second pass skips the VIP page.
			startActivityForResult(intent, 1004);
		} else {
			final WMsAdItem adInfo = DataManager.getInstance().getPromotionAdItem();
			// When the current watermark matches the promotion's id, this press only shows the
			// dialog and does not save. A missing or empty id never matches.
			if (null != adInfo && !TextUtils.isEmpty(adInfo.getWmId()) && adInfo.getWmId().equals(
					WatermarkDataManager.getInstance().GetWatermarkNowName()))
			{
				// 弹框推广
				final Dialog dialog = new Dialog(getThisActivity(), R.style.zebra_Theme_CustomDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.zebra_promotion_dialog);
				dialog.setCancelable(true);

				// 加载广告封面图像
				String promotionFilePath = getFilesDir() + File.separator + DataManager.SPECIAL_WATERMARK_AD_FILENAME;
				// A missing or unreadable cover file decodes to null, and the dialog then shows
				// without a cover.
				Bitmap bitmap = BitmapFactory.decodeFile(promotionFilePath);
				if (bitmap != null)
				{
					BannerImageView coverImage = new BannerImageView(getThisActivity());
					coverImage.setImageBitmap(bitmap);
					RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.zebra_promotion_dialog_cover);
					layout.addView(coverImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				}

				// 设置推广文字，小屏幕使用较小字号
				if (!TextUtils.isEmpty(adInfo.getContent()))
				{
					TextView textView = (TextView) dialog.findViewById(R.id.zebra_promotion_dialog_message);
					// The content marks line breaks with the two characters backslash and n. They
					// are turned into <br /> so they still show as breaks after HTML parsing.
					textView.setText(Html.fromHtml(adInfo.getContent().replace("\\n", "<br />")));
					
					int textSize = 12;
					// Screens 400 or less high get 10dip text; all others get 12dip.
					if (WatermarkShow.getInstance().Screen_h <= 400)
						textSize = 10;
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				}

				// 设置关闭按钮点击事件
				Button closeButton = (Button) dialog.findViewById(R.id.zebra_promotion_dialog_close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						dialog.cancel();
					}
				});

				// 设置按钮点击事件
				Button button = (Button) dialog.findViewById(R.id.zebra_promotion_dialog_go);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// The dialog is cancelled before the report and the launch, so it closes
						// even when no app handles the URL. That exception is only logged.
						dialog.cancel();

						// 上报服务器
						DataReport.getInstance().report(
								ReportInfo.create(5, 23));
						
						// 打开推广页面
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(adInfo.getPkgUrl()));
						try
						{
							startActivity(intent);
						} catch (Exception e)
						{
							ZebraLog.e("zebra_promotion_dialog", e.toString());
						}

					}
				});

				dialog.show();
			}
			else
			{
				// The flag is set before the report, the dialog and the save start, so a second
				// press while a save is running does nothing. Nothing in this class clears it
				// again.
				if (!saving) {
					saving = true;

					// 上报保存操作，然后弹出等待对话框
					DataReport.getInstance().report(
							ReportInfo.createWithCurrentWatermarkInfo(3, 5));

					try
					{
						// Passing false for cancelable stops the user from dismissing the wait
						// dialog. If showing it throws, the field is set to null so later code
						// never holds a dialog that did not appear.
						mProgressDialog = ProgressDialog.show(getThisActivity(), null, "\u6b63\u5728\u4fdd\u5b58", true, false);
					} catch (Exception e)
					{
						// 对话框无法显示时不保留引用
						mProgressDialog = null;
					}

					// 10秒后发送保存超时消息
					mHandler.sendEmptyMessageDelayed(1048600, 10000L);

					// The timeout message is queued before savePhoto, so it is pending even if the
					// save runs long.
					savePhoto();
				}
			}
		}
	}

}
