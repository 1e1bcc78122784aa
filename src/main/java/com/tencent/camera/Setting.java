/*
 * Holds the camera settings in a map in memory, mirrored to the private SharedPreferences file
 * "SettingEx", and filters the device's picture sizes against its preview sizes. The lazily
 * created singleton loads stored values in its constructor when the static mContext is already
 * set, or writes defaults if the file is empty. Each setSettings call rewrites the whole file. The
 * static size lists are filled once from camera parameters. setDefalutPictureSize then sorts and
 * prunes the picture list, records each kept size's preview index in mSizeIndexMap, and on first
 * start stores a default size index.
 */
package com.tencent.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.tencent.camera_sdk.PhoneProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Setting
{
	public static final int VALUE_SAVE_NOW = 0;
	public static final int VALUE_PREVIEW = 1;
	/**
	 * Sizes with width*height below this are removed in setDefalutPictureSize; for example
	 * 1280*720 = 921600 is kept, while 1024*768 = 786432 is dropped.
	 */
	private static final int MIN_PIXEL = 900000;    //拍摄分辨率最低为90万像素，即1000*900 

	/**
	 * Created on the first instance() call and reused afterwards.
	 */
	private static Setting mInstance=null;	
	
	/**
	 * Opened from mContext in init or resetDefaultSetting; saveSetting writes through it.
	 */
	private SharedPreferences mPreferences;	

	private SharedPreferences mPicPreferences;

   /**
	* 设置参数列表
	*/
	//通用设置
	public static String SETTING_PHOTO_MODE				= "photo_mode";
	public static String SETTING_SAVE_RAW_PHOTO			= "save_original_photo";
    public static String SETTING_PHOTO_SAVE_PATH        = "photo_save_path";
	public static String SETTING_RAW_PHOTO_SAVE_SIZE	= "raw_photo_save_size";
	public static String SETTING_SOUND					= "sound_setting";
	public static String SETTING_POWER_SAVE				= "filter_open";
	public static String SETTING_AUTO_FOCUS				= "auto_focus";
	public static String SETTING_SCREEN_BRIGHTNESS 		= "screen_brightness";
	public static String SETTING_CAMERA_COMPOSITION		= "camera_composition";
    public static String SETTING_FRONT_PREVIEW_ROTATION 	= "front_preview_rotation";
    public static String SETTING_BACK_PREVIEW_ROTATION 	= "back_preview_rotation";
    public static String SETTING_PHOTO_ROTATION        	= "photo_rotation";
    public static String SETTING_FRONT_PHOTO_ROTATION   = "front_photo_rotation";
    public static String SETTING_LASTEST_VERSION = "servervcode";
    public static String SETTING_LASTEST_TIME = "latestremindtime";
    public static String SETTING_LASTEST_SERVERNAME = "servervname";
	/**
	 * Copy in memory of every setting, keyed by the SETTING_* names; values are Integer, Boolean,
	 * Long, String or Float, the only types saveSetting can persist.
	 */
	private Map<String, Object> mSettingValueMap = new HashMap<String, Object>();	
	
	/**
	 * init reads the preferences only when this is non-null at construction time, so it must be
	 * set before the first instance() call.
	 */
	public static Context mContext;	
	
	/**
	 * Keeps the first non-null list passed to setOriginalPreviewSize, stored by reference.
	 */
	public List<Camera.Size> mOriginalPreviewSize;		
    /**
     * Filled from the camera only while empty, then sorted by area and pruned in place by
     * setDefalutPictureSize, so indices into it change after that call.
     */
    public static List<PicSize> mPictureSize = new ArrayList<PicSize>();
    /**
     * Preview sizes in camera order; the integers stored in mSizeIndexMap are indices into this
     * list.
     */
    public static List<PicSize> mPreviewSize = new ArrayList<PicSize>();
    /**
     * Maps each kept picture size to the index of the first preview size with a matching ratio;
     * PicSize has no equals or hashCode, so lookups work only with the same object instances.
     */
    public static Map<PicSize, Integer> mSizeIndexMap = new HashMap<PicSize, Integer>();
	/**
	 * Mutable width/height pair; equality is object identity.
	 */
	public static class PicSize
	{
	    public int width;
	    public int height;
		
	    public PicSize(int w, int h)
		{
		    width = w;
			height = h;
		}
	}
	     
	/**
	 * Only the keys matter: they are the height/width ratios accepted for preview matching, and
	 * they accumulate across calls unless the fallback branch clears them.
	 */
	private Map<Float, Integer> SHOW_PREVIEW_SIZE_MAP = new HashMap<Float, Integer>();
	/**
	 * Set by resetDefaultSetting; it lets the next setDefalutPictureSize store a default size
	 * index, and that method then clears it.
	 */
	private boolean mFirstStart = false;
	/**
	 * Index in the pruned mPictureSize of the largest size close to the screen ratio, or -1 before
	 * one is found; it is not reset between calls.
	 */
	private int mDefaultPictureIndex = -1;
	
	public static Setting instance()	
	{
		if(mInstance == null)
		{
			mInstance = new Setting();
		}
        return mInstance;
	}	
	
    /**
     * Copies only when the list is empty, so later calls, including ones for another camera, are
     * ignored; an empty input leaves it open for the next call.
     */
    public static void setPictureSize(List<Camera.Size> sizes)
    {
        if(mPictureSize.size() <= 0){
            for (Camera.Size size : sizes)
            {
                PicSize itemSize = new PicSize(size.width, size.height);
                mPictureSize.add(itemSize);
            }
        }
    }

    public static void setPreviewSize(List<Camera.Size> sizes)
    {
        if(mPreviewSize.size() <= 0)
        {
            for (Camera.Size size : sizes)
            {
                PicSize itemSize = new PicSize(size.width, size.height);
                mPreviewSize.add(itemSize);
            }
        }
    }
	   
	/**
	 * Keeps the first non-null list; later calls have no effect.
	 */
	public void setOriginalPreviewSize(List<Camera.Size> sizes){
		if(mOriginalPreviewSize == null && sizes != null ){
			mOriginalPreviewSize = sizes;	
		}
	}

	private Setting(){
		init();	
	}
		
	/**
	 * Loads stored values if the file has any entries, otherwise writes defaults. Then it forces
	 * power saving off, which also rewrites the file.
	 */
	private void init(){		
		
    	if (mContext != null){
    		// The if has no braces, so it guards only the assignment; the lines below run on every
    		// init with a context.
    		if (mPreferences == null)
		    	mPreferences = mContext.getSharedPreferences("SettingEx", Context.MODE_PRIVATE);	  
		    	
		    	Map<String, ?> settingMap = mPreferences.getAll();
		    	if (settingMap.size() > 0){
		    		getSettingFromMap(settingMap);
		    	}else{
		    		resetDefaultSetting();
		    	}
		    PhoneProperty.instance().isCloseFrontFilter();
		    // Runs on every construction, so the stored or default true value of
		    // SETTING_POWER_SAVE is always replaced with false.
		    setSettings(Setting.SETTING_POWER_SAVE, false);
    	}
    }	

    /**
     * Copies every stored entry, including unknown keys, then re-puts the known keys with a
     * default where one is missing, so later casts find the expected types. SETTING_PHOTO_MODE and
     * SETTING_RAW_PHOTO_SAVE_SIZE are copied as they are, with no default.
     */
    private void getSettingFromMap(Map<String, ?> settingMap){
    	mSettingValueMap.clear();
    	mSettingValueMap.putAll(settingMap);
    	mSettingValueMap.put(SETTING_PHOTO_MODE, (Integer)settingMap.get(SETTING_PHOTO_MODE));	
		mSettingValueMap.put(SETTING_SAVE_RAW_PHOTO, (settingMap.get(SETTING_SAVE_RAW_PHOTO) == null ? false : (Boolean)settingMap.get(SETTING_SAVE_RAW_PHOTO)));
		mSettingValueMap.put(SETTING_RAW_PHOTO_SAVE_SIZE, (Integer)settingMap.get(SETTING_RAW_PHOTO_SAVE_SIZE)); 
	    mSettingValueMap.put(SETTING_SOUND, (settingMap.get(SETTING_SOUND) == null ? true : (Boolean)settingMap.get(SETTING_SOUND)));
	    mSettingValueMap.put(SETTING_POWER_SAVE, (settingMap.get(SETTING_POWER_SAVE) == null ? true : (Boolean)settingMap.get(SETTING_POWER_SAVE)));
		mSettingValueMap.put(SETTING_CAMERA_COMPOSITION, (settingMap.get(SETTING_CAMERA_COMPOSITION) == null ? false : (Boolean)settingMap.get(SETTING_CAMERA_COMPOSITION)));		
		mSettingValueMap.put(SETTING_AUTO_FOCUS, (settingMap.get(SETTING_AUTO_FOCUS) == null ? false : (Boolean)settingMap.get(SETTING_AUTO_FOCUS)));
		mSettingValueMap.put(SETTING_FRONT_PREVIEW_ROTATION, (settingMap.get(SETTING_FRONT_PREVIEW_ROTATION) == null ? 0 : (Integer)settingMap.get(SETTING_FRONT_PREVIEW_ROTATION)));
		mSettingValueMap.put(SETTING_BACK_PREVIEW_ROTATION, (settingMap.get(SETTING_BACK_PREVIEW_ROTATION) == null ? 0 : (Integer)settingMap.get(SETTING_BACK_PREVIEW_ROTATION)));		
		mSettingValueMap.put(SETTING_PHOTO_ROTATION, (settingMap.get(SETTING_PHOTO_ROTATION) == null ? 0 : (Integer)settingMap.get(SETTING_PHOTO_ROTATION)));
		mSettingValueMap.put(SETTING_FRONT_PHOTO_ROTATION, (settingMap.get(SETTING_FRONT_PHOTO_ROTATION) == null ? 0 : (Integer)settingMap.get(SETTING_FRONT_PHOTO_ROTATION)));
		mSettingValueMap.put(SETTING_SCREEN_BRIGHTNESS,  (settingMap.get(SETTING_SCREEN_BRIGHTNESS)  == null ? true : (Boolean)settingMap.get(SETTING_SCREEN_BRIGHTNESS)));
        mSettingValueMap.put(SETTING_LASTEST_VERSION, (settingMap.get(SETTING_LASTEST_VERSION)  == null ? 0 : (Integer)settingMap.get(SETTING_LASTEST_VERSION)));
        // The default must be a Long rather than the int 0, because saveSetting casts this key to
        // Long.
        mSettingValueMap.put(SETTING_LASTEST_TIME, (settingMap.get(SETTING_LASTEST_TIME)  == null ? Long.valueOf(0l) : (Long)settingMap.get(SETTING_LASTEST_TIME)));
        mSettingValueMap.put(SETTING_LASTEST_SERVERNAME, (settingMap.get(SETTING_LASTEST_SERVERNAME)  == null ? "" : (String)settingMap.get(SETTING_LASTEST_SERVERNAME)));
  			
    }
	/**
	 * 重设置为默认所有参数值（保留已有的旋转角度）
	 */
	public void resetDefaultSetting(){
	    // Reads the four rotation values before the map is cleared, so a reset keeps them; each
	    // falls back to 0 when absent.
	    Integer frontRotation=0;
	    if(mSettingValueMap.get(SETTING_FRONT_PREVIEW_ROTATION) != null){
	        frontRotation = (Integer)mSettingValueMap.get(SETTING_FRONT_PREVIEW_ROTATION);   
        }
        Integer backRotation=0;
        if(mSettingValueMap.get(SETTING_BACK_PREVIEW_ROTATION) != null){
            backRotation = (Integer)mSettingValueMap.get(SETTING_BACK_PREVIEW_ROTATION);   
        }
        Integer photoRotation=0;
        if(mSettingValueMap.get(SETTING_PHOTO_ROTATION) != null){
            photoRotation = (Integer)mSettingValueMap.get(SETTING_PHOTO_ROTATION);   
        }
        Integer frontPhotoRotation=0;
        if(mSettingValueMap.get(SETTING_FRONT_PHOTO_ROTATION) != null){
            frontPhotoRotation = (Integer)mSettingValueMap.get(SETTING_FRONT_PHOTO_ROTATION);     
        }
        // Clearing drops every key not re-added below, including extra keys loaded from the file.
        mSettingValueMap.clear();
    	mSettingValueMap.put(SETTING_PHOTO_MODE, new Integer(0));
    	mSettingValueMap.put(SETTING_SAVE_RAW_PHOTO, new Boolean(false));	   	
    	mSettingValueMap.put(SETTING_RAW_PHOTO_SAVE_SIZE, new Integer(0));           	
    	mSettingValueMap.put(SETTING_SOUND, new Boolean(true));
    	mSettingValueMap.put(SETTING_POWER_SAVE, new Boolean(true));	
    	mSettingValueMap.put(SETTING_CAMERA_COMPOSITION, new Boolean(false));
    	mSettingValueMap.put(SETTING_AUTO_FOCUS, new Boolean(false));  	
    	mSettingValueMap.put(SETTING_FRONT_PREVIEW_ROTATION, frontRotation);  	
    	mSettingValueMap.put(SETTING_BACK_PREVIEW_ROTATION, backRotation);  
    	mSettingValueMap.put(SETTING_PHOTO_ROTATION, photoRotation);   
    	mSettingValueMap.put(SETTING_FRONT_PHOTO_ROTATION, frontPhotoRotation);
    	mSettingValueMap.put(SETTING_SCREEN_BRIGHTNESS, new Boolean(true));
    	// The literals autobox to Integer and Long, matching the casts in saveSetting.
    	mSettingValueMap.put(SETTING_LASTEST_VERSION, 0);
        mSettingValueMap.put(SETTING_LASTEST_TIME, 0l);
        mSettingValueMap.put(SETTING_LASTEST_SERVERNAME, "");    	
    	if (mPreferences == null)
			mPreferences = mContext.getSharedPreferences("SettingEx", Context.MODE_PRIVATE);	
    	// Tells the next setDefalutPictureSize call to write a default picture size index.
    	mFirstStart = true;
		saveSetting();		
	}

	/**
	 * 保存所有设置值
	 */
	private void saveSetting(){
		// Clears the file and writes every map entry by its runtime type, skipping other types.
		// The explicit puts below write the known keys again, so each of them must be present with
		// exactly the cast type.
		SharedPreferences.Editor editor = mPreferences.edit();
    	editor.clear();
    	for (Map.Entry<String, Object> entry : mSettingValueMap.entrySet()) {
    		Object value = entry.getValue();
    		if (value instanceof String) {
    			editor.putString(entry.getKey(), (String)value);
    		} else if (value instanceof Integer) {
    			editor.putInt(entry.getKey(), (Integer)value);
    		} else if (value instanceof Boolean) {
    			editor.putBoolean(entry.getKey(), (Boolean)value);
    		} else if (value instanceof Long) {
    			editor.putLong(entry.getKey(), (Long)value);
    		} else if (value instanceof Float) {
    			editor.putFloat(entry.getKey(), (Float)value);
    		}
    	}
    	editor.putInt(SETTING_PHOTO_MODE, (Integer)mSettingValueMap.get(SETTING_PHOTO_MODE));
    	editor.putBoolean(SETTING_SAVE_RAW_PHOTO, (Boolean)mSettingValueMap.get(SETTING_SAVE_RAW_PHOTO));
    	editor.putInt(SETTING_RAW_PHOTO_SAVE_SIZE, (Integer)mSettingValueMap.get(SETTING_RAW_PHOTO_SAVE_SIZE));
    	editor.putBoolean(SETTING_SOUND, (Boolean)mSettingValueMap.get(SETTING_SOUND));
    	editor.putBoolean(SETTING_POWER_SAVE, (Boolean)mSettingValueMap.get(SETTING_POWER_SAVE));  	  
    	editor.putBoolean(SETTING_CAMERA_COMPOSITION, (Boolean)mSettingValueMap.get(SETTING_CAMERA_COMPOSITION));  
    	editor.putBoolean(SETTING_AUTO_FOCUS, (Boolean)mSettingValueMap.get(SETTING_AUTO_FOCUS));  
    	editor.putInt(SETTING_FRONT_PREVIEW_ROTATION, (Integer)mSettingValueMap.get(SETTING_FRONT_PREVIEW_ROTATION));
    	editor.putInt(SETTING_BACK_PREVIEW_ROTATION, (Integer)mSettingValueMap.get(SETTING_BACK_PREVIEW_ROTATION));
    	editor.putInt(SETTING_PHOTO_ROTATION, (Integer)mSettingValueMap.get(SETTING_PHOTO_ROTATION)); 
    	editor.putInt(SETTING_FRONT_PHOTO_ROTATION, (Integer)mSettingValueMap.get(SETTING_FRONT_PHOTO_ROTATION)); 
    	editor.putBoolean(SETTING_SCREEN_BRIGHTNESS, (Boolean)mSettingValueMap.get(SETTING_SCREEN_BRIGHTNESS));
    	editor.putInt(SETTING_LASTEST_VERSION, (Integer)mSettingValueMap.get(SETTING_LASTEST_VERSION)); 
        editor.putLong(SETTING_LASTEST_TIME, (Long)mSettingValueMap.get(SETTING_LASTEST_TIME)); 
        editor.putString(SETTING_LASTEST_SERVERNAME, (String)mSettingValueMap.get(SETTING_LASTEST_SERVERNAME)); 
		// commit writes to disk synchronously; its boolean result is ignored.
		editor.commit();
	}
	
	/**
	 * 获取指定名字的参数值
	 */	    
	public Object getSettings(String settingName){
		
		// Resets all settings to their defaults and reads again when the value is null and the map
		// is empty or holds the key with a null value. An unknown key on a non-empty map returns
		// null without a reset.
		Object returnValue = mSettingValueMap.get(settingName);
		if(returnValue == null && (mSettingValueMap.isEmpty() || mSettingValueMap.containsKey(settingName))){
			resetDefaultSetting();
			returnValue = mSettingValueMap.get(settingName);
		}
		return returnValue;
	}

	/**
	 *  保存指定名字的参数值
	 */
	public void setSettings(String settingName,Object settingValueObject){
		mSettingValueMap.remove(settingName);
		mSettingValueMap.put(settingName,settingValueObject);
		// Every single change rewrites the whole preference file.
		saveSetting();
	}   
	
	/**
     * 过滤拍照分辨率，只保留与预览比例一致（或最接近）的尺寸，
     * 并从与屏幕比例接近的尺寸中选出像素最高的作为默认值。
     */
	public void setDefalutPictureSize(int screenWidth, int screenHeight, float dstPicRatio)
	{
        // A ratio of 0 means accepting the three standard height/width ratios 0.75, 0.5625 and
        // 0.6; otherwise only the given ratio is added.
        if(dstPicRatio == 0){
            SHOW_PREVIEW_SIZE_MAP.put(0.75f, 0);//4:3

            SHOW_PREVIEW_SIZE_MAP.put(0.5625f, 0);//16:9

            SHOW_PREVIEW_SIZE_MAP.put(0.6f, 0);//15:9
        }else{
            SHOW_PREVIEW_SIZE_MAP.put(dstPicRatio, 0);
        }
        // Screen ratio is width/height, while picture and preview ratios are height/width; for
        // example 1080/1920 = 0.5625.
        float screenRatio = ((float) screenWidth) / ((float) screenHeight);

        // Maps each accepted ratio to the index of the first preview size with exactly that float
        // ratio; 480f/640f equals 0.75f, so 640x480 matches 4:3.
        Map<Float, Integer> previewFloat = new HashMap<Float, Integer>();//预览比例
        for (int i = 0; i < mPreviewSize.size(); i++)
        {
            float preRatio = ((float) mPreviewSize.get(i).height) / ((float) mPreviewSize.get(i).width);

            if (!previewFloat.containsKey(preRatio))
            {
                if (SHOW_PREVIEW_SIZE_MAP.containsKey(preRatio))
                {
                    previewFloat.put(preRatio, i);
                }
            }
        }
        
        // When the requested ratio matched no preview size, it retries with only the three
        // standard ratios.
        if(previewFloat.size() == 0){
            SHOW_PREVIEW_SIZE_MAP.clear();
            SHOW_PREVIEW_SIZE_MAP.put(0.75f, 0);//4:3

            SHOW_PREVIEW_SIZE_MAP.put(0.5625f, 0);//16:9

            SHOW_PREVIEW_SIZE_MAP.put(0.6f, 0);//15:9
            for (int i = 0; i < mPreviewSize.size(); i++) {//用默认比例再匹配一次
                float preRatio = ((float) mPreviewSize.get(i).height)
                        / ((float) mPreviewSize.get(i).width);
    
                if (!previewFloat.containsKey(preRatio)) {
                    if (SHOW_PREVIEW_SIZE_MAP.containsKey(preRatio)) {
                        previewFloat.put(preRatio, i);
                    }
                }
            }
        }
        //拍照分辨率排序,确保最前面的是最大的。
        ComparatorSize comparator = new ComparatorSize();
        // Sorted by area in descending order, so index 0 is the largest and the loops below walk
        // from the smallest to the largest.
        Collections.sort(mPictureSize, comparator);

        int maxIndex = -1;
        Float previewRatio = 0.0f;
        Float minError = 1.0f;
        int maxPixel = 0;
        
        // With epsilon 0 the near-match test abs(...) < epsilon never holds, so only exact ratios
        // count unless PhoneProperty enables 0.1.
        float epsilon = 0.0f;
        if (PhoneProperty.instance().isUseEpsilon()) {
            epsilon = 0.1f;
        }
        
        // Finds the largest area in megapixels rounded to the nearest whole number: 4160*3120 =
        // 12979200, /10000 = 1297, then (1297+50)/100 = 13.
        for (int i = mPictureSize.size() - 1; i >= 0; i--)
        {
                int height = mPictureSize.get(i).height;
                int pixelValue = (mPictureSize.get(i).width *height) / 10000;
                pixelValue = (pixelValue + 50)/100;
                if(maxPixel<pixelValue){
                    maxPixel = pixelValue;
                }
        }
        
        // Among sizes at that top megapixel count, if any has an exact preview ratio, maxIndex
        // becomes -1 and the search stops. Otherwise maxIndex keeps the size whose ratio lies
        // closest, within epsilon, to a preview ratio, and previewRatio keeps that preview ratio.
        for (int i = mPictureSize.size() - 1; i >= 0; i--)
        {
            float picRatio = (float) mPictureSize.get(i).height / (float) mPictureSize.get(i).width;

            
                int height = mPictureSize.get(i).height;
                int pixelValue = (mPictureSize.get(i).width *height) / 10000;
                pixelValue = (pixelValue+50)/100;
                if(maxPixel<=pixelValue){
                    if(!previewFloat.containsKey(picRatio)){
                        Set<Float> key = previewFloat.keySet();
                        for (Iterator<Float> it = key.iterator(); it.hasNext();) {
                            Float s = (Float) it.next();
                            if(Math.abs(picRatio -s)<epsilon && Math.abs(picRatio-s)<minError){
                                
                                minError = Math.abs(picRatio-s);
                                previewRatio = s;
                                maxIndex = i;
                            }
                            
                        }                    
                    }else{
                        maxIndex = -1;
                        break;//找到了完美的分辨率；
                    }
                }
        }    

        // The ignored size comes as "W*H", split on a literal asterisk; without a value it stays
        // 0x0.
        String ignorePicSize = PhoneProperty.instance().getIgnorePicSize();
        PicSize ignoreSize = new PicSize(0,0);
        if(ignorePicSize != null && ignorePicSize.length() > 0){
            
            String[] sizestrs = ignorePicSize.split("\\*");
            if(sizestrs != null && sizestrs.length == 2){
                ignoreSize.width = Integer.valueOf(sizestrs[0]);
                ignoreSize.height = Integer.valueOf(sizestrs[1]);
            }
        }
        // Walks from the end, so removing index i never shifts the lower indices still to be
        // visited, and maxIndex stays valid. Sizes under MIN_PIXEL, sizes narrower than the screen
        // ratio and the ignored size are removed first.
        for (int i = mPictureSize.size() - 1; i >= 0; i--)
        {
            float picRatio = (float) mPictureSize.get(i).height
                    / (float) mPictureSize.get(i).width;
                int height = mPictureSize.get(i).height;
                int aPixel = (mPictureSize.get(i).width *height) ;
                if(aPixel < MIN_PIXEL){
                    mPictureSize.remove(i);
                }else if (screenRatio > picRatio)
                {
                     mPictureSize.remove(i);
                }              
                else if (mPictureSize.get(i).height == ignoreSize.height
                        && mPictureSize.get(i).width == ignoreSize.width)
                {
                    // 移除特殊机型的某些分辨率
                    mPictureSize.remove(i);
                }
                else
                {
                    // Compares with the next larger size: if both have exact preview ratios that
                    // differ by less than 0.1 and have the same rounded megapixels, the smaller
                    // one is dropped. For example, 1920x1080 (207 -> 2) is dropped next to
                    // 1920x1152 (221 -> 2).
                    if (i - 1 >= 0)
                    {
                        int height1 = mPictureSize.get(i).height;
                        int cpixelValue = (mPictureSize.get(i).width * height1) / 10000;
                        cpixelValue = (cpixelValue + 50) / 100;
                        
                        float prePicRatio = (float)mPictureSize.get(i - 1).height
                                / (float)mPictureSize.get(i - 1).width;
                            
                            int height2 = mPictureSize.get(i - 1).height;
                            int pprePixelValue = (mPictureSize.get(i - 1).width * height2) / 10000;
                            pprePixelValue = (pprePixelValue + 50) / 100;
                            if (previewFloat.containsKey(picRatio)
                                    && previewFloat.containsKey(prePicRatio))
                            {
                                // 过滤掉分辨率大小一样,长宽又略有差距的分辨率
                                if (Math.abs(prePicRatio - picRatio) < 0.1 && pprePixelValue == cpixelValue)
                                {
                                    mPictureSize.remove(i);
                                    continue;
                                }
                            }
                    }
                    // Keeps only sizes with an exact preview ratio or the near match at maxIndex,
                    // and records which preview index each one pairs with.
                    if (!previewFloat.containsKey(picRatio) && maxIndex != i)
                    {
                        // 移除手机预览尺寸里没有找到同比例的尺寸
                        mPictureSize.remove(i);
                    }
                    else
                    {
                        //保存一份尺寸的索引记录
                        if(maxIndex == i){
                            // A near match pairs with the preview size of the closest ratio found
                            // earlier.
                            mSizeIndexMap.put(mPictureSize.get(i), previewFloat.get(previewRatio));
                        }else{
                            mSizeIndexMap.put(mPictureSize.get(i), previewFloat.get(picRatio));
                        }
                        
                    }
                }
         }
            // The default is a size within 0.1 of the screen ratio with screenHeight*picRatio >=
            // screenWidth. The loop runs downward and uses >=, so the largest such size wins and
            // ties go to the lower index. On first start each new choice is stored.
            for(int i = mPictureSize.size()-1;i >= 0;i--){
                float picRatio=(float)mPictureSize.get(i).height / (float)mPictureSize.get(i).width;
                if(Math.abs(picRatio - screenRatio) < 0.1 && screenHeight*picRatio >= screenWidth){
                    if(mDefaultPictureIndex != -1){
                        int height1 = mPictureSize.get(i).height;
                        long nPixel=mPictureSize.get(i).width*height1;                    
                        int height2 = mPictureSize.get(mDefaultPictureIndex).height;
                        long lPixel=mPictureSize.get(mDefaultPictureIndex).width*height2;
                        if(nPixel >= lPixel){
                            mDefaultPictureIndex=i;
                            if(mFirstStart){
                            	setSettings(SETTING_RAW_PHOTO_SAVE_SIZE, i);//默认为最高像素
                            }                      
                          }
                    }else{
                        mDefaultPictureIndex = i;
                        //第一次启动时应该设置默认选中的尺寸。
                        if(mFirstStart){
                            setSettings(SETTING_RAW_PHOTO_SAVE_SIZE, i);
                        }
                        
                    }
                }
            }
        // On non-adaptive phones with more than two sizes, first start replaces the stored default
        // with index 1, the second largest size left.
        if (!PhoneProperty.instance().isAdaptive() && mPictureSize.size() > 2 && mFirstStart) {
            setSettings(SETTING_RAW_PHOTO_SAVE_SIZE, 1);
        }
        // Cleared so that later calls never overwrite the stored size choice.
        mFirstStart = false;
	}
	/**
	 * Orders by area in descending order, using long products so that large sizes cannot overflow
	 * an int; equal areas return 0, and the stable Collections.sort keeps them in their original
	 * order.
	 */
	public class ComparatorSize implements Comparator{                

        @Override
        public int compare(Object arg1, Object arg2) {
            PicSize user1=(PicSize) arg1; 

            PicSize user2=(PicSize) arg2; 
            return (long)user1.height*(long)user1.width < (long)user2.height*(long)user2.width ?  1 
                   :((long)user1.height*(long)user1.width == (long)user2.height*(long)user2.width ? 0 :-1);                
            } 
}

}
