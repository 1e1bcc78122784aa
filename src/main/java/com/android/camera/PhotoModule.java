/*
 * Drives one camera for capture. A background start-up thread opens the device, builds
 * Camera.Parameters from preferences and device properties, and starts the preview. MainHandler
 * then turns that progress, camera errors, focus results and saved pictures into steps on the
 * handler's thread. mCameraState (PREVIEW_STOPPED, IDLE, FOCUSING, SNAPSHOT_IN_PROGRESS,
 * SWITCHING_CAMERA) decides which shutter, tap, focus and switch requests are accepted, and
 * parameter changes made while busy wait in mUpdateSet. Pictures go back to a capture intent
 * through doAttach, or are queued as bitmaps on the ImageSaver thread, while ImageNamer reserves
 * media rows on its own thread. Subclasses supply the layout and the preview render through the
 * abstract hooks.
 */
package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.PreviewSurfaceView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.micro.filter.BaseFilterTool;
import com.micro.filter.FilterManager;
import com.micro.filter.GLSLRender;
import com.tencent.camera.BottomBarWrap;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.Setting;
import com.tencent.camera.SlideHelper;
import com.tencent.camera.SoundUtil;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.CommonUtils;
import com.tencent.common.Exif;
import com.tencent.common_sdk.BitmapUtils;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebraqzonesdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * One object receives focus, preference, location, layout, shutter, surface, progress-bar, slide,
 * gesture, render, preview-start and sensor callbacks. CameraStartUpThread and ImageSaver also
 * reach its fields from their own threads. This is why mCameraSurfaceHolder is volatile and why
 * mSaveUri is written under the PhotoModule lock.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class PhotoModule
        implements CameraModule,
        FocusOverlayManager.Listener,
        CameraPreference.OnPreferenceChangedListener,
        LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        RoundProgressBar.Callback, View.OnClickListener, SlideHelper.Callback, PreviewGestures.Listener, PhotoModuleRender.PhotoModuleRenderListener, CameraManager.StartPreviewCallback, SensorEventListener {

    private static final String TAG = "TencentModule";
    /**
     * init sets this to false. As a result, updateCameraParametersPreference resets the GL screen
     * aspect ratio only when ApiHelper.HAS_SURFACE_TEXTURE holds.
     */
    protected boolean mUseFilter = true;
    // Camera states.
    protected static final int PREVIEW_STOPPED = 0;
    /**
     * IDLE is the only state that makes setCameraState re-enable gestures. isCameraIdle also
     * accepts other states once the focus manager reports a completed focus.
     */
    private static final int IDLE = 1; // preview is active
    protected static final int FOCUSING = 2;
    public static final int SNAPSHOT_IN_PROGRESS = 3;
    public static final int SWITCHING_CAMERA = 4;
    // Message codes.
    private static final int SETUP_PREVIEW = 1;
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 3;
    private static final int CHECK_DISPLAY_ROTATION = 5;
    private static final int SHOW_TAP_TO_FOCUS_TOAST = 6;
    private static final int SWITCH_CAMERA = 7;
    private static final int SWITCH_CAMERA_START_ANIMATION = 8;
    private static final int CHECK_FILTERLIST_SHOW = 17;
    public static final int UPDATE_BACK_PHOTO_DIRECTION = 18;
    public static final int FRONT_PREVIEW_DIRECTION = 22;
    public static final int BACK_PREVIEW_DIRECTION = 23;
    /**
     * AutoFocusCallback posts this when a focus finishes in under 500 ms, so the result is applied
     * 1500 ms later. arg1 carries the focused flag as 1 or 0.
     */
    public static final int DELAY_ONAUTOFOCUS = 28;
    public static final int START_AUTO_FOCUS = 29;
    public static final int SHOW_RESET_ALERT_DIALOG = 16;
    public static final int RESTART_CAMERA = 15;
    /**
     * Handled by opening the preview activity with mSaveUri. It is sent after the JPEG callback
     * stores its bytes and after ImageSaver writes a picture.
     */
    private static final int CAMERA_SDK_SEND_URI_TO_CALLER = 30;
    /**
     * Each of these three codes finishes the activity, with result codes 10004, 10008 and 10019
     * respectively.
     */
    private static final int CAMERA_SDK_ERROR = 31;
    private static final int CAMERA_SDK_CREATE_PHOTO_FAIL = 32;
    private static final int CAMERA_SDK_ERROR_DOUBLE_OPEN = 33;

    /**
     * Passed to CameraHolder.keep in onPauseAfterSuper, for a secure camera on its first start
     * after the screen turns on.
     */
    private static final int KEEP_CAMERA_TIMEOUT = 1000; // ms
    /**
     * How long keepScreenOnAwhile holds FLAG_KEEP_SCREEN_ON before CLEAR_SCREEN_DELAY clears it;
     * 120000 ms is two minutes.
     */
    private static final int SCREEN_DELAY = 120000; // ms
    /**
     * Request codes matched in onActivityResult. The crop result also deletes the temporary crop
     * file.
     */
    private static final int REQUEST_CROP = 1000;
    private static final int REQUEST_PHOTO_EDITOR = 2000;
    /**
     * These share the MainHandler switch with the codes above, so a new message code must not
     * reuse any value in either group. The UPDATE_PARAM_* values below are a separate bit space.
     */
    private static final int CAMERA_DISABLED = 12;
    private static final int CAMERA_OPEN_DONE = 9;
    private static final int START_PREVIEW_DONE = 10;
    private static final int OPEN_CAMERA_FAIL = 11;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
    private static final int CAMERA_SNAPPING = 13;
    private static final int CAMERA_SNAPSHOP = 14;
    /**
     * Bit flags OR-ed into an update set. UPDATE_PARAM_ALL is -1, so every bit is set and
     * setCameraParameters runs all three groups. For example, UPDATE_PARAM_ZOOM |
     * UPDATE_PARAM_PREFERENCE is 6, which skips only the initialize group.
     */
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    protected static final int UPDATE_PARAM_ALL = -1;
    private static final String EXTRA_QUICK_CAPTURE =
            "android.intent.extra.quickCapture";
    /**
     * Name of the private app file that doAttach writes when the caller gave no output URI.
     * onActivityResult deletes it after a crop result.
     */
    private static final String sTempCropFilename = "crop-temp";
    public static final int SHOW_CENTER_FOCUS_UI = 27;
    public static final int NOTIFY_PARAM_SET = 26;
    public static final int FINISHED_PHOTO_DIRECTION = 21;
    /**
     * Upper bound on frames per burst: snapShot stops requesting frames once mSnapCount reaches
     * this value.
     */
    static int SNAP_COUNT = 50;
    /**
     * Set in init from the intent action. When true, the JPEG callback returns the picture to the
     * caller through doAttach instead of the preview flow, and Back cancels.
     */
    boolean mIsImageCaptureIntent;
    /**
     * Set when a burst frame is requested and cleared when the shutter is released. While it is
     * set, onShutterButtonClick ignores clicks.
     */
    boolean mSnapped = false;
    /**
     * Computed in capture from mCameraId and the frozen orientation, then passed to ImageNamer,
     * which swaps width and height when it is 90 or 270.
     */
    private int mJpegRotation;
    private View mBlocker;
    /**
     * Capture timings in milliseconds, derived from System.currentTimeMillis stamps taken in the
     * picture callbacks; they are only logged.
     */
    public long mAutoFocusTime;
    public long mCaptureStartTime;
    public long mShutterLag;
    public long mShutterToPictureDisplayedTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;
    protected boolean mFirstTimeInitialized;
    protected boolean mContinousFocusSupported;
    /**
     * Degrees recorded by rotateCamera from GlobalConfig each time switchCamera runs.
     */
    int mAddDisplayOrientation;
    String mTransaction;
    /**
     * Read by initializeCapabilities after every camera open. The capability flags and the
     * FocusOverlayManager are built from it.
     */
    Camera.Parameters mInitialParams;
    private PhotoModuleViewManager mViewManager;
    boolean mIsFromWX = false;
    /**
     * Acquired once in keepMediaProviderInstance and released in onStop; a null value means it
     * must be acquired again.
     */
    private ContentProviderClient mMediaProviderClient;
    private ContentResolver mContentResolver;
    private boolean mStartLongSnap = false;
    /**
     * -1 means no switch is pending. onCameraPickerClicked refuses a new request until
     * switchCamera consumes the id or onPauseAfterSuper resets it.
     */
    protected int mPendingSwitchCameraId = -1;
    int mCameraId;
    /**
     * mOrientation is the last known rounded device orientation in degrees. mOrientationBackup
     * freezes it at capture for the JPEG callback. mOrientationCompensation adds the display
     * rotation and is kept only to detect changes.
     */
    private int mOrientation = 0;
    private int mOrientationBackup = 0;
    private int mOrientationCompensation = 0;
    private ImageSaver mImageSaver;
    private ImageNamer mImageNamer;
    private List<Integer> mZoomRatios;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mAeLockSupported;
    private boolean mAwbLockSupported;
    private long mOnResumeTime;
    /**
     * Screen area in which a tap may start focusing. It is recomputed on the next tap after
     * onSizeChanged sets mRefreshFocusRect.
     */
    Rect mCanFoucsRect = new Rect();
    boolean mRefreshFocusRect = true;
    /**
     * When both flags are true, setupPreview keeps the touch focus and the preference update
     * forces FOCUS_MODE_AUTO. mIsAfterTakePicture is set by the JPEG callback.
     */
    boolean mIsS3FocusMode = false;
    boolean mIsAfterTakePicture = false;
    /**
     * Set by setLongPressedCancelled, so the tap that ends a cancelled long press is consumed
     * instead of starting touch focus.
     */
    private boolean mLongPressedCanceled;
    RenderOverlay mRenderOverlay;
    private Toast mNotSelectableToast;
    private String mSceneMode;
    /**
     * mPicWidth and mPicHeight come from the PicWidth and PicHeight intent extras. mPicRatio stays
     * 0 unless both are nonzero, and ImageSaver resizes pictures only when it is nonzero.
     */
    private String mCropValue;
    private int mPicHeight;
    private int mPicWidth;
    private float mPicRatio;
    /**
     * Counts camera error callbacks. It is reset in onResumeAfterSuper, in onCameraPickerClicked
     * and when a JPEG arrives.
     */
    int mErrorCount = 0;
    /**
     * The first two ordinary errors reopen the camera through switchCamera, which reopens the same
     * mCameraId when no switch is pending. A third error, or a server-died error at any count,
     * finishes the activity. Example: errors 1 and 2 each reopen the camera, and error 3 makes
     * mErrorCount 3, which is above 2, so CAMERA_SDK_ERROR is sent.
     */
    Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
        public void onError(int error, android.hardware.Camera ccamera) {
            ZebraLog.e(TAG, "Got camera error callback. error=" + error);
            mErrorCount++;
            if (mErrorCount > 2 || (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED)) {
                mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
            } else {
                switchCamera();
            }
        }
    };
    PreviewGestures mGestures;
    private int mLastRotation;
    private int mZoomValue; // The current zoom index.
    int mTmpRotation = 0;
    private int mZoomMax;
    private ZoomRenderer mZoomRenderer;
    /**
     * Output destination. It holds the caller's EXTRA_OUTPUT or a row inserted by
     * setupCaptureParams, the temporary file URI from doAttach, or the URI ImageSaver stored. The
     * saver thread writes it under the PhotoModule lock.
     */
    private Uri mSaveUri;
    private byte[] mJpegImageData;
    private boolean mOpenCameraFail;
    private boolean mCameraDisabled;
    private boolean mUpdatePhotoDirection = false;
    /**
     * True between the startPreviewEnd callback and the next stopPreview. deviceBecomeStable
     * refocuses only while it is true.
     */
    public boolean mIsStartPreviewEnd = false ;
    /**
     * The first preview start delays the non-continuous auto focus by 3000 ms; later starts use
     * 2000 ms.
     */
    public boolean mIsFisrtStartCamera = true;
    /**
     * Accumulated UPDATE_PARAM_* bits that are waiting for the camera to become idle.
     */
    private int mUpdateSet = 0;
    private boolean mQuickCapture;
    private long mFocusStartTime;
    private long mJpegPictureCallbackTime;
    private long mRawPictureCallbackTime;
    private long mPostViewPictureCallbackTime;
    private long mShutterCallbackTime;
    protected PreviewFrameLayout mPreviewFrameLayout;
    private FocusRenderer mFocusRenderer;
    private boolean mDeviceStable = true;
    private ShutterButton mShutterButton;
    /**
     * Holds one of the state constants. In this class it changes only through setCameraState.
     */
    public int mCameraState;
    /**
     * Set when the shutter is clicked while a focus-then-snap or a snapshot is running. While it
     * is set, startPreview leaves the continuous focus and the AE/AWB lock untouched.
     */
    private boolean mSnapshotOnIdle = false;

    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Typed as Object so the class does not depend on the callback type. The constructor creates
     * it only when ApiHelper reports auto-focus-move support.
     */
    private Object mAutoFocusMoveCallback = null;
    /**
     * Created with the constructing thread's looper, so messages sent from the start-up and saver
     * threads are handled on that thread.
     */
    public final Handler mHandler = new MainHandler();
    /**
     * Opened at the end of init. CameraStartUpThread blocks on it after opening the device, so
     * capability and focus-manager setup waits until the preview layout and view manager exist.
     */
    ConditionVariable mStartPreviewPrerequisiteReady = new ConditionVariable();

    View mRootView;
    BaseFilterTool mCurrentFilter;
    /**
     * True from onPauseBeforeSuper until onResumeBeforeSuper. The picture, focus and zoom
     * callbacks return early while it is set.
     */
    boolean mPaused = false;
    @SuppressLint("InlinedApi")
    static String[] FLASH_MODE_LIST = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};
    CameraManager.CameraProxy mCameraDevice;
    CameraActivity mActivity;
    ComboPreferences mPreferences;
    CameraStartUpThread mCameraStartUpThread;
    PreviewSurfaceView mPreviewSurfaceView;
    PhotoModuleRender mPhotoModuleRender;
    int mScreenWidth;
    int mScreenHeight;
    int mPreviewWidth;
    int mPreviewHeight;
    int mCameraDisplayOrientation;
    Camera.Parameters mParameters;
    /**
     * Written on the main thread by the surface callbacks and read when the preview display is
     * attached. It is null after the surface is destroyed.
     */
    volatile SurfaceHolder mCameraSurfaceHolder;
    int mDisplayOrientation;
    private int mDisplayRotation;
    /**
     * Both offsets are reset to 0 in updateCameraParametersPreference and passed to
     * FocusOverlayManager with every tap.
     */
    int mOffsetY;
    int mOffsetX; // 相机预览窗口与屏幕长宽偏移；
    FocusOverlayManager mFocusManager;
    /**
     * SensorEvent timestamps are in nanoseconds, so STABLE_SPACE samples at most once every 50 ms.
     * The device counts as stable after more than STABLE_COUNT consecutive quiet samples, which
     * means five.
     */
    private static int STABLE_COUNT = 4;
    private static long STABLE_SPACE = 50000000;
    /**
     * Static, so the value from the latest init is shared by every instance. It is computed from
     * the auto focus setting, device support and mContinousFocusSupported as known at that moment.
     */
    private static boolean mUseSensor = false;
    private SensorManager mSensorManager;
    private long mSensorEventTimestamp = 0;
    private double mAccelerometerGap;
    /**
     * mAX, mAY and mAZ keep the latest accelerometer reading. mAccelerometerGap is the squared
     * distance from it, and mAccelerometerTag counts quiet samples.
     */
    private float mAX = 0;
    private float mAY = 0;
    private float mAZ = 0;
    private int mAccelerometerTag = 0;
    private boolean mHasRegisterSensor = false;

    /**
     * The Class.forName probe runs before the callback is created. Any Exception is printed and a
     * NoClassDefFoundError is ignored; in both cases mAutoFocusMoveCallback stays null.
     */
    public PhotoModule() {
        try {
            Class.forName("android.app.admin.DevicePolicyManager");
            mAutoFocusMoveCallback = ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK ? new AutoFocusMoveCallback() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
        }
    }

    /**
     * Every UI-side step of the module runs here. The start-up thread, the saver thread, the
     * camera callbacks and delayed requests all reach this class through this handler, and
     * onPauseAfterSuper removes the lifecycle messages.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETUP_PREVIEW: {
                    setupPreview();
                    break;
                }
                case FIRST_TIME_INIT: {
                    initializeFirstTime();
                    break;
                }
                case CLEAR_SCREEN_DELAY: {
                    Window window = mActivity.getWindow();
                    if (null != window) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                }
                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(0);
                    break;
                }
                case CHECK_DISPLAY_ROTATION: {
                    // Set the display orientation if display rotation has changed.
                    // Sometimes this happens when the device is held upside
                    // down and camera app is opened. Rotation animation will
                    // take some time and the rotation value we have got may be
                    // wrong. Framework does not have a callback for this now.
                    if (Util.getDisplayRotation(mActivity.getThisActivity()) != mDisplayRotation) {
                        setDisplayOrientation();
                    }
                    // Keeps polling every 100 ms until five seconds have passed since
                    // mOnResumeTime, which the start-up thread stamps just before sending the
                    // first CHECK_DISPLAY_ROTATION.
                    if (SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
                        mHandler.sendEmptyMessageDelayed(CHECK_DISPLAY_ROTATION, 100);
                    }
                    break;
                }
                case SHOW_TAP_TO_FOCUS_TOAST: {
                    showTapToFocusToast();
                    break;
                }
                case SWITCH_CAMERA: {
                    switchCamera();
                    break;
                }
                case CAMERA_OPEN_DONE: {
                    initializeAfterCameraOpen();
                    break;
                }
                case START_PREVIEW_DONE: {
                    // Clearing the thread reference lets surfaceChanged and onResumeAfterSuper act
                    // on the camera again. Without SurfaceTexture, the holder that surfaceChanged
                    // stored is attached here.
                    mCameraStartUpThread = null;
                    setCameraState(IDLE);
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        try {
                            mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
                        }
                    }
                    locationFirstRun();
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        PhoneProperty.instance().isCloseFrontFilter();
                        mViewManager.showUI2_3();
                    }
                    // Tells the activity that the camera is open and previewing.
                    mActivity.mHandler.sendEmptyMessage(CameraActivity.CAMERA_DONE);
                    break;
                }

                // Setting the failure flag makes onResumeAfterSuper skip reopening the camera
                // while the error is shown and the activity finishes.
                case OPEN_CAMERA_FAIL: {
                    mCameraStartUpThread = null;
                    mOpenCameraFail = true;
                    Util.showErrorAndFinish(mActivity.getThisActivity(), R.string.zebra_cannot_connect_camera);
                    break;
                }

                case CAMERA_DISABLED: {
                    mCameraStartUpThread = null;
                    mCameraDisabled = true;
                    Util.showErrorAndFinish(mActivity.getThisActivity(), R.string.zebra_camera_disabled);
                    break;
                }

                case CAMERA_SNAPPING: {
                    startSnapping();
                    break;
                }

                case CAMERA_SNAPSHOP: {
                    snapShot();
                    break;
                }
                case RESTART_CAMERA: {
                    switchCamera();
                    break;
                }

                // Switches to the front camera if needed, then shows the preview-direction panel
                // in place of the shutter switcher. startRotation loads the saved rotation for the
                // current mCameraId.
                case FRONT_PREVIEW_DIRECTION: {
                    mViewManager.hiddenAllControl(null, false);
                    if (mCameraId != CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    mViewManager.getPreviewDirection().setVisibility(View.VISIBLE);
                    mActivity.getShutterSwitcher().setVisibility(View.GONE);
                    mViewManager.startSlideHelper();
                    startRotation();
                    break;
                }

                case BACK_PREVIEW_DIRECTION: {
                    mViewManager.hiddenAllControl(null, false);
                    if (mCameraId == CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    mViewManager.getPreviewDirection().setVisibility(View.VISIBLE);
                    mActivity.getShutterSwitcher().setVisibility(View.GONE);
                    mViewManager.startSlideHelper();
                    startRotation();
                    break;
                }

                case NOTIFY_PARAM_SET: {
                    changeUIforParam(msg.arg1);
                    break;
                }

                // Unblocks the focus renderer. The center focus area is toggled only when
                // continuous focus is supported, and arg1 equal to 1 shows it.
                case SHOW_CENTER_FOCUS_UI: {
                    if (mFocusRenderer != null) {
                        mFocusRenderer.setBlockFocus(false);
                        if (mContinousFocusSupported) {
                            if (msg.arg1 == 1) {
                                mFocusRenderer.setShowFocusArea(true);
                            } else {
                                mFocusRenderer.setShowFocusArea(false);
                            }
                        }
                    }
                    break;
                }
                case DELAY_ONAUTOFOCUS: {
                    setCameraState(IDLE);
                    if (msg.arg1 == 1) {
                        mFocusManager.onAutoFocus(true, mShutterButton.isPressed());
                    } else {
                        mFocusManager.onAutoFocus(false, mShutterButton.isPressed());
                    }
                    break;
                }
                case START_AUTO_FOCUS: {
                    startAutoFocus();
                    break;
                }

                case CAMERA_SDK_SEND_URI_TO_CALLER: {
                    mActivity.JumpToPreviewPhotoActivity(mSaveUri);
                    break;
                }
                // An exception thrown while setting the result or finishing is printed and
                // dropped.
                case CAMERA_SDK_ERROR: {
                    try {
                        mActivity.setResult(10004);
                        ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_ERROR 1");
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case CAMERA_SDK_CREATE_PHOTO_FAIL: {
                    mActivity.setResult(10008, null);
                    ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_CREATE_PHOTO_FAIL 1");
                    mActivity.finish();
                    break;
                }

                case CAMERA_SDK_ERROR_DOUBLE_OPEN:
                    mActivity.setResult(10019);
                    ZebraLog.d("PhotoModule", "PhotoModule CameraActivity double open");
                    mActivity.finish();
                    break;
            }

        }
    }

    /**
     * capture passes this callback only when sound is enabled, so mShutterLag is measured only
     * then; it is the time from capture() to the shutter callback.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            LogUtil.v(TAG, "mShutterLag = " + mShutterLag + "ms");
        }

    }

    /**
     * capture resets this stamp to 0, so a nonzero value in the JPEG callback means a postview
     * arrived for the current shot.
     */
    private final class PostViewPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            mPostViewPictureCallbackTime = System.currentTimeMillis();
            LogUtil.v(TAG,
                    "mShutterToPostViewCallbackTime = "
                            + (mPostViewPictureCallbackTime - mShutterCallbackTime) + "ms");
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] rawData, android.hardware.Camera camera) {
            mRawPictureCallbackTime = System.currentTimeMillis();
            LogUtil.v(TAG,
                    "mShutterToRawCallbackTime = "
                            + (mRawPictureCallbackTime - mShutterCallbackTime) + "ms");
        }
    }

    /**
     * A focus result that arrives less than 500 ms after autoFocus is delayed by 1500 ms through
     * DELAY_ONAUTOFOCUS, which keeps the camera in FOCUSING until then. Slower results are applied
     * at once and drop any pending delayed result. Example: a 200 ms focus is reported at about
     * 1700 ms, while a 700 ms focus is reported at 700 ms.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
            if (mPaused) {
                return;
            }
            mAutoFocusTime = System.currentTimeMillis() - mFocusStartTime;
            LogUtil.i(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms");
            if (mAutoFocusTime < 500) {
                Message msg = new Message();
                msg.what = DELAY_ONAUTOFOCUS;
                msg.arg1 = focused ? 1 : 0;
                mHandler.sendMessageDelayed(msg, 1500);
            } else {
                if (mHandler.hasMessages(DELAY_ONAUTOFOCUS)) {
                    mHandler.removeMessages(DELAY_ONAUTOFOCUS);
                }
                setCameraState(IDLE);
                mFocusManager.onAutoFocus(focused, mShutterButton.isPressed());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private final class AutoFocusMoveCallback
            implements android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving,  android.hardware.Camera camera) {
            mFocusManager.onAutoFocusMoving(moving);
        }
    }

    /**
     * Receives the final JPEG. It fixes the orientation and the front-camera mirroring, returns
     * the bytes directly to a capture intent, and otherwise hands them to WatermarkDataManager and
     * asks for the preview screen.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        Location mLocation;

        public JpegPictureCallback(Location loc) {
            mLocation = loc;
        }

        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            ZebraLog.d(TAG, "JpegPictureCallback onPictureTaken");
            ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot onPictureTaken Start, time="
                    + System.currentTimeMillis());
            if (mPaused) {
                return;
            }
            mIsAfterTakePicture = true;
            mViewManager.getProgressBar().setVisibility(View.GONE);
            clearScreen();
            mErrorCount = 0;
            if (mSceneMode == Camera.Parameters.SCENE_MODE_HDR) {
                mActivity.showSwitcher();
                mActivity.setSwipingEnabled(true);
            }
            mFocusManager.setDisableFocus(true);

            mJpegPictureCallbackTime = System.currentTimeMillis();
            // If postview callback has arrived, the captured image is displayed
            // in postview callback. If not, the captured image is displayed in
            // raw picture callback.
            if (mPostViewPictureCallbackTime != 0) {
                mShutterToPictureDisplayedTime = mPostViewPictureCallbackTime - mShutterCallbackTime;
                mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mPostViewPictureCallbackTime;
            } else {
                mShutterToPictureDisplayedTime = mRawPictureCallbackTime - mShutterCallbackTime;
                mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime - mRawPictureCallbackTime;
            }
            LogUtil.v(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + mPictureDisplayedToJpegCallbackTime + "ms");

            // Reports the decoded size as width*height, or an empty string when it cannot be read.
            // Errors thrown while decoding are printed and ignored.
            try {
                PixDpUtil.Size size = PixDpUtil.getBmpSize(jpegData);
                if (size == null || size.width == 0 || size.height == 0) {
                    DataReport.getInstance().setInitialsize("");
                } else {
                    DataReport.getInstance().setInitialsize(size.width + "*" + size.height);
                }
            } catch (Error e) {
                e.printStackTrace();
            }

            if (jpegData == null) {
                LogUtil.e(this, "onPictureTaken jpegData is null");
                return;
            }
            // Write the orientation into the JPEG.
            int degree = Util.getJpegDegree(mCameraId, mOrientationBackup % 360);
            if (degree != 0) {
                jpegData = Util.writeOrientation(jpegData, (degree % 360));
                if (jpegData == null) {
                    LogUtil.e(this, "onPictureTaken1 jpegData is null");
                    return;
                }
            }

            // For front cameras on devices that need flipping, Util.setFrontCameraJpeg rebuilds
            // the JPEG from its current EXIF orientation, so this step must follow the orientation
            // write.
            if (CameraHolder.isFrontCamera(mCameraId)
                    && PhoneProperty.instance().getFrontNeedFlip() && isCanTakePicture()) {
                int orientation = Exif.getOrientation(jpegData);
                jpegData = Util.setFrontCameraJpeg(jpegData, orientation);
                if (jpegData == null) {
                    LogUtil.e(this, "onPictureTaken1 jpegData is null");
                    return;
                }
            }
            // A capture intent gets the shot itself: the filter render that would hand a filtered
            // picture to onFilterBitmap is off in this build.
            if (mIsImageCaptureIntent && !mIsFromWX) {
                doAttach(jpegData, null);
                mActivity.setResultEx(Activity.RESULT_OK);
                mActivity.finish();
                return;
            }
            // Other flows read the picture bytes from this shared field.
            // CAMERA_SDK_SEND_URI_TO_CALLER then opens the preview activity with mSaveUri.
            WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = jpegData;
            ZebraLog.d(TAG, "JpegPictureCallback set jpegData success");

            mActivity.updateStorageSpaceAndHint();
            mActivity.setEnableedCancelBtn(false);
            long now = System.currentTimeMillis();
            mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
            LogUtil.v(TAG, "mJpegCallbackFinishTime = "
                    + mJpegCallbackFinishTime + "ms");
            ZebraLog.d("BENCHMARK", "[BENCHMARK] Shoot onPictureTaken End, time="
                    + System.currentTimeMillis());
            mHandler.sendEmptyMessage(CAMERA_SDK_SEND_URI_TO_CALLER);
        }
    }

    /**
     * The zoom index is stored even without a camera, so the next zoom update applies it. The
     * device update goes through setCameraParametersWhenIdle, which postpones it while the camera
     * is busy.
     */
    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {

        @Override
        public void onZoomValueChanged(int index) {
            if (mPaused) {
                return;
            }
            mZoomValue = index;

            // Set zoom parameters asynchronously
            if (mParameters == null || mCameraDevice == null) {
                return;
            }
            setCameraParametersWhenIdle(UPDATE_PARAM_ZOOM);
        }

        public void onZoomStart() {

        }

        public void onZoomEnd() {

        }
    }
    private boolean mLongPressed = false;

    /**
     * mGestures is created on CAMERA_OPEN_DONE, so a call before that stores nothing.
     */
    public void SetGesturesFlipStatus(boolean isflip) {
        ZebraLog.d("PhotoModule", "PhotoModule SetGesturesFlipStatus isflip = " + isflip);
        if (mGestures != null) {
            mGestures.mIsFlip = isflip;
        }
    }

    /**
     * The start-up thread starts first, so the camera opens while the layout is inflated; it then
     * blocks on mStartPreviewPrerequisiteReady until this method opens it. mCameraId must be read
     * from preferences before the thread starts, because the thread opens that id.
     */
    @Override
    public void init(CameraActivity activity, View root, boolean reuseNail) {
        mUseFilter = false;
        mActivity = activity;
        mRootView = root;
        mPreferences = new ComboPreferences(mActivity.getThisActivity());
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        mCameraId = getPreferredCameraId(mPreferences);
        mContentResolver = mActivity.getContentResolver();
        mCameraStartUpThread = new CameraStartUpThread();
        mCameraStartUpThread.start();
        // Any Exception or Error from initializing the filters is printed. mCurrentFilter is then
        // read from FilterManager regardless.
        try {
            Class.forName("android.app.admin.DevicePolicyManager");
            FilterManager.Initialize();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
        mCurrentFilter = FilterManager.lensFilter;
        mActivity.getLayoutInflater().inflate(layoutID(), (ViewGroup) mRootView);
        // isImageCaptureIntent also reads the PicWidth and PicHeight, fromWXReq and transaction
        // extras, so it must run before setupCaptureParams and before anything reads mPicRatio.
        mIsImageCaptureIntent = isImageCaptureIntent();
        mPreferences.setLocalId(mActivity.getThisActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        // 重置曝光值为默认0
        resetExposureCompensation();
        initialPreviewLayout();
        // The view manager needs the preview layout, so create it afterwards.
        mViewManager = new PhotoModuleViewManager(mActivity, this, mRootView, null);
        // Releases the start-up thread, which blocks until the preview layout and the view manager
        // exist.
        mStartPreviewPrerequisiteReady.open();
        initializeControlByIntent();
        mQuickCapture = mActivity.getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE, false);
        // Setting needs its context set before Setting.instance() is read.
        Setting.mContext = mActivity.getAndroidContext();
        boolean autoFocus = (Boolean) Setting.instance().getSettings(Setting.SETTING_AUTO_FOCUS);
        boolean z = autoFocus & PhoneProperty.instance().isSupportAutoFocus();
        // Sensor-triggered focus is used only when continuous focus is unsupported and auto focus
        // is both enabled in settings and supported. The non-short-circuit & evaluates both sides.
        mUseSensor = !mContinousFocusSupported & z;
    }

    /**
     * Picks the output URI: the caller's EXTRA_OUTPUT when present, otherwise a new external
     * images row titled from the capture time. DATE_TAKEN is stored in milliseconds, while
     * DATE_MODIFIED and DATE_ADDED are in seconds. Example: dateTaken 123456789 ms is stored as
     * 123456 s.
     */
    private void setupCaptureParams() {
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri == null) {
                long dateTaken = System.currentTimeMillis();
                String title = CommonUtils.generateName(dateTaken)
                        + ".jpg";
                ContentValues values = new ContentValues();
                values.put(Images.Media.TITLE, title);
                values.put(Images.Media.DISPLAY_NAME, title);
                values.put(Images.Media.DATE_TAKEN, dateTaken);
                values.put(Images.Media.MIME_TYPE, "image/jpeg");
                //注意时间转换，除以1000
                values.put(MediaColumns.DATE_MODIFIED, dateTaken / 1000);
                values.put(MediaColumns.DATE_ADDED, dateTaken / 1000);
                mSaveUri = mActivity.getContentResolver().insert(
                        Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            myExtras.getString("crop");
        } else {
            long dateTaken = System.currentTimeMillis();
            String title = CommonUtils.generateName(dateTaken)
                    + ".jpg";
            ContentValues values = new ContentValues();
            values.put(Images.Media.TITLE, title);
            values.put(Images.Media.DISPLAY_NAME, title);
            values.put(Images.Media.DATE_TAKEN, dateTaken);
            values.put(Images.Media.MIME_TYPE, "image/jpeg");
            //注意时间转换，除以1000
            values.put(MediaColumns.DATE_MODIFIED, dateTaken / 1000);
            values.put(MediaColumns.DATE_ADDED, dateTaken / 1000);
            mSaveUri = mActivity.getContentResolver().insert(
                    Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Starts a burst by resetting the counter, requesting the first frame and disabling flash
     * selection until stopSnapping. After each frame, onSnapBitmap sends CAMERA_SNAPSHOP, which
     * requests the next one.
     */
    void startSnapping() {
        mSnapCount = 0;
        mKeepSnapping = true;
        snapShot();
        if (mActivity.getCameraFlashModeSelectionView() != null) {
            mActivity.getCameraFlashModeSelectionView().setEnabled(false);
        }
    }

    void stopSnapping() {
        mSnapCount = 0;
        mKeepSnapping = false;
        if (mActivity.getCameraFlashModeSelectionView() != null) {
            mActivity.getCameraFlashModeSelectionView().setEnabled(true);
        }
    }

    public boolean isSnapping() {
        return mKeepSnapping;
    }

    private boolean mKeepSnapping = false;
    int mSnapCount = 0;

    /**
     * Each call requests one frame while mKeepSnapping is set and fewer than SNAP_COUNT frames
     * have been requested. With SNAP_COUNT at 50, the 51st call clears mKeepSnapping instead. The
     * counter also rises when no render exists.
     */
    void snapShot() {
        if (mKeepSnapping && mSnapCount < SNAP_COUNT) {
            mSnapCount++;
            if (mPhotoModuleRender != null) {
                mPhotoModuleRender.snapShot();
                SoundUtil.instance(mActivity.getThisActivity()).playResSound(R.raw.zebra_fastshutter2);
                mSnapped = true;
            }
        } else {
            mKeepSnapping = false;
        }
    }

    /**
     * Turns location recording on the first time, unless the preference is already set or there is
     * no back camera (getBackCameraId returns -1).
     */
    private void locationFirstRun() {
        // Check if the back camera exists
        if (RecordLocationPreference.isSet(mPreferences) || CameraHolder.instance().getBackCameraId() == -1) {
            return;
        }
        setLocationPreference("on");
    }

    /**
     * Writes the preference and then reloads it through onSharedPreferenceChanged, which returns
     * early while paused.
     */
    private void setLocationPreference(String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pref_camera_recordlocation_key", value);
        CameraSettings.applyPreferencesEditor(editor);
        // Send an intent to reload the preferences.
        onSharedPreferenceChanged();
    }

    /**
     * Registers the focus and zoom renderers with the overlay and points the gestures at it.
     * Clearing the touch receivers first means repeated calls, as from onConfigurationChanged,
     * leave only mBlocker.
     */
    private void initializeRenderOverlay() {
        if (mFocusRenderer != null) {
            mRenderOverlay.addRenderer(mFocusRenderer);
            mFocusManager.setFocusRenderer(mFocusRenderer);
        }
        if (null != mZoomRenderer) {
            mRenderOverlay.addRenderer(mZoomRenderer);
        }
        if (mGestures != null) {
            mGestures.clearTouchReceivers();
            mGestures.setRenderOverlay(mRenderOverlay);
            mGestures.addTouchReceiver(mBlocker);
        }
        mRenderOverlay.requestLayout();
    }

    /**
     * Runs on CAMERA_OPEN_DONE. The renderers and gestures are created once and reused across
     * later camera opens, while flash, aspect ratio and zoom are refreshed each time.
     */
    void initializeAfterCameraOpen() {
        if (mFocusRenderer == null) {
            mFocusRenderer = new FocusRenderer(mActivity.getThisActivity());
            mFocusRenderer.setShowCenter(WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h);
            mFocusRenderer.setFocus(WatermarkShow.getInstance().Camera_viewport_w, WatermarkShow.getInstance().Camera_viewport_h);
        }
        if (mZoomRenderer == null) {
            mZoomRenderer = new ZoomRenderer(mActivity.getThisActivity());
        }
        if (mGestures == null) {
            mGestures = new PreviewGestures(mActivity, this, mZoomRenderer);
            mGestures.setListener(this);
        }
        initializeRenderOverlay();
        initializeFlashControl();
        setPreviewFrameLayoutAspectRatio();
        initializeZoom();
    }

    /**
     * Hands the flash preference key, the mode list and the current parameters to the activity's
     * selection view, then orients the switch icon.
     */
    private void initializeFlashControl() {
        mActivity.initialCameraFlashModeSeletcionView(mActivity.getThisActivity(),
                "pref_camera_flashmode_key", FLASH_MODE_LIST, mParameters,
                this, mPreferences);
        mActivity.setSwitchIcon(mOrientation);
    }

    /**
     * The preview frame receives single taps through the activity and reports size changes to
     * onSizeChanged and layout changes to the activity.
     */
    void initialPreviewLayout() {
        mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mActivity.setSingleTapUpListener(mPreviewFrameLayout);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        mPreviewFrameLayout.setOnLayoutChangeListener(mActivity);
    }

    public boolean isShowSettingBar(){
        return mViewManager != null ? mViewManager.isShowSettingBar() : false ;
    }

    /**
     * Starts a long-press capture. The round progress bar is shown and centred on the touch point,
     * the focus frame is hidden and locked, and a centre auto focus starts; when the animation
     * ends, onProgressEnd takes the picture. Example: a touch at x 300 with a bar width of 100
     * gives x 250, and the wrap is scrolled by -250.
     */
    @Override
    public void onLongPressed(MotionEvent paramMotionEvent) {
        View mView = mActivity.findViewById(R.id.preview_direction);
        boolean isPreviewDirection = (mView != null && mView.getVisibility() == View.VISIBLE);
        //如果正处于预览方向界面，屏蔽快拍操作
        if (!isPreviewDirection) {
            int mHeight = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.zebra_progressbar_height);
            int mWidth = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.zebra_progressbar_width);
            if (mViewManager != null && mViewManager.getProgressBar() != null) {
                mViewManager.getProgressBar().setVisibility(View.VISIBLE);
            }
            if (mFocusRenderer != null) {
                mFocusRenderer.setShowFocusArea(false);
            }
            //获取连拍的位置信息
            int x = (int) (paramMotionEvent.getX() - mWidth / 2);
            int y = (int) (paramMotionEvent.getY() - mHeight / 2);
            if(mRootView.findViewById(R.id.progress_bar_wrap) != null){
                ((BottomBarWrap)mRootView.findViewById(R.id.progress_bar_wrap)).startScroll(0, 0, -x, -y, 0);
            }
            if (mViewManager != null && mViewManager.getProgressBar() != null) {
                mViewManager.getProgressBar().startCartoom(500);
            }
            //锁定正对焦框
            if (mFocusRenderer != null) {
                mFocusRenderer.setBlockFocus(true);
            }
            startAutoFocus();
            mLongPressed = true;
        }
    }

    /**
     * Releasing before the animation ends cancels it. onProgressEnd clears mLongPressed first, so
     * after a capture this does nothing.
     */
    @Override
    public void onLongPressedUp() {
        if (mLongPressed){
            mLongPressed = false;
            if (mViewManager != null && mViewManager.getProgressBar() != null) {
                mViewManager.getProgressBar().stopCartoom();
                mViewManager.getProgressBar().setVisibility(View.GONE);
            }
            if (mFocusManager.isSupportAutoFocus()) {
                mFocusRenderer.setBlockFocus(false);
            }
        }
    }

    public void setSavePowerModel(boolean isPowerModel) {
    }

    public Context getAndroidContext() {
        return mActivity.getAndroidContext();
    }

    @Override
    public View getParentView() {
        return mViewManager.getParentView();
    }

    @Override
    public View getCoverView(){
        return mViewManager.getCoverView();
    }

    @Override
    public void onEndDrag() {
    }

    /**
     * Called when the long-press progress completes; the click is marked as a long press for
     * doSnap.
     */
    @Override
    public void onProgressEnd() {
        mLongPressed = false;
        onShutterButtonClick(true);
    }

    @Override
    public void onProgressBarSizeChange(int newWidth, int newHeigt) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Writes only when the stored exposure differs from "0", so an unchanged preference is not
     * rewritten.
     */
    private void resetExposureCompensation() {
        String value = mPreferences.getString("pref_camera_exposure_key", "0");
        if (!"0".equals(value)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("pref_camera_exposure_key", "0");
            CameraSettings.applyPreferencesEditor(editor);
        }
    }

    private void keepMediaProviderInstance() {
        if (mMediaProviderClient == null) {
            mMediaProviderClient = mContentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Runs once per module from FIRST_TIME_INIT; later resumes use initializeSecondTime. The
     * shutter listener, settings controls, saver and namer are created here, and filter list setup
     * is deferred by 300 ms.
     */
    private void initializeFirstTime() {
        if (mFirstTimeInitialized) {
            return;
        }
        // Initialize location service.
        initializeUserTips();
        RecordLocationPreference.get(mPreferences, mContentResolver);
        keepMediaProviderInstance();
        // Initialize shutter button.
        mShutterButton = mActivity.getShutterButton();
        mShutterButton.setOnShutterButtonListener(this);
        initializeMiscControls();
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        mFirstTimeInitialized = true;
        addIdleHandler();
        mActivity.updateStorageSpaceAndHint();
        Runnable listView2Runnable = new Runnable() {
            @Override
            public void run() {
                // 初始化滤镜列表
                initializeFilterListBar();
            }
        };
        mHandler.postDelayed(listView2Runnable, 300);
    }

    /**
     * Returning false removes the idle handler, so Storage.ensureOSXCompatible runs once, the
     * first time the queue goes idle.
     */
    private void addIdleHandler() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Storage.ensureOSXCompatible();
                return false;
            }
        });
    }

    /**
     * A new saver and namer are needed because onPauseAfterSuper finished and dropped the previous
     * ones.
     */
    private void initializeSecondTime() {
        RecordLocationPreference.get(mPreferences, mContentResolver);
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        initializeZoom();
        keepMediaProviderInstance();
        initializeFilterListBar();
    }

    /**
     * Zoom is switched off (max 0 on an existing renderer) when parameters are missing, the camera
     * or device lacks zoom, or no renderer exists yet. Otherwise the renderer gets the max, the
     * current zoom and a fresh listener.
     */
    private void initializeZoom() {
        if (mParameters == null || !mParameters.isZoomSupported() || null == mZoomRenderer
                || !PhoneProperty.instance().isZoomSupport()) {
            if (null != mZoomRenderer) {
                mZoomRenderer.setZoomMax(0);
            }
            return;
        }

        mZoomMax = mParameters.getMaxZoom();
        mZoomRatios = mParameters.getZoomRatios();
        if (mZoomRenderer != null) {
            mZoomRenderer.setZoomMax(mZoomMax);
            mZoomRenderer.setZoom(mParameters.getZoom());
            mZoomRenderer.setOnZoomChangeListener(new ZoomChangeListener());
            mZoomRenderer.showZoom();
        }
    }

    /**
     * Routing order: during a burst, or before the view manager exists, events go straight to the
     * activity. While switching cameras, or when the zoom renderer consumes them, they are
     * swallowed. In the camera app the slide helper gets the next chance. Moves over a shown
     * slider cancel the pie and go to the activity. Touches outside the bottom bar area, or while
     * the watermark named "guideUpdate" is active, also go to the activity. Everything else goes
     * to the gestures.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        if (mKeepSnapping) {
            return mActivity.superDispatchTouchEvent(m);
        }
        if (mViewManager == null) {
            return mActivity.superDispatchTouchEvent(m);
        }
        SlideHelper slideHelper = mViewManager.getSliderHelper();
        if (mCameraState == SWITCHING_CAMERA) {
            // Do nothing.
        } else if (mZoomRenderer != null && mZoomRenderer.onTouchEvent(m)) {
            // Do nothing.
        } else if (!mActivity.isInCameraApp() || slideHelper == null
                || !slideHelper.dispatchTouchEvent(m)) {
            if ((mGestures != null) && (mRenderOverlay != null)) {
                if (slideHelper != null && !slideHelper.isHidden() && m.getAction() == MotionEvent.ACTION_MOVE) {
                    if (m.getAction() == MotionEvent.ACTION_MOVE) {
                        mGestures.cancelPie();
                    }
                    return mActivity.superDispatchTouchEvent(m);
                }
                if ((mViewManager.getParentView() != null) && !((BottomBarWrap) mViewManager.getParentView()).isMotionInArea(m.getX(), m.getY())) {
                    return mActivity.superDispatchTouchEvent(m);
                }
                if ("guideUpdate".equals(WatermarkDataManager.getInstance().GetWatermarkNowName())) {
                    return mActivity.superDispatchTouchEvent(m);
                }
                //insert the gesture function
                return mGestures.dispatchTouch(m);
            }
            return mActivity.superDispatchTouchEvent(m);
        }
        return true;
    }

    /**
     * true selects lensFilter and false selects default_tool. The render picks the choice up only
     * if it already exists; otherwise mCurrentFilter just remembers it.
     */
    public void useOriginalCamera(boolean flag) {
        if (flag == true) {
            mCurrentFilter = FilterManager.lensFilter;
            if (mPhotoModuleRender != null) {
                mPhotoModuleRender.setFilter(mCurrentFilter);
            }
        } else {
            mCurrentFilter = FilterManager.default_tool;
            if (mPhotoModuleRender != null) {
                mPhotoModuleRender.setFilter(mCurrentFilter);
            }
        }
    }

    public void savePower(boolean isPowerModel) {
        if (PhoneProperty.instance().isCloseFrontFilter()) {
            return;
        }
    }

    private void initializeUserTips() {
    }

    private void initializeFilterListBar() {

    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
    }

    void clearScreen() {
    }

    /**
     * The new state is logged to file. Only the move to IDLE has a side effect: it re-enables
     * gestures while the camera view is shown.
     */
    private void setCameraState(int state) {
        PixDpUtil.DisplayInfoToFile("PhotoModule setCameraState state=" + state);
        mCameraState = state;
        switch (state) {
            case IDLE:
                if (mGestures != null && mActivity.mShowCameraAppView) {
                    mGestures.setEnabled(true);
                }
                break;
        }
    }

    private void animateFlash() {
        if (ApiHelper.HAS_SURFACE_TEXTURE && !mIsImageCaptureIntent) {
            return;
        }
    }

    /**
     * Returns false with no side effects when there is no camera or a shot or switch is in
     * progress. Otherwise it freezes the orientation, sets the JPEG rotation, calls takePicture2
     * (without the shutter callback when sound is off), reserves a media URI, and ends in
     * SNAPSHOT_IN_PROGRESS. A failed takePicture2 sends CAMERA_SDK_ERROR.
     */
    @Override
    public boolean capture() {
        // If we are already in the middle of taking a snapshot then ignore.
        if (mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
                || mCameraState == SWITCHING_CAMERA) {
            return false;
        }
        mCaptureStartTime = System.currentTimeMillis();
        // Resetting the postview stamp lets the JPEG callback tell whether a postview arrived for
        // this shot.
        mPostViewPictureCallbackTime = 0;
        mJpegImageData = null;
        final boolean animateBefore;
        if (mSceneMode == Camera.Parameters.SCENE_MODE_HDR) {
            animateBefore = true;
        } else {
            animateBefore = false;
        }
        if (animateBefore) {
            animateFlash();
        }
        if ((Integer) Setting.instance().getSettings(Setting.SETTING_PHOTO_MODE) == 0) {
            mViewManager.getProgressBar().setVisibility(View.GONE);
        }

        // Set rotation.
        mOrientationBackup = mOrientation;
        mJpegRotation = Util.getJpegRotation(mCameraId, mOrientation);
        mParameters.setRotation(mJpegRotation);

        mCameraDevice.setParameters(mParameters);
        try {
            if (!(Boolean) Setting.instance().getSettings(Setting.SETTING_SOUND)) {
                ZebraLog.d(TAG, "TencentModule capture silent");
                mCameraDevice.takePicture2(null, mRawPictureCallback, mPostViewPictureCallback,
                        new JpegPictureCallback(null), mCameraState, mFocusManager.getFocusState());
            } else {
                ZebraLog.d(TAG, "TencentModule capture");
                mCameraDevice.takePicture2(mShutterCallback, mRawPictureCallback, mPostViewPictureCallback,
                        new JpegPictureCallback(null), mCameraState, mFocusManager.getFocusState());
            }
        } catch (Exception ex) {
            ZebraLog.e(TAG, "TencentModule takePicture2 Exception:" + ex);
            //处理异常情况
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
        }
        if (!animateBefore) {
            animateFlash();
        }
        // ImageNamer swaps the dimensions for rotations of 90 or 270. Example: a 4000x3000 picture
        // at 90 degrees is registered as 3000x4000.
        Camera.Size size = mParameters.getPictureSize();
        mImageNamer.prepareUri(mContentResolver, mCaptureStartTime,
                size.width, size.height, mJpegRotation);

        // Set picture camera state.
        setCameraState(SNAPSHOT_IN_PROGRESS);
        ZebraLog.d(TAG, "TencentModule capture end");
        return true;
    }

    @Override
    public void setFocusParameters() {
        setCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * A camera id given in the intent extras wins over the saved preference; -1 means none was
     * given.
     */
    private int getPreferredCameraId(ComboPreferences preferences) {
        int intentCameraId = Util.getCameraFacingIntentExtras(mActivity.getThisActivity());
        if (intentCameraId != -1) {
            // Testing purpose. Launch a specific camera through
            // the intent extras.
            return intentCameraId;
        } else {
            return CameraSettings.readPreferredCameraId(preferences);
        }
    }

    /**
     * Gestures, the overlay and the blocker follow full-screen mode, and any open pie is cancelled
     * on leaving it. The surface view expands or shrinks to match.
     */
    @Override
    public void onFullScreenChanged(boolean full) {
        if (mGestures != null) {
            mGestures.setEnabled(full);
            if (!full) {
                mGestures.cancelPie();
            }
        }
        if (mRenderOverlay != null) {
            mRenderOverlay.setVisibility(full ? View.VISIBLE : View.GONE);
        }
        if (mBlocker != null) {
            mBlocker.setVisibility(full ? View.VISIBLE : View.GONE);
        }
        // Forces ui size to match preview size in photo module of low end
        // device
        if (full) {
            mPreviewSurfaceView.expand();
        } else {
            mPreviewSurfaceView.shrink();
        }
    }

    /**
     * The holder is always stored. While the start-up thread is still running nothing else
     * happens, and the stored holder is attached later. Otherwise the holder is attached now and a
     * stopped preview is restarted.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ZebraLog.e(TAG, "surfaceChanged:" + holder + " width=" + width + ". height="+height);
        mCameraSurfaceHolder = holder;
        if (mCameraDevice == null || mCameraStartUpThread != null) return;
        try {
            mCameraDevice.setPreviewDisplayAsync(holder);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
        }
        // Start the preview if it is stopped.
        if (mCameraState == PREVIEW_STOPPED) {
            setupPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ZebraLog.d(TAG, "surfaceCreated: " + holder);
    }

    /**
     * Without a surface the preview cannot run, so it is stopped and the holder is forgotten.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ZebraLog.d(TAG, "surfaceDestroyed: " + holder);
        mCameraSurfaceHolder = null;
        stopPreview();
    }

    /**
     * The compensation is the device orientation plus the display rotation, mod 360. Before
     * reaching the UI, 180 becomes 0 and 90 becomes 270. Example: orientation 90 with rotation 0
     * gives 90, sent as 270; orientation 270 with rotation 90 gives 0, sent as 0.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        mOrientation = Util.roundOrientation(orientation, mOrientation);
        // Some devices have a different logic for orientation compensation.
        mOrientation += PhoneProperty.instance().getAdjustOrientation(mOrientation);
        // When the screen is unlocked, display rotation may change. Always
        // calculate the up-to-date orientationCompensation.
        int orientationCompensation = (mOrientation
                + Util.getDisplayRotation(mActivity.getThisActivity())) % 360;
        // The change test uses the value before remapping, so 90 and 270 count as different even
        // though both are sent as 270.
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            if (orientationCompensation == 180) {
                orientationCompensation = 0;
            } else if (orientationCompensation == 90) {
                orientationCompensation = 270;
            }
            if (mShutterButton != null) {
                mShutterButton.setOrientation(orientationCompensation, true);
            }
            mActivity.setOrientation(orientationCompensation);
            if (null != mFocusRenderer) {
                mFocusRenderer.setDegree(orientationCompensation);
            }
            setDisplayOrientation();
        }

        // Show the toast after getting the first orientation changed.
        if (mHandler.hasMessages(SHOW_TAP_TO_FOCUS_TOAST)) {
            mHandler.removeMessages(SHOW_TAP_TO_FOCUS_TOAST);
            showTapToFocusToast();
        }
    }


    /**
     * Releases the media provider client that keepMediaProviderInstance acquired; the next
     * initialization acquires it again.
     */
    @Override
    public void onStop() {
        if (mMediaProviderClient != null) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    /**
     * Writes the result for a capture intent but leaves the result code and finishing to the
     * caller, except on a write failure, where it cancels and finishes itself. A paused module
     * writes nothing.
     */
    private void doAttach(byte[] jpegData, Bitmap photoBitmap) {
        if (mPaused) {
            return;
        }

        // A caller-supplied URI receives JPEG bytes when given, or else the bitmap compressed at
        // quality 90. A failed write cancels and finishes.
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (jpegData != null) {
                    outputStream.write(jpegData);
                } else {
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
            } catch (IOException ex) {
                mActivity.setResultEx(Activity.RESULT_CANCELED);
                ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 0");
                mActivity.finish();
                return;
            } finally {
                // Closing again here covers the exception path, where close was skipped.
                Util.closeSilently(outputStream);
            }
        } else {
            // With no caller URI, the private crop file is deleted and rewritten with jpegData,
            // and mSaveUri becomes its file URI. This branch writes only jpegData.
            FileOutputStream tempStream = null;
            try {
                // Create a temporary file to hold the cropped result.
                File path = mActivity.getFileStreamPath(sTempCropFilename);
                path.delete();
                tempStream = mActivity.openFileOutput(sTempCropFilename, 0);
                tempStream.write(jpegData);
                tempStream.close();
                mSaveUri = Uri.fromFile(path);
            } catch (FileNotFoundException ex) {
                mActivity.setResultEx(Activity.RESULT_CANCELED);
                ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 1");
                mActivity.finish();
                return;
            } catch (IOException ex) {
                mActivity.setResultEx(Activity.RESULT_CANCELED);
                ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 2");
                mActivity.finish();
                return;
            } finally {
                Util.closeSilently(tempStream);
            }
        }
    }

    /**
     * An empty Intent goes back with RESULT_CANCELED before finishing.
     */
    private void doCancel() {
        mActivity.setResultEx(Activity.RESULT_CANCELED, new Intent());
        ZebraLog.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 3");
        mActivity.finish();
    }

    /**
     * A press is ignored unless a picture could be taken, and in HDR mode it hides the switcher
     * and swiping. A release clears mSnapped, so the next click is accepted.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (mPaused || mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        if (pressed && !canTakePicture()) {
            return;
        }
        if (pressed) {
            if (mSceneMode == Camera.Parameters.SCENE_MODE_HDR) {
                mActivity.hideSwitcher();
                mActivity.setSwipingEnabled(false);
            }
        } else {
            mSnapped = false;
        }
    }

    @Override
    public void onShutterButtonDown() {
    }

    private boolean isCanTakePicture() {
        return true;
    }
    /**
     * Releasing the shutter drops any queued CAMERA_SNAPPING and ends a running burst.
     */
    @Override
    public void onShutterButtonUp() {
        mHandler.removeMessages(CAMERA_SNAPPING);
        stopSnapping();
    }

    /**
     * The click is ignored while a burst frame is pending, while paused, during a switch, or with
     * the preview stopped. Unmounted external storage, or storage space at or below 10485760, is
     * reported to the activity. During a focus-then-snap or a running snapshot (outside capture
     * intents) the click is only remembered in mSnapshotOnIdle. Otherwise the activity is notified
     * and doSnap receives the long-press flag.
     */
    @Override
    public void onShutterButtonClick(boolean longpressed) {
        ZebraLog.i(TAG, "TencentModule onShutterButtonClick in mCameraState=" + mCameraState);
        ZebraLog.i(TAG, "TencentModule onShutterButtonClick in mSnapped=" + mSnapped);
        ZebraLog.i(TAG, "TencentModule onShutterButtonClick in mPaused=" + mPaused);
        PixDpUtil.DisplayInfoToFile("PhotoModule onShutterButtonClick in mCameraState=" + mCameraState);
        PixDpUtil.DisplayInfoToFile("PhotoModule onShutterButtonClick in mSnapped=" + mSnapped);
        PixDpUtil.DisplayInfoToFile("PhotoModule onShutterButtonClick in mPaused=" + mPaused);
        if (mSnapped || mPaused || mCameraState == SWITCHING_CAMERA
                || mCameraState == PREVIEW_STOPPED) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ZebraLog.i(TAG, "TencentModule SD Card Not Exist");
            mActivity.mHandler.sendEmptyMessage(CameraActivity.SDCARDNOTEXIST);
            return;
        }
        if (mActivity.getStorageSpace() <= 10485760L) {
            ZebraLog.i(TAG, "TencentModule Not enough space or storage not ready. remaining=" + mActivity.getStorageSpace());
            mActivity.mHandler.sendEmptyMessage(CameraActivity.SDCARDSPACENOTENOUGH);
            return;
        }
        LogUtil.v(TAG, "onShutterButtonClick: mCameraState=" + mCameraState);
        PixDpUtil.DisplayInfoToFile("PhotoModule onShutterButtonClick: mCameraState=" + mCameraState);
        if ((mFocusManager.isFocusingSnapOnFinish() || mCameraState == SNAPSHOT_IN_PROGRESS)
                && !mIsImageCaptureIntent) {
            mSnapshotOnIdle = true;
        } else {
            mActivity.mHandler.sendEmptyMessage(CameraActivity.TAKE_PHOTO_AND_STOP_TIME_CLOCK);
            mActivity.mHandler.sendEmptyMessage(CameraActivity.TAKE_PHOTO_AND_SHOW_PREVIEW);
            mSnapshotOnIdle = false;
            mFocusManager.doSnap(longpressed);
        }
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return mFirstTimeInitialized;
    }

    @Override
    public void updateCameraAppView() {
    }

    @Override
    public void onResumeBeforeSuper() {
        mPaused = false;

    }

    /**
     * The sensor is registered before the failure check, so it is registered even when the camera
     * failed. A new start-up thread starts only when none is running and either the preview is
     * stopped or the device is gone. Exposure is reset to 0 before it starts.
     */
    @Override
    public void onResumeAfterSuper() {
        if (mUseSensor) {
            registerSensor();
        }
        if (mOpenCameraFail || mCameraDisabled) {
            return;
        }
        mErrorCount = 0;
        mJpegPictureCallbackTime = 0;
        mZoomValue = 0;

        // These variables are initialized only once, but other variables
        // and UI are initialized every time the camera is recreated.
        // Camera-dependent params like zoom and camera-dependent UI like
        // zoom bar need to be initialized every time. Camera related
        // preferences are also camera-dependent.
        if ((mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null)
                || (mCameraDevice == null && mCameraStartUpThread == null)) {
            resetExposureCompensation();
            mCameraStartUpThread = new CameraStartUpThread();
            mCameraStartUpThread.start();
        }
        if (!mFirstTimeInitialized) {
            // Load first time resources in the first time.
            mHandler.sendEmptyMessage(FIRST_TIME_INIT);
        } else {
            // Only second time resources the second time.
            initializeSecondTime();
        }

        keepScreenOnAwhile();
    }

    /**
     * Cancels and joins the start-up thread on the calling thread. Cancel takes effect only at the
     * thread's checkpoints, so an open in progress completes first. An interrupt leaves the field
     * set.
     */
    void waitCameraStartUpThread() {
        try {
            if (mCameraStartUpThread != null) {
                mCameraStartUpThread.cancel();
                mCameraStartUpThread.join();
                mCameraStartUpThread = null;
                setCameraState(IDLE);
            }
        } catch (InterruptedException ex) {
            // ignore
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        mPaused = true;
    }

    /**
     * Teardown order: wait for start-up, briefly keep a secure camera after screen on, cancel
     * focus, stop the preview, close the camera, release the render and clear the screen-on flag.
     * Then the saver is drained and stopped; ImageSaver.finish blocks until every queued picture
     * is stored.
     */
    @Override
    public void onPauseAfterSuper() {
        waitCameraStartUpThread();
        if (mCameraDevice != null && mActivity.isSecureCamera()) {
            if (ActivityBase.isFirstStartAfterScreenOn()) {
                ActivityBase.resetFirstStartAfterScreenOn();
                CameraHolder.instance().keep(KEEP_CAMERA_TIMEOUT);
            }
        }
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            mCameraDevice.cancelAutoFocus();
        }
        stopPreview();
        closeCamera();
        releaseRenderPreview();
        resetScreenOn();
        if (mFirstTimeInitialized) {
            if (mImageSaver != null) {
                mImageSaver.finish();
                mImageSaver = null;
                mImageNamer.finish();
                mImageNamer = null;
            }
        }
        mJpegImageData = null;
        // Remove the messages and runnables in the queue.
        mHandler.removeMessages(SETUP_PREVIEW);
        mHandler.removeMessages(FIRST_TIME_INIT);
        mHandler.removeMessages(CHECK_DISPLAY_ROTATION);
        mHandler.removeMessages(SWITCH_CAMERA);
        mHandler.removeMessages(SWITCH_CAMERA_START_ANIMATION);
        mHandler.removeMessages(CAMERA_OPEN_DONE);
        mHandler.removeMessages(START_PREVIEW_DONE);
        mHandler.removeMessages(OPEN_CAMERA_FAIL);
        mHandler.removeMessages(CAMERA_DISABLED);
        mPendingSwitchCameraId = -1;

        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
        unRegisterSensor();
    }

    /**
     * A capture intent hides the picture button and chooses its output URI before any shot is
     * taken.
     */
    private void initializeControlByIntent() {
        mBlocker = mRootView.findViewById(R.id.blocker);
        if (mIsImageCaptureIntent) {
            mActivity.hidePictureButton();
            setupCaptureParams();
        }
    }

    @SuppressLint("InlinedApi")
    protected void initializeFocusManager() {
        // Create FocusManager object. startPreview needs it.
        // if mFocusManager not null, reuse it
        // otherwise create a new instance
        mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        // On reuse, only the pending messages are cleared. A new manager is mirrored when the
        // camera info reports a front-facing camera.
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        } else {
            if (!ApiHelper.HAS_CAMERAINFO) {
                String[] defaultFocusModes = mActivity.getResources().getStringArray(
                        R.array.pref_camera_focusmode_default_array);
                mFocusManager = new FocusOverlayManager(mPreferences, defaultFocusModes,
                        mInitialParams, this, false,
                        mActivity.getMainLooper(), mActivity.getAndroidContext());
            } else {
                if (SdkUtils.version() >= 9) {
                    Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
                    boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                    String[] defaultFocusModes = mActivity.getResources().getStringArray(
                            R.array.pref_camera_focusmode_default_array);
                    mFocusManager = new FocusOverlayManager(mPreferences, defaultFocusModes,
                            mInitialParams, this, mirror,
                            mActivity.getMainLooper(), mActivity.getAndroidContext());
                }
            }
        }
    }

    /**
     * Exceptions from building the setting bar, the setting view or the progress bar are printed
     * and do not stop initialization.
     */
    private void initializeMiscControls() {
        // Set up the camera controls.
        try {
            mViewManager.initialSettingBar();
            mViewManager.initializeSettingView(mIsImageCaptureIntent);
            mViewManager.initalProgressBar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the view tree from R.layout.zebra_photo_module, then re-binds every view-dependent
     * member: blocker, focus overlay, preview frame, shutter listener, zoom and render overlay,
     * and finally the full-screen state.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        ZebraLog.d(TAG, "onConfigurationChanged");
        setDisplayOrientation();
        ((ViewGroup) mRootView).removeAllViews();
        LayoutInflater inflater = mActivity.getLayoutInflater();
        inflater.inflate(R.layout.zebra_photo_module, (ViewGroup) mRootView);

        initializeControlByIntent();
        initializeFocusManager();
        initialPreviewLayout();
        mShutterButton = mActivity.getShutterButton();
        mShutterButton.setOnShutterButtonListener(this);

        // Reset the zoom.
        initializeZoom();
        initializeRenderOverlay();
        onFullScreenChanged(mActivity.isInCameraApp());
    }

    /**
     * A crop result passes its extras back with the same result code, finishes, and deletes the
     * temporary crop file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CROP: {
                Intent intent = new Intent();
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                }
                mActivity.setResultEx(resultCode, intent);
                ZebraLog.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 1");
                mActivity.finish();

                File path = mActivity.getFileStreamPath(sTempCropFilename);
                path.delete();
                break;
            }
            case REQUEST_PHOTO_EDITOR:{
                // RESULT_CANCELED is 0, so a cancelled editor leaves the activity open.
                if(resultCode != 0){
                    Intent intent = new Intent();
                    if(data != null){
                        Bundle extras = data.getExtras();
                        if(extras != null){
                            intent.putExtras(extras);
                        }
                    }
                    mActivity.setResult(resultCode, intent);
                    ZebraLog.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 2");
                    mActivity.finish();
                }
                break;
            }

        }
    }

    /**
     * Requires an idle camera and storage space above 10485760, the same limit that
     * onShutterButtonClick checks.
     */
    private boolean canTakePicture() {
        return isCameraIdle() && (mActivity.getStorageSpace() > 10485760L);
    }

    private void setIdle() {
        setCameraState(IDLE);
        setCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * The start time feeds the 500 ms threshold in AutoFocusCallback. FOCUSING makes
     * startAutoFocus refuse new requests until the result arrives.
     */
    @Override
    public void autoFocus() {
        mFocusStartTime = System.currentTimeMillis();
        mCameraDevice.autoFocus(mAutoFocusCallback);
        setCameraState(FOCUSING);
    }

    @Override
    public void cancelAutoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
            resetToIdle();
        }
    }

    @Override
    public void resetToIdle() {
        setIdle();
    }

    /**
     * A delay of -1 or less focuses now. Otherwise any pending START_AUTO_FOCUS is replaced, so
     * repeated calls keep only the latest delay.
     */
    @Override
    public void startAutoFocus(int mills) {
        if (mills <= -1) {
            startAutoFocus();
        } else {
            mHandler.removeMessages(START_AUTO_FOCUS);
            mHandler.sendEmptyMessageDelayed(START_AUTO_FOCUS, mills);
        }
    }

    /**
     * Each tap first hides open controls. Example for the focus rect: hit rect (0,0,1080,1920),
     * margin 0, screen height 1920, bottom bar 300, top space 100 and zoom width 80 give
     * (0,100,1000,1620). Taps outside it, or in the wrong state, are ignored.
     */
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        mViewManager.hiddenAllControl(null, false);
        if (mRefreshFocusRect) {
            // Recompute the area in which a tap may start focusing.
            mRefreshFocusRect = false;
            mPreviewFrameLayout.getHitRect(mCanFoucsRect);
            // In window coordinates, as the taps are: moved by the viewport's left margin too.
            mCanFoucsRect.offset(WatermarkShow.getInstance().Camera_marginLeft, 0);
            int screenH = mActivity.getResources().getDisplayMetrics().heightPixels;
            mCanFoucsRect.bottom = screenH - mActivity.findViewById(R.id.camera_bottom_bar).getHeight();
            mCanFoucsRect.top += CameraActivity.topSpaceHeight;
            if (mZoomRenderer != null) {
                mCanFoucsRect.right -= mZoomRenderer.getZoomRenderWidth();
            }
        }
        if (mPaused || mCameraDevice == null || !mFirstTimeInitialized
                || mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == SWITCHING_CAMERA
                || mCameraState == PREVIEW_STOPPED || !mCanFoucsRect.contains(x, y)) {
            return;
        }
        // A tap that ends a cancelled long press is consumed. Touch focus starts only when
        // hiddenAllControl() returns false.
        if (mLongPressedCanceled) {
            mLongPressedCanceled = false;
        } else if (!mViewManager.hiddenAllControl()) {
            mFocusManager.onSingleTapUp(x, y, mOffsetX, mOffsetY);
            mFocusManager.setTouchFoucus(true);
        }
    }

    public void setLongPressedCancelled() {
        mLongPressedCanceled = true;
    }

    /**
     * A pending direction adjustment is answered with 0, and a capture intent is cancelled. When
     * idle, Back closes open controls, and the result of hiddenAllControl decides whether Back was
     * handled.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (mUpdatePhotoDirection) {
            photoAdjustResult(0);
        } else if (mIsImageCaptureIntent) {
            doCancel();
        } else if (isCameraIdle()) {
            handled = mViewManager.hiddenAllControl(null, true);
        }
        return handled;
    }

    /**
     * A repeat count of 0 ignores auto-repeat. All three keys are reported as handled even before
     * first initialization, in which case they do nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                    if (mShutterButton.isInTouchMode()) {
                        mShutterButton.requestFocusFromTouch();
                    } else {
                        mShutterButton.requestFocus();
                    }
                    mShutterButton.setPressed(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonClick(false);
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    onShutterButtonFocus(true);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized) {
                    onShutterButtonFocus(false);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Callbacks are detached before CameraHolder.release. Clearing mCameraStartUpThread and
     * setting PREVIEW_STOPPED lets onResumeAfterSuper start a fresh start-up thread later.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void closeCamera() {
        if (mCameraDevice != null) {
            if (PhoneProperty.instance().isCloseAutoFocusBeforeRelease()) {
                mCameraDevice.cancelAutoFocus();
            }
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mCameraDevice.setFaceDetectionListener(null);
            }
            mCameraDevice.setErrorCallback(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
            mCameraStartUpThread = null;
            setCameraState(PREVIEW_STOPPED);
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    /**
     * Only computes orientations for the focus manager and does not call the camera; a nonzero
     * device-specific preview degree replaces the computed value.
     */
    private void setDisplayOrientation() {
        mDisplayRotation = Util.getDisplayRotation(mActivity.getThisActivity());
        // A device specific preview degree overrides the computed one.
        int previewDegree = Util.getPreviewDegree(mCameraId);
        if (previewDegree != 0) {
            mDisplayOrientation = previewDegree % 360;
        } else {
            mDisplayOrientation = Util.getDisplayOrientation(mDisplayRotation, mCameraId);
        }
        mCameraDisplayOrientation = Util.getDisplayOrientation(0, mCameraId);
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(mDisplayOrientation);
        }
    }

    /**
     * The touch focus is kept only when both mIsS3FocusMode and mIsAfterTakePicture are set. The
     * state becomes IDLE right after the start request.
     */
    private void setupPreview() {
        if (!mIsS3FocusMode || !mIsAfterTakePicture) {
            mFocusManager.resetTouchFocus();
        }
        startPreview();
        setCameraState(IDLE);
    }

    /**
     * Stops a running preview first, then refreshes the display orientation. Unless a snapshot is
     * pending, it cancels continuous focus and clears the AE/AWB lock. It then applies all
     * parameters, lets the subclass build its render, and starts the preview synchronously or
     * asynchronously as the device property says; startPreviewEnd is the callback. A start failure
     * sends CAMERA_SDK_ERROR.
     */
    private void startPreview() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.setErrorCallback(mErrorCallback);
        if (mCameraState != PREVIEW_STOPPED) {
            stopPreview();
        }
        setDisplayOrientation();
        if (!mSnapshotOnIdle) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }
            mFocusManager.setAeAwbLock(false);
        }
        setCameraParameters(UPDATE_PARAM_ALL);
        initialRenderPreview();
        ZebraLog.d(TAG, "startPreview");
        try {
            if (PhoneProperty.instance().isStartPreviewSync()) {
                mCameraDevice.startPreviewSync(this);
            } else {
                mCameraDevice.startPreviewAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
        }
        mFocusManager.onPreviewStarted();
        if (mIsS3FocusMode && mIsAfterTakePicture) {
            showCenterFocusUI(false);
        }
    }

    /**
     * Always ends in PREVIEW_STOPPED and notifies the focus manager, even when the camera is null
     * or was already stopped.
     */
    private void stopPreview() {
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            ZebraLog.d(TAG, "stopPreview");
            mCameraDevice.stopPreview();
            mIsStartPreviewEnd = false;
        }
        setCameraState(PREVIEW_STOPPED);
        if (mFocusManager != null) {
            mFocusManager.onPreviewStopped();
        }
    }

    /**
     * Example: supported rates [15, 24, 30] select 30. A null list leaves the rate unchanged.
     */
    private void updateCameraParametersInitialize() {
        // Use the highest supported preview frame rate.
        List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            mParameters.setPreviewFrameRate(max);
        }
        mParameters.set("recording-hint", "false");
        // Disable video stabilization when it is supported.
        String vstabSupported = mParameters.get("video-stabilization-supported");
        if ("true".equals(vstabSupported)) {
            mParameters.set("video-stabilization", "false");
        }
    }

    private void updateCameraParametersZoom() {
        if (mParameters.isZoomSupported()) {
            mParameters.setZoom(mZoomValue);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAutoExposureLockIfSupported() {
        if (mAeLockSupported) {
            mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAutoWhiteBalanceLockIfSupported() {
        if (mAwbLockSupported) {
            mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setFocusAreasIfSupported() {
        if (mFocusAreaSupported) {
            mParameters.setFocusAreas(mFocusManager.getFocusAreas());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setMeteringAreasIfSupported() {
        if (mMeteringAreaSupported) {
            mParameters.setMeteringAreas(mFocusManager.getMeteringAreas());
        }
    }

    // Returns the first preview size with the same aspect ratio as the picture size, or null.
    private Camera.Size isExistMatchPreviewSize(Camera.Size picSize, List<Camera.Size> preSizes) {
        Iterator<Camera.Size> iterator = preSizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size size = iterator.next();
            double previewRatio = (double) size.width / size.height;
            double picRatio = (double) picSize.width / picSize.height;
            if (Math.abs(previewRatio - picRatio) < 1e-09) {
                return size;
            }
        }
        return null;
    }

    /**
     * Used when the device needs equal picture and preview sizes; only the widths are compared.
     */
    private boolean equealPreviewSize(Camera.Size picSize1, Camera.Size picSize2) {
        return picSize1.width == picSize2.width;
    }

    /**
     * Applies the locks and areas, then the picture size, the preview size and the layout, then
     * scene mode, JPEG quality, exposure, flash, white balance and focus mode. The picture and
     * preview sizes are pushed to the device immediately, because the layout math depends on what
     * the driver accepted.
     */
    @SuppressLint("InlinedApi")
    private void updateCameraParametersPreference() {
        setAutoExposureLockIfSupported();
        setAutoWhiteBalanceLockIfSupported();
        setFocusAreasIfSupported();
        setMeteringAreasIfSupported();

        Setting.setPictureSize(mParameters.getSupportedPictureSizes());
        Setting.setPreviewSize(mParameters.getSupportedPreviewSizes());
        ZebraLog.d(TAG, "updateCameraParametersPreference() mCameraId=" + mCameraId);
        ZebraLog.d(TAG, "updateCameraParametersPreference() getBackCameraId="
                + CameraHolder.instance().getBackCameraId());
        // The back camera takes its picture size from the saved index into Setting.mPictureSize.
        // An index past the list leaves the current size.
        if (mCameraId == CameraHolder.instance().getBackCameraId()) {
            Setting.instance().setDefalutPictureSize(CommonUtils.getScreenWidth(mActivity.getThisActivity()),
                    CommonUtils.getScreenHeight(mActivity.getThisActivity()), mPicRatio);
            int index = (Integer) Setting.instance().getSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE);
            ZebraLog.d(TAG, "updateCameraParametersPreference() 1 index=" + index
                    + ";Setting.mPictureSize.size()=" + Setting.mPictureSize.size());
            if (Setting.mPictureSize.size() > 0 && index < Setting.mPictureSize.size()) {
                mParameters.setPictureSize(Setting.mPictureSize.get(index).width,
                        Setting.mPictureSize.get(index).height);
            }
            ZebraLog.d(TAG, "updateCameraParametersPreference() 1 mParameter.getPictureSize="
                    + mParameters.getPictureSize());
        } else {
            // Other cameras take the largest picture size whose ratio matches a preview size,
            // skipping sizes where height / width in integers is 1 (for example 1080x1080) unless
            // only one size exists. When equal sizes are required, the loop keeps going, so the
            // last match with an equal width wins.
            List<Camera.Size> picSizes = mParameters.getSupportedPictureSizes();
            List<Camera.Size> preSizes = mParameters.getSupportedPreviewSizes();
            if (picSizes != null) {
                // Sort picture sizes from the largest area to the smallest.
                Collections.sort(picSizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size lhs, Camera.Size rhs) {
                        long lhsArea = (long) lhs.height * lhs.width;
                        long rhsArea = (long) rhs.height * rhs.width;
                        // Sorts by descending area; the areas are computed as long so the products
                        // cannot overflow int.
                        return lhsArea < rhsArea ? 1 : (lhsArea == rhsArea ? 0 : -1);
                    }
                });
                Camera.Size size = null;
                for (int i = 0; i < picSizes.size(); i++) {
                    Camera.Size preSize = isExistMatchPreviewSize(picSizes.get(i), preSizes);
                    if (preSize != null
                            && (picSizes.size() <= 1 || picSizes.get(i).height / picSizes.get(i).width != 1)) {
                        if (!PhoneProperty.instance().isEqualPicAndPreviewSize()) {
                            size = picSizes.get(i);
                            break;
                        }
                        if (equealPreviewSize(picSizes.get(i), preSize)) {
                            size = picSizes.get(i);
                        }
                    }
                }
                if (size != null) {
                    mParameters.setPictureSize(size.width, size.height);
                }
            }
        }
        // The picture size setting is re-enabled 300 ms later on the handler thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewManager.enablePicSizeSetting();
            }
        }, 300);

        // Pick the preview size that best fits the picture aspect ratio.
        Camera.Size size = mParameters.getPictureSize();
        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        Camera.Size optimalSize = null;
        if (mActivity != null) {
            optimalSize = Util.getOptimalPreviewSize(mActivity.getThisActivity(), sizes,
                    (double) size.width / size.height);
        }
        // When no size fits the picture ratio, or there is no activity, the current preview size
        // is kept.
        if (optimalSize == null) {
            optimalSize = mParameters.getPreviewSize();
        }
        ZebraLog.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.w=" + optimalSize.width);
        ZebraLog.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.h=" + optimalSize.height);
        // A device-specific front preview size written as "width*height", for example "640*480",
        // replaces the computed size. A string that does not split into two parts is ignored.
        if (mCameraId == CameraHolder.instance().getFrontCameraId()) {
            // A device specific front preview size is given as "width*height".
            String previewSize = PhoneProperty.instance().getFrontPreviewSize();
            if (previewSize != null && previewSize.length() > 0) {
                String[] sizestrs = previewSize.split("\\*");
                if (sizestrs != null && sizestrs.length == 2) {
                    optimalSize.width = Integer.valueOf(sizestrs[0]);
                    optimalSize.height = Integer.valueOf(sizestrs[1]);
                }
            }
        }
        Camera.Size original = mParameters.getPreviewSize();
        // Parameters are set and re-read only when the size changes. If the re-read returns null,
        // the locally edited copy is kept.
        if (!original.equals(optimalSize)) {
            mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            Camera.Parameters oldParameters = mParameters;
            mCameraDevice.setParameters(mParameters);
            mParameters = mCameraDevice.getParameters();
            if (mParameters == null) {
                mParameters = oldParameters;
            }
        }
        ZebraLog.d(TAG, "Preview size is " + optimalSize.width + "x" + optimalSize.height);
        // Re-read so the layout math below uses the size the driver reports.
        optimalSize = mParameters.getPreviewSize();
        mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        mOffsetX = 0;
        mOffsetY = 0;
        if (mUseFilter || ApiHelper.HAS_SURFACE_TEXTURE) {
            GLSLRender.nativeScreenAspectRatio(0.0);
        }
        mPreviewFrameLayout.setFullScreenType(0);
        setPreviewFrameLayoutAspectRatio();
        // The preview fills the screen height, with a width scaled by the landscape preview ratio.
        // If that width is too wide it fills the width instead. Example on 1080x1920: a 1280x720
        // preview gives 1920*720/1280 = 1080 wide; a 1440x1080 preview gives 1440, which is too
        // wide, so it becomes 1080 wide and 1080*1440/1080 = 1440 high.
        mPreviewHeight = mScreenHeight;
        mPreviewWidth = mScreenHeight * optimalSize.height / optimalSize.width;
        if (mScreenWidth < mPreviewWidth) {
            mPreviewWidth = mScreenWidth;
            mPreviewHeight = mScreenWidth * optimalSize.width / optimalSize.height;
        }
        if (mFocusManager != null) {
            mFocusManager.setPreviewSize(mPreviewWidth, mPreviewHeight, optimalSize.width, optimalSize.height);
        }

        // Scene mode; HDR overrides the scene mode preference.
        String hdr = mPreferences.getString("pref_camera_hdr_key",
                mActivity.getString(R.string.zebra_pref_camera_hdr_default));
        if (mActivity.getString(R.string.zebra_setting_on_value).equals(hdr)) {
            mSceneMode = Camera.Parameters.SCENE_MODE_HDR;
        } else {
            mSceneMode = mPreferences.getString("pref_camera_scenemode_key",
                    mActivity.getString(R.string.zebra_pref_camera_scenemode_default));
        }
        // A supported scene mode is pushed at once with a set and a re-read. An unsupported choice
        // falls back to the camera's current mode, or to SCENE_MODE_AUTO when the camera reports
        // none on SDK 8 and above.
        if (Util.isSupported(mSceneMode, mParameters.getSupportedSceneModes())) {
            if (!mParameters.getSceneMode().equals(mSceneMode)) {
                mParameters.setSceneMode(mSceneMode);
                Camera.Parameters oldParameters = mParameters;
                mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
                if (mParameters == null) {
                    mParameters = oldParameters;
                }
            }
        } else {
            mSceneMode = mParameters.getSceneMode();
            if (mSceneMode == null && SdkUtils.version() >= 8) {
                mSceneMode = Camera.Parameters.SCENE_MODE_AUTO;
            }
        }

        // JPEG quality.
        if (ApiHelper.HAS_CAMERAINFO) {
            try {
                if (SdkUtils.version() >= 8) {
                    int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId,
                            CameraProfile.QUALITY_HIGH);
                    // Only a positive profile quality is applied. Exceptions from CameraProfile
                    // are ignored.
                    if (jpegQuality > 0) {
                        mParameters.setJpegQuality(jpegQuality);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Exposure compensation.
        int value = CameraSettings.readExposure(mPreferences);
        int max = mParameters.getMaxExposureCompensation();
        int min = mParameters.getMinExposureCompensation();
        // An out-of-range value is logged and left unapplied. Example: with a range of -2..2, a
        // value of 3 is rejected.
        if (value >= min && value <= max) {
            mParameters.setExposureCompensation(value);
        } else {
            ZebraLog.w(TAG, "invalid exposure range: " + value);
        }

        // Flash, white balance and focus mode follow the preferences only in auto scene mode. In
        // other modes the focus manager is told to use the camera's own focus mode, except after a
        // shot in mIsS3FocusMode, where auto focus is forced.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
            // Flash mode.
            String flashMode = mPreferences.getString("pref_camera_flashmode_key",
                    mActivity.getString(R.string.zebra_pref_camera_flashmode_default));
            List<String> supportedFlash = Util.getSupportFlashModes(mActivity.getThisActivity(), mParameters);
            if (Util.isSupported(flashMode, supportedFlash)) {
                mParameters.setFlashMode(flashMode);
                ZebraLog.w(TAG, "mParameters FlashMode1 = " + flashMode);
            } else {
                // An unsupported flash preference leaves the camera's flash mode as it is; the
                // value is only logged.
                String currentFlashMode = mParameters.getFlashMode();
                if (currentFlashMode == null) {
                    currentFlashMode = mActivity.getString(R.string.zebra_pref_camera_flashmode_no_flash);
                }
                ZebraLog.w(TAG, "mParameters FlashMode2 = " + currentFlashMode);
            }

            // White balance.
            String whiteBalance = mPreferences.getString("pref_camera_whitebalance_key",
                    mActivity.getString(R.string.zebra_pref_camera_whitebalance_default));
            if (Util.isSupported(whiteBalance, mParameters.getSupportedWhiteBalance())) {
                mParameters.setWhiteBalance(whiteBalance);
            } else if (mParameters.getWhiteBalance() == null && SdkUtils.version() >= 8) {
                // Leave the white balance unset.
            }

            // Focus mode.
            if (mIsS3FocusMode && mIsAfterTakePicture) {
                mFocusManager.overrideFocusMode(null);
                if (SdkUtils.version() >= 8) {
                    mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } else {
                mFocusManager.overrideFocusMode(null);
                mParameters.setFocusMode(mFocusManager.getFocusMode());
            }
        } else if (mIsS3FocusMode && mIsAfterTakePicture) {
            mFocusManager.overrideFocusMode(null);
            if (SdkUtils.version() >= 8) {
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        } else {
            mFocusManager.overrideFocusMode(mParameters.getFocusMode());
        }
        ZebraLog.d(TAG, "updateCameraParametersPreference() end mSceneMode = " + mSceneMode);

        // The focus-move callback is refreshed only outside the after-shot mIsS3FocusMode case and
        // only when continuous focus and the callback API are available.
        if ((!mIsS3FocusMode || !mIsAfterTakePicture) && mContinousFocusSupported
                && ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK) {
            updateAutoFocusMoveCallback();
        }
    }

    /**
     * The move callback is installed only in FOCUS_MODE_CONTINUOUS_PICTURE and removed in every
     * other mode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateAutoFocusMoveCallback() {
        if (mCameraDevice == null || mParameters == null) {
            return;
        }
        if (mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mCameraDevice.setAutoFocusMoveCallback((AutoFocusMoveCallback) mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null);
        }
    }

    /**
     * A single worker thread guarded by its own monitor. prepareUri stores a request and wakes
     * run, which deletes the previous URI and inserts a new one. finish makes run exit after
     * deleting the last URI. If prepareUri is called twice before run wakes, only the latest
     * request survives.
     */
    private static class ImageNamer extends Thread {
        private boolean mRequestPending;
        private ContentResolver mResolver;
        private long mDateTaken;
        private int mWidth, mHeight;
        private boolean mStop;
        private Uri mUri;
        private String mTitle;

        /**
         * The thread starts itself on construction, so each new ImageNamer is already running.
         */
        public ImageNamer() {
            start();
        }

        public synchronized void prepareUri(ContentResolver resolver,
                                            long dateTaken, int width, int height, int rotation) {
            // Swap Height and Width if needed. In addImageAsApplication, jpeg's
            // Exif will store rotation and Gallery app will apply the rotation.
            // If two values are not swapped, the Uri will keep the wrong size
            // in its Exif. On the other hand, if jpeg's Exif will not store
            // rotation, two values can not be swapped here.
            if ((rotation % 180) != 0) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            mRequestPending = true;
            mResolver = resolver;
            mDateTaken = dateTaken;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }

        @Override
        public synchronized void run() {
            // run is synchronized and wait releases the lock, so callers of prepareUri block only
            // while a URI is being generated.
            while (!mStop) {
                if (mRequestPending) {
                    cleanOldUri();
                    generateUri();
                    mRequestPending = false;
                    notifyAll();
                } else {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
            cleanOldUri();
        }

        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }

        /**
         * This only gets the uri and the title, but the uri does not point to a
         * actual
         */
        private void generateUri() {
            mTitle = Util.createJpegName(mDateTaken);
            mUri = Storage.newImage(mResolver, mTitle, mDateTaken, mWidth, mHeight);
        }

        /**
         * The uri is not being used, so delete it from Media Provider
         */
        private void cleanOldUri() {
            if (mUri == null) return;
            Storage.deleteImage(mResolver, mUri);
            mUri = null;
        }

    }

    /**
     * Saves queued pictures on a background thread.
     */
    private class ImageSaver extends Thread {

        /**
         * addImage blocks its caller once six requests are queued.
         */
        private static final int QUEUE_LIMIT = 6;

        private ArrayList<SaveRequest> mQueue;
        private boolean mStop;
        private Runnable mNotifyFinishTask;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        /**
         * The location is copied, so later changes by the caller do not affect the saved picture.
         * The request stays counted in the queue until it has been stored, so this call can stall
         * the main thread while the saver catches up.
         */
        public void addImage(final byte[] data, Bitmap bitmap, Uri source, String sTitle,
                             final Location loc, final int width, final int height,
                             final int orientation, Runnable callback) {
            SaveRequest r = new SaveRequest();
            r.bitmap = bitmap;
            r.data = data;
            r.uri = source;
            r.title = sTitle;
            r.loc = (loc == null) ? null : new Location(loc);  // make a copy
            r.width = width;
            r.height = height;
            r.orientation = orientation;
            r.callback = callback;
            synchronized (this) {
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                mQueue.add(r);
                notifyAll(); // Tell saver thread there is new work to do.
            }
        }

        /**
         * The head request is read but removed only after storeImage and the callback post, so
         * waitDone sees a non-empty queue until the last picture is stored. When the queue is
         * empty, run posts mNotifyFinishTask if set, and exits only after mStop is set.
         */
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        if (mNotifyFinishTask != null) {
                            mHandler.post(mNotifyFinishTask);
                            mNotifyFinishTask = null;
                        }
                        notifyAll(); // notify saveRequest finish
                        if (mStop) break;
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
                storeImage(r.data, r.bitmap, r.uri, r.title, r.loc,
                        r.width, r.height, r.orientation);
                if (r.callback != null) mHandler.post(r.callback);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }
        }

        // Runs in main thread
        public void waitDone() {
            // Blocks the calling thread until every queued request has been stored and removed.
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        // Runs in main thread
        public void finish() {
            // Drains first, then stops and joins, so no queued picture is lost; the call blocks
            // until the thread ends.
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
            }
        }

        /**
         * A given bitmap is resized to mPicWidth x mPicHeight when a ratio was requested, and used
         * as it is otherwise. JPEG data is decoded and resized only when a ratio was requested and
         * its size differs. When no bitmap results, CAMERA_SDK_CREATE_PHOTO_FAIL is sent.
         */
        private void storeImage(final byte[] data, Bitmap bitmap, Uri uri, String title,
                                Location loc, int width, int height, int orientation) {
            if (title == null) {
                title = Util.createJpegName(System.currentTimeMillis());
            }
            Bitmap locBitmap = null;
            if (bitmap != null) {
                if (mPicRatio != 0) {
                    locBitmap = BitmapUtils.resizeBitmap(bitmap, mPicWidth, mPicHeight);
                } else {
                    locBitmap = bitmap;
                }
            } else {
                if (mPicRatio != 0 && (width != mPicWidth || height != mPicHeight)) {
                    bitmap = BitmapUtils.makeFitBitmap(data, orientation, PhoneProperty.instance().isUseSmallPicture());
                    locBitmap = BitmapUtils.resizeBitmap(bitmap, mPicWidth, mPicHeight);
                }
            }

            if (locBitmap == null) {
                mHandler.sendEmptyMessage(CAMERA_SDK_CREATE_PHOTO_FAIL);
            } else {
                // Without a URI, a new media row is inserted, sized from the source bitmap or from
                // the JPEG bounds. inJustDecodeBounds reads the size without decoding the pixels.
                if (uri == null) {
                    int w = 0;
                    int h = 0;
                    if (bitmap != null) {
                        w = bitmap.getWidth();
                        h = bitmap.getHeight();
                    } else if (data != null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        w = opts.outWidth;
                        h = opts.outHeight;
                    }
                    uri = Storage.newImage(mContentResolver, title, System.currentTimeMillis(), w, h);
                }
                if (locBitmap != null) {
                    int nw = locBitmap.getWidth();
                    int nh = locBitmap.getHeight();
                    // On success the picture is broadcast, mSaveUri is set under the PhotoModule
                    // lock and the preview screen is requested. On failure the row and any file at
                    // its path are deleted.
                    boolean ok = Storage.updateImage(mContentResolver, uri, title, loc,
                            orientation, null, locBitmap, nw, nh);
                    if (ok) {
                        Util.broadcastNewPicture(mActivity.getThisActivity(), uri);
                        synchronized (PhotoModule.this) {
                            mSaveUri = uri;
                            mHandler.sendEmptyMessage(CAMERA_SDK_SEND_URI_TO_CALLER);
                        }
                    } else {
                        // Saving failed, remove the image entry and its file.
                        Storage.deleteImage(mContentResolver, uri);
                        try {
                            String photopath = PixDpUtil.getAbsoluteImagePath(mActivity.getThisActivity(), uri);
                            ZebraLog.d("PhotoModule", "PhotoModule storeImage fail photopath=" + photopath);
                            if (photopath != null) {
                                File photofile = new File(photopath);
                                if (photofile.exists()) {
                                    photofile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * One queued picture: either JPEG data or a bitmap, with an optional target URI, title,
     * location copy, size, orientation and a callback posted to mHandler once the picture is
     * stored.
     */
    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location loc;
        int width, height;
        int orientation;
        Runnable callback;
    }

    /*
     * This Thread is finished once the camera is opened
     */
    private class CameraStartUpThread extends Thread {
        private volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            try {
                // We need to check whether the activity is paused before long
                // operations to ensure that onPause() can be done ASAP.
                if (mCancelled) return;
                mCameraDevice = Util.openCamera(
                        mActivity.getThisActivity(), mCameraId);
                mParameters = mCameraDevice.getParameters();
                // Waits for init to finish inflating the views, because the focus manager and
                // parameter setup read the layout.
                mStartPreviewPrerequisiteReady.block();
                initializeCapabilities();
                if (mFocusManager == null) initializeFocusManager();
                if (mCancelled) return;
                setCameraParameters(UPDATE_PARAM_ALL);
                mHandler.sendEmptyMessage(CAMERA_OPEN_DONE);
                if (mCancelled) return;
                startPreview();
                mHandler.sendEmptyMessage(START_PREVIEW_DONE);
                // Stamped before CHECK_DISPLAY_ROTATION is sent, which starts the five-second
                // rotation polling window.
                mOnResumeTime = SystemClock.uptimeMillis();
                mHandler.sendEmptyMessage(CHECK_DISPLAY_ROTATION);
            } catch (CameraHardwareException ex) {
                mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
            } catch (AssertionError err) {
                mHandler.sendEmptyMessage(CAMERA_SDK_ERROR_DOUBLE_OPEN);
            }
        }
    }

    /**
     * Only the zoom bit has a UI effect: the zoom renderer is synced to the zoom value stored in
     * the parameters.
     */
    private void changeUIforParam(int updatSet) {
        if (((updatSet & UPDATE_PARAM_ZOOM) != 0)) {
            if (null != mZoomRenderer && null != mParameters) {
                mZoomRenderer.setZoom(mParameters.getZoom());
            }
        }
    }

    /**
     * Posting means the UI update runs on the handler thread even when the parameters were set
     * from the start-up thread.
     */
    private void notifyParamUI(final int updateSet) {
        Message msg = new Message();
        msg.what = NOTIFY_PARAM_SET;
        msg.arg1 = updateSet;
        mHandler.sendMessage(msg);
    }

    /**
     * Fetches the parameters lazily and returns silently when there are none. It then runs the
     * groups selected by the bits, enlarges the root view if needed, pushes the parameters to the
     * device and notifies the UI.
     */
    protected void setCameraParameters(int updateSet) {

        if (mParameters == null) {
            if (mCameraDevice == null) {
                return;
            }
            mParameters = mCameraDevice.getParameters();
        }

        if (mParameters == null) {
            return;
        }

        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }
        // Enlarge the root view when the scaled preview is taller or wider than the screen.
        ViewGroup cameraRoot = (ViewGroup) mRootView.findViewById(R.id.camera_app_root);
        // Example: a 1080x1600 viewport and a 1080x1440 preview give desireHeight 1440, which fits
        // under 1920 - 100, and desireWidth 1080*1600/1440 = 1200, which is wider than 1080, so
        // the width is set to 1200.
        int viewPortWidth = WatermarkShow.getInstance().Camera_viewport_w;
        int desireHeight = (int)( mPreviewHeight * ((float)viewPortWidth / (float)mPreviewWidth));
        int viewPortHeight = WatermarkShow.getInstance().Camera_viewport_h;
        int desireWidth = (int)( mPreviewWidth * ((float)viewPortHeight / (float)mPreviewHeight));
        if( desireHeight > (mScreenHeight - CameraActivity.topSpaceHeight) )
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cameraRoot.getLayoutParams( );
            lp.height = desireHeight;
            ZebraLog.e(TAG, "update CameraAppRoot size........");
        }
        else if( desireWidth > mScreenWidth )
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cameraRoot.getLayoutParams( );
            lp.width = desireWidth;
        }
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);
        }
        notifyParamUI(updateSet);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Example: zooming while focusing stores 2, and a preference change adds 4. When
        // SET_CAMERA_PARAMETERS_WHEN_IDLE fires 500 ms later with the camera idle, 6 is applied
        // and the set resets to 0. If the camera is still busy, the handler call with 0 posts the
        // message again.
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we can skip the request here.
            mUpdateSet = 0;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 500);
            }
        }
    }

    /**
     * Besides IDLE, any state except SWITCHING_CAMERA counts as idle once the focus manager
     * reports a completed focus.
     */
    private boolean isCameraIdle() {
        return (mCameraState == IDLE) ||
                ((mFocusManager != null) && mFocusManager.isFocusCompleted()
                        && (mCameraState != SWITCHING_CAMERA));
    }

    /**
     * Also records the requested picture size, the mIsFromWX flag and the transaction from the
     * extras. Example: PicWidth 800 and PicHeight 600 give mPicRatio 1.3333. Both the normal and
     * the secure capture actions count as capture intents.
     */
    private boolean isImageCaptureIntent() {
        String action = mActivity.getIntent().getAction();
        Bundle myExtras = mActivity.getIntent().getExtras();
        if (myExtras != null) {
            mPicHeight = myExtras.getInt("PicHeight", 0);
            mPicWidth = myExtras.getInt("PicWidth", 0);
        }
        ZebraLog.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicHeight=" + mPicHeight);
        ZebraLog.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicWidth=" + mPicWidth);
        if (mPicHeight != 0 && mPicWidth != 0) {
            mPicRatio = (float) mPicWidth / (float) mPicHeight;
        }
        ZebraLog.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicRatio=" + mPicRatio);
        if (myExtras != null) {
            mIsFromWX = myExtras.getBoolean("fromWXReq");
            mTransaction = myExtras.getString("transaction");
        }
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action));
    }

    /**
     * Reads the extras on each call instead of using mIsFromWX.
     */
    public boolean isFromWX() {
        return Boolean.valueOf(mActivity.getIntent().getExtras().getBoolean("fromWXReq"));
    }

    public String getTransaction() {
        return mActivity.getIntent().getExtras().getString("transaction");
    }

    @Override
    public void onSharedPreferenceChanged() {
        // ignore the events after "onPause()" or preview has not started yet
        if (mPaused) return;

        // get the then-current recording location
        RecordLocationPreference.get(mPreferences, mContentResolver);

        // Reload the preference
        setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
        setPreviewFrameLayoutAspectRatio();
    }

    /**
     * With SurfaceTexture the switch waits: the state becomes SWITCHING_CAMERA, and switchCamera
     * runs when onPreviewTextureCopied sends SWITCH_CAMERA. Without it the switch happens at once.
     */
    @Override
    public void onCameraPickerClicked(int cameraId) {
        if (mPaused || mPendingSwitchCameraId != -1) return;

        mErrorCount = 0;

        mPendingSwitchCameraId = cameraId;
        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            ZebraLog.d(TAG, "Start to copy texture. cameraId=" + cameraId);
            setCameraState(SWITCHING_CAMERA);
        } else {
            switchCamera();
        }
    }

    /**
     * Applies the pending id and records the rotation offset. It then closes and reopens the
     * camera synchronously on the calling thread, rebinds the local preferences and the preferred
     * id to the new camera, and restarts the preview. Unlike the start-up thread, it reuses the
     * existing FocusOverlayManager and only updates its mirror flag and initial parameters.
     */
    @SuppressLint("InlinedApi")
    private void switchCamera() {
        if (mPaused) return;
        ZebraLog.d(TAG, "Start to switch camera. id=" + mPendingSwitchCameraId);
        PixDpUtil.DisplayInfoToFile("PhotoModule Start to switch camera. id=" + mPendingSwitchCameraId);
        if(mPendingSwitchCameraId != -1) {
            mCameraId = mPendingSwitchCameraId;
            mPendingSwitchCameraId = -1;
        }

        int addDegree;
        if (isFrontCamera()) {
            addDegree = GlobalConfig.getFrontCameraRotate();
        } else {
            addDegree = GlobalConfig.getBackCameraRotate();
        }
        rotateCamera(addDegree);

        mHandler.removeMessages(START_AUTO_FOCUS);
        closeCamera();
        if (mFocusManager != null) mFocusManager.removeMessages();

        // Restart the camera and initialize the UI. From onCreate.
        mPreferences.setLocalId(mActivity.getThisActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        CameraSettings.writePreferredCameraId(mPreferences.getGlobal(),
                mCameraId);
        // from onResume
        try {
            mCameraDevice = Util.openCamera(mActivity.getThisActivity(),
                    mCameraId);
            mParameters = mCameraDevice.getParameters();
        } catch (CameraHardwareException e) {
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
            return;
        } catch (Exception e) {
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR);
            return;
        }catch (java.lang.AssertionError e) {
            mHandler.sendEmptyMessage(CAMERA_SDK_ERROR_DOUBLE_OPEN);
            return;
        }
        initializeCapabilities();
        if (!ApiHelper.HAS_CAMERAINFO) {
            mFocusManager.setMirror(false);
        } else {
            Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
            if (SdkUtils.version() >= 9) {
                boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                mFocusManager.setMirror(mirror);
            }
        }
        mFocusManager.setParameters(mInitialParams);
        setupPreview();

        // Flash controls are rebuilt except for a front camera on devices whose front flash is
        // closed.
        if(!CameraHolder.isFrontCamera(mCameraId) || !PhoneProperty.instance().isFrontCameraCloseFlash()) {
            initializeFlashControl();
        }
        initializeZoom();

        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            mHandler.sendEmptyMessageDelayed(SWITCH_CAMERA_START_ANIMATION, 500);
        }
    }

    @Override
    public void onPreviewTextureCopied() {
        // We need to switch the camera after the copy texture is done. There
        // are two reasons for that:
        // 1. Stop the preview may cause the screen is locked. It may trigger
        // the close() method is called. And calling copyTexture after close()
        // introduces a deadlock occasionally.
        // 2. Switching camera has only concern with the module thread. So
        // it doesn't need to block the GL thread.
        mHandler.sendEmptyMessage(SWITCH_CAMERA);
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    @Override
    //触摸事件
    public void onUserInteraction() {
        if (!mActivity.isFinishing()) {
            // Each interaction restarts the two-minute keep-screen-on timer unless the activity is
            // finishing.
            keepScreenOnAwhile();
        }
    }

    /**
     * Drops the pending clear and removes the flag at once, as on pause.
     */
    private void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        Window window = mActivity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Each call restarts the 120000 ms timer: the pending clear is removed before the flag is set
     * again.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private void showTapToFocusToast() {
    }

    /**
     * Layout that init inflates into the root view.
     */
    abstract int layoutID();

    /**
     * Called by startPreview after the parameters are applied and before the preview starts;
     * releaseRenderPreview undoes it on pause.
     */
    abstract void initialRenderPreview();

    /**
     * If the device returns null parameters, the previous capability flags are kept. Area focus
     * can be forced by a device property even when the parameters do not report it.
     */
    private void initializeCapabilities() {
        mInitialParams = mCameraDevice.getParameters();
        if (mInitialParams == null) {
            ZebraLog.e("CameraSDK", "PhotoModule initializeCapabilities, getParameters return null!");
            return;
        }
        mFocusAreaSupported = (Util.isFocusAreaSupported(mInitialParams) || PhoneProperty.instance().isForceAreaFocus());
        mMeteringAreaSupported = Util.isMeteringAreaSupported(mInitialParams);
        mAeLockSupported = Util.isAutoExposureLockSupported(mInitialParams);
        mAwbLockSupported = Util.isAutoWhiteBalanceLockSupported(mInitialParams);
        mContinousFocusSupported = Util.isContinousFocusSupported(mInitialParams);
    }

    /**
     * Returns the top offset for the preview frame: without SurfaceTexture it centres vertically,
     * so a 1920 screen and a height of 1440 give 240; with SurfaceTexture it returns 0. It also
     * makes the next tap recompute the focus rect.
     */
    @Override
    public int onSizeChanged(int width, int height) {
        int scTop = 0;
        int screenHeight = CommonUtils.getScreenHeight(mActivity.getThisActivity());
        int minTopBarHeight = (int) mActivity.getResources().getDimension(R.dimen.zebra_camera_top_bar_min_height);
        RelativeLayout layout = (RelativeLayout) mActivity.findViewById(R.id.camera_bottom_bar);

        if (mViewManager.getTopBarView() != null) {
            mViewManager.getTopBarView().setVisibility(View.VISIBLE);
        }

        if (!ApiHelper.HAS_SURFACE_TEXTURE) {
            scTop = (screenHeight - height) / 2;
        }
        mActivity.getBottomBarContainer().setSelected(false);
        mRefreshFocusRect = true;
        return scTop;
    }


    /**
     * Reads the size on the calling thread and posts the layout change to the UI thread, because
     * this is also reached from the start-up thread through setCameraParameters. Example: a
     * 1280x720 preview sets a ratio of about 1.78.
     */
    void setPreviewFrameLayoutAspectRatio() {
        final Camera.Size size = mParameters.getPreviewSize();
        mActivity.getThisActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreviewFrameLayout.setAspectRatio((double) size.width / size.height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onShowSwitcherPopup() {
    }

    /**
     * From the back camera it picks the front one, and from any other id it picks the back one.
     * The request is ignored during a burst.
     */
    @Override
    public void onSwitchCamera() {
        if (!isSnapping()) {
            int newCameraId = CameraHolder.instance().getBackCameraId();
            if (mCameraId == CameraHolder.instance().getBackCameraId()) {
                newCameraId = CameraHolder.instance().getFrontCameraId();
            }
            onCameraPickerClicked(newCameraId);
        }
    }
    /**
     * Queues each burst frame for saving and, once it is stored, passes the saved URI to
     * CommonUtils.saveURItoClipText. CAMERA_SNAPSHOP is sent right away, so the next frame is
     * requested without waiting for the save.
     */
    @Override
    public void onSnapBitmap(Bitmap bitmap){
        mImageSaver.addImage(null, bitmap, null, null, null,
                bitmap.getWidth(), bitmap.getHeight(), 0,  new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PhotoModule.this) {
                            if (mSaveUri != null) {
                                CommonUtils.saveURItoClipText(mActivity.getThisActivity(), mSaveUri);
                            }
                        }
                    }
                });
        mHandler.sendEmptyMessage(CAMERA_SNAPSHOP);
    }

    @Override
    public void onFilterBitmap(Bitmap paramBitmap) {
        if (paramBitmap != null) {
            // The editor path does not save the picture, so attach this bitmap to the caller.
            if (mIsImageCaptureIntent && mIsFromWX == false && CommonUtils.isShowEditor(mActivity.getThisActivity())) {
                doAttach(null, paramBitmap);
                // Finishing is posted, so it runs after this callback returns and after doAttach
                // has written the result.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        mActivity.setResult(Activity.RESULT_OK);
                        ZebraLog.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish RESULT_OK 1");
                        mActivity.finish();
                    }
                });
            }
            // The bitmap is also queued for the gallery, with the same URI callback used for burst
            // frames.
            if (isCanTakePicture()) {
                mImageSaver.addImage(null, paramBitmap, null, null, null,
                        paramBitmap.getWidth(), paramBitmap.getHeight(), 0, new Runnable() {
                            @Override
                            public void run() {
                                synchronized (PhotoModule.this) {
                                    if (mSaveUri != null) {
                                        CommonUtils.saveURItoClipText(mActivity.getThisActivity(), mSaveUri);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Loads the saved preview rotation for whichever camera mCameraId holds at the time of the
     * call.
     */
    public void startRotation() {
        mTmpRotation = (Integer) Setting.instance().getSettings(
                (mCameraId == CameraHolder.instance().getFrontCameraId()) ? Setting.SETTING_FRONT_PREVIEW_ROTATION
                        : Setting.SETTING_BACK_PREVIEW_ROTATION);
    }

    /**
     * Unlike the no-argument version, this one ignores the device preview degree and applies the
     * sum to the camera. Example: display orientation 90 plus 270 gives 0. A failure from the
     * camera is printed and the focus manager still gets the degrees.
     */
    public void setDisplayOrientation(int mAddDisplayOrientation) {
        mDisplayRotation = Util.getDisplayRotation(mActivity.getThisActivity());
        mDisplayOrientation = Util.getDisplayOrientation(mDisplayRotation, mCameraId);
        mCameraDisplayOrientation = Util.getDisplayOrientation(0, mCameraId);

        int degrees = (mDisplayOrientation + mAddDisplayOrientation) % 360;

        if (mCameraDevice != null) {
            try {
                mCameraDevice.getCamera().setDisplayOrientation(degrees);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(degrees);
        }
    }

    public boolean isInUpdateDirectiontMode() {
        return mUpdatePhotoDirection;
    }

    /**
     * Posts FINISHED_PHOTO_DIRECTION with the result in arg1.
     */
    public void photoAdjustResult(int ret) {
        Message msg = new Message();
        msg.what = FINISHED_PHOTO_DIRECTION;
        msg.arg1 = ret;
        mHandler.sendMessage(msg);
    }

    /**
     * Static and shared. isFrontCamera() refreshes it from mCameraId on each call, and when the
     * probe fails the last value is returned.
     */
    public static boolean isFrontCamera = false;

    @Override
    public boolean isFrontCamera() {
        try {
            Class.forName("android.app.admin.DevicePolicyManager");
            if (mCameraId == CameraHolder.instance().getFrontCameraId()) {
                isFrontCamera = true;
            } else {
                isFrontCamera = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (NoClassDefFoundError ex) {
        }
        return isFrontCamera;
    }

    @Override
    public void onFps(int fpsNum) {

    }

    @Override
    public void onPictureCentered() {
        if (mFocusManager != null) {
            mFocusManager.setCameraCenter(false);
        }
    }

    @Override
    public void onCameraCentered() {
        if (mFocusManager != null) {
            mFocusManager.setCameraCenter(true);
        }
    }

    @Override
    public void startPreviewEnd() {
        mIsStartPreviewEnd = true;
        if(mIsFisrtStartCamera){
            mFocusManager.startNoneCAFAutoFocus(3000);
            mIsFisrtStartCamera = false;
        }else{
            mFocusManager.startNoneCAFAutoFocus(2000);
        }
        showCenterFocusUI(true);
    }

    /**
     * Focuses at the horizontal centre of the display and the middle of the viewport plus the top
     * space. Example: width 1080, viewport height 1440 and top space 100 give (540, 770). It is
     * refused in the same states as a tap and also while FOCUSING.
     */
    public void startAutoFocus() {
        if (mPaused || mCameraDevice == null || !mFirstTimeInitialized
                || mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == SWITCHING_CAMERA
                || mCameraState == PREVIEW_STOPPED || mCameraState == FOCUSING || !PhoneProperty.instance().isSupportAutoFocus())
            return;
        Display viewDisplay = mActivity.getWindowManager().getDefaultDisplay();
        int width = viewDisplay.getWidth();
        int rootHeight = WatermarkShow.getInstance().Camera_viewport_h+CameraActivity.topSpaceHeight;
        mFocusManager.onSingleTapUp(width / 2, rootHeight / 2, mOffsetX, mOffsetY);
    }

    @Override
    public void centerFocusUI() {
    }

    @Override
    public boolean isSupportContinousFocus() {
        return mContinousFocusSupported;
    }

    /**
     * The 200 ms delay goes through SHOW_CENTER_FOCUS_UI, which also unblocks the focus renderer.
     */
    public void showCenterFocusUI(boolean show) {
        Message msg = new Message();
        msg.what = SHOW_CENTER_FOCUS_UI;
        msg.arg1 = show ? 1 : 0;
        mHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Samples at most once per STABLE_SPACE and measures the squared change from the latest
     * reading, including readings skipped by the time gate. A gap above 1000 returns before the
     * baseline is updated. A gap of at most 3.0 is quiet. Example: (0,0,9.8) followed by (1,1,9.8)
     * gives a gap of 2, which is quiet. A noisy sample resets the count and marks the device as
     * unstable.
     */
    @Override
    public void onSensorChanged(SensorEvent arg0) {
        int type = arg0.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_ORIENTATION) {
            if (arg0.timestamp - mSensorEventTimestamp >= STABLE_SPACE) {
                mSensorEventTimestamp = arg0.timestamp;
                mAccelerometerGap = Math.pow(arg0.values[0] - mAX, 2)
                        + Math.pow(arg0.values[1] - mAY, 2)
                        + Math.pow(arg0.values[2] - mAZ, 2);
                if (mAccelerometerGap > 1000) {
                    //抖动的太厉害
                    return;
                }
                if (mAccelerometerGap <= MACCELEROMETERGAPTOLERANCE) { //机身已经稳定
                    if (!mDeviceStable) {//机身由不稳定变为稳定
                        mAccelerometerTag++;
                        if (mAccelerometerTag > STABLE_COUNT) {
                            mDeviceStable = true;
                            deviceBecomeStable();
                        }
                    } else {
                        //机身保持稳定
                        deviceKeepStable();
                    }
                } else {//机身处于不稳定状态
                    mAccelerometerTag = 0;
                    mDeviceStable = false;
                    if (mDeviceStable) {
                        mDeviceStable = false;
                        mAccelerometerTag = 0;
                        deviceBeginMoving();
                    } else {//机身保持不稳定
                        deviceKeepMoving();
                    }
                }
            }
            mAX = arg0.values[0];
            mAY = arg0.values[1];
            mAZ = arg0.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    /**
     * The tolerance for the squared gap in onSensorChanged, declared with a float literal and
     * widened to double.
     */
    private static final double MACCELEROMETERGAPTOLERANCE = 3.0f;

    private void deviceBeginMoving() {
    }

    private void deviceKeepMoving() {
    }

    /**
     * Runs once per transition to stable and triggers an immediate non-continuous focus, but only
     * after the preview has reported that it started.
     */
    private void deviceBecomeStable() {
        LogUtil.d(" sensor ", "******************** deviceBecomeStable = ");
        if (mIsStartPreviewEnd) {
            mFocusManager.startNoneCAFAutoFocus(0);
        }
    }

    private void deviceKeepStable() {
    }

    /**
     * Registers the accelerometer at SENSOR_DELAY_UI once. The flag prevents double registration
     * across resumes.
     */
    public void registerSensor() {
        if (!mHasRegisterSensor) {
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            }
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            mHasRegisterSensor = true;
        }
    }

    /**
     * Drops the manager reference as well, so the next registerSensor fetches it again.
     */
    public void unRegisterSensor() {
        if (mHasRegisterSensor) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                mSensorManager = null;
            }
            mHasRegisterSensor = false;
        }
    }

    abstract void releaseRenderPreview();
    abstract void setDrawAssistLine(boolean isAssist);

    /**
     * Only records the degree offset that switchCamera reads from GlobalConfig.
     */
    @Override
    public void rotateCamera(int addDegree) {
        mAddDisplayOrientation = addDegree;
    }

}
