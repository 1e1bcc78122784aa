/*
 * Contract for a loading indicator layout whose driver can set separate labels for pull, release,
 * refreshing and last-updated states, plus the loading drawable, label colour and typeface.
 */
package com.tencent.zebra.foundation.widget;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setLastUpdatedLabel(CharSequence label);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setLoadingDrawable(Drawable drawable);
    
    public void setLabelColor(int color);
    
    public void setTextTypeface(Typeface tf);

    /**
     * 设置当前状态的提示文字 
     * @param refreshingLabel
     */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置当前状态提示文字的颜色
	 * @param fResId 文字颜色
	 */
	public void setLabelColor(ColorStateList fResId);

}
