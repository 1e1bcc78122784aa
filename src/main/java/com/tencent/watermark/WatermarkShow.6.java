package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import java.io.File;
import java.util.ArrayList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 显示水印Banner
 */
@TargetApi(16)
public class WatermarkShow {

    private int mOrientationStatus;
    private int mSrcOrientation;
    public int mShotOrientateion;//拍照时的屏幕横竖
    private static Activity mActivity = null;
    private Boolean mReadPorOrLanParam;

    private int WaterBase_Bitmap_Bg_color;
    private String WaterBase_Bitmap_Bg_imagepath;
    /**
     * WaterBase_Bitmap_Bg_Land_imagepath为横屏图片地址;
     * 如果有横屏图片地址则为横屏图片;没有则横屏图片地址=WaterBase_Bitmap_Bg_imagepath
     */
    private String WaterBase_Bitmap_Bg_Land_imagepath;


    public int Camera_w;
    public int Camera_viewport_w;

    /**
     * 设置底图属性
     */
    private void parseBackgroundElement(FrameElement ele, String folderpath, Node framenode) {
        String imagepath_str = ((Element) framenode).getAttribute("filename");
        if (imagepath_str != null) {
            WaterBase_Bitmap_Bg_imagepath = imagepath_str;
        } else {
            WaterBase_Bitmap_Bg_imagepath = null;
        }
        /**
         *获取横屏底图素材
         */
        String imagepathLand_str = ((Element) framenode).getAttribute("filenameLand");
        // When filenameLand is empty or absent, landscape reuses the portrait image path.
        if(imagepathLand_str != null && imagepathLand_str.length() > 0){
            WaterBase_Bitmap_Bg_Land_imagepath = imagepathLand_str;
        }else {
            WaterBase_Bitmap_Bg_Land_imagepath = WaterBase_Bitmap_Bg_imagepath;
        }
        ZebraLog.d("CameraSDK", "parseBackground in WaterBase_Bitmap_Bg_Land_imagepath = " + WaterBase_Bitmap_Bg_Land_imagepath);
        ele.mPortBgFilePath = WaterBase_Bitmap_Bg_imagepath;
        ele.mLandBgFilePath = WaterBase_Bitmap_Bg_Land_imagepath;

        NodeList items_backgroundcolor = ((Element) framenode).getElementsByTagName("color");
        Node backgroundcolor = items_backgroundcolor.item(0);
        if (backgroundcolor != null) {
            String red_str = ((Element) backgroundcolor).getAttribute("red");
            String green_str = ((Element) backgroundcolor).getAttribute("green");
            String blue_str = ((Element) backgroundcolor).getAttribute("blue");
            String alpha_str = ((Element) backgroundcolor).getAttribute("alpha");
            // Channels are fractions from 0 to 1 scaled to 0–255 and truncated. For example, alpha
            // 0.5 gives 127.5, which becomes 127.
            float alphaValue = Float.parseFloat((String) alpha_str) * 255;
            float redValue = Float.parseFloat((String) red_str) * 255;
            float greenValue = Float.parseFloat((String) green_str) * 255;
            float blueValue = Float.parseFloat((String) blue_str) * 255;
            WaterBase_Bitmap_Bg_color = Color.argb((int) alphaValue, (int) redValue, (int) greenValue, (int) blueValue);
            ZebraLog.d("CameraSDK", "parseBackground in WaterBase_Bitmap_Bg_color = " + WaterBase_Bitmap_Bg_color);
        } else {
            // With no color child, the background is fully transparent.
            WaterBase_Bitmap_Bg_color = Color.TRANSPARENT;
        }
        ele.mBgColor = WaterBase_Bitmap_Bg_color;
    }

    /**解析xml中每一项UI的信息*/
    private void parseImageElement(ImageElement ele, Node xmlnode, String sid, WaterMarkDomData data) {
        if (ele == null) return;
        String imagekeyname_str = ((Element) xmlnode).getAttribute("keyname");
        ele.mKeyname = imagekeyname_str;
        String imagevaluepath = null;
        int[] posLandResult = null;
        int[] posPortResult = null;
        imagevaluepath = ((Element) xmlnode).getAttribute("filename");
        /**获取图片View的标题
         */
        String pickerTitle = ((Element) xmlnode).getAttribute("title");
        // DOM getAttribute returns an empty string for a missing attribute, so a picker with no
        // title gets the default "场景选择".
        if(null != pickerTitle){
            if(pickerTitle.equals("")){
                //直接设置成"场景选择"
                WaterMarkDictionary.getInstance().setTitle(sid, imagekeyname_str, "场景选择");
            }else{
                WaterMarkDictionary.getInstance().setTitle(sid, imagekeyname_str, pickerTitle);
            }
        }
        ele.mFilename = imagevaluepath;

        String imageValueType = null;
        String defaultValue = null;
        /**获取图片View大类型，主要用于区分场景、模板
         */
        Element nodeEle = (Element) xmlnode;
        // hasAttribute is used here because getAttribute cannot tell a missing type from an empty
        // one. The key-name pairs and type are saved only when type is present; otherwise mType
        // stays null.
        if(nodeEle.hasAttribute("type")){
            imageValueType = nodeEle.getAttribute("type");
            DataManager.getInstance().saveKeyNamePair(sid,imagekeyname_str);
            DataManager.getInstance().saveImageKeyNamePair(sid,imagekeyname_str);
            DataManager.getInstance().saveCurrentType(sid,imagekeyname_str,imageValueType);
        }
        ele.mType = imageValueType;

        /**获取图片View绑定的默认逻辑资源Id值
         */
        defaultValue = ((Element) xmlnode).getAttribute("defaultid");

        /**场景资源默认设置逻辑Id值
         */
        String[] keyValuePair = Util.matchLogicKeyName(ele.mKeyname);
        // The default id is written only when the logic key has no value yet, so a value already
        // chosen is never overwritten by the XML default.
        if(!TextUtils.isEmpty(defaultValue)){
            Object currentValue = WaterMarkDictionary.getInstance().getSingleLogicData(keyValuePair[0]);
            if(currentValue == null){
                WaterMarkDictionary.getInstance().updateLogicData(keyValuePair[0], defaultValue);
            }
        }

        //解析场景列表数据
        NodeList data_source_node_list = (((Element) xmlnode).getElementsByTagName("datasource"));
        ArrayList<WaterMarkSceneItem> sceneItemList = new ArrayList<WaterMarkSceneItem>();
        for (int i = 0; i < data_source_node_list.getLength(); i++) {
            Node frame_child = data_source_node_list.item(i);
            frame_child.getNodeName();
            String scene_id, scene_name = "", scene_img = "";
            // A datasource without an id gets its 1-based position, so the third entry becomes
            // "3". Missing text or image stays "".
            if (frame_child.getAttributes().getNamedItem("id") != null) {
                scene_id = frame_child.getAttributes().getNamedItem("id").getNodeValue();
            } else {
                scene_id = (i + 1) + "";
            }
            if (frame_child.getAttributes().getNamedItem("text") != null) {
                scene_name = frame_child.getAttributes().getNamedItem("text").getNodeValue();
            }
            if (frame_child.getAttributes().getNamedItem("image") != null) {
                scene_img = frame_child.getAttributes().getNamedItem("image").getNodeValue();
            }
            ZebraLog.d("data_source", "scene_id = " + scene_id + " ," + "scene_name = " + scene_name + " ," + "scene_img = " + scene_img);

            WaterMarkSceneItem item = new WaterMarkSceneItem();
            item.setSid(sid);
            item.setSceneId(scene_id);
            item.setSceneName(scene_name);
            item.setPicPath(scene_img);
            sceneItemList.add(item);
        }
        // The list is passed on even when no datasource exists, in which case it is empty.
        DataManager.getInstance().addMemWaterMarkScene(sceneItemList);

        //解析场景item的位置、大小信息
        if(null == posLandResult)
        {
            Node frameinfo = ((Element) xmlnode).getElementsByTagName("frame").item(0);
            NodeList frameinfo_childrens = frameinfo.getChildNodes();
            //横屏程序取横向底图的数据
            posLandResult = WatermarkXMLUtils.GetPosInfo(frameinfo_childrens, 90, mReadPorOrLanParam, mSrcOrientation);
            posPortResult = WatermarkXMLUtils.GetPosInfo(frameinfo_childrens, 0, mReadPorOrLanParam, mSrcOrientation);
        }
        // XML positions and outsets are scaled as if they were laid out for a width of 320. For
        // example, a viewport of 720 gives 2.25, so an outset of 8 becomes 18 after the int cast.
        float scale = (float)Camera_viewport_w / 320.0F;
        ele.mLandPos = WatermarkXMLUtils.ScalePosInfo(posLandResult, scale);
        ele.mPortPos = WatermarkXMLUtils.ScalePosInfo(posPortResult, scale);

        //解析按钮padding
        NodeList items_buttonoutset = ((Element) xmlnode).getElementsByTagName("buttonoutset");
        String buttonoutset_top = null;
        String buttonoutset_bottom = null;
        String buttonoutset_left = null;
        String buttonoutset_right = null;
        // Only the first buttonoutset element is read; the loop breaks after one pass.
        for (int i = 0; i < items_buttonoutset.getLength(); i++) {
            Node subItem = items_buttonoutset.item(i);
            buttonoutset_top = ((Element) subItem).getAttribute("top");
            buttonoutset_bottom = ((Element) subItem).getAttribute("bottom");
            buttonoutset_left = ((Element) subItem).getAttribute("left");
            buttonoutset_right = ((Element) subItem).getAttribute("right");
            break;

        }
        if (buttonoutset_left != null) {
            ele.mBtnOutsetLeft= (int) (Integer.parseInt(buttonoutset_left) * scale);
        }
        if (buttonoutset_right != null) {
            ele.mBtnOutsetRight = (int) (Integer.parseInt(buttonoutset_right) * scale);
        }
        if (buttonoutset_top != null) {
            ele.mBtnOutsetTop = (int) (Integer.parseInt(buttonoutset_top) * scale);
        }
        if (buttonoutset_bottom != null) {
            ele.mBtnOutsetBottom = (int) (Integer.parseInt(buttonoutset_bottom) * scale);
        }


    }

    /**
     * 将当前水印的图片素材绘制到canvas
     */
    public void drawViewImageToCanvas(Canvas canvas, Paint paint, ViewGroup rootView) {
        // Layout coordinates are scaled up to photo pixels by the ratio of camera width to
        // viewport width. For example, 1080 / 360 = 3.0, so a 100-unit margin lands at x = 300.
        // Camera_viewport_w must be non-zero before this runs.
        float cameraScale = (float) Camera_w / Camera_viewport_w;
        // Every child must be a PowerImageView with RelativeLayout.LayoutParams, or the casts
        // below throw.
        for (int i = 0; i < (rootView.getChildCount()); i++) {
            View mlabel = rootView.getChildAt(i);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mlabel.getLayoutParams();
            int paddingleft = mlabel.getPaddingLeft();
            int paddingright = mlabel.getPaddingRight();
            int paddingtop = mlabel.getPaddingTop();
            int paddingbottom = mlabel.getPaddingBottom();
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingleft = " + paddingleft);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingright = " + paddingright);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingtop = " + paddingtop);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingbottom = " + paddingbottom);
            // The image box is the margin plus padding for the origin, and the size minus both
            // paddings. For example, leftMargin 10, paddingLeft 2, width 50 and paddingRight 2 at
            // scale 3.0 give x = 36 and w = 138.
            int waterFramebase_x = (int) ((rl.leftMargin + paddingleft) * cameraScale);
            int waterFramebase_y = (int) ((rl.topMargin + paddingtop) * cameraScale);
            int waterFramebase_w = (int) ((rl.width - paddingleft - paddingright) * cameraScale);
            int waterFramebase_h = (int) ((rl.height - paddingtop - paddingbottom) * cameraScale);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_x = " + waterFramebase_x);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_y = " + waterFramebase_y);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_w = " + waterFramebase_w);
            ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_h = " + waterFramebase_h);

            PowerImageView tmp = (PowerImageView) mlabel;
            Bitmap imagepic = tmp.bm;
            if (imagepic != null) {
                // A box of zero or negative size is skipped, because Bitmap.createScaledBitmap
                // rejects a width or height of zero or less.
                if (waterFramebase_w > 0 && waterFramebase_h > 0) {
                    try {
                        Bitmap dstbmp = Bitmap.createScaledBitmap(imagepic, waterFramebase_w, waterFramebase_h, true);
                        if (dstbmp != null) {
                            canvas.drawBitmap(dstbmp, waterFramebase_x, waterFramebase_y, paint);
                        } else {
                            ZebraLog.d("CameraSDK", "Bitmap.createScaledBitmap dstbmp = null");
                        }
                    } catch (OutOfMemoryError e) {
                        CameraMainActivity.SHOULD_KILL_PROCESS = true;
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 将水印View绘制到canvas
     */
    public void drawViewImageToCanvas(View view, Canvas canvas, Paint paint , float scale) {
        float scale_1 = scale;
        boolean isVipIcon = false;
        // Returns without drawing when there is no canvas or paint.
        if (canvas == null || paint == null || isVipIcon)
            return;
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 Camera_w = " + Camera_w + ";scale_1=" + scale_1);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int paddingleft = view.getPaddingLeft();
        int paddingright = view.getPaddingRight();
        int paddingtop = view.getPaddingTop();
        int paddingbottom = view.getPaddingBottom();
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingleft = " + paddingleft);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingright = " + paddingright);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingtop = " + paddingtop);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 paddingbottom = " + paddingbottom);
        int waterFramebase_x = (int) ((rl.leftMargin + paddingleft) * scale_1);
        int waterFramebase_y = (int) ((rl.topMargin + paddingtop) * scale_1);
        // The same box rule as the batch version applies, but with the caller's scale instead of
        // the camera ratio.
        int waterFramebase_w = (int) ((rl.width - paddingleft - paddingright) * scale_1);
        int waterFramebase_h = (int) ((rl.height - paddingtop - paddingbottom) * scale_1);

        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_x = " + waterFramebase_x);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_y = " + waterFramebase_y);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_w = " + waterFramebase_w);
        ZebraLog.d("CameraSDK", "drawViewImageToCanvas in 1 waterFramebase_h = " + waterFramebase_h);
        PowerImageView tmp = (PowerImageView) view;
        Bitmap imagepic = tmp.bm;
        if (imagepic != null) {
            if (waterFramebase_w > 0 && waterFramebase_h > 0) {
                try {
                    Bitmap dstbmp = Bitmap.createScaledBitmap(imagepic, waterFramebase_w, waterFramebase_h, true);
                    canvas.drawBitmap(dstbmp, waterFramebase_x, waterFramebase_y, null);
                } catch (OutOfMemoryError e) {
                    // On out of memory, only the kill flag is set and nothing is drawn.
                    CameraMainActivity.SHOULD_KILL_PROCESS = true;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将水印的图片素材绘制到canvas
     */
    public void parseXMLFile(Canvas canvas, Paint paint) {
        ZebraLog.d("CameraSDK", "parseXMLFile in");
        try {
            // The background color is reset before each parse, so a color from the previous
            // watermark does not carry over.
            WaterBase_Bitmap_Bg_color = Color.TRANSPARENT;
            // mActivity is static and must be set before this call, since the offscreen container
            // is built from it.
            final RelativeLayout watermarkbase = new RelativeLayout(mActivity);
            String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
            watermarkbase.setTag(sid);
            try {
                String xmlfilepath = WatermarkDataManager.getInstance().GetFilePathAtIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
                WaterMarkItem item = WatermarkDataManager.getInstance().getWaterMarkItemByIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex xmlfilepath =" + xmlfilepath);
                // Without an XML path nothing is parsed or drawn.
                if (xmlfilepath == null) {
                    return;
                }
                WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);
                String xmlfilename = WatermarkDataManager.getInstance().GetWatermarkNameAtIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());

                if(null == data){
                    data = new WaterMarkDomData();
                }
                //startTimer
                if (item.getOldVer() != item.getNowVer()) {
                    ZebraLog.d("zebra", "oldver != nowver; sid, oldver, nowver = " + item.getSid() + " , " + +item.getOldVer() + " , " + item.getNowVer());
                    start5secondsTimer(item);
                    int oldVer = item.getOldVer();
                    ZebraLog.d("zebra", "oldver = " + oldVer);
                    if (oldVer != -1) {
                        // The suffix starts at the first dot, so "a.b.xml" keeps ".b.xml". A name
                        // with no dot keeps the original name and path.
                        int index = xmlfilename.indexOf(".");
                        if (index != -1) {
                            String suffix = xmlfilename.substring(index);
                            xmlfilename = sid + "_" + oldVer + suffix;
                            xmlfilepath = DataManager.DEFAULT_STORATE_PATH + File.separator + sid;
                            ZebraLog.d("zebra", "xmlfilename, xmlfilepath = " + xmlfilename + " , " + xmlfilepath);
                        }
                    }
                } else {
                    ZebraLog.d("zebra", "oldver == nowver; sid, oldver, nowver = " + item.getSid() + " , " + +item.getOldVer() + " , " + item.getNowVer());
                    int nowVer = item.getNowVer();
                    String xmlfilenameTmp = xmlfilename;
                    String xmlfilepathTmp = xmlfilepath;
                    if (nowVer != -1) {

                        int index = xmlfilename.indexOf(".");
                        if (index != -1) {
                            String suffix = xmlfilename.substring(index);
                            xmlfilenameTmp = sid + "_" + nowVer + suffix;
                            xmlfilepathTmp = DataManager.DEFAULT_STORATE_PATH + File.separator + sid;
                            ZebraLog.d("zebra", "xmlfilenameTmp, xmlfilepathTmp = " + xmlfilenameTmp + " , " + xmlfilepathTmp);
                        }
                    }
                    // The versioned file for nowVer is used only when it exists. Otherwise the
                    // original name and path from WatermarkDataManager are kept.
                    if (Util.isResExist(mActivity, data.sid, xmlfilenameTmp)) {
                        ZebraLog.d("zebra", "New updated xml file exist in sdcard, xmlfilename = " + xmlfilenameTmp);
                        xmlfilename = xmlfilenameTmp;
                        xmlfilepath = xmlfilepathTmp;
                    }

                }

                FrameElement root = parseFile(xmlfilepath, xmlfilename, watermarkbase, canvas, paint, WatermarkDataManager.getInstance().GetWatermarkNowIndex(), mOrientationStatus, data, item);

                // The order matters: content is filled first, then layout sets each child's layout
                // params, and drawing reads those params. Drawing before layout would place images
                // from stale or default params.
                root.refreshContent();
                root.layout(watermarkbase,mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
                drawViewImageToCanvas(canvas, paint, watermarkbase);

            } catch (Exception e) {
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex in e3=" + e);
                ZebraLog.e("CameraSDK", "GetWatermarkViewAtIndex in e3=", e);
                e.printStackTrace();
                return;
            }

        } catch (Exception e) {
            ZebraLog.d("CameraSDK", "parseXMLFile in e4=" + e);
            e.printStackTrace();
        }
        ZebraLog.d("CameraSDK", "parseXMLFile end");
    }
}
