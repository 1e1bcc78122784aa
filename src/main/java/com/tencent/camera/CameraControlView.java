/*
 * A layout that takes every touch it receives and, when a gesture lifts or is cancelled, calls the
 * click listener it keeps itself instead of the platform's click handling.
 */
package com.tencent.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CameraControlView extends RelativeLayout {

	private SlideHelper mCallback;
	private View.OnClickListener mListener;

	public CameraControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlideHelper(SlideHelper callback) {
		this.mCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A cancelled gesture counts as a click just like a lift, so the listener runs once at the
		// end of every gesture.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			if (mListener != null) {
				mListener.onClick(this);
			}
		}
		return true;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
