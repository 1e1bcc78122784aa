package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ZebraViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.tencent.utils.DirectionalViewPager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses watermark logic XML and frame JSON into element data, and attaches touch gestures to
 * watermark widgets. mActivity is static and shared by all instances.
 */
@TargetApi(16)
public class WatermarkShow {

	private static Activity mActivity = null;
	private Handler mActivityHandler;
	public int Camera_viewport_w = 0;
	private DirectionalViewPager viewPager = null;
	private LinearLayout mVPLayout = null;

	public ZebraViewPager GetViewPager() {
		return viewPager;
	}

	public void SetViewPager(DirectionalViewPager vp) {
		viewPager = vp;
	}

	public void fixParent(ViewGroup view) {
		try {
			// Views are only moved into an empty container. Views that have no parent are not
			// added.
			if ((view != null) && (view.getChildCount() == 0)) {
				if ((mVPLayout != null) && (mVPLayout.getParent() != null)
						&& (mVPLayout.getParent() instanceof ViewGroup)) {
					ViewGroup vgParent = (ViewGroup) mVPLayout.getParent();
					if (!vgParent.equals(view)) {
						vgParent.removeView(mVPLayout);
						view.addView(mVPLayout);
					}
				}
				if ((viewPager != null) && (viewPager.getParent() != null)
						&& (viewPager.getParent() instanceof ViewGroup)) {
					ViewGroup vgParent = (ViewGroup) viewPager.getParent();
					ZebraLog.e("SetBaseViewAndHandler",
							"SetBaseViewAndHandler vgParent= " + vgParent
									+ ", viewPager= " + viewPager);
					if (!vgParent.equals(view)) {
						vgParent.removeView(viewPager);
						view.addView(viewPager);
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so the views may stay in their old parents.
			e.printStackTrace();
		}
	}

	/**
	 * Each "key" under the frame node is recorded and mapped to its case maps by case value, plus
	 * an optional "default" map.
	 */
	private void parseLogic(Node framenode,WaterMarkDomData data){
		ZebraLog.d("CameraSDK", "parseLogic in");
		if (data != null) {
			NodeList items_keys = ((Element) framenode).getElementsByTagName("key");
			ZebraLog.d("CameraSDK", "parseLogic in items_keys.l = " +  items_keys.getLength());
			if(items_keys != null && items_keys.getLength() > 0){
				for(int i = 0; i < items_keys.getLength(); i++){
					Element item_key = (Element)items_keys.item(i);
					String logic_key = item_key.getFirstChild().getNodeValue();
					data.logicKeySets.add(logic_key);
					ZebraLog.d("CameraSDK", "parseLogic in logic_key = " +  logic_key);
					HashMap<String, HashMap<String, Object>> caseValueHashmap = new HashMap<String, HashMap<String,Object>>();
					
					//case
					NodeList items_cases = ((Element) framenode).getElementsByTagName("case");
					ZebraLog.d("CameraSDK", "parseLogic in items_cases.length = " +  items_cases.getLength());
					for (int j = 0; j < items_cases.getLength(); j++) {
						Node item_case = items_cases.item(j);
						String logic_value = ((Element)item_case).getAttribute("value");
						ZebraLog.d("CameraSDK", "parseLogic in items_case logic_value = " +  logic_value);
						HashMap<String, Object> caseKeyValueMap = new HashMap<String, Object>();
						parseLogicNode(item_case, caseKeyValueMap, logic_key, data.sid,logic_value);
						caseValueHashmap.put(logic_value, caseKeyValueMap);	
					}
					
					//default
					NodeList items_defaults =  ((Element) framenode).getElementsByTagName("default");
					ZebraLog.d("CameraSDK", "parseLogic in items_defaults.length = " +  items_defaults.getLength());
					for (int j = 0; j < items_defaults.getLength(); j++) {
						Node item_default = items_defaults.item(j);
						HashMap<String, Object> caseKeyValueMap = new HashMap<String, Object>();
						parseLogicNode(item_default, caseKeyValueMap, logic_key, data.sid,null);
						// All defaults share the key "default", so with several default blocks the
						// last one parsed wins.
						caseValueHashmap.put("default", caseKeyValueMap);	
					}
					

					data.addLogicData(logic_key, caseValueHashmap);
				}
			}
		}
	}
	
	/**
	 * Elements without attributes contribute a parsed frame. Elements with attributes contribute
	 * one entry per attribute.
	 */
	private void parseLogicNode(Node caseNode,HashMap<String, Object> caseKeyValueMap,String key,String sid,String scene_id){
		String name = null;
		String value = null;
		NodeList items_sub1 = caseNode.getChildNodes();
		if (items_sub1 != null) {
			ZebraLog.d("CameraSDK", "ParseXML in items_sub1.l="
					+ items_sub1.getLength());
			for (int i_sub1 = 0; i_sub1 < items_sub1.getLength(); i_sub1++) {
				Node item_sub1 = items_sub1
						.item(i_sub1);

				if (item_sub1 == null) {
					continue;
				}
				String name_sub1 = item_sub1.getNodeName();
				if (name_sub1 == null) {
					continue;
				}
				ZebraLog.d(
						"CameraSDK",
						new StringBuilder(
								"ConsLogicDataFromKeyValue in 1 i_sub1 = ")
								.append(i_sub1).append(";getNodeName_sub1=")
								.append(name_sub1).toString());
				// DOM text and comment nodes are named "#text" and "#comment" and carry no
				// key/value data.
				if (name_sub1.indexOf("#") != -1) {
					continue;
				}

				if (!((Element) item_sub1).hasAttributes()) {
					// element without attributes: collect its "frame" children
					final String toUpdFrameName = item_sub1.getNodeName();
					final NodeList child_node = item_sub1.getChildNodes();
					final int child_size = child_node.getLength();
					for (int index = 0; index < child_size; index++) {
						Node node = child_node.item(index);
						String child_node_name = node.getNodeName();
						if (child_node_name.indexOf("#") != -1) {
							continue;
						}						
						if (child_node_name.equals("frame")) {
							FrameElement frameEle = new FrameElement();
							parseFrameElement(frameEle, node);
							// Every "frame" child is stored under the parent element's name, so
							// when there are several, the last one wins.
							caseKeyValueMap.put(toUpdFrameName, frameEle);
						}
					}		
					

				} else {
					Element curElement = (Element) item_sub1;
					NamedNodeMap attributesMap = curElement.getAttributes();
					final int len = attributesMap.getLength();
					for (int i = 0; i < len; i++) {
						Node attrNode = attributesMap.item(i);
						String name2 = attrNode.getNodeName();
						value = curElement.getAttribute(name2);
						ZebraLog.d("zebra", new StringBuilder(
								"name_sub1, name, logicvalue = ")
								.append(name_sub1).append(" , ")
								.append(name2).append(" , ")
								.append(value).toString());
						name = name2;
						if (!name.equals("filename")) {
							// Every attribute except "filename" pushes its value to the scene
							// store under this case's value. For a default block the scene id
							// passed in is null.
							DataManager.getInstance().updateSceneText(sid, scene_id, value);
						}
						
						// The rename persists for the element's remaining attributes. After an
						// enumpicker's first attribute, later attributes no longer match
						// "enumpicker" and are stored under that first attribute's name, each
						// overwriting the one before.
						if (name_sub1.compareTo("keyname") == 0) {
							name_sub1 = key;
						} else if (name_sub1.compareTo("enumpicker") == 0) {
							name_sub1 = name;
						} 

						caseKeyValueMap.put(name_sub1, value);
					}
				}
			}
		}		
	}
	
	private void mergeLogicData(WaterMarkDomData data){
		ZebraLog.d("CameraSDK", "mergeLogicData in");
		String sid = data.sid;
		ArrayList<WaterMarkSceneItem> sceneList = DataManager.getInstance().getWaterMarkSceneData(sid);
		for (WaterMarkSceneItem item : sceneList) {
			final String scene_id = item.getSceneId();					
			final String scene_text = item.getSceneText();
			String pic_path = item.getPicPath();
			String logicKeyName = "";
			for(String keyName: data.logicKeySets){
				if(keyName.equals("hour"))
					continue;
				// The last key in iteration order that contains sceneKeyName wins, and "hour" is
				// never chosen. If nothing matches, the empty name finds no map and the method
				// returns.
				if(keyName.contains(data.sceneKeyName)){
					logicKeyName = keyName;
				}
			}
			HashMap<String, HashMap<String,Object>> map = (HashMap<String, HashMap<String, Object>>) data.getLogicData().get(logicKeyName);
			// Returning here, rather than continuing, skips every remaining scene item.
			if(map == null)
				return;
			HashMap<String, Object> originLogic = map.get(scene_id);
			HashMap<String, Object> caseMap = null;
			if(originLogic != null){
				// The existing case map is copied, so the parsed map is only changed by the put
				// below.
				caseMap = new HashMap<String, Object>(map.get(scene_id));
			}else {
				caseMap = new HashMap<String, Object>();
			}
			boolean step1 = false;
			boolean step2 = false;
			if(!TextUtils.isEmpty(pic_path)){
				step1 = true;
				if(originLogic != null){
					// Picture paths live under the key name plus "0", and text under the key name
					// plus "String". For key "place" these are "place0" and "placeString".
					Object value = originLogic.get(new StringBuilder(logicKeyName).append("0").toString());
					if((value != null) && (value.equals(pic_path))){
						caseMap.put(new StringBuilder(logicKeyName).append("0").toString(), pic_path);
					}
				} else {
					caseMap.put(new StringBuilder(logicKeyName).append("0").toString(), pic_path);
				}
			}
			if(!TextUtils.isEmpty(scene_text)){
				step2 = true;
				if(originLogic != null){
					Object value = originLogic.get(new StringBuilder(logicKeyName).append("String").toString());
					if((value != null) && (value.equals(scene_text))){
						caseMap.put(new StringBuilder(logicKeyName).append("String").toString(), scene_text);
					}
				} else {
					caseMap.put(new StringBuilder(logicKeyName).append("String").toString(), scene_text);
				}
			}
			// A scene with neither a picture path nor text leaves its case untouched.
			if( (!step1) && (!step2) )
				continue;
			
			map.put(scene_id, caseMap);
		}
	}
	



	public void addImageWidgetOnTouchGesture(final String imageValueType, final String imagekeyname_str, 
			final ImageView imgiv) {

		if ("starrating".equals(imageValueType)) {
			// GestureDetector needs a Looper thread, and touch listeners belong on the UI thread,
			// so both are created there. The static mActivity must be set before this is called.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, new WMGestureListener(mActivity,
									mActivityHandler, imagekeyname_str, 2,
									imageValueType));
					// Long-clickable is enabled so that long presses are reported for the view.
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		} else if ("enumpicker".equals(imageValueType)
				|| "enumselector".equals(imageValueType)
				|| "memorialDay".equals(imageValueType)) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, new WMGestureListener(mActivity,
									mActivityHandler, imagekeyname_str, 2,
									imageValueType));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});
				}
			});
		}

	}

	public void addTextWidgetTouchGesture(final int textclicktype,
			final ImageView imgiv, final String textvalue_str, final int maxlen, final String keyName) {
		// Types 1 and 3 open SetText, 2 SetDate, 4 SetLoc, 5 SetLongText and 6 SetHometown. Any
		// other value attaches nothing.
		if (textclicktype == 1 || textclicktype == 3) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, new WMGestureListener(mActivity,
									"SetText", mActivityHandler,
									textvalue_str, textclicktype, maxlen,  keyName, 1));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		} else if (textclicktype == 2) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, 
							new WMGestureListener(mActivity, "SetDate", 
									mActivityHandler, 1));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		} else if (textclicktype == 4) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, 
							new WMGestureListener(mActivity, "SetLoc", mActivityHandler, 1));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		} else if (textclicktype == 5) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, 
							new WMGestureListener(mActivity, "SetLongText", mActivityHandler,textvalue_str, textclicktype, maxlen,  keyName, 1));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		} else if (textclicktype == 6) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					final GestureDetector mGestureDetector = new GestureDetector(
							mActivity, 
							new WMGestureListener(mActivity, "SetHometown", mActivityHandler, 1));
					imgiv.setLongClickable(true);
					imgiv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return mGestureDetector.onTouchEvent(event);
						}
					});

				}
			});
		}
	}

	private InputStream drinkACupOfTea(InputStream is) throws IOException {
		// The whole stream is read into memory before decryption. The caller still owns and closes
		// the stream passed in.
		byte[] buff = Util.InputStreamToBytes(is);
		ZebraLog.d("CameraSDK", "drinkACupOfTea, length:" + buff.length);
		// The returned stream reads the decrypted bytes, not the original input.
		buff = Tea.decryptUsingTea(buff, buff.length, Tea.key.getBytes());
		is = Util.BytesToInputStream(buff);
		return is;
	}



	private void parseFrameElement(NodeElement ele, JSONObject frameJson) {

		int[] origin = null;
		int[] size = null;
		int[] originLand = null;
		int[] sizeLand = null;

		final Object originObj = frameJson.opt("origin");
		if (originObj != null && originObj instanceof JSONObject) {
			origin = parseOrigin((JSONObject) originObj);
		}

		final Object sizeObj = frameJson.opt("size");
		if (sizeObj != null && sizeObj instanceof JSONObject) {
			size = parseSize((JSONObject) sizeObj);
		}

		final Object originLandObj = frameJson.opt("originLand");
		if (originLandObj != null && originLandObj instanceof JSONObject) {
			originLand = parseOrigin((JSONObject) originLandObj);
		}

		final Object sizeLandObj = frameJson.opt("sizeLand");
		if (sizeLandObj != null && sizeLandObj instanceof JSONObject) {
			sizeLand = parseSize((JSONObject) sizeLandObj);
		}


		// Both arrays hold {x, y, width, height}.
		int[] resPort = new int[] { origin[0], origin[1], size[0], size[1] };
		int[] resLand = new int[4];
		// landscape values fall back to the portrait ones when absent
		resLand[0] = (originLand == null ? origin[0] : originLand[0]);
		resLand[1] = (originLand == null ? origin[1] : originLand[1]);
		resLand[2] = (sizeLand == null ? size[0] : sizeLand[0]);
		resLand[3] = (sizeLand == null ? size[1] : sizeLand[1]);

		// Positions are scaled by viewport width over 320. A 720-wide viewport gives 2.25, and a
		// width of 0 gives 0.
		float scale = (float) Camera_viewport_w / 320f;
		ele.mLandPos=WatermarkXMLUtils.ScalePosInfo(resLand,scale);
		ele.mPortPos=WatermarkXMLUtils.ScalePosInfo(resPort,scale);
		
	}

	public int[] parseOrigin(JSONObject originJson) {
		if (originJson == null) {
			return null;
		} else {
			// "a_x" takes precedence over "x". A missing or empty value leaves the coordinate at
			// 0.
			String xStr = originJson.optString("a_x");
			if (TextUtils.isEmpty(xStr)) {
				xStr = originJson.optString("x");
			}

			String yStr = originJson.optString("a_y");
			if (TextUtils.isEmpty(yStr)) {
				yStr = originJson.optString("y");
			}

			int[] origin = new int[2];

			// One try covers both parses, so if x fails to parse, y stays 0 even when it is valid.
			try {
				if (!TextUtils.isEmpty(xStr)) {
					origin[0] = Integer.parseInt(xStr);
				}

				if (!TextUtils.isEmpty(yStr)) {
					origin[1] = Integer.parseInt(yStr);
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return origin;
		}
	}

	public int[] parseSize(JSONObject sizeJson) {
		if (sizeJson == null) {
			return null;
		} else {
			// "a_width" takes precedence over "width". Missing values stay 0, and a bad width also
			// leaves the height at 0.
			String wStr = sizeJson.optString("a_width");
			if (TextUtils.isEmpty(wStr)) {
				wStr = sizeJson.optString("width");
			}

			String hStr = sizeJson.optString("a_height");
			if (TextUtils.isEmpty(hStr)) {
				hStr = sizeJson.optString("height");
			}

			int[] size = new int[2];
			try {
				if (!TextUtils.isEmpty(wStr)) {
					size[0] = Integer.parseInt(wStr);
				}

				if (!TextUtils.isEmpty(hStr)) {
					size[1] = Integer.parseInt(hStr);
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return size;
		}

	}

	private void parseBackgroundElement(FrameElement ele,
			String folderpath, JSONObject rootJson) {
		String imageFile = rootJson.optString("filename");
		if (!TextUtils.isEmpty(imageFile)) {
			// An empty filename is stored as null, not as "".
			ele.mPortBgFilePath = imageFile;
		} else {
			ele.mPortBgFilePath = null;
		}

		imageFile = rootJson.optString("filenameLand");
		if (!TextUtils.isEmpty(imageFile)) {
			ele.mLandBgFilePath = imageFile;
		} else {
			ele.mLandBgFilePath = null;
		}

		JSONObject color = rootJson.optJSONObject("color");
		if (color != null) {
			String red_str = color.optString("red");
			String green_str = color.optString("green");
			String blue_str = color.optString("blue");
			String alpha_str = color.optString("alpha");

			// The helper takes alpha first, then red, green and blue.
			ele.mBgColor = RGBAString2Int(alpha_str, red_str, green_str,
					blue_str);
		}
	}

}
