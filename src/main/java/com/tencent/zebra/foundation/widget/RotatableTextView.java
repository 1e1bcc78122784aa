/*
 * A View that draws one line of text in a single paint at 0, 90, 180 or 270 degrees; any other
 * rotation draws nothing. setText and setTextSize cache the text width, line height and baseline
 * offset, which onMeasure uses to size the view, swapping width and height for 90 and 270, and
 * which onDraw uses to place the text. setTextSize does not re-measure existing text, so it must
 * be called before setText for mTextLength to match the size drawn.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RotatableTextView extends View {
    private Context mContext;

    private Paint mPaint;
    private Path mPath;

    private String mText;
    private float mTextSize;
    private int mTextColor;
    private float mLineHeight;
    /**
     * Negative font bottom, so mLineHeight + mTextOffset puts the baseline at -top and the glyph
     * tops meet the view's top.
     */
    private float mTextOffset;
    private float mTextLength;

    // in sp
    private static final float mDefaultTextSizeInSp = 14;
    /**
     * Last measured size, which onDraw uses to centre the text.
     */
    private int width;
    private int height;

    private int mRotateDegree;

    public RotatableTextView(Context context) {
        this(context, null);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPaint = new Paint();
        mPath = new Path();
        mTextColor = mContext.getResources().getColor(android.R.color.white);
        // Default 14 sp is converted to pixels and truncated, e.g. 36.75 becomes 36 at a 2.625
        // density scale.
        setTextSize(spToPx(mContext, mDefaultTextSizeInSp));
        mRotateDegree = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != mText) {
            mPaint.reset();
            mPaint.setTextSize(mTextSize);
            mPaint.setAntiAlias(true);
            mPaint.setColor(mTextColor);

            switch (mRotateDegree) {
                case 0:
                    // Centred horizontally with padding ignored; with font top -20 and bottom 5
                    // the line height is 25 and the baseline sits at 20.
                    canvas.drawText(mText, ((float) width - mTextLength)
                            / 2.0f, mLineHeight + mTextOffset, mPaint);
                    break;
                case 90:
                    // 顺时针旋转90度
                    canvas.rotate(90);
                    // After the clockwise turn, shifting by -width maps drawing back inside the
                    // view, and centring uses height because the text now runs down the view's
                    // height.
                    canvas.translate(0, width * -1);
                    canvas.drawText(mText, ((float) height - mTextLength)
                            / 2.0f, mLineHeight + mTextOffset, mPaint);
                    break;
                case 180:
                    mPath.reset();
                    // The path runs right to left from the left padding, so the text is drawn
                    // upside down.
                    mPath.moveTo(mTextLength + getPaddingLeft(), 0);
                    mPath.lineTo(getPaddingLeft(), 0);
                    canvas.drawTextOnPath(mText, mPath, 0.0f, mTextOffset,
                            mPaint);
                    break;
                case 270:
                    mPath.reset();
                    // The path runs upward at x equal to the line height, so the text reads bottom
                    // to top.
                    mPath.moveTo(mLineHeight, mTextLength + getPaddingLeft());
                    mPath.lineTo(mLineHeight, 0 + getPaddingLeft());
                    canvas.drawTextOnPath(mText, mPath, 0.0f, mTextOffset,
                            mPaint);
                    break;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size; other modes use the text's own extent plus padding, with
        // no AT_MOST cap. Text 120 px long with line height 25 and no padding at 90 degrees
        // measures 25 by 120.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (int) (((0 == mRotateDegree) || (180 == mRotateDegree)) ? mTextLength
                    + getPaddingLeft() + getPaddingRight() : mLineHeight
                    + getPaddingTop() + getPaddingBottom());
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (int) (((0 == mRotateDegree) || (180 == mRotateDegree)) ? mLineHeight
                    + getPaddingTop() + getPaddingBottom()
                    : mTextLength + getPaddingLeft() + getPaddingRight());
        }

        setMeasuredDimension(width, height);
    }

    public void setRotateDegree(int degree) {
        mRotateDegree = degree;
        invalidate();
        // Layout is requested because rotation swaps the measured width and height.
        requestLayout();
    }

    public void setText(String text) {
        mText = text;
        mPaint.reset();
        mPaint.setTextSize(mTextSize);
        // The width is measured with a freshly reset paint at the current size, matching onDraw's
        // paint apart from antialiasing and colour.
        mTextLength = mPaint.measureText(mText);
        invalidate();
        requestLayout();
    }

    public void setTextSize(float size) {
        mTextSize = size;
        mPaint.reset();
        mPaint.setTextSize(mTextSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        mLineHeight = fontMetrics.bottom - fontMetrics.top;
        mTextOffset = -fontMetrics.bottom;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    // sp转成px
    private float spToPx(Context context, float spVal) {
        // Truncation to int drops any fractional pixel before the value returns as a float.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }
}
