/*
 * Holds one process-wide set of per-device camera settings: flags, orientation and rotation
 * values, and size strings, written through setters and read through getters. Most accessors just
 * store and return a field. Some getters also fold in ApiHelper capability flags, so a stored true
 * can read as false (auto focus, blue screen, original camera), or a stored false can read as true
 * (front filter). setDeviceType and setPartMatch also write closeFrontFilter, so the order of
 * those two calls decides its value, and a later setCloseFrontFilter overrides both.
 */
package com.tencent.camera_sdk;

import android.os.Build;

import java.util.Locale;

import com.tencent.gallery.common_sdk.ApiHelper;

public class PhoneProperty {
    private static final String TAG = "PhoneProperty";
    /**
     * Created on the first call to instance(). No method here clears it, so values set once stay
     * for the life of the process.
     */
    private static PhoneProperty phoneProperty = null;
    /**
     * Lowercased with Locale.ROOT so the result does not depend on the device's default locale
     * (for example the Turkish dotless i). These three values are computed once, when the class
     * loads.
     */
    public static final String MODEL = Build.MODEL.toLowerCase(Locale.ROOT);
    public static final String DEVICE = Build.DEVICE.toLowerCase(Locale.ROOT);
    public static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase(Locale.ROOT);

    private boolean showLog = true;
    /**
     * Written only by setDeviceType, which also sets isAdaptive and, for null, forces
     * closeFrontFilter on.
     */
    private String deviceType = null;// 设备型号，匹配的话肯定不为空，
    private boolean isAdaptive = false; // 是否完全适配
    /**
     * isAdaptive() ORs this with partMatch, so a part match alone makes the device count as
     * adaptive even when deviceType is null.
     */
    private boolean partMatch = false; // 该字段表示，适配列表有该设备，可能适配情况为，所有功能适配或部分功能适配
    /**
     * Defaults to true, but isSupportAutoFocus() reports it only when ApiHelper.HAS_CAMERAINFO is
     * also true.
     */
    private boolean supportAutoFocus = true; // 是否支持对焦
    private boolean restrictPreviewData = false; // 是否限制预览数据
    /**
     * Only the stored part of the answer. isCloseFrontFilter() also returns true without
     * CAMERAINFO or when unsupportGLES20 is set.
     */
    private boolean closeFrontFilter = false; // 前置模板
    private boolean delayDisplayGSLView = false; // 进入应用时延迟显示美化面板
    private boolean frontCameraReverseOritationWithFilter = false;
    private boolean zoomSupport = true; // 放大缩小
    private boolean equalPicAndPreviewSize = false; // 前置图片和预览使用同样的分辨率
    private boolean useLargePreviewDiff = false;
    /**
     * Defaults to true, as do zoomSupport, the three sound-control flags, useEpsilon and
     * blueScreen above.
     */
    private boolean clearPreviewCallback = true; // 回调回来时将回调置空
    /**
     * Honoured only where ApiHelper.HAS_SURFACE_TEXTURE is false; see isUseOriginalCamera().
     */
    private boolean useOriginalCamera = false; // 使用最原始的相机配置
    private boolean puzzleSizeAdjust = false; // 拼图调整
    private boolean frontCameraCloseFlash = false; // 前置摄像头闪关灯关闭
    private boolean moto22SupportFrontCamera = false; // 摩托罗拉2.2支持前置
    /**
     * Holds the passed value ANDed with !HAS_CAMERAINFO at set time, so on devices with CAMERAINFO
     * it stays false whatever is passed.
     */
    private boolean frontCameraAdjust_me860_22 = false; // 摩托罗拉me860_2.2前置调整
    private boolean useSystemControl = true; // 使用系统声音控制
    private boolean useMediaControl = true; // 使用多媒体声音控制
    private boolean useRingControl = true; // 使用闹铃声音控制
    private boolean useEpsilon = true; // 使用Epsilon程序
    private boolean frontCameraPreviewRotate90 = false; // 前置摄像头定是垂直的
    private boolean gpuWorkaroundForTU880 = false; // 专为中兴TU880定制
    /**
     * isBlueScreen() reports this only together with HAS_SURFACE_TEXTURE, so a device without
     * SurfaceTexture reads false even at this default.
     */
    private boolean blueScreen = true;
    private boolean useCPUDecodeYUV = false;
    private boolean frontCameraEnabled = true;
    /**
     * Null until setFrontpreviewsize is called. Readers of getFrontPreviewSize() must handle null,
     * and nothing here checks the string's format.
     */
    private String frontPreviewSize = null; // 使用前置的预览大小
    private boolean smallPicture = false;
    private boolean enabledTouchPictureTips = true;
    /**
     * Plain ints with no range check. Whatever the setters receive is returned unchanged.
     */
    private int previewOrientation23 = 0; // 预览方向
    private int frontPreviewOrientation23 = 0; // 前置预览方向

    /**
     * Sixteen rotation values, keyed by camera (back or front), API group (40 or 23) and a 0, 90,
     * 180 or 270 angle. All default to 0. Unlike the adjustOrientation set, they have no combined
     * lookup, so a reader calls the getter that matches the angle.
     */
    private int backPhotoRotateDegree_40_0 = 0; // 4.0以上
    private int backPhotoRotateDegree_40_90 = 0;
    private int backPhotoRotateDegree_40_180 = 0;
    private int backPhotoRotateDegree_40_270 = 0;
    private int frontPhotoRotateDegree_40_0 = 0;// 4.0以上前置旋转角度
    private int frontPhotoRotateDegree_40_90 = 0;
    private int frontPhotoRotateDegree_40_180 = 0;
    private int frontPhotoRotateDegree_40_270 = 0;

    private int backPhotoRotateDegree_23_0 = 0; // 2.3
    private int backPhotoRotateDegree_23_90 = 0;
    private int backPhotoRotateDegree_23_180 = 0;
    private int backPhotoRotateDegree_23_270 = 0;
    private int frontPhotoRotateDegree_23_0 = 0;// 2.3前置旋转角度
    private int frontPhotoRotateDegree_23_90 = 0;
    private int frontPhotoRotateDegree_23_180 = 0;
    private int frontPhotoRotateDegree_23_270 = 0;

    private boolean notUseSurfaceTexture = false;
    private boolean closeAutoFocusBeforeRelease = false;
    private boolean cancelAutoFocusAfterTaptoFocus = true;
    private boolean highCapabilityGPU = true;
    /**
     * Null until setIgnorePicSize is called. It is returned exactly as given, with no parsing
     * here.
     */
    private String ignorePicSize = null;
    private boolean useCopySurfaceTexture = true;
    private boolean noFrontCamera = false;
    private boolean forceAreaFocus = false;

    /**
     * Read through getAdjustOrientation(), which maps a requested angle of 0, 90, 180 or 270 to
     * one of these four. All default to 0.
     */
    private int adjustOrientation_0 = 0;
    private int adjustOrientation_90 = 0;
    private int adjustOrientation_180 = 0;
    private int adjustOrientation_270 = 0;

    /**
     * Defaults to true and changes only through setFrontNeedFlip.
     */
    private boolean frontNeedFlip = true;

    // s3 手动对焦
    private boolean s3Focus = false;

	/**
	 * When set, this also forces isCloseFrontFilter() to true, besides being read through its own
	 * getter.
	 */
	private boolean unsupportGLES20 = false;
	
    /**
     * A plain flag; unlike unsupportGLES20, it has no effect on isCloseFrontFilter().
     */
    private boolean useCpuAddFrame = false;
    
	// 需要重新对声音进行设置
	private boolean needResetSound = false;
	/**
	 * startPreviewSync and disenableCancelAutoFocus default to false and are read only through
	 * their own getters.
	 */
	private boolean startPreviewSync = false;
	
	private boolean disenableCancelAutoFocus = false;

    /* 内部使用 */
    private PhoneProperty() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * every reader and writer sees one set of values.
     */
    public static PhoneProperty instance() {
        if (phoneProperty == null) {
            phoneProperty = new PhoneProperty();
        }
        return phoneProperty;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * A null type marks the device as not adaptive and closes the front filter. A non-null type
     * marks it adaptive but leaves closeFrontFilter as it was. Example: setDeviceType(null) then
     * setPartMatch(true) ends with closeFrontFilter false, while the reverse order ends with it
     * true.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        if (deviceType == null) {
            isAdaptive = false;
            closeFrontFilter = true;
        } else {
            isAdaptive = true;
        }
    }

    /**
     * True when either a full type match or a part match was recorded. For example, partMatch true
     * with deviceType null still gives true.
     */
    public boolean isAdaptive() {
        return isAdaptive || partMatch;
    }

    public boolean isRestrictPreviewData() {
        return restrictPreviewData;
    }

    public void setRestrictPreviewData(boolean restrictPreviewData) {
        this.restrictPreviewData = restrictPreviewData;
    }

    public boolean isSupportAutoFocus() {
        // A device configured with auto focus still reads false when HAS_CAMERAINFO is false.
        return supportAutoFocus && ApiHelper.HAS_CAMERAINFO;
    }

    public void setSupportAutoFocus(boolean supportAutoFocus) {
        this.supportAutoFocus = supportAutoFocus;
    }

    public boolean isCloseFrontFilter() {
        // True if any of three things holds: the stored flag, missing CAMERAINFO support, or
        // unsupportGLES20. So setCloseFrontFilter(false) alone does not reopen the filter on such
        // devices.
        return closeFrontFilter || !ApiHelper.HAS_CAMERAINFO
				|| unsupportGLES20;
    }

    public void setCloseFrontFilter(boolean closeFrontFilter) {
        this.closeFrontFilter = closeFrontFilter;
    }

    public boolean isUseCpuAddFrame() {
        return useCpuAddFrame;
    }

    public void setUseCpuAddFrame(boolean useCpuAddFrame) {
        this.useCpuAddFrame = useCpuAddFrame;
    }

    public boolean isDelayDisplayGSLView() {
        return delayDisplayGSLView;
    }

    public void setDelayDisplayGSLView(boolean delayDisplayGSLView) {
        this.delayDisplayGSLView = delayDisplayGSLView;
    }

    public boolean isFrontCameraReverseOritationWithFilter() {
        return frontCameraReverseOritationWithFilter;
    }

    public void setFrontCameraReverseOritationWithFilter(
            boolean frontCameraReverseOritationWithFilter) {
        this.frontCameraReverseOritationWithFilter = frontCameraReverseOritationWithFilter;
    }

    public boolean isZoomSupport() {
        return zoomSupport;
    }

    public void setZoomSupport(boolean zoomSupport) {
        this.zoomSupport = zoomSupport;
    }

    public boolean isEqualPicAndPreviewSize() {
        return equalPicAndPreviewSize;
    }

    public void setEqualPicAndPreviewSize(boolean equalPicAndPreviewSize) {
        this.equalPicAndPreviewSize = equalPicAndPreviewSize;
    }

    public boolean isUseLargePreviewDiff() {
        return useLargePreviewDiff;
    }

    public void setUseLargePreviewDiff(boolean useLargePreviewDiff) {
        this.useLargePreviewDiff = useLargePreviewDiff;
    }

    public boolean isClearPreviewCallback() {
        return clearPreviewCallback;
    }

    public void setClearPreviewCallback(boolean clearPreviewCallback) {
        this.clearPreviewCallback = clearPreviewCallback;
    }

    public boolean isUseOriginalCamera() {
        // With HAS_SURFACE_TEXTURE true this returns false, even after setUseOriginalCamera(true).
        return useOriginalCamera && !ApiHelper.HAS_SURFACE_TEXTURE;
    }

    public void setUseOriginalCamera(boolean useOriginalCamera) {
        this.useOriginalCamera = useOriginalCamera;
    }

    public boolean isPuzzleSizeAdjust() {
        return puzzleSizeAdjust;
    }

    public void setPuzzleSizeAdjust(boolean puzzleSizeAdjust) {
        this.puzzleSizeAdjust = puzzleSizeAdjust;
    }

    public boolean isFrontCameraCloseFlash() {
        return frontCameraCloseFlash;
    }

    public void setFrontCameraCloseFlash(boolean frontCameraCloseFlash) {
        this.frontCameraCloseFlash = frontCameraCloseFlash;
    }

    public boolean isMoto22SupportFrontCamera() {
        return moto22SupportFrontCamera;
    }

    public void setMoto22SupportFrontCamera(boolean moto22SupportFrontCamera) {
        this.moto22SupportFrontCamera = moto22SupportFrontCamera;
    }

    public boolean isFrontCameraAdjust_me860_22() {
        return frontCameraAdjust_me860_22;
    }

    public void setFrontCameraAdjust_me860_22(boolean frontCameraAdjust_me860_22) {
        // The API check runs here, at set time, not in the getter. Passing true gives true only
        // when HAS_CAMERAINFO is false.
        this.frontCameraAdjust_me860_22 = frontCameraAdjust_me860_22 && !ApiHelper.HAS_CAMERAINFO;
    }

    /**
     * Returns the same field as getPartMatch().
     */
    public boolean isPartMatch() {
        return partMatch;
    }

    /**
     * The system, media and ring control flags are set independently; no setter here keeps them
     * consistent with each other.
     */
    public void setUseSystemControl(boolean useSystemConrol) {
        this.useSystemControl = useSystemConrol;
    }

    public void setUseMediaControl(boolean useMediaControl) {
        this.useMediaControl = useMediaControl;
    }

    public void setUseRingControl(boolean useRingControl) {
        this.useRingControl = useRingControl;
    }

    public boolean isUseSystemControl() {
        return useSystemControl;
    }

    public boolean isUseMediaControl() {
        return useMediaControl;
    }

    public boolean isUseRingControl() {
        return useRingControl;
    }

    public boolean isUseEpsilon() {
        return useEpsilon;
    }

    public void setUseEpsilon(boolean useEpsilon) {
        this.useEpsilon = useEpsilon;
    }

    public void setPreviewOrientation23(int previewOrientation23) {
        this.previewOrientation23 = previewOrientation23;
    }

    public int getPreviewOrientation23() {
        return previewOrientation23;
    }

    public void setFrontPreviewOrientation23(int frontOrientation23) {
        this.frontPreviewOrientation23 = frontOrientation23;
    }

    public int getFrontPreviewOrientation23() {
        return frontPreviewOrientation23;
    }

    public boolean isFrontCameraPreviewRotate90() {
        return frontCameraPreviewRotate90;
    }

    public void setFrontCameraPreviewRotate90(boolean frontCameraPreviewRotate90) {
        this.frontCameraPreviewRotate90 = frontCameraPreviewRotate90;
    }

    public boolean isGpuWorkaroundForTU880() {
        return gpuWorkaroundForTU880;
    }

    public void setGpuWorkaroundForTU880(boolean gpuWorkaroundForTU880) {
        this.gpuWorkaroundForTU880 = gpuWorkaroundForTU880;
    }

    public boolean isBlueScreen() {
        // A stored true still reads false without SurfaceTexture support.
        return blueScreen && ApiHelper.HAS_SURFACE_TEXTURE;
    }

    public void setBlueScreen(boolean blueScreen) {
        this.blueScreen = blueScreen;
    }

    public boolean isUseCPUDecodeYUV() {
        return useCPUDecodeYUV;
    }

    public void setUseCPUDecodeYUV(boolean useCPUDecodeYUV) {
        this.useCPUDecodeYUV = useCPUDecodeYUV;
    }

    public boolean isFrontCameraEnabled() {
        return frontCameraEnabled;
    }

    /**
     * Kept apart from noFrontCamera and moto22SupportFrontCamera. No accessor here keeps them in
     * step, so frontCameraEnabled and noFrontCamera can both be true at once.
     */
    public void setFrontCameraEnabled(boolean enabled) {
        this.frontCameraEnabled = enabled;
    }

    public void setSmallPicture(boolean bUse) {
        this.smallPicture = bUse;
    }

    public boolean isUseSmallPicture() {
        return smallPicture;
    }

    public void setPartMatch(boolean partMatchValue) {
        this.partMatch = partMatchValue;
        // Clears closeFrontFilter on every call, even when partMatchValue is false. This undoes
        // the true that setDeviceType(null) sets.
        this.closeFrontFilter = false;
    }

    public boolean getPartMatch() {
        return partMatch;
    }

    /**
     * Stores the string unchanged, null included.
     */
    public void setFrontpreviewsize(String frontPreviewSize) {
        this.frontPreviewSize = frontPreviewSize;
    }

    public String getFrontPreviewSize() {
        return this.frontPreviewSize;
    }

    public boolean isEnabledTouchPictureTips() {
        return enabledTouchPictureTips;
    }

    public void setEnabledTouchPictureTips(boolean enabledTouchPictureTips) {
        this.enabledTouchPictureTips = enabledTouchPictureTips;
    }

    public boolean isNotUseSurfaceTexture() {
        return notUseSurfaceTexture;
    }

    public void setNotUseSurfaceTexture(boolean notUseSurfaceTexture) {
        this.notUseSurfaceTexture = notUseSurfaceTexture;
    }

    /**
     * The rotation setters and getters just store and return the int. Nothing normalises the value
     * to 0..359, so 450 is returned as 450.
     */
    public void setBackPhotoRotateDegree_40_0(int backPhotoRotateDegree_40_0) {
        this.backPhotoRotateDegree_40_0 = backPhotoRotateDegree_40_0;
    }

    public int getBackPhotoRotateDegree_40_0() {
        return backPhotoRotateDegree_40_0;
    }

    public void setBackPhotoRotateDegree_40_90(int backPhotoRotateDegree_40_90) {
        this.backPhotoRotateDegree_40_90 = backPhotoRotateDegree_40_90;
    }

    public int getBackPhotoRotateDegree_40_90() {
        return backPhotoRotateDegree_40_90;
    }

    public void setBackPhotoRotateDegree_40_180(int backPhotoRotateDegree_40_180) {
        this.backPhotoRotateDegree_40_180 = backPhotoRotateDegree_40_180;
    }

    public int getBackPhotoRotateDegree_40_180() {
        return backPhotoRotateDegree_40_180;
    }

    public void setBackPhotoRotateDegree_40_270(int backPhotoRotateDegree_40_270) {
        this.backPhotoRotateDegree_40_270 = backPhotoRotateDegree_40_270;
    }

    public int getBackPhotoRotateDegree_40_270() {
        return backPhotoRotateDegree_40_270;
    }

    public void setFrontPhotoRotateDegree_40_0(int frontPhotoRotateDegree_40_0) {
        this.frontPhotoRotateDegree_40_0 = frontPhotoRotateDegree_40_0;
    }

    public int getFrontPhotoRotateDegree_40_0() {
        return frontPhotoRotateDegree_40_0;
    }

    public void setFrontPhotoRotateDegree_40_90(int frontPhotoRotateDegree_40_90) {
        this.frontPhotoRotateDegree_40_90 = frontPhotoRotateDegree_40_90;
    }

    public int getFrontPhotoRotateDegree_40_90() {
        return frontPhotoRotateDegree_40_90;
    }

    public void setFrontPhotoRotateDegree_40_180(int frontPhotoRotateDegree_40_180) {
        this.frontPhotoRotateDegree_40_180 = frontPhotoRotateDegree_40_180;
    }

    public int getFrontPhotoRotateDegree_40_180() {
        return frontPhotoRotateDegree_40_180;
    }

    public void setFrontPhotoRotateDegree_40_270(int frontPhotoRotateDegree_40_270) {
        this.frontPhotoRotateDegree_40_270 = frontPhotoRotateDegree_40_270;
    }

    public int getFrontPhotoRotateDegree_40_270() {
        return frontPhotoRotateDegree_40_270;
    }

    public void setBackPhotoRotateDegree_23_0(int backPhotoRotateDegree_23_0) {
        this.backPhotoRotateDegree_23_0 = backPhotoRotateDegree_23_0;
    }

    public int getBackPhotoRotateDegree_23_0() {
        return backPhotoRotateDegree_23_0;
    }

    public void setBackPhotoRotateDegree_23_90(int backPhotoRotateDegree_23_90) {
        this.backPhotoRotateDegree_23_90 = backPhotoRotateDegree_23_90;
    }

    public int getBackPhotoRotateDegree_23_90() {
        return backPhotoRotateDegree_23_90;
    }

    public void setBackPhotoRotateDegree_23_180(int backPhotoRotateDegree_23_180) {
        this.backPhotoRotateDegree_23_180 = backPhotoRotateDegree_23_180;
    }

    public int getBackPhotoRotateDegree_23_180() {
        return backPhotoRotateDegree_23_180;
    }

    public void setBackPhotoRotateDegree_23_270(int backPhotoRotateDegree_23_270) {
        this.backPhotoRotateDegree_23_270 = backPhotoRotateDegree_23_270;
    }

    public int getBackPhotoRotateDegree_23_270() {
        return backPhotoRotateDegree_23_270;
    }

    public void setFrontPhotoRotateDegree_23_0(int frontPhotoRotateDegree_23_0) {
        this.frontPhotoRotateDegree_23_0 = frontPhotoRotateDegree_23_0;
    }

    public int getFrontPhotoRotateDegree_23_0() {
        return frontPhotoRotateDegree_23_0;
    }

    public void setFrontPhotoRotateDegree_23_90(int frontPhotoRotateDegree_23_90) {
        this.frontPhotoRotateDegree_23_90 = frontPhotoRotateDegree_23_90;
    }

    public int getFrontPhotoRotateDegree_23_90() {
        return frontPhotoRotateDegree_23_90;
    }

    public void setFrontPhotoRotateDegree_23_180(int frontPhotoRotateDegree_23_180) {
        this.frontPhotoRotateDegree_23_180 = frontPhotoRotateDegree_23_180;
    }

    public int getFrontPhotoRotateDegree_23_180() {
        return frontPhotoRotateDegree_23_180;
    }

    public void setFrontPhotoRotateDegree_23_270(int frontPhotoRotateDegree_23_270) {
        this.frontPhotoRotateDegree_23_270 = frontPhotoRotateDegree_23_270;
    }

    public int getFrontPhotoRotateDegree_23_270() {
        return frontPhotoRotateDegree_23_270;
    }

    public boolean isCloseAutoFocusBeforeRelease() {
        return closeAutoFocusBeforeRelease;
    }

    public void setCloseAutoFocusBeforeRelease(boolean closeAutoFocusBeforeRelease) {
        this.closeAutoFocusBeforeRelease = closeAutoFocusBeforeRelease;
    }

    public boolean isCancelAutoFocusAfterTaptoFocus() {
        return cancelAutoFocusAfterTaptoFocus;
    }

    /**
     * Independent of disenableCancelAutoFocus. The two are separate fields, this one defaults to
     * true, and neither setter touches the other.
     */
    public void setCancelAutoFocusAfterTaptoFocus(
            boolean cancelAutoFocusAfterTaptoFocus) {
        this.cancelAutoFocusAfterTaptoFocus = cancelAutoFocusAfterTaptoFocus;
    }

    public boolean isHighCapabilityGPU() {
        return highCapabilityGPU;
    }

    /**
     * Defaults to true, as does useCopySurfaceTexture. Both change only through their own setters.
     */
    public void setHighCapabilityGPU(boolean highCapabilityGPU) {
        this.highCapabilityGPU = highCapabilityGPU;
    }

    public boolean isUseCopySurfaceTexture() {
        return useCopySurfaceTexture;
    }

    public void setUseCopySurfaceTexture(boolean useCopySurfaceTexture) {
        this.useCopySurfaceTexture = useCopySurfaceTexture;
    }

    public void setIgnorePicSize(String ignorePicSize) {
        this.ignorePicSize = ignorePicSize;
    }

    public String getIgnorePicSize() {
        return ignorePicSize;
    }

    public boolean isNoFrontCamera() {
        return noFrontCamera;
    }

    public void setNoFrontCamera(boolean noFrontCamera) {
        this.noFrontCamera = noFrontCamera;
    }

    public boolean isForceAreaFocus() {
        return forceAreaFocus;
    }

    public void setForceAreaFocus(boolean forceAreaFocus) {
        this.forceAreaFocus = forceAreaFocus;
    }

    /**
     * Angles other than the four listed fall through the switch and return 0. For example, 90
     * returns adjustOrientation_90, while 45 or -90 returns 0 even if all four fields are set.
     */
    public int getAdjustOrientation(int requestOritation) {
        int resultOritation = 0;
        switch (requestOritation) {
        case 0:
            resultOritation = adjustOrientation_0;
            break;
        case 90:
            resultOritation = adjustOrientation_90;
            break;
        case 180:
            resultOritation = adjustOrientation_180;
            break;
        case 270:
            resultOritation = adjustOrientation_270;
            break;
        }
        return resultOritation;
    }

    /**
     * No check that the value is a multiple of 90. getAdjustOrientation returns whatever was
     * stored here for a request of 0.
     */
    public void setAdjustOrientation_0(int adjustOrientation_0) {
        this.adjustOrientation_0 = adjustOrientation_0;
    }

    public void setAdjustOrientation_90(int adjustOrientation_90) {
        this.adjustOrientation_90 = adjustOrientation_90;
    }

    public void setAdjustOrientation_180(int adjustOrientation_180) {
        this.adjustOrientation_180 = adjustOrientation_180;
    }

    public void setAdjustOrientation_270(int adjustOrientation_270) {
        this.adjustOrientation_270 = adjustOrientation_270;
    }

    public void setFrontNeedFlip(boolean frontNeedFlip) {
        this.frontNeedFlip = frontNeedFlip;
    }

    public boolean getFrontNeedFlip() {
        return frontNeedFlip;
    }

    public boolean isS3Focus() {
        return s3Focus;
    }

    public void setS3Focus(boolean s3Focus) {
        this.s3Focus = s3Focus;
    }
    
	/**
	 * Returns the raw flag. isCloseFrontFilter() is the getter that combines it with the other
	 * front-filter conditions.
	 */
	public boolean isUnsupportGlES20() {
		return unsupportGLES20;
	}

	public void setUnsupportGLES20(boolean unsupportGLES20) {
		this.unsupportGLES20 = unsupportGLES20;
	}
	
	// 需要重新对声音进行设置
	public boolean isNeedResetSound() {
        return needResetSound;
    }

    /**
     * A plain flag that defaults to false and does not affect any other field.
     */
    public void setNeedResetSound(boolean needResetSound) {
        this.needResetSound = needResetSound;
    }
    
    public boolean isStartPreviewSync() {
        return startPreviewSync;
    }

    public void setStartPreviewSync(boolean startSync) {
        this.startPreviewSync = startSync;
    }
    
    public boolean isDisenableCancelAutoFocus() {
        return disenableCancelAutoFocus;
    }
    
    /**
     * Stored and returned unchanged, with no ApiHelper check in its getter, unlike the auto-focus
     * support flag.
     */
    public void setDisenableCancelAutoFocus(boolean disenableCancelAutoFocus) {
        this.disenableCancelAutoFocus = disenableCancelAutoFocus;
    }

}
