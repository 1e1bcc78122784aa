package com.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.tencent.utils.ZebraUtils;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraActivity extends ActivityBase implements CameraSwitcher.CameraSwitchListener    , DialogInterface.OnCancelListener{
    private long lastRefreshTime;
    
    private String mRefreshText;
    private String mRefreshedSucceedText;
    private String mRefreshingText;
    
    RotateImageView mTipsView;
    
    /** The top space from top to tip view.*/
    public static int topSpaceHeight = 0;
    
    private Context mContext;
    
    /**
     * This is a mutable holder, so the anonymous listeners of one editor share the limit and the
     * recolor guard. maxLength starts at 12 and is replaced by the bundle's "maxLen".
     */
    class PropertyHolder{
    	int maxLength = -1;
    	boolean flag = false;
    	
		public PropertyHolder() {
			maxLength = 12;
		}
		
	}
    
    private SimpleDateFormat mDateFormatter;

    /**
     * 显示刷新成功tips.
     */
    private void showRefreshSucceedTips() {
        ZebraLog.d("zebra", "showRefreshSucceedTips");
        // The success tip shows the current time on a second line.
        Date curDate = new Date();
        String time =  mDateFormatter.format(curDate);
        
        setTipsView(mRefreshedSucceedText + "\n" + time, false, false, View.VISIBLE);
        if (mTipsView != null) {
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTipsView.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * 显示失败tips.
     * @param text 失败tips
     */
    private void showFailedTips(String text) {
        // The failure text stays for 2 seconds and then gives way to the refresh button.
        // setTipsView hides that button 3 seconds later.
        setTipsView(text, false, true, View.VISIBLE);
        if (mTipsView != null) {
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRefreshButton();
                }
            }, 2000);
        }
    }

    /**
     * 显示刷新按钮.
     */
    private void showRefreshButton() {
        setTipsView(mRefreshText, true, true, View.VISIBLE);
        if (mTipsView != null) {
            mTipsView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendStartupBoradCast(true);
                }
            });
        }
    }

    /**
     * 显示tips.
     * @param text 文字
     * @param isButton 是否为button
     * @param isSingleLine 是否为单行
     * @param visibility 显示状态
     */
    private void setTipsView(String text, boolean isButton, boolean isSingleLine, int visibility) {
        if(mTipsView != null && getThisActivity() != null) {
            Bitmap bmp;
            int fontsize = (int) getResources().getDimension(R.dimen.zebra_top_bar_tip_size);
            if (isButton) {
                Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.zebra_refresh);
                bmp = ZebraUtils.makeTextBitmap(text, bg, false, fontsize);
            }else {
                Bitmap bg = null;
                // Without a top space, the tip draws its own background and the top bar is
                // refreshed.
                if (topSpaceHeight <= 0) {
                    bg = BitmapFactory.decodeResource(getResources(), R.drawable.zebra_refresh_tips_bg);
                }
                bmp = ZebraUtils.makeTextBitmap(text, bg, true, fontsize);
            }
            mTipsView.setImageBitmap(bmp);
            mTipsView.setVisibility(visibility);
    
            if (topSpaceHeight <= 0) {
                freshTopBar();
            }
            
            // Every tip, including the refresh button, hides itself after 3 seconds.
            if (mTipsView != null) {
                mTipsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTipsView.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }

    private void refreshWeatherAndLocationInfo() {
    	refreshWeatherAndLocationInfo(false);
    }
    
    private void refreshWeatherAndLocationInfo(boolean forceSend) {
    	ZebraLog.d("zebra", "refreshWeatherAndLocationInfo forceRefresh = "  + forceSend);
    	// A forced call only shows the refreshing tip. It neither sends the broadcast nor updates
    	// lastRefreshTime.
    	if (forceSend) {
    		setTipsView(mRefreshingText, false, true, View.VISIBLE);
    	}else {
            ZebraLog.d("zebra", "lastRefreshTime = " + lastRefreshTime);
            
            // Non-forced refreshes are throttled to one per 1800000 ms, which is 30 minutes. A
            // lastRefreshTime of -1 bypasses the throttle. The time is stamped before the
            // broadcast, so a repeat call within the window returns early.
            if (lastRefreshTime != -1 &&
                    System.currentTimeMillis() - lastRefreshTime < 1800000) {
                return;
            }
    		
            lastRefreshTime = System.currentTimeMillis();
    		sendStartupBoradCast(false);
            ZebraLog.d("zebra", "setTipsView VISIBLE.");
    		setTipsView(mRefreshingText, false, true, View.VISIBLE);	
    	}
    }
    
    /**
     * 显示文本提示编辑控件. 
     *
     * @param context 上下文
     * @param data the data
     * @param handler the handler
     */
    public void showTextEditor(Context context, Bundle data, final Handler handler) {
    	disableShow3rdGuide();
    	
    	final PropertyHolder propertyHolder = new PropertyHolder();
        final StyleableDialog dialog = new StyleableDialog(context, 530);
        dialog.setCanceledOnTouchOutside(true);
        View content = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_text_editor, null);
        final EditText editText = (EditText) content.findViewById(R.id.edit_text);
        final TextView tooltip = (TextView) content.findViewById(R.id.tooltip);
        final ImageView clearBtn = (ImageView) content.findViewById(R.id.btn_clear);
        
        final ImageButton cancelButton = (ImageButton) content.findViewById(R.id.cancel);
        final ImageButton confirmButton = (ImageButton) content.findViewById(R.id.confirm);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	editText.setText("");
            }
        });
        
        int type = -1;
        String value = "";
        final String s1;
        if(data == null){
        	s1 = "";
        }else{
        	s1 = data.getString("keyName");
        }
        // Bundle.getInt returns 0 for a missing key, so a bundle without "maxLen" sets the limit
        // to 0, not to the default 12.
        if(data != null){
        	type = data.getInt("keyBoardType");
        	value = data.getString("defaultTxtValue").replace("\n", "");
            propertyHolder.maxLength = data.getInt("maxLen");            
        }
        
		// Saved values end with the "_$SUF$_" marker added in updateTextLogicData. It is cut off
		// here so it is neither shown nor counted toward the limit.
		int index = value.indexOf("_$SUF$_");
        if (index != -1)
        {//去掉末尾的标记符号
        	value = value.substring(0,index);
        }
        
        //计算输入字符长度
    	int length = value.length();
        if ( length < 0 ){
        	length = 0;
        }
        
        //显示输入字符数
        final int final_len = propertyHolder.maxLength;
        String lengthStr = "";
        if ( length > propertyHolder.maxLength ){
        	lengthStr = "<font color=\"#E74C3C\">" + length + "</font>";
        }else{
        	lengthStr = length + "";
        }    
        
        //特殊情况下，不显示输入提示
        if(propertyHolder.maxLength == 9999){
        	tooltip.setVisibility(View.INVISIBLE);
        }else{
        	tooltip.setVisibility(View.VISIBLE);
        	tooltip.setText(
        			Html.fromHtml((new StringBuilder()).append(lengthStr).append("/").append(propertyHolder.maxLength).toString())
        	);
        }
        
        // Type 1 is plain text and 3 is numeric. Any other value sets only the multi-line flag.
        switch (type) {
		case 1:
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER);
			break;
		default://other
			editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		}

        editText.setText(value);
        editText.setMaxLines(3);
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.requestFocus();
        
        /*
         * 当用户在键盘按下确定键的时候，应该给出和confirmButton一样的事件。
         */
        final String s = s1;
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handle = false;
				// An actionId of 0 also commits, so keyboards that report IME_NULL for Enter
				// behave like the confirm button.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0){
					updateTextLogicData(s,editText,final_len);
					dialog.dismiss();
					handle = true;
				}
				
				return handle;
			} });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	int length = s.length();
            	if(length > propertyHolder.maxLength){
            		changeTextColor(s, propertyHolder.maxLength, mContext.getResources().getColor(R.color.zebra_text_too_long_color), editText,propertyHolder);
            	}
            	else{
            		changeTextColor(s, 0, editText.getCurrentTextColor(), editText, propertyHolder);
            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void afterTextChanged(Editable s) {
            	propertyHolder.flag = false;
            	String lengthStr = "0";
            	int length = editText.getText().length();
                if (length >= 0 ) {
                    lengthStr = Integer.toString(length);
                    if (length > propertyHolder.maxLength) {
                    	lengthStr = "<font color=\"#E74C3C\">" + lengthStr + "</font>";
                    }
                    
                    if(propertyHolder.maxLength == 9999){
                    	tooltip.setVisibility(View.INVISIBLE);
                    }else{
                    	tooltip.setVisibility(View.VISIBLE);
                    	tooltip.setText(
                    			Html.fromHtml((new StringBuilder()).append(lengthStr).append("/").append(propertyHolder.maxLength).toString())
                    	);
                    }
           
                }
                // The clear button appears only when there is text.
                clearBtn.setVisibility(length <= 0 ? View.GONE : View.VISIBLE);
            }
        });

        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }); 

        confirmButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
            	updateTextLogicData(s1,editText,final_len);
                dialog.dismiss();
            }
        });
        
        dialog.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        dialog.setRightButtonOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaterMarkDictionary.getInstance().updateLogicData(s1, editText.getText().toString());
                WatermarkShow.getInstance().RefreshData();
                dialog.dismiss();
            }
        });

        // Showing is skipped when the activity is in the background, and any failure during show
        // is only logged.
        if (mIsActivityInFront) {
            try {
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存编辑后的文字并刷新水印.
     */
    private void updateTextLogicData(String keyName, EditText editText, int length) {
        String content = editText.getText().toString();
        content = content.trim();
        // A boundary expression costs one character of the limit. With length 12, a 15-character
        // entry is cut to its first 12 characters, or to 11 if the expression is present.
        if (Util.isBoundaryExpressionExist(content, length)) {
            length--;
        }
        if (content != null && content.length() > length) {
            content = content.substring(0, length);
        }
        DataManager.getInstance().saveUserContent(content);
        //末尾加上标记符号
        content = content + "_$SUF$_";
        WaterMarkDictionary.getInstance().updateLogicData(keyName, content);
        WatermarkShow.getInstance().RefreshData();
    }

    /**
     * 将超出部分的文字标成指定颜色.
     */
    private void changeTextColor(CharSequence s, int defaultLength, int color, EditText et,
            PropertyHolder propertyHolder) {
        // The flag blocks re-entry. et.setText below fires the TextWatcher again, and without this
        // guard onTextChanged would recolor in a loop. afterTextChanged clears the flag so the
        // next edit is colored again.
        if (!propertyHolder.flag) {
            propertyHolder.flag = true;
            SpannableString ss = new SpannableString(s.toString());
            // setText moves the cursor, so the caret position is saved here and restored after the
            // text is replaced.
            int selection = et.getSelectionEnd();
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // The span covers only the characters past the limit. With maxLength 12 and 15
            // characters, positions 12 to 15 are colored. With a boundary expression the span
            // starts one earlier, at 11. When called with 0 and the current color, it repaints the
            // whole text normally.
            ss.setSpan(span,
                    Util.isBoundaryExpressionExist(s, propertyHolder.maxLength) ? defaultLength - 1 : defaultLength,
                    s.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            et.setText(ss);
            et.setSelection(selection);
        }
    }

	private boolean mIsActivityInFront;
    
	/**
	 * INVISIBLE keeps the top bar's space in the layout.
	 */
	private void showTopBar(boolean show) {

		if (mTopBar != null) {
			mTopBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
	private RelativeLayout mTopBar                     = null;
	
	
	public void showFullScreenListChooser(final Context context, Object key) {
		disableShow3rdGuide();
		
		final String keyName = (String) key;
		final String sid = WatermarkDataManager.getInstance().GetWatermarkNowName();
		final String keyType = DataManager.getInstance().getCurrentType(sid, keyName);
		
		
		final int size = context.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_item_image_size);
		final String[] result = Util.matchLogicKeyName(keyName);
		
		
		
		ArrayList<WaterMarkSceneItem> tmp = DataManager.getInstance().getWaterMarkSceneData(sid);		
		
		// If the dictionary returns null, String.valueOf yields "null", which is then compared
		// against scene ids for the selection mark.
		String defaultValue = String.valueOf(WaterMarkDictionary.getInstance().getSingleLogicData(result[0]));
		
		// With no scenes, no dialog is built.
		if (tmp == null || tmp.size() == 0) 
			return;
		
		final StyleableDialog dialog = new StyleableDialog(context, 33);

		
		dialog.setTitle(DataManager.getInstance().getPickerTitle(sid, keyName));
		dialog.setBackgroundColor(mContext.getResources().getColor(R.color.zebra_watermark_chooser_bg));
		
		dialog.setLeftButtonStyle(3);
		dialog.setRightButtonStyle(1);
		dialog.setRightButtonText(context.getString(R.string.zebra_cancel));
		dialog.setRightButtonOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		View view = LayoutInflater.from(context).inflate(R.layout.zebra_wm_chooser_list, null);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		
		class ChooserAdapter extends BaseAdapter {
		    Context mContext;
		    List<WaterMarkSceneItem> mData;
		    private final String mDefaultSceneId;
		    
		    public ChooserAdapter(Context context, List<WaterMarkSceneItem> data, String sceneId) {
		        mContext = context;
		        mData = data;
		        mDefaultSceneId = sceneId;
		    }
		    
		    @Override
		    public int getCount() {
		        return mData.size();
		    }

		    @Override
		    public Object getItem(int position) {
		        return mData.get(position);
		    }

		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		    
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled, so every branch below must reset the foreground, compound
				// drawables, image, label and button. Otherwise a reused row keeps the previous
				// item's state.
				if(convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.zebra_wm_chooser_list_item, null);
					holder.container = (FrameLayout) convertView.findViewById(R.id.container);
					holder.label = (TextView) convertView.findViewById(R.id.text_item);
					holder.image =(ImageView) convertView.findViewById(R.id.image_item);
					holder.button = (TextView) convertView.findViewById(R.id.button);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				final WaterMarkSceneItem item = mData.get(position);
				final boolean isSelected;
				
				if(TextUtils.isEmpty(item.getSceneId())){
				    isSelected = false;
				}else{
				    isSelected = (item.getSceneId().equals(mDefaultSceneId));
				}
				
				// When there is no local picture but there is an online URL, the row shows only a
				// download button.
				if (TextUtils.isEmpty(item.getPicPath()) && !TextUtils.isEmpty(item.getOnlineURL())) {
					//NOT download yet
					holder.container.setForeground(null);
					holder.label.setCompoundDrawables(null, null, null, null);
					holder.label.setVisibility(View.GONE);
					holder.image.setImageResource(0);
					holder.button.setVisibility(View.VISIBLE);
					holder.button.setBackgroundResource(R.drawable.zebra_btn_icon_download);
					holder.button.setText(R.string.zebra_download);
					holder.button.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DownloadIconTask(null, (TextView) v, item, dialog, null).execute(position, 0);
                        }
                    });
				} else {
				    // Online items whose resource is not on disk get the "new" mask at the top
				    // right. The selection highlight applies only to the other rows.
				    if(!TextUtils.isEmpty(item.getOnlineURL()) && Util.isResExist(context,item) == false){//未下载的
				        holder.container.setForeground(mContext.getResources().getDrawable(R.drawable.zebra_new_mask));
				        holder.container.setForegroundGravity(Gravity.TOP |Gravity.RIGHT);
				    }else{//下载过的或不需要下载的
				        holder.container.setForeground(null);
	                    if (isSelected) {
	                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zebra_icon_selected_2, 0);
	                        holder.label.setTextColor(mContext.getResources().getColor(R.color.zebra_list_item_text_highlight_color));
	                    } else {
	                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	                        holder.label.setTextColor(mContext.getResources().getColorStateList(R.color.zebra_list_text_color));
	                    }
				    }
					// Star ratings show a decoded image sized to the grid item, with an empty
					// label. Other types show the scene name.
					if("starrating".equals(keyType)){
					    holder.label.setText(null);
					    holder.image.setImageBitmap(decodeBitmap(item, size));
					    holder.label.setVisibility(View.VISIBLE);
					    holder.button.setVisibility(View.GONE);
					}else{
					    holder.label.setText(item.getSceneName());
					    holder.image.setImageResource(0);
					    holder.label.setVisibility(View.VISIBLE);
					    holder.button.setVisibility(View.GONE);
					}
					
					
				}
				// The background depends on position. A single row gets the single-item shape, and
				// otherwise rows get top, bottom or middle. With 3 rows, positions 0, 1 and 2 get
				// top, middle and bottom.
				if (position == 0) {
					if (getCount() == 1) {
						convertView.setBackgroundResource(R.drawable.zebra_list_single_item_bg);
					} else {
					    convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_top);
					}
				} else if (position == getCount() - 1) {
					convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_bottom);
				} else {
					convertView.setBackgroundResource(R.drawable.zebra_list_item_bg_middle);
				}
				return convertView;
			}
			
			class ViewHolder {
				FrameLayout container;
				TextView label;
				ImageView image;
				TextView button;
			}
		};
		
		ChooserAdapter adapter = new ChooserAdapter(context, tmp, defaultValue);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WaterMarkSceneItem data = (WaterMarkSceneItem) parent.getAdapter().getItem(position);
				
				String value = data.getSceneId();
				
				// Items without a scene id are stored by their 1-based position, so the first row
				// saves "1".
				if(TextUtils.isEmpty(value)){
				    value = (position + 1) + "";
				}else{
				    value = data.getSceneId();
				}
				
				// The chosen value goes to the dictionary and is persisted under the same key
				// before the watermark is redrawn.
				WaterMarkDictionary.getInstance().updateLogicData(result[0], value);
				ZebraLog.d("zebra","saveChosenSceneId result, value = " + result[0] + " : " + value );
				DataManager.getInstance().saveChosenSceneId(result[0], value);
				
				dialog.dismiss();
				WatermarkShow.getInstance().RefreshData();
				
			}
			
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.zebra_wm_chooser_grid_margin);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		
        dialog.addContentView(view, lp);
        // The content is attached even if the activity is not in front, but in that case the
        // dialog is never shown.
        if (!mIsActivityInFront) {
            return;
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.zebra_animBottomInAndOut);
        dialog.show();
	}
}
