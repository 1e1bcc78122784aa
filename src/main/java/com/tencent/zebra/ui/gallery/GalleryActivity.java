/*
 * Shows a pull-to-refresh grid of watermark templates, grouped by type under headers, built from
 * the type and item lists that DataManager holds. The activity registers mGalleryHandler with
 * DataManager, which reports list refreshes and zip or thumbnail downloads as messages. Those
 * messages either rebuild the adapter or update the one on-screen cell of an item, found through
 * the positions the adapter records with addItemPosition. An optional banner, taken from local ad
 * data, either links to an app or shows one template cell. A counter of running downloads keeps an
 * ongoing notification up, and the picked type and item ids go back through the result intent.
 */
package com.tencent.zebra.ui.gallery;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.zebra.foundation.widget.PullToRefreshBase;
import com.tencent.zebra.foundation.widget.PullToRefreshStickyHeaderGridView;
import com.tencent.zebra.foundation.widget.StickyGridHeadersBaseAdapterWrapper;
import com.tencent.zebra.foundation.widget.StickyGridHeadersGridView;
import com.tencent.zebra.foundation.widget.TitleBarView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.ui.gallery.adapter.GalleryAdapter;
import com.tencent.zebra.util.ADDownUtil;
import com.tencent.zebra.util.DateUtil;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.asyncLoadImage.ImageCache;
import com.tencent.zebra.util.asyncLoadImage.ImageLoader;
import com.tencent.zebra.util.data.database.MarkTypeItem;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.network.HttpResponseListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends ZebraBaseActivity implements View.OnClickListener {
	/**
	 * Intent extra naming one item sid; onCreate scrolls the grid to that item's cell once, 1000
	 * ms after setup.
	 */
	public final static String KEY_WATER_MARK_ITEM_ID = "key_water_mark_item_id";
	/**
	 * Intent extra with a list of sids; used only when no single sid is given, and the grid
	 * scrolls to the first item in list order whose sid is in it.
	 */
	public final static String KEY_NEW_WATER_MARK_SIDS = "key_new_water_mark_sids";
	/**
	 * Request code checked in onActivityResult: RESULT_OK marks the user as VIP and resumes the
	 * adapter's pending action, RESULT_CANCELED cancels it.
	 */
	public static final int REQCODE_TO_QZONEOPENVIPACTIVITY = 0;
	/**
	 * File name under getFilesDir() that the banner cover is downloaded to and then decoded from.
	 */
	private static final String BANNER_IMAGE_PATH = "banner_image";

	/**
	 * Values of the type argument of updateItem, each choosing how a cell's progress bar, download
	 * button and thumbnail change.
	 */
	private static final int TYPE_DOWNLOAD_THUMBNAIL = 0;
	private static final int TYPE_DOWNLOAD_SINGLE_ZIP_PROGRESS = 1;
	private static final int TYPE_DOWNLOAD_SINGLE_ZIP_FINISH = 2;
	private static final int TYPE_DOWNLOAD_SINGLE_ZIP_FAILED = 3;
	
	private static final String THUMBNAIL_CACHE_DIR = "thumbnail";

	/**
	 * Only the first ad whose position id equals this value feeds the banner; the mode values pick
	 * between opening an app link and showing a template cell.
	 */
	public static final int BANNER_POSITION_ID = 1;
	public static final int BANNER_MODE_PROMOTE_APP = 1;
	public static final int BANNER_MODE_PROMOTE_WATERMARK = 2;

	/**
	 * Static thumbnail size, set in onCreate and read by the adapter through getThumbnailWidth and
	 * getThumbnailHeight.
	 */
	private static int mWidth;
	private static int mHeight;
	/**
	 * One eighth of the maximum heap in kilobytes, for example 262144 KB gives 32768.
	 */
	private static int mCacheSize;

	private StickyGridHeadersGridView mGrid;
	private PullToRefreshStickyHeaderGridView mPullToRefreshGallery;
	/**
	 * Types in server order; mItemData flattens their items in that same order, each type's items
	 * sorted by updateData.
	 */
	private List<MarkTypeItem> mData;
	private List<WaterMarkItem> mItemData;
	/**
	 * Item sid mapped to the first data position the adapter reported for it; cleared whenever a
	 * refreshed list installs a new adapter.
	 */
	private Map<String, Integer> mItemPosition;
	/**
	 * Type id mapped to type name. The first name seen for a tid is kept, and entries stay across
	 * refreshes.
	 */
	private Map<String, String> mTypeData;

	private GalleryAdapter mAdapter;
	private ProgressBar mLoadingProgress;

	private static final String TAG = GalleryActivity.class.getSimpleName();
	private String mDefaultWaterMarkId = null;
	private ArrayList<String> mNewWaterMarkIds = null;
	private Context mContext;
	private ImageLoader mImageLoader;
	private TextView mFailedTips;
	private TitleBarView mTitle;

	/**
	 * Download counters changed only in operateLoadingCount and reset to zero by
	 * cancelNotification; mTotalCount only grows between resets.
	 */
	private Integer mTotalCount;
	private Integer mLoadingCount;
	/**
	 * Sent back as "Y" or "N" in the HAS_DOWNLOAD_ZIP extra when the activity ends without a
	 * chosen item.
	 */
	private boolean hasDownloadZip;

	/**
	 * Banner state filled in onCreate from the ad entry and read by createBanner once the cover
	 * image has been decoded.
	 */
	private boolean mBannerOn;
	private int mBannerMode;
	private Bitmap mBannerImage;
	private String mBannerAppUrl;
	private String mBannerItemId;
	private int mBannerImageWidth;
	private int mBannerImageHeight;
	private boolean mIsLastestStandaloneVersionInstalled;
	private View mBannerItemView;
	
	/**
	 * Notification ids passed to NotificationManager, one for downloads in progress and one for a
	 * shop refresh.
	 */
	private static final int NOTIFY_GALLERY_WATERMARK_CACHE_DOWNLOADING = 1000001;
	private static final int NOTIFY_GALLERY_WATERMARK_REFRESHING = 1000002;
	
	public GalleryActivity() {
	}

	public boolean hasDownloadZip() {
		return hasDownloadZip;
	}

	public void setHasDownloadZip(boolean hasDownloadZip) {
		this.hasDownloadZip = hasDownloadZip;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs only when Util.fixKilledBySystem returns false for this saved state;
		// otherwise onCreate does nothing after super.
		if(!Util.fixKilledBySystem(savedInstanceState,getThisActivity()))
		{
			mContext = getThisActivity();
	
			mDefaultWaterMarkId = getIntent().getStringExtra(KEY_WATER_MARK_ITEM_ID);
			mNewWaterMarkIds = getIntent().getStringArrayListExtra(KEY_NEW_WATER_MARK_SIDS);
			setContentView(R.layout.zebra_gallery);

			final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
			GalleryActivity.mCacheSize = memClass / 8;
			
			mLoadingProgress = (ProgressBar) findViewById(R.id.loading);
			
			mTotalCount = 0;
			mLoadingCount = 0;
			mItemPosition = new HashMap<String, Integer>();
			mTypeData = new HashMap<String, String>();
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// Two cells share a row: one horizontal gap and two outer margins are taken off the
			// screen width, then it is halved, and the height is width × 1.3333334. Example: 1080
			// px wide, 10 px gap and 20 px margin give 1030, so each cell is 515 × 687.
			int viewWidth = (int) (width - getResources().getDimension(R.dimen.zebra_gallery_item_horizontal_gap)
					- 2 * getResources().getDimension(R.dimen.zebra_gallery_item_margin));
			float ratio = 1.3333334f;
			mWidth = Math.round(viewWidth / 2.0f);
			mHeight = Math.round(mWidth * ratio);
	
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext, THUMBNAIL_CACHE_DIR);
			// The loader keeps 20 % of its memory budget for decoded thumbnails and stores files
			// in the "thumbnail" cache dir, decoding at the cell size.
			cacheParams.setMemCacheSizePercent(0.2f);
			if (mImageLoader == null) {
				mImageLoader = new ImageLoader(mContext, mWidth, mHeight);
				mImageLoader.addImageCache(null, cacheParams);
			}
			DataManager dataManager = DataManager.getInstance();
			// The handler is registered before any updateGalleryData call, so that refresh and
			// download results reach this activity; finish unregisters it.
			dataManager.setWatermarkShopHandler(mGalleryHandler);
	
			// Runs before the adapter is built because the adapter is handed mItemData, and it
			// leaves mItemData non-null even when no types are stored.
			updateData();
			mPullToRefreshGallery = (PullToRefreshStickyHeaderGridView) findViewById(R.id.gallery_list);
			mPullToRefreshGallery.setShowIndicator(false);
	
			mPullToRefreshGallery.getLoadingLayoutProxy().setLabelColor(mContext.getResources().getColor(android.R.color.black));
			mPullToRefreshGallery.getLoadingLayoutProxy().setRefreshingLabel("");
			mPullToRefreshGallery.getLoadingLayoutProxy().setReleaseLabel("");
			mPullToRefreshGallery.setPullLabel("");
			mPullToRefreshGallery.setLoadingDrawable(null);
			mPullToRefreshGallery.setShowViewWhileRefreshing(false);
	
			mGrid = mPullToRefreshGallery.getRefreshableView();
			mGrid.setHeadersSticky(false);
			mFailedTips = (TextView) findViewById(R.id.label);
			mTitle = (TitleBarView) findViewById(R.id.title_bar);
			mTitle.setLeftButtonOnClickListener(this);
			mTitle.getRightButton().setVisibility(View.GONE);
	
			mAdapter = new GalleryAdapter(this, mItemData, mImageLoader);
			mGrid.setAdapter(mAdapter);
			mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Image loading pauses while the grid flings and resumes in any other scroll
					// state, so decoding does not compete with a fast scroll.
					if (mImageLoader != null) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							mImageLoader.setPauseWork(true);
						} else {
							mImageLoader.setPauseWork(false);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					ZebraLog.d(TAG, "[onScroll] firstVisibleItem = " + firstVisibleItem + ", visibleItemCount = "
							+ visibleItemCount + ", totalItemCount = " + totalItemCount);
				}
			});
	
			mGrid.getAdapterWrapper().setChildrenMargin(mContext.getResources().getDimension(R.dimen.zebra_gallery_item_margin));
	
			mPullToRefreshGallery.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<StickyGridHeadersGridView>() {
				@Override
				public void onPullEvent(PullToRefreshBase<StickyGridHeadersGridView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
					// While the user pulls, the label shows the last refresh time, or nothing when
					// DataManager returns -1; a visible failure tip is hidden.
					if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
						long time = DataManager.getInstance().getLastUpdateWatermarkDataTime();
						String lastUpdateTimeStr = null;
						if( time != -1 )
						{
							String dateStr = DateUtil.getFormatDateString(mContext,new Date(time));
							lastUpdateTimeStr = mContext.getString(R.string.zebra_last_update_watermark_data_time,dateStr);
						}
						ZebraLog.d(TAG,"user pull gallery, lastUpdateTimeStr:"+lastUpdateTimeStr);
						mPullToRefreshGallery.getLoadingLayoutProxy()
								.setLastUpdatedLabel(lastUpdateTimeStr);
	
						if (mFailedTips.getVisibility() == View.VISIBLE) {
							mFailedTips.setVisibility(View.GONE);
						}
					}
				}
			});
			mPullToRefreshGallery.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>() {
				@Override
				public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
					// Without a network the refresh ends at once and the failure tip appears;
					// otherwise the result arrives later as message 10001 or 10022, and both call
					// onRefreshComplete.
					if( !Util.hasNetworkConnection(mContext) )
					{
						ZebraLog.d(TAG, "on refresh with no network");
						
						showFailed();
						
						mPullToRefreshGallery.onRefreshComplete();
						return;
					}
					
					long start = System.currentTimeMillis();
					
					// The refreshing notification and spinner shown here are removed by
					// onRefreshComplete below.
					checkNotification(GalleryActivity.NOTIFY_GALLERY_WATERMARK_REFRESHING, false);
					mLoadingProgress.setVisibility(View.VISIBLE);
					
					long end = System.currentTimeMillis();
					ZebraLog.d(TAG, "on refresh check notification cost:"+(end-start));
					
					DataManager.getInstance().updateGalleryData();
				}

				@Override
				public void onRefreshComplete(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
					checkNotification(GalleryActivity.NOTIFY_GALLERY_WATERMARK_REFRESHING, true);
					mLoadingProgress.setVisibility(View.GONE);
				}
			});
			
			// With no cached items, the grid is hidden behind the spinner and a refresh is
			// started; message 10001 shows the grid again and hides the spinner.
			if (mItemData.size() == 0) {
				ZebraLog.d(TAG, "gallery init with data size 0");
				
				if( !Util.hasNetworkConnection(mContext) )
				{
					ZebraLog.d(TAG,"gallery init with data size 0 and no network");
					
					showFailed();
				}
				else
				{
					ZebraLog.d(TAG,"gallery init with data size 0 and has network");
					
					mPullToRefreshGallery.setVisibility(View.GONE);
					mLoadingProgress.setVisibility(View.VISIBLE);
					
					DataManager.getInstance().updateGalleryData();
				}
			}
			
			WMsAdItem data = null;
			List<WMsAdItem> adList = DataManager.getInstance().getLocalAdData();
			for(WMsAdItem ad: adList)
			{
				if (BANNER_POSITION_ID == ad.getPositionId()) 
				{
					data = ad;
					break;
				}
			}
			
			// The banner is used only when the ad is switched on (onOff 1) and has a cover URL;
			// otherwise mBannerOn stays false.
			if(data != null && 1 == data.getOnOff() && !TextUtils.isEmpty(data.getCoverUrl())) 
			{
				ZebraLog.d(TAG, "adData good, downloading banner image");
				mBannerOn = true;
				mBannerMode = data.getMode();
				switch (mBannerMode) {
					case BANNER_MODE_PROMOTE_APP:
						ZebraLog.d(TAG, "banner mode: app");
						mBannerAppUrl = data.getPkgUrl();
						// In app mode the link is shown only while the installed standalone
						// version code is below the ad's package version.
						mIsLastestStandaloneVersionInstalled = QPUtil.getStandaloneAppVersionCode(getThisActivity()) >= data.getPkgVer();
						break;
					case BANNER_MODE_PROMOTE_WATERMARK:
						ZebraLog.d(TAG, "banner mode: watermark");
						mBannerItemId = data.getWmId();
						break;
				}
				
				// Only the two known modes download a cover, so createBanner runs only for them,
				// after the image decodes.
				if (BANNER_MODE_PROMOTE_APP == mBannerMode || BANNER_MODE_PROMOTE_WATERMARK == mBannerMode) 
				{
					try 
					{
						ADDownUtil down = new ADDownUtil(getThisActivity(),
								data.getCoverUrl(), BANNER_IMAGE_PATH, new HttpResponseListener() {
									@Override
									public void onGetResponseSucceed(String str) 
									{
										ZebraLog.d(TAG, "banner image download: success");
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = false;
										// The decode reads the file back from the files dir; on a
										// null bitmap no banner is made. createBanner changes
										// views, so it is posted with runOnUiThread.
										mBannerImage = BitmapFactory.decodeFile(getFilesDir()
												+ File.separator + BANNER_IMAGE_PATH, options);
										if (mBannerImage != null) {
											ZebraLog.d(TAG, "banner image good: creating banner now");
											mBannerImageWidth = options.outWidth;
											mBannerImageHeight = options.outHeight;
											getThisActivity().runOnUiThread(new Runnable() {
												public void run() {
													createBanner();
												}
											});
										}
									}
		
									// Download failures are only absorbed here, so no banner is
									// created for them.
									@Override
									public void onNoNetworkException(HttpUtil.NoNetworkException exception) {
									}
		
									@Override
									public void onGetResponseFailed(Exception exception) {
									}
		
									@Override
									public void onCloseReaderFailed(Exception exception) {
									}
								});
						down.download();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else
			{
				ZebraLog.d(TAG, "adData not good");
				mBannerOn = false;
			}
			
			ZebraLog.d(TAG,"gallery onResume default watermarkid:"+mDefaultWaterMarkId);
			
			if(mDefaultWaterMarkId != null)
			{
				// Items are matched against mItemData as it stands when the delay ends. The data
				// index goes through the header wrapper, which also counts header cells. Before
				// API 8 the grid jumps with setSelection, because smoothScrollToPosition only
				// exists from that level on.
				mGrid.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int index = -1;
						
						for(int i = 0;i < mItemData.size(); i++)
						{
							WaterMarkItem item = mItemData.get(i);
							if(item.getSid().equals(mDefaultWaterMarkId)) 
							{
								index = i;
								break;
							}
						}
						
						ZebraLog.d(TAG,"gallery onResume with default watermarkid:"+mDefaultWaterMarkId+"|item pos:"+index);
						
						if(index != -1)
						{
							int viewPos = ((StickyGridHeadersBaseAdapterWrapper)mGrid.getAdapter()).getGridPosByDataPos(index);
							
							ZebraLog.d(TAG,"gallery onResume with default watermarkid:"+mDefaultWaterMarkId+"|viewPos:"+viewPos);
							
							if (SdkUtils.version() < 8) {
								mGrid.setSelection(viewPos);
							} 
							else 
							{
								mGrid.smoothScrollToPosition(viewPos);
							}
							
							mDefaultWaterMarkId = null;
						}
					}
				}, 1000);
			}
			else if(mNewWaterMarkIds != null && mNewWaterMarkIds.size() > 0)
			{
				// Same delayed scroll as above, but to the first list item whose sid is among the
				// new ids.
				mGrid.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int index = -1;
						
						for(int i = 0;i < mItemData.size(); i++)
						{
							WaterMarkItem item = mItemData.get(i);
							if(mNewWaterMarkIds.contains(item.getSid()))
							{
								index = i;
								break;
							}
						}
						
						if(index != -1)
						{
							int viewPos = ((StickyGridHeadersBaseAdapterWrapper)mGrid.getAdapter()).getGridPosByDataPos(index);
							if (SdkUtils.version() < 8) {
								mGrid.setSelection(viewPos);
							} 
							else 
							{
								mGrid.smoothScrollToPosition(viewPos);
							}
							
							mDefaultWaterMarkId = null;
						}
					}
				}, 1000);
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pending image work is told to stop early and the cache is flushed; onResume lets tasks
		// run again.
		mImageLoader.setExitTasksEarly(true);
		mImageLoader.flushCache();
	}
	
	/**
	 * Builds the banner from mBannerImage. In app mode it fills and wires the banner image view.
	 * In watermark mode it asks the adapter for a fresh cell of the promoted item and stretches it
	 * to screen width. That cell is kept in mBannerItemView, so updateItem can also show download
	 * state on it.
	 */
	private void createBanner() {
		final FrameLayout bannerWrap = (FrameLayout) findViewById(R.id.banner);
		if (mBannerOn && mBannerImage != null) {
			DataReport.getInstance().report(ReportInfo.create(10, 47));
			if (BANNER_MODE_PROMOTE_APP == mBannerMode) {
				if(!mIsLastestStandaloneVersionInstalled && !TextUtils.isEmpty(mBannerAppUrl)) 
				{
					ZebraLog.d(TAG, "Showing Banner image");
					ImageView banner = (ImageView) bannerWrap
							.findViewById(R.id.banner_image);
					banner.setVisibility(View.VISIBLE);
					banner.setImageBitmap(mBannerImage);
					banner.setClickable(true);
					banner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DataReport.getInstance().report(ReportInfo.create(5, 22));
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(mBannerAppUrl));
							startActivity(i);
						}
					});
				}
			} else if(BANNER_MODE_PROMOTE_WATERMARK == mBannerMode) {
				if (!TextUtils.isEmpty(mBannerItemId)) 
				{
					int pos = -1;
					int n = 0;
					for(WaterMarkItem item: mItemData) 
					{
						if(item != null && item.getSid().equals(mBannerItemId)) 
						{
							pos = n;
							break;
						}
						n++;
					}
					if(pos >= 0) {
						// A new cell is made with no convertView and no parent, so it is separate
						// from the grid's cells.
						mBannerItemView = mAdapter.getView(pos, null, null);
						if(mBannerItemView != null) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							mBannerItemView.setLayoutParams(params);
							ImageView img = (ImageView) mBannerItemView.findViewById(R.id.gallery_item_thumbnail);
							ViewGroup.LayoutParams imgParams = img.getLayoutParams();
							// The cell's image is as wide as the screen, and its height keeps the
							// cover's aspect in integer math. Example: a 640 × 200 cover on a 1080
							// px screen gives 200 × 1080 / 640 = 337.
							if(mBannerImageWidth > 0 && mBannerImageHeight > 0)
							{
								DisplayMetrics dm = getResources().getDisplayMetrics();
								int wmImageWidth = dm.widthPixels;
								int wmImageHeight = mBannerImageHeight * wmImageWidth / mBannerImageWidth;
								imgParams.width = wmImageWidth;
								imgParams.height = wmImageHeight;
							} 
							else 
							{
								imgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
								imgParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							}
							img.setLayoutParams(imgParams);
							img.setPadding(0, 0, 0, 0);
							img.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
							img.setImageBitmap(mBannerImage);
							img.setBackgroundResource(0);
							FrameLayout container = (FrameLayout) mBannerItemView.findViewById(R.id.gallery_item_container);
							android.view.ViewGroup.LayoutParams contParams = container.getLayoutParams();
							contParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
							contParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							container.setLayoutParams(contParams);
							bannerWrap.addView(mBannerItemView);
						}
					}
				}
			}
		}
		// Visibility follows mBannerOn alone, including the cases above where nothing was added or
		// filled.
		bannerWrap.setVisibility(mBannerOn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the failure tip and also makes the grid visible again, so the user can pull to retry.
	 */
	private void showFailed() {
		if( mFailedTips.getVisibility() != View.VISIBLE )
		{
			mFailedTips.setVisibility(View.VISIBLE);
		}
		
		if( mPullToRefreshGallery.getVisibility() != View.VISIBLE )
		{
			mPullToRefreshGallery.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageLoader.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		ZebraLog.v(TAG, "GalleryActivity onDestroy");
		
		// Removes both notifications and zeroes the download counters before the loader reference
		// is dropped.
		cancelNotification(getThisActivity());

		destroyLoader();
		super.onDestroy();
	}

	/**
	 * Rebuilds mItemData as a new list: for each type in order, that type's available items are
	 * sorted and appended. The new list is not the one held by an existing adapter, which is why
	 * message 10001 builds a new adapter after calling this. When no types are stored, the old
	 * list is kept or an empty one is made.
	 */
	private void updateData() {
		DataManager dataManager = DataManager.getInstance();
		mData = dataManager.getRemoteMarkTypes();
		if(mData != null)
		{
			ZebraLog.d(TAG,"updateData type size:"+mData.size());
			
			mItemData = new ArrayList<WaterMarkItem>();
			for (MarkTypeItem data : mData) {
				if (!mTypeData.containsKey(data.getTid())) {
					mTypeData.put(data.getTid(), data.getTName());
				}
				List<WaterMarkItem> items = dataManager.getAllAvailableRemoteWaterMarkItems(data.getTid());
				if (items != null && items.size() > 0) {
					List<WaterMarkItem> itemsSorted = new ArrayList<WaterMarkItem>(items);
					final boolean isCurUserVip = DataManager.getInstance().isCurUserVip();
					// VIP-only items sort first for a VIP user and last for others. Among equal
					// VIP status, a higher svr_index comes first, for example 5 before 3, and
					// equal indexes sort by sid ascending. A null item or null sid compares as
					// equal.
					Collections.sort(itemsSorted, new Comparator<WaterMarkItem>() {
						public int compare(WaterMarkItem one, WaterMarkItem another) {
							int ret = -1;
							if (one != null && another != null) {
								if (one.isForVipOnly() && !another.isForVipOnly()) {
									ret = isCurUserVip ? -1 : 1;
								} else if (!one.isForVipOnly() && another.isForVipOnly()) {
									ret = isCurUserVip ? 1 : -1;
								} else if (one.getSid() != null && another.getSid() != null) {
									if (one.svr_index < another.svr_index) {
										ret = 1;
									} else if (one.svr_index == another.svr_index) {
										ret = one.getSid().compareTo(another.getSid());
									}
								} else {
									ret = 0;
								}
							} else {
								ret = 0;
							}
							return ret;
						}
					});
					mItemData.addAll(itemsSorted);
				}
			}
			
			// Report failures are caught so a reporting error cannot stop the list build.
			try {
				ReportInfo info = ReportInfo.create(10, 38);
				info.setRet(0);
				DataReport.getInstance().report(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ZebraLog.d(TAG,"updateDate item size:"+mItemData.size());
		}
		else
		{
			ZebraLog.d(TAG,"updateData with remoteMarkTypes null");
			if (mItemData == null) {
				mItemData = new ArrayList<WaterMarkItem>();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZebraLog.d("GalleryActivity", "GalleryActivity onActivityResult requestCode=" + requestCode + ";resultCode="
				+ resultCode);

		// Result codes other than OK and CANCELED, and other request codes, only log.
		switch (requestCode) {
			case REQCODE_TO_QZONEOPENVIPACTIVITY:
				switch (resultCode) {
					case Activity.RESULT_OK:
						DataManager.getInstance().updateUserVipInfo();
						DataManager.getInstance().setUserVip(true);
						if (mAdapter != null) {
							mAdapter.resumePendingAction();
						}
						break;
					case Activity.RESULT_CANCELED:
						if (mAdapter != null) {
							mAdapter.cancelPendingAction();
						}
						break;
				}
				break;
		}
	}

	/**
	 * The first position recorded for a sid wins, and later calls for the same sid are ignored,
	 * until a refreshed list installs a new adapter and the positions are recorded anew.
	 */
	public void addItemPosition(String sid, int position) {
		// The first position recorded for a sid is the one getItemView uses.
		ZebraLog.d(TAG,"addThumbnailToCache with itemId:"+sid+"|pos:"+position);
		
		if(!mItemPosition.containsKey(sid)) 
		{
			mItemPosition.put(sid, position);
		}
	}

	/**
	 * Sets a cell's download state: progress shows the bar at percent and disables the thumbnail.
	 * Finish hides bar and button and sets the VIP overlay, or removes the overlay. Failure brings
	 * the download button back. A thumbnail event changes nothing here.
	 */
	private void updateItemView(WaterMarkItem item, View view, int type, int percent) {
		ImageButton downloadBtn = (ImageButton) view.findViewById(R.id.gallery_item_download_btn);
		ProgressBar downloadProgress = (ProgressBar) view.findViewById(R.id.gallery_item_progress);
		FrameLayout container = (FrameLayout) view.findViewById(R.id.gallery_item_container);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.gallery_item_thumbnail);
		switch (type) {
			case TYPE_DOWNLOAD_THUMBNAIL:
				ZebraLog.v(TAG, "update item, got msg down thumbr");
				break;
			case TYPE_DOWNLOAD_SINGLE_ZIP_PROGRESS:
				if(downloadProgress.getVisibility() != View.VISIBLE)
				{
					downloadProgress.setVisibility(View.VISIBLE);
				}
				downloadProgress.setProgress(percent);
				downloadBtn.setVisibility(View.GONE);
				thumbnail.setEnabled(false);
				break;
			case TYPE_DOWNLOAD_SINGLE_ZIP_FINISH:
				downloadProgress.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.GONE);
				thumbnail.setEnabled(true);
				container.setForeground(item.isForVipOnly() ? mContext.getResources().getDrawable(R.drawable.zebra_vip_only) : null);
				break;
			case TYPE_DOWNLOAD_SINGLE_ZIP_FAILED:
				downloadProgress.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
				thumbnail.setEnabled(true);
				break;
		}
	}

	/**
	 * Updates the grid cell when it is on screen and the banner copy when the item is the
	 * banner's. Thumbnail events are not sent to the banner copy, which shows the cover image.
	 */
	public void updateItem(WaterMarkItem item, int type, int percent) {
		View view = getItemView(item);
		if (view != null) {
			updateItemView(item, view, type, percent);
		}
		
		if(isItemInBanner(item) && mBannerItemView != null && type != TYPE_DOWNLOAD_THUMBNAIL) {
			updateItemView(item, mBannerItemView, type, percent);
		}
	}
	
	public boolean isItemInBanner(WaterMarkItem item) {
		return (item != null && item.getSid().equals(mBannerItemId));
	}
	
	/**
	 * Finds the on-screen cell for an item: sid to recorded data position, then to grid position
	 * through the header wrapper, then to child index. Example: first visible 6 and grid position
	 * 9 give child 3. Returns null for a null item, an unrecorded sid, or a cell outside the
	 * visible range.
	 */
	public View getItemView(WaterMarkItem item) {
		View view = null;
		
		int firstVisiblePos = mGrid.getFirstVisiblePosition();
		int lastVisiblePos = mGrid.getLastVisiblePosition();
		
		ZebraLog.d(TAG,"getItemView, firstVisiblePos:"+firstVisiblePos+"|lastVisiblePos:"+lastVisiblePos);
		if (item == null) {
			ZebraLog.d(TAG, "getItemView, got item null");
		} 
		else 
		{
			Integer itemPos = mItemPosition.get(item.getSid());
			
			ZebraLog.d(TAG, "getItemView, itemPos:" + itemPos);
			
			if (itemPos != null) 
			{
				int viewPos = ((StickyGridHeadersBaseAdapterWrapper)mGrid.getAdapter()).getGridPosByDataPos(itemPos);
				
				ZebraLog.d(TAG, "getItemView, viewPos:" + viewPos);
				
				if (viewPos != -1) 
				{
					ZebraLog.v(TAG, 
							"firstVisiblePos:" + firstVisiblePos 
							+"|childCount:"+mGrid.getChildCount()
							+"|last visible:"+mGrid.getLastVisiblePosition() 
							+ "|viewPos:" + viewPos
							+ "|itemPos:" + itemPos );
					
					if (viewPos >= firstVisiblePos && viewPos <=  lastVisiblePos) 
					{
						view = mGrid.getChildAt(viewPos - firstVisiblePos);
					}
				}
			}
		}
		return view;
	}
	
	public View getBannerItemView() {
		return mBannerItemView;
	}

	@Override
	public void onClick(View v) {
		if (v == mTitle.getLeftButton()) {
			endActivity();
		}
	}

	private void endActivity() {
		endActivity("", "");
	}
	
	/**
	 * If either id is empty, ends with RESULT_CANCELED and the zip flag; otherwise ends with
	 * RESULT_OK carrying typeId and itemId. Both reuse the launching intent as the result.
	 */
	public void endActivity(String typeId, String itemId) 
	{
		if( TextUtils.isEmpty(typeId) || TextUtils.isEmpty(itemId) )
		{
			ZebraLog.d(TAG,"gallery end, with downzip flag:"+hasDownloadZip);
			
			Intent intent = getIntent();
			intent.putExtra("HAS_DOWNLOAD_ZIP", hasDownloadZip ? "Y" : "N");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		else
		{
			ZebraLog.d(TAG,"gallery end, with typeId:"+typeId+"|itemId:"+itemId);
			
			Intent intent = getIntent();
			intent.putExtra("typeId", typeId);
			intent.putExtra("itemId", itemId);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public int getThumbnailWidth() {
		return mWidth;
	}

	public int getThumbnailHeight() {
		return mHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the cancel result through endActivity before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows, or with remove cancels, the status-bar notification of a shop refresh or of template
	 * downloads in progress; the key is its id.
	 */
	private void checkNotification(int key, boolean remove) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (remove) {
			manager.cancel(key);
			return;
		}
		Notification.Builder builder = new Notification.Builder(getThisActivity());
		// From API 26 a notification needs a channel; the channel is created again on each call
		// with TAG as its id and name at low importance.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(TAG);
		}
		builder.setSmallIcon(R.drawable.zebra_btn_icon_downloading).setOngoing(true)
				.setContentTitle(getString(key == NOTIFY_GALLERY_WATERMARK_REFRESHING
						? R.string.zebra_notify_gallery_refreshing : R.string.zebra_notify_downloading_wm))
				.setContentText(getString(R.string.zebra_notify_downloading_wm_tip));
		manager.notify(key, builder.build());
	}

	
	 /**
	  * Counts zip and thumbnail downloads running: each start adds one, and each completion
	  * message 10003 takes one. Above zero the download notification stays up; at zero or below
	  * both notifications are removed and both counters reset. Example: two starts give 2, a
	  * completion gives 1, and the next gives 0, which cancels the notification. Returns the count
	  * after this change.
	  */
	 public int operateLoadingCount(Context ctx,boolean increase) 
	 {
		synchronized (mLoadingCount) {
			ZebraLog.v(TAG, "operateLoadingCount mLoadingCount before:" + mLoadingCount);
			if (increase) {
				mLoadingCount++;
				mTotalCount++;
			} else {
				mLoadingCount--;
			}
			ZebraLog.v(TAG, "operateLoadingCount mLoadingCount after:" + mLoadingCount);
		}
		
		if(mLoadingCount > 0){
			ZebraLog.v(TAG, "operateLoadingCount notifying...");
			checkNotification(GalleryActivity.NOTIFY_GALLERY_WATERMARK_CACHE_DOWNLOADING, false);
		} else {
			ZebraLog.v(TAG, "operateLoadingCount cancel notify...");
			cancelNotification(ctx);
		}
		
		return mLoadingCount;
	}

	private void cancelNotification(Context ctx) {
		checkNotification(GalleryActivity.NOTIFY_GALLERY_WATERMARK_REFRESHING, true);
		checkNotification(GalleryActivity.NOTIFY_GALLERY_WATERMARK_CACHE_DOWNLOADING, true);
		mTotalCount = 0;
		mLoadingCount = 0;
	}

	/**
	 * Returns null for a type id not seen by updateData.
	 */
	public String getTypeNameById(String typeId) {
		return mTypeData.get(typeId);
	}

	// Message codes: 10001 list loaded, 10002 zip progress, 10003 download finished, 10022 list busy.
	// Status codes: 10016 failed, 10017 succeeded, 10018 sdcard full.
	public Handler mGalleryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the result or kind, arg2 the status or percent, depending on msg.what.
			final int type = msg.arg1;
			final int status = msg.arg2;
			ZebraLog.v(TAG, "mGalleryHandler got msg:" + msg.what + "|status:" + status +"|type:"+type);
			switch (msg.what) {
				case 10001:
					ZebraLog.v(TAG, "got MSG_GET_WATERMARKLIST_FROM_SERVER_FINISH, ret:" + msg.arg1);
					
					int ret = msg.arg1;
					// On success the list is rebuilt and a new adapter installed; positions are
					// cleared because the old adapter's recorded positions no longer apply, and
					// the margin is set again on the new wrapper.
					if( ret == 10017 )
					{
						updateData();
						mAdapter = new GalleryAdapter(GalleryActivity.this, mItemData, mImageLoader);
						mItemPosition.clear();
						mGrid.setAdapter(mAdapter);
						mGrid.getAdapterWrapper().setChildrenMargin(mContext.getResources().getDimension(R.dimen.zebra_gallery_item_margin));
					}
					else if(ret == 10016)
					{
						try {
							ReportInfo info = ReportInfo.create(10, 38);
							info.setRet(5);
							DataReport.getInstance().report(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Every result ends the refresh, shows the grid, hides the spinner, and shows
					// the failure tip only when the list is empty.
					mPullToRefreshGallery.onRefreshComplete();
					
					if(mPullToRefreshGallery.getVisibility() != View.VISIBLE)
					{
						mPullToRefreshGallery.setVisibility(View.VISIBLE);
					}
					
					if(View.GONE != mLoadingProgress.getVisibility())
					{
						mLoadingProgress.setVisibility(View.GONE);
					}
					
					if(mItemData.size() == 0)
					{
						mFailedTips.setVisibility(View.VISIBLE);
					}
					else
					{
						mFailedTips.setVisibility(View.GONE);
					}
					
					break;
				case 10002:
					switch(type)
					{
						// Only kind 0, a zip download, carries progress; its percent comes from
						// arg2.
						case 0:
							WaterMarkItem progressItem = (WaterMarkItem)msg.obj;
							ZebraLog.d(TAG,"got MSG_DOWNLOAD_SINGLE_ZIP_PROGRESS WaterMarkItem tid="+progressItem.getTid()+";sid="+progressItem.getSid());
							
							int percent = msg.arg2;
							ZebraLog.d(TAG,"got MSG_DOWNLOAD_SINGLE_ZIP_PROGRESS WaterMarkItem percent="+percent);
							
							updateItem(progressItem,TYPE_DOWNLOAD_SINGLE_ZIP_PROGRESS,percent);
							break;
						default:
							break;
					}
					break;
				case 10003:
					WaterMarkItem item = (WaterMarkItem)msg.obj;
					
					// Kind 0 is a template zip and kind 1 a thumbnail. In both, the loading count
					// drops by one whatever the status, even one not listed.
					switch(type)
					{
						// watermark zip
						case 0:
							switch (status)
							{
								case 10016:
									ZebraLog.d(TAG,"down zip got failed msg");
									
									Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_download_failed), Toast.LENGTH_SHORT).show();
									updateItem(item, TYPE_DOWNLOAD_SINGLE_ZIP_FAILED, -1);
									break;
								case 10017:
									
									ZebraLog.d(TAG,"got MSG_DOWNLOAD_SINGLE_ZIP_FINISH WaterMarkItem tid="+item.getTid()+";sid="+item.getSid());
									
									updateItem(item, TYPE_DOWNLOAD_SINGLE_ZIP_FINISH, 100);
		
									Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_download_succeed), Toast.LENGTH_SHORT).show();
									break;
								case 10018:
									ZebraLog.d(TAG,"down zip got sdcard full msg");
									
									Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_download_sdcard_full), Toast.LENGTH_SHORT).show();
									updateItem(item, TYPE_DOWNLOAD_SINGLE_ZIP_FAILED, -1);
									break;
							}
							operateLoadingCount(mContext, false);
							break;
						// thumbnail
						case 1:
							switch (status)
							{
								case 10016:
									ZebraLog.d(TAG,"down thumb got failed msg");
									
									Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_download_thumbr_failed), Toast.LENGTH_SHORT).show();
									break;
								case 10017:
									ZebraLog.d(TAG,"got MSG_DOWN_THUMBNAIL, obj:"+msg.obj);
									updateItem((WaterMarkItem)msg.obj, TYPE_DOWNLOAD_THUMBNAIL, -1);
									break;
								case 10018:
									ZebraLog.d(TAG,"down thumb got sdcard full msg");
									
									Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_download_sdcard_full), Toast.LENGTH_SHORT).show();
									break;
							}
							operateLoadingCount(mContext,false);
							break;
					}
					
					break;
				case 10022:
					ZebraLog.d(TAG,"refresh got watermark list locked, is any process running?");
					
					// Only the pull animation is stopped; the list and spinner are left as they
					// are.
					mPullToRefreshGallery.onRefreshComplete();
					
					break;
			}
		}
		
	};

	@Override
	public void finish()
	{
		try
		{
			// Unregistering the handler stops DataManager from posting to this finishing activity.
			// Cache cleanup errors are caught so finish still proceeds and the slide-out animation
			// is set.
			DataManager.getInstance().setWatermarkShopHandler(null);
	
			if(mImageLoader != null) {
				mImageLoader.clearCache();
				mImageLoader.closeCache();
			}
			System.gc();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.finish();

		overridePendingTransition(R.anim.zebra_left_in, R.anim.zebra_right_out);
	}

	private void destroyLoader()
	{
		// Drops the loader reference after finish has closed its cache.
		if(mImageLoader != null) {
			mImageLoader = null;
		}
	}

	class Holder {
		Bitmap bitmap;
	}
}
