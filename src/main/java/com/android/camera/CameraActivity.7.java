package com.android.camera;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.camera.ui.CameraSwitcher;
import com.tencent.common.Exif;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.decible.SplEngine;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraActivity extends ActivityBase implements
    CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener {
  private static final String TAG = CameraActivity.class.getSimpleName();
  
  private Bitmap mPhotoImage = null;
  public int mOrientationStatus;
  public int mBtnRotateOrientation;
  public Handler mHandler;
  private Thread mSaveThread;
  private ProgressDialog mProgressDialog;
  private Context mContext;
  private Timer mTimeClockTimer;
  // 水印id
  public String sid;
  private String mSrcJpegFilePath;
  public static boolean mIsTimmerRunning;
  public static String mChosenFilePath = "";
  private SplEngine splEngine;
  private boolean hasStartDbCollectOnce;
  
  public int currentState = 0;
  
  private boolean mIsActivityInFront;
  
  boolean saving;
  private boolean mLoadFromThirdApp;
  
  class RemindTask extends TimerTask {
    
    @Override
    public void run() {
      // This runs on the Timer thread. Removing before sending keeps at most one 105 queued,
      // however slowly the handler drains.
      if (DataManager.getInstance().getCameraHandler() != null) {
        DataManager.getInstance().getCameraHandler().removeMessages(105);
        DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
      }
    }
  }
  
  private void savePhoto() {
    
    mSaveThread = new Thread(new Runnable() {
      
      @Override
      public void run() {
        String msavepicturepath = null;
        try {
          {// 没有水印时直接保存原图，不重新绘制图层
            // With the "empty" watermark the original JPEG is kept as the result. No layer is
            // drawn, and the source file is not deleted on this path.
            if (mSrcJpegFilePath != null
                && WatermarkDataManager.getInstance()
                    .GetWatermarkNowName().equals("empty")) {
              // The button rotation is added to the file's current EXIF orientation, e.g. 90 + 90
              // writes 180.
              Exif.setOrientation(mBtnRotateOrientation
                  + Exif.getOrientation(mSrcJpegFilePath),
                  mSrcJpegFilePath);
              returnToQzone(mSrcJpegFilePath,
                  null);
              Storage.newImage(getContentResolver(),
                  mSrcJpegFilePath);
              mHandler.removeMessages(1048600);
              mSrcJpegFilePath = null;
              saving = false;
              if (mProgressDialog != null) {
                mProgressDialog.dismiss();
              }
              return;
            }
          }
          
          ZebraLog.d(TAG, "PreviewPhotoActivity mOKButton onClick in ");
          ZebraLog.d("BENCHMARK",
              "[BENCHMARK] SavePic Start, time="
                  + System.currentTimeMillis());
          if (mPhotoImage == null) {
            com.tencent.zebra.util.Util.showToast(getThisActivity(),
                "内存不足，无法处理照片");
            ZebraLog.d(TAG, "savePhoto mPhotoImage is null");
            mHandler.sendEmptyMessage(1048601);
            releaseRes();
            saving = false;
            return;
          }
          if (judgeSdCardStatus()) {
            mHandler.removeMessages(1048600);
            saving = false;
            
            if (mProgressDialog != null) {
              mProgressDialog.dismiss();
            }
            return;
          }
          
          ZebraLog.d(TAG,
              "CameraActivity mOKButton onClick in mPhotoImage.w="
                  + mPhotoImage.getWidth()
                  + ";mPhotoImage.h="
                  + mPhotoImage.getHeight());
          
          // The names are swapped: WaterBase_Height holds the photo's width, so the bitmap built
          // at 185 gets the photo's own width and height.
          int WaterBase_Height = mPhotoImage.getWidth();
          int WaterBase_Width = mPhotoImage.getHeight();
          // The overlay is always portrait, with the short side as width. A 4000x3000 photo gets a
          // 3000x4000 overlay, which is rotated back to 4000x3000 below before it is drawn at 0,0.
          Bitmap WaterBase_Bitmap2 = Bitmap.createBitmap(
              Math.min(mPhotoImage.getWidth(), mPhotoImage.getHeight()),
              Math.max(mPhotoImage.getWidth(), mPhotoImage.getHeight()),
              Bitmap.Config.ARGB_8888);
          
          Canvas WaterBase_Canvas2 = new Canvas();
          
          WaterBase_Canvas2.setBitmap(WaterBase_Bitmap2);
          
          // 0 means a portrait photo with no overlay rotation, 1 means rotate by -90 (shot at 90),
          // and 2 means rotate by +90.
          int flag = 0;
          
          if (mPhotoImage.getHeight() > mPhotoImage.getWidth()) {
            WatermarkShow.getInstance()
                .SetReadPorOrLanParamWhenShowActivityChanged(true);
          } else {
            if (WatermarkShow.getInstance().mShotOrientateion == 90) {
              flag = 1;
            } else {
              flag = 2;
            }
            WatermarkShow.getInstance()
                .SetmOrientationStatus(WatermarkShow.getInstance().mShotOrientateion);
          }
          Paint WaterBase_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);
          // This draws the watermark onto the portrait overlay, so the orientation set on
          // WatermarkShow just above must come first.
          WatermarkShow.getInstance().parseXMLFile(
              WaterBase_Canvas2, WaterBase_Paint);
          // This local sid shadows the field sid.
          String sid = WatermarkDataManager.getInstance()
              .GetWatermarkNowName();
          String sceneId = DataManager.getInstance().getChosenSceneId(
              sid);
          String topic = DataManager.getInstance().getShareTopic(sid,
              sceneId);
          
          if (flag == 1) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(-90f);
            WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0,
                0, WaterBase_Bitmap2.getWidth(),
                WaterBase_Bitmap2.getHeight(), matrix2, true);
            
          } else if (flag == 2) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(90f);
            WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0,
                0, WaterBase_Bitmap2.getWidth(),
                WaterBase_Bitmap2.getHeight(), matrix2, true);
            
          }
          Bitmap WaterBase_Bitmap = Bitmap.createBitmap(WaterBase_Height,
              WaterBase_Width, Bitmap.Config.ARGB_8888);
          Canvas WaterBase_Canvas = new Canvas();
          
          WaterBase_Canvas.setBitmap(WaterBase_Bitmap);
          
          WaterBase_Canvas.drawBitmap(mPhotoImage, 0, 0, WaterBase_Paint);
          WaterBase_Canvas.drawBitmap(WaterBase_Bitmap2, 0, 0,
              WaterBase_Paint);
          // Both bitmaps are full-size ARGB_8888, so the overlay is recycled as soon as it is
          // composited, before the rotated copy below is allocated.
          if (WaterBase_Bitmap2 != null
              && !WaterBase_Bitmap2.isRecycled()) {
            WaterBase_Bitmap2.recycle();
          }
          System.gc();
          
          ZebraLog.d(TAG, "CameraActivity After ParseXmlFile....");
          
          // At orientation 90 the composite is turned -90 before storing. The unrotated bitmap is
          // recycled and replaced.
          if (mOrientationStatus == 90) {
            Matrix matrix2 = new Matrix();
            matrix2.postRotate(-90f);
            Bitmap temp = Bitmap.createBitmap(WaterBase_Bitmap, 0, 0,
                WaterBase_Bitmap.getWidth(),
                WaterBase_Bitmap.getHeight(), matrix2, true);
            if (WaterBase_Bitmap != null
                && !WaterBase_Bitmap.isRecycled()) {
              WaterBase_Bitmap.recycle();
            }
            WaterBase_Bitmap = temp;
          }
          
          long timelong = System.currentTimeMillis();
          // The title has the form yyyy_MM_dd_kk_mm_ss, with kk as hour 1-24. storeImage also
          // derives the file path from this title.
          String mDateTime = DateFormat
              .format("yyyy:MM:dd kk:mm:ss", timelong).toString()
              .replace(":", "_").replace(" ", "_");
          msavepicturepath = storeImage(WaterBase_Bitmap, null, mDateTime,
              null, WaterBase_Bitmap.getWidth(),
              WaterBase_Bitmap.getHeight(), 0);// 保存图片,返回保存路径
          if (WaterBase_Bitmap != null
              && !WaterBase_Bitmap.isRecycled()) {
            WaterBase_Bitmap.recycle();
          }
          System.gc();
          // EXIF copy and write failures are only logged. The saved picture is still returned.
          try {
            
            if (CameraMainActivity.IS_EXIF_DISABLE) {
              ZebraLog.d(TAG,
                  "savePhoto, will not copyExif");
            } else {
              ZebraLog.d(TAG, "savePhoto, can copyExif");
              LocationInfoItem item = new LocationInfoItem();
              // Coordinates are held as integer micro-degrees, so 39900000 / 1E6 gives 39.9
              // degrees.
              item.setLatitude(DataManager.getInstance()
                  .getLatitude() / 1E6);
              item.setLongitude(DataManager.getInstance()
                  .getLongitude() / 1E6);
              // This reads EXIF from the source JPEG, so the source must still exist here. It is
              // deleted only further down, after the second SD card check.
              ExifUtil.copyExif(mSrcJpegFilePath,
                  msavepicturepath, item);
            }
          } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e(TAG, "savePhoto, exception when copyExif", e);
          }
          
          try {
            
            if (CameraMainActivity.IS_EXIF_DISABLE) {
              ZebraLog.d(TAG,
                  "savePhoto, will not writeExifInfo");
            } else {
              ZebraLog.d(TAG,
                  "savePhoto, can writeExifInfo");
              com.tencent.zebra.util.Util.writeExifInfo(msavepicturepath);
            }
          } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e(TAG,
                "savePhoto, exception when writeExifInfo", e);
          }
          
          System.gc();
          saving = false;
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
          }
          // The card is checked again after writing. On failure this returns before deleting the
          // source and before returnToQzone.
          if (judgeSdCardStatus()) {
            mHandler.removeMessages(1048600);
            saving = false;
            return;
          }
          
          mHandler.removeMessages(1048600);
          
          if (mSrcJpegFilePath != null) {
            new File(mSrcJpegFilePath).delete();
            mSrcJpegFilePath = null;
          }
          
          ZebraLog.d(TAG,
              "mOKButton onClick in after cons Bitmap file msavepicturepath="
                  + msavepicturepath);
          // storeImage returns null when the card is missing or full, or when the update fails.
          if (TextUtils.isEmpty(msavepicturepath)) {// 保存失败
            mHandler.sendEmptyMessage(1048601);
            ZebraLog.d("PreviewPhotoActivity",
                "mOKButton onClick in SAVE_FAILED");
          } else {
            ZebraLog.d("PreviewPhotoActivity",
                "mOKButton onClick in SAVE_SUCCESS");
            returnToQzone(msavepicturepath,
                topic);
            ZebraLog.d(
                "BENCHMARK",
                "[BENCHMARK] SavePic End, Back to QZone, time="
                    + System.currentTimeMillis());
          }
          
          ZebraLog.d(TAG, "savePhoto, end");
          
        } catch (Exception e) {
          // An InterruptedException sends no failure message. Every other exception reports
          // 1048601.
          if (e instanceof InterruptedException) {
            
          } else {
            mHandler.sendEmptyMessage(1048601);
          }
          // 发生异常时图片可能没有完整写入，删掉该文件
          if (!TextUtils.isEmpty(msavepicturepath)) {
            File file = new File(msavepicturepath);
            if (file != null && file.exists()) {
              file.delete();
            }
          }
          saving = false;
          
          e.printStackTrace();
          ZebraLog.e(TAG, "savePhoto, Exception", e);
        } catch (OutOfMemoryError e) {
          // Running out of memory is not reported through mHandler. The process is only flagged
          // for killing.
          CameraMainActivity.SHOULD_KILL_PROCESS = true;
          saving = false;
          com.tencent.zebra.util.Util.showToast(getThisActivity(),
              "内存不足，无法处理照片");
          e.printStackTrace();
        }
        // This runs after either catch, but the early returns above skip it.
        WaterMarkDictionary.getInstance().clearAllData();
      }
    });
    
    mSaveThread.start();
    
  }
  
  // SD卡不存在或空间已满时提示并返回true
  private boolean judgeSdCardStatus() {
    boolean shouldDismissProgressView;
    String errortip = null;
    if (!QPUtil.isSdCardExist()) {
      // 提示preview
      errortip = "未找到SD卡，请确认SD卡正常";
      com.tencent.zebra.util.Util.showToast(getThisActivity(), errortip);
      shouldDismissProgressView = true;
    } else if (!Storage.hasEnoughSpace()) {
      // 提示preview 空间已满
      errortip = "SD卡空间已满，请删除一些照片后再试";
      com.tencent.zebra.util.Util.showToast(getThisActivity(), errortip);
      shouldDismissProgressView = true;
    } else {
      shouldDismissProgressView = false;
    }
    return shouldDismissProgressView;
  }
  
  private void gotoSelectLocalPhotoActivity(int requestCode) {
    try {
      ZebraLog.d("CameraMainActivity",
          "CameraMainActivity gotoSelectLocalPhotoActivity requestCode="
              + requestCode);
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent = Intent.createChooser(intent,
          getResources().getString(R.string.zebra_choose_picture));
      startActivityForResult(Intent.createChooser(intent,
          getResources().getString(R.string.zebra_choose_picture)),
          requestCode);
    } catch (Exception e) {
      e.printStackTrace();
      com.tencent.zebra.util.Util.showToast(getThisActivity(),
          "抱歉，无法选择本地图片");
    }
  }
  
  private String storeImage(Bitmap bitmap, Uri imageUri, String title,
      Location loc, int width, int height, int orientation) {
    boolean success = false;
    String finalFilePath = null;
    if (!QPUtil.isSdCardExist() || !Storage.hasEnoughSpace()) {
      return finalFilePath;
    }
    
    // With no Uri a new media entry is created, sized from the bitmap.
    if (imageUri == null) {
      imageUri = Storage.newImage(getContentResolver(), title,
          System.currentTimeMillis(), bitmap.getWidth(), bitmap.getHeight());
    }
    success = Storage.updateImage(getContentResolver(), imageUri, title, loc,
        orientation, null, bitmap, width, height);
    if (success)
      Util.broadcastNewPicture(getThisActivity(), imageUri);
    
    ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity storeImage ok=" + success);
    if (success && imageUri != null) {
      // The path comes from the title, not from the Uri. It is returned only when the update
      // succeeded and the Uri is non-null.
      finalFilePath = Storage.generateFilepath(title);
      ZebraLog.d("PreviewPhotoActivity", "PreviewPhotoActivity storeImage path=" + finalFilePath);
    }
    return finalFilePath;
  }
  
  //根据当前水印和状态启动或停止计时器
  public void checkTimer() {
    String sid = WatermarkDataManager.getInstance()
        .GetWatermarkNowName();
    ZebraLog.d(TAG, "checkTimer, isRunning:" + mIsTimmerRunning + "|key:" + sid + "|mIsActivityInFront:" + mIsActivityInFront);
    // The clock timer runs only for the "timeClock" watermark while the activity is in front and
    // currentState is 0. In every other case it is stopped.
    if ("timeClock".equals(sid) && mIsActivityInFront) {
      ZebraLog.d(TAG, "checkTimer start...");
      if (currentState == 0) {
        // The static flag guards against scheduling a second Timer.
        if (!mIsTimmerRunning) {
          startTimer();
        }
      } else if (mIsTimmerRunning) {
        stopTimer();
      }
    } else {
      ZebraLog.d(TAG, "checkTimer stop...");
      if (mIsTimmerRunning) {
        stopTimer();
      }
    }
    
  }

  // 采集分贝
  private void startDecibelCollect() {
    if (splEngine == null || !splEngine.isRunning()) {
      try {
        // If the constructor throws, splEngine keeps its earlier engine, and that engine is the
        // one started below.
        splEngine = new SplEngine(mHandler, mContext);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (splEngine != null) {
        splEngine.start_engine();
        hasStartDbCollectOnce = true;
      }
    }
  }

  //检测要不要进行分贝采样
  public void collectDecibel() {
    String sid = WatermarkDataManager.getInstance()
        .GetWatermarkNowName();
    WaterMarkDomData tmpWatermarkDomData = WatermarkDataManager
        .getInstance().getWaterMarkDomData(sid);
    // Sampling happens only for a watermark of type "db" while in front. State 0 samples
    // continuously, state 1 samples briefly only while no "db" value exists, and all other cases
    // stop.
    if (mIsActivityInFront && tmpWatermarkDomData != null
        && tmpWatermarkDomData.mWatermarkType != null
        && tmpWatermarkDomData.mWatermarkType
            .compareTo("db") == 0) {
      if (currentState == 0) {
        startDecibelCollect();
        return;
      } else if (currentState == 1) {
        Object obj = WaterMarkDictionary.getInstance().getSingleLogicData(
            "db");
        if (obj == null) {
          startDecibelForMoment();
          return;
        }
      }
    }
    
    stopCollectingDecibel();
  }
  
  //短暂开启分贝采样
  public void startDecibelForMoment() {
    startDecibelCollect();
    // A one-off 500 ms sample, after which the engine is stopped.
    mHandler.postDelayed(new Runnable() {
      
      @Override
      public void run() {
        stopCollectingDecibel();
      }
    }, 500L);
  }

  // 停止采集分贝
  public void stopCollectingDecibel() {
    if (splEngine != null) {
      splEngine.stop_engine();
    }
  }

  private void startTimer() {
    DeleteTimeClockTime();
    mTimeClockTimer = new Timer();
    // The first tick comes after 1000 ms, then one every 1000 ms.
    mTimeClockTimer.schedule(new RemindTask(), 1000, 1000);
    mIsTimmerRunning = true;
  }
  
  private void stopTimer() {
    if (mTimeClockTimer != null) {
      mTimeClockTimer.cancel();
      mTimeClockTimer = null;
      // 定时器标志修改
      mIsTimmerRunning = false;
    }
  }
  
  private void finishWithFlag(int resultCode, Intent data) {
    // new Handler() needs a Looper on the calling thread and throws without one.
    if (Looper.myLooper() == null) {
      Looper.prepare();
    }
    // Resources are released 2000 ms after finishing.
    new Handler().postDelayed(new Runnable() {
      
      @Override
      public void run() {
        try {
          releaseResOnUIThread();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 2000);
    
    mChosenFilePath = "";
    // When no result intent is given, the launch intent is returned with the flag added.
    if (data == null) {
      data = getIntent();
    }
    data.putExtra("load_from_third_app",
        mLoadFromThirdApp);
    setResult(resultCode, data);
    finish();
  }
}
