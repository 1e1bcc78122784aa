package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws only the text ring and the centre image. The constructor zeroes the outer ring and both
 * gaps after the attributes have been read.
 */
public class StampTextView extends StampView {

    /**
     * 构造函数
     * @param context 上下文
     */
    public StampTextView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs attributeset
     */
    public StampTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs attributeset
     * @param defStyle 默认风格
     */
    public StampTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mCircleSize = 0;
        mCircleTextSpace = 0;
        mTextStarSpace = 0;
        // The super constructor already ran calc() with the attribute values, so it must run
        // again. With these zeros the image half-size is mSize / 2 - mTextSize; for example, 200
        // and 20 give 80.
        super.calc();
    }

    /**
     * 设置这个view的尺寸
     * @param size 尺寸
     */
    public void setSize(int size) {
        // Size and text size feed every radius, so these setters recalculate. Text and colour
        // setters do not.
        this.mSize = size;
        super.calc();
    }

    /**
     * 设置文字
     * @param text 水印中间显示的文字
     */
    @Override
    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    /**
     * 获取文字
     * @return 返回当前现实的文字
     */
    public CharSequence getText() {
        return mText;
    }

    /**
     * 设置字体颜色
     * @param color 颜色
     */
    @Override
    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setTextSize(int size) {
        this.mTextSize = size;
        super.calc();
    }

    /**
     * 返回view的大小
     * @return view的大小
     */
    public int getSize() {
        return (int) mSize;
    }

}
