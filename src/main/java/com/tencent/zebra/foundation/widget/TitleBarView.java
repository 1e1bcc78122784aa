/*
 * A title bar that builds its three children in code: a left text button, a right text button and
 * a centred title, all styled from XML attributes. Each button's Style either picks its background
 * drawable or hides the button; the bar's own background and minimum height come from resources.
 * After construction there are no setters for text or style, so callers change them through the
 * views returned by the getters.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.zebraqzonesdk.R;

/**
 * 标题栏view
 */
public class TitleBarView extends RelativeLayout {

    /**
     * The integer codes match the values of the button-style attributes read in the constructor.
     */
    public enum Style {

        NONE(0), BACK(1), BLACK(2), BLUE(3);

        private int mIntValue;

        private Style(int modeInt) {
            mIntValue = modeInt;
        }

        /**
         * Compares the integer codes. Every constant has a distinct code, so this gives the same
         * result as ==. It overloads rather than overrides Object.equals, so it is used only when
         * the argument's static type is Style.
         */
        boolean equals(Style s) {
            return mIntValue == s.getIntValue();
        }

        //将int转化为Style
        static Style mapIntToValue(int modeInt) {
            for (Style mode : Style.values()) {
                if (modeInt == mode.getIntValue()) {
                    return mode;
                }
            }
            // Unknown codes fall back to NONE, which hides the button.
            return getDefault();
        }

        private int getIntValue() {
            return mIntValue;
        }

        static Style getDefault() {
            return NONE;
        }
    }

    /**
     * Text sizes are in sp, so they scale with the user's font-size setting.
     */
    private static final float TEXT_SIZE_SP_TITLE = 22.0f;

    private static final float TEXT_SIZE_SP_BUTTON = 14.0f;

    private static final int BUTTON_TEXT_SHADOW_COLOR = 0x80000000;

    private String mTitleText;

    private String mLeftButtonText;

    private String mRightButtonText;

    private Style mLeftButtonStyle;

    private Style mRightButtonStyle;

    private TextView mLeftButton = null;

    private TextView mRightButton = null;

    private TextView mTitle = null;

    private int mButtonTextColor;

    /**
     * Horizontal gap in pixels between each button and its side of the bar.
     */
    private int mButtonMargin;

    private ColorStateList mTitleTextColor;

    private Context mContext;

    /**
     * 标题栏view
     *
     * @param context 上下文
     */
    public TitleBarView(Context context) {
        this(context, null);
    }

    /**
     * 标题栏view
     * 
     * @param context 上下文
     * @param attrs attributeset
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 标题栏view构造函数
     */
    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mButtonTextColor = mContext.getResources().getColor(R.color.zebra_title_bar_button_text_color);

        // A colour state list, so the title colour can vary with the view state; it is loaded from
        // the drawable resource directory.
        mTitleTextColor = mContext.getResources().getColorStateList(R.drawable.zebra_title_bar_btn_text_color);
        int defMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.zebra_title_bar_button_horizontal_spacing);
        // Attributes are read by index into zebra_TitleBarView: 0 and 1 are the button styles, 2
        // to 4 the title and button texts, and 5 the margin. These indices must follow that
        // declaration's order.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.zebra_TitleBarView, defStyle, 0);
        mTitleText = a.getString(2);
        mLeftButtonText = a.getString(3);
        mRightButtonText = a.getString(4);
        // A missing style attribute defaults to NONE's code, so a button that is not declared
        // stays hidden.
        mLeftButtonStyle = Style.mapIntToValue(a.getInteger(0,
                Style.getDefault().getIntValue()));
        mRightButtonStyle = Style.mapIntToValue(a.getInteger(1,
                Style.getDefault().getIntValue()));
        mButtonMargin = a.getDimensionPixelSize(5, defMargin);
        a.recycle();

        mLeftButton = new TextView(context);
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP_BUTTON);
        mLeftButton.setTextColor(mButtonTextColor);
        mLeftButton.setGravity(Gravity.CENTER);
        mLeftButton.setShadowLayer(2.0f, 0.0f, -2.0f, BUTTON_TEXT_SHADOW_COLOR);
        // A hidden button is still added below, so the getters and listener setters never return
        // or use null; its text is simply left unset.
        if (mLeftButtonStyle.equals(Style.NONE)) {
            mLeftButton.setVisibility(GONE);
        } else {
            mLeftButton.setText(mLeftButtonText);
            mLeftButton.setVisibility(VISIBLE);
            // Picks the background by style. Every constant other than NONE is matched, so the 0
            // fallback is not reached with the current constants.
            mLeftButton.setBackgroundResource(mLeftButtonStyle.equals(Style.BACK) ? R.drawable.zebra_btn_back
                    : (mLeftButtonStyle.equals(Style.BLACK) ? R.drawable.zebra_btn_black
                            : (mLeftButtonStyle.equals(Style.BLUE) ? R.drawable.zebra_btn_blue : 0)));
        }

        mRightButton = new TextView(context);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP_BUTTON);
        mRightButton.setTextColor(mButtonTextColor);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setShadowLayer(2.0f, 0.0f, -2.0f, BUTTON_TEXT_SHADOW_COLOR);
        if (mRightButtonStyle.equals(Style.NONE)) {
            mRightButton.setVisibility(GONE);
        } else {
            mRightButton.setText(mRightButtonText);
            mRightButton.setVisibility(VISIBLE);
            mRightButton.setBackgroundResource(mRightButtonStyle.equals(Style.BACK) ? R.drawable.zebra_btn_back
                    : (mRightButtonStyle.equals(Style.BLACK) ? R.drawable.zebra_btn_black
                            : (mRightButtonStyle.equals(Style.BLUE) ? R.drawable.zebra_btn_blue : 0)));
        }

        mTitle = new TextView(mContext);
        mTitle.setTextColor(mTitleTextColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP_TITLE);
        mTitle.setText(mTitleText);

        // Both buttons are centred vertically and pinned to their sides with mButtonMargin. The
        // title is centred in the whole bar rather than between the buttons, so long text can
        // overlap them.
        LayoutParams ll = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll.leftMargin = mButtonMargin;

        addView(mLeftButton, ll);

        LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.rightMargin = mButtonMargin;
        addView(mRightButton, rl);

        LayoutParams tl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tl.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTitle, tl);

        setBackgroundResource(R.drawable.zebra_title_bar_bg);

        // This is only a minimum height, so the bar can grow taller if its parent or its content
        // requires it.
        setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.zebra_title_bar_height));
    }

    /**
     * 左边按钮的点击事件.
     * 
     * @param l OnClickListener
     */
    public void setLeftButtonOnClickListener(View.OnClickListener l) {
        mLeftButton.setOnClickListener(l);
    }

    /**
     * 右边按钮的点击事件
     * @param l OnClickListener
     */
    public void setRightButtonOnClickListener(View.OnClickListener l) {
        mRightButton.setOnClickListener(l);
    }

    /**
     * 获取左边按钮textview实例
     * 
     * @return 左边按钮
     */
    public TextView getLeftButton() {
        // Returned even when the button is hidden; callers set its text or visibility directly,
        // since the class has no other setter for them.
        return mLeftButton;
    }

    /**
     * 获取右边按钮textview实例.
     * 
     * @return 右边按钮textview
     */
    public TextView getRightButton() {
        return mRightButton;
    }

    /**
     * 获得标题TextView
     * 
     * @return 标题TextView
     */
    public TextView getTitleTextView() {
        return mTitle;
    }

}
