/*
 * An ImageView that remembers the last bitmap given to setImageBitmap and tracks its own size from
 * whichever came last, assigned layout params or a size change. rotateandscale uses that bitmap to
 * build a copy turned 90 degrees and shows it stretched over the view. keyname, mNode and mInfo
 * are public slots filled by callers.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.watermark.NodeElement;
import com.tencent.watermark.ViewInfo;
import com.tencent.zebra.util.log.ZebraLog;

public class PowerImageView extends ImageView {
	public String keyname = null;
	public Bitmap bm = null;

	public NodeElement mNode;
	public ViewInfo mInfo;

	private Matrix matrix;
	PointF mid = new PointF();
	private int viewW;
	private int viewH;

	public PowerImageView(Context context) {
		super(context);
	}

	public PowerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Recording the bitmap lets rotateandscale work on whatever is currently shown, including
		// its own previous output.
		this.bm = bitmap;
	}

    public void rotateandscale( )
    {
    	ZebraLog.i("zebra", "PowerImageView >>> rotateandscale.");
    	ZebraLog.i("Width of View", "rotateandscale keyname=" + keyname);
		if (bm != null) {
	    	// viewW / 2 is integer division before the float conversion, so a width of 101 gives
	    	// 50.0.
	    	float midX = viewW / 2;
	    	float midY = viewH / 2;
	    	
	    	ZebraLog.i("PowerImageView", "" + midX);
	    	ZebraLog.i("PowerImageView", "" + midY);
			
			matrix = getImageMatrix();
			int bm_short = bm.getWidth() > bm.getHeight() ? bm.getHeight() : bm.getWidth();	//bitmap长宽小的
			ZebraLog.i("PowerImageView", "PowerImageView rotateandscale bm.getWidth(), bm.getHeight() = " + bm.getWidth()+ " , " + bm.getHeight());
			int imageview_short =viewW > viewH ? viewH : viewW;		//ImageView长宽小的
			ZebraLog.i("PowerImageView", "PowerImageView rotateandscale viewW, viewH = " + viewW+ " , " + viewH);
			ZebraLog.i("PowerImageView", "PowerImageView rotateandscale bm_short, imageview_short = " + bm_short + " , " + imageview_short);
			 
        	float scale = (float)imageview_short / (float)bm_short;
        	
	    	try{
	    		//旋转90度
	    	Matrix m = new Matrix();
	        m.postRotate(90);
	        // bm is replaced by the rotated copy, so each call turns the image a further 90
	        // degrees; two calls give 180.
	        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	        
	        // FIT_XY stretches the rotated bitmap to the view bounds without keeping its aspect
	        // ratio.
	        setScaleType(ScaleType.FIT_XY);
	    	setImageBitmap(bm);
	    	} catch (Exception e)
	    	{
	    		ZebraLog.e("PowerImageView", "Create new bmp error.", e);
	    		ZebraLog.e("zebra", "PowerImageView >>> Create new bmp error.", e);
	    	}
		}
    }

	/**
	 * PowerImageView Setlayout
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Params may hold MATCH_PARENT or WRAP_CONTENT constants rather than pixels; onSizeChanged
		// later overwrites them with measured sizes.
		this.viewW = params.width;
		this.viewH = params.height;
		ZebraLog.i("PowerImageView", "PowerImageView setLayoutParams viewW, viewH = " + viewW+ " , " + viewH);
	}

	/**
	 * onSizeChanged
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewW = w;
		this.viewH = h;
		ZebraLog.i("PowerImageView", "PowerImageView onSizeChanged viewW, viewH = " + viewW+ " , " + viewH);
	}

}
