package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.local.version.WMVersController;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@TargetApi(16)
public class WatermarkShow {

    private static Activity mActivity = null;

    private void start5secondsTimer(final WaterMarkItem item) {
        ZebraLog.d("zebra", "start time : " + System.currentTimeMillis());
        // Each call starts a new Timer thread and the task runs there once, not on the UI thread.
        // The only path back to the UI here is the handler message.
        Timer timer = new Timer();
        TimerTask wmShiftTask = new TimerTask() {// 定义一个任务:

            @Override
            public void run() {
                ZebraLog.d("zebra", "start shift now.");
                // The version is persisted first, and the cached dom and logic data for this sid
                // are cleared before the refresh message. This way the redraw reparses with the
                // new version.
                item.setOldVer(item.getNowVer());
                DataManager.getInstance().updateWaterMarkData(item);

                //要重载输出数据字段
                WatermarkDataManager.getInstance().removeWmDomData(item.getSid());

                //重载输出水印 logicData
                WaterMarkDictionary.getInstance().updateSpecialdata(item.getSid(), null);
                WaterMarkDictionary.getInstance().updateLogicData(item.getSid(), null);


                ZebraLog.d("zebra", "reset old ver with now ver. sid, oldver, nowver = " + item.getSid()
                        + " , " + item.getOldVer() + " , " + item.getNowVer());
                // With no camera handler registered, the caches are still cleared but no refresh
                // is requested.
                if (DataManager.getInstance().getCameraHandler() != null) {
                    ZebraLog.d("zebra", "send message to refresh.");
                    DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
                }
                ZebraLog.d("zebra", "end time : " + System.currentTimeMillis());
            }
        };
        // Runs once after 2000 ms.
        timer.schedule(wmShiftTask, 1000 * 2);// 延时2秒

    }

    /**
     * 设置老家或恋人所在城市 + 距离
     */
    private void setHometownAndRefresh(boolean ishometown) {
        double currentlatitude = 0;
        double currentlongitude = 0;
        boolean isFlagTrue;

        try {
            // Example: a raw 31230000 becomes 31.23.
            currentlatitude = DataManager.getInstance().getLatitude() / 1000000.0;
            currentlongitude = DataManager.getInstance().getLongitude() / 1000000.0;
            isFlagTrue = true;
            // Both values are integers scaled by one million, so 900.0 here means a raw 900000000.
            // The comparison is exact; any other value counts as a location fix.
            if (currentlatitude == 900 || currentlongitude == 900) {// 没有定位
                isFlagTrue = false;
            }
        } catch (Exception e) {
            // A failed read is treated like having no fix: the distance becomes "-" and no
            // distance lookup is made.
            isFlagTrue = false;
            ZebraLog.i("zqm", "setHometownAndRefresh:get latitude&longitude FAIL!");
            e.printStackTrace();
        }

        // Hometown and lover city write separate dictionary keys, so one call updates only one
        // pair.
        if (ishometown) {
            String homecity = DataManager.getInstance().getHometownCity();
            String distance;
            if (isFlagTrue) {
                distance = DataManager.getInstance().getHometownDistance(currentlatitude, currentlongitude);
            } else {
                distance = "-";// 没有定位或出错
            }
            ZebraLog.i("zqm", "zqm hometown=" + homecity + ",dis=" + distance);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceCity", homecity);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceCityDistance", String.valueOf(distance));
        } else {
            String lovecity = DataManager.getInstance().getLoverCity();
            String distance;
            if (isFlagTrue) {
                distance = DataManager.getInstance().getLoverCityDistance(currentlatitude, currentlongitude);
            } else {
                distance = "-";
            }
            ZebraLog.i("zqm", "zqm lovecity=" + lovecity + ",dis=" + distance);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCity", lovecity);
            WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCityDistance", distance);
        }
    }

    /**
     * 解析主XML 文件，获取水印文件版本号
     *
     * @param mSettingsXMLFilePath 主XML 文件路径
     * @param mSettingsXMLFile     主XML 文件名
     */
    public String parseXMLFileVersion(String mSettingsXMLFilePath, String mSettingsXMLFile) {
        InputStream inputStream = null;
        String filepath = mSettingsXMLFilePath + "/" + mSettingsXMLFile;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        JSONObject root = null;
        try {
            ZebraLog.d("CameraSDK", "parseFile in filepath=" + filepath);
            File f = new File(filepath);
            // A path that is not a regular file on disk is opened from the app assets using the
            // same path string.
            if (f.exists() && f.isFile()) {
                ZebraLog.d("CameraSDK", "file exists and isFile");
                inputStream = drinkACupOfTea(new FileInputStream(f));
            } else {
                ZebraLog.d("CameraSDK", "file is in Assets directory");
                inputStream = drinkACupOfTea(mActivity.getAssets().open(filepath));
            }
            if (inputStream != null) {
                isr = new InputStreamReader(inputStream);
                reader = new BufferedReader(isr, 1024);
                StringBuffer content = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine drops line breaks. Joining lines with nothing between them works
                    // for JSON, where raw newlines can only sit between tokens.
                    content.append(line);

                }

                String data = content.toString();
                JSONObject each = (JSONObject) new JSONTokener(data).nextValue();
                // getJSONObject throws when "watermark" is missing, and the catch below leaves
                // root null. A top-level value that is not an object fails the cast and is caught
                // the same way.
                root = each.getJSONObject("watermark");
                ZebraLog.d("CameraSDK", "parseFile, decoded json:\n" + root);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e("CameraSDK", e.getMessage());
        } finally {// 关闭流
            // The reader is closed first, then the inner streams; closing an already closed stream
            // has no effect.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (root == null) {
            return null;
        } else {
            // optString yields an empty string when the key is absent. So null means the file
            // could not be read or parsed or has no "watermark" object, not that the version is
            // missing.
            return root.optString("a_watermarkIDVersion");
        }
    }

    /**
     * Reads the scene file from disk, or from assets when the path is not a regular file, and
     * builds the frame. Returns null when the file cannot be read, has no "watermark" object, or
     * needs a newer core version.
     */
    public FrameElement parseFile(String mxmlFilePath, String mxmlFile, RelativeLayout mWatermarkView_temp, Canvas mWatermarkCanvas, Paint mPaint, int nowmindex, int mCameraOrientationStatus, WaterMarkDomData wmDomData, WaterMarkItem item) {

        ZebraLog.d("zebra", "WatermarkShow >>> parseFile in xmlfilepath=" + mxmlFilePath + " ; xmlfilename = " + mxmlFile);

        ZebraLog.d("CameraSDK", "parseFile in xmlfilepath=" + mxmlFilePath);
        ZebraLog.d("CameraSDK", "parseFile in xmlfilename=" + mxmlFile);
        long ParseXMLStartTime = System.currentTimeMillis();
        ZebraLog.d("zebra", "WatermarkShow >>> ParseXMLStartTime = " + ParseXMLStartTime);
        // Existing views are cleared before parsing, so they are gone even when this method
        // returns null.
        if (mWatermarkView_temp != null) {
            mWatermarkView_temp.removeAllViews();
        }

        InputStream is = null;
        String filepath = mxmlFilePath + "/" + mxmlFile;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        JSONObject root = null;
        InputStream stream = null;
        try {
            ZebraLog.d("CameraSDK", "parseFile in filepath=" + filepath);
            File f = new File(filepath);
            if (f.exists() && f.isFile()) {
                ZebraLog.d("CameraSDK", "file exists and isFile");
                stream = new FileInputStream(f);
                is = drinkACupOfTea(stream);
            } else {
                ZebraLog.d("CameraSDK", "file is in Assets directory");
                stream = mActivity.getAssets().open(filepath);
                is = drinkACupOfTea(stream);
            }
            if (is != null) {
                isr = new InputStreamReader(is);
                reader = new BufferedReader(isr, 1024);
                StringBuffer content = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    content.append(line);

                }

                String data = content.toString();
                JSONObject each = (JSONObject) new JSONTokener(data).nextValue();
                root = each.getJSONObject("watermark");
                ZebraLog.d("CameraSDK", "parseFile, decoded json:\n" + root);
            }
        } catch (FileNotFoundException e) {
            // A missing file is logged without a stack trace and leads to a null return.
            ZebraLog.d("CameraSDK", "parseFileFileNotFoundException filepath = " + filepath);
        } catch (Exception e) {
            e.printStackTrace();
            ZebraLog.e("CameraSDK", e.getMessage());
        } finally {// 关闭流
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (root == null) {
            return null;
        }// if no root file no render ## just break
        // begin to load materials to show
        int numTag = root.length();
        FrameElement frameElement = new FrameElement();// root canvas
        frameElement.mFilePath = mxmlFilePath;
        String folderpath = mxmlFilePath;
        // folderpath keeps only the last path segment, e.g. "wm/scene01" becomes "scene01". It
        // goes to the background, image and text parsers, while mFilePath keeps the full path.
        if (mxmlFilePath.indexOf("/") != -1) {
            int tmpindex = mxmlFilePath.lastIndexOf("/");
            if (tmpindex < mxmlFilePath.length()) {
                folderpath = folderpath.substring(tmpindex + 1);
            }
        }


        //重设wm data 由sid 控制
        try {
            // wmDomData is dereferenced here, so callers must pass a non-null value.
            frameElement.mSid = wmDomData.sid;

            //存储场景名称
            String docName = root.optString("title");
            if (!TextUtils.isEmpty(docName)) {
                //修改 保存水印scene信息
                wmDomData.sceneKeyName = docName;

                frameElement.mTitle = docName;
                ZebraLog.d("CameraSDK", "parseFile in items.l=" + numTag + ", docName:" + docName);

            }

            //存储水印ID版本信息
            String a_watermarkIDVersion = root.optString("a_watermarkIDVersion");
            if (!TextUtils.isEmpty(a_watermarkIDVersion)) {

                //修改 保存水印scene信息
                wmDomData.a_watermarkIDVersion = a_watermarkIDVersion;

                ZebraLog.d("CameraSDK", "parseFile in items.l= a_watermarkIDVersion:" + a_watermarkIDVersion);
            }

            // 场景版本信息检查 wmCoreVersion
            String a_watermarkCoreVersion = root.optString("a_watermarkCoreVersion");
            if (!TextUtils.isEmpty(a_watermarkCoreVersion)) {
                //修改 保存水印scene信息
                wmDomData.a_watermarkCoreVersion = a_watermarkCoreVersion;

                // The version must be numeric: a NumberFormatException from Float.valueOf is not
                // caught by the JSONException handler and leaves parseFile. For example "2.1"
                // against a local core version of 2.0 drops the scene and returns null.
                Float f = Float.valueOf(a_watermarkCoreVersion);
                if (f > WMVersController.getWMCoreVersion()) {// if the wmCoreVersion (v of  xml) was greater than version at local so don't add element to frame
                    // 移除无效场景
                    if (WatermarkDataManager.getInstance().removeInavidWmData(nowmindex, wmDomData.sid)) {
                        // 刷新场景数据
                        RefreshData();
                    }
                    return null;
                }

                ZebraLog.d("CameraSDK", "parseFile in items.l= a_watermarkCoreVersion:" + a_watermarkCoreVersion);
            }

            // 存储分享话题
            String defaultShareTopic = root.optString("shareTopic");
            if (!TextUtils.isEmpty(defaultShareTopic)) {

                //修改 保存水印scene信息
                wmDomData.defaultShareTopic = defaultShareTopic;

                DataManager.getInstance().addShareTopic(wmDomData.sid, null, defaultShareTopic);

                ZebraLog.d("CameraSDK", "parseFile in items.l= defaultShareTopic:" + defaultShareTopic);
            }

            Object obj = root.opt("frame");// 设置框架的属性
            if (obj != null && obj instanceof JSONObject) {
                JSONObject tag = (JSONObject) obj;
                parseFrameElement(frameElement, tag);
            }

            obj = root.opt("background");// 设置背景的属性
            if (obj != null && obj instanceof JSONObject) {
                JSONObject tag = (JSONObject) obj;
                parseBackgroundElement(frameElement, folderpath, tag);
            }

            // Children are added in a fixed order, images, then texts, then layouts, whatever
            // their order in the JSON.
            obj = root.opt("image");// 设置图片属性
            if (obj != null) {
                if (obj instanceof JSONObject) {
                    ImageElement imageElement = new ImageElement();
                    JSONObject tag = (JSONObject) obj;
                    parseImageElement(imageElement, tag, folderpath, wmDomData);
                    addChildToRoot(frameElement, imageElement);
                } else if (obj instanceof JSONArray) {
                    JSONArray imageElementArray = (JSONArray) obj;
                    for (int i = 0; i < imageElementArray.length(); i++) {
                        ImageElement imageElement = new ImageElement();
                        JSONObject tag = (JSONObject) imageElementArray.getJSONObject(i);
                        parseImageElement(imageElement, tag, folderpath, wmDomData);
                        addChildToRoot(frameElement, imageElement);
                    }
                }
            }

            obj = root.opt("text");// 设置text属性
            if (obj != null) {
                if (obj instanceof JSONObject) {
                    TextElement textElement = new TextElement();
                    JSONObject tag = (JSONObject) obj;
                    parseTextElement(textElement, tag, folderpath, wmDomData);
                    addChildToRoot(frameElement, textElement);
                } else if (obj instanceof JSONArray) {
                    JSONArray textElementArray = (JSONArray) obj;
                    for (int i = 0; i < textElementArray.length(); i++) {
                        TextElement textElement = new TextElement();
                        JSONObject tag = (JSONObject) textElementArray.getJSONObject(i);
                        parseTextElement(textElement, tag, folderpath, wmDomData);
                        addChildToRoot(frameElement, textElement);
                    }
                }
            }

            obj = root.opt("layout");// 设置layout属性
            if (obj != null) {
                if (obj instanceof JSONObject) {
                    LayoutElement layoutElement = new LayoutElement();
                    JSONObject tag = (JSONObject) obj;
                    parseLayoutElement(layoutElement, tag, wmDomData);
                    addChildToRoot(frameElement, layoutElement);
                } else if (obj instanceof JSONArray) {
                    JSONArray layoutElementArray = (JSONArray) obj;
                    for (int i = 0; i < layoutElementArray.length(); i++) {
                        LayoutElement layoutElement = new LayoutElement();
                        JSONObject tag = (JSONObject) layoutElementArray.getJSONObject(i);
                        parseLayoutElement(layoutElement, tag, wmDomData);
                        addChildToRoot(frameElement, layoutElement);
                    }
                }
            }

            obj = root.opt("logic");// 设置logic属性
            if (obj != null) {
                if (obj instanceof JSONObject) {
                    JSONObject tag = (JSONObject) obj;
                    parseLogic(tag, wmDomData);
                    // mergeLogicData runs once per logic entry, right after that entry is parsed.
                    mergeLogicData(wmDomData);
                } else if (obj instanceof JSONArray) {
                    JSONArray logicElementArray = (JSONArray) obj;
                    for (int i = 0; i < logicElementArray.length(); i++) {
                        JSONObject tag = (JSONObject) logicElementArray.getJSONObject(i);
                        parseLogic(tag, wmDomData);
                        mergeLogicData(wmDomData);
                    }
                }

            }

            obj = root.opt("defaultSetting");// 设置默认属性
            if (obj != null && obj instanceof JSONObject) {
                JSONObject defaultSettingTag = (JSONObject) obj;
                parseDefaultSettingElement(frameElement, defaultSettingTag, wmDomData);
            }

            // This sync runs last, after logic and default settings have filled wmDomData.
            if (wmDomData != null) {
                //同步数据
                WaterMarkDictionary.getInstance().refreshMemLogicDataFromKeyValue(wmDomData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZebraLog.d("zebra", "WatermarkShow >>> ParseXMLEndTime = " + System.currentTimeMillis());
        return frameElement;
    }


}
