/*
 * Lays out a group of child elements as one aligned block. When the element is dirty, or the
 * orientation has changed, it lets the children lay themselves out, then takes the bounding box of
 * their views and buttons. It then shifts each child by an offset chosen from mAlign plus the
 * root's position for the active orientation, and clears the flag so later calls do nothing.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.log.ZebraLog;

public class LayoutElement extends NodeElement 
{
	public String mAlign;
	@Override
	public void layout(ViewGroup layout, int orient,boolean unlock,int shotOrient, Context context)
	{		
		orientationChange(orient,unlock);
		ZebraLog.i("LayoutElement", "layout() this = "+this +" ; dirty = "+isDirty);
		if(isDirty)
		{
			super.layout(layout, orient,unlock,shotOrient,context);
			int x0 = -1;
			int y0 = -1;		
			int x1 = -1;
			int y1 = -1;
			
			// Unlocked follows the live orientation and locked uses the shot orientation; 0 picks
			// the portrait positions and any other value the landscape ones.
			int orientation = unlock ? orient :shotOrient;
			int[] layoutPos = null;
			int[] rootPos = null;
			if(orientation == 0)
			{
				layoutPos = this.mPortPos;
				rootPos = this.getRoot().mPortPos;
			}
			else
			{
				layoutPos = this.mLandPos;
				rootPos = this.getRoot().mLandPos;
			}	
			mOrient = orient;
			for(int i = 0;i<getChildList().size();i++)
			{
				NodeElement ele = getChildList().get(i);
				//获取子元素应该在的位置		
				int x0_temp = ele.getLeftTop()[0];
				int y0_temp = ele.getLeftTop()[1];			
				int x1_temp = ele.getRightBottom()[0];
				int y1_temp = ele.getRightBottom()[1];
				
				
				
				// -1 marks an unset edge, so the first child seeds the box; with no children both
				// edges stay -1 and w is 0.
				x0 = (x0 > x0_temp || x0 == -1) ? x0_temp:x0; 
				y0 = (y0 > y0_temp || y0 == -1) ? y0_temp:y0;		
				x1 = (x1 < x1_temp || x1 == -1) ? x1_temp:x1;
				y1 = (y1 < y1_temp || y1 == -1) ? y1_temp:y1;		
			}
			
			int w = x1 - x0;
			int x_base = 0;
			
			// mAlign must be non-null, and any other value leaves x_base at 0; for example, center
			// with layoutPos[2] = 300 and w = 100 gives (300 - 100) / 2 = 100.
			if(mAlign.compareTo("center") == 0)
				x_base = (layoutPos[2] - w)/2;
			else if (mAlign.compareTo("left") == 0)
				x_base = 0;
			else if (mAlign.compareTo("right") == 0)
				x_base =  layoutPos[2] - w;
			//通过和baseX的比较，进行摆放
			for(int j = 0;j<getChildList().size();j++)
			{
				NodeElement temp = getChildList().get(j);
				View view = temp.mView;
				View btnView = temp.mBtnView;
				
				RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)view.getLayoutParams();			
				// Margins are added to, not assigned, so running this on the same params twice
				// would shift them twice; clearing isDirty at the end keeps a clean element from
				// repeating it.
				rl.leftMargin += x_base;
				rl.topMargin += rootPos[1];
				rl.leftMargin += rootPos[0];
				
				if(btnView != null)
				{
					RelativeLayout.LayoutParams rlbtn=(RelativeLayout.LayoutParams)btnView.getLayoutParams();		
					rlbtn.leftMargin += x_base;
					rlbtn.topMargin += rootPos[1];
					rlbtn.leftMargin += rootPos[0];
					
				}
				if(orient == 90){
					temp.adjustPos(orient);
				}
				scaleElementView(view,orient,unlock, shotOrient);
				scaleElementView(btnView, orient,unlock,shotOrient);
			}
			isDirty = false;
		}
	}
	@Override
	public void refreshContent()
	{
		ZebraLog.i("LayoutElement", "refreshContent() this = "+this);
		super.refreshContent();
	}
}
