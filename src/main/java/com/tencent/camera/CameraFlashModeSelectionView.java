/*
 * Shows the camera's flash mode as one button and lets the user change it, saving the chosen mode
 * to preferences and reporting it for statistics. After inflation, intial must run before the
 * rest, because it stores the parameters, preferences and mode names that every later step reads.
 * updateFlashModeList rebuilds mFlashModeList from the configured names that the device supports.
 * A tap on the current button steps to the next mode. The mid and right buttons pick a mode
 * straight from their FlashItem tag. The static mHasSwitchBtn and morient are shared by every
 * instance and are read whenever a FlashItem is built.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.android.camera.CameraPreference;
import com.android.camera.CameraSettings;
import com.android.camera.ComboPreferences;
import com.android.camera.PhotoModule;
import com.android.camera.Util;
import com.android.camera.ui.RotateImageView;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪光灯模式选择
 */

public class CameraFlashModeSelectionView extends RelativeLayout implements View.OnClickListener {
	
	ComboPreferences mPreferences;
	CameraPreference.OnPreferenceChangedListener mOnPreferenceChangedListener;
	String mPreferencesKey;
	Camera.Parameters mParameters;
	
	Animation mFlashAnimationIn;
	Animation mFlashAnimationOut;
	
	RotateImageView mCurrentFlash;
	RotateImageView mMidFlash;
	RotateImageView mRightFlash;
	View mFlashGroup;
	
	/**
	 * Null until updateCameraFlashIcon first reads it from mParameters; after that only the two
	 * change methods set it.
	 */
	String mCurrentFlashMode;
	/**
	 * Static and read in the FlashItem constructor, so a change here reaches only items built
	 * afterwards, in every instance.
	 */
	public static boolean mHasSwitchBtn = true;
	
	public static final int ICON_STYLE_BLACK = 0;
	public static final int ICON_STYLE_WHITE = 1;
	
	private int mIconStyle = ICON_STYLE_BLACK;
	
	public void setIconStyle(int iconStyle) {
		mIconStyle = iconStyle;
	}
	
	public int getIconStyle() {
		return mIconStyle;
	}
	
	/**
	 * Swaps the three generic icons for their black or white variant; any style other than
	 * ICON_STYLE_BLACK gives white, and an unknown id comes back unchanged.
	 */
	private int getStyledIconId(int iconId) {
		
		switch(iconId) {
		case R.drawable.zebra_fresh_auto: {
			iconId = (mIconStyle == ICON_STYLE_BLACK) ? R.drawable.zebra_flash_auto_black : R.drawable.zebra_flash_auto_white;
			break;
		}
		case R.drawable.zebra_fresh_open: {
			iconId = (mIconStyle == ICON_STYLE_BLACK) ? R.drawable.zebra_flash_open_black : R.drawable.zebra_flash_open_white;
			break;
		}
		case R.drawable.zebra_fresh_close: {
			iconId = (mIconStyle == ICON_STYLE_BLACK) ? R.drawable.zebra_flash_close_black : R.drawable.zebra_flash_close_white;
			break;
		}
		}
		
		return iconId;
	}
	
	Context mContext;
	
	private String[] strflashModeList;// 闪光灯模式
	public ArrayList<FlashItem> mFlashModeList = new ArrayList<FlashItem>();
	/**
	 * Index of the current mode in mFlashModeList, which the no-argument changedCameraFlashMod
	 * advances by one.
	 */
	int mCurrentModeIndex;
	
	public long lastFlashListShowTime = 0;
	
	public static final int CHECK_FLASHLIST_SHOW = 1;
	
	/**
	 * Zero picks the left or single background in FlashItem; any other value picks the top or
	 * second single background.
	 */
	private static int morient = 0;
	
	public CameraFlashModeSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs the views found in onFinishInflate. If the front-camera check throws, for example
	 * because the module is not a PhotoModule, the camera is treated as the back camera. The
	 * button shows only for the back camera with at least one supported mode.
	 */
	public void intial(Context context, String key, String[] flashList, Camera.Parameters parameters, CameraPreference.OnPreferenceChangedListener listener, ComboPreferences preferences, CameraActivity cameraActivity){
		mPreferencesKey = key;
		mParameters = parameters;
		mOnPreferenceChangedListener = listener;
		mPreferences = preferences;
		strflashModeList = flashList;
		mContext = context;
		
		updateFlashModeList();
		boolean isFrontCamera = false;
		if(mContext != null) {
			try {
				isFrontCamera = ((PhotoModule)cameraActivity.mCurrentModule).isFrontCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(!isFrontCamera && mFlashModeList.size() >= 1){
			mCurrentFlash.setVisibility(View.VISIBLE);
		} else{
			if(mFlashGroup.isShown()){
				mFlashGroup.setVisibility(View.GONE);
			}
			
			mCurrentFlash.setVisibility(View.GONE);
		}
		
		updateCameraFlashIcon();
		updateFlashlightInfo();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While disabled, touches are refused before any child sees them.
		if(!isEnabled()) return false;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void setEnabled(boolean status) {
		super.setEnabled(status);
		mCurrentFlash.setEnabled(status);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCurrentFlash = (RotateImageView) findViewById(R.id.current_flash);
		mFlashGroup = findViewById(R.id.flash_group);
		mMidFlash = (RotateImageView) findViewById(R.id.mid_flash);
		mMidFlash.setOnClickListener(this);
		mRightFlash = (RotateImageView) findViewById(R.id.right_flash);
		mRightFlash.setOnClickListener(this);
		
		mCurrentFlash.setOnClickListener(mCurrentFlashClickListener);
	}
	
	public void updateFlashBg(int orient){
		morient = orient;
	}
	
	/**
	 * Finds the stored mode in a freshly built list and shows its icon and tag. If no entry
	 * matches, the index and icon keep their old values.
	 */
	public void updateCameraFlashIcon(){
		if(mFlashModeList.size()>0){
			if(mCurrentFlashMode == null){
				mCurrentFlashMode = mParameters.getFlashMode();
			}
			mFlashGroup.setVisibility(View.GONE);
			updateFlashModeList();
			for(int i=0; i<mFlashModeList.size(); i++){
				FlashItem temp = mFlashModeList.get(i);
				if(mCurrentFlashMode != null && mCurrentFlashMode.equals(temp.flashMode)){
					mCurrentModeIndex = i;
					mCurrentFlash.setImageResource(getStyledIconId(temp.flashIconId));
					if(CameraActivity.topSpaceHeight > 0){
						mCurrentFlash.setBackgroundDrawable(null);
					}else{
						mCurrentFlash.setBackgroundResource(temp.flashIconBgId);						
					}
					mCurrentFlash.setTag(temp);
					break;
				}
			}
		}
	}
	
	void changedCameraFlashMod(){
		updateFlashModeList();
		int count = mFlashModeList.size();
		if(count > 0){
			// The list may have shrunk on rebuild, so an index at or past the last slot wraps to
			// zero. With [auto, on, off], index 2 goes to 0 and index 0 goes to 1.
			if(mCurrentModeIndex >= count - 1){
				mCurrentFlashMode = mFlashModeList.get(0).flashMode;
				mCurrentModeIndex = 0;
				mCurrentFlash.setImageResource(getStyledIconId(mFlashModeList.get(0).flashIconId));
				mCurrentFlash.setBackgroundResource(mFlashModeList.get(0).flashIconBgId);
				mCurrentFlash.setTag(mFlashModeList.get(0));
			}else{
				mCurrentModeIndex++;
				mCurrentFlashMode = mFlashModeList.get(mCurrentModeIndex).flashMode;
				mCurrentFlash.setImageResource(getStyledIconId(mFlashModeList.get(mCurrentModeIndex).flashIconId));
				mCurrentFlash.setBackgroundResource(mFlashModeList.get(mCurrentModeIndex).flashIconBgId);
				mCurrentFlash.setTag(mFlashModeList.get(mCurrentModeIndex));
			}
			// Runs after the background was set above, so a positive topSpaceHeight always leaves
			// the button with no background.
			if(CameraActivity.topSpaceHeight > 0){
				mCurrentFlash.setBackgroundDrawable(null);
			}
			// The new mode is put in the editor and handed to CameraSettings before the listener
			// is told.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(mPreferencesKey, mCurrentFlashMode);
			CameraSettings.applyPreferencesEditor(editor);
			
			if (mOnPreferenceChangedListener != null) {
				mOnPreferenceChangedListener.onSharedPreferenceChanged();
			}
		}
		
		// Runs even when the list is empty, so the report still reflects device support.
		updateFlashlightInfo();
	}
	
	private View.OnClickListener mCurrentFlashClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tap is ignored only while an animation exists but has not started yet.
			if((mFlashAnimationIn == null ||mFlashAnimationIn.hasStarted()) && (mFlashAnimationOut == null || mFlashAnimationOut.hasStarted())){
				changedCameraFlashMod();
			}
		}
	};
	
	/**
	 * Sets the mode and saves it at once. When the group is showing, it is hidden and the out
	 * animation is loaded on first use; the icon only refreshes when that animation ends, so
	 * nothing refreshes it if the group was already hidden.
	 */
	void changedCameraFlashMod(String flashMod) {
		
		if (mFlashGroup.isShown()) {
			mFlashGroup.setVisibility(View.GONE);
			if (mFlashAnimationOut == null) {
				mFlashAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.zebra_flash_mode_list_out);
				mFlashAnimationOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						updateCameraFlashIcon();
					}
				});
			}
			mFlashGroup.startAnimation(mFlashAnimationOut);
		}
		
		mCurrentFlashMode = flashMod;
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(mPreferencesKey, flashMod);
		CameraSettings.applyPreferencesEditor(editor);
		if (mOnPreferenceChangedListener != null) {
			mOnPreferenceChangedListener.onSharedPreferenceChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with a FlashItem, the mid and right buttons here, change the mode.
		if(v.getTag() != null && v.getTag() instanceof FlashItem){
			changedCameraFlashMod(((FlashItem)v.getTag()).flashMode);
		}
	}
	
	public RotateImageView getCurrentFlash() {
		return mCurrentFlash;
	}
	
	public RotateImageView getMidFlash() {
		return mMidFlash;
	}
	
	public RotateImageView getRightFlash() {
		return mRightFlash;
	}
	
	/**
	 * Modes other than auto, on, torch, red-eye and off leave flashIconId at zero.
	 */
	static class FlashItem {
		int flashIconId; // 闪光灯模式对应的图标id
		String flashMode; // 对应camera中的flashMode字符串
		int flashIconBgId;
		
		FlashItem(String mode) {
			flashMode = mode;
			
			if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode)) {
				flashIconId = R.drawable.zebra_fresh_auto;
				
			} else if (Camera.Parameters.FLASH_MODE_ON.equals(mode)
					|| Camera.Parameters.FLASH_MODE_TORCH.equals(mode)
					|| Camera.Parameters.FLASH_MODE_RED_EYE.equals(mode)) {
				flashIconId = R.drawable.zebra_fresh_open;
				
			} else if (Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
				flashIconId = R.drawable.zebra_fresh_close;
				
			}
			
			// The background is fixed from the statics at build time, so later calls to
			// updateFlashBg change only items built after them.
			flashIconBgId = mHasSwitchBtn ? (morient == 0 ? R.drawable.zebra_left_btn_bg : R.drawable.zebra_top_btn_bg) : (morient == 0 ? R.drawable.zebra_btn_single_bg : R.drawable.zebra_btn_single_bg2);
		}
	}
	
	/**
	 * Reports "1" when no flash is supported or the mode is off, "0" for auto and "2" for on. An
	 * empty, other or failing mode reports "-1".
	 */
	private void updateFlashlightInfo(){
		try{
			//记录闪光灯开关信息
			List<String> flash = Util.getSupportFlashModes(mContext, mParameters);
			if(flash == null || flash.size() == 0){
				//设备不支持闪光灯
				DataReport.getInstance().setFlashlight("1");
			}else{
				//设备支持闪光灯
				if (TextUtils.isEmpty(mCurrentFlashMode)) {
					DataReport.getInstance().setFlashlight("-1");
				} else if (mCurrentFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
					DataReport.getInstance().setFlashlight("0");
				} else if (mCurrentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					DataReport.getInstance().setFlashlight("2");
				} else if (mCurrentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					DataReport.getInstance().setFlashlight("1");
				} else {
					DataReport.getInstance().setFlashlight("-1");
				}
			}
		}catch(Exception e){
			DataReport.getInstance().setFlashlight("-1");
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the configured order and drops names the device does not list. If the configured names
	 * or the supported list are missing, the list stays empty. For example, configured {auto, on,
	 * off} with supported {off, torch} gives [off].
	 */
	private void updateFlashModeList() {
		List<String> flash = Util.getSupportFlashModes(mContext, mParameters);
		
		mFlashModeList.clear();
		if (strflashModeList == null || flash == null) {
			return;
		}
		
		for (int i = 0; i < strflashModeList.length; i++) {
			if (flash.contains(strflashModeList[i])) {
				ZebraLog.w("Zebra", "updateFlashModeList = " + strflashModeList[i]);
				mFlashModeList.add(new FlashItem(strflashModeList[i]));
			}
		}
		
		// The fallback runs only when no configured name matched, adding torch and then red-eye if
		// supported; supported {torch} alone gives [torch].
		if (mFlashModeList.size() <= 0) {
			if (flash.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				ZebraLog.w("Zebra", "updateFlashModeList = " + Camera.Parameters.FLASH_MODE_TORCH);
				mFlashModeList.add(new FlashItem(Camera.Parameters.FLASH_MODE_TORCH));
			}
			
			if (flash.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
				ZebraLog.w("Zebra", "updateFlashModeList = " + Camera.Parameters.FLASH_MODE_RED_EYE);
				mFlashModeList.add(new FlashItem(Camera.Parameters.FLASH_MODE_RED_EYE));
			}
		}
		
	}
}
