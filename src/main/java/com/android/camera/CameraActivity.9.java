package com.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
public class CameraActivity extends ActivityBase implements CameraSwitcher.CameraSwitchListener,
		DialogInterface.OnCancelListener {
		
	private static final String TAG = CameraActivity.class.getSimpleName();

	private boolean mIsActivityInFront;
	private Context mContext;

	/**
	 * Lookup order: the pic path minus its last four characters under DEFAULT_STORATE_PATH/sid,
	 * then the full pic path there, then the pic path as given, then the bundled assets. Returns
	 * null for null data, a null pic path, or when every source fails. A pic path shorter than
	 * four characters throws in substring; the outer catch absorbs it and null is returned.
	 */
	private Bitmap decodeBitmap(WaterMarkSceneItem data, int targetSize) {
		InputStream is = null;
		Bitmap bitmap = null;
		if (data == null)
			return null;
		if (data.getPicPath() != null) {
			try {
				// For example "frame.png.zip" gives "frame.png"; the last four characters are
				// dropped whatever they are.
				String localPicPath = data.getPicPath().substring(0,
						data.getPicPath().length() - 4);
				File file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + data.getSid() + File.separator + localPicPath);
				if (file.exists()) {
					bitmap = com.tencent.zebra.util.Util.decodeBitmap(
							file.getAbsolutePath(), targetSize, targetSize);
				} else {
					file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + data.getSid() + File.separator + data.getPicPath());
					if (file.exists()) {
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								file.getAbsolutePath(), targetSize, targetSize);
					} else {
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								data.getPicPath(), targetSize, targetSize);
					}
				}
				if (bitmap == null) {
					// fall back to the watermark resources bundled in the assets
					try {
						is = getResources().getAssets().open(
								"zebrawatermark/" + data.getSid() + "/"
										+ data.getPicPath());
						bitmap = com.tencent.zebra.util.Util.decodeBitmap(
								new BufferedInputStream(is), targetSize, targetSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Only the asset stream is opened here, so it is the only one closed.
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns before showing anything when the scene list is null or empty, after the third-party
	 * guide has already been disabled.
	 */
	public void showFullScreenGridChooser(Context context, Object attachKey) {
		disableShow3rdGuide();
		final StyleableDialog dialog = new StyleableDialog(context, 33);
		
		final int targetSize = context.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_item_image_size);
		
		dialog.setBackgroundColor(mContext.getResources().getColor(
				R.color.zebra_watermark_chooser_bg));
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setRightButtonStyle(1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int dialogMargin = (int) mContext.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_margin);
		ZebraLog.d(TAG, "showWaterMarkChooser, margin:" + dialogMargin);
		params.leftMargin = dialogMargin;
		params.rightMargin = dialogMargin;

		final int numColumns = 3;
		
		View chooserView = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_grid, null);
		
		String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();

		dialog.setTitle(DataManager.getInstance().getPickerTitle(sid, String.valueOf(attachKey)));
		// Only element 0 is used below, so this must return at least one element.
		final String[] wmScene = com.tencent.zebra.util.Util.matchLogicKeyName(String.valueOf(attachKey));
		
		final ArrayList<WaterMarkSceneItem> dataSource = DataManager.getInstance().getWaterMarkSceneData(sid);
		
		final String currentSelectId = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(wmScene[0]));
		
		final GridView grid = (GridView) chooserView.findViewById(R.id.grid);
		grid.setNumColumns(numColumns);
		
		if (dataSource == null || dataSource.size() == 0) {
			return;
		} 
		// Keys are grid positions, and the size lets every real item stay cached. A click is
		// accepted only for a position that holds a bitmap here.
		final LruCache<Integer, Bitmap> imageCache = new LruCache<Integer, Bitmap>(
				dataSource.size());

		class ChooserAdapter extends BaseAdapter {

			private final Context mContext;
			private final List<WaterMarkSceneItem> mData;
			private final int mNumColumns;
			private final String mSelectedId;

			public ChooserAdapter(Context context, List<WaterMarkSceneItem> data,
					int numColumns, String selectedId) {
				mContext = context;
				mData = data;
				mNumColumns = numColumns;
				mSelectedId = selectedId;
			}

			@Override
			public int getCount() {
				// For example 7 items in 3 columns gives 7 + (3 - 7 % 3) = 9 cells. Padding cells
				// map to a null item and draw as empty.
				int count = mData.size();
				
				// pad the last row with blank cells
				if (count == 0) {
					count = 0;
				} else if (count % mNumColumns != 0) {
					count += (mNumColumns - count % mNumColumns);
				}
				return count;
			}

			@Override
			public Object getItem(int position) {
				if (position >= mData.size()) {
					return null;
				}
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			class ViewHolder {
				TextView label;
				TextView button;
				ImageView image;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Views are recycled, so each branch below must reset the image, label, foreground
				// and button it may have set before.
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.zebra_wm_chooser_grid_item, null);
					viewHolder.image = (ImageView) convertView
							.findViewById(R.id.image);
					viewHolder.label = (TextView) convertView
							.findViewById(R.id.label);
					viewHolder.button = (TextView) convertView
							.findViewById(R.id.button);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final WaterMarkSceneItem item = (WaterMarkSceneItem) getItem(position);
				final boolean isEmptyItem = item == null;
				boolean selectedItem = isEmptyItem ? false : TextUtils
						.isEmpty(item.getSceneId()) ? false : item.getSceneId()
						.equals(mSelectedId);
				final FrameLayout frameLayout = (FrameLayout) convertView;
				// A single row uses the s_1/s_2/s_3 backgrounds. Otherwise the first row uses 1_x,
				// the last row 3_x and the rest 2_x, with _normal variants for padding cells. With
				// 9 cells and 3 columns, positions 6, 7 and 8 get 3_1, 3_2 and 3_3.
				if (getCount() == mNumColumns) {
					if (position == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_1_bg_normal
										: R.drawable.zebra_grid_s_1_bg);
					} else if (position == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_3_bg_normal
										: R.drawable.zebra_grid_s_3_bg);
					} else {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_s_2_bg_normal
										: R.drawable.zebra_grid_s_2_bg);
					}
				} else {
					if (position == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_1_bg_normal
										: R.drawable.zebra_grid_1_1_bg);
					} else if (position < mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_2_bg_normal
										: R.drawable.zebra_grid_1_2_bg);
					} else if (position == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_1_3_bg_normal
										: R.drawable.zebra_grid_1_3_bg);
					} else if (position == getCount() - mNumColumns) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_1_bg_normal
										: R.drawable.zebra_grid_3_1_bg);
					} else if (position > getCount() - mNumColumns
							&& position == getCount() - 2) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_2_bg_normal
										: R.drawable.zebra_grid_3_2_bg);
					} else if (position == getCount() - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_3_3_bg_normal
										: R.drawable.zebra_grid_3_3_bg);
					} else if (position % mNumColumns == 0) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_2_1_bg_normal
										: R.drawable.zebra_grid_2_1_bg);
					} else if (position % mNumColumns == mNumColumns - 1) {
						convertView
								.setBackgroundResource(isEmptyItem ? R.drawable.zebra_grid_2_3_bg_normal
										: R.drawable.zebra_grid_2_3_bg);
					} else {
						// A padding cell in a middle column of a middle row gets plain white
						// instead of a drawable.
						if (isEmptyItem) {
							convertView.setBackgroundColor(mContext.getResources()
									.getColor(android.R.color.white));
						} else {
							convertView
									.setBackgroundResource(R.drawable.zebra_grid_2_2_bg);
						}
					}
				}
				if (!isEmptyItem) {
					Bitmap bitmapTemp = imageCache.get(position);
					if (bitmapTemp == null) {
						bitmapTemp = decodeBitmap(item, targetSize);
					}
					
					// Without a bitmap the cell offers a download. The button's tag carries the
					// image view so the task can fill it and the shared cache.
					if (bitmapTemp == null) {
						
						viewHolder.image.setImageBitmap(null);
						viewHolder.button.setBackgroundResource(R.drawable.zebra_btn_icon_download);
						viewHolder.button.setTag(viewHolder.image);
						viewHolder.button.setText(R.string.zebra_download);
						viewHolder.button
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										ZebraLog.d(TAG, "image click and download...");
										DownloadIconTask task = new DownloadIconTask(
												(ImageView) view.getTag(),
												(TextView) view, item,
												dialog, imageCache);
										task.execute(position, targetSize);
									}
								});
						viewHolder.button.setVisibility(View.VISIBLE);
					} else {
						imageCache.put(position, bitmapTemp);
						viewHolder.image.setImageBitmap(bitmapTemp);
						viewHolder.button.setVisibility(View.GONE);
					}
					
					viewHolder.label.setText(item.getSceneName());
					// The new-resource badge takes precedence over the selected mark, so an item
					// with an online URL whose resource is absent never shows as selected.
					if (!TextUtils.isEmpty(item.getOnlineURL())
							&& !com.tencent.zebra.util.Util.isResExist(context, item)) {
						frameLayout.setForeground(mContext.getResources()
								.getDrawable(R.drawable.zebra_new_mask));
						frameLayout.setForegroundGravity(Gravity.TOP
								| Gravity.RIGHT);
					} else if (selectedItem) {
						frameLayout.setForeground(mContext.getResources()
								.getDrawable(R.drawable.zebra_icon_selected));
						frameLayout.setForegroundGravity(Gravity.BOTTOM
								| Gravity.RIGHT);

					} else {
						frameLayout.setForeground(null);
					}
				} else {
					viewHolder.image.setImageBitmap(null);
					viewHolder.label.setText(null);
					frameLayout.setForeground(null);
					viewHolder.button.setVisibility(View.GONE);
				}
				return convertView;
			}
		}
		final ChooserAdapter adapter = new ChooserAdapter(mContext, dataSource,
				numColumns, currentSelectId);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Padding cells have no data and are ignored.
				if (position >= dataSource.size()) {
					return;
				}
				Bitmap bitmap = imageCache.get(position);
				
				// Items whose image is not yet decoded or downloaded cannot be chosen.
				if (bitmap == null) {
					return;
				}

				WaterMarkSceneItem data = dataSource.get(position);
				// An item without a scene id is stored by its one-based position, e.g. position 0
				// saves "1".
				String value = TextUtils.isEmpty(data.getSceneId()) ? (position + 1) + "" : data.getSceneId();
				WaterMarkDictionary.getInstance().updateLogicData(wmScene[0],
						value);

				ZebraLog.d("zebra", "saveChosenSceneId result, value = " + wmScene[0] + " : "
						+ value);
				// The dictionary is updated before the watermark refresh below, which must see the
				// new value.
				DataManager.getInstance().saveChosenSceneId(wmScene[0], value);

				dialog.dismiss();
				WatermarkShow.getInstance().RefreshData();
				if(imageCache!=null){
					imageCache.evictAll();
				}
			}
		});

		
		// When nothing matches, selectPosition ends equal to the list size and no selection is
		// made.
		int selectPosition = 0;
		for (WaterMarkSceneItem item : dataSource) {
			// default select's position value is 0.
			if ((item == null ? false
					: TextUtils.isEmpty(item.getSceneId()) ? false
							: item.getSceneId().equals(currentSelectId))) {
				break;
			}
			selectPosition++;
		}
		if (selectPosition < dataSource.size()) {
			grid.setSelection(selectPosition);
		}

		// Both ways of closing the dialog clear the bitmap cache.
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(imageCache!=null){
					imageCache.evictAll();
				}
			}
		});

		
		dialog.addContentView(chooserView, params);
		//检查Activity是否在前台
		if(mIsActivityInFront) {
			try {
				final Window window = dialog.getWindow();
				window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
				dialog.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}
