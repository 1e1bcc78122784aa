/*
 * Draws a TextView turned by a fixed angle inside a frame of known size. The angle and frame size
 * are set in the constructor. On its first call only, setLayoutParams swaps width and height for
 * 90 and 270, rotates the RelativeLayout margins to match, and keeps the swapped size in mWidth
 * and mHeight. onMeasure then reports that swapped size, and onDraw shifts and rotates the canvas
 * so the text TextView lays out appears turned within that box. setLayoutParams must run before
 * measuring, or a 90 or 270 view measures 0 by 0.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RotateableTextView extends TextView
{
    /**
     * Rotation in degrees, passed to canvas.rotate. Only 90 and 270 change layout and measurement,
     * while 180 changes only the draw shift.
     */
    int mRotate = 0;
    /**
     * Set after the first setLayoutParams so later calls pass params through unchanged; without it
     * each call would rotate the margins again.
     */
    boolean translate = false;
    
    /**
     * Size of the enclosing frame, used to fill a far-side margin when the rotated margin comes
     * out 0.
     */
    private int mFrameW = 0;
    private int mFrameH = 0;
    /**
     * Box size after rotation, which is the params height and width swapped; set only for 90 and
     * 270.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private int mLeftMargin = 0;
    private int mTopMargin = 0;
    private int mRightMargin = 0;
    private int mBottomMargin = 0;
    
    public RotateableTextView(final Context context, final int rotate, final int frame_w, final int frame_h) {
        super(context);
        InitParam();
        
        mRotate = rotate;
        mFrameW = frame_w;
        mFrameH = frame_h;
    }
    
    public RotateableTextView(final Context context, final AttributeSet attrs, final int rotate, final int frame_w, final int frame_h) {
        super(context, attrs);
        InitParam();
        
        mRotate = rotate;
        mFrameW = frame_w;
        mFrameH = frame_h;
    }
    
    public RotateableTextView(final Context context, final AttributeSet attrs, final int defStyle, final int rotate, final int frame_w, final int frame_h) {
        super(context, attrs, defStyle);
        InitParam();
        
        mRotate = rotate;
        mFrameW = frame_w;
        mFrameH = frame_h;
    }
    
    /**
     * Resets all layout state. The constructors call it first and only then store rotate and the
     * frame size, because it also zeroes mFrameW and mFrameH.
     */
    private void InitParam()
    {
        translate = false;
        mWidth = 0;
        mHeight = 0;
        mFrameW = 0;
        mFrameH = 0;
        mLeftMargin = 0;
        mTopMargin = 0;
        mRightMargin = 0;
        mBottomMargin = 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        ZebraUtils.DisplayInfo("RotateableTextView onDraw in mRotate="+mRotate);
        // After canvas.rotate the content would lie at negative coordinates. This shift moves the
        // origin to the matching corner so the rotated text lands back inside the view's box.
        // Other angles rotate about the top-left with no shift.
        switch (mRotate) {
            case 90:
                canvas.translate(mWidth, 0);
                break;
            // 180 keeps the same box, so the shift uses the view's own laid-out size rather than
            // the swapped fields.
            case 180:
                canvas.translate(getWidth(), getHeight());
                break;
            case 270:
                canvas.translate(0, mHeight);
                break;
            default:
                break;
        }
        canvas.rotate(mRotate);
        
        super.onDraw(canvas);
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams params_w="+params.width+";params_h="+params.height);
        // For 90 and 270 the params must be RelativeLayout.LayoutParams, since they are cast
        // without a check. The object is changed in place before being passed on to the
        // superclass.
        if (!translate) {
            // set textview's real size for onDraw
            switch (mRotate) {
                // Example at 90 in a 1280 by 720 frame, with params 200 wide, 50 high and margins
                // left 10, top 20, right 0, bottom 0: mWidth becomes 50 and mHeight 200. The
                // margins rotate to left 0, top 10, right 20, bottom 0. Left is 0, so it becomes
                // 1280-50-20 = 1210, and bottom becomes 720-200-10 = 510.
                case 90:
                    mWidth = params.height;
                    mHeight = params.width;
                    
                    //Landscape, dual swap position
                    mLeftMargin = ((RelativeLayout.LayoutParams)params).bottomMargin;
                    mTopMargin = ((RelativeLayout.LayoutParams)params).leftMargin;
                    mRightMargin = ((RelativeLayout.LayoutParams)params).topMargin;
                    mBottomMargin = ((RelativeLayout.LayoutParams)params).rightMargin;
                    //reset layoutparams for the real view size
                    ((RelativeLayout.LayoutParams)params).topMargin = mTopMargin;
                    ((RelativeLayout.LayoutParams)params).rightMargin = mRightMargin;
                    // A rotated margin of 0 is treated as unset and replaced by the frame space
                    // left after the box and the opposite margin.
                    if (mLeftMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).leftMargin = mFrameW - mWidth - ((RelativeLayout.LayoutParams)params).rightMargin;
                    }
                    else {
                        ((RelativeLayout.LayoutParams)params).leftMargin = mLeftMargin;
                    }
                    
                    if (mBottomMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).bottomMargin = mFrameH - mHeight - ((RelativeLayout.LayoutParams)params).topMargin;
                    }
                    else {
                        ((RelativeLayout.LayoutParams)params).bottomMargin = mBottomMargin;
                    }
                    
                    break;
                // Like 90, but the margins rotate the other way: left takes top, top takes right,
                // right takes bottom and bottom takes left. Here top and right are the ones filled
                // from the frame size when they are 0.
                case 270:
                    mWidth = params.height;
                    mHeight = params.width;
                    
                    //Landscape, dual swap position
                    mLeftMargin = ((RelativeLayout.LayoutParams)params).topMargin;
                    mTopMargin = ((RelativeLayout.LayoutParams)params).rightMargin;
                    mRightMargin = ((RelativeLayout.LayoutParams)params).bottomMargin;
                    mBottomMargin = ((RelativeLayout.LayoutParams)params).leftMargin;
                    //reset layoutparams for the real view size
                    ((RelativeLayout.LayoutParams)params).bottomMargin = mBottomMargin;
                    ((RelativeLayout.LayoutParams)params).leftMargin = mLeftMargin;
                    if (mTopMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).topMargin = mFrameH - mHeight - ((RelativeLayout.LayoutParams)params).bottomMargin;
                    }
                    else {
                        ((RelativeLayout.LayoutParams)params).topMargin = mTopMargin;
                    }
                    
                    if (mRightMargin == 0) {
                        ((RelativeLayout.LayoutParams)params).rightMargin = mFrameW - mWidth - ((RelativeLayout.LayoutParams)params).leftMargin;
                    }
                    else {
                        ((RelativeLayout.LayoutParams)params).rightMargin = mRightMargin;
                    }
                    
                    break;
                default:
                    break;
            }
            
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams mLeftMargin="+mLeftMargin+";mTopMargin="+mTopMargin);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams mRightMargin="+mRightMargin+";mBottomMargin="+mBottomMargin);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams mFrameW="+mFrameW+";mFrameH="+mFrameH);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams ((RelativeLayout.LayoutParams)params).topMargin="+((RelativeLayout.LayoutParams)params).topMargin);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams ((RelativeLayout.LayoutParams)params).bottomMargin="+((RelativeLayout.LayoutParams)params).bottomMargin);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams ((RelativeLayout.LayoutParams)params).leftMargin="+((RelativeLayout.LayoutParams)params).leftMargin);
            ZebraUtils.DisplayInfo("RotateableTextView setLayoutParams ((RelativeLayout.LayoutParams)params).rightMargin="+((RelativeLayout.LayoutParams)params).rightMargin);
            
            translate = true;
        }
        
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For 90 and 270 the measured size is replaced by the box computed in setLayoutParams.
        // It stays 0 by 0 until setLayoutParams has run.
        if (mRotate == 90 || mRotate == 270) {
            setMeasuredDimension(mWidth, mHeight);
        }
    }
}
