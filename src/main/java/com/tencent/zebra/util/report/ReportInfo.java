/*
 * Builds one analytics report record and turns it into the forms a sender needs. Unset fields hold
 * sentinels: "" for strings and INVALID_VALUE for numbers. toJsonString and the JSON constructor
 * round-trip every field, while toString and fillMap use reflection to emit only fields that
 * differ from those sentinels. The static create factories fill the opl1/opl2/opl3 operation
 * codes. createWithCurrentWatermarkInfo also derives watermark, scene, text, event and sound
 * fields through fillWatermarkInfo, which queries WatermarkDataManager, DataManager and
 * WaterMarkDictionary.
 */
package com.tencent.zebra.util.report;

import android.text.TextUtils;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

	/**
	 * Marks numeric fields as unset, and toString and fillMap drop any int or long equal to it.
	 * fillMap also reaches this constant through reflection, since it does not filter static
	 * fields, but drops it because its value equals itself.
	 */
	private static final int INVALID_VALUE = -999;

	/**
	 * 分辨率
	 */
	private String resolution;

	/**
	 * 渠道
	 */
	private String market;
	/**
	 * op 1级
	 */
	private int opl1;
	/**
	 * op 2级
	 */
	private int	opl2;
	/**
	 * op 3级
	 */
	private int opl3;

	/**
	 * QQ号
	 */
	private long uin;

	/**
	 * QQ空间账号
	 */
	private String qzoneid;

	/**
	 * 其他账号
	 */
	private String otheraccounts;

	/**
	 * 操作时间
	 */
	private String optime;

	/**
	 * 网络状态
	 */
	private String net;

	/**
	 * 模板分类Id
	 */
	private String categoryid;

	/**
	 * 模板id
	 */
	private String wmid;

	/**
	 * 选择的场景id
	 */
	private String sceneid;

	/**
	 * 自定义文案来源
	 */
	private String textid;

	/**
	 * 自定义事件来源
	 */
	private String eventid;

	/**
	 * 经度
	 */
	private long gpslon;
	/**
	 * 纬度
	 */
	private long gpslat;
	/**
	 * 声音、速度、海拔 类型
	 */
	private String wmspecial;

	/**
	 * 声音、速度、海拔 具体数值
	 */
	private String wmspecialnum;

	/**
	 * 来源
	 */
	private String refer;

	/**
	 * 摄像头
	 */
	private String camera;

	/**
	 * 闪光灯状态
	 */
	private String flashlight;

	/**
	 * 操作结果
	 */
	private int ret;

	/**
	 * 初始图片分辨率
	 */
	private String initialsize;

	/**
	 * Starts every field in its unset state, so a fresh record reports nothing until setters are
	 * called; create relies on this to leave opl3 at -999.
	 */
	public ReportInfo() {
		resolution = "";
		market = "";
		opl1 = INVALID_VALUE;
		opl2 = INVALID_VALUE;
		opl3 = INVALID_VALUE;
		uin = INVALID_VALUE;
		qzoneid = "";
		otheraccounts = "";
		optime = "";
		net = "";
		categoryid = "";
		wmid = "";
		sceneid = "";
		textid = "";
		eventid = "";
		gpslon = INVALID_VALUE;
		gpslat = INVALID_VALUE;
		wmspecial = "";
		wmspecialnum = "";
		refer = "";
		camera = "";
		flashlight = "";
		ret = INVALID_VALUE;
		initialsize = "";
	}

	/**
	 * Every key is read with a getter that throws JSONException when the key is absent, so the
	 * input must carry all 24 keys, as the output of toJsonString does.
	 */
	public ReportInfo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		if (obj != null) {
			this.resolution = obj.getString("resolution");
			this.market = obj.getString("market");
			this.opl1 = obj.getInt("opl1");
			this.opl2 = obj.getInt("opl2");
			this.opl3 = obj.getInt("opl3");
			this.uin = obj.getLong("uin");
			this.qzoneid = obj.getString("qzoneid");
			this.otheraccounts = obj.getString("otheraccounts");
			this.optime = obj.getString("optime");
			this.net = obj.getString("net");
			this.categoryid = obj.getString("categoryid");
			this.wmid = obj.getString("wmid");
			this.sceneid = obj.getString("sceneid");
			this.textid = obj.getString("textid");
			this.eventid = obj.getString("eventid");
			this.gpslon = obj.getLong("gpslon");
			this.gpslat = obj.getLong("gpslat");
			this.wmspecial = obj.getString("wmspecial");
			this.wmspecialnum = obj.getString("wmspecialnum");
			this.refer = obj.getString("refer");
			this.camera = obj.getString("camera");
			this.flashlight = obj.getString("flashlight");
			this.ret = obj.getInt("ret");
			this.initialsize = obj.getString("initialsize");
		}
	}

	/**
	 * Returns the JSONObject itself rather than a String, and writes every field. A null or empty
	 * string becomes "" and numbers are written raw, including -999, so passing toString() of the
	 * result to the JSON constructor restores the sentinels; a null string comes back as "".
	 */
	public JSONObject toJsonString() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("resolution", TextUtils.isEmpty(resolution) ? "" : resolution);
		obj.put("market", TextUtils.isEmpty(market) ? "" : market);
		obj.put("opl1", opl1);
		obj.put("opl2", opl2);
		obj.put("opl3", opl3);
		obj.put("uin", uin);
		obj.put("qzoneid", TextUtils.isEmpty(qzoneid) ? "" : qzoneid);
		obj.put("otheraccounts", TextUtils.isEmpty(otheraccounts) ? "" : otheraccounts);
		obj.put("optime", TextUtils.isEmpty(optime) ? "" : optime);
		obj.put("net", TextUtils.isEmpty(net) ? "" : net);
		obj.put("categoryid", TextUtils.isEmpty(categoryid) ? "" : categoryid);
		obj.put("wmid", TextUtils.isEmpty(wmid) ? "" : wmid);
		obj.put("sceneid", TextUtils.isEmpty(sceneid) ? "" : sceneid);
		obj.put("textid", TextUtils.isEmpty(textid) ? "" : textid);
		obj.put("eventid", TextUtils.isEmpty(eventid) ? "" : eventid);
		obj.put("gpslon", gpslon);
		obj.put("gpslat", gpslat);
		obj.put("wmspecial", TextUtils.isEmpty(wmspecial) ? "" : wmspecial);
		obj.put("wmspecialnum", TextUtils.isEmpty(wmspecialnum) ? "" : wmspecialnum);
		obj.put("refer", TextUtils.isEmpty(refer) ? "" : refer);
		obj.put("camera", TextUtils.isEmpty(camera) ? "" : camera);
		obj.put("flashlight", TextUtils.isEmpty(flashlight) ? "" : flashlight);
		obj.put("ret", ret);
		obj.put("initialsize", TextUtils.isEmpty(initialsize) ? "" : initialsize);
		return obj;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public int getOpl1() {
		return opl1;
	}

	public void setOpl1(int opl1) {
		this.opl1 = opl1;
	}

	public int getOpl2() {
		return opl2;
	}

	public void setOpl2(int opl2) {
		this.opl2 = opl2;
	}

	public int getOpl3() {
		return opl3;
	}

	public void setOpl3(int opl3) {
		this.opl3 = opl3;
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public String getQzoneid() {
		return qzoneid;
	}

	public void setQzoneid(String qzoneid) {
		this.qzoneid = qzoneid;
	}

	public String getOtheraccounts() {
		return otheraccounts;
	}

	public void setOtheraccounts(String otheraccounts) {
		this.otheraccounts = otheraccounts;
	}

	public String getOptime() {
		return optime;
	}

	public void setOptime(String optime) {
		this.optime = optime;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getWmid() {
		return wmid;
	}

	public void setWmid(String wmid) {
		this.wmid = wmid;
	}

	public String getSceneid() {
		return sceneid;
	}

	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}

	public String getTextid() {
		return textid;
	}

	public void setTextid(String textid) {
		this.textid = textid;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public long getGpslon() {
		return gpslon;
	}

	public void setGpslon(long gpslon) {
		this.gpslon = gpslon;
	}

	public long getGpslat() {
		return gpslat;
	}

	public void setGpslat(long gpslat) {
		this.gpslat = gpslat;
	}

	public String getWmspecial() {
		return wmspecial;
	}

	public void setWmspecial(String wmspecial) {
		this.wmspecial = wmspecial;
	}

	public String getWmspecialnum() {
		return wmspecialnum;
	}

	public void setWmspecialnum(String wmspecialnum) {
		this.wmspecialnum = wmspecialnum;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public String getCamera() {
		return camera;
	}

	public void setCamera(String camera) {
		this.camera = camera;
	}

	public String getFlashlight() {
		return flashlight;
	}

	public void setFlashlight(String flashlight) {
		this.flashlight = flashlight;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getInitialsize() {
		return initialsize;
	}

	public void setInitialsize(String initialsize) {
		this.initialsize = initialsize;
	}

	/**
	 * Prints the simple class name, "###", then "name=value;" for each instance field holding a
	 * set value, in the order getDeclaredFields returns them. For example, create(1, 2) yields
	 * text containing "opl1=1;" and "opl2=2;", while opl3, uin, gpslon, gpslat and ret at -999 and
	 * all the empty strings are left out.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append("###");
		try {
			Field[] fields = this.getClass().getDeclaredFields();
			if (null == fields || fields.length == 0) {
				return sb.toString();
			}
			boolean rc;
			Object tmp;
			for (Field f : fields) {
				if (null != f) {
					// The original accessibility is saved so the finally block can restore it
					// whether the read succeeds, is skipped by continue, or throws.
					rc = f.isAccessible();
					try {
						// Skipping static and final fields keeps INVALID_VALUE out of the output.
						if (Modifier.isFinal(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) {
							continue;
						}
						f.setAccessible(true);
						// Field.get boxes primitive fields, so the int and long members arrive
						// here as Integer and Long and match the branches below.
						tmp = f.get(this);
						if (null != tmp) {
							boolean b = true; // 默认有效
							try {
								if (tmp instanceof String) {
									String str = (String) tmp;
									if (TextUtils.isEmpty(str)) {
										// 字符串为空，无效，不需要打印
										b = false;
									}
								} else if (tmp instanceof Integer) {
									int i = (Integer) tmp;
									if (i == INVALID_VALUE) {
										// Integer -999，无效，不需要打印
										b = false;
									}
								} else if (tmp instanceof Long) {
									long l = (Long) tmp;
									if (l == INVALID_VALUE) {
										// Long -999，无效，不需要打印
										b = false;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (b) {
								// 有效值需要打印
								sb.append(f.getName()).append("=").append(tmp).append(";");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						f.setAccessible(rc);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Puts each non-empty String field into strData and each int or long field other than -999
	 * into numData as its decimal string, keyed by field name. Both maps are filled in place and
	 * must be non-null; a failure on one field is printed and the loop moves on to the next field.
	 */
	public void fillMap(HashMap<String, String> numData, HashMap<String, String> strData) {
		try {
			Field[] fields = this.getClass().getDeclaredFields();
			if (null == fields || fields.length == 0) {
				return;
			}
			boolean rc;
			for (Field f : fields) {
				if (null != f) {
					rc = f.isAccessible();
					try {
						f.setAccessible(true);
						if (isString(f)) {
							String str = (String) f.get(this);
							// 字符串类型
							if (!TextUtils.isEmpty(str)) {
								strData.put(f.getName(), str);
							}
						} else if (isInt(f)) {
							// 整型数据
							int i = f.getInt(this);
							if (i != INVALID_VALUE) {
								numData.put(f.getName(), String.valueOf(i));
							}
						} else if (isLong(f)) {
							// 长整型数据
							long l = f.getLong(this);
							if (l != INVALID_VALUE) {
								numData.put(f.getName(), String.valueOf(l));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						f.setAccessible(rc);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private boolean isString(Field f) {
		return f == null ? false : (f.getType().equals(String.class));
	}

	/**
	 * Accepts both the boxed and the primitive type, so the primitive int fields of this class
	 * qualify.
	 */
	private boolean isInt(Field f) {
		return f == null ? false : (f.getType().equals(Integer.class) || f.getType().equals(Integer.TYPE));
	}

	/**
	 * Like isInt, matches either long or Long, which covers uin, gpslon and gpslat.
	 */
	private boolean isLong(Field f) {
		return f == null ? false : (f.getType().equals(Long.class) || f.getType().equals(Long.TYPE));
	}

	/**
	 * -1 tells the three-argument form to leave opl3 unset, so opl3 stays at -999; for the same
	 * reason, an opl3 of -1 cannot be recorded through create.
	 */
	public static ReportInfo create(int opl1, int opl2) {
		return create(opl1, opl2, -1);
	}

	public static ReportInfo create(int opl1, int opl2, int opl3) {
		ReportInfo info = new ReportInfo();
		try {
			info.setOpl1(opl1);
			info.setOpl2(opl2);
			if (opl3 != -1) {
				info.setOpl3(opl3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The current watermark name becomes wmid and keys the lookups in fillWatermarkInfo. Any
	 * exception is printed, and the record is still returned with at least opl1 and opl2 set.
	 */
	public static ReportInfo createWithCurrentWatermarkInfo(int opl1, int opl2) {
		ReportInfo info = create(opl1, opl2);
		try {
			info.setWmid(WatermarkDataManager.getInstance().GetWatermarkNowName());
			fillWatermarkInfo(info, info.getWmid());
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return info;
	}

	/**
	 * Each derived field is filled in its own try block, so a failure in one lookup still lets the
	 * later ones run. It returns at once without a record or a wmid.
	 */
	private static void fillWatermarkInfo(ReportInfo info, String wmid) {
		if (null == info || TextUtils.isEmpty(wmid)) {
			return;
		}
		try {
			info.setCategoryid(DataManager.getInstance().getTidThroughSid(wmid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The key names tied to this watermark drive both the sceneid and the textid steps
			// below.
			List<String> list = DataManager.getInstance().getKeyNameAccordSid(wmid);
			if (null != list && list.size() > 0) {
				String target = "";
				// sceneid
				for (String keyname : list) {
					// The first key name whose match result has a non-empty first element is
					// chosen. That element is looked up in the dictionary, and only a String
					// result becomes sceneid.
					String[] arr = Util.matchLogicKeyName(String.valueOf(keyname));
					if (null == arr || arr.length <= 0) {
						continue;
					}
					if (arr.length > 0 && !TextUtils.isEmpty(arr[0])) {
						target = arr[0];
						break;
					}
				}
				if (!TextUtils.isEmpty(target)) {
					// 赋值
					Object o = WaterMarkDictionary.getInstance().getSingleLogicData(target);
					if (o instanceof String) {
						info.setSceneid((String) o);
					}
				}

				// 自定义文案Text
				String textKeyName = "";
				// Only the first key name containing "Text" is used for classifying the caption.
				for (String tmpkeyname : list) {
					// 判断　是否包含　Text
					if (tmpkeyname.contains("Text")) {
						textKeyName = tmpkeyname;
						break;
					}
				}
				if (!TextUtils.isEmpty(textKeyName)) {
					// 用户自定义词汇
					String currentText = "";
					// The value is looked up under the key name, falling back to key name plus
					// "String" when nothing is stored. A non-String value leaves currentText
					// empty, which is classified as the default text.
					Object tempTextKey = WaterMarkDictionary.getInstance().getSingleLogicData(textKeyName);
					if (null == tempTextKey) {
						tempTextKey = WaterMarkDictionary.getInstance().getSingleLogicData(textKeyName
								+ "String");
						if (tempTextKey instanceof String) {
							currentText = (String) tempTextKey;
						}
					} else {
						if (tempTextKey instanceof String) {
							currentText = (String) tempTextKey;
						}
					}
					// Classification order matters. An empty text is TEXT_DEFAULT. Otherwise the
					// text starts as TEXT_CUSTOM, becomes TEXT_DEFAULT if it matches a local
					// recommended entry, and only if not becomes TEXT_NET when it matches the
					// server list. So a text present in both lists ends up TEXT_DEFAULT.
					if (TextUtils.isEmpty(currentText)) {
						// 默认 无文案
						info.setTextid(ReportConfig.TEXT_DEFAULT);
					} else {
						info.setTextid(ReportConfig.TEXT_CUSTOM);
						// 用来匹配的所有的词汇
						List<String> matchList = DataManager.getInstance().getWatermarkRecomData(wmid, textKeyName);
						// 用来匹配的本地默认推荐词汇
						List<String> staticTextList = WaterMarkDictionary.getInstance().getRecommData(wmid, textKeyName);
						if (null != staticTextList && staticTextList.size() > 0) {
							for (String statictext : staticTextList) {
								if (currentText.equals(statictext)) {
									// 是默认推荐词汇
									info.setTextid(ReportConfig.TEXT_DEFAULT);
									break;
								}
							}
						}

						if (!info.getTextid().equals(ReportConfig.TEXT_DEFAULT) && null != matchList
								&& matchList.size() > 0) {
							for (String matchText : matchList) {
								if (currentText.equals(matchText)) {
									// 是服务器端推荐的文案
									info.setTextid(ReportConfig.TEXT_NET);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 自定义事件
			if ("memorialDay".equals(wmid)) {
				MemorialDayHistoryItem item = DataManager.getInstance().getLastChosenAniversary(
						"memorialDay");
				if (null != item) {
					if (item.updateTime == 0) {
						info.setEventid(ReportConfig.EVENT_DEFAULT);
					} else {
						info.setEventid(ReportConfig.EVENT_CUSTOM);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 分贝
			if ("decibelIcon".equals(wmid)
					|| "decibelDashboard".equals(wmid)) {
				Object o = WaterMarkDictionary.getInstance().getSingleLogicData("db");
				if (o instanceof String) {
					// 声音
					info.setWmspecial(ReportConfig.SPECIAL_SOUND);
					info.setWmspecialnum((String) o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
