package com.tencent.watermark;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds watermark element trees from DOM nodes, scaling 320-wide layout values to
 * Camera_viewport_w.
 */
@TargetApi(16)
public class WatermarkShow {
    public int Camera_viewport_w;
    private Boolean mReadPorOrLanParam;
    private HashMap<String, ViewInfo> mViewList;
    private int mSrcOrientation;
    private HashMap<String, String> relativeMap;

    private void updateMarkItemNowVer(WaterMarkItem item, int curVer) {
        int nowVer = item.getNowVer();
        // Only raises the stored version and writes to the database only when it changes.
        if (nowVer < curVer) {
            item.setNowVer(curVer);
            DataManager.getInstance().updateWaterMarkData(item);
        }
    }

    // 用于解析相框的默认设置
    private void parseDefaultSettingElement(FrameElement frameout, JSONObject jsonobj, WaterMarkDomData data) {
        // opt returns null when the key is absent; a non-object value throws ClassCastException on
        // this cast.
        JSONObject obj = (JSONObject) jsonobj.opt("memorialDay");
        if (obj != null) {
            // optString returns an empty string for a missing key, so these fields are never null.
            frameout.mDefaultSet_BackBtnTitle = obj.optString("backButtonTitle");
            frameout.mDefaultSet_Title = obj.optString("title");
            frameout.mDefaultSet_Date = obj.optString("date");
            frameout.mDefaultSet_SelTitle = obj.optString("selectTitle");
            frameout.mDefaultSet_Name = obj.optString("name");

            // 补充默认数据到数据库
            MemorialDayHistoryItem item = new MemorialDayHistoryItem();
            item.date = frameout.mDefaultSet_Date;
            item.name = frameout.mDefaultSet_Name;
            // The default date and name are stored as the chosen anniversary for this watermark's
            // sid.
            DataManager.getInstance().setDefaultChosenAnniversary(item, data.sid);
        }
    }

    // 加入到最外层
    private void addExternalElement(FrameElement topFrame, int whichType) {
        ImageElement vip = new ImageElement();
        int landPosVip[] = new int[4];
        int portPosVip[] = {272, 0, 50, 50};
        landPosVip[0] = 376;
        landPosVip[1] = 0;
        landPosVip[2] = 50;
        landPosVip[3] = 50;
        // Layout values are authored for a 320-wide design; a 720 viewport gives 720 / 320 = 2.25.
        float width_scale = (float) Camera_viewport_w / 320.0F;
        portPosVip = WatermarkXMLUtils.ScalePosInfo(portPosVip, width_scale);
        landPosVip = WatermarkXMLUtils.ScalePosInfo(landPosVip, width_scale);
        // Subtracts the top frame's x and y, so the badge is positioned from that frame's origin
        // rather than the viewport's.
        portPosVip[0] -= topFrame.mPortPos[0];
        portPosVip[1] -= topFrame.mPortPos[1];
        landPosVip[0] -= topFrame.mLandPos[0];
        landPosVip[1] -= topFrame.mLandPos[1];
        vip.mPortPos = portPosVip;
        vip.mLandPos = landPosVip;
        // Any other type leaves mKeyname and mResId unset, but the image is still added.
        switch (whichType) {
            case 4097:
                vip.mKeyname = "VipLogo";
                vip.mResId = R.drawable.zebra_vip_only;
                break;
            case 4098:
                vip.mKeyname = "HotSpot";
                vip.mResId = R.drawable.zebra_hot_spot;
                break;
        }

        topFrame.AddChild(vip);
        vip.mParent = topFrame;
    }

    /**
     * Returns false for an unknown type, a null frame or a null child list; stops at the first
     * image whose keyname matches.
     */
    private boolean containExternalElement(FrameElement topFrame, int whichType) {
        boolean ret = false;

        String keyname_now = null;
        switch (whichType) {
            case 4097:
                keyname_now = "VipLogo";
                break;
            case 4098:
                keyname_now = "HotSpot";
                break;
        }
        if (keyname_now != null) {
            if (topFrame != null) {
                List<NodeElement> list = topFrame.getChildList();
                if (list != null) {
                    for (NodeElement ele : list) {
                        if (ele instanceof ImageElement) {
                            ImageElement ie = (ImageElement) ele;
                            if (ie.mKeyname.equals(keyname_now)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Removes every HotSpot image child and detaches its view from the parent view group.
     */
    private void removeExternalElement(FrameElement topFrame, int whichType) {//清除外部Element
        if (topFrame != null) {
            List<NodeElement> list = topFrame.getChildList();
            if (list != null) {
                Iterator<NodeElement> iterator = list.iterator();
                while (iterator.hasNext()) {
                    NodeElement ele = iterator.next();
                    if (ele instanceof ImageElement) {
                        ImageElement ie = (ImageElement) ele;
                        if (ie.mKeyname.equals("HotSpot")) {
                            // Removing through the iterator keeps the for-each style walk valid;
                            // list.remove here would throw ConcurrentModificationException.
                            iterator.remove();
                            ImageView iv = ie.mView;
                            // Only a view already created is detached.
                            if (iv != null) {
                                ((ViewGroup) iv.getParent()).removeView(iv);
                            }
                        }
                    }

                }
            }
        }
    }

    private void parseTextElement(TextElement ele_text, Node framenode, String sid, WaterMarkDomData data) {
        if (ele_text == null) {
            return;
        }
        int textclicktype = 0;
        float width_scale = (float) Camera_viewport_w / 320.0F;
        String textkeyname_str = ((Element) framenode).getAttribute("keyname");
        ele_text.mKeyname = textkeyname_str;
        // 如果有数据库字眼，标记为db类型
        if (ele_text.mKeyname != null && ele_text.mKeyname.indexOf("db") != -1) {
            data.mWatermarkType = "db";
        }

        if (((Element) framenode).hasAttribute("type")) {
            String textType_str = ((Element) framenode).getAttribute("type");
            // The raw type is saved for every keyname, including types that map to no click type.
            DataManager.getInstance().saveCurrentType(sid, textkeyname_str, textType_str);
            // Maps type to click type: text or circleLabel 1, memorialDay 2, number 3, location 4,
            // longText 5, hometown 6, AccountLogin 7; any other type keeps 0.
            if (textType_str.compareTo("text") == 0 || textType_str.equals("circleLabel"))
                textclicktype = 1;
            else if (textType_str.compareTo("memorialDay") == 0)
                textclicktype = 2;
            else if (textType_str.equals("number"))
                textclicktype = 3;
            else if (textType_str.equals("location")) {
                textclicktype = 4;
            } else if (textType_str.equals("longText")) {
                DataManager.getInstance().saveKeyNamePair(sid, textkeyname_str);
                textclicktype = 5;
            } else if (textType_str.equals("hometown")) {
                textclicktype = 6;
            } else if (textType_str.equals("AccountLogin")) {// 登陆态输入框
                textclicktype = 7;
            }
            ele_text.textType = textType_str;
        }

        if (((Element) framenode).hasAttribute("numberofcharperline")) {
            String numberOfCharperline = ((Element) framenode).getAttribute("numberofcharperline");
            // Stays -1 when the attribute is not an integer.
            int numberOfcharPerLine = -1;
            try {
                numberOfcharPerLine = Integer.valueOf(numberOfCharperline);
            } catch (Exception ex) {
                ZebraLog.e("zebra", "numberOfcharPerLine is not a integer.", ex);
                ZebraLog.e("zebra", "numberOfcharPerLine is not a integer.", ex);
            }
            ele_text.numberOfCharPerLine = numberOfcharPerLine;
        }

        if (((Element) framenode).hasAttribute("replaceSymbol")) {
            ele_text.textreplaceSymbol = ((Element) framenode).getAttribute("replaceSymbol");
        }

        String minsize_str = ((Element) framenode).getAttribute("minimumfontsize");
        // A missing minimumfontsize gives -1; "12" at a 720 viewport gives (int)(12 * 2.25) = 27.
        // A non-numeric value throws here uncaught.
        ele_text.mMinTextSize = (minsize_str != null && !minsize_str.equals("")) ? (int) (Integer.parseInt(minsize_str) * width_scale) : -1;
        String textvalue_str = null;
        ArrayList<String> recommList = new ArrayList<String>();
        // This condition is always true, so the text always comes from textvalue, falling back to
        // defaulttext.
        if (null == null || textvalue_str.length() == 0) {
            textvalue_str = ((Element) framenode).getAttribute("textvalue");
            if (TextUtils.isEmpty(textvalue_str)) {
                textvalue_str = ((Element) framenode).getAttribute("defaulttext");
            }
            // The default text is added even when empty, so the list always has at least one entry
            // and setRecomData always runs.
            recommList.add(textvalue_str);
            ele_text.mDefaultText = textvalue_str;//把自身的默认值当做默认
        }
        NodeList recomm_text_node_list = ((Element) framenode).getElementsByTagName("recommandtext");

        for (int i = 0; i < recomm_text_node_list.getLength(); i++) {
            Node node = recomm_text_node_list.item(i);
            try {
                // A recommandtext with no child node makes item(0) null; the exception is caught
                // and that entry skipped.
                String value1 = node.getChildNodes().item(0).getNodeValue();
                if (!TextUtils.isEmpty(value1)) {
                    recommList.add(value1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recommList.size() != 0) {
            WaterMarkDictionary.getInstance().setRecomData(sid, textkeyname_str, recommList);
        }

        String align_str = ((Element) framenode).getAttribute("align");

        // 把默认文字中的\n替换为真正的换行符号
        boolean hasManualNewLine = TextUtils.isEmpty(textvalue_str) ? false : textvalue_str.contains("\\n");
        ele_text.mHasManualNewLine = hasManualNewLine;
        if (hasManualNewLine) {
            textvalue_str = replaceXmlNewLineTag(textvalue_str);
        }

        // PM2.5 无有效值时不显示
        boolean isShowPM25 = true;
        // PM2.5 keys blank their text when the stored value is empty, "-1" or "0".
        if (textkeyname_str.compareTo("PM2P5") == 0 || textkeyname_str.compareTo("PM2P5Value") == 0 || textkeyname_str.equals("pm2.5")) {
            String temptextvalue_str = String.valueOf(WatermarkDataManager.getInstance().GetValueFromDirectory(textkeyname_str));
            if (temptextvalue_str == null)
                temptextvalue_str = "";
            if (TextUtils.isEmpty(temptextvalue_str) || temptextvalue_str.compareTo("-1") == 0 || temptextvalue_str.compareTo("0") == 0)
                isShowPM25 = false;
            else
                isShowPM25 = true;

        }

        // 增加多行处理
        String value_num_of_lines_str = ((Element) framenode).getAttribute("numberoflines");
        if (value_num_of_lines_str != null && value_num_of_lines_str.length() > 0) {
            try {
                // A non-numeric value is ignored and the previous mNumOfLines kept.
                ele_text.mNumOfLines = Integer.parseInt(value_num_of_lines_str);
            } catch (Exception e) {

            }
        }
        String value_maxlen_str = ((Element) framenode).getAttribute("maxlen");
        if (value_maxlen_str != null && value_maxlen_str.length() > 0) {
            try {
                ele_text.mMaxLen = Integer.parseInt(value_maxlen_str);
            } catch (Exception e) {
            }
        }

        // Blanking happens after newline handling, so a hidden PM2.5 text is always empty.
        if (!isShowPM25) {
            textvalue_str = new String("");
        }

        ele_text.mAlign = align_str;
        ele_text.mClickType = textclicktype;
        ele_text.mTextvalue = textvalue_str;

        String red_str = null;
        String green_str = null;
        String blue_str = null;
        String alpha_str = null;

        // frame
        NodeList items_sub1 = framenode.getChildNodes();
        // Names containing "#" are #text or #comment nodes, not elements.
        for (int i_sub1 = 0; i_sub1 < items_sub1.getLength(); i_sub1++) {
            Node item_sub1 = items_sub1.item(i_sub1);
            String name_sub1 = item_sub1.getNodeName();
            if (name_sub1.indexOf("#") != -1)
                continue;

            if (name_sub1.compareTo("frame") == 0) {
                NodeList frameinfo_childrens = item_sub1.getChildNodes();
                // Angle 90 reads the landscape position and 0 the portrait one.
                int posLandResult[] = WatermarkXMLUtils
                        .GetPosInfo(
                                frameinfo_childrens,
                                90,
                                mReadPorOrLanParam,
                                mSrcOrientation);

                int posPortResult[] = WatermarkXMLUtils
                        .GetPosInfo(frameinfo_childrens,
                                0,
                                mReadPorOrLanParam,
                                mSrcOrientation);

                ele_text.mLandPos = WatermarkXMLUtils.ScalePosInfo(posLandResult, width_scale);
                ele_text.mPortPos = WatermarkXMLUtils.ScalePosInfo(posPortResult, width_scale);
            } else if (name_sub1.compareTo("font") == 0) {
                String fontname_str = ((Element) item_sub1).getAttribute("fontname");
                String size_str = ((Element) item_sub1).getAttribute("a_size");
                // a_size wins over size; if both are missing, parseInt fails on an empty string.
                if (size_str == null || size_str.length() < 1) {
                    size_str = ((Element) item_sub1).getAttribute("size");
                }
                ele_text.mFontName = fontname_str;
                // Size 16 at a 480 viewport gives (int)(16 * 1.5) = 24.
                ele_text.mTextSize = (int) (Integer.parseInt(size_str) * width_scale);
            } else if (name_sub1.compareTo("textcolor") == 0) {
                red_str = ((Element) item_sub1).getAttribute("red");
                green_str = ((Element) item_sub1).getAttribute("green");
                blue_str = ((Element) item_sub1).getAttribute("blue");
                alpha_str = ((Element) item_sub1).getAttribute("alpha");
            }
        }

        NodeList items_shadowcolor = ((Element) framenode).getElementsByTagName("shadowcolor");
        String shadowcolor_r = null;
        String shadowcolor_g = null;
        String shadowcolor_b = null;
        String shadowcolor_a = null;
        // getElementsByTagName searches all descendants; with several shadowcolor elements the
        // last one wins.
        for (int i_sub1 = 0; i_sub1 < items_shadowcolor.getLength(); i_sub1++) {
            Node item_sub1 = items_shadowcolor.item(i_sub1);
            shadowcolor_r = ((Element) item_sub1).getAttribute("red");
            shadowcolor_g = ((Element) item_sub1).getAttribute("green");
            shadowcolor_b = ((Element) item_sub1).getAttribute("blue");
            shadowcolor_a = ((Element) item_sub1).getAttribute("alpha");
        }

        NodeList items_shadowoffset = ((Element) framenode).getElementsByTagName("shadowoffset");
        String shadowoffset_x = null;
        String shadowoffset_y = null;
        for (int i_sub1 = 0; i_sub1 < items_shadowoffset.getLength(); i_sub1++) {
            Node item_sub1 = items_shadowoffset.item(i_sub1);
            shadowoffset_x = ((Element) item_sub1).getAttribute("x");
            shadowoffset_y = ((Element) item_sub1).getAttribute("y");
        }
        // The "0" default applies only when no shadowoffset element exists; a present element
        // without x yields an empty attribute.
        if (shadowoffset_x == null)
            shadowoffset_x = "0";
        ele_text.mTextShadowOffsetX = Integer.parseInt(shadowoffset_x);

        if (shadowoffset_y == null)
            shadowoffset_y = "0";
        ele_text.mTextShadowOffsetY = Integer.parseInt(shadowoffset_y);

        int textcolor = RGBAString2Int(alpha_str, red_str, green_str, blue_str);
        // The placeholder location text is drawn with alpha "0.5".
        if (textvalue_str.compareTo("点击添加地点") == 0) {
            textcolor = RGBAString2Int("0.5", red_str, green_str, blue_str);
        }
        ele_text.mTextColor = textcolor;
        int textshadowcolor = RGBAString2Int(shadowcolor_a, shadowcolor_r, shadowcolor_g, shadowcolor_b);
        ele_text.mTextShadowColor = textshadowcolor;

        // 取得具体值
        NodeList items_bold = ((Element) framenode).getElementsByTagName("bold");
        String tempstr_bold = null;
        if (items_bold != null && items_bold.getLength() > 0) {
            Element el_temp = (Element) items_bold.item(0);
            // Expects a text child holding an integer; 1 means bold, any other number not.
            tempstr_bold = el_temp.getFirstChild().getNodeValue();
            int value = Integer.valueOf(tempstr_bold).intValue();
            ele_text.mIsBold = (value == 1);
        }
        NodeList items_italic = ((Element) framenode).getElementsByTagName("italic");
        String tempstr_italic = null;
        if (items_italic != null && items_italic.getLength() > 0) {
            Element el_temp2 = (Element) items_italic.item(0);
            tempstr_italic = el_temp2.getFirstChild().getNodeValue();
            int value = Integer.valueOf(tempstr_italic).intValue();
            ele_text.mIsItalic = (value == 1);
        }

        // 获取点击区域扩展宽度和高度（只取第一个buttonoutset）
        NodeList items_buttonoutset = ((Element) framenode).getElementsByTagName("buttonoutset");
        String buttonoutset_top = null;
        String buttonoutset_bottom = null;
        String buttonoutset_left = null;
        String buttonoutset_right = null;
        // Only the first buttonoutset is read; missing sides default to 0.
        if (items_buttonoutset.getLength() > 0) {
            Node item_sub1 = items_buttonoutset.item(0);
            buttonoutset_top = ((Element) item_sub1).getAttribute("top");
            buttonoutset_bottom = ((Element) item_sub1).getAttribute("bottom");
            buttonoutset_left = ((Element) item_sub1).getAttribute("left");
            buttonoutset_right = ((Element) item_sub1).getAttribute("right");
        }

        if (buttonoutset_top == null)
            buttonoutset_top = "0";
        // Outsets are scaled like positions: top 10 at a 640 viewport gives 20.
        ele_text.mBtnOutsetTop = (int) (Integer.parseInt(buttonoutset_top) * width_scale);
        if (buttonoutset_left == null)
            buttonoutset_left = "0";
        ele_text.mBtnOutsetLeft = (int) (Integer.parseInt(buttonoutset_left) * width_scale);

        if (buttonoutset_bottom == null)
            buttonoutset_bottom = "0";
        ele_text.mBtnOutsetBottom = (int) (Integer.parseInt(buttonoutset_bottom) * width_scale);
        if (buttonoutset_right == null)
            buttonoutset_right = "0";
        ele_text.mBtnOutsetRight = (int) (Integer.parseInt(buttonoutset_right) * width_scale);
    }

    private void parseLayoutElement(LayoutElement ele_layout, Node layoutNode, WaterMarkDomData data) {
        String sid = data.sid;
        String layoutalign_str = ((Element) layoutNode).getAttribute("align");
        ZebraLog.d("CameraSDK", "parseLayoutNode in layoutalign_str = " + layoutalign_str);
        // 取得框架信息
        int posLandResult[] = null;
        int posPortResult[] = null;
        // Takes the first frame in document order among all descendants.
        NodeList framenodes = ((Element) layoutNode).getElementsByTagName("frame");
        // With no frame, both positions stay null and are passed to ScalePosInfo as null.
        if (framenodes != null && framenodes.getLength() > 0) {
            Element framenode = (Element) framenodes.item(0);
            NodeList frameinfo_childrens = framenode.getChildNodes();
            posLandResult = WatermarkXMLUtils.GetPosInfo(
                    frameinfo_childrens,
                    90,
                    mReadPorOrLanParam,
                    mSrcOrientation);
            posPortResult = WatermarkXMLUtils.GetPosInfo(frameinfo_childrens,
                    0,
                    mReadPorOrLanParam,
                    mSrcOrientation);
        }

        ele_layout.mAlign = layoutalign_str;

        float width_scale = (float) Camera_viewport_w / 320.0F;
        ele_layout.mLandPos = WatermarkXMLUtils.ScalePosInfo(
                posLandResult,
                width_scale);
        ele_layout.mPortPos = WatermarkXMLUtils.ScalePosInfo(
                posPortResult,
                width_scale);

        // parse all nodeelements in layout

        NodeList tempNodeList = layoutNode.getChildNodes();
        ArrayList<Node> tempList = new ArrayList<Node>();

        for (int i = 0; i < tempNodeList.getLength(); i++) {

            Node temp = tempNodeList.item(i);

            if (!temp.getNodeName().contains("#"))
                tempList.add(temp);
        }

        HashMap<String, NodeElement> temp = new HashMap<String, NodeElement>();

        for (int i = 0; i < tempList.size(); i++) {

            Node tempNode = tempList.get(i);

            NodeList mNodeList = tempNode.getChildNodes();
            NodeElement subele = null;
            Node relativeNode = null;
            // A child may hold text, image and relative nodes; the last text or image becomes the
            // element.
            for (int j = 0; j < mNodeList.getLength(); j++) {

                if (mNodeList.item(j).getNodeName().contains("#"))
                    continue;  // 跳过#text等非元素节点

                Node node = mNodeList.item(j);
                if (node.getNodeName().equals("text")) {
                    subele = new TextElement();
                    parseTextElement((TextElement) subele, node, sid, data);
                } else if (node.getNodeName().equals("relative")) {

                    relativeNode = node;

                } else if (node.getNodeName().equals("image")) {
                    subele = new ImageElement();
                    parseImageElement((ImageElement) subele, node, sid, data);
                }

            }
            if (subele != null) {

                subele.mParent = ele_layout;
                ele_layout.AddChild(subele);
                // Elements are keyed by their wrapper node's tag name, which is the name a later
                // relative node's item attribute must match.
                temp.put(tempNode.getNodeName(), subele);
                if (relativeNode != null) {

                    String item_item_value = ((Element) relativeNode).getAttribute("item");
                    String item_type_value = ((Element) relativeNode).getAttribute("type");


                    // The lookup sees only siblings stored earlier in this loop, so a relative
                    // item declared after this one resolves to null.
                    subele.mRelativeNode = temp.get(item_item_value);

                    subele.mRelativeType = item_type_value;


                }

            }


        }

        temp.clear();//清空内存


        // Every layout parse clears the shared view list and relative map.
        mViewList.clear();
        relativeMap.clear();

    }

    /**
     * Reads both orientations from the frame's children and scales them by the same width ratio as
     * its children.
     */
    private void parseFrameElement(FrameElement ele_frame, Node framenode) {

//		   取得框架信息
        NodeList frame_childrens = framenode.getChildNodes();

        int resLand[] = WatermarkXMLUtils.GetPosInfo(
                frame_childrens, 90,
                mReadPorOrLanParam, mSrcOrientation);
        int resPort[] = WatermarkXMLUtils.GetPosInfo(
                frame_childrens, 0,
                mReadPorOrLanParam, mSrcOrientation);

//		   计算比率
        float width_scale = (float) Camera_viewport_w / 320.0F;

        ele_frame.mLandPos = WatermarkXMLUtils.ScalePosInfo(resLand, width_scale);
        ele_frame.mPortPos = WatermarkXMLUtils.ScalePosInfo(resPort, width_scale);
    }
}
