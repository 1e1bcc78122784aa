/*
 * Sizes the camera preview area from the display, hosts a DirectionalViewPager whose
 * GuidePageAdapter builds one watermark page per index, and keeps an "n / total" counter over the
 * preview in step with device rotation. Building a page fills WaterMarkDictionary with date, time,
 * phone, place and weather values, then either reuses the WaterMarkDomData cached for the
 * watermark id or decrypts its JSON file and parses it into a FrameElement tree, which is laid out
 * into a RelativeLayout. Every position, size and font value in those files is in a 320-wide space
 * and is scaled by Camera_viewport_w / 320. parseXMLFile repeats the build offscreen and draws the
 * image pieces onto a capture canvas, using Camera_w from setCameraSize. getInstance, then
 * InitWithContext (which sets the static mActivity that nearly every method uses), then
 * SetBaseViewAndHandler must run before pages or gestures are created.
 */
package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CameraActivity;
import com.tencent.utils.DirectionalViewPager;
import com.tencent.utils.ZebraUtils;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.RotatableTextView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.Tea;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.local.version.WMVersController;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton that sizes the camera viewport, owns the watermark ViewPager and the "n / total" page
 * counter laid over the preview, and keeps both in step with device rotation.
 *
 * Builds the view for one watermark and fills WaterMarkDictionary with the date, time, phone,
 * place and weather values its layout reads.
 *
 * Builds watermark element trees from DOM nodes, scaling 320-wide layout values to
 * Camera_viewport_w.
 *
 * 显示水印Banner
 *
 * Parses watermark logic XML and frame JSON into element data, and attaches touch gestures to
 * watermark widgets. mActivity is static and shared by all instances.
 */
@TargetApi(16)
public class WatermarkShow
{
	private final String TAG = "CameraSDK";
	/**
	 * Lazily created single instance returned by getInstance; nothing in the class ever resets it,
	 * so it lives as long as the process.
	 */
	private static WatermarkShow mWatermarkShow = null;
	/**
	 * Lock used only by getInstance. It is made with new String, so it is a distinct object rather
	 * than the interned literal, and no other code can synchronize on the same instance by writing
	 * the same text.
	 */
	private static String synchronized_data = new String("synchronizeddata");
	/**
	 * Static so that the static getWatermarkBitmapFromPicName can open assets; InitWithContext
	 * overwrites it, so every instance and every later call uses the activity passed last.
	 */
	private static Activity mActivity = null;
	/**
	 * Handler given to SetBaseViewAndHandler; the gesture listeners built for watermark widgets
	 * post to it, and the page listener sends it message 10020 on every scroll-state change.
	 */
	private Handler mActivityHandler = null;
	/**
	 * Options shared by every bitmap decode in getWatermarkBitmapFromPicName; built by
	 * setCameraSize, and still null before that call, in which case BitmapFactory decodes at full
	 * size.
	 */
	private static BitmapFactory.Options mDecodeBitmapOpts;


	//----------------------------------------------------------------
	// WaterBase
	private HashMap<String, ViewInfo> mViewList = new HashMap<String, ViewInfo>();
	//横竖屏变化相关变量
	private int mOrientation = 0;
	/**
	 * Snapped device rotation, only ever set to 0 or 90 by onOrientationChanged; it picks the
	 * portrait or landscape positions when a watermark tree is laid out and rotates the counter
	 * text.
	 */
	private int mOrientationStatus = 0;
	/**
	 * Passed unchanged to every FrameElement.layout call together with mOrientationStatus.
	 */
	public int mShotOrientateion;

	//图片加载的来源（横/竖屏）
	private int mSrcOrientation = 0;
	public int mCurrentOrientateion;

	/**
	 * Parent layout given to SetBaseViewAndHandler; the counter and the pager are added to it as
	 * children.
	 */
	private RelativeLayout waterFramebase;
	/**
	 * Only cleared at the end of the XML layout parse; no code shown here fills it.
	 */
	private HashMap<String, String> relativeMap = new HashMap<String, String>();
	//----------------------------------------------------------------
	// ViewPager

	private DirectionalViewPager viewPager = null;
	private ImageView[] imageViews;
	/**
	 * LinearLayout that holds the counter; InitFlipPoint puts one RotatableTextView at child 0,
	 * which onPageSelected and SetVPLayoutStatusWithOrientation read back by index.
	 */
	private LinearLayout mVPLayout;
	public Bitmap[] mWatermarkBgImageViewBg;

	/**
	 * Adapter created in InitWithContext; because its getItemPosition returns POSITION_NONE, every
	 * notifyDataSetChanged through this field rebuilds all pages the pager holds.
	 */
	private GuidePageAdapter mGuidePageAdapter = null;
	/**
	 * Receives message 10014 with the selected page index, or -1 when a page is being built, and
	 * 10023 whose arg1 is 0 on the update page and 1 elsewhere.
	 */
	private Handler mCameraActivityHandler;
	/**
	 * Total shown after the slash in the counter; captured in InitFlipPoint, so it only changes on
	 * the next RefreshData.
	 */
	private int mWatermarkCount;
	/**
	 * Last page for which the counter was faded in; -1 after InitFlipPoint so the next
	 * onPageSelected always shows the counter, even for the same index.
	 */
	private int mPreviousPageIndex;


	/**
	 * Background colour from the last XML background parse; shared by all watermarks, so it holds
	 * whatever was parsed most recently. parseXMLFile resets it to transparent.
	 */
	private int WaterBase_Bitmap_Bg_color = 0;
	/**
	 * Portrait background file name from the last XML background parse, also copied into the
	 * FrameElement.
	 */
	private String WaterBase_Bitmap_Bg_imagepath = null;
	/**
	 * WaterBase_Bitmap_Bg_Land_imagepath为横屏图片地址;
	 * 如果有横屏图片地址则为横屏图片;没有则横屏图片地址=WaterBase_Bitmap_Bg_imagepath
	 */
	private String WaterBase_Bitmap_Bg_Land_imagepath = null;



	/**
	 * Three layout codes chosen by adjustLayoutType from the screen's short/long ratio;
	 * InitWithContext sizes the viewport and the top and bottom bars differently for each.
	 */
	private int FatLayout = 0;
	private int ThinLayout = 1;
	private int NormalLayout = 2;
	private int LayoutType = NormalLayout;
	/**
	 * Only declared; the viewport code below uses PixDpUtil and the 320 scale instead.
	 */
	private float density = 1;
	/**
	 * Gap between the counter and the bottom bar, in 320-wide units; multiplied by
	 * Camera_viewport_w / 320 before use, e.g. 10 becomes 33 px on a 1080-wide viewport.
	 */
	private final int FLIP_POINT_PADDING_BOTTOM = 10;




	/**
	 * Width of the design space all watermark coordinates are written in; a 1080 px viewport gives
	 * a scale of 1080 / 320 = 3.375.
	 */
	public final static float DefaultScreen_w = 320;
	/**
	 * Lookup from Build.MODEL strings to display names, refilled on each GetWatermarkViewAtIndex
	 * call; put replaces equal keys, so the map does not grow between calls.
	 */
	private HashMap<String, String> phoneModel = new HashMap<String, String>();


	public static final int VIEW_TYPE_TEXT = 1;
	public static final int VIEW_TYPE_IMAGE = 2;

	/**
	 * Counter styles; InitFlipPoint only ever selects the text style, and
	 * SetVPLayoutStatusWithOrientation rotates child 0 only for that style.
	 */
	public static final int FLIP_POINT_TYPE_IMAGE = 0;
	public static final int FLIP_POINT_TYPE_TEXT = 1;

	/**
	 * Same values as the 4097 and 4098 literals given to addExternalElement and
	 * containExternalElement for the VIP badge and the hot-spot badge.
	 */
	private static final int VIP_FLAG = 4097;
	private static final int HOT_SPOT_FLAG = 4098;

	/**
	 * As a regex this matches a backslash followed by n, i.e. the two characters an XML or JSON
	 * author writes to mean a line break; replaceXmlNewLineTag uses the same pattern literally.
	 */
	private static final String XML_NEW_LINE_TAG_REGEX = "\\\\n";
	private static final String XML_NEW_LINE_TAG_NORMAL = "\\n";

	/**
	 * Boxed flags set through the SetScale/SetReadPorOrLan setters; mReadPorOrLanParam is passed
	 * to WatermarkXMLUtils.GetPosInfo and to every layout call, so it has to be set before any
	 * page is built.
	 */
	private Boolean mScaledWhenRotate;
	private Boolean mReadPorOrLanParam;


	/**
	 * Counter style chosen in InitFlipPoint.
	 */
	private int mFlipPontType;
	/**
	 * Time of the latest fadeInFlipText; the delayed hide compares against it, so only the most
	 * recent show decides when the counter disappears.
	 */
	private long mShowVPlayoutTime = 0;//保存显示VPlayout(页数)的时间

	/**
	 * Capture size chosen by setCameraSize; parseXMLFile's drawing scales watermark views by
	 * Camera_w / Camera_viewport_w.
	 */
	public int Camera_w = 0;
	public int Camera_h = 0;
	/**
	 * Short and long display sides, set in InitWithContext independent of the current rotation.
	 */
	public int Screen_w = 0;
	public int Screen_h = 0;
	/**
	 * Preview area in pixels; its width is the divisor of every 320-based scale, and the pager is
	 * sized to exactly this area.
	 */
	public int Camera_viewport_w = 0;
	public int Camera_viewport_h = 0;
	/**
	 * Horizontal offset that centres a narrowed viewport; only the wide layout sets it, the other
	 * layouts leave it 0.
	 */
	public int Camera_marginLeft = 0;

	/**
	 * True while the pager reports scrolling, reset to false once a page is selected.
	 */
	public boolean mIsScroll = false;//是否处于可以滚动切换页面的状态
	 
	
	/**
	 * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
	 * second test inside the lock stops two racing threads from both creating one.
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
	 * Must run before the pager is used: it records the activity, sizes the viewport and the bars,
	 * and builds the counter container and the pager with its adapter and listener.
	 */
	public void InitWithContext(Activity activity)
	{
		mActivity = activity;
		
		// The smaller metric becomes Screen_w, so a call made in landscape gives the same sizes as
		// one made in portrait.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int h_temp = dm.heightPixels;
		int w_temp = dm.widthPixels;
		if(w_temp < h_temp){
			Screen_w = w_temp;
			Screen_h = h_temp;
		}else{
			Screen_w = h_temp;
			Screen_h = w_temp;
		}

		// The layout type has to be known before the viewport is sized, since the wide layout
		// replaces the default 4:3 sizes.
		LayoutType = adjustLayoutType();

		// Default viewport is 4:3 on the full short side; e.g. 1080x1920 gives 1080x1440 and
		// leaves 480 px for the bars.
		Camera_viewport_h = Screen_w*4/3;
		Camera_viewport_w = Screen_w;

		int otherHeight = Screen_h - Camera_viewport_h;
		// Tall screens get a 44 dp top bar and the bottom bar takes the rest; e.g. 1080x2160 at 3x
		// density: top 132, other height 720, bottom 588.
		if (LayoutType == ThinLayout)
		{
			CameraActivity.topSpaceHeight = PixDpUtil.dip2px(mActivity, 44);

			CameraActivity.bottomBarHeight = (otherHeight - CameraActivity.topSpaceHeight);
		}
		else if (LayoutType == NormalLayout)
		{
			// Middle-ratio screens put all leftover height in the bottom bar and none on top.
			CameraActivity.bottomBarHeight = otherHeight;
			CameraActivity.topSpaceHeight = 0;
		}
		else
		{
			// Wide screens get a fixed 108 px bottom bar; the viewport fills the remaining height
			// at 3:4 and is centred, e.g. 1200x1600 gives 1119x1492 with a 40 px left margin.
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


		// Counter container, kept transparent so only the text background shows over the preview.
		mVPLayout = new LinearLayout(activity);
		mVPLayout.setBackgroundColor(Color.TRANSPARENT);
		mVPLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom padding lifts the counter above the bottom bar plus the scaled gap, e.g. 480 +
		// (int)(10 * 3.375) = 513 px.
		float scale = Camera_viewport_w/DefaultScreen_w;
		int vplayoutpaddingbottom = CameraActivity.bottomBarHeight+(int)(FLIP_POINT_PADDING_BOTTOM*scale);
		mVPLayout.setPadding(0, 0, 0, vplayoutpaddingbottom);
		RelativeLayout.LayoutParams rl_vplayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A rule value of -1 is RelativeLayout.TRUE, which turns the rule on.
		rl_vplayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mVPLayout.setLayoutParams(rl_vplayout);

		// The pager is sized to the viewport and offset by the left margin and the top bar, so
		// each page lies exactly over the preview.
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
		// The adapter builds pages through GetWatermarkViewAtIndex, and the listener keeps
		// WatermarkDataManager's index and the counter in step with swipes.
		viewPager.setAdapter(mGuidePageAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// 设置Viewpager,并初始化Watermark相关
        viewPager.setCurrentItem(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
	}
	
	/**
	 * Moves the counter and pager into the given layout. Each is first removed from any current
	 * parent because a View can have only one parent and addView throws for a child that still has
	 * one. The pager is added last, so it draws above the counter.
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
		// Short/long ratio: above 0.667 is wide (3:4 = 0.75), below 0.6 is tall (9:16 = 0.5625),
		// and values between, such as 800x1280 = 0.625, use the normal layout.
		float screen_ratio = Screen_w / (float) Screen_h;

		if (screen_ratio > 0.667F) {
			return FatLayout;
		} else if (screen_ratio < 0.6F) {
			return ThinLayout;
		} else {
			return NormalLayout;
		}
	}

	
	/**
	 * Stores the flag tested when the pager's orientation is changed.
	 */
	public void SetScaleWhenShowActivityChanged(boolean orientation)
	{
		mScaledWhenRotate = orientation;
	}
	/**
	 * Stores the flag passed to GetPosInfo and to layout when reading portrait or landscape
	 * positions.
	 */
	public void  SetReadPorOrLanParamWhenShowActivityChanged(boolean orientation)
	{
		mReadPorOrLanParam = orientation;
	}
	/**
	 * Source orientation handed to WatermarkXMLUtils.GetPosInfo during XML parsing.
	 */
	public void SetSrcOrientationWhenShowActivityChanged(int orientation)
	{
		mSrcOrientation = orientation;
	}
	/**
	 * The level doubles as BitmapFactory's inSampleSize, which treats values of 1 or less as no
	 * subsampling. Levels 0 and 1 set an 800x1066 capture, level 2 sets 600x800, and any other
	 * level keeps the previous Camera_w and Camera_h.
	 */
	public void setCameraSize(int CameraImageSizeLevel)
	{
		mDecodeBitmapOpts = new BitmapFactory.Options();
		mDecodeBitmapOpts.inSampleSize = CameraImageSizeLevel;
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
	/**
	 * Full refresh after the watermark list changes: drop the old counter, rebuild it from the new
	 * count and index, then rebuild the pages.
	 */
	public void RefreshData()
	{
		ZebraLog.d(TAG, "WatermarkShow RefreshData in");
		releaseData();
		InitFlipPoint();
		if (mGuidePageAdapter != null)
        {
        	mGuidePageAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Skips the counter rebuild; the adapter's POSITION_NONE answer still makes the pager recreate
     * every page it currently holds.
     */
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
		// Removing the old counter is required before InitFlipPoint adds a new one; otherwise each
		// refresh would stack another text view and child 0 would stay the stale one.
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

		// The stored index is 0-based and shown 1-based, e.g. index 2 of 7 reads "3 / 7".
		int currentIndex = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
		String text = (currentIndex + 1) + " / " + mWatermarkCount;

		return text;
	}

	/**
	 * Shows the counter and stamps the time, so a hide scheduled by an earlier show sees a newer
	 * stamp and leaves it visible.
	 */
	private void fadeInFlipText(){
		mVPLayout.setVisibility(View.VISIBLE);
		mShowVPlayoutTime = System.currentTimeMillis();
		fadeOutFlipTextWithDelay();//delay then hide the mVPLayout if it was not shown again meanwhile.
	}
	
	private void fadeOutFlipTextWithDelay(){

		// Shown at t=0 and again at t=600: the first runnable runs at 1000, sees only 400 ms since
		// the last show and does nothing; the second runs at 1600, sees 1000 ms and hides.
		mVPLayout.postDelayed(new Runnable(){
			@Override
			public void run() {
					long timenow = System.currentTimeMillis();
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
		// Called after watermark data loads; nothing is built when there are no files, so the
		// counter stays empty.
		ZebraLog.d("WatermarkController", "WatermarkController InitFlipPoint WatermarkDataCenter.getInstance().GetXMLFileNum()=" + WatermarkDataManager.getInstance().GetXMLFileNum());

		mWatermarkCount = WatermarkDataManager.getInstance().GetXMLFileNum();

		if(WatermarkDataManager.getInstance().GetXMLFileNum() != 0)
		{
			mFlipPontType = FLIP_POINT_TYPE_TEXT;

			// The counter is a single rotatable text view rather than one dot per page, so its
			// content is rewritten on every page change.
			RotatableTextView textView =  new RotatableTextView(mActivity);

			textView.setTextSize(mActivity.getResources().getDimension(R.dimen.zebra_text_size_small));

			textView.setText(getDisplayFlipText());

			textView.setBackgroundResource(R.drawable.zebra_text_count_bg);
			// Rotated to the current snapped orientation before it is attached, so a refresh made
			// in landscape does not show it upright.
			textView.setRotateDegree(mOrientationStatus);

			mVPLayout.addView(textView);

			//默认开始时显示mVPLayout
			fadeInFlipText();
			
			// Places the counter for the current orientation; this reads the layout params that
			// InitWithContext set on the container.
			SetVPLayoutStatusWithOrientation(mOrientationStatus);
			
			int index = WatermarkDataManager.getInstance().GetWatermarkNowIndex();
			
			// Reset so the next onPageSelected counts as a page change and fades the counter in.
			mPreviousPageIndex = -1;//init value

			// Jumps the pager to the stored index, since the page list may have changed while the
			// index was kept.
			if(viewPager!=null){
				viewPager.setCurrentItem(index);
			}
		}
	}
	
	/**
	 * Only stores the value; nothing is re-laid out until SetViewStatusWithOrientation or a page
	 * rebuild.
	 */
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
	
	/**
	 * Angles 0 and 180 pass 0 to DirectionalViewPager.setOrientation, every other angle passes 1.
	 */
	public void SetViewPagerStatusWithOrientation(int orientation)
	{
		if(viewPager != null)
		{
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
	
	/**
	 * Re-anchors and re-pads the counter for portrait or landscape and turns its text. The same
	 * layout params object is edited in place, so each branch clears the rules the other branch
	 * sets.
	 */
	public void SetVPLayoutStatusWithOrientation(int orientation) {
		if (mVPLayout == null) {
			return;
		}
		// 水印切换的按钮样式与位置调整
		if (orientation == 0 || orientation == 180) {
			mVPLayout.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams vplayoutparam = (RelativeLayout.LayoutParams) mVPLayout
					.getLayoutParams();
			// Numeric RelativeLayout rule ids: this branch turns 12 and 14 on and 11, 9 and 15
			// off, while the 90-degree branch turns 12 and 14 off; 0 removes a rule.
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

			if (vplayoutpaddingbottom < FLIP_POINT_PADDING_BOTTOM) {
				vplayoutpaddingbottom = 10;
			}

			mVPLayout.setPadding(0, 0, 0, vplayoutpaddingbottom);

		} else {
			// Landscape stacks the container vertically; for angle 90 it aligns to the parent's
			// left edge, centred vertically.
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

			// Landscape padding: left is the scaled gap plus the viewport's left margin, top is
			// the top bar, bottom is the bottom bar with a 10 px floor; e.g. scale 3.375 gives a
			// left padding of 33.
			float scale = Camera_viewport_w / DefaultScreen_w;
			int vplayoutpaddingbottom = CameraActivity.bottomBarHeight;
			if (vplayoutpaddingbottom < FLIP_POINT_PADDING_BOTTOM) {
				vplayoutpaddingbottom = 10;
			}

			mVPLayout.setPadding(
					(int) (FLIP_POINT_PADDING_BOTTOM * scale)
							+ Camera_marginLeft, CameraActivity.topSpaceHeight, 10,
					vplayoutpaddingbottom);
		}

		// Only the text style has a rotatable child at index 0; the instanceof test keeps any
		// other child type untouched.
		if (mFlipPontType == FLIP_POINT_TYPE_TEXT) {
			View textView = mVPLayout.getChildAt(0);
			if(textView != null){
				if(textView instanceof RotatableTextView){
					((RotatableTextView)textView).setRotateDegree(orientation);
				}
			}
		}

		// The params were changed in place rather than set again, so an explicit layout request is
		// needed for the new rules and padding to be applied.
		mVPLayout.requestLayout();
	}
	
	/**
	 * Applies the same angle to the pager and the counter.
	 */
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
		// Snaps a raw sensor angle into two states: [0,45), [135,225) and [315,360) become 0,
		// while [45,135) and [225,315) become 90. A negative or out-of-range angle matches no band
		// and changes nothing, and without a pager nothing is checked.
		mOrientation = orientation;
		int mOldOrientationStatus = mOrientationStatus;
		boolean isChanged = false;

		if(viewPager != null){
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

		// Work is done only when the snapped state flips, so sensor jitter inside a band does not
		// rebuild the pages.
		if (isChanged == true)
		{

			// WatermarkViewCache's layout cache is cleared before the pages are rebuilt in the new
			// orientation.
			WatermarkViewCache.getInstance().ClearWatermarkRelativeLayoutCache();

			// Views are re-oriented first, then the adapter rebuilds each page with the new
			// mOrientationStatus.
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
			if (c == null || length < 1 )
            { 
				((TextView) v).setText(" ");
            }
        }
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    	v.buildDrawingCache();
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
		if(alpha_str == null || red_str == null || green_str == null || blue_str == null ){
			return textcolor;
		}

		float a = Float.parseFloat(alpha_str)*255;
		float r = Float.parseFloat(red_str)*255;
		float g = Float.parseFloat(green_str)*255;
		float b = Float.parseFloat(blue_str)*255;

		ZebraLog.d(TAG, "parseText in textcolor a = "+a+";r="+r+";g="+g+";b="+b);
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
			temp_textvalue_str = textvalue_str_src.replaceAll("\n", "");			
		}
		// Line count is the ceiling of length / width, e.g. 7 characters at 3 per line is 2 full
		// lines plus 1 partial line = 3.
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

    /**
     * Finds a watermark picture in order: the bitmap cache; the storage folder for this id with
     * the name's last four characters removed, then with the full name; picFileName as a path;
     * strPath/picFileName; that path with its last four characters removed; the asset at
     * strPath/picFileName; and finally the asset under zebrawatermark/id. Every hit is cached
     * under strPath/picFileName, and null is returned if all fail.
     */
    public static Bitmap getWatermarkBitmapFromPicName(String strPath, String picFileName, String id) {
        Bitmap bitmap = null;
        String path = strPath + "/" + picFileName;
        ZebraLog.d("zebra", "getWatermarkBitmapFromPicName path = " + path);
        Bitmap temp = WatermarkViewCache.getInstance().GetBitmapFromCache(path);

        if (temp != null) {
            bitmap = temp;
        } else {
            // The names without their last four characters are tried first, so a stored file kept
            // without its extension (e.g. "bg" for "bg.png") is preferred over one with it.
            String sdDir = DataManager.DEFAULT_STORATE_PATH + File.separator + id + File.separator;
            File f = new File(sdDir + picFileName.substring(0, picFileName.length() - 4));
            if (f.exists()) {
                temp = BitmapFactory.decodeFile(f.getAbsolutePath(), mDecodeBitmapOpts);
            } else {                                
                f = new File(sdDir + picFileName);
                if (f.exists()) {
                    temp = BitmapFactory.decodeFile(f.getAbsolutePath(), mDecodeBitmapOpts);
                }                
            }
            
            if (temp != null) {
                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                bitmap = temp;
            }
            else {
                // The later fallbacks run only when neither storage-folder file decoded to a
                // bitmap.
                f = new File(picFileName);
                if (f.exists()) {
                    try {
                        temp = BitmapFactory.decodeFile(picFileName, mDecodeBitmapOpts);
                        WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                        bitmap = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    f = new File(path);
                    if (f.exists()) {
                        try {
                            temp = BitmapFactory.decodeFile(path, mDecodeBitmapOpts);
                            WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                            bitmap = temp;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        f = new File(path.substring(0, path.length() - 4));
                        if (f.exists()) {
                            try {
                                InputStream is = new FileInputStream(f);
                                temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                is.close();
                                bitmap = temp;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            InputStream is = null;
                            try {
                                is = mActivity.getAssets().open(path);
                                temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                is.close();
                                bitmap = temp;
                            } catch (Exception e) {
                                ZebraLog.d("zebra", "WatermarkShow getWatermarkBitmapFromPicName Exception e=" + e);
                                try {
                                    is = mActivity.getAssets().open("zebrawatermark" + File.separator + id + File.separator + picFileName);
                                    temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                    WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                    is.close();
                                    bitmap = temp;
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }

        return bitmap;
    }
    
    /**
     * Turns each two-character backslash-n sequence into a real line break, e.g. the characters a,
     * \, n, b become "a" newline "b"; null passes through unchanged.
     */
    private String replaceXmlNewLineTag(String srcStr) {
        String resultStr = srcStr;
        if (resultStr == null) {
            return resultStr;
        }
        resultStr = resultStr.replaceAll("\\\\n", "\n");
        return resultStr;
    }

    /**
     * Wraps a page in a 500x500 FrameLayout tinted 0xC0 (192 of 255) black, and adds the special
     * ad cover image from the app files folder with a download button. If that image does not
     * decode, only the tinted wrapper and the page are returned.
     */
    public FrameLayout GetSpecialWatermarkView(View view) {
        ZebraLog.i("wjy", "wjy GetSpecialWatermarkView");
        FrameLayout superview = new FrameLayout(mActivity);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(500, 500);
        superview.setLayoutParams(vl);
        superview.setBackgroundColor(0xc0000000);

        if(view != null) {
            if(view.getParent() != null && view.getParent() instanceof ViewGroup){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            superview.addView(view);
        }
        else {
            ZebraLog.i("wjy", "wjy view==null");
        }
        
        RelativeLayout viewpageritembase = new RelativeLayout(mActivity);
        viewpageritembase.setLayoutParams(vl);
        viewpageritembase.setBackgroundColor(0xc0000000);
        // add image
        
        ImageView image = new ImageView(mActivity);
        RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(image_param);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Bitmap bm = BitmapFactory.decodeFile(mActivity.getFilesDir() + "/" + DataManager.SPECIAL_WATERMARK_AD_FILENAME);
        if(bm != null){
        	image.setImageBitmap(bm);
            viewpageritembase.addView(image);
            //add button
            float scale = Camera_viewport_w / 320f;
            TextView downloadBtn = new TextView(mActivity);
            RelativeLayout.LayoutParams downloadBtn_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            downloadBtn_param.width = (int) (200 * scale);
            downloadBtn_param.height = (int) (32 * scale);
            downloadBtn_param.topMargin = Camera_viewport_h - downloadBtn_param.height - (int) (80 * scale);
            downloadBtn_param.leftMargin = (Camera_viewport_w - downloadBtn_param.width) / 2;
           
            downloadBtn.setLayoutParams(downloadBtn_param);
    		downloadBtn.setBackgroundResource(R.drawable.zebra_guide_download_btn);
    		downloadBtn.setTextColor(0xffffffff);
    		downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.zebra_download_btn_textsize));
    		downloadBtn.setClickable(true);
    		downloadBtn.setGravity(Gravity.CENTER);
    		downloadBtn.setText(R.string.zebra_update_downloadbtn);
    		downloadBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			       // Opens the first locally stored ad's package URL with a VIEW intent after
    			       // reporting event (5, 23); a null first entry does nothing.
    			       WMsAdItem ad = (WMsAdItem) DataManager.getInstance().getLocalAdData().get(0);
                       if (ad == null) {
                           return;
                       }
                       DataReport.getInstance().report(ReportInfo.create(5, 23));
                       Intent intent = new Intent();
                       intent.setAction("android.intent.action.VIEW");
                       Uri content_url = Uri.parse(ad.getPkgUrl());
                       intent.setData(content_url);
                       mActivity.startActivity(intent);
    			}
    		});

    		viewpageritembase.addView(downloadBtn);
            superview.addView(viewpageritembase);
        }
        return superview;
    }

    /**
     * Page shown for the update entry: the ad cover image with a download button on a tinted base.
     * If the cover does not decode, the tinted base is returned empty.
     */
    public RelativeLayout GetUpdateWatermarkView() {
        RelativeLayout viewpageritembase = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(500, 500);
        viewpageritembase.setLayoutParams(vl);
        viewpageritembase.setBackgroundColor(0xc0000000);
        // add image
        
        ImageView image = new ImageView(mActivity);
        RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(image_param);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Bitmap bm = BitmapFactory.decodeFile(mActivity.getFilesDir() + "/" + DataManager.AD_COVER_FILENAME);
        if(bm != null){
        	image.setImageBitmap(bm);
            viewpageritembase.addView(image);
            //add button
            float scale = Camera_viewport_w / 320f;
            TextView downloadBtn = new TextView(mActivity);
            RelativeLayout.LayoutParams downloadBtn_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            downloadBtn_param.width = (int) (200 * scale);
            downloadBtn_param.height = (int) (32 * scale);
            downloadBtn_param.topMargin = Camera_viewport_h - downloadBtn_param.height - (int) (80 * scale);
            downloadBtn_param.leftMargin = (Camera_viewport_w - downloadBtn_param.width) / 2;
           
            downloadBtn.setLayoutParams(downloadBtn_param);
    		downloadBtn.setBackgroundResource(R.drawable.zebra_guide_download_btn);
    		downloadBtn.setTextColor(0xffffffff);
    		// Text size here is a fixed 18 units scaled by viewport width and applied as pixels,
    		// unlike the special view, which reads a dimension resource.
    		downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
    		downloadBtn.setClickable(true);
    		downloadBtn.setGravity(Gravity.CENTER);
    		downloadBtn.setText(R.string.zebra_update_downloadbtn);
    		downloadBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			       // Same action as the special view's button, but reported as event (5, 24).
    			       WMsAdItem ad = (WMsAdItem) DataManager.getInstance().getLocalAdData().get(0);
                       if (ad == null) {
                           return;
                       }
                       DataReport.getInstance().report(ReportInfo.create(5, 24));
                       Intent intent = new Intent();
                       intent.setAction("android.intent.action.VIEW");
                       Uri content_url = Uri.parse(ad.getPkgUrl());
                       intent.setData(content_url);
                       mActivity.startActivity(intent);
    			}
    		});

    		viewpageritembase.addView(downloadBtn);

        }
        return viewpageritembase;
    }

    /**
     * Builds or reuses the page for one watermark index. It first writes the current date, time,
     * device, place and weather values into WaterMarkDictionary so that the watermark's keys
     * resolve to fresh data, then either re-lays out the cached WaterMarkDomData tree or parses
     * the watermark file into a new one. Any exception gives an empty RelativeLayout, so the
     * adapter always has a view except when the file path or name is missing or the file yields no
     * tree.
     */
    public RelativeLayout GetWatermarkViewAtIndex(int pos)
    {
        RelativeLayout viewpageritembase;

        try {
            //choose year month day hour minute time from exif info
            long start_getwatermarkviewatindex_time = System.currentTimeMillis();

            // Date of the picture from its EXIF data; when absent, the preview-jump time string is
            // used instead and the picture is not treated as timed.
            String date = Util.readExifDate(DataManager.getInstance().getPicPathFromQzone());//exif info
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex readExifDate date = " + date);
            String curDate = DataManager.getInstance().getJumpToPreviewPhotoViewTime();//current time
            boolean isFromExif = false;
            String[] dates = null;
            String[] times = null;
            if (date == null || TextUtils.isEmpty(date))
            {
                date = curDate;
            }
            else
            {
                // EXIF dates may use '/', '-' or '.' between fields; all become ':' so the date
                // part and the time part split the same way, as "yyyy:MM:dd HH:mm:ss".
                date = date.replace("/", ":");
                date = date.replace("-", ":");
                date = date.replace(".", ":");
                dates = date.split(" ");
                // Without a space-separated time part the EXIF value is dropped, and the current
                // time is formatted in its place below.
                if (dates.length < 2)
                {
                    date = null;
                }
                else
                {
                    times = dates[1].split(":");
                    isFromExif = true;
                }
            }

            if (date == null)//if there isn't exif info,use current time
            {
                // Fallback when there was no usable date: now in the EXIF-style pattern. This
                // string has no '-', so the day split below yields one part and the year, month
                // and day digits stay null.
                DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                date = df.format(new Date());
            } else {//for debug log
                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 date=" + date);
            }

            if (curDate == null)
            {
                // Day-only fallback; realDate is parsed from this later with the same pattern.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                curDate = df.format(new Date());
            }
            else
            {
                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 curDate=" + curDate);
            }

            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 2 date=" + date);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex pos = " + pos);
            // Per-digit slots for watermarks that draw each digit separately, e.g. year0..year3
            // for the four year digits.
            String[] years = new String[4];//y0y1y2y3
            String[] months = new String[2];//M0M1
            String[] days = new String[2];//d0d1
            String[] hours = new String[2];//h0h1
            String[] mins = new String[2];//m0m1
            String[] seconds = new String[2];//s0s1
            if (date != null)
            {
                String[] ss;
                // EXIF dates were normalised to ':' and non-EXIF strings are split on '-'; only a
                // three-part result fills the digit slots.
                if (isFromExif)
                    ss = dates[0].split(":");
                else
                    ss = date.split("-");
                if (ss.length == 3)//date string holds year, month and day
                {
                    // years[0] for y0 ,years[1] for y1,years[2] for y2 and years[3] for y3
                    years[0] = ss[0].substring(0, 1);
                    years[1] = ss[0].substring(1, 2);
                    years[2] = ss[0].substring(2, 3);
                    years[3] = ss[0].substring(3);

                    // months[0] for M0 and months[1] for M1
                    months[0] = ss[1].substring(0, 1);
                    months[1] = ss[1].substring(1);

                    // days[0] for d0 and days[1] for d1
                    days[0] = ss[2].substring(0, 1);
                    days[1] = ss[2].substring(1);
                }
            }

            // Without an EXIF time, the time of the last shutter press is used for the displayed
            // time; the current clock is always read as well.
            String[] tempcaltime = times;
            if (tempcaltime == null) {
                tempcaltime = DataManager.getInstance().getLastShutterButtonPressTime();
            }

            Calendar cal = null;
            cal = Calendar.getInstance();
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 2 cal.s=" + cal.toString());
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            String hour_s = CameraMainActivity.toTwoChars(hour);
            String cur_hour_s = CameraMainActivity.toTwoChars(hour);
            int min = cal.get(Calendar.MINUTE);
            String min_s = CameraMainActivity.toTwoChars(min);
            String cur_min_s = CameraMainActivity.toTwoChars(min);
            int second = cal.get(Calendar.SECOND);
            String second_s = CameraMainActivity.toTwoChars(second);
            String cur_seconds_s = CameraMainActivity.toTwoChars(second);

            // Photo or shutter time parts, with any null part replaced by "00".
            if (tempcaltime != null) {
                hour_s = tempcaltime[0];
                if (hour_s == null) {
                    hour_s = new String("00");
                }
                min_s = tempcaltime[1];
                if (min_s == null) {
                    min_s = new String("00");
                }
                second_s = tempcaltime[2];
                if (second_s == null) {
                    second_s = new String("00");
                }

                ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex in checkTimer 1 cal.s=" + hour_s + ";" + min_s + ";" + second_s);
            }

            // The "hour" key always carries the current clock hour, even when the displayed time
            // comes from the photo.
            WaterMarkDictionary.getInstance().updateLogicData("hour", cur_hour_s);
            // hours[0] for h0 and hours[1] for h1
            hours[0] = isFromExif ? hour_s.substring(0, 1) : cur_hour_s.substring(0, 1);
            hours[1] = isFromExif ? hour_s.substring(1) : cur_hour_s.substring(1);

            // mins[0] for m0 and mins[1] for m1
            mins[0] = isFromExif ? min_s.substring(0, 1) : cur_min_s.substring(0, 1);
            mins[1] = isFromExif ? min_s.substring(1) : cur_min_s.substring(1);

            // seconds[0] for s0 and seconds[1] for s1
            seconds[0] = isFromExif ? second_s.substring(0, 1) : cur_seconds_s.substring(0, 1);
            seconds[1] = isFromExif ? second_s.substring(1) : cur_seconds_s.substring(1);

            // When the clock reads 0, the hour (and likewise minute and second) is re-derived from
            // the chosen digits: digits "2","1" parse "21" to 21, digits "0","8" parse "8" to 8.
            // This hour later decides the night weather icon.
            if (hour == 0)
            {
                if (hours[0].compareTo("0") == 0)
                    hour = Integer.parseInt(hours[1]);
                else
                    hour = Integer.parseInt(hour_s);
            }
            if (min == 0)
            {
                if (mins[0].compareTo("0") == 0)
                    min = Integer.parseInt(mins[1]);
                else
                    min = Integer.parseInt(min_s);
            }
            if (second == 0)
            {
                if (seconds[0].compareTo("0") == 0)
                    second = Integer.parseInt(seconds[1]);
                else
                    second = Integer.parseInt(second_s);
            }

            // "time" is the photo or shutter time, while "realTime" is always the current clock.
            String time = hour_s + ":" + min_s;
            String cur_time = cur_hour_s + ":" + cur_min_s;

            // update year
            WaterMarkDictionary.getInstance().updateLogicData("year0", years[0]);
            WaterMarkDictionary.getInstance().updateLogicData("year1", years[1]);
            WaterMarkDictionary.getInstance().updateLogicData("year2", years[2]);
            WaterMarkDictionary.getInstance().updateLogicData("year3", years[3]);

            // update month
            WaterMarkDictionary.getInstance().updateLogicData("month0", months[0]);
            WaterMarkDictionary.getInstance().updateLogicData("month1", months[1]);

            // update day
            WaterMarkDictionary.getInstance().updateLogicData("day0", days[0]);
            WaterMarkDictionary.getInstance().updateLogicData("day1", days[1]);

            // update hour
            WaterMarkDictionary.getInstance().updateLogicData("hour0", hours[0]);
            WaterMarkDictionary.getInstance().updateLogicData("hour1", hours[1]);

            // update min
            WaterMarkDictionary.getInstance().updateLogicData("min0", mins[0]);
            WaterMarkDictionary.getInstance().updateLogicData("min1", mins[1]);

            // update second
            WaterMarkDictionary.getInstance().updateLogicData("second.sec0", seconds[0]);
            WaterMarkDictionary.getInstance().updateLogicData("second.sec1", seconds[1]);

            //update time
            WaterMarkDictionary.getInstance().updateLogicData("time", time);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex put key WatermarkXMLTag.XMLTagTime vlaue = " + time);

            //update cur_time
            WaterMarkDictionary.getInstance().updateLogicData("realTime", cur_time);
            ZebraLog.d("WatermarkShow", "WatermarkShow GetWatermarkViewAtIndex put key WatermarkXMLTag.XMLTagRealTime vlaue = " + cur_time);

            //date taken from the picture's exif info
            Date dateFromPic = null;
            DateFormat dateTemp = new SimpleDateFormat("yyyy-MM-dd");
            String tempDate;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // curDate must match yyyy-MM-dd; a ParseException here reaches the outer catch and the
            // page comes back empty.
            Date d = sdf.parse(curDate);

            tempDate = dateTemp.format(d);
            curDate = tempDate.split(" ")[0];
            WaterMarkDictionary.getInstance().updateLogicData("realDate", curDate);

            // Only EXIF pictures refresh "date" (yyyy-MM-dd) and "pointDate" (yyyy.MM.dd);
            // otherwise these keys keep whatever values they already held, and d becomes now.
            if (isFromExif)
            {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                dateTemp = new SimpleDateFormat("yyyy-MM-dd");
                d = sdf1.parse(date);
                dateFromPic = sdf1.parse(date);
                tempDate = dateTemp.format(d);
                WaterMarkDictionary.getInstance().updateLogicData("date", tempDate);

                dateTemp = new SimpleDateFormat("yyyy.MM.dd");
                tempDate = dateTemp.format(d);
                WaterMarkDictionary.getInstance().updateLogicData("pointDate", tempDate);
            }
            else
            {
                d = new Date();
            }

            // "lineDate" follows the photo when there is one, while "realLineDate" is always
            // today.
            dateTemp = new SimpleDateFormat("yyyy/MM/dd");
            tempDate = dateTemp.format(d);
            String strRealDate = dateTemp.format(new Date());
            WaterMarkDictionary.getInstance().updateLogicData("lineDate", tempDate.toString());
            WaterMarkDictionary.getInstance().updateLogicData("realLineDate", strRealDate);

            dateTemp = new SimpleDateFormat("MM/dd");
            tempDate = dateTemp.format(d);
            WaterMarkDictionary.getInstance().updateLogicData("lineMonthAndDay", tempDate.toString());

            //english month abbreviation
            dateTemp = new SimpleDateFormat("MMM", Locale.ENGLISH);
            tempDate = dateTemp.format(d);
            WaterMarkDictionary.getInstance().updateLogicData("monthString", tempDate);

            //phone model
            phoneModel.put("samsungGTI930", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-i930", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-n710", "GALAXY Note II");
            phoneModel.put("samsungGTN710", "GALAXY Note II");
            phoneModel.put("GT-N7100", "GALAXY Note II");
            phoneModel.put("GT-N7102", "GALAXY Note II");
            phoneModel.put("GT-N7108", "GALAXY Note II");
            phoneModel.put("GT-N7109", "GALAXY Note II");
            phoneModel.put("GT-N7105", "GALAXY Note II");
            phoneModel.put("samsung_sch-n719", "GALAXY Note II");
            phoneModel.put("samsung_sch-i535", "GALAXY S Ⅲ");
            phoneModel.put("samsung_gt-i950", "GALAXY S IV");
            phoneModel.put("samsung_sch-i959", "GALAXY S IV");
            phoneModel.put("xiaomi_mi_2", "小米2");
            phoneModel.put("xiaomimi2", "小米2");
            phoneModel.put("xiaomi_mi_2c", "小米2");

            String modelFromQzone = DataManager.getInstance().getPhoneModel();
            // A supplied model name other than "Android" is shown as is; "Android" or an empty
            // value falls back to the table lookup of Build.MODEL and then to Build.MODEL itself.
            if (modelFromQzone != null && modelFromQzone.length() != 0) {
                if (modelFromQzone.equals("Android")) {
                    String model = phoneModel.get(Build.MODEL);
                    if (model != null && model.length() > 0) {
                        WaterMarkDictionary.getInstance().updateLogicData("phone", model);
                    } else {
                        WaterMarkDictionary.getInstance().updateLogicData("phone", Build.MODEL);
                    }
                } else {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", modelFromQzone);
                }
            } else {
                String model = phoneModel.get(Build.MODEL);
                if (model != null && model.length() > 0) {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", model);
                } else {
                    WaterMarkDictionary.getInstance().updateLogicData("phone", Build.MODEL);
                }
            }

            //qzone nickName
            if (WaterMarkDictionary.getInstance().getOriginLogicData("qzoneNickName") == null) {
                WaterMarkDictionary.getInstance().updateLogicData("qzoneNickName", DataManager.getInstance().getCurNickName());
            }

            //get vip level
            WaterMarkDictionary.getInstance().updateLogicData("qzoneVIP_LevelIcon", DataManager.getInstance().getVipLevelForShow());
            ZebraLog.e("CameraSDK", "show vip level info: " + DataManager.getInstance().getVipLevelForShow());

            // With a known city all three place keys are set; without one, "poiType" is cleared
            // and "placeOrCity" gets a fixed placeholder, while "realPlaceOrCity" keeps its
            // previous value.
            if (!TextUtils.isEmpty(DataManager.getInstance().getCurCityName())) {
                WaterMarkDictionary.getInstance().updateLogicData("poiType", DataManager.getInstance().getCityType());
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", DataManager.getInstance().getCurCityName());
                WaterMarkDictionary.getInstance().updateLogicData("realPlaceOrCity", DataManager.getInstance().getCurCityName());
            } else {
                WaterMarkDictionary.getInstance().updateLogicData("poiType", "");
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", "我在这里");
            }

            //for weather update
            WeatherInfoItem weatherInfo = DataManager.getInstance().getCurWeatherInfo();
            // Every weather key gets "" when no weather record is available, rather than keeping a
            // stale value.
            String weatherText = "";
            String weatherIconText = "";
            String temperatrue = "";
            String pm2p5 = "";
            if (weatherInfo != null) {
                weatherText = weatherInfo.getWeatherPhenomena();
                weatherIconText = weatherInfo.getCategory();
                temperatrue = weatherInfo.getRealTimeTemperature();
                pm2p5 = weatherInfo.getPm2_5();
            }

            //use the night weather icon at night
            if (!TextUtils.isEmpty(weatherIconText) && (hour <= 6 || hour >= 18)) {
                if (weatherIconText.equals("晴"))
                    weatherIconText += "夜";
                else if (weatherIconText.equals("多云"))
                    weatherIconText += "夜";
            }

            WaterMarkDictionary.getInstance().updateLogicData("temperature", temperatrue); // 温度
            WaterMarkDictionary.getInstance().updateLogicData("weatherText", weatherText);
            WaterMarkDictionary.getInstance().updateLogicData("weather", weatherIconText);
            WaterMarkDictionary.getInstance().updateLogicData("pm2.5", pm2p5);

            String sid = WatermarkDataManager.getInstance().GetWatermarkNowNameAtIndex(pos);
            // The two distance watermarks need their city and distance keys computed before the
            // layout reads them.
            if (sid.equals("longDistance")) {
                setHometownAndRefresh(true);
            } else if (sid.equals("longDistanceLove")) {
                setHometownAndRefresh(false);
            }

            // The memorial-day check runs first for the current day and then again with the
            // picture's date, so for EXIF pictures the photo date wins.
            WaterMarkDictionary.getInstance().updateMemorialDay(sid);
            if (isFromExif && dateFromPic != null) {
                try {
                    cal = Calendar.getInstance();
                    cal.setTimeInMillis(dateFromPic.getTime());
                    WaterMarkDictionary.getInstance().updateLogicData("dateCN", DateUtil.getChineseMonthAndDay(cal));
                    //check memorial day against the picture's date
                    WaterMarkDictionary.getInstance().updateMemorialDay(sid, cal);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ZebraLog.d("WatermarkShow", "WatermarkDataManager.getInstance().getWaterMarkDomData(sid) = " + WatermarkDataManager.getInstance().getWaterMarkDomData(sid));
            // When a chosen local photo has a known city, that city replaces the current location
            // in "placeOrCity".
            if (!TextUtils.isEmpty(CameraActivity.mChosenFilePath)&&!TextUtils.isEmpty(DataManager.getInstance().getLocalPhotoCityName())) {//照片
                WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", DataManager.getInstance().getLocalPhotoCityName());
            }

            // Cached path: merge the scene list into the logic data, refresh the logic values,
            // then attach or drop the badge and lay out the cached tree again into its cached root
            // view.
            if (WatermarkDataManager.getInstance().getWaterMarkDomData(sid) != null) //show cache directly
            {
                WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);

                //merge the current logic data into the cached data.
                mergeLogicData(data);

                //mem-logicData  must merge to logicData_temp at here.
                WaterMarkDictionary.getInstance().refreshMemLogicDataFromKeyValue(data);
                viewpageritembase = (RelativeLayout) data.rootView;

                // add the vip element or the host spot element.
                String sceneId = DataManager.getInstance().getChosenSceneId();
                ZebraLog.d("zebra","chosen sceneId = " + sceneId);
                ZebraLog.d("zebra", "sid, pos = " + sid + " , " + pos);
                // A VIP watermark gets the VIP badge once; otherwise today's hot-spot watermark
                // gets the hot-spot badge; otherwise any hot-spot badge is removed. The contains
                // check stops a badge being added again on every rebuild.
                if(WatermarkDataManager.getInstance().waterMarkIsVip(pos)){
                    if(!containExternalElement(data.rootElement, 4097)){
                        addExternalElement(data.rootElement, 4097);
                    }
                }else if(DataManager.getInstance().checkMarkIsTodayHostSpot(sid)){
                    ZebraLog.d("zebra", "add host spot.");
                    if(!containExternalElement(data.rootElement, 4098)){
                        addExternalElement(data.rootElement, 4098);
                    }
                }else{
                    ZebraLog.d("zebra", "remove host spot.");
                    removeExternalElement(data.rootElement, 4098);
                }
                data.rootElement.refreshContent();
                data.rootElement.layout(viewpageritembase, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
            }
            else //first create
            {
                // First build: a transparent, full-size root tagged with the id, into which
                // parseFile and layout place the element views.
                viewpageritembase = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                viewpageritembase.setLayoutParams(vl);
                viewpageritembase.setBackgroundColor(Color.TRANSPARENT);
                viewpageritembase.setTag(sid);

                String xmlfilepath = WatermarkDataManager.getInstance().GetFilePathAtIndex(pos);
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex xmlfilepath =" + xmlfilepath);
                if (xmlfilepath == null)
                    return null;

                String xmlfilename = WatermarkDataManager.getInstance().GetWatermarkNameAtIndex(pos);
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex in xmlfilename=" + xmlfilename);
                if(xmlfilename == null){
                    return null;
                }

                WaterMarkDomData data = new WaterMarkDomData();
                data.sid = sid;
                WaterMarkItem item = WatermarkDataManager.getInstance().getWaterMarkItemByIndex(pos);
                // Differing versions mean the newest file is not yet fully in place: the file
                // named id_oldVer plus the original suffix in the id's storage folder is read, and
                // a timer later promotes the version. E.g. "abc.json" with oldVer 3 becomes
                // "abc_3.json"; the suffix starts at the first dot.
                if(item.getOldVer() != item.getNowVer()){	// latest xml file have not been downloaded completely
                    ZebraLog.d("zebra", "oldver != nowver; sid, oldver, nowver = " + item.getSid() + " , " + item.getOldVer() + " , " + item.getNowVer());
                    start5secondsTimer(item);
                    int oldVer = item.getOldVer();	// use the old version
                    if(oldVer != -1){
                        int index = xmlfilename.indexOf(".");
                        if(index != -1){
                            String suffix = xmlfilename.substring(index);
                            xmlfilename = data.sid + "_" + oldVer + suffix;
                            xmlfilepath = DataManager.DEFAULT_STORATE_PATH + File.separator + data.sid;
                            ZebraLog.d("zebra", "xmlfilename, xmlfilepath = " + xmlfilename + " , " + xmlfilepath);
                        }
                    }
                }else{									// latest version download completely
                    // Equal versions: id_nowVer plus the suffix is used only if Util.isResExist
                    // finds it; otherwise the original path and name stay.
                    ZebraLog.d("zebra", "oldver == nowver; sid, oldver, nowver = " + item.getSid() + " , " + item.getOldVer() + " , " + item.getNowVer());
                    int nowVer = item.getNowVer();
                    String xmlfilenameTmp = xmlfilename;
                    String xmlfilepathTmp = xmlfilepath;
                    if(nowVer != -1){
                        int index = xmlfilename.indexOf(".");
                        if(index != -1){
                            String suffix = xmlfilename.substring(index);
                            xmlfilenameTmp = data.sid + "_" + nowVer + suffix;
                            xmlfilepathTmp = DataManager.DEFAULT_STORATE_PATH + File.separator + data.sid;
                            ZebraLog.d("zebra", "xmlfilenameTmp, xmlfilepathTmp = " + xmlfilenameTmp + " , " + xmlfilepathTmp);
                        }
                    }
                    if(Util.isResExist(mActivity, data.sid, xmlfilenameTmp)){
                        ZebraLog.d("zebra", "New updated xml file exist in sdcard, xmlfilename = " + xmlfilenameTmp);
                        xmlfilename = xmlfilenameTmp;
                        xmlfilepath = xmlfilepathTmp;
                    }
                }

                double startTime2 = System.currentTimeMillis();
                // parseFile copies the dictionary values into data before the memorial and dateCN
                // updates that follow.
                FrameElement root = parseFile(xmlfilepath, xmlfilename, viewpageritembase, null, null, pos, mOrientationStatus, data, item);
                double endTime2 = System.currentTimeMillis();
                ZebraLog.e("WatermarkShow", "time for parsefile=" + (endTime2 - startTime2) + " and Sid =" + sid);

                //check memorialday for current watermark
                WaterMarkDictionary.getInstance().updateMemorialDay(sid);

                //check memorial day against the picture's date
                if (isFromExif && dateFromPic != null) {
                    try {
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTimeInMillis(dateFromPic.getTime());
                        WaterMarkDictionary.getInstance().updateLogicData("dateCN", DateUtil
                                .getChineseMonthAndDay(cal1));
                        WaterMarkDictionary.getInstance().updateMemorialDay(sid, cal1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // parseFile copied the values before these updates; copy them again
                WaterMarkDictionary.getInstance().refreshMemLogicDataFromKeyValue(data);

                // A missing or rejected file gives null, which the adapter logs and skips; the
                // dictionary updates above have still been made.
                if (root == null)
                    return null;

                // add the vip element or the host spot element.
                String sceneId = DataManager.getInstance().getChosenSceneId();
                ZebraLog.d("zebra","chosen sceneId = " + sceneId);
                ZebraLog.d("zebra", "sid, pos = " + sid + " , " + pos);
                if(WatermarkDataManager.getInstance().waterMarkIsVip(pos)){
                    addExternalElement(root, 4097);
                }else if(DataManager.getInstance().checkMarkIsTodayHostSpot(sid)){
                    ZebraLog.d("zebra", "add host spot.");
                    addExternalElement(root, 4098);
                }else{
                    ZebraLog.d("zebra", "remove host spot.");
                    removeExternalElement(root, 4098);
                }
                root.refreshContent();
                double startTime1 = System.currentTimeMillis();

                // Layout takes the current orientation and the shot orientation, so the same tree
                // can be laid out again later for a different angle.
                root.layout(viewpageritembase, mOrientationStatus, mReadPorOrLanParam, mShotOrientateion, mActivity);
                double endTime1 = System.currentTimeMillis();

                ZebraLog.e("WatermarkShow", "Time fo layout =:" + (endTime1 - startTime1) + " and SID =" + sid);

                // Storing the tree and its root view under the id makes the next call for this
                // watermark take the cached path above.
                data.rootView = viewpageritembase;
                data.rootElement = root;
                WatermarkDataManager.getInstance().addLogicData(sid, data);
            }

            long end_getwatermarkviewatindex_time = System.currentTimeMillis();
            ZebraUtils.DisplayInfoToFile("WatermarkShow RefreshSingleWatermarkData in GetWatermarkViewAtIndex in param time = " + (end_getwatermarkviewatindex_time - start_getwatermarkviewatindex_time));
        } catch (Exception e) {
            ZebraLog.e("WatermarkShow", "GetWatermarkViewAtIndex e=" + e);
            e.printStackTrace();
            // On any failure an empty page is returned, so the pager still gets a view for this
            // position.
            viewpageritembase = new RelativeLayout(mActivity);
        }

        return viewpageritembase;
    }

    /**
     * One-shot promotion scheduled 2000 ms ahead on a Timer thread rather than the UI thread. It
     * makes the downloaded version current, persists the item, drops the cached tree and the
     * dictionary entries for the id, and sends message 105 so the camera screen rebuilds the page
     * from the new file.
     */
    private void start5secondsTimer(final WaterMarkItem item) {
        ZebraLog.d("zebra", "start time : " + System.currentTimeMillis());
        final Timer timer = new Timer();
        TimerTask wmShiftTask = new TimerTask() {// 定义一个任务:

            @Override
            public void run() {
                ZebraLog.d("zebra", "start shift now.");
                item.setOldVer(item.getNowVer());
                DataManager.getInstance().updateWaterMarkData(item);

                //要重载输出数据字段
                WatermarkDataManager.getInstance().removeWmDomData(item.getSid());

                //重载输出水印 logicData
                WaterMarkDictionary.getInstance().updateSpecialdata(item.getSid(), null);
                WaterMarkDictionary.getInstance().updateLogicData(item.getSid(), null);


                ZebraLog.d("zebra", "reset old ver with now ver. sid, oldver, nowver = " + item.getSid()
                        + " , " + item.getOldVer() + " , " + item.getNowVer());
                if (DataManager.getInstance().getCameraHandler() != null) {
                    ZebraLog.d("zebra", "send message to refresh.");
                    DataManager.getInstance().getCameraHandler().sendEmptyMessage(105);
                }
                ZebraLog.d("zebra", "end time : " + System.currentTimeMillis());
                // Cancelling ends the Timer's thread once the single task has run.
                timer.cancel();
            }
        };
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
            currentlatitude = DataManager.getInstance().getLatitude() / 1000000.0;
            currentlongitude = DataManager.getInstance().getLongitude() / 1000000.0;
            isFlagTrue = true;
            if (currentlatitude == 900 || currentlongitude == 900) {// 没有定位
                isFlagTrue = false;
            }
        } catch (Exception e) {
            isFlagTrue = false;
            ZebraLog.i("zqm", "setHometownAndRefresh:get latitude&longitude FAIL!");
            e.printStackTrace();
        }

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
        InputStream stream = null;
        String filepath = mSettingsXMLFilePath + "/" + mSettingsXMLFile;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        JSONObject root = null;
        try {
            ZebraLog.d("CameraSDK", "parseFile in filepath=" + filepath);
            File f = new File(filepath);
            if (f.exists() && f.isFile()) {
                ZebraLog.d("CameraSDK", "file exists and isFile");
                stream = new FileInputStream(f);
                inputStream = drinkACupOfTea(stream);
            } else {
                ZebraLog.d("CameraSDK", "file is in Assets directory");
                stream = mActivity.getAssets().open(filepath);
                inputStream = drinkACupOfTea(stream);
            }
            if (inputStream != null) {
                isr = new InputStreamReader(inputStream);
                reader = new BufferedReader(isr, 1024);
                StringBuffer content = new StringBuffer();
                // Lines are joined with no separator, which only drops JSON whitespace between
                // tokens.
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
                if (inputStream != null) {
                    inputStream.close();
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
        } else {
            return root.optString("a_watermarkIDVersion");
        }
    }

    /**
     * Decrypts and parses one watermark JSON file into a FrameElement tree, in this order:
     * metadata, frame, background, image, text and layout children, logic, then default settings.
     * Canvas, paint and orientation parameters are accepted but the tree is only built here. It
     * returns null when nothing could be read or the file needs a newer core version; a
     * JSONException midway returns the partly built tree.
     */
    public FrameElement parseFile(String mxmlFilePath, String mxmlFile, RelativeLayout mWatermarkView_temp, Canvas mWatermarkCanvas, Paint mPaint, int nowmindex, int mCameraOrientationStatus, WaterMarkDomData wmDomData, WaterMarkItem item) {

        ZebraLog.d("zebra", "WatermarkShow >>> parseFile in xmlfilepath=" + mxmlFilePath + " ; xmlfilename = " + mxmlFile);

        ZebraLog.d("CameraSDK", "parseFile in xmlfilepath=" + mxmlFilePath);
        ZebraLog.d("CameraSDK", "parseFile in xmlfilename=" + mxmlFile);
        long ParseXMLStartTime = System.currentTimeMillis();
        ZebraLog.d("zebra", "WatermarkShow >>> ParseXMLStartTime = " + ParseXMLStartTime);
        // The target layout is emptied first so views from a previous parse of this page are not
        // left behind.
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
            // A file in storage wins over an asset at the same relative path; a missing asset
            // throws FileNotFoundException, which is logged and leads to the null return.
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
        // The last path segment, e.g. ".../files/abc" gives "abc"; it is passed to the element
        // parsers as the scene id, so titles and types are registered under the folder name.
        String folderpath = mxmlFilePath;
        if (mxmlFilePath.indexOf("/") != -1) {
            int tmpindex = mxmlFilePath.lastIndexOf("/");
            if (tmpindex < mxmlFilePath.length()) {
                folderpath = folderpath.substring(tmpindex + 1);
            }
        }


        //重设wm data 由sid 控制
        try {
            // "title" becomes sceneKeyName, which mergeLogicData uses to choose the logic key that
            // holds scene cases.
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
            // A file that needs a newer watermark core than WMVersController reports, e.g. "2.1"
            // against 2.0, is removed from the list (with a full refresh if removal succeeded) and
            // no tree is returned. A non-numeric version throws NumberFormatException, which is
            // not a JSONException and so reaches the caller.
            if (!TextUtils.isEmpty(a_watermarkCoreVersion)) {
                //修改 保存水印scene信息
                wmDomData.a_watermarkCoreVersion = a_watermarkCoreVersion;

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
            // Registers the watermark-wide share topic with no scene id.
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

            // "image", "text" and "layout" may each be a single object or an array; children are
            // appended in that order, all images before all texts before all layouts.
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

            // Each logic block is merged with the scene list as soon as it is parsed, so later
            // blocks see earlier merges.
            obj = root.opt("logic");// 设置logic属性
            if (obj != null) {
                if (obj instanceof JSONObject) {
                    JSONObject tag = (JSONObject) obj;
                    parseLogic(tag, wmDomData);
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

            // Copies the parsed logic values into the dictionary's memory store so that layout
            // resolves keys against this file.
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

    private void updateMarkItemNowVer(WaterMarkItem item, int curVer) {
        int nowVer = item.getNowVer();
        if (nowVer < curVer) {
            item.setNowVer(curVer);
            DataManager.getInstance().updateWaterMarkData(item);
        }
    }

    // 用于解析相框的默认设置
    private void parseDefaultSettingElement(FrameElement frameout, JSONObject jsonobj, WaterMarkDomData data) {
        JSONObject obj = (JSONObject) jsonobj.opt("memorialDay");
        if (obj != null) {
            frameout.mDefaultSet_BackBtnTitle = obj.optString("backButtonTitle");
            frameout.mDefaultSet_Title = obj.optString("title");
            frameout.mDefaultSet_Date = obj.optString("date");
            frameout.mDefaultSet_SelTitle = obj.optString("selectTitle");
            frameout.mDefaultSet_Name = obj.optString("name");

            // 补充默认数据到数据库
            MemorialDayHistoryItem item = new MemorialDayHistoryItem();
            item.date = frameout.mDefaultSet_Date;
            item.name = frameout.mDefaultSet_Name;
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
        float width_scale = (float) Camera_viewport_w / 320.0F;
        portPosVip = WatermarkXMLUtils.ScalePosInfo(portPosVip, width_scale);
        landPosVip = WatermarkXMLUtils.ScalePosInfo(landPosVip, width_scale);
        portPosVip[0] -= topFrame.mPortPos[0];
        portPosVip[1] -= topFrame.mPortPos[1];
        landPosVip[0] -= topFrame.mLandPos[0];
        landPosVip[1] -= topFrame.mLandPos[1];
        vip.mPortPos = portPosVip;
        vip.mLandPos = landPosVip;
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
     * Looks only at the frame's direct children for an image with the badge key name; an unknown
     * type has no key name and gives false.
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
     * Removes every direct image child keyed "HotSpot" and detaches its view from its parent; the
     * iterator's remove keeps the loop valid while the list shrinks. whichType is not consulted.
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
                            iterator.remove();
                            ImageView iv = ie.mView;
                            if (iv != null) {
                                ((ViewGroup) iv.getParent()).removeView(iv);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * XML version of the text parser: reads the key name, click type, wrapping limits, default and
     * suggested texts, frame positions, font, colours, shadow, style and touch outset. DOM
     * getAttribute returns "" rather than null for a missing attribute, which decides several
     * defaults below.
     */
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
            DataManager.getInstance().saveCurrentType(sid, textkeyname_str, textType_str);
            // Click types: text or circleLabel 1, memorialDay 2, number 3, location 4, longText 5
            // (also saved as a key-name pair), hometown 6, AccountLogin 7, anything else 0.
            // addTextWidgetTouchGesture turns 1 to 6 into gestures.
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
            int numberOfcharPerLine = -1;
            try {
                // A non-numeric value is logged and stored as -1.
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
        // A missing attribute gives "", so the minimum size becomes -1; otherwise it is scaled,
        // e.g. 10 on a 1080 viewport gives 33.
        ele_text.mMinTextSize = (minsize_str != null && !minsize_str.equals("")) ? (int) (Integer.parseInt(minsize_str) * width_scale) : -1;
        String textvalue_str = null;
        ArrayList<String> recommList = new ArrayList<String>();
        if (null == null || textvalue_str.length() == 0) {
            // "textvalue" wins over "defaulttext"; the default is the first suggestion offered and
            // also stored as the element's default text.
            textvalue_str = ((Element) framenode).getAttribute("textvalue");
            if (TextUtils.isEmpty(textvalue_str)) {
                textvalue_str = ((Element) framenode).getAttribute("defaulttext");
            }
            recommList.add(textvalue_str);
            ele_text.mDefaultText = textvalue_str;//把自身的默认值当做默认
        }
        NodeList recomm_text_node_list = ((Element) framenode).getElementsByTagName("recommandtext");

        // Each recommandtext element adds its first child's text when non-empty; a malformed node
        // is printed and skipped.
        for (int i = 0; i < recomm_text_node_list.getLength(); i++) {
            Node node = recomm_text_node_list.item(i);
            try {
                String value1 = node.getChildNodes().item(0).getNodeValue();
                if (!TextUtils.isEmpty(value1)) {
                    recommList.add(value1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list always holds at least the default, so suggestions are always registered under
        // the folder name and key name.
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
        // PM2.5 keys are hidden when their stored value, taken as a string, is empty, "-1" or "0";
        // the text becomes "".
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
        // Line and length limits keep their previous values when the attribute does not parse.
        if (value_num_of_lines_str != null && value_num_of_lines_str.length() > 0) {
            try {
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
        // Only element children count: DOM names such as "#text" contain '#', so whitespace and
        // comments are skipped.
        for (int i_sub1 = 0; i_sub1 < items_sub1.getLength(); i_sub1++) {
            Node item_sub1 = items_sub1.item(i_sub1);
            String name_sub1 = item_sub1.getNodeName();
            if (name_sub1.indexOf("#") != -1)
                continue;

            if (name_sub1.compareTo("frame") == 0) {
                NodeList frameinfo_childrens = item_sub1.getChildNodes();
                // Positions are read once for landscape (90) and once for portrait (0) from the
                // same frame element, then scaled to the viewport.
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
                // "a_size" takes precedence over "size"; the value is scaled by viewport width, so
                // 12 becomes 40 on a 1080 viewport.
                String size_str = ((Element) item_sub1).getAttribute("a_size");
                if (size_str == null || size_str.length() < 1) {
                    size_str = ((Element) item_sub1).getAttribute("size");
                }
                ele_text.mFontName = fontname_str;
                ele_text.mTextSize = (int) (Integer.parseInt(size_str) * width_scale);
            } else if (name_sub1.compareTo("textcolor") == 0) {
                red_str = ((Element) item_sub1).getAttribute("red");
                green_str = ((Element) item_sub1).getAttribute("green");
                blue_str = ((Element) item_sub1).getAttribute("blue");
                alpha_str = ((Element) item_sub1).getAttribute("alpha");
            }
        }

        // getElementsByTagName searches all descendants, and if several shadowcolor elements exist
        // the last one wins.
        NodeList items_shadowcolor = ((Element) framenode).getElementsByTagName("shadowcolor");
        String shadowcolor_r = null;
        String shadowcolor_g = null;
        String shadowcolor_b = null;
        String shadowcolor_a = null;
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
        // Offsets default to 0 only when no shadowoffset element exists; unlike sizes and outsets
        // they are not scaled.
        if (shadowoffset_x == null)
            shadowoffset_x = "0";
        ele_text.mTextShadowOffsetX = Integer.parseInt(shadowoffset_x);

        if (shadowoffset_y == null)
            shadowoffset_y = "0";
        ele_text.mTextShadowOffsetY = Integer.parseInt(shadowoffset_y);

        int textcolor = RGBAString2Int(alpha_str, red_str, green_str, blue_str);
        // The fixed placeholder text is drawn with the same colour at half alpha.
        if (textvalue_str.compareTo("点击添加地点") == 0) {
            textcolor = RGBAString2Int("0.5", red_str, green_str, blue_str);
        }
        ele_text.mTextColor = textcolor;
        // With no shadowcolor element every component is null, so the shadow colour is 0.
        int textshadowcolor = RGBAString2Int(shadowcolor_a, shadowcolor_r, shadowcolor_g, shadowcolor_b);
        ele_text.mTextShadowColor = textshadowcolor;

        // 取得具体值
        NodeList items_bold = ((Element) framenode).getElementsByTagName("bold");
        String tempstr_bold = null;
        // A first bold or italic element whose text is "1" turns the style on; any other number
        // turns it off.
        if (items_bold != null && items_bold.getLength() > 0) {
            Element el_temp = (Element) items_bold.item(0);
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
        if (items_buttonoutset.getLength() > 0) {
            Node item_sub1 = items_buttonoutset.item(0);
            buttonoutset_top = ((Element) item_sub1).getAttribute("top");
            buttonoutset_bottom = ((Element) item_sub1).getAttribute("bottom");
            buttonoutset_left = ((Element) item_sub1).getAttribute("left");
            buttonoutset_right = ((Element) item_sub1).getAttribute("right");
        }

        if (buttonoutset_top == null)
            buttonoutset_top = "0";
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

    /**
     * XML layout parser: the first frame element found under the layout gives its position. Each
     * element child of the layout is one item, holding a text or image element and optionally a
     * relative element. The relative target is looked up only among items already parsed, so an
     * item can refer only to one that appears earlier in the file.
     */
    private void parseLayoutElement(LayoutElement ele_layout, Node layoutNode, WaterMarkDomData data) {
        String sid = data.sid;
        String layoutalign_str = ((Element) layoutNode).getAttribute("align");
        ZebraLog.d("CameraSDK", "parseLayoutNode in layoutalign_str = " + layoutalign_str);
        // 取得框架信息
        int posLandResult[] = null;
        int posPortResult[] = null;
        NodeList framenodes = ((Element) layoutNode).getElementsByTagName("frame");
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
            // If an item holds several text or image elements, the last one parsed is the one
            // kept.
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
                temp.put(tempNode.getNodeName(), subele);
                if (relativeNode != null) {

                    String item_item_value = ((Element) relativeNode).getAttribute("item");
                    String item_type_value = ((Element) relativeNode).getAttribute("type");


                    // An unknown or later item name gives a null relative node, so that item is
                    // positioned on its own.
                    subele.mRelativeNode = temp.get(item_item_value);

                    subele.mRelativeType = item_type_value;


                }

            }


        }

        // The name map only lives for this parse; the shared view and relation maps are cleared as
        // well.
        temp.clear();//清空内存


        mViewList.clear();
        relativeMap.clear();

    }

    /**
     * Reads landscape (90) and portrait (0) positions from a frame element and scales both from
     * 320 units to the viewport.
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
            float alphaValue = Float.parseFloat((String) alpha_str) * 255;
            float redValue = Float.parseFloat((String) red_str) * 255;
            float greenValue = Float.parseFloat((String) green_str) * 255;
            float blueValue = Float.parseFloat((String) blue_str) * 255;
            WaterBase_Bitmap_Bg_color = Color.argb((int) alphaValue, (int) redValue, (int) greenValue, (int) blueValue);
            ZebraLog.d("CameraSDK", "parseBackground in WaterBase_Bitmap_Bg_color = " + WaterBase_Bitmap_Bg_color);
        } else {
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
        // getAttribute never returns null, so an image with no title attribute gets the fixed
        // default picker title.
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
        // defaultid seeds the logic key only when the dictionary has no value for it yet, so an
        // earlier choice survives a rebuild.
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
            if (frame_child.getAttributes().getNamedItem("id") != null) {
                scene_id = frame_child.getAttributes().getNamedItem("id").getNodeValue();
            } else {
                // A datasource without an id gets its 1-based position, e.g. the third entry
                // becomes "3".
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
        float scale = (float)Camera_viewport_w / 320.0F;
        ele.mLandPos = WatermarkXMLUtils.ScalePosInfo(posLandResult, scale);
        ele.mPortPos = WatermarkXMLUtils.ScalePosInfo(posPortResult, scale);

        //解析按钮padding
        NodeList items_buttonoutset = ((Element) xmlnode).getElementsByTagName("buttonoutset");
        String buttonoutset_top = null;
        String buttonoutset_bottom = null;
        String buttonoutset_left = null;
        String buttonoutset_right = null;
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
        float cameraScale = (float) Camera_w / Camera_viewport_w;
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
                if (waterFramebase_w > 0 && waterFramebase_h > 0) {
                    try {
                        Bitmap dstbmp = Bitmap.createScaledBitmap(imagepic, waterFramebase_w, waterFramebase_h, true);
                        if (dstbmp != null) {
                            canvas.drawBitmap(dstbmp, waterFramebase_x, waterFramebase_y, paint);
                        } else {
                            ZebraLog.d("CameraSDK", "Bitmap.createScaledBitmap dstbmp = null");
                        }
                    } catch (OutOfMemoryError e) {
                        // On out of memory the drawing continues, and a flag is raised asking the
                        // camera activity to end the process.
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
            WaterBase_Bitmap_Bg_color = Color.TRANSPARENT;
            final RelativeLayout watermarkbase = new RelativeLayout(mActivity);
            String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
            watermarkbase.setTag(sid);
            try {
                String xmlfilepath = WatermarkDataManager.getInstance().GetFilePathAtIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
                WaterMarkItem item = WatermarkDataManager.getInstance().getWaterMarkItemByIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());
                ZebraLog.d("CameraSDK", "GetWatermarkViewAtIndex xmlfilepath =" + xmlfilepath);
                if (xmlfilepath == null) {
                    return;
                }
                WaterMarkDomData data = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);
                String xmlfilename = WatermarkDataManager.getInstance().GetWatermarkNameAtIndex(WatermarkDataManager.getInstance().GetWatermarkNowIndex());

                if(null == data){
                    data = new WaterMarkDomData();
                    data.sid = sid;
                }
                //startTimer
                if (item.getOldVer() != item.getNowVer()) {
                    ZebraLog.d("zebra", "oldver != nowver; sid, oldver, nowver = " + item.getSid() + " , " + +item.getOldVer() + " , " + item.getNowVer());
                    start5secondsTimer(item);
                    int oldVer = item.getOldVer();
                    ZebraLog.d("zebra", "oldver = " + oldVer);
                    if (oldVer != -1) {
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
                    if (Util.isResExist(mActivity, data.sid, xmlfilenameTmp)) {
                        ZebraLog.d("zebra", "New updated xml file exist in sdcard, xmlfilename = " + xmlfilenameTmp);
                        xmlfilename = xmlfilenameTmp;
                        xmlfilepath = xmlfilepathTmp;
                    }

                }

                FrameElement root = parseFile(xmlfilepath, xmlfilename, watermarkbase, canvas, paint, WatermarkDataManager.getInstance().GetWatermarkNowIndex(), mOrientationStatus, data, item);

                // A null tree from parseFile throws here and ends in the catch below, so nothing
                // is drawn.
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

	public ZebraViewPager GetViewPager() {
		return viewPager;
	}

	public void SetViewPager(DirectionalViewPager vp) {
		viewPager = vp;
	}

	/**
	 * Only when the given group is empty, moves the counter and then the pager into it if they
	 * currently belong to a different parent; exceptions are printed and ignored.
	 */
	public void fixParent(ViewGroup view) {
		try {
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
			e.printStackTrace();
		}
	}

	/**
	 * XML logic parser: each key element yields one logic entry. Case and default elements are
	 * searched from the whole logic element, not from each key, so every key gets the same case
	 * set. Cases are stored under their "value" attribute, the default under "default"; with
	 * several defaults the last wins.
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
						caseValueHashmap.put("default", caseKeyValueMap);	
					}
					

					data.addLogicData(logic_key, caseValueHashmap);
				}
			}
		}
	}
	
	/**
	 * Fills one case map from a case element. A child without attributes contributes each of its
	 * frame children as a FrameElement stored under the child's name. A child with attributes
	 * contributes each attribute value under the child's name, or under the logic key for
	 * "keyname", or under the attribute name for "enumpicker". Every non-filename value is also
	 * recorded as the scene text for this case.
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
							DataManager.getInstance().updateSceneText(sid, scene_id, value);
						}
						
						if (name_sub1.compareTo("keyname") == 0) {
							name_sub1 = key;
						} else if (name_sub1.compareTo("enumpicker") == 0) {
							name_sub1 = name;
						} 

						// With several attributes on one child, each put replaces the last under
						// the same name unless the name is remapped per attribute.
						caseKeyValueMap.put(name_sub1, value);
					}
				}
			}
		}		
	}
	
	/**
	 * Folds the scene list stored for this watermark into its logic cases. For each scene, the
	 * case map of the last logic key (other than "hour") that contains sceneKeyName is copied, and
	 * the picture goes under key+"0" and the text under key+"String". E.g. key "weatherScene",
	 * scene "2" with "p.png" gives "weatherScene0" -> "p.png". When no such key exists the method
	 * returns at once.
	 */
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
				if(keyName.contains(data.sceneKeyName)){
					logicKeyName = keyName;
				}
			}
			HashMap<String, HashMap<String,Object>> map = (HashMap<String, HashMap<String, Object>>) data.getLogicData().get(logicKeyName);
			if(map == null)
				return;
			HashMap<String, Object> originLogic = map.get(scene_id);
			HashMap<String, Object> caseMap = null;
			// A scene that already has a case is copied, and a value is only written when it
			// already equals the existing one, so cases from the file are never overwritten by the
			// scene list.
			if(originLogic != null){
				caseMap = new HashMap<String, Object>(map.get(scene_id));
			}else {
				caseMap = new HashMap<String, Object>();
			}
			boolean step1 = false;
			boolean step2 = false;
			if(!TextUtils.isEmpty(pic_path)){
				step1 = true;
				if(originLogic != null){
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
			// Scenes with neither picture nor text leave the map alone; otherwise the rebuilt copy
			// replaces the case for that scene id.
			if( (!step1) && (!step2) )
				continue;
			
			map.put(scene_id, caseMap);
		}
	}
	



	/**
	 * Attaches a gesture detector on the UI thread to image widgets of the picker, selector,
	 * memorial-day or star-rating types; other types get no touch handling. Long-clickable is set
	 * so long presses reach the detector, and a touch is consumed only when the detector reports
	 * it handled.
	 */
	public void addImageWidgetOnTouchGesture(final String imageValueType, final String imagekeyname_str, 
			final ImageView imgiv) {

		if ("starrating".equals(imageValueType)) {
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

	/**
	 * Maps the text click types from the parsers to gesture actions: 1 and 3 edit text with the
	 * max length, 2 sets a date, 4 a location, 5 long text, 6 the hometown. Any other type,
	 * including 7 and -1, gets no listener.
	 */
	public void addTextWidgetTouchGesture(final int textclicktype,
			final ImageView imgiv, final String textvalue_str, final int maxlen, final String keyName) {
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

	/**
	 * Same decryption as decodeXmlFile, but an IOException, a runtime failure or a link error
	 * propagates to the caller; the whole stream is read into memory first.
	 */
	private InputStream drinkACupOfTea(InputStream is) throws IOException {
		byte[] buff = Util.InputStreamToBytes(is);
		ZebraLog.d("CameraSDK", "drinkACupOfTea, length:" + buff.length);
		buff = Tea.decryptUsingTea(buff, buff.length, Tea.key.getBytes());
		is = Util.BytesToInputStream(buff);
		return is;
	}



	/**
	 * JSON frame parser: "origin" and "size" give the portrait box, and "originLand" and
	 * "sizeLand" override the landscape one when present. Both portrait objects are needed, since
	 * the landscape values fall back to them. E.g. origin (10,20), size 100x50 and no land keys
	 * give [10,20,100,50] for both orientations before scaling.
	 */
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


		int[] resPort = new int[] { origin[0], origin[1], size[0], size[1] };
		int[] resLand = new int[4];
		// landscape values fall back to the portrait ones when absent
		resLand[0] = (originLand == null ? origin[0] : originLand[0]);
		resLand[1] = (originLand == null ? origin[1] : originLand[1]);
		resLand[2] = (sizeLand == null ? size[0] : sizeLand[0]);
		resLand[3] = (sizeLand == null ? size[1] : sizeLand[1]);

		float scale = (float) Camera_viewport_w / 320f;
		ele.mLandPos=WatermarkXMLUtils.ScalePosInfo(resLand,scale);
		ele.mPortPos=WatermarkXMLUtils.ScalePosInfo(resPort,scale);
		
	}

	/**
	 * Reads "a_x" before "x" and "a_y" before "y"; a missing value stays 0. Both parses share one
	 * try, so a bad x also leaves y at 0.
	 */
	public int[] parseOrigin(JSONObject originJson) {
		if (originJson == null) {
			return null;
		} else {
			String xStr = originJson.optString("a_x");
			if (TextUtils.isEmpty(xStr)) {
				xStr = originJson.optString("x");
			}

			String yStr = originJson.optString("a_y");
			if (TextUtils.isEmpty(yStr)) {
				yStr = originJson.optString("y");
			}

			int[] origin = new int[2];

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

	/**
	 * Same rules for width and height: the "a_" keys first, 0 when missing, and a bad width also
	 * leaves height at 0.
	 */
	public int[] parseSize(JSONObject sizeJson) {
		if (sizeJson == null) {
			return null;
		} else {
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

	/**
	 * JSON background: an empty name clears the path, and unlike the XML parser the landscape path
	 * does not fall back to the portrait one. Without a color object mBgColor keeps its current
	 * value.
	 */
	private void parseBackgroundElement(FrameElement ele,
			String folderpath, JSONObject rootJson) {
		String imageFile = rootJson.optString("filename");
		if (!TextUtils.isEmpty(imageFile)) {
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

			ele.mBgColor = RGBAString2Int(alpha_str, red_str, green_str,
					blue_str);
		}
	}

	/**
	 * JSON image parser: scene_id is the watermark's folder name. It registers title, type and
	 * default choice, builds the scene list or schedules the image download, then reads the frame
	 * and touch outset.
	 */
	private void parseImageElement(ImageElement element, JSONObject node,
			String scene_id, WaterMarkDomData data) {
		if (element == null) {
			return;
		}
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
		// optString never returns null, so every image gets a title, the fixed default when
		// "title" is missing.
		if (title != null) {
			if (title.equals("")) {
				WaterMarkDictionary.getInstance().setTitle(scene_id,
						scene_keyname, "场景选择");
			} else {
				WaterMarkDictionary.getInstance().setTitle(scene_id,
						scene_keyname, title);
			}
		}
		String text_type = node.optString("type");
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
		// A default scene is applied, and saved as the chosen scene, only when the dictionary has
		// no value yet, so an earlier user choice is kept.
		if (!TextUtils.isEmpty(defaultValue)) {
			Object result = WaterMarkDictionary.getInstance()
					.getSingleLogicData(temp[0]);
			ZebraLog.d("zebra", "currentValue = " + result);
			// 如果该场景已经有过选择，则以之前的选择为主，不受配置表的影响
			if (result == null) {
				WaterMarkDictionary.getInstance().updateLogicData(temp[0],
						defaultValue);
				DataManager.getInstance().saveChosenSceneId(temp[0],
						defaultValue);
			}
		}

		JSONArray m_scene_list = node
				.optJSONArray("datasource");
		if (m_scene_list != null) {
			ArrayList<WaterMarkSceneItem> list = new ArrayList<WaterMarkSceneItem>();
			// Each datasource entry becomes a scene item carrying picture, text, online URL, mask
			// and share topic; icons for the list are fetched on a worker thread.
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

			DataManager.getInstance().addMemWaterMarkScene(list);
			DataManager.getInstance().downloadIconInsubThread(list);
		} else {
			// Without a scene list, a file missing from the local store is downloaded from the
			// resource base URL plus mOnlineURL, saved under the text between the last '/' and the
			// last '.', e.g. ".../img/bg.png" saves as "bg".
			if (!TextUtils.isEmpty(element.mFilename)) {
				boolean exist = Util.isResExist(mActivity, scene_id,
						element.mFilename);
				if (!exist) {
					StringBuilder url = new StringBuilder();
					url.append(AddressUtil.WATERMARK_RESOURCE_URL_BASE)
							.append("/").append(element.mOnlineURL);
					if (url != null) {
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
			
			// Each side is scaled to the viewport only when present and numeric; a bad value is
			// logged and the side keeps its previous value.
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
	 * Links both ways, parent to child list and child to parent; a null child is ignored.
	 */
	private void addChildToRoot(FrameElement root, NodeElement child) {
		if (child != null) {
			root.AddChild(child);
			child.mParent = root;
		}
	}

	/**
	 * JSON text parser: records type flags on the watermark data, then the element's click type,
	 * wrapping limits, default and suggested texts, frame, font, colours, shadow, stroke, touch
	 * outset and placeholder image.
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
			// "speedString" is checked after "db", so a key containing both marks the watermark as
			// "speedString".
			if (element.mKeyname.indexOf("db") != -1) {
				data.mWatermarkType = "db";
			}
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
			// The click type comes from WatermarkUtils.getClickType; an element without a type
			// gets -1, which addTextWidgetTouchGesture ignores.
			element.mClickType = WatermarkUtils.getClickType(type);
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
		if (TextUtils.isEmpty(defaultText)) {
			defaultText = node.optString("defaulttext");
		}
		boolean showWaterMark = true;
		// Unlike the XML parser, PM2.5 text is hidden only when the stored value reads "-1".
		if ("PM2P5".equals(scene_keyname)
				|| "PM2P5Value".equals(scene_keyname)
				|| "pm2.5".equals(scene_keyname)) {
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
		// The default text becomes both the shown value and the first suggestion; an empty default
		// leaves both as "".
		if (!TextUtils.isEmpty(defaultText)) {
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
				// Array entries are added as given, empty ones included.
				String t = temp_texts.optString(i);
				temp_recomd.add(t);
			}
		}
		if (temp_recomd.size() != 0) {
			WaterMarkDictionary.getInstance().setRecomData(scene_id,
					scene_keyname, temp_recomd);
		}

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

		// "languageMaxlen" is kept separately from "maxlen"; a bad value is logged and ignored.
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
			// "a_size" takes precedence over "size", scaled by viewport width; "specialfont" and
			// "fontname" are stored as given.
			String a_size_str = font.optString("a_size"); // a_size优先于size
			if (TextUtils.isEmpty(a_size_str))
				a_size_str = font.optString("size");
			if (!TextUtils.isEmpty(a_size_str)) {
				try {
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

		// "shadowBlurEnable" takes precedence and also carries a blur radius; otherwise the older
		// "shadowcolor" object is read, and "shadowoffset" counts only when a shadowcolor is
		// present. Missing colours give 0 and missing offsets 0; offsets are not scaled.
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
				if (shadow_offset != null) {
					shadow_offset_x_str = shadow_offset
							.optString("x");
					shadow_offset_y_str = shadow_offset
							.optString("y");
				}
			}
		}
		int shadow_int_color = RGBAString2Int(shadow_color_alpha_str,
				shadow_color_red_str, shadow_color_green_str,
				shadow_color_blue_str);
		element.mTextShadowColor = shadow_int_color;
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
		// The stroke width is stored unscaled as a float, 0 when missing or invalid; the stroke
		// colour is set only when its colour object exists.
		if (stroke != null) {
			String stroke_str = stroke
					.optString("lineStrokeOffset");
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
		if (placeholderimage != null) {
			// The placeholder must be a JSON string; it is stored as given.
			String place = (String) placeholderimage;
			element.mPlaceHolderImage = place;
		}
	}

  /**
   * Key names used by the JSON layout and logic parsers below.
   */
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
   * JSON layout parser: "align" is read from the layout object, "frame" sets its position, and
   * every other key is an item holding a text or image child plus an optional relative child. Item
   * keys are sorted first, so a relative reference resolves only to an item whose key sorts
   * earlier, e.g. "time" can follow "date" but not the reverse.
   */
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
        while (iterator_list.hasNext()) {
            String key = (String) iterator_list.next();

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

                    // If an item holds both text and image, whichever child the iteration reaches
                    // last is kept.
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

                    if (childELement != null) {
                        childELement.mParent = element;//内层节点的父节点为当前layout节点
                        element.AddChild(childELement);
                        layoutNodeData.put(key, childELement);// 以二级节点的key名称记录内层节点

                        // 相对位置，比如时间节点的 x 值应该挟制于日期的节点
                        if (relativeNode != null) {
                            String relativeNodeKey = relativeNode.optString(RELATIVE_ITEM);
                            String relativeType = relativeNode.optString(RELATIVE_TYPE);
                            // An unknown or later key gives a null relative node, and the item is
                            // then positioned on its own.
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

    /**
     * "key" may be one string or an array of strings; each key is parsed against the same logic
     * object, so all keys share its case and default blocks.
     */
    private void parseLogic(JSONObject rootJson, WaterMarkDomData data)
  {
    ZebraLog.d("CameraSDK", "parseLogic in");
    if (data == null)
    {
      return;
    }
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

  /**
   * Builds the case map for one logic key: each case object is stored under its "value" string,
   * and the default object under "default". The result is added to the watermark data under the
   * key and the key is remembered for mergeLogicData.
   */
  private void parseLogicKey(String logicKey, JSONObject rootJson, WaterMarkDomData data)
  {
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
        caseValueHashmap.put(KEY_DEFAULT, caseKeyValueMap);
    }

    //最后把logic节点的解析信息存放在WaterMarkDomData中
    data.addLogicData(logicKey,caseValueHashmap);
  }

  /**
   * Fills one case map from a JSON case. Only object-valued children count. Their string entries
   * are stored under the child's name, with "keyname" renamed to the logic key, "keyvalue" renamed
   * to the logic key with the current VIP level as value, and "enumpicker" renamed to the entry's
   * name. A "frame" object entry becomes a FrameElement. Non-filename strings also set the scene
   * text for this case's value.
   */
  private void parseLogicNode(JSONObject rootJson, HashMap<String, Object> caseKeyValueMap, String logicKey, String sid, String scene_id)
  {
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
                    if (!KEY_FILENAME.equals(template_key))
                    {
                      DataManager.getInstance().updateSceneText(sid, scene_id, filenameString);
                    }
                    // The rename changes keyNode itself, so it carries over to the later entries
                    // of the same child.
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
                    if (FRAME_NODE.equals(template_key))
                    {
                        // The frame keeps the watermark id and is stored under the child's name,
                        // so a case can move that element.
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

  /**
   * Pager adapter whose pages are the watermark layouts. The count is the number of watermark
   * files, and getItemPosition returns POSITION_NONE (-2), so every notifyDataSetChanged destroys
   * and rebuilds the held pages. No state is saved or restored.
   */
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

    /**
     * Builds the page for a position. Nothing is returned while the camera is opening or when the
     * id is unknown. The camera handler gets message 10014 with arg1 -1 for each build. The
     * running time-clock case only builds and adds the view. Otherwise the update page, the
     * special wrapper and the promotion button are applied as needed. The view is detached from
     * any old parent before being added, since cached pages come back with their previous parent.
     */
    public Object instantiateItem(View container, int position)
    {
      View view = null;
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
      // Applies only while the camera timer runs with the time-clock watermark selected; both
      // branches below then build and add the page the same way.
      if (CameraActivity.mIsTimmerRunning && WatermarkDataManager.getInstance().GetWatermarkNowName().equals("timeClock")) {
        willRefreshTimeClock = true;
      }
      if (WatermarkShow.this.mCameraActivityHandler != null)
      {
        Message msg = WatermarkShow.this.mCameraActivityHandler.obtainMessage(10014);
        msg.arg1 = -1;
        msg.sendToTarget();
      }
      ZebraLog.i("zebra", "CameraActivity >>> CameraActivity GuidePageAdapter instantiateItem willRefreshTimeClock=" + willRefreshTimeClock);
      ZebraLog.i("CameraActivity", "CameraActivity GuidePageAdapter instantiateItem willRefreshTimeClock=" + willRefreshTimeClock);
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
        // The special watermark's page is wrapped in the tinted ad frame.
        if (sid.equals(DataManager.getInstance().getItemFromSpecialWatermarkInfo("special_watermark_sid"))) {
          ZebraLog.i("wjy", "wjy sid.equals(DataManager.getInstance().getItemFromSpecialWatermarkInfo(DataManager.SPECIAL_WATERMARK_SID)");
          view = GetSpecialWatermarkView(view);
        }
        if (view != null)
        {
          final WMsAdItem promotionAdItem = DataManager.getInstance().getPromotionAdItem();
          if ((promotionAdItem != null) && (!TextUtils.isEmpty(promotionAdItem.getWmId())) && (promotionAdItem.getWmId().equals(sid)))
          {
            String goButtonId = sid + "_go_button";

            // A cached page may still hold the button from an earlier build, so it is found by its
            // tag and removed before a new one is added.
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
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            // In landscape the button sits centred vertically at the right edge using the second
            // lock image; otherwise it sits centred horizontally at the top.
            if (WatermarkShow.this.mOrientationStatus == 90)
            {
              go.setImageResource(R.drawable.zebra_promotion_watermark_lock2);
              lp.addRule(15, -1);
              lp.addRule(11, -1);
              lp.rightMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.zebra_watermark_lock_right_margin);
            }
            else
            {
              go.setImageResource(R.drawable.zebra_promotion_watermark_lock);
              lp.addRule(14, -1);
              lp.addRule(10, -1);
              lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.zebra_watermark_lock_top_margin);
            }
            go.setLayoutParams(lp);
            go.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                // Reports event (5, 23) and opens the promotion's package URL; a failure to start
                // the activity is only logged.
                DataReport.getInstance().report(ReportInfo.create(5, 23));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(promotionAdItem.getPkgUrl()));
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
      return null;
    }

    public void startUpdate(View container) {}

    public void finishUpdate(View container) {}
  }

  /**
   * Keeps state in step with the pager: each scroll-state change sends 10020 to the activity
   * handler set by SetBaseViewAndHandler, scrolling sets mIsScroll, and selecting a page moves the
   * data manager's index and updates the counter.
   */
  class GuidePageChangeListener
    implements ZebraViewPager.OnPageChangeListener
  {
    GuidePageChangeListener() {}

    public void onPageScrollStateChanged(int arg0)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageScrollStateChanged arg0=" + arg0);
      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageScrollStateChanged arg0=" + arg0);
      

      WatermarkShow.this.mActivityHandler.sendEmptyMessage(10020);
    }

    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageScrolled arg0=" + arg0 + ";" + "arg1=" + arg1 + ";" + "arg2=" + arg2);

      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageScrolled arg0=" + arg0 + ";" + "arg1=" + arg1 + ";" + "arg2=" + arg2);

      WatermarkShow.this.mIsScroll = true;
    }

    public void onPageSelected(int arg0)
    {
      ZebraLog.d("WatermarkShow", "WatermarkShow GuidePageChangeListener onPageSelected arg0=" + arg0);
      ZebraLog.d("zebra", "WatermarkShow >>> WatermarkShow GuidePageChangeListener onPageSelected arg0=" + arg0);

      WatermarkShow.this.mIsScroll = false;
      // The data manager's index must move before the counter text is built, since
      // getDisplayFlipText reads it.
      WatermarkDataManager.getInstance().MoveTo(arg0);
      View view = WatermarkShow.this.mVPLayout.getChildAt(0);
      if ((view != null) && ((view instanceof RotatableTextView)))
      {
        RotatableTextView flipTextView = (RotatableTextView)WatermarkShow.this.mVPLayout.getChildAt(0);
        flipTextView.setText(WatermarkShow.this.getDisplayFlipText());
      }
      // The counter is faded in only on a real page change, or on the first selection after
      // InitFlipPoint set the previous index to -1.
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
        // The camera screen is told to hide or show its other controls: arg1 0 for the update
        // page, 1 for any other page.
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
      if ("guideUpdate".equals(WatermarkDataManager.getInstance().GetWatermarkNowName())) {
        DataReport.getInstance().report(ReportInfo.create(10, 48));
      }
      String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
      WMsAdItem promotionAdItem = DataManager.getInstance().getPromotionAdItem();
      // Selecting the promoted watermark reports event (10, 46), just as selecting the update page
      // reports (10, 48).
      if ((promotionAdItem != null) && (!TextUtils.isEmpty(promotionAdItem.getWmId())) && (promotionAdItem.getWmId().equals(sid))) {
        DataReport.getInstance().report(ReportInfo.create(10, 46));
      }
    }
  }

}
