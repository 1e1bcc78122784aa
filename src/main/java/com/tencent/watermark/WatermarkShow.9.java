package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.RotatableTextView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(16)
public class WatermarkShow
{
  private static final String FRAME_NODE = "frame";
  private static final String IMAGE_NODE = "image";
  private static final String KEY_CASE = "case";
  private static final String KEY_DEFAULT = "default";
  private static final String KEY_FILENAME = "filename";
  private static final String KEY_KEYNAME = "keyname";
  private static final String KEY_KEYVALUE = "keyvalue";
  private static final String KEY_PICKER = "enumpicker";
  private static final String KEY_VALUE = "value";
  private static final String LIVE_NODE_ALIGN = "align";
  private static final String LOGIC_KEY = "key";
  private static final String RELATIVE_ITEM = "item";
  private static final String RELATIVE_NODE = "relative";
  private static final String RELATIVE_TYPE = "type";
  private static final String TEXT_NODE = "text";
  /**
   * Static, so every instance shares it. The promotion button and its click handler both use it.
   */
  private static Activity mActivity = null;
  private Handler mCameraActivityHandler;
  private int mPreviousPageIndex;
  private LinearLayout mVPLayout;
  public int Camera_viewport_w;
  private Handler mActivityHandler;
  private int mOrientationStatus;
  public boolean mIsScroll;

  private void parseLayoutElement(LayoutElement element, JSONObject rootJson, WaterMarkDomData data) {

        // 当前有两大节点，其中 align 节点挂在总的layout节点下面，而其它节点则挂在了二级节点下面，形成一个树状结构，如下
        /**
         * {
         *          "layout":{
                        "align":"right",
                        "sun":{
                            "text":{
                                "key":"now_time"
                            }
                        }
                    }
         * }
         */

        String sid = data.sid;

        float scale = Camera_viewport_w / 320.0f;

        // 获取对齐属性
        String layoutalign_str = rootJson.optString(LIVE_NODE_ALIGN);
        element.mAlign = layoutalign_str;
        ZebraLog.d("CameraSDK", "parseLayoutElement in layoutalign_str = " + layoutalign_str);

        // 定义HashMap，以二级节点的key值为key值，以二级节点内层节点为value值
        HashMap<String, NodeElement> layoutNodeData = new HashMap<String, NodeElement>();
        // list 用于对二级节点的key进行排序
        List<String> list = new ArrayList<String>();

        // 收集 layout 节点下除 align 外的所有二级节点key
        Iterator iterator = rootJson.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!LIVE_NODE_ALIGN.equals(key)) {// 对齐属性不需要
                // key 只表示的是 二级节点的key值，如: fruit sun water front 等
                list.add(key);
            }
        }
        // 进行排序
        Collections.sort(list);

        // 遍历所有的二级节点，进行解析二级节点下的各个内层节点
        Iterator iterator_list = list.iterator();
        // Keys are walked in sorted order, so relative references resolve the same way whatever
        // the JSON key order is. For example "date" is parsed before "time", so "time" can refer
        // to "date" but not the reverse.
        while (iterator_list.hasNext()) {
            String key = (String) iterator_list.next();

            // The frame node configures the layout element itself and is not recorded in
            // layoutNodeData, so it can never be a relative target.
            if ("frame".equals(key)) {
                JSONObject frame = rootJson.optJSONObject(key);
                if (frame != null) {
                    parseFrameElement(element, frame);
                }
            }else {
                // key 对应二级节点数据的文本
                JSONObject value = rootJson.optJSONObject(key);
                if (value != null) {
                    NodeElement childELement = null;
                    JSONObject relativeNode = null;

                    Iterator<String> iterator1 = value.keys();
                    while (iterator1.hasNext()) {
                        // ============解析二级节点下面的内层节点：text，image等=============
                        String child_key = iterator1.next();

                        JSONObject child_value = value.optJSONObject(child_key);

                        if (TEXT_NODE.equals(child_key)) {
                            childELement = new TextElement();
                            parseTextElement((TextElement) childELement, child_value, sid, data);
                        } else if (IMAGE_NODE.equals(child_key)) {
                            childELement = new ImageElement();
                            parseImageElement((ImageElement) childELement, child_value, sid, data);
                        } else if (RELATIVE_NODE.equals(child_key)) { // 相对位置节点
                            relativeNode = child_value;
                        }
                    }

                    // Within one second-level node, the last text or image child seen is the one
                    // attached. The relative node is applied only when such a child exists.
                    if (childELement != null) {
                        childELement.mParent = element;//内层节点的父节点为当前layout节点
                        element.AddChild(childELement);
                        layoutNodeData.put(key, childELement);// 以二级节点的key名称记录内层节点

                        // 相对位置，比如时间节点的 x 值应该挟制于日期的节点
                        if (relativeNode != null) {
                            String relativeNodeKey = relativeNode.optString(RELATIVE_ITEM);
                            String relativeType = relativeNode.optString(RELATIVE_TYPE);
                            // This lookup only sees nodes stored earlier in this loop, which are
                            // keys that sort before this one. A reference to a later key, to
                            // "frame", or to an unknown key leaves mRelativeNode null.
                            childELement.mRelativeNode = layoutNodeData.get(relativeNodeKey);
                            childELement.mRelativeType = relativeType;
                        }
                    }
                }
            }
        }
        //解析完layout后即可删除
        layoutNodeData.clear();
    }

    private void parseLogic(JSONObject rootJson, WaterMarkDomData data)
  {
    ZebraLog.d("CameraSDK", "parseLogic in");
    if (data == null)
    {
      return;
    }
    // "key" may be a single string or an array of strings. Each array entry is parsed against the
    // same case and default nodes, and any other type adds nothing.
    Object obj = rootJson.opt(LOGIC_KEY);
    if ((obj instanceof String))
    {
      String logicKey = (String)obj;
      parseLogicKey(logicKey, rootJson, data);
    }
    else
    {
      if ((obj instanceof JSONArray))
      {
        JSONArray jsonArray = (JSONArray)obj;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++)
        {
          String logicKey = jsonArray.optString(i);
          parseLogicKey(logicKey, rootJson, data);
        }
      }
    }
  }

  private void parseLogicKey(String logicKey, JSONObject rootJson, WaterMarkDomData data)
  {
    // The key is registered before its cases are parsed, so it is listed even when it has no case
    // or default node.
    data.logicKeySets.add(logicKey);
    ZebraLog.d("CameraSDK", "parseLogic in logic_key = " + logicKey);

    //caseValueHashMap的key表示case的value, object表示case中的HashMap
    HashMap<String, HashMap<String, Object>> caseValueHashmap = new HashMap<String, HashMap<String, Object>>();

    //首先解析case节点
    Object obj = rootJson.opt(KEY_CASE);
    if (obj != null)
    {
      if (obj instanceof JSONObject)
      {
        JSONObject case_value = (JSONObject)obj;
        String valueString = case_value.optString(KEY_VALUE);
        HashMap<String, Object> caseKeyValueMap = new HashMap<String, Object>();
        parseLogicNode(case_value, caseKeyValueMap, logicKey, data.sid, valueString);

        // Cases are keyed by their "value" string. A repeated value replaces the earlier case, and
        // a case without a value is stored under "".
        caseValueHashmap.put(valueString, caseKeyValueMap);
      }
      else if (obj instanceof JSONArray)
      {
        JSONArray jsonArray = (JSONArray)obj;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++)
        {
          JSONObject case_value = jsonArray.optJSONObject(i);
          String valueString = case_value.optString(KEY_VALUE);
          HashMap<String, Object> caseKeyValueMap = new HashMap<String, Object>();
          parseLogicNode(case_value, caseKeyValueMap, logicKey, data.sid, valueString);

          caseValueHashmap.put(valueString, caseKeyValueMap);
        }
      }
    }

    //然后解析Default 节点
    JSONObject case_Default = rootJson.optJSONObject(KEY_DEFAULT);
    if (case_Default != null)
    {
    	HashMap<String, Object> caseKeyValueMap = new HashMap<String, Object>();
        parseLogicNode(case_Default, caseKeyValueMap, logicKey, data.sid, null);
        // The default branch is stored under the literal key "default" after all cases, so it
        // overwrites any case whose value is "default".
        caseValueHashmap.put(KEY_DEFAULT, caseKeyValueMap);
    }

    //最后把logic节点的解析信息存放在WaterMarkDomData中
    data.addLogicData(logicKey,caseValueHashmap);
  }

  private void parseLogicNode(JSONObject rootJson, HashMap<String, Object> caseKeyValueMap, String logicKey, String sid, String scene_id)
  {
    // An empty case node leaves the map empty, but the caller still stores that empty map.
    if (rootJson.length() != 0)
    {
      ZebraLog.d("CameraSDK", "parseLogicNode in logic json sid: " + sid + ",logicKey: " + logicKey + " length =" + rootJson.length());
      //遍历case节点的内容
      Iterator iterator = rootJson.keys();
      while (iterator.hasNext())
      {
    	  //keyNode表示case中的子节点名称
        String keyNode = (String)iterator.next();
        //keyValue表示相对应节点的值
        Object keyValue = rootJson.opt(keyNode);

        // Only object-valued children are read. Plain strings at this level, such as the case's
        // own "value", are skipped.
        if (keyValue instanceof JSONObject)
        {
        	JSONObject child_value = (JSONObject)keyValue;
        	Iterator entryIterator =child_value.keys();
            while (entryIterator.hasNext())
            {
                String template_key = (String)entryIterator.next();
                Object object = child_value.opt(template_key);
                if (object instanceof String)
                {
                    String filenameString = (String)object;
                    // Every string except a "filename" entry is also pushed to DataManager as
                    // scene text for this sid and scene. The default branch passes a null scene
                    // id.
                    if (!KEY_FILENAME.equals(template_key))
                    {
                      DataManager.getInstance().updateSceneText(sid, scene_id, filenameString);
                    }
                    // "keyname" and "keyvalue" entries are stored under the logic key instead, and
                    // "keyvalue" also replaces the JSON string with the current VIP level.
                    // "enumpicker" entries are stored under their own template key.
                    if (KEY_KEYNAME.equals(keyNode))
                    {
                      keyNode = logicKey;
                    }
                    if (KEY_KEYVALUE.equals(keyNode))
                    {
                      keyNode = logicKey;
                      filenameString = DataManager.getInstance().getVipLevelForShow();
                    }
                    if (KEY_PICKER.equals(keyNode))
                    {
                      keyNode = template_key;
                    }
                    
                    caseKeyValueMap.put(keyNode, filenameString);
                }
                else if (object instanceof JSONObject)
                {
                    JSONObject frameObject = (JSONObject)object;
                    // Only a nested object named "frame" is kept, parsed as a FrameElement tagged
                    // with the sid. Other nested objects are ignored.
                    if (FRAME_NODE.equals(template_key))
                    {
                        FrameElement frame = new FrameElement();
                        parseFrameElement(frame, frameObject);
                        frame.mSid = sid;
                        caseKeyValueMap.put(keyNode, frame);
                    }
                }
            }
        }
      }
    }
  }

    class LayoutInfo
    {
      public String align;
      public int h;
      public int w;
      public int x;
      public int y;
      
      LayoutInfo()
      {
          this.x = 0;
          this.y = 0;
          this.w = 0;
          this.h = 0;
          this.align = null;
      }
    }

  public class GuidePageAdapter
    extends ZebraPagerAdapter
  {
    public GuidePageAdapter() {}

    public int getCount()
    {
      int size = WatermarkDataManager.getInstance().GetXMLFileNum();
      ZebraLog.d("CameraActivity", "CameraActivity GuidePageAdapter getCount size=" + size);
      return size;
    }

    public boolean isViewFromObject(View arg0, Object arg1)
    {
      // instantiateItem returns the page view itself as its key, so identity comparison is enough.
      return arg0 == arg1;
    }

    public int getItemPosition(Object object)
    {
      return -2;
    }

    public void destroyItem(View arg0, int arg1, Object arg2)
    {
      ZebraLog.d("CameraActivity", "CameraActivity GuidePageAdapter destroyItem arg1=" + arg1);
      ((ZebraViewPager)arg0).removeView((View)arg2);
    }

    public Object instantiateItem(View container, int position)
    {
      View view = null;
      // While the camera is opening, or when the index has no sid, no view is added and null is
      // returned as the page key.
      if (CameraMainActivity.isOpeningCamera) {
        return view;
      }
      ZebraLog.i("zebra", "CameraActivity >>> view pager instantiateItem.");
      String sid = WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(position);
      if (sid == null) {
        ZebraLog.e("CameraActivity", "CameraActivity GuidePageAdapter instantiateItem sid == null");
        return view;
      }
      ZebraLog.i("CameraActivity", "CameraActivity GuidePageAdapter instantiateItem CameraActivity.mIsTimmerRunning=" + CameraActivity.mIsTimmerRunning);
      ZebraLog.i("CameraActivity", "CameraActivity GuidePageAdapter instantiateItem sid=" + sid);
      ZebraLog.i("zebra", "CameraActivity >>> CameraActivity GuidePageAdapter instantiateItem CameraActivity.mIsTimmerRunning=" + CameraActivity.mIsTimmerRunning);
      ZebraLog.i("zebra", "CameraActivity >>> CameraActivity GuidePageAdapter instantiateItem sid=" + sid);
      boolean willRefreshTimeClock = false;
      ZebraLog.d("BENCHMARK", "[BENCHMARK] instantiateItem Start, time=" + System.currentTimeMillis() + ", sid=" + sid);
      // The time-clock refresh applies only while the timer runs and the current watermark is
      // "timeClock".
      if (CameraActivity.mIsTimmerRunning && WatermarkDataManager.getInstance().GetWatermarkNowName().equals("timeClock")) {
        willRefreshTimeClock = true;
      }
      if (WatermarkShow.this.mCameraActivityHandler != null)
      {
        // Tells the camera activity a page is being built. arg1 is -1 here, whereas onPageSelected
        // sends the selected index with the same message.
        Message msg = WatermarkShow.this.mCameraActivityHandler.obtainMessage(10014);
        msg.arg1 = -1;
        msg.sendToTarget();
      }
      ZebraLog.i("zebra", "CameraActivity >>> CameraActivity GuidePageAdapter instantiateItem willRefreshTimeClock=" + willRefreshTimeClock);
      ZebraLog.i("CameraActivity", "CameraActivity GuidePageAdapter instantiateItem willRefreshTimeClock=" + willRefreshTimeClock);
      // On the running time-clock path the view is added as returned, without the update page,
      // special-watermark wrapping, promotion button or parent detach done below.
      if (willRefreshTimeClock) {
        if (WatermarkDataManager.getInstance().GetWatermarkNowIndex() == position)
        {
          view = GetWatermarkViewAtIndex(position);
          if (view != null) {
            ((ZebraViewPager)container).addView(view);
          } else {
            ZebraLog.e("zebra", "CameraActivity >>> WatermarkShow GuidePageAdapter instantiateItem view == null");
            ZebraLog.e("WatermarkShow", "WatermarkShow GuidePageAdapter instantiateItem view == null");
          }
        }
        else
        {
          view = GetWatermarkViewAtIndex(position);
          if (view != null) {
            ((ZebraViewPager)container).addView(view);
          } else {
            ZebraLog.e("WatermarkShow", "WatermarkShow GuidePageAdapter instantiateItem view == null");
            ZebraLog.e("zebra", "CameraActivity >>> WatermarkShow GuidePageAdapter instantiateItem view == null");
          }
        }
      } else {


        if (sid.equals("guideUpdate"))
        {
          view = GetUpdateWatermarkView();
        } else {
          ZebraLog.i("wjy", "wjy arg1=" + position + ",sid=" + sid);

          double start = System.currentTimeMillis();
          view = GetWatermarkViewAtIndex(position);

          double end = System.currentTimeMillis();
          ZebraLog.e("WatermarkShow", "time for getWatermarkViewAtIndex = " + (end - start) + " and Sid =" + sid);
          ZebraLog.i("wjy", "wjy arg1=" + position + ",sid=" + sid + ",view=" + view);
        }
        if (sid.equals(DataManager.getInstance().getItemFromSpecialWatermarkInfo("special_watermark_sid"))) {
          ZebraLog.i("wjy", "wjy sid.equals(DataManager.getInstance().getItemFromSpecialWatermarkInfo(DataManager.SPECIAL_WATERMARK_SID)");
          view = GetSpecialWatermarkView(view);
        }
        if (view != null)
        {
          final WMsAdItem promotionAdItem = DataManager.getInstance().getPromotionAdItem();
          // The button is added only when the promotion item targets this sid, and the page view
          // must then be a RelativeLayout because it is cast to one.
          if ((promotionAdItem != null) && (!TextUtils.isEmpty(promotionAdItem.getWmId())) && (promotionAdItem.getWmId().equals(sid)))
          {
            String goButtonId = sid + "_go_button";

            // Removing a button tagged by an earlier call keeps repeated instantiation of the same
            // view from stacking buttons.
            View oldButton = view.findViewWithTag(goButtonId);
            if (oldButton != null)
            {
              if ((oldButton.getParent() != null) && ((oldButton.getParent() instanceof ViewGroup))) {
                ((ViewGroup)oldButton.getParent()).removeView(oldButton);
              }
            }
            ImageButton go = new ImageButton(mActivity);
            go.setTag(goButtonId);
            go.setBackgroundResource(R.color.transparent);
            // -2 is WRAP_CONTENT for both width and height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            if (WatermarkShow.this.mOrientationStatus == 90)
            {
              go.setImageResource(R.drawable.zebra_promotion_watermark_lock2);
              // Rule 15 is CENTER_VERTICAL, 11 is ALIGN_PARENT_RIGHT and -1 is
              // RelativeLayout.TRUE, so at 90 degrees the lock sits vertically centred at the
              // right edge.
              lp.addRule(15, -1);
              lp.addRule(11, -1);
              lp.rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.zebra_watermark_lock_right_margin);
            }
            else
            {
              go.setImageResource(R.drawable.zebra_promotion_watermark_lock);
              // Rule 14 is CENTER_HORIZONTAL and 10 is ALIGN_PARENT_TOP, so in every other
              // orientation the lock sits at the top centre.
              lp.addRule(14, -1);
              lp.addRule(10, -1);
              lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.zebra_watermark_lock_top_margin);
            }
            go.setLayoutParams(lp);
            go.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                DataReport.getInstance().report(ReportInfo.create(5, 23));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(promotionAdItem.getPkgUrl()));
                // startActivity throws when no activity can handle the URL, and that failure is
                // only logged.
                try
                {
                  WatermarkShow.mActivity.startActivity(intent);
                }
                catch (Exception e)
                {
                  ZebraLog.e("zebra_promotion_dialog", e.toString());
                }
              }
            });
            ((RelativeLayout)view).addView(go);
          }
          // A View can have only one parent, so detaching it first keeps addView from throwing
          // when it is still attached elsewhere.
          if ((view.getParent() != null) && ((view.getParent() instanceof ViewGroup))) {
            ((ViewGroup)view.getParent()).removeView(view);
          }
          ((ZebraViewPager)container).addView(view);
        }
        else
        {
          ZebraLog.e("zebra", "CameraActivity >>> WatermarkShow GuidePageAdapter instantiateItem view == null");
          ZebraLog.e("WatermarkShow", "WatermarkShow GuidePageAdapter instantiateItem view == null");
        }
        ZebraLog.d("BENCHMARK", "[BENCHMARK] instantiateItem End, time=" + System.currentTimeMillis() + ", sid=" + sid);
      }
      return view;
    }

    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    public Parcelable saveState()
    {
      // No pager state is saved, so restoreState has nothing to restore.
      return null;
    }

    public void startUpdate(View container) {}

    public void finishUpdate(View container) {}
  }

  class GuidePageChangeListener
    implements ZebraViewPager.OnPageChangeListener
  {
    GuidePageChangeListener() {}

    public void onPageScrollStateChanged(int arg0)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageScrollStateChanged arg0=" + arg0);
      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageScrollStateChanged arg0=" + arg0);
      

      // This is sent on every scroll state change. mActivityHandler is not null-checked here, so
      // it must be set before the listener is attached.
      WatermarkShow.this.mActivityHandler.sendEmptyMessage(10020);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageScrolled arg0=" + arg0 + ";" + "arg1=" + arg1 + ";" + "arg2=" + arg2);

      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageScrolled arg0=" + arg0 + ";" + "arg1=" + arg1 + ";" + "arg2=" + arg2);

      // onPageSelected clears this again.
      WatermarkShow.this.mIsScroll = true;
    }

    public void onPageSelected(int arg0)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageSelected arg0=" + arg0);
      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageSelected arg0=" + arg0);

      WatermarkShow.this.mIsScroll = false;
      // The data manager is moved first so the flip text, sid checks and reports below all read
      // the newly selected watermark.
      WatermarkDataManager.getInstance().MoveTo(arg0);
      View view = WatermarkShow.this.mVPLayout.getChildAt(0);
      if ((view != null) && ((view instanceof RotatableTextView)))
      {
        RotatableTextView flipTextView = (RotatableTextView)WatermarkShow.this.mVPLayout.getChildAt(0);
        flipTextView.setText(WatermarkShow.this.getDisplayFlipText());
      }
      // The flip text is refreshed on every selection, but it fades in only when the index
      // actually changed.
      if (WatermarkShow.this.mPreviousPageIndex != arg0)
      {
        WatermarkShow.this.mPreviousPageIndex = arg0;
        WatermarkShow.this.fadeInFlipText();
      }
      if (WatermarkShow.this.mCameraActivityHandler != null)
      {
        Message msg = WatermarkShow.this.mCameraActivityHandler.obtainMessage(10014);
        msg.arg1 = arg0;
        msg.sendToTarget();
        // Message 10023 carries 0 for the update page and 1 for every other page.
        if (CameraMainActivity.mWatermarkDataShowSid.equals("guideUpdate"))
        {
          Message hide_msg = WatermarkShow.this.mCameraActivityHandler.obtainMessage(10023);
          hide_msg.arg1 = 0;
          hide_msg.sendToTarget();
        }
        else
        {
          Message hide_msg = WatermarkShow.this.mCameraActivityHandler.obtainMessage(10023);
          hide_msg.arg1 = 1;
          hide_msg.sendToTarget();
        }
      }
      // Report (10, 48) is sent when the update page is shown, and (10, 46) when the page is the
      // promoted watermark.
      if ("guideUpdate".equals(WatermarkDataManager.getInstance().GetWatermarkNowName())) {
        DataReport.getInstance().report(ReportInfo.create(10, 48));
      }
      String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
      WMsAdItem promotionAdItem = DataManager.getInstance().getPromotionAdItem();
      if ((promotionAdItem != null) && (!TextUtils.isEmpty(promotionAdItem.getWmId())) && (promotionAdItem.getWmId().equals(sid))) {
        DataReport.getInstance().report(ReportInfo.create(10, 46));
      }
    }
  }
}
