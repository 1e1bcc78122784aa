/*
 * Draws a round seal: an optional ring, a string set glyph by glyph around the top of a circle,
 * and an optional bitmap in the centre. The constructor reads styled attributes into the protected
 * size fields, and calc() turns them into radii and the bitmap rectangle. onDraw only reads those
 * results, so any change to mSize, mTextSize or the spacing fields must be followed by calc(). All
 * geometry is centred at (mSize/2, mSize/2), whatever size onMeasure settles on.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.zebraqzonesdk.R;

/**
 * 印章样式的水印视图：沿圆周排列文字，可带外圈和中央图片
 */
public class StampView extends View {

    private static final String TAG = StampView.class.getSimpleName();

    private Path mPath;

    private Paint mPaint;

    private Context mContext;

    /**
     * Diameter of the whole stamp in pixels; calc() halves it to get the outer radius and the
     * drawing centre.
     */
    protected float mSize;

    protected float mTextSize;

    protected int mTextColor;

    protected int mCircleColor;

    /**
     * Stroke width of the outer ring; a value of zero or less skips the ring in onDraw.
     */
    protected float mCircleSize;

    protected float mCircleTextSpace;

    protected float mStarSize;

    private Mode mMode;

    protected String mText;

    protected float mOutRadius;

    protected float mInnerRadius;

    private float mOriginalX;

    private float mOriginalY;

    private int mStarRes;

    private Bitmap mStarBitmap;

    private RectF mStarRectF;

    /**
     * Radius of the ring's centre line, half a stroke inside the outer edge, so the stroked ring
     * fits exactly within mSize.
     */
    protected float mCircleRadius;

    /**
     * Baseline radius of the circular text, measured from the centre.
     */
    protected float mTextRadius;

    public enum Mode {
        /**
         * The integer codes match the mode attribute value read in the constructor.
         */
        CIRCLE(0), RECT(1);

        private int mIntValue;

        //将int转化为Mode
        static Mode mapIntToValue(int modeInt) {
            for (Mode mode : Mode.values()) {
                if (modeInt == mode.getIntValue()) {
                    return mode;
                }
            }
            // Any code other than 0 or 1 falls back to CIRCLE instead of failing.
            return getDefault();
        }

        private int getIntValue() {
            return mIntValue;
        }

        //返回默认的mode
        static Mode getDefault() {
            return CIRCLE;
        }

        private Mode(int modeInt) {
            mIntValue = modeInt;
        }
    }

    // 文字与中央星星之间留白的长度
    protected float mTextStarSpace;

    /**
     * 水印view
     * @param context 上下文
     */
    public StampView(Context context) {
        this(context, null);
    }

    /**
     * 水印view
     * @param context 上下文
     * @param attrs attributeSet
     */
    public StampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 水印view
     */
    public StampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mPath = new Path();
        mPaint = new Paint();

        float defaultTextSize = mContext.getResources().getDimension(R.dimen.zebra_stamp_default_text_size);
        float defaultStampSize = mContext.getResources().getDimension(R.dimen.zebra_stamp_default_stamp_size);

        float defaultCircleSize = 0;
        float defaultSpace = 0;
        int defaultColor = 0x66FF0000;

        // Attributes are read by index into the zebra_StampView styleable, so indices 0 to 9 must
        // follow the order of that declaration; each read has a fallback for when the attribute is
        // absent.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.zebra_StampView, defStyle, 0);

        mMode = Mode.mapIntToValue(a.getInteger(0, 0));
        mText = a.getString(1);
        mTextSize = a.getDimension(2, defaultTextSize);

        mTextColor = a.getColor(3, defaultColor);
        mSize = a.getDimension(4, defaultStampSize);
        mCircleSize = a.getDimension(6, defaultCircleSize);
        mCircleColor = a.getColor(5, defaultColor);
        mCircleTextSpace = a.getDimension(7, defaultSpace);
        mTextStarSpace = a.getDimension(8, defaultSpace);
        mStarRes = a.getResourceId(9, 0);
        // The array is recycled before the decode, which only needs the resource id already copied
        // into mStarRes.
        a.recycle();
        // Resource id 0 means no centre image, leaving mStarBitmap null so onDraw skips it.
        if (mStarRes != 0) {
            mStarBitmap = BitmapFactory.decodeResource(getResources(), mStarRes);
        }
        // The radii depend on every value read above, so calc() must run last.
        calc();
    }

    /**
     * 计算相关属性
     */
    protected void calc() {
        // Layers stack inward from the edge: ring, gap, text height, gap, image. With mSize 200,
        // ring 4, ring-to-text gap 6, text 20 and text-to-image gap 10, the outer radius is 100,
        // the ring's inner edge 96, the text top 90, the baseline (mTextRadius) 70 and the image
        // half-size 60.
        mOutRadius = mSize / 2;
        mStarSize = mOutRadius - mCircleSize - mCircleTextSpace - mTextSize - mTextStarSpace;
        // The stroke is centred on this radius, so a width of 4 at radius 98 spans 96 to 100 and
        // touches the view edge.
        mCircleRadius = mOutRadius - mCircleSize / 2;
        mOriginalX = mOutRadius;
        mOriginalY = mOutRadius;
        mInnerRadius = mOutRadius - mCircleSize - mCircleTextSpace - mTextSize - mTextStarSpace;

        // Adding the text-to-image gap back puts the text baseline that far outside the edge of
        // the image.
        mTextRadius = mInnerRadius + mTextStarSpace;
        // A square with side 2 * mStarSize centred on the stamp; drawBitmap scales the image to
        // fit it.
        mStarRectF = new RectF(mOriginalX - mStarSize, mOriginalY - mStarSize, mOriginalX + mStarSize, mOriginalY
                + mStarSize);
    }

    /**
     * 画图
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // This setup exists only to measure the full string width; each section below resets the
        // paint again for its own style.
        mPaint.reset();
        mPaint.setTextSize(mTextSize);
        mPaint.setAntiAlias(true);

        float textLength = mText != null ? mPaint.measureText(mText) : 0;
        float angle = (float) (180 * textLength / (Math.PI * mTextRadius));
        // 外圈
        if (mCircleSize > 0) {
            canvas.save();
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(mCircleColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCircleSize);
            canvas.drawCircle(mOriginalX, mOriginalY, mCircleRadius, mPaint);
            canvas.restore();
        }
        // 沿圆周排列的文字
        if (mText != null) {
            canvas.save();
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColor);
            int size = mText.length();
            // This is the average glyph width. An empty string gives 0/0 = NaN here without
            // throwing, and the loop below then draws nothing.
            float textWidth = (float) (textLength / size);
            // Each glyph gets the angle that a chord of the average glyph width subtends at the
            // text radius, 2*atan(w/2r) in degrees. For w 20 and r 70 that is about 16.3 degrees.
            // Using the average spaces all glyphs evenly, whatever their own widths.
            float singleAngle = (float) (Math.atan(textWidth / (2 * mTextRadius)) * 180 * 2 / Math.PI);
            int center = size / 2;
            int left = size % 2;
            for (int i = 0; i < size; i++) {
                canvas.save();
                // Glyphs are counted from the middle. With an odd count the middle glyph sits at 0
                // degrees. With an even count every angle shifts by half a step, so the two middle
                // glyphs straddle the top; four glyphs land at -1.5, -0.5, 0.5 and 1.5 steps.
                float rotate_angle = (i - center) * singleAngle;
                if (left == 1) {
                    rotate_angle = rotate_angle + 0;
                } else {
                    rotate_angle = rotate_angle + singleAngle / 2;
                }
                // Rotates about the stamp centre. The restore below undoes it, so each glyph
                // starts from the unrotated canvas.
                canvas.rotate(rotate_angle, mOriginalX, mOriginalY);
                float locX = mOriginalX - textWidth / 2;
                // Each glyph is drawn upright above the centre with its baseline at mTextRadius,
                // and the canvas rotation carries it round the centre.
                float locY = mOriginalY - mTextRadius;
                canvas.drawText(String.valueOf(mText.charAt(i)), locX, locY, mPaint);
                canvas.restore();
            }
            canvas.restore();
        }

        // 中央的星星
        if (mStarBitmap != null) {
            canvas.save();
            mPaint.reset();
            mPaint.setAntiAlias(true);
            // A null source rectangle draws the whole bitmap, scaled into mStarRectF.
            canvas.drawBitmap(mStarBitmap, null, mStarRectF, mPaint);
            canvas.restore();
        }
    }

    /**
     * 设置文字
     * @param text 要显示的文字
     */
    public void setText(String text) {
        // A text change needs only a redraw; the layout and radii do not depend on the string.
        this.mText = text;
        invalidate();
    }

    /**
     * 设置星星图片
     * @param starRes 星星图片的res id
     */
    public void setStar(int starRes) {
        this.mStarRes = starRes;
        // The previous bitmap is recycled. A bitmap passed to setStar(Bitmap) therefore belongs to
        // this view from then on and must not be used elsewhere once it is replaced.
        if (mStarBitmap != null) {
            mStarBitmap.recycle();
        }
        mStarBitmap = BitmapFactory.decodeResource(getResources(), mStarRes);
    }

    /**
     * 设置星星图片
     * @param bitmap 星星bitmap
     */
    public void setStar(Bitmap bitmap) {
        if (mStarBitmap != null) {
            mStarBitmap.recycle();
        }
        mStarBitmap = bitmap;
        // -1 records that the image no longer comes from a resource id.
        mStarRes = -1;
    }

    /**
     * 设置文字颜色
     * @param color 设置字体颜色
     */
    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    /**
     * 设置圆圈颜色
     * @param color 圆圈颜色
     */
    public void setCircleColor(int color) {
        this.mCircleColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // An exact size from the parent is used as given; any other mode takes mSize, truncated to
        // int. Drawing always uses the mSize geometry, so a larger exact size leaves empty space
        // and a smaller one clips.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = (int) mSize;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = (int) mSize;
        }
        setMeasuredDimension(width, height);
    }

}
