package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WatermarkShow {
	/**
	 * This is shared by all instances and is used by parseImageElement to check whether a resource
	 * already exists for a scene.
	 */
	private static Activity mActivity = null;

	/**
	 * This must be set before parsing, because every scaled size derives from it.
	 */
	public int Camera_viewport_w;
	
	/**
	 * Fills an image element from its JSON node and registers its keyname, type, title, default
	 * choice and scene list with the shared dictionaries. A null element is ignored.
	 */
	private void parseImageElement(ImageElement element, JSONObject node,
			String scene_id, WaterMarkDomData data) {
		if (element == null) {
			return;
		}
		// Config coordinates assume a layout 320 units wide, so sizes are multiplied by viewport
		// width / 320. For example, a 720 viewport gives 2.25, and an outset of 10 becomes (int)
		// 22.5 = 22. A viewport width of 0 turns every scaled size into 0.
		final float SCALEFACTOR = Camera_viewport_w / 320.0F;

		String scene_keyname = node.optString("keyname");
		element.mKeyname = scene_keyname;
		String filename = node.optString("filename");
		String filenameLand = node.optString("filenameLand");
		element.mFilename = filename;
		if (!TextUtils.isEmpty(filenameLand)) {
			element.mFilenameLand = filenameLand;
		}
		String onlineURl = node
				.optString("onlineURL");

		if (!TextUtils.isEmpty(onlineURl)) {
			element.mOnlineURL = onlineURl;
			ZebraLog.d("zebra", "imageOnlineURL = " + onlineURl);
		}

		String title = node.optString("title");
		if (title != null) {
			// A missing or empty title still registers the default scene-selection label.
			if (title.equals("")) {
				WaterMarkDictionary.getInstance().setTitle(scene_id,
						scene_keyname, "场景选择");
			} else {
				WaterMarkDictionary.getInstance().setTitle(scene_id,
						scene_keyname, title);
			}
		}
		String text_type = node.optString("type");
		// These DataManager entries are recorded only when the node declares a type.
		if (!TextUtils.isEmpty(text_type)) {
			DataManager.getInstance().saveKeyNamePair(scene_id, scene_keyname);
			DataManager.getInstance().saveImageKeyNamePair(scene_id,
					scene_keyname);
			DataManager.getInstance().saveCurrentType(scene_id, scene_keyname,
					text_type);
			element.mType = text_type;
			if (!TextUtils.isEmpty(element.mType)) {
				element.mClickType = WatermarkUtils.getClickType(element.mType);
			}
		}
		String defaultValue = node
				.optString("defaultid");
		ZebraLog.d("zebra", "defaultValue = " + defaultValue);
		String[] temp = Util.matchLogicKeyName(element.mKeyname);
		if (!TextUtils.isEmpty(defaultValue)) {
			Object result = WaterMarkDictionary.getInstance()
					.getSingleLogicData(temp[0]);
			ZebraLog.d("zebra", "currentValue = " + result);
			// 如果该场景已经有过选择，则以之前的选择为主，不受配置表的影响
			if (result == null) {
				// The dictionary and DataManager receive the same default, so both stay in step
				// for this logic key.
				WaterMarkDictionary.getInstance().updateLogicData(temp[0],
						defaultValue);
				DataManager.getInstance().saveChosenSceneId(temp[0],
						defaultValue);
			}
		}

		JSONArray m_scene_list = node
				.optJSONArray("datasource");
		// A datasource list makes this a scene picker. Otherwise, the single image file is
		// downloaded when it is not found locally for this scene.
		if (m_scene_list != null) {
			ArrayList<WaterMarkSceneItem> list = new ArrayList<WaterMarkSceneItem>();
			for (int i = 0; i < m_scene_list.length(); ++i) {
				JSONObject item = m_scene_list.optJSONObject(i);
				String item_scene_id = item.optString("id");
				String scene_picPath = item
						.optString("image");
				String scene_text = item
						.optString("text");
				String scene_onlineURL = item
						.optString("onlineURL");
				String scene_mask = item
						.optString("mask");
				String scene_shareTopic = item
						.optString("shareTopic");
				DataManager.getInstance().addShareTopic(data.sid, item_scene_id,
						scene_shareTopic);
				ZebraLog.d("CameraSDK",
						"parseImage, datasource, scene_id = " + item_scene_id
								+ " ,scene_text = " + scene_text
								+ " ,scene_image = " + scene_picPath);
				ZebraLog.d("CameraSDK",
						"parseImage, datasource, onlineURL = "
								+ scene_onlineURL + " ,mask = " + scene_mask
								+ " ,shareTopic = " + scene_shareTopic);
				WaterMarkSceneItem temp_item = new WaterMarkSceneItem();
				temp_item.setSid(scene_id);
				temp_item.setSceneId(item_scene_id);
				temp_item.setSceneName(scene_text);
				temp_item.setPicPath(scene_picPath);
				temp_item.setOnlineURL(scene_onlineURL);
				temp_item.setMask(scene_mask);
				temp_item.setShareTopic(scene_shareTopic);

				list.add(temp_item);
			}

			// The scenes are registered in memory before their icons are fetched in a background
			// thread.
			DataManager.getInstance().addMemWaterMarkScene(list);
			DataManager.getInstance().downloadIconInsubThread(list);
		} else {
			if (!TextUtils.isEmpty(element.mFilename)) {
				boolean exist = Util.isResExist(mActivity, scene_id,
						element.mFilename);
				if (!exist) {
					StringBuilder url = new StringBuilder();
					url.append(AddressUtil.WATERMARK_RESOURCE_URL_BASE)
							.append("/").append(element.mOnlineURL);
					if (url != null) {
						// The download name is the last path segment without its extension:
						// ".../a/b/logo.png" gives "logo". The check dian > xie1 rejects a dot
						// that sits only in a directory name. A URL with no extension in its last
						// segment starts no download.
						int xie1 = url.lastIndexOf("/");
						int dian = url.lastIndexOf(".");
						if (dian != -1 && dian > xie1) {
							String downFilename = url.substring(xie1 + 1, dian);
							if (!TextUtils.isEmpty(downFilename)) {
								Util.doDownFileToSdcard(url.toString(),
										downFilename, scene_id, false);
							}
						}
					}

				}
			}

		}
		
		JSONObject frame = node.optJSONObject("frame");
		if (frame != null) {
			parseFrameElement(element, frame);
		}

		JSONObject buttonOutset = node.optJSONObject("buttonoutset");
		if (buttonOutset != null) {
			String topStr = buttonOutset.optString("top");
			String bottomStr = buttonOutset.optString("bottom");
			String leftStr = buttonOutset.optString("left");
			String rightStr = buttonOutset.optString("right");
			
			// Each side is parsed on its own. A bad value is logged and leaves only that side
			// unchanged.
			if (!TextUtils.isEmpty(leftStr)) {
				try {
					int left = (int) (Integer.parseInt(leftStr) * SCALEFACTOR);
					element.mBtnOutsetLeft = left;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseImage buttonOutsetTopStr parse error.", e);
				}
			}		
			
			if (!TextUtils.isEmpty(rightStr)) {
				try {
					int right = (int) (Integer.parseInt(rightStr) * SCALEFACTOR);
					element.mBtnOutsetRight = right;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseImage buttonOutsetRightStr parse error.", e);
				}
			}
			
			if (!TextUtils.isEmpty(topStr)) {
				try {
					int top = (int) (Integer.parseInt(topStr) * SCALEFACTOR);
					element.mBtnOutsetTop = top;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseImage buttonOutsetTopStr parse error.", e);
				}
			}
			
			if (!TextUtils.isEmpty(bottomStr)) {
				try {
					int bottom = (int) (Integer.parseInt(bottomStr) * SCALEFACTOR);
					element.mBtnOutsetBottom = bottom;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseImage buttonOutsetBottomStr parse error.", e);
				}
			}
		}
	}

	/**
	 * Links both directions so the child can find its root. A null child is skipped.
	 */
	private void addChildToRoot(FrameElement root, NodeElement child) {
		if (child != null) {
			root.AddChild(child);
			child.mParent = root;
		}
	}

	/**
	 * Fills a text element from its JSON node: text, limits, font, colors, shadow, stroke and
	 * outsets. It also flags the watermark data when location or speed keys appear. A null element
	 * is ignored.
	 */
	private void parseTextElement(TextElement element, JSONObject node,
			String scene_id, WaterMarkDomData data) {
		if (element == null) {
			return;
		}
		final float SCALEFACTOR = Camera_viewport_w / 320.0F;

		String scene_keyname = node.optString("keyname");
		element.mKeyname = scene_keyname;
		if ("realPlaceOrCity".equals(scene_keyname)) {
			data.hasRealPlaceOrCity = true;
		}
		if (element.mKeyname != null) {
			if (element.mKeyname.indexOf("db") != -1) {
				data.mWatermarkType = "db";
			}
			// This check runs after the "db" check, so a keyname containing both strings ends up
			// as "speedString".
			if (element.mKeyname.indexOf("speedString") != -1) {
				data.mWatermarkType = "speedString";
			}
		}
		String type = node.optString("type");
		if (!TextUtils.isEmpty(type)) {
			// 把当前的type都缓存到datamanager里面,后面会被用到
			DataManager.getInstance().saveCurrentType(scene_id, scene_keyname,
					type);
			element.textType = type;
			element.mClickType = WatermarkUtils.getClickType(type);
			// Only click type 5 registers the keyname pair here.
			if (element.mClickType == 5) {
				DataManager.getInstance()
						.saveKeyNamePair(scene_id, scene_keyname);
			}
		} else {
			element.mClickType = -1; // -1表示没type
		}
		String numberStr = node
				.optString("numberofcharperline");
		if (!TextUtils.isEmpty(numberStr)) {
			// A present but unparseable count stores -1 rather than keeping the previous value. A
			// missing key leaves the field untouched.
			int numNumber = -1;
			try {
				numNumber = Integer.parseInt(numberStr);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK",
						"parseText numCharsPerLineStr parse error.", e);
			}
			element.numberOfCharPerLine = numNumber;
		}
		String replaceSymbol = node.optString("replaceSymbol");
		if (!TextUtils.isEmpty(replaceSymbol)) {
			element.textreplaceSymbol = replaceSymbol;
		}
		String minnimumfontStr = node.optString("minimumfontsize");

		if (!TextUtils.isEmpty(minnimumfontStr)) {
			// A present but unparseable minimum size stores -1, and the -1 is not scaled.
			int minnimumfontint = -1;
			try {
				minnimumfontint = (int) (Integer.parseInt(minnimumfontStr) * SCALEFACTOR); // 支持手机适配
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK", "parseText minFontSizeStr parse error.",
						e);
			}
			element.mMinTextSize = minnimumfontint;
		}
		ArrayList<String> temp_recomd = new ArrayList<String>();

		String defaultText = node.optString("textvalue");
		// A non-empty textvalue wins over defaulttext.
		if (TextUtils.isEmpty(defaultText)) {
			defaultText = node.optString("defaulttext");
		}
		boolean showWaterMark = true;
		if ("PM2P5".equals(scene_keyname)
				|| "PM2P5Value".equals(scene_keyname)
				|| "pm2.5".equals(scene_keyname)) {
			// String.valueOf turns a null entry into "null", which does not hide the text. Only
			// the exact value -1 hides it.
			String dataStr = String.valueOf(WatermarkDataManager.getInstance()
					.getValueFromDirectory(scene_keyname));
			if ("-1".equals(dataStr)) { // 值为-1时，即使有默认文字也不显示
				showWaterMark = false;
			}
		}
		if (!showWaterMark) {
			defaultText = "";
		} else {
			// 注意字符串转义，检查"\\n"保证水印表情中是否有人为制造的换行符，代替"\n"
			if (TextUtils.isEmpty(defaultText)) {
				element.mHasManualNewLine = false;
			} else {
				element.mHasManualNewLine = defaultText.contains("\\n");
			}
			if (element.mHasManualNewLine) {
				defaultText = replaceXmlNewLineTag(defaultText);
			}
		}
		if (!TextUtils.isEmpty(defaultText)) {
			// The default text always comes first in the recommendation list, followed by the
			// recommandtext entries in array order.
			temp_recomd.add(defaultText);
			element.mDefaultText = defaultText;
			element.mTextvalue = defaultText;
		} else {
			element.mDefaultText = "";
			element.mTextvalue = "";
		}
		JSONArray temp_texts = node.optJSONArray("recommandtext");
		if (temp_texts != null) {
			for (int i = 0; i < temp_texts.length(); ++i) {
				String t = temp_texts.optString(i);
				temp_recomd.add(t);
			}
		}
		// A node with neither a default nor recommendations leaves the dictionary's
		// recommendations for this key untouched.
		if (temp_recomd.size() != 0) {
			WaterMarkDictionary.getInstance().setRecomData(scene_id,
					scene_keyname, temp_recomd);
		}

		// These are stored as raw strings. A missing key yields an empty string.
		element.mAlign = node.optString("align");
		element.mYorigin = node.optString("yorigin");
		String number_of_lines_str = node.optString("numberoflines");

		if (!TextUtils.isEmpty(number_of_lines_str)) {
			try {
				element.mNumOfLines = Integer.parseInt(number_of_lines_str);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK",
						"parseText numOfLinesStr parse error.", e);
			}
		}

		String maxlen_str = node.optString("maxlen");
		if (!TextUtils.isEmpty(maxlen_str)) {
			try {
				element.mMaxLen = Integer.parseInt(maxlen_str);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK", "parseText maxLengthStr parse error.",
						e);
			}
		}

		String 海外_str = node
				.optString("languageMaxlen");
		if (!TextUtils.isEmpty(海外_str)) {
			try {
				element.mSubMaxlen = Integer.parseInt(海外_str);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK", "parseText subMaxLengthStr parse error.", e);
			}
		}

		JSONObject frame = node.optJSONObject("frame");
		if (frame != null) {
			parseFrameElement(element, frame);
		}

		JSONObject font = node.optJSONObject("font");
		if (font != null) {
			element.mSpecialFont = font.optString("specialfont");
			element.mFontName = font.optString("fontname");
			String a_size_str = font.optString("a_size"); // a_size优先于size
			if (TextUtils.isEmpty(a_size_str))
				a_size_str = font.optString("size");
			if (!TextUtils.isEmpty(a_size_str)) {
				try {
					// Font size is scaled to the viewport; at a factor of 2.25, size 16 becomes
					// 36.
					element.mTextSize = (int) (Integer.parseInt(a_size_str) * SCALEFACTOR);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}

		JSONObject textColor = node.optJSONObject("textcolor");
		if (textColor != null) {
			String color_red_str = textColor
					.optString("red");
			String color_green_str = textColor
					.optString("green");
			String color_blue_str = textColor
					.optString("blue");
			String color_alpha_str = textColor
					.optString("alpha");
			int colorResult = RGBAString2Int(color_alpha_str, color_red_str,
					color_green_str, color_blue_str);
			// 默认提示文字用半透明颜色显示
			if ("点击添加地点".equals(defaultText)) {
				colorResult = RGBAString2Int("0.5", color_red_str,
						color_green_str, color_blue_str);
			}
			element.mTextColor = colorResult;
		}
		String shadow_color_alpha_str = null;
		String shadow_color_red_str = null;
		String shadow_color_green_str = null;
		String shadow_color_blue_str = null;

		String shadow_offset_x_str = null;
		String shadow_offset_y_str = null;

		// The shadowBlurEnable block takes precedence. The older shadowcolor and shadowoffset keys
		// are read only when it is absent, and shadowoffset is read only when shadowcolor is
		// present.
		JSONObject shadowBlurEnable = node.optJSONObject("shadowBlurEnable");
		if (shadowBlurEnable != null) {
			String shadowBlurRadius = shadowBlurEnable.optString("shadowBlurRadius");
			if (!TextUtils.isEmpty(shadowBlurRadius)) {
				int radius = 0;
				try {
					radius = Integer.parseInt(shadowBlurRadius);
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText shadowRadiusStr parse error.", e);
				}
				element.mTextShadowRadius = radius;
			}
			
			JSONObject shadowBlurColor = shadowBlurEnable.optJSONObject("shadowBlurColor");
			if (shadowBlurColor != null) {
				shadow_color_red_str = shadowBlurColor.optString("red");
				shadow_color_green_str = shadowBlurColor.optString("green");
				shadow_color_blue_str = shadowBlurColor.optString("blue");
				shadow_color_alpha_str = shadowBlurColor.optString("alpha");
			}
			
			JSONObject shadowBlurOffset = shadowBlurEnable.optJSONObject("shadowBlurOffset");
			if (shadowBlurOffset != null) {
				shadow_offset_x_str = shadowBlurOffset.optString("x");
				shadow_offset_y_str = shadowBlurOffset.optString("y");
			}
		} else {
			JSONObject shadowcolor = node
					.optJSONObject("shadowcolor");
			if (shadowcolor != null) {
				shadow_color_red_str = shadowcolor
						.optString("red");
				shadow_color_green_str = shadowcolor
						.optString("green");
				shadow_color_blue_str = shadowcolor
						.optString("blue");
				shadow_color_alpha_str = shadowcolor
						.optString("alpha");

				// offset
				JSONObject shadow_offset = node
						.optJSONObject("shadowoffset");
				shadow_offset_x_str = shadow_offset
						.optString("x");
				shadow_offset_y_str = shadow_offset
						.optString("y");
			}
		}
		// The shadow color is always assigned, even when no shadow block exists and every
		// component string is still null.
		int shadow_int_color = RGBAString2Int(shadow_color_alpha_str,
				shadow_color_red_str, shadow_color_green_str,
				shadow_color_blue_str);
		element.mTextShadowColor = shadow_int_color;
		// Shadow offsets and the blur radius are used unscaled, unlike outsets and font sizes. A
		// missing or unparseable value becomes 0.
		int shadow_offset_x_int = 0;
		int shadow_offset_y_int = 0;
		if (!TextUtils.isEmpty(shadow_offset_x_str)) {
			try {
				shadow_offset_x_int = Integer.parseInt(shadow_offset_x_str);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK", "parseText shadowOffsetXStr parse error.", e);
			}
		}
		if (!TextUtils.isEmpty(shadow_offset_y_str)) {
			try {
				shadow_offset_y_int = Integer.parseInt(shadow_offset_y_str);
			} catch (NumberFormatException e) {
				ZebraLog.e("CameraSDK", "parseText shadowOffsetYStr parse error.", e);
			}
		}
		element.mTextShadowOffsetX = shadow_offset_x_int;
		element.mTextShadowOffsetY = shadow_offset_y_int;

		// add stroke color
		JSONObject stroke = node.optJSONObject("lineStrokeEnable");
		if (stroke != null) {
			String stroke_str = stroke
					.optString("lineStrokeOffset");
			// A missing or unparseable stroke width gives 0. The stroke color is set only when
			// lineStrokeColor is present.
			float float_str = 0;
			if (!TextUtils.isEmpty(stroke_str)) {
				try {
					float_str = Float.parseFloat(stroke_str);
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText strokeWidthStr parse error.", e);
				}
			}
			element.mStrokeWidth = float_str;
			JSONObject line_stroke_color = stroke
					.optJSONObject("lineStrokeColor");
			if (line_stroke_color != null) {
				String line_stroke_color_red_str = line_stroke_color
						.optString("red");
				String line_stroke_color_green_str = line_stroke_color
						.optString("green");
				String line_stroke_color_blue_str = line_stroke_color
						.optString("blue");
				String line_stroke_color_alpha_str = line_stroke_color
						.optString("alpha");

				int colorAlpha = RGBAString2Int(line_stroke_color_alpha_str,
						line_stroke_color_red_str, line_stroke_color_green_str,
						line_stroke_color_blue_str);

				element.mStrokeColor = colorAlpha;
			}
		}
		
		JSONObject buttonOutset = node.optJSONObject("buttonoutset");
		if (buttonOutset != null) {
			String topStr = buttonOutset.optString("top");
			String bottomStr = buttonOutset.optString("bottom");
			String leftStr = buttonOutset.optString("left");
			String rightStr = buttonOutset.optString("right");
			
			if (!TextUtils.isEmpty(leftStr)) {
				try {
					int left = (int) (Integer.parseInt(leftStr) * SCALEFACTOR);
					element.mBtnOutsetLeft = left;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText buttonOutsetTopStr parse error.", e);
				}
			}		
			
			if (!TextUtils.isEmpty(rightStr)) {
				try {
					int right = (int) (Integer.parseInt(rightStr) * SCALEFACTOR);
					element.mBtnOutsetRight = right;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText buttonOutsetRightStr parse error.", e);
				}
			}
			
			if (!TextUtils.isEmpty(topStr)) {
				try {
					int top = (int) (Integer.parseInt(topStr) * SCALEFACTOR);
					element.mBtnOutsetTop = top;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText buttonOutsetTopStr parse error.", e);
				}
			}
			
			if (!TextUtils.isEmpty(bottomStr)) {
				try {
					int bottom = (int) (Integer.parseInt(bottomStr) * SCALEFACTOR);
					element.mBtnOutsetBottom = bottom;
				} catch (NumberFormatException e) {
					ZebraLog.e("CameraSDK", "parseText buttonOutsetBottomStr parse error.", e);
				}
			}
		}

		Object placeholderimage = node
				.opt("placeholderimage");
		// The placeholder is assigned only when the key exists, so otherwise the element keeps its
		// current value.
		if (placeholderimage != null) {
			String place = (String) placeholderimage;
			element.mPlaceHolderImage = place;
		}
	}

}
