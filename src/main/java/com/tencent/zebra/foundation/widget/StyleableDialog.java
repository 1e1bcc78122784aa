/*
 * A Dialog whose constructor splits one packed int into a button style, a window gravity and
 * soft-keyboard behaviour. It then builds either a title bar with two text buttons or a pair of
 * bare image buttons. Content passed to addContentView is wrapped or sized according to those
 * settings, so setBackgroundColor must be called before content is added for the colour to apply.
 * The button setters act on whichever button views the style created; the title setters do nothing
 * unless the title-bar style is used.
 */
package com.tencent.zebra.foundation.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.watermark.PixDpUtil;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

/**
 * 支持多种按钮样式、位置和输入法标志的Dialog
 */
public class StyleableDialog extends Dialog {

    //样式标志
    public static final int STYLE_TOP_BUTTON = 1;

    /**
     * Style values occupy the low 4 bits of the constructor argument.
     */
    public static final int STYLE_LEFT_AND_RIGHT_BUTTON = 2;
    
    //按钮样式
    public static final int BUTTON_STYLE_BLACK = 1;
    
    public static final int BUTTON_STYLE_BLUE = 2;
    
    public static final int BUTTON_STYLE_NONE = 3;
    
    public static final int BUTTON_STYLE_BACK = 4;

    //位置标志
    public static final int GRAVITY_BOTTOM = 0x10;
    
    /**
     * Gravity flags occupy bits 4 to 7; in addContentView FILL_PARENT takes precedence over
     * BOTTOM.
     */
    public static final int GRAVITY_FILL_PARENT = 0x20;

    //是否显示键盘标志
    public static final int FLAG_HIDE_IME = 0x100;
    
    /**
     * IME flags occupy bits 8 to 11.
     */
    public static final int FLAG_SHOW_IME = 0x200;
    
    private Context mContext;    

    private int mStyle;
    
    private int mGravity;
    
    private int mImeFlag;

    private TextView mTitle;
    
    private RelativeLayout mButtonLayout;

    private boolean mHasTooltip = false;
    
    /**
     * -1 means no custom colour, so passing -1 (the int value of opaque white) leaves the
     * background unchanged.
     */
    private int mDialogBgColor = -1;
    
    private View mTooltip;
    
    private LinearLayout.LayoutParams mTooltipParams;
    
    /**
     * Set only by addContentView in the top-button style; it is null before that call and in the
     * other style.
     */
    private LinearLayout mCurrentWholeContent;

    private View mLeftButton;
    
    private View mRightButton;
    
    public StyleableDialog(Context context, int style) {
        // The theme is chosen from the STYLE_TOP_BUTTON bit alone, before the lines below split
        // the argument.
        super(context, (style & STYLE_TOP_BUTTON) == STYLE_TOP_BUTTON ? R.style.zebra_styleableDialogTheme : R.style.zebra_styleableDialogLeftRightTheme);
        mContext = context;
        // Splits the packed argument by nibble. For STYLE_TOP_BUTTON | GRAVITY_BOTTOM |
        // FLAG_HIDE_IME = 0x111, mStyle is 1, mGravity 0x10 and mImeFlag 0x100.
        mStyle = style & 0x0f;
        mGravity = style & 0xf0;
        mImeFlag = style & 0xf00;
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        if((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
            // Bottom gravity docks the window to the bottom of the screen and stretches it
            // horizontally.
            wmlp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        }
        // The window always fills the screen; addContentView positions the content inside it.
        wmlp.width = LayoutParams.MATCH_PARENT;
        wmlp.height = LayoutParams.MATCH_PARENT;
        // SHOW_IME is checked first, so it wins when both IME flags are set; with neither flag the
        // window keeps its default soft-input mode.
        if((mImeFlag & FLAG_SHOW_IME) == FLAG_SHOW_IME) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);     
        } else if((mImeFlag & FLAG_HIDE_IME) == FLAG_HIDE_IME) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        mButtonLayout = new RelativeLayout(context);
        switch(mStyle) {
        case STYLE_TOP_BUTTON:
            // Requested here in the constructor, before any content is added, because window
            // features cannot be requested after content exists.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int buttonTopPadding = mContext.getResources().getDimensionPixelSize(R.dimen.zebra_bottom_dialog_text_btn_top_padding);
            mLeftButton = new Button(context);
            ((Button)mLeftButton).setTextColor(mContext.getResources().getColor(android.R.color.white));
            ((Button)mLeftButton).setShadowLayer(1.0f, 0.0f, -2.0f, 0x66000000);
            ((Button)mLeftButton).setGravity(Gravity.CENTER);
            ((Button)mLeftButton).setPadding(0, buttonTopPadding, 0, 0);
            mRightButton = new Button(context);
            ((Button)mRightButton).setTextColor(mContext.getResources().getColor(android.R.color.white));
            ((Button)mRightButton).setShadowLayer(1.0f, 0.0f, -2.0f, 0x66000000);
            ((Button)mRightButton).setPadding(0, buttonTopPadding, 0, 0);
            ((Button)mRightButton).setGravity(Gravity.CENTER);
            mTitle = new TextView(mContext);
            mTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            mTitle.setGravity(Gravity.CENTER);

            mButtonLayout.setBackgroundResource(R.drawable.zebra_title_bar_bg);

            mLeftButton.setBackgroundResource(R.drawable.zebra_btn_black);
            mRightButton.setBackgroundResource(R.drawable.zebra_btn_blue);
            // Both buttons share a fixed 34dp height and are centred vertically in the bar, each
            // with a margin from its own side.
            int height = PixDpUtil.dip2px(mContext, 34.0f);
            RelativeLayout.LayoutParams lLayout = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            height);
            int buttonMargin = mContext.getResources().getDimensionPixelSize(R.dimen.zebra_bottom_dialog_btn_margin);
            lLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            lLayout.leftMargin = buttonMargin;
            mButtonLayout.addView(mLeftButton, lLayout);
            RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            height);
            rLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            rLayout.rightMargin = buttonMargin;
            mButtonLayout.addView(mRightButton, rLayout);
            RelativeLayout.LayoutParams tLayout = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
                // The title is centred in the whole bar, independent of the button widths.
                tLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            mButtonLayout.addView(mTitle, tLayout);
            break;
        case STYLE_LEFT_AND_RIGHT_BUTTON:
            // This style builds image buttons with no bar or title, so the text and title setters
            // have nothing to act on.
            mLeftButton = new ImageButton(mContext);
            mRightButton = new ImageButton(mContext);
            break;
        }
    }
    
    /**
     * 设置左侧按钮文字
     *
     * @param text 按钮的文字
     */
    public void setLeftButtonText(String text) {
        // Text is set only on Button instances; in the image-button style the call does nothing.
        if(mLeftButton instanceof Button) {
            ((Button)this.mLeftButton).setText(text);
        }
    }
    
    /**
     * 设置右侧按钮的文字
     *
     * @param text 按钮的文字
     */
    public void setRightButtonText(String text) {
        if(mRightButton instanceof Button) {
            ((Button)this.mRightButton).setText(text);
        }
    }

    /**
     * 设置左侧按钮的背景
     * 
     * @param resid 背景的资源id
     */
    public void setLeftButtonBackground(int resid) {
        // Unlike the text setters, this one works in both styles, because each style creates its
        // own buttons.
        mLeftButton.setBackgroundResource(resid);
    }
    
    /**
     * 设置右侧按钮的背景
     *
     * @param resid 背景的资源id
     */
    public void setRightButtonBackground(int resid) {
        mRightButton.setBackgroundResource(resid);
    }
    
    /**
     * 设置左侧按钮的事件监听器
     * 
     * @param listener 事件监听器
     */
    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }
    
    /**
     * 设置右侧按钮的事件监听器
     *
     * @param listener 事件监听器
     */
    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }
    
    /**
     * 计算状态栏高度
     * @return int
     */
    public int getStatusBarHeight() {  
        int result = 0;  
        // Looks up the platform's status bar dimension by name at run time. If the resource is not
        // found the id is 0 and the method returns 0.
        int resourceId = this.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {  
            result = this.getContext().getResources().getDimensionPixelSize(resourceId);  
        }  
        return result;  
    }  
    
    @Override
    public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
        // Inside the window the content always gets match-parent parameters. The caller's params
        // only place the view inside the wrapper in the top-button style.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.MATCH_PARENT);
        // FILL_PARENT is checked first, so it wins over BOTTOM when both bits are set.
        if((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
            lp.gravity = Gravity.FILL;
        } else if((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
            lp.gravity = Gravity.BOTTOM;
        }
        switch(mStyle) {
        case STYLE_TOP_BUTTON:
            // A new wrapper is built on each call, stacking the title bar above the caller's view.
            LinearLayout wholeContent = new LinearLayout(mContext);
            // Only a colour set before this call is applied.
            if(mDialogBgColor != -1) {
                wholeContent.setBackgroundColor(mDialogBgColor);
            }
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wholeContent.setOrientation(LinearLayout.VERTICAL);
            wholeContent.addView(mButtonLayout, l);
            wholeContent.addView(view, params);
            ZebraLog.d("Morgan", "decoreViewTop:"+this.getWindow().getDecorView().getTop());
            // Kept so callers can reach the wrapper through getCurrentWholeContent.
            mCurrentWholeContent = wholeContent;
            super.addContentView(wholeContent, lp);
            break;
        case STYLE_LEFT_AND_RIGHT_BUTTON:
            // In the image-button style the view is added without a wrapper, at the full screen
            // width in pixels.
            lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
            super.addContentView(view, lp);
            break;
        }
    }

    /**
     * 得到当前的内容view
     *
     * @return LinearLayout
     */
    public LinearLayout getCurrentWholeContent() {
        return mCurrentWholeContent;
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the bar's TextView instead of the window
     * title; outside the top-button style nothing happens.
     */
    @Override
    public void setTitle(int resid) {
        if(mTitle != null) {
            mTitle.setText(resid);
        }
    }
    
    /**
     * 设置对话框的标题
     * 
     * @param title 对话框的标题文字
     */
    public void setTitle(String title) {
        if(mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * 获得标题的值
     * @return String
     */
	public String getTitle() {
        // Returns null when there is no title view, which is the case in the image-button style.
        return mTitle != null ? mTitle.getText().toString() : null;
    }

    /**
     * 设置对话框的背景颜色
     * 
     * @param color 颜色值
     */
    public void setBackgroundColor(int color) {
        // The colour is only stored here; it takes effect when addContentView next builds the
        // wrapper.
        mDialogBgColor = color;
    }

    /**
     * 设置左侧按钮的样式，黑色，蓝色，或者隐藏
     *
     * @param style 样式，黑色或者蓝色或者隐藏
     */
    public void setLeftButtonStyle(int style) {
        setButtonStyle(mLeftButton, style);
    }

    /**
     * 设置右侧按钮的样式，黑色，蓝色，或者隐藏
     * 
     * @param style 样式，黑色或者蓝色或者隐藏
     */
    public void setRightButtonStyle(int style) {
        setButtonStyle(mRightButton, style);
    }
    
    /**
     * 设置按钮的样式，黑色，蓝色，返回，或者隐藏
     * 
     * @param button 按钮
     * @param style 样式，黑色或者蓝色或者返回或者隐藏
     */
    private void setButtonStyle(View button, int style) {
        // NONE hides the button with GONE so it takes no space. The other styles make it visible
        // again and swap its background drawable.
        if(style == BUTTON_STYLE_NONE) {
            button.setVisibility(View.GONE);
        } else {
            Integer drawable = null;
            if(style == BUTTON_STYLE_BLACK) {
                drawable = R.drawable.zebra_btn_black;
            } else if(style == BUTTON_STYLE_BACK) {
                drawable = R.drawable.zebra_btn_back;
            } else if(style == BUTTON_STYLE_BLUE) {
                drawable = R.drawable.zebra_btn_blue;
            }
            button.setVisibility(View.VISIBLE);
            button.setBackgroundResource(drawable);
        }
    }
}
