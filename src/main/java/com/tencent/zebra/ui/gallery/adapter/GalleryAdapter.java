/*
 * Binds a list of watermark items to a sticky-header grid and turns taps on them into download,
 * apply or delete actions. getView reuses cached row views, overlays "New" and VIP masks,
 * schedules a one-time clearing of each item's New flag, and shows either a download button, a
 * progress bar or nothing, depending on whether the item has a local resource path and on
 * DataManager's download status. A tap is throttled, then checked in turn for app version, network
 * and VIP rights. It then starts a background zip download, ends the gallery with the chosen item,
 * or records a pending action that resumePendingAction can replay later. A long press on a
 * downloaded item offers deletion, and headers group items by their type name.
 */
package com.tencent.zebra.ui.gallery.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syteria.global.QzoneIntent;
import com.tencent.zebra.foundation.widget.ActionSheetDialog;
import com.tencent.zebra.foundation.widget.StickyGridHeadersSimpleAdapter;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.gallery.GalleryActivity;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.asyncLoadImage.ImageLoader;
import com.tencent.zebra.util.data.database.WaterMarkItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;

import java.util.List;

/**
 * One class serves both as the grid's view click listener and as the update dialog's button
 * listener, so onClick is overloaded: onClick(View) handles grid taps and onClick(DialogInterface,
 * int) handles dialog buttons.
 */
public class GalleryAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter, View.OnClickListener, View.OnLongClickListener,
        DialogInterface.OnClickListener {
    /**
     * item点击后的待处理动作：去下载
     */
    private static final int PENDING_ACTION_DOWNLOAD = 1;

    /**
     * item点击后的待处理动作：结束相册并使用所选水印
     */
    private static final int PENDING_ACTION_APPLY = 2;

    private static final String TAG = GalleryAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference and replaced only through setData, which also resets the New-flag cache.
     */
    private List<WaterMarkItem> mData;
    private GalleryActivity mGalleryActivity;
    private ImageLoader mImageLoader;

    /**
     * Milliseconds a New item stays marked after it is first bound, before its flag is cleared.
     */
    private static final int UPDATE_DELAY = 700;

    // 待处理动作：点击因VIP检查被打断时，先记录被点击的item，之后由 resumePendingAction 继续上次的点击事件。
    private boolean mHasPendingAction = false;

    // 待处理动作的对象数据
    private DataHolder mPendingActionDataHolder;

    // 待处理动作的类型
    private int mPendingActionType;

    // 避免重复在相册里清除“New”标
    private LruCache<Integer, Boolean> mNewItemSettedCache;

    // 当前用户是否是Vip的模拟值
    private boolean mIsCurrentUserVipMockup = false;

    /**
     * data must be non-null, because setData calls size() on it right away. The image loader is
     * optional, and getView skips thumbnail loading when it is null.
     */
    public GalleryAdapter(GalleryActivity activity, List<WaterMarkItem> data, ImageLoader imageLoader) {
        this.mContext = activity.getThisActivity();
        mGalleryActivity = activity;
        mInflater = LayoutInflater.from(mContext);
        setData(data);
        mImageLoader = imageLoader;
    }

    public void setData(List<WaterMarkItem> data) {
        mData = data;

        // cache里的条目数取item总数；无数据时最少为10
        int size = 10;
        // Capacity follows the item count, so every position fits without eviction. For example,
        // 25 items give 25 entries, and an empty list gives 10.
        if (mData.size() > 0) {
            size = mData.size();
        }

        // A fresh cache forgets which positions already scheduled New clearing, so after setData
        // each still-New item can schedule it once more.
        mNewItemSettedCache = new LruCache<Integer, Boolean>(size);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null, so the grid shows nothing instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        if (mData == null)
            return null;

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DataHolder dataHolder;
        final WaterMarkItem item = (WaterMarkItem) mData.get(position);
        // Runs on every bind, keeping the activity's sid-to-position record current as rows are
        // recycled.
        mGalleryActivity.addItemPosition(item.getSid(), position);
        if (convertView == null) {
            holder = new ViewHolder();
            dataHolder = new DataHolder();

            convertView = mInflater.inflate(R.layout.zebra_gallery_item, null);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.gallery_item_thumbnail);
            holder.mask = (FrameLayout) convertView.findViewById(R.id.gallery_item_container);
            holder.button = (ImageButton) convertView.findViewById(R.id.gallery_item_download_btn);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.gallery_item_progress);

            // 设置缩略图尺寸
            ViewGroup.LayoutParams maskLp = holder.mask.getLayoutParams();
            // Cell size comes from the activity, so every thumbnail cell gets the same dimensions
            // whatever the layout file says.
            maskLp.height = mGalleryActivity.getThumbnailHeight();
            maskLp.width = mGalleryActivity.getThumbnailWidth();
            holder.mask.setLayoutParams(maskLp);

            dataHolder.viewHolder = holder;
            // The ViewHolder is kept as the row's tag and the DataHolder as the thumbnail's tag,
            // which is how a recycled row gets both back.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The recycled DataHolder object is reused and only its item is overwritten below, so
            // any reference held elsewhere sees whichever item was bound most recently.
            dataHolder = (DataHolder) holder.thumbnail.getTag();
        }

        dataHolder.item = item;
        holder.thumbnail.setTag(dataHolder);
        // The thumbnail and the button share one DataHolder, so onClick treats a tap on either the
        // same way.
        holder.button.setTag(dataHolder);

        holder.thumbnail.setOnClickListener(this);
        holder.thumbnail.setLongClickable(true);
        holder.thumbnail.setOnLongClickListener(this);
        holder.button.setOnClickListener(this);

        holder.thumbnail.setImageResource(R.drawable.zebra_watermark_template); // 避免复用到上次显示的图片。保证图片懒加载期间总显示默认图片。
        // A New item gets a combined New+VIP mask when it is VIP-only, otherwise the plain New
        // mask.
        if (item.isNewItem()) {
            Resources res = mContext.getResources();
            holder.mask.setForeground(res.getDrawable(item.isForVipOnly() ? R.drawable.zebra_new_and_vip_only
                    : R.drawable.zebra_new_mask));

            // getView 会被多次调用；每个位置只安排一次延时任务，延时后清除“New”标志并更新数据。
            if (null == mNewItemSettedCache.get(position)) {
                // The position is marked before posting, so later rebinds of the same position
                // skip scheduling another task.
                mNewItemSettedCache.put(position, true);

                // The runnable captures the item, not the row view. After the delay only the
                // in-memory flag changes, and the mask updates the next time the row is bound.
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the UI thread, and the database update runs on a
                        // separate thread so disk work stays off the UI thread.
                        item.setNewItem(false);

                        // 刷新指定新MarkItem里的“New”标志
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ZebraLog.d(TAG, "getView call dataManager to updateWaterMarkNewItem, sid:"
                                        + item.getSid() + "|tid:" + item.getTid());
                                DataManager.getInstance().updateWaterMarkNewItem(item.getSid(), item.getTid());
                            }
                        }).start();
                    }
                }, UPDATE_DELAY);
            }
        } else {
            // A null foreground is needed here so a recycled row does not keep the mask of the
            // item it showed before.
            holder.mask.setForeground(item.isForVipOnly() ? mContext.getResources().getDrawable(
                    R.drawable.zebra_vip_only)
                    : null);
        }

        boolean isDownloading = false;
        // An empty resource path means the zip has not been downloaded yet. DataManager's status
        // then decides between the progress view and the download button.
        if (TextUtils.isEmpty(item.getResPath())) {
            final DataManager.WatermarkDownloadStatus downloadStatus = DataManager.getInstance()
                    .getWatermarkDownloadStatus(item.getSid());
            if (downloadStatus != null) {
                if (downloadStatus.isDownloading()) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.setProgress(downloadStatus.getDownloadingProgress());

                    holder.button.setVisibility(View.GONE);
                    // A disabled thumbnail ignores taps, so a second download cannot start while
                    // one is in progress.
                    holder.thumbnail.setEnabled(false);

                    isDownloading = true;
                }
            }

            // Covers both a missing status and a status that is not downloading, so the row resets
            // to the download button.
            if (!isDownloading) {
                holder.progress.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                holder.thumbnail.setEnabled(true);
            }
        } else {
            holder.progress.setVisibility(View.GONE);
            // A downloaded item hides its button with INVISIBLE rather than GONE, which keeps the
            // button's space in the cell layout.
            holder.button.setVisibility(View.INVISIBLE);
            holder.thumbnail.setEnabled(true);
        }

        // 异步加载缩略图
        if (mImageLoader != null) {
            // The placeholder set above stays until the loader replaces it.
            mImageLoader.loadImage(item.getThumbUrl(), holder.thumbnail);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        WaterMarkItem item = mData.get(position);
        String typeId = mGalleryActivity.getTypeNameById(item.getTid());

        long headerId = 0;
        // The header id is the sum of the type name's char codes. For example, "ab" gives 97 + 98
        // = 195. Items whose type names match get the same id and so share one header.
        for (int i = 0; i < typeId.length(); i++) {
            headerId += typeId.charAt(i);
        }

        ZebraLog.d(TAG, "getHeaderId typeId:" + typeId + "|headerId:" + headerId);
        return headerId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ZebraLog.v(TAG, "getHeaderView, position:" + position);

        HeaderViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, as getView does, and the header's holder is kept in the
            // view's tag for reuse.
            convertView = mInflater.inflate(R.layout.zebra_gallery_section_header, null);
            holder = new HeaderViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.label);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // 第一组的头部不显示分割线。
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // 设置分组标题
        WaterMarkItem item = mData.get(position);
        // The title uses the same type-name lookup that getHeaderId sums, so the label matches the
        // grouping.
        holder.header.setText(mGalleryActivity.getTypeNameById(item.getTid()));

        return convertView;
    }

    /**
     * Caches the header label and divider so recycled header views skip repeated findViewById
     * calls.
     */
    class HeaderViewHolder {
        TextView header;
        View divider;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ZebraLog.d(TAG, "user click positive, update app");
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                ZebraLog.d(TAG, "user click negative, dismiss dialog");
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Works for either the thumbnail or the button, because getView tags both with the same
        // DataHolder.
        final DataHolder holder = (DataHolder) v.getTag();

        // 防止意外的重复点击
        if (holder.viewHolder.isLastClickStillInProcessing == true) {
            return;
        }

        // 进行节流操作
        holder.viewHolder.isLastClickStillInProcessing = true;
        // The guard is lifted 500 ms later. The tag is read again at that time, so the flag is
        // cleared on whichever holder the view carries then.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                final DataHolder holder = (DataHolder) v.getTag();
                holder.viewHolder.isLastClickStillInProcessing = false;
            }
        }, 500);

        if (mGalleryActivity.isItemInBanner(holder.item)) {
            // banner中的item被点击时进行上报
            DataReport.getInstance().report(ReportInfo.create(5, 22));
        }
        // The update prompt appears only when the item needs a newer app version and a network is
        // available. Offline, such a taP falls to the else branch, which shows the no-connection
        // toast for an item that is not downloaded, or applies an item that is.
        if (holder.item.getAppv() > DataManager.getInstance().getCurAppVer() && Util.hasNetworkConnection(mContext)) {
            // 该水印需要更新App后才能使用
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext) //
                    .setMessage(R.string.zebra_ab_should_update) //
                    .setPositiveButton(R.string.zebra_ab_update_now, this) //
                    .setNegativeButton(R.string.zebra_ab_cancel, this);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            ZebraLog.d(TAG, "user click image" + v.equals(holder.viewHolder.thumbnail));
            // No local resource means the item must be downloaded first. Otherwise the tap applies
            // it directly.
            if (TextUtils.isEmpty(holder.item.getResPath())) {
                if (!Util.hasNetworkConnection(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.zebra_gallery_no_connection_error), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // When this returns false, checkForVipUser has already launched the VIP
                    // screen, so the tap is only recorded here.
                    if (checkForVipUser(holder.item)) {
                        ZebraLog.d(TAG, "user click image and download, url:" + holder.item.getUrl());
                        doDownloadWatermarkZip(holder.item, holder.viewHolder);
                    } else {
                        // 用户无VIP资格，已跳转到其它界面；记录下此次点击行为，待返回后继续处理。
                        makePendingAction(PENDING_ACTION_DOWNLOAD, holder);
                    }
                }
            } else {
                ZebraLog.d(TAG, "user click image zip downloaded, end gallery");
                // The tid and sid are handed to the activity, which closes the gallery with this
                // watermark.
                mGalleryActivity.endActivity(holder.item.getTid(), holder.item.getSid());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only downloaded items offer deletion. Returning true in every case consumes the long
        // press, so no click follows it.
        final DataHolder holder = (DataHolder) v.getTag();
        if (!TextUtils.isEmpty(holder.item.getResPath())) {
            ZebraLog.d(TAG, "clear markItem ResPath: " + holder.item + "; " + holder.item.getResPath());
            final ActionSheetDialog deleteConfirmDialog = new ActionSheetDialog(mContext,
                    R.style.zebra_transparentWithTitle);
            deleteConfirmDialog.addButton(//
                    R.string.zebra_button_delete_watermark, //
                    1, //
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteConfirmDialog.dismiss();

                            // Deleting the files and clearing the path brings the item back to the
                            // not-downloaded state, which restores the download button on the next
                            // bind.
                            DataManager.getInstance().deleteWatermark(holder.item);
                            holder.item.setResPath(null);
                            holder.viewHolder.button.setVisibility(View.VISIBLE);

                            // 如果是删除banner item，则还要把另一处同一item的下载按钮状态也做调整。
                            if (mGalleryActivity.isItemInBanner(holder.item)) {
                                if (mGalleryActivity.getBannerItemView() != null) {
                                    View bannerItemView = mGalleryActivity.getBannerItemView();
                                    ImageButton bannerItemBtn = ((ImageButton) bannerItemView
                                            .findViewById(R.id.gallery_item_download_btn));
                                    // The pressed view may be the banner copy or the grid copy of
                                    // the same item, and the other copy's button is restored as
                                    // well.
                                    if (holder.viewHolder.button == bannerItemBtn) {
                                        View itemView = mGalleryActivity.getItemView(holder.item);
                                        if (itemView != null) {
                                            ImageButton btn = ((ImageButton) itemView
                                                    .findViewById(R.id.gallery_item_download_btn));
                                            btn.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        bannerItemBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Rebinds the rows so masks, buttons and progress reflect the
                            // deletion.
                            notifyDataSetChanged();
                            mGalleryActivity.setHasDownloadZip(true);
                        }
                    });
            deleteConfirmDialog.show();
        }
        return true;
    }

    /**
     * Per-row view cache. isLastClickStillInProcessing is the 500 ms tap-throttle flag read by
     * onClick.
     */
    class ViewHolder {
        ImageView thumbnail;
        FrameLayout mask;
        ImageButton button;
        ProgressBar progress;
        boolean isLastClickStillInProcessing = false;
    }

    /**
     * Links a row's views to the item currently bound to it. It is set as the tag on both the
     * thumbnail and the button.
     */
    class DataHolder {
        ViewHolder viewHolder;
        WaterMarkItem item;
    }

    // ------------------ 联网下载任务开始 ------------------

    class Task extends AsyncTask<Integer, Integer, Integer> {
        static final int TYPE_THUMBRNAIL = 0;
        static final int TYPE_ZIP = 1;

        private int mType;
        private long stTime;
        private WaterMarkItem mItem;
        private boolean mZipDownloadSuccess;

        /**
         * The type selects the branch in doInBackground. The shown code creates it only with
         * TYPE_ZIP.
         */
        public Task(int type, WaterMarkItem item) {
            mType = type;
            mItem = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, calling the activity's
            // operateLoadingCount with true.
            mGalleryActivity.operateLoadingCount(mContext, true);
            stTime = System.currentTimeMillis();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs on a worker thread. The DataManager calls block until they finish, and 100 is
            // returned whatever the outcome.
            switch (mType) {
                case TYPE_THUMBRNAIL:
                    DataManager.getInstance().doDownPicThumb(mItem);
                    break;
                case TYPE_ZIP:
                    DataManager.getInstance().doDownloadZip(mItem, true);
                    break;
            }

            return 100;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    // ------------------ 联网下载任务结束 ------------------

    private boolean isCurrentUserVip() {
        ZebraLog.d(TAG, "is current user vip:" + DataManager.getInstance().isCurUserVip());

        return DataManager.getInstance().isCurUserVip();
    }

    /**
     * 辅助方法：检查当前用户是否有资格下载VIP专属的水印资源。
     * 
     * @param item
     *            当前所希望下载的item。
     * @return true：告知调用者可以做进一步操作。false：告知调用者应暂停操作。
     */
    private boolean checkForVipUser(WaterMarkItem item) {
        // True only for a VIP-only item when the current user is not a VIP.
        boolean needToGetVip = item.isForVipOnly() && !isCurrentUserVip() ? true : false;
        if (needToGetVip) {
            ZebraLog.d(TAG, "user click image and download but not vip!!    url:" + item.getUrl());

            // 引导用户去开通vip
            Intent intent = QzoneIntent.newIntent(mGalleryActivity.getThisActivity(), 6);
            // The VIP screen's result goes back to the activity, not to this adapter.
            mGalleryActivity.startActivityForResult(intent, 0);
        }

        // The inverse tells the caller whether it may proceed now.
        return !needToGetVip;
    }

    /**
     * 记录待处理动作信息。
     * 
     * @param actionType
     *            待处理动作类型。见{@link #PENDING_ACTION_DOWNLOAD}和{@link #PENDING_ACTION_APPLY}
     * @param holder
     *            待处理对象wrapper.
     */
    private void makePendingAction(int actionType, DataHolder holder) {
        // A null holder is ignored and leaves any earlier pending action unchanged. A new one
        // replaces the earlier one.
        if (null != holder) {
            mHasPendingAction = true;
            mPendingActionType = actionType;
            mPendingActionDataHolder = holder;
        }
    }

    /**
     * 继续执行之前被打断的点击事件。
     */
    public void resumePendingAction() {
        // The flag is cleared before acting, so each recorded action is replayed at most once.
        if (mHasPendingAction && (null != mPendingActionDataHolder)) {
            mHasPendingAction = false;

            if (mPendingActionType == PENDING_ACTION_DOWNLOAD) {
                ZebraLog.d(TAG, "resume pending action and download, url:" + mPendingActionDataHolder.item.getUrl());
                doDownloadWatermarkZip(mPendingActionDataHolder.item, mPendingActionDataHolder.viewHolder);
            } else if (mPendingActionType == PENDING_ACTION_APPLY) {
                ZebraLog.d(TAG, "resume pending action and end gallery");
                mGalleryActivity.endActivity(mPendingActionDataHolder.item.getTid(), mPendingActionDataHolder.item.getSid());
            }
        }
    }

    /**
     * Drops the holder as well as the flag, so a later resume does nothing until a new action is
     * recorded.
     */
    public void cancelPendingAction() {
        mHasPendingAction = false;
        mPendingActionDataHolder = null;
    }

    /**
     * 将UI切换为下载中状态，并启动水印压缩包的下载任务。
     * 
     * @param item
     *            目标水印
     * @param holderView
     *            该水印所在的展示区View
     */
    private void doDownloadWatermarkZip(final WaterMarkItem item, ViewHolder holderView) {
        ProgressBar progress = holderView.progress;

        // The row switches to its downloading look at once, matching what getView shows while
        // DataManager reports a download in progress.
        holderView.button.setVisibility(View.GONE);
        holderView.thumbnail.setEnabled(false);
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);

        // 如果是banner中的item，则把另一处展示的同一item也切换为下载中状态。
        if (mGalleryActivity.isItemInBanner(item) && (mGalleryActivity.getBannerItemView() != null)) {
            View bannerItemView = mGalleryActivity.getBannerItemView();
            ImageButton bannerItemBtn = ((ImageButton) bannerItemView.findViewById(R.id.gallery_item_download_btn));
            if (holderView.button == bannerItemBtn) {
                View itemView = mGalleryActivity.getItemView(item);
                if (itemView != null) {
                    ImageButton btn = ((ImageButton) itemView.findViewById(R.id.gallery_item_download_btn));
                    ProgressBar itemProgress = (ProgressBar) itemView.findViewById(R.id.gallery_item_progress);
                    ImageView itemThumbnail = (ImageView) itemView.findViewById(R.id.gallery_item_thumbnail);

                    btn.setVisibility(View.GONE);
                    itemThumbnail.setEnabled(false);
                    itemProgress.setProgress(0);
                    itemProgress.setVisibility(View.VISIBLE);
                }
            } else {
                ProgressBar bannerItemProgress = (ProgressBar) bannerItemView.findViewById(R.id.gallery_item_progress);
                ImageView bannerItemThumbnail = (ImageView) bannerItemView.findViewById(R.id.gallery_item_thumbnail);

                bannerItemBtn.setVisibility(View.GONE);
                bannerItemThumbnail.setEnabled(false);
                bannerItemProgress.setProgress(0);
                bannerItemProgress.setVisibility(View.VISIBLE);
            }
        }

        DataManager.WatermarkDownloadStatus downloadStatus = DataManager.getInstance().getWatermarkDownloadStatus(item.getSid());
        // Marking the status lets later getView calls, including those for recycled rows, keep
        // showing progress from 0.
        if (null != downloadStatus) {
            downloadStatus.setIsDownloading(true);
            downloadStatus.setDownloadingProgress(0);
        }

        // The argument is not read by doInBackground. Only the type and item given to the
        // constructor matter.
        new Task(Task.TYPE_ZIP, item).execute(0);
        // Tells the activity that a download was started.
        mGalleryActivity.setHasDownloadZip(true);
    }
}
