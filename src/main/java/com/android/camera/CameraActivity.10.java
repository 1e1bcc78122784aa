package com.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebraqzonesdk.R;
import java.util.List;

@TargetApi(11)
public class CameraActivity extends ActivityBase implements CameraSwitcher.CameraSwitchListener, DialogInterface.OnCancelListener{
	private static final String TAG = CameraActivity.class.getSimpleName();

	protected RotateImageView mCameraSwitch;// 照相前后两个方向切换按钮
	
	/** 长文本默认最大长度 **/
	private static final int TYPE_LONG_TEXT_MAX_LENGTH = 12;

	private Context mContext;

	public CameraModule mCurrentModule;

	private boolean mIsActivityInFront;

	/** 长文本属性 **/
	class PropertyHolder {
		int maxLength = -1;// maxLength
		boolean flag = false;
		public PropertyHolder(){
			maxLength = TYPE_LONG_TEXT_MAX_LENGTH;
		}
	}
	
	/**
	 * 长文本选择框
	 */
	private void showLongTextChooser(final Context context, Bundle bundle) {

		// 关闭引导提示
		disableShow3rdGuide();
		final PropertyHolder propertyHolder = new PropertyHolder();

		final String keyName = bundle == null ? "" : bundle
				.getString("keyName");
		// 获取传入的默认值
		final String defaultTextTmp = bundle == null ? "" : TextUtils
				.isEmpty(bundle
						.getString("defaultTxtValue")) ? ""
				: bundle.getString("defaultTxtValue")
						.replaceAll("\n", "");
		// 过滤后缀 “_$SUF$_”
		String tempString = defaultTextTmp;
		// Stored values carry the "_$SUF$_" suffix (see the save paths below), so it is cut off
		// here along with everything after it before the text is shown or edited.
		int startIndex = tempString.indexOf("_$SUF$_");
		if (startIndex != -1) {
			tempString = tempString.substring(0, startIndex);
		}
		final String defaultText = tempString;
		
		if (bundle != null) {
			// maxLength falls back to 12 only when bundle is null. If the bundle lacks "maxLen",
			// Bundle.getInt returns 0, so the limit becomes 0.
			propertyHolder.maxLength = bundle.getInt("maxLen");
			bundle.getInt("keyBoardType");
		}
		final int defaultTextLength = defaultText.length() < 0 ? 0
				: defaultText.length();

		// 当前使用的水印的id
		String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
		// 逻辑标签从WaterMarkDictionary里取
		final List<String> data = WaterMarkDictionary.getInstance()
				.getRecommData(sid, keyName);

		final StyleableDialog dialog = new StyleableDialog(context, 289);
		// The picker title for this watermark and key is used when it is set; otherwise the
		// default long-text title is used.
		final String title = TextUtils.isEmpty(DataManager.getInstance()
				.getPickerTitle(sid, keyName)) ? mContext
				.getString(R.string.zebra_wm_chooser_long_text_title)
				: DataManager.getInstance().getPickerTitle(sid, keyName);
		dialog.setTitle(title);
		dialog.setBackgroundColor(mContext.getResources().getColor(R.color.zebra_watermark_chooser_bg));
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonStyle(1);

		View view = LayoutInflater.from(context).inflate(
				R.layout.zebra_wm_chooser_long_text, null);

		TextView textView = (TextView) view.findViewById(R.id.text_item);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		final FrameLayout container = (FrameLayout) view
				.findViewById(R.id.container);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The shadow is shown once the list is scrolled off its very top, meaning the
				// first row is out of view or partly above the edge. It is removed only when row 0
				// sits fully in view. The null checks avoid reloading the drawable on every scroll
				// callback.
				if (firstVisibleItem == 0) {
					if (view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) {
						if (container.getForeground() == null) {
							container.setForeground(mContext.getResources().getDrawable(
									R.drawable.zebra_long_text_chooser_text_shadow));
						}
					} else {
						if (container.getForeground() != null) {
							container.setForeground(null);
						}
					}
				} else {
					if (container.getForeground() == null) {
						container.setForeground(mContext.getResources().getDrawable(
								R.drawable.zebra_long_text_chooser_text_shadow));
					}
				}

			}
		});

		textView.setText(defaultText);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final StyleableDialog dialogEdit = new StyleableDialog(context, 545);
				dialogEdit.setBackgroundColor(mContext.getResources().getColor(
						R.color.zebra_watermark_chooser_bg));
				dialogEdit.setTitle(R.string.zebra_wm_chooser_long_text_title_edit);
				dialogEdit.setLeftButtonStyle(4);
				// The edit dialog's left button carries the chooser title and only closes the edit
				// dialog, which leaves the chooser open underneath.
				dialogEdit.setLeftButtonText(title);
				dialogEdit.setRightButtonText(context.getString(R.string.zebra_confirm));
				dialog.setBackgroundColor(mContext.getResources().getColor(
						R.color.zebra_watermark_chooser_bg));
				View editContent = LayoutInflater.from(context).inflate(
						R.layout.zebra_wm_chooser_long_text_edit, null);
				final EditText editText = (EditText) editContent
						.findViewById(R.id.edit_text);

				editText.setText(defaultText);
				editText.setSelection(defaultTextLength);

				final TextView lengthTip = (TextView) editContent
						.findViewById(R.id.label);
				// The counter reads "count/max" and turns the count red when over the limit. For
				// example, 14 characters with a limit of 12 shows a red 14, then "/12".
				String defaultTextLengthStr = defaultTextLength > propertyHolder.maxLength ? "<font color=\"#DD4F4F\">"
						+ defaultTextLength + "</font>" : "" + defaultTextLength;
				lengthTip.setText(Html.fromHtml(new StringBuilder(
						defaultTextLengthStr).append("/").append(propertyHolder.maxLength)
						.toString()));

				final ImageView clearBtn = (ImageView) editContent
						.findViewById(R.id.btn_clear);
				clearBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editText.setText("");
					}
				});
				clearBtn.setVisibility(defaultTextLength > 0 ? View.VISIBLE
						: View.GONE);

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						int defaultTextLengthTmp = s.length();
						// Above the limit, maxLength is passed as the start position together with
						// the too-long color. Otherwise 0 and the field's current color are
						// passed.
						if (defaultTextLengthTmp > propertyHolder.maxLength) {
							changeTextColor(s, propertyHolder.maxLength, mContext.getResources()
									.getColor(R.color.zebra_text_too_long_color), editText, propertyHolder);
						} else {
							changeTextColor(s, 0, editText.getCurrentTextColor(), editText, propertyHolder);
						}
				}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						propertyHolder.flag = false;
						int defaultTextLength = editText.getText().length();
						if (defaultTextLength >= 0) {
							String defaultTextLengthStr = Integer
									.toString(defaultTextLength);
							if (defaultTextLength > propertyHolder.maxLength) {
								defaultTextLengthStr = "<font color=\"#DD4F4F\">"
										+ defaultTextLengthStr + "</font>";
							}

							lengthTip
									.setText(Html.fromHtml(new StringBuilder(
											defaultTextLengthStr).append("/")
											.append(propertyHolder.maxLength).toString()));
						}
						// The clear button shows only while the field holds text.
						clearBtn.setVisibility(defaultTextLength <= 0 ? View.GONE
								: View.VISIBLE);
					
					}
				});

				dialogEdit.setLeftButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogEdit.dismiss();
					}
				});

				dialogEdit.setRightButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = editText.getText().toString();
						content = content.trim();
						
						// 处理括号问题
						int realMaxLength = propertyHolder.maxLength;
						// When the boundary check holds, one character less is kept. For example,
						// with maxLength 12, the saved text is cut to 11 characters.
						if (com.tencent.zebra.util.Util.isBoundaryExpressionExist(content, realMaxLength)) {
							realMaxLength--;
						}
						
						// Truncation runs after trim, so leading and trailing spaces never count
						// toward the limit. For example, 15 characters with a limit of 12 keeps
						// the first 12.
						if (content != null && content.length() > realMaxLength) {
							content = content.substring(0, realMaxLength);
						}

						DataManager.getInstance().saveUserContent(content);
						// The suffix is appended again so the next call can strip it at the same
						// marker.
						WaterMarkDictionary.getInstance().updateLogicData(
								keyName, content + "_$SUF$_");
						WatermarkShow.getInstance().RefreshData();
						dialogEdit.dismiss();
						// The exit animation is switched before dismiss so the chooser leaves with
						// the right-side animation instead of the bottom one set at show time.
						dialog.getWindow().setWindowAnimations(
								R.style.zebra_animRightInAndOut);
						dialog.dismiss();
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogEdit.addContentView(editContent, lp);
				// The dialog is built either way but shown only while the activity is in front.
				if(mIsActivityInFront) {
					dialogEdit.getWindow().setWindowAnimations(
							R.style.zebra_animRightInAndOut);
					dialogEdit.show();
				}
			}
		});

		// Row 0 is always the recommend header, so list positions from 1 map to data index
		// position - 1. With null data the list has no rows at all, not even the header.
		class ChooserAdapter extends BaseAdapter {
			private static final int TYPE_HEADER = 0;
			private static final int TYPE_ITEM = 1;

			private LayoutInflater mInInflater;
			private Context mContext;
			private List<String> mData;

			public ChooserAdapter(Context context, List<String> data) {
				mContext = context;
				mData = data;
				mInInflater = LayoutInflater.from(mContext);
			}

			@Override
			public int getCount() {
				return mData == null ? 0 : mData.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return mData == null ? null : mData.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			class ViewHolder {
				TextView text;
				ViewGroup container;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					if (getItemViewType(position) == TYPE_HEADER) {
						convertView = mInInflater.inflate(
								R.layout.zebra_wm_chooser_long_text_list_header, null);
						holder.text = (TextView) convertView.findViewById(R.id.header);
					} else {
						convertView = mInInflater.inflate(
								R.layout.zebra_wm_chooser_long_text_list_item, null);
						holder.text = (TextView) convertView
								.findViewById(R.id.text_item);
						holder.container = (ViewGroup) convertView
								.findViewById(R.id.container);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (getItemViewType(position) == TYPE_HEADER) {
					holder.text.setText(R.string.zebra_wm_chooser_label_recommend);
				} else {
					holder.text.setText((String) getItem(position));
					int size = getCount();
					if (size == 1) {
						holder.container
								.setBackgroundResource(R.drawable.zebra_list_single_item_bg);
					} else {
						// Item rows get top, middle or bottom backgrounds by position. For
						// example, with three entries the count is 4: position 1 is top, 2 is
						// middle and 3 is bottom.
						if (position == 1) {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_top);
						} else if (position == size - 1) {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_bottom);
						} else {
							holder.container
									.setBackgroundResource(R.drawable.zebra_list_item_bg_middle);
						}
					}
				}

				return convertView;
			}

		}

		ChooserAdapter adapter = new ChooserAdapter(context, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on the header row (position 0) is ignored. Other rows save the chosen
				// entry with the suffix and close the chooser.
				if (position > 0) {
					String text = data.get(position - 1);
					ZebraLog.d(TAG, "onItemClick, position:" + position + "|text:"
							+ text);
					WaterMarkDictionary.getInstance().updateLogicData(
							keyName, text + "_$SUF$_");
					WatermarkShow.getInstance().RefreshData();
					dialog.dismiss();
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, lp);
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Same rule as for the edit dialog: the chooser is shown only while the activity is in
		// front.
		if(mIsActivityInFront) {
			Window windowDialog = dialog.getWindow();
			windowDialog.setWindowAnimations(R.style.zebra_animBottomInAndOut);
			dialog.show();
		}
	}

	public void setCurrentViewState(int state) {
		currentState = state;
	}
	
	public int currentState = 0; 
	
	public Handler mHandler;
	
	private void changeAudioStatus() {
		// The ringer is silenced only when the silent code is 1. recoverAudioStatus restores
		// unconditionally.
		if (GlobalConfig.getSilentCode() == 1) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			// Switch the ringer to silent mode
			silent(mAudioManager);
		}
	}
	private void recoverAudioStatus(){
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Restore the saved ringer mode
		ring(mAudioManager);
	}
	
	int ringmode;

	// Set ring or silent mode
	protected void ring(AudioManager audio) {
		// Restores the mode saved by silent(). A value of -1 skips the restore.
		if( ringmode!= -1)
			audio.setRingerMode(ringmode);
	}

	protected void silent(AudioManager audio) {
		int tempringmode = audio.getRingerMode();
		// Ringer mode 0 is AudioManager.RINGER_MODE_SILENT. If the ringer is already silent, the
		// previously saved mode is kept, so a later ring() does not store or restore silent as the
		// user's mode.
		if (tempringmode != 0) {
			ringmode = tempringmode;
			audio.setRingerMode(0);
		}
	}
	
	public boolean subHandleMessage(Message msg) {
		return false;
	}

	
	/*********************************************************************************************
	 * 水印从消息中心进入
	 */
	private void dealWithNotificationScene(Intent intent) {
		try {
			// The method does nothing unless the intent has extras, a handler exists, and both
			// notification keys are present.
			if (intent == null || intent.getExtras() == null || mHandler == null) {
				return ;
			}
			if (intent.getExtras().containsKey("fromNotificationTag")
					&& intent.getExtras().containsKey(
							"fromNotificationKeyName")) {

				boolean tag = intent.getBooleanExtra("fromNotificationTag",
						false);
				String sceneId = intent
						.getStringExtra("fromNotificationKeyName");

				// Only a true tag with a non-empty scene id other than "0" is handled as a scene
				// push.
				if (tag == true && !TextUtils.isEmpty(sceneId) && !sceneId.equals("0")) {// 点击的是场景推送
					WatermarkShow.getInstance().GetWatermarkViewAtIndex(
							WatermarkDataManager.getInstance().GetWatermarkNowIndex());
					List<WaterMarkSceneItem> list = DataManager.getInstance()
							.getWaterMarkSceneData(
									WatermarkDataManager.getInstance().GetWatermarkNowName());
					
					if (list == null || list.size() == 0) {
						return ;
					}

					boolean isScenePicExist = false;
					String sceneKeyName = "";

					for (WaterMarkSceneItem item : list) {
						if (item == null) {
							continue;
						}
						String itemTmp = item.getSceneId();
						if (sceneId.equals(itemTmp)) {
							isScenePicExist = true;
							sceneKeyName = item.getPicKeyName();
							break;
						}
					}
					if (isScenePicExist) {// 场景水印已存在
						// When the matching scene has no picture key name, the first non-empty
						// logic key name of the current watermark is used. If none matches,
						// sceneKeyName stays empty and is passed on as is.
						if (TextUtils.isEmpty(sceneKeyName)) {// 场景未配置标签时，从当前水印的标签中查找
							List<String> keyNameList = DataManager.getInstance().getKeyNameAccordSid(
									WatermarkDataManager.getInstance().GetWatermarkNowName());
							
							for (String name : keyNameList) {
								String[] res = com.tencent.zebra.util.Util.matchLogicKeyName(String.valueOf(name));
								if (res != null && res.length > 0 && !TextUtils.isEmpty(res[0])) {
									sceneKeyName = res[0];
									break;
								}
							}
							
							WaterMarkDictionary.getInstance().updateLogicData(sceneKeyName,sceneId);// 缓存选中的
							DataManager.getInstance().saveChosenSceneId(sceneKeyName, sceneId);
						} else {
							WaterMarkDictionary.getInstance().updateLogicData(sceneKeyName,sceneId);// 缓存选中的
							DataManager.getInstance().saveChosenSceneId(sceneKeyName, sceneId);
						}

						WatermarkShow.getInstance().RefreshData();
					} else {
						// When the scene is not in the current watermark's list, the scene id is
						// handed to the handler as message 10008 after 1000 ms.
						Message msgLong = mHandler.obtainMessage(10008);
						msgLong.obj = sceneId;
						mHandler.sendMessageDelayed(msgLong, 1000);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*********************************************************************************************
	 * 修改引导提示临时缓存
	 */
	private void setBooleanPrefernce(String tag, boolean show) {
		SharedPreferences pref = getThisActivity().getSharedPreferences("zebra_guide_prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor pEdit = pref.edit();
		pEdit.putBoolean(tag, show);
		// commit writes synchronously. The getter reads from the same "zebra_guide_prefs" file.
		pEdit.commit();
	}
	
	private boolean getBooleanPrefernce(String tag, boolean def) {
		SharedPreferences pref = getThisActivity().getSharedPreferences("zebra_guide_prefs",
				Context.MODE_PRIVATE);
		return pref.getBoolean(tag, def);
	}
    
    private void updateCameraInfo() {
    	try {
    		// The report is "1" when the switch button is hidden. It is "0" only when
    		// mIsDownStrategy is false and the module reports the front camera. It is "-1" when
    		// there is no module or anything throws, including a failed PhotoModule cast.
    		if (mCameraSwitch.getVisibility() == View.GONE || mCameraSwitch.getVisibility() == View.INVISIBLE) {
    			DataReport.getInstance().setCamera("1");
    		} else if (mCurrentModule == null) {
    			DataReport.getInstance().setCamera("-1");
    		} else {
    			if (!mIsDownStrategy && ((PhotoModule) mCurrentModule).isFrontCamera()) {
    				DataReport.getInstance().setCamera("0");
    			} else {
    				DataReport.getInstance().setCamera("1");
    			}
    		}
    	} catch (Exception e) {
    		DataReport.getInstance().setCamera("-1");
			e.printStackTrace();
		}
    }
    public int getTopBarLayoutId() {
    	return R.layout.zebra_camera_top_bar;
    }
    public int getBottomBarLayoutId() {
    	return R.layout.zebra_camera_bottom_bar;
    }
}
