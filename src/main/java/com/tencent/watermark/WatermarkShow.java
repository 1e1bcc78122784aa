package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.tencent.utils.DirectionalViewPager;
import com.tencent.zebra.foundation.widget.RotatableTextView;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Singleton that sizes the camera viewport, owns the watermark ViewPager and the "n / total" page
 * counter laid over the preview, and keeps both in step with device rotation.
 */
@TargetApi(16)
public class WatermarkShow
{
	private final String TAG = "CameraSDK";
	private static WatermarkShow mWatermarkShow = null;
	private static String synchronized_data = new String("synchronizeddata");
	private static Activity mActivity = null;
	private Handler mActivityHandler = null;
	private static BitmapFactory.Options mDecodeBitmapOpts;


	//----------------------------------------------------------------
	// WaterBase
	private HashMap<String, ViewInfo> mViewList = new HashMap<String, ViewInfo>();
	//横竖屏变化相关变量
	private int mOrientation = 0;
	private int mOrientationStatus = 0;
	public int mShotOrientateion;

	//图片加载的来源（横/竖屏）
	private int mSrcOrientation = 0;
	public int mCurrentOrientateion;

	private RelativeLayout waterFramebase;
	private HashMap<String, String> relativeMap = new HashMap<String, String>();
	//----------------------------------------------------------------
	// ViewPager

	private DirectionalViewPager viewPager = null;
	private ImageView[] imageViews;
	private LinearLayout mVPLayout;
	public Bitmap[] mWatermarkBgImageViewBg;

	private GuidePageAdapter mGuidePageAdapter = null;
	private Handler mCameraActivityHandler;
	private int mWatermarkCount;
	private int mPreviousPageIndex;


	private int WaterBase_Bitmap_Bg_color = 0;
	private String WaterBase_Bitmap_Bg_imagepath = null;
	private String WaterBase_Bitmap_Bg_Land_imagepath = null;



	private int FatLayout = 0;
	private int ThinLayout = 1;
	private int NormalLayout = 2;
	private int LayoutType = NormalLayout;
	private float density = 1;
	private final int FLIP_POINT_PADDING_BOTTOM = 10;




	public final static float DefaultScreen_w = 320;
	private HashMap<String, String> phoneModel = new HashMap<String, String>();


	public static final int VIEW_TYPE_TEXT = 1;
	public static final int VIEW_TYPE_IMAGE = 2;

	public static final int FLIP_POINT_TYPE_IMAGE = 0;
	public static final int FLIP_POINT_TYPE_TEXT = 1;

	private static final int VIP_FLAG = 4097;
	private static final int HOT_SPOT_FLAG = 4098;

	private static final String XML_NEW_LINE_TAG_REGEX = "\\\\n";
	private static final String XML_NEW_LINE_TAG_NORMAL = "\\n";

	private Boolean mScaledWhenRotate;
	private Boolean mReadPorOrLanParam;


	private int mFlipPontType;
	private long mShowVPlayoutTime = 0;//保存显示VPlayout(页数)的时间

	public int Camera_w = 0;
	public int Camera_h = 0;
	public int Screen_w = 0;
	public int Screen_h = 0;
	public int Camera_viewport_w = 0;
	public int Camera_viewport_h = 0;
	public int Camera_marginLeft = 0;

	public boolean mIsScroll = false;//是否处于可以滚动切换页面的状态
	 
	
	/**
	 * Lazy double-checked singleton, locked on a private static string.
	 */
	public static WatermarkShow getInstance()
	{
		if(mWatermarkShow == null)
		{
			synchronized(synchronized_data)
			{
				if(mWatermarkShow == null)
				{
					mWatermarkShow = new WatermarkShow();
				}
			}
		}
		return mWatermarkShow;
	}
	/**
	 * Must run before SetBaseViewAndHandler, because it creates the two views that method
	 * attaches.
	 */
	public void InitWithContext(Activity activity)
	{
		mActivity = activity;
		
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int h_temp = dm.heightPixels;
		int w_temp = dm.widthPixels;
		// Screen_w always holds the short side and Screen_h the long side, whatever the current
		// rotation.
		if(w_temp < h_temp){
			Screen_w = w_temp;
			Screen_h = h_temp;
		}else{
			Screen_w = h_temp;
			Screen_h = w_temp;
		}

		LayoutType = adjustLayoutType();

		// The preview is 3:4 portrait across the full width, e.g. 720 wide gives 960 high.
		Camera_viewport_h = Screen_w*4/3;
		Camera_viewport_w = Screen_w;

		int otherHeight = Screen_h - Camera_viewport_h;
		if (LayoutType == ThinLayout)
		{
			// Thin screens get a 44dp top bar, and the bottom bar takes whatever height is left
			// below the viewport.
			CameraActivity.topSpaceHeight = PixDpUtil.dip2px(mActivity, 44);

			CameraActivity.bottomBarHeight = (otherHeight - CameraActivity.topSpaceHeight);
		}
		else if (LayoutType == NormalLayout)
		{
			CameraActivity.bottomBarHeight = otherHeight;
			CameraActivity.topSpaceHeight = 0;
		}
		else
		{
			// Wide screens use a fixed 108 px bottom bar. The viewport is fitted to the remaining
			// height at 3:4 and centred, e.g. 1080x1440 gives height 1332, width 999 and left
			// margin 40.
			CameraActivity.bottomBarHeight = 108;
			CameraActivity.topSpaceHeight = 0;

			Camera_viewport_h = Screen_h - CameraActivity.bottomBarHeight;
			Camera_viewport_w = Camera_viewport_h*3/4;

			Camera_marginLeft = (Screen_w - Camera_viewport_w)/2;
		}

		ZebraLog.d(TAG, "-------------------------- LayoutType = "+LayoutType);
		ZebraLog.d(TAG, "Screen_w = "+Screen_w+" ; Screen_h = "+Screen_h);
		ZebraLog.d(TAG, "Camera_viewport_h = "+Camera_viewport_h+"; Camera_viewport_w = "+Camera_viewport_w);
		ZebraLog.d(TAG, "topSpaceHeight = "+CameraActivity.topSpaceHeight);
		ZebraLog.d(TAG, "bottomBarHeight = "+CameraActivity.bottomBarHeight);
		ZebraLog.d(TAG, "---------------------------------------");


		mVPLayout = new LinearLayout(activity);
		mVPLayout.setBackgroundColor(Color.TRANSPARENT);
		mVPLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Scale is relative to a 320 px reference width, e.g. a 720 viewport gives 2.25, so the
		// counter sits 22 px above the bottom bar.
		float scale = Camera_viewport_w/DefaultScreen_w;
		int vplayoutpaddingbottom = CameraActivity.bottomBarHeight+(int)(FLIP_POINT_PADDING_BOTTOM*scale);
		mVPLayout.setPadding(0, 0, 0, vplayoutpaddingbottom);
		RelativeLayout.LayoutParams rl_vplayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_vplayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mVPLayout.setLayoutParams(rl_vplayout);

		viewPager = new DirectionalViewPager(mActivity);

		RelativeLayout.LayoutParams rl_viewpager = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rl_viewpager.width = Camera_viewport_w;
		rl_viewpager.height = Camera_viewport_h;

		rl_viewpager.leftMargin = Camera_marginLeft;
		rl_viewpager.topMargin = CameraActivity.topSpaceHeight;
		viewPager.setLayoutParams(rl_viewpager);
		viewPager.setBackgroundColor(Color.TRANSPARENT);

		// ViewPager 响应
		mGuidePageAdapter = new GuidePageAdapter();
		viewPager.setAdapter(mGuidePageAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// 设置Viewpager,并初始化Watermark相关
        viewPager.setCurrentItem(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
	}
	
	/**
	 * A view can have only one parent, so each view is detached from any earlier parent before
	 * being added. The pager is added last and so draws above the counter.
	 */
	public void SetBaseViewAndHandler(RelativeLayout camerabaseview, Handler handler)
	{
		waterFramebase = camerabaseview;
		if(mVPLayout != null)
		{
			if(mVPLayout.getParent()!=null&&(mVPLayout.getParent() instanceof ViewGroup))  
			{  
				((ViewGroup) mVPLayout.getParent()).removeView(mVPLayout);  
			} 
			waterFramebase.addView(mVPLayout);
		}
		if(viewPager != null)
		{
			if(viewPager.getParent()!=null&&(viewPager.getParent() instanceof ViewGroup))  
			{  
				((ViewGroup) viewPager.getParent()).removeView(viewPager);  
			} 
			waterFramebase.addView(viewPager);
		}
		mActivityHandler = handler;
	}
	
	/**
	 * Watermark布局的调整
	 * 根据屏幕宽高比选择宽屏、窄屏或普通布局
	 */
	private int adjustLayoutType() {
		float screen_ratio = Screen_w / (float) Screen_h;

		// Above 2:3 counts as wide and below 3:5 as thin. For example, 1080x1920 (0.5625) is thin
		// and 480x800 (exactly 0.6) is normal.
		if (screen_ratio > 0.667F) {
			return FatLayout;
		} else if (screen_ratio < 0.6F) {
			return ThinLayout;
		} else {
			return NormalLayout;
		}
	}

	
	public void SetScaleWhenShowActivityChanged(boolean orientation)
	{
		mScaledWhenRotate = orientation;
	}
	public void  SetReadPorOrLanParamWhenShowActivityChanged(boolean orientation)
	{
		mReadPorOrLanParam = orientation;
	}
	public void SetSrcOrientationWhenShowActivityChanged(int orientation)
	{
		mSrcOrientation = orientation;
	}
	public void setCameraSize(int CameraImageSizeLevel)
	{
		mDecodeBitmapOpts = new BitmapFactory.Options();
		mDecodeBitmapOpts.inSampleSize = CameraImageSizeLevel;
		// inSampleSize takes the level directly. Levels 0 and 1 map to the same size, and any
		// other level leaves Camera_w and Camera_h unchanged.
		if(CameraImageSizeLevel == 0)
		{
			Camera_w = 800;
			Camera_h = 1066;
		}
		else if(CameraImageSizeLevel == 1)
		{
			Camera_w = 800;
			Camera_h = 1066;
		}
		else if(CameraImageSizeLevel == 2)
		{
			Camera_w = 600;
			Camera_h = 800;
		}
		ZebraLog.e(TAG, "QQCamera initialCameraControl Camera_w=" + Camera_w 
                + ";Camera_h=" + Camera_h);
	}
	public void RefreshData()
	{
		ZebraLog.d(TAG, "WatermarkShow RefreshData in");
		// The counter is cleared before InitFlipPoint adds a new one, so the layout holds at most
		// one child and getChildAt(0) finds it.
		releaseData();
		InitFlipPoint();
		if (mGuidePageAdapter != null)
        {
        	mGuidePageAdapter.notifyDataSetChanged();
        }
	}

    public void RefreshSingleWatermarkData()
    {
        ZebraLog.d(TAG, "WatermarkShow RefreshSingleWatermarkData in");
        if (mGuidePageAdapter != null) {
            ZebraLog.d("zebra", "CameraActivity >>> notifyDataSetChanged now.");
            mGuidePageAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * 清除页数显示相关的View
	 */
	public void releaseData()
	{
		ZebraLog.d(TAG, "WatermarkShow releaseData in");
		if(mVPLayout != null)
		{
			mVPLayout.removeAllViews();
		}
		System.gc();
	}
	
	/**
	 * 返回FlipPoint的text显示内容
	 */
	private String getDisplayFlipText(){

		int currentIndex = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
		// The index is shown 1-based, e.g. index 0 of 5 shows "1 / 5".
		String text = (currentIndex + 1) + " / " + mWatermarkCount;

		return text;
	}

	private void fadeInFlipText(){
		mVPLayout.setVisibility(View.VISIBLE);
		mShowVPlayoutTime = System.currentTimeMillis();
		fadeOutFlipTextWithDelay();//delay then hide the mVPLayout if it was not shown again meanwhile.
	}
	
	private void fadeOutFlipTextWithDelay(){

		mVPLayout.postDelayed(new Runnable(){
			@Override
			public void run() {
					long timenow = System.currentTimeMillis();
					// Every show resets the timestamp. Only the callback posted by the latest show
					// finds a full second elapsed, so earlier callbacks do not hide a counter that
					// was just shown again.
					if(timenow - mShowVPlayoutTime >= 1000){
						mVPLayout.setVisibility(View.GONE);
					}
			}
			
		}, 1000);
	}
	
	/**
	 * Watermark水印数据加载完成之后
	 * 初始化页数显示
	 * 设置ViewPager当前页
	 */
	public void InitFlipPoint()
	{
		ZebraLog.d("WatermarkController", "WatermarkController InitFlipPoint WatermarkDataCenter.getInstance().GetXMLFileNum()=" + WatermarkDataManager.getInstance().GetXMLFileNum());

		mWatermarkCount = WatermarkDataManager.getInstance().GetXMLFileNum();

		// With no watermark files, no counter is added and mFlipPontType keeps its earlier value.
		if(WatermarkDataManager.getInstance().GetXMLFileNum() != 0)
		{
			mFlipPontType = FLIP_POINT_TYPE_TEXT;

			RotatableTextView textView =  new RotatableTextView(mActivity);

			textView.setTextSize(mActivity.getResources().getDimension(R.dimen.zebra_text_size_small));

			textView.setText(getDisplayFlipText());

			textView.setBackgroundResource(R.drawable.zebra_text_count_bg);
			textView.setRotateDegree(mOrientationStatus);

			mVPLayout.addView(textView);

			//默认开始时显示mVPLayout
			fadeInFlipText();
			
			SetVPLayoutStatusWithOrientation(mOrientationStatus);
			
			int index = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
			
			// -1 means no page has been seen yet.
			mPreviousPageIndex = -1;//init value

			if(viewPager!=null){
				viewPager.setCurrentItem(index);
			}
		}
	}
	
	public void SetmOrientationStatus(int mOrientation)
	{
		mOrientationStatus = mOrientation;
	}
	
	public int GetmOrientationStatus()
	{
		return mOrientationStatus;
	}
	
	public void setCameraActivityHandler(Handler handler)
	{
		mCameraActivityHandler = handler;
	}
	
	public void SetViewPagerStatusWithOrientation(int orientation)
	{
		if(viewPager != null)
		{
			// At 0 and 180 degrees the pager pages horizontally, otherwise vertically.
			if(orientation == 0 || orientation == 180)
			{
				viewPager.setOrientation(0);
			}
			else
			{
				viewPager.setOrientation(1);
			}
			if(mScaledWhenRotate)
			{
			}
		}
	}
	
	public void SetVPLayoutStatusWithOrientation(int orientation) {
		if (mVPLayout == null) {
			return;
		}
		// 水印切换的按钮样式与位置调整
		if (orientation == 0 || orientation == 180) {
			mVPLayout.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams vplayoutparam = (RelativeLayout.LayoutParams) mVPLayout
					.getLayoutParams();
			// A subject of -1 (RelativeLayout.TRUE) sets a rule and 0 clears it, so rules from the
			// other orientation do not linger.
			vplayoutparam.addRule(12, -1);
			vplayoutparam.addRule(14, -1);
			vplayoutparam.addRule(11, 0);
			vplayoutparam.addRule(9, 0);
			vplayoutparam.addRule(15, 0);
			for (int i = 0; i < mVPLayout.getChildCount(); i++) {
			}
			// 根据底栏高度调整水印切换按钮的位置,防止与其他界面内容重叠
			float scale = Camera_viewport_w / DefaultScreen_w;
			int vplayoutpaddingbottom = CameraActivity.bottomBarHeight
					+ (int) (FLIP_POINT_PADDING_BOTTOM * scale);

			// The bottom padding never drops below 10 px.
			if (vplayoutpaddingbottom < FLIP_POINT_PADDING_BOTTOM) {
				vplayoutpaddingbottom = 10;
			}

			mVPLayout.setPadding(0, 0, 0, vplayoutpaddingbottom);

		} else {
			mVPLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams vplayoutparam = (RelativeLayout.LayoutParams) mVPLayout
					.getLayoutParams();
			if (orientation == 90) {
				vplayoutparam.addRule(12, 0);
				vplayoutparam.addRule(14, 0);
				vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				vplayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				vplayoutparam.addRule(RelativeLayout.CENTER_VERTICAL, -1);

			}

			for (int i = 0; i < mVPLayout.getChildCount(); i++) {
			}

			float scale = Camera_viewport_w / DefaultScreen_w;
			int vplayoutpaddingbottom = CameraActivity.bottomBarHeight;
			if (vplayoutpaddingbottom < FLIP_POINT_PADDING_BOTTOM) {
				vplayoutpaddingbottom = 10;
			}

			// When turned sideways, the counter is pushed in from the viewport's left edge and
			// kept clear of both the top bar and the bottom bar.
			mVPLayout.setPadding(
					(int) (FLIP_POINT_PADDING_BOTTOM * scale)
							+ Camera_marginLeft, CameraActivity.topSpaceHeight, 10,
					vplayoutpaddingbottom);
		}

		if (mFlipPontType == FLIP_POINT_TYPE_TEXT) {
			// Relies on the counter being the only child, at index 0.
			View textView = mVPLayout.getChildAt(0);
			if(textView != null){
				if(textView instanceof RotatableTextView){
					((RotatableTextView)textView).setRotateDegree(orientation);
				}
			}
		}

		mVPLayout.requestLayout();
	}
	
	public void SetViewStatusWithOrientation(int orientation)
	{
		SetViewPagerStatusWithOrientation(orientation);
		SetVPLayoutStatusWithOrientation(orientation);
	}


	/**
	 * 方向转角度
	 * 更改ViewPagerIndicator方向
	 * @param orientation 设备方向角度
	 */
	public void onOrientationChanged(int orientation) {
		mOrientation = orientation;
		int mOldOrientationStatus = mOrientationStatus;
		boolean isChanged = false;

		if(viewPager != null){
			// 0 and 180-degree sectors both map to status 0, while 90 and 270 both map to 90.
			// Angles below 0 or at 360 and above match no sector and change nothing.
			if ((mOrientation >= 0 && mOrientation < 45)
					|| (mOrientation >= 315 && mOrientation < 360)) {
				if(mOrientationStatus!=0)
				{
					mOrientationStatus = 0;
					isChanged = true;
				}else{
					isChanged = false; 
				}
			} else if (mOrientation >= 45 && mOrientation < 135) {
				if(mOrientationStatus!=90)
				{
					mOrientationStatus = 90;
					isChanged = true;
				}else{
					isChanged = false;
				}
			} else if (mOrientation >= 135 && mOrientation < 225) {
				if(mOrientationStatus!=0)
				{
					mOrientationStatus = 0;
					isChanged = true;
				}else{
					isChanged = false; 
				}
			} else if (mOrientation >= 225 && mOrientation < 315) {
				if(mOrientationStatus!=90)
				{
					mOrientationStatus = 90; 
					isChanged = true;
				}else{
					isChanged = false;
				}
			}
		}

		if (isChanged == true)
		{

			// Cached pages were laid out for the old orientation. The cache is cleared before
			// notifying the adapter so that pages are rebuilt.
			WatermarkViewCache.getInstance().ClearWatermarkRelativeLayoutCache();

			if (mGuidePageAdapter != null)
			{
				SetViewStatusWithOrientation(mOrientationStatus);
				mGuidePageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 将某一View转换为Bitmap
	 */
	public static Bitmap convertViewToBitmap(View v)
	{
		if(v instanceof TextView)
		{
			CharSequence c = ((TextView) v).getText();
			ZebraLog.d("WatermarkShow", "WatermarkShow convertViewToBitmap text="+c);
			int length = c.length();
			// Empty text is replaced by a space so the view still has content to measure and draw.
			if (c == null || length < 1 )
            { 
				((TextView) v).setText(" ");
            }
        }
		// UNSPECIFIED lets the view take its natural size. Layout must come before the drawing
		// cache is built.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    	v.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a separate copy.
        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
	}
	
	/**
	 * 解码由TEA加密算法加密过的XML配置文件
	 */
	private InputStream decodeXmlFile(InputStream inputStream) throws IOException {
		InputStream resultInputStream = null;
		
		try {
			byte[] encrypted = Util.InputStreamToBytes(inputStream);
			ZebraLog.d(TAG, "decodeXmlFile, length:"+encrypted.length);
			// Any exception or UnsatisfiedLinkError while reading or decrypting is logged, and the
			// method then returns null, so callers must handle null.
			byte[] decrypted = Tea.decryptUsingTea(encrypted, encrypted.length, Tea.key.getBytes());
			resultInputStream = Util.BytesToInputStream(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e1) {
			e1.printStackTrace();
		}
		
		return resultInputStream;
	}
	
	/**
	 * 将RGBA各颜色字符串标识转换为颜色对应的int型
	 */
	private int RGBAString2Int(String alpha_str, String red_str, String green_str, String blue_str)
	{
		int textcolor  = 0;
		// If any component is missing, the method returns 0.
		if(alpha_str == null || red_str == null || green_str == null || blue_str == null ){
			return textcolor;
		}

		// Each component is a fraction from 0 to 1, scaled to 0–255 and truncated, e.g. "0.5"
		// becomes 127.
		float a = Float.parseFloat(alpha_str)*255;
		float r = Float.parseFloat(red_str)*255;
		float g = Float.parseFloat(green_str)*255;
		float b = Float.parseFloat(blue_str)*255;

		ZebraLog.d(TAG, "parseText in textcolor a = "+a+";r="+r+";g="+g+";b="+b);
		// A zero red, green or blue channel is raised to 1, so black comes out as argb(a,1,1,1).
		// Alpha is not adjusted.
		if(r == 0){
			r = 1;
		}
		if(g == 0){
			g = 1;
		}
		if(b == 0){
			b = 1;
		}
		ZebraLog.d(TAG, "RGBAString2Int "+";r="+r+";g="+g+";b="+b);
		textcolor = Color.argb((int)a, (int)r, (int)g, (int)b);

		return textcolor;
	}

	/**
	 * 输入未换行的字符串，按照最大字符数自动添加回车
	 * @param textvalue_str_src 需要添加回车的原始字符串
	 * @param singlelineTextNum 每行占用的字符
	 * @param maxtextlinenum 你想保留的最大行数,不大于1时不限制
	 */
	public static String AddEnterToString(String textvalue_str_src,int singlelineTextNum,int maxtextlinenum) {
		String textvalue_str = new String("");
		String temp_textvalue_str = textvalue_str_src;
		if(temp_textvalue_str!=null)
		{
			// Existing line breaks are stripped first, so only the character count decides where
			// lines break.
			temp_textvalue_str = textvalue_str_src.replaceAll("\n", "");			
		}
		// The text is split into chunks of singlelineTextNum characters, e.g. 10 characters at 4
		// per line gives "abcd\nefgh\nij". Empty text gives "", and a width of 0 throws
		// ArithmeticException.
		int temp_linenum_1 = temp_textvalue_str.length()/singlelineTextNum;
		int temp_linenum_2 = temp_textvalue_str.length()%singlelineTextNum;
		
		int temp_linenum = temp_linenum_1;
        if(temp_linenum_2!= 0)
        {
        	temp_linenum = temp_linenum_1+1;
		}
		
		String[] lineContentStr = new String[temp_linenum];
		for (int i = 0; i < lineContentStr.length; i++) {
			if (i != lineContentStr.length - 1)
				lineContentStr[i] = temp_textvalue_str.substring(i
						* singlelineTextNum, (i + 1) * singlelineTextNum);
			else
				lineContentStr[i] = temp_textvalue_str
						.substring(i * singlelineTextNum);
		}
		for (int i = 0; i < lineContentStr.length; i++) {
			// With maxtextlinenum 2, the same text gives "abcd\nefgh\n...". A limit of 1 or less
			// keeps every line.
			if(maxtextlinenum > 1)//限制行数时
			{
				if(i >= maxtextlinenum)//超过最大行数
				{
					textvalue_str  =  textvalue_str+"...";
					break;
				}
			}
			if (i != lineContentStr.length - 1)
			{
				textvalue_str  =  textvalue_str+lineContentStr[i]+"\n";
			}
			else
			{
				textvalue_str  =  textvalue_str+lineContentStr[i];
			}
		}
		
		return textvalue_str;
	}
}
