/*
 * Base node of a tree of watermark elements, each owning an element view and an optional button
 * view whose RelativeLayout margins hold its position. layout and refreshContent walk the child
 * list depth-first, and subclasses extend them. A dirty flag decides whether layout work reruns:
 * setDirty spreads it to the parent, the children and optionally the siblings, and
 * orientationChange raises it when the angle moves. The root's portrait or landscape position
 * array is the offset that the alignment helpers add to margins, while scaleView and adjustPos
 * rework margins for a locked or rotated camera view.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeElement {
	public String mType;		//用于类之间的相互转换
	 
	public PowerImageView mView;		 //元素view
	public  PowerImageView mBtnView;   //按钮view
    public  NodeElement mParent; //父节点
    public int mClickType;
    public int[] mPortPos;//每个node的vertical坐标
    public int[] mLandPos;//每个node的horizontal坐标
	//orient的值只有0,90,180,270之分
    public int mOrient;   //旋转角度的信息。	
    /**
     * Starts true in the constructor, so the first layout always does its work.
     */
    protected boolean isDirty;
    public String mRelativeType;//topright,topleft,bottomright, -1不相对
    public NodeElement mRelativeNode;
    
    /**
     * Created once in the constructor and never reassigned, so it is never null.
     */
    private List<NodeElement> childList;
    public void AddChild(NodeElement node){childList.add(node);}
    public void removeChild(NodeElement node){childList.remove(node);}
    public List<NodeElement> getChildList(){return childList;}
    
    public NodeElement()//只需要初始化一次
    {
    	isDirty = true;
    	childList = new ArrayList<NodeElement>();
    } 

 // 布局刷新类的函数。 	   
    public void layout(ViewGroup layout, int orient, boolean unlock, int shotOrient, Context context)
    {
    // The base layout only recurses into the children in list order; it neither checks nor clears
    // isDirty.
    for(int i = 0;i<childList.size();i++)
    {
    NodeElement ele = childList.get(i);
    ele.layout(layout, orient,unlock,shotOrient,context);
    }
    }
    
    protected void refreshContent()
    {
	   for(int i =0;i<childList.size();i++)
	   {
		   NodeElement ele = childList.get(i);
		   ele.refreshContent();
	   }
    }
    
    protected void scaleElementView(View view, int orient,boolean unlock,int shotOrient){
    	// Scales only when locked and the shot orientation differs from the current one: current 0
    	// scales from the top-left, any other value from the top-right.
    	if (false == unlock && shotOrient != orient){
    		if (orient == 0){
    			scaleView(view,1);
    		}else{
    			scaleView(view,2);
    		}
    	}
    }
    // scaleType 1: 按左上缩放, 2: 按右上缩放
    protected void scaleView(View view, int scaleType){
    	// A null view is ignored; both types shrink margins and size to 0.75, truncating toward
    	// zero.
    	if (view != null)
    	{
    		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)view.getLayoutParams();
    		if (scaleType ==1)
    		{
    			rl.leftMargin = (int)(rl.leftMargin * 0.75);
    			rl.topMargin = (int)(rl.topMargin * 0.75);
    			rl.width = (int)(rl.width * 0.75);
    			rl.height = (int)(rl.height * 0.75);
    		}else if(scaleType == 2)
    		{
    			// Type 2 keeps the right edge fixed: with a viewport width of 720, rightMargin 100
    			// and width 40 become 75 and 30, giving leftMargin 720 - 75 - 30 = 615;
    			// bottomMargin is measured from a height of 720 * 3 / 4 = 540.
    			rl.rightMargin = (int)(rl.rightMargin * 0.75);
    			rl.topMargin = (int)(rl.topMargin * 0.75);
    			rl.width = (int)(rl.width * 0.75);
    			rl.height = (int)(rl.height * 0.75);
    			rl.leftMargin = WatermarkShow.getInstance().Camera_viewport_w - rl.rightMargin - rl.width;
    			rl.bottomMargin = WatermarkShow.getInstance().Camera_viewport_w*3/4 - rl.topMargin - rl.height;
    		}
    		// Applied for every scaleType, including unknown ones; with a viewport width of 720 it
    		// adds 720 * 7 / 24 = 210.
    		rl.topMargin = rl.topMargin + WatermarkShow.getInstance().Camera_viewport_w*7/24;
    	}
    }
    
    public void setDirty(boolean setBrother)
    {
    	// Each node flags itself before visiting its neighbours, so a node that is reached again
    	// returns at once, and that is what ends the recursion. Because the upward call also flags
    	// the parent's children, setBrother only changes the outcome when the parent is already
    	// dirty.
    	if(!isDirty)//	仅在不脏的情况下呈现脏态 ，setBrother ，表示是否需要通知父节点的子节点
	    	{
	    		isDirty = true;	    		
	    		if(setBrother)
	    		{
	    			if(this.mParent != null)
	    			{
		    			List<NodeElement> list = mParent.getChildList();
		    			for (int i =0;i < list.size();i++)
		    			{
		    				list.get(i).setDirty(false);
		    			}
	    			}
	    		}	
	    		List<NodeElement> list = this.getChildList();
    			if(list != null)
    			{
    				for (int i =0;i < list.size();i++)
	    			{
	    				list.get(i).setDirty(false);
	    			}
    			}
    			
    			if(this.mParent != null)
    				mParent.setDirty(false);//通知父节点
	    	}
    }   
   
    public void setAllDirty()
	{
    	// The children are flagged, and this node is flagged only through the upward call of a
    	// child that was clean.
    	if(this.childList==null||childList.size()==0)
    		return ;
    	else
    	{
    		for(NodeElement element : this.childList)
    		{
    			element.setDirty(true);
    		}
    	}
	}
    public NodeElement getRoot()
    {
    	NodeElement ele = this;
    	// Follows mParent until it is null, so a node without a parent is its own root.
    	while(ele.mParent != null)//只有root的 mParent == null	
    	{
    		ele = ele.mParent;
    	}
    	return ele;
    }
  
	// 相对位置的逻辑
    public void adjustRelative(RelativeLayout.LayoutParams rivrl,View view, int[] pos)
    {
    	// Does nothing without a reference node or when its view has no ViewInfo; pos is the
    	// origin added to the reference's x and y.
    	if(mRelativeNode != null)
    	{
    		float scale_1 = (float) WatermarkShow.getInstance().Camera_w / WatermarkShow.getInstance().Camera_viewport_w;
			    		
    		ViewInfo vi = mRelativeNode.mView.mInfo;
    		if (vi != null)
    		{ 
    			int x = vi.x;
    			int y = vi.y;
    			int width = vi.width;
    			int height = vi.height;
    			// For example, with pos = {10, 20} and the reference at x 50, y 30, width 100,
    			// topright gives top 50 and left 160.
    			if (this.mRelativeType.compareTo("topright") == 0)
    			{
    				int i;
    				rivrl.topMargin = pos[1] + y;
    				rivrl.leftMargin = pos[0] + width + x;
    				view.setLayoutParams(rivrl);
    				i = (int)((x+width)*scale_1);
    				i = (int)(y*scale_1);
    			}else if (this.mRelativeType.compareTo("topleft") == 0)
    			{
    				int i;
    				rivrl.topMargin = pos[1] + y;
    				// topleft ends this view at the reference's left edge by subtracting its own
    				// width; mRelativeType must be non-null, and an unknown type leaves rivrl
    				// untouched.
    				rivrl.leftMargin = pos[0] + x - rivrl.width;
    				view.setLayoutParams(rivrl);
    				i = (int)(x*scale_1);
    				i = (int)(y*scale_1);
	    		}else if(this.mRelativeType.compareTo("bottomright") == 0)
	    		{
	    			int i;
    				rivrl.topMargin = pos[1] + height + y;
    				rivrl.leftMargin = pos[0] + width + x;
    				view.setLayoutParams(rivrl);
    				i = (int)((x+width)*scale_1);
    				i = (int)(y*scale_1);
	    		}
    		}
    	}
    }  
    public void adjustLayoutNoAlign(View view, int orient){
    	// Adds only the root's origin, portrait for orient 0 and landscape otherwise, with no
    	// alignment; a null view is ignored.
    	if (view != null)
    	{
	    	int[] parent_pos = null;
			if(orient == 0)
			{
				parent_pos = this.getRoot().mPortPos;
			}
			else
			{
				parent_pos = this.getRoot().mLandPos;
			}
			RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)view.getLayoutParams();
			rl.topMargin += parent_pos[1];
			rl.leftMargin += parent_pos[0];
    	}
    }
    public void adjustLayoutAlign(View view, String align, int[] layoutInfo, int orient){
    	// Aligns one view within layoutInfo[2] the way LayoutElement aligns a group, so w is
    	// simply the view's width. For example, center with layoutInfo[2] = 300 and width 60 gives
    	// x_base 120, and an unknown align gives 0. Unlike LayoutElement, orient alone picks
    	// portrait (0) or landscape.
    	if (view != null)
    	{
	    	int x0 = -1;
			int y0 = -1;		
			int x1 = -1;
			int y1 = -1;
			//获取子元素应该在的位置		
			RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)view.getLayoutParams();
			int x0_temp = rl.leftMargin;
			int y0_temp = rl.topMargin;			
			int x1_temp = x0_temp + rl.width;
			int y1_temp = y0_temp + rl.height;
			
			x0 = (x0 > x0_temp || x0 == -1) ? x0_temp:x0; 
			y0 = (y0 > y0_temp || y0 == -1) ? y0_temp:y0;		
			x1 = (x1 < x1_temp || x1 == -1) ? x1_temp:x1;
			y1 = (y1 < y1_temp || y1 == -1) ? y1_temp:y1;		
			
			int w = x1 - x0;
			int h = y1 - y0;
			int x_base = 0;
			
			if(align.compareTo("center") == 0)
				x_base = (layoutInfo[2] - w)/2;
			else if (align.compareTo("left") == 0)
				x_base = 0;
			else if (align.compareTo("right") == 0)
				x_base =  layoutInfo[2] - w;
			//通过和baseX的比较，进行摆放
		
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)view.getLayoutParams();		
				rl.leftMargin += x_base;
				

				int[] parent_pos;
				if(orient == 0)
				{
					parent_pos = this.getRoot().mPortPos;
				}
				else
				{
					parent_pos = this.getRoot().mLandPos;
				}		
				rl.topMargin += parent_pos[1];
				rl.leftMargin += parent_pos[0];
				
    	}
    }
    /**
     * Reads the corners from margins; LayoutElement uses this as the top-left of a child's
     * bounding box.
     */
    public int[] getLeftTop()
    {
    	int xView = 0;
    	int yView = 0;
    	int xBtn = 0;
    	int yBtn = 0;
    	
    	int[] pos = new int[2];
    	
    	if(this.mView != null)
    	{
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mView.getLayoutParams();
    		xView = lp.leftMargin;
    		yView = lp.topMargin;
    	}
    	
        if(this.mBtnView != null)
    	{
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mBtnView.getLayoutParams();
    		xBtn = lp.leftMargin;
    		yBtn = lp.topMargin;
    	}
        
    	// Takes the minimum of the view and button corners. An absent button is left out; an
    	// absent view counts as 0.
    	xView = (this.mBtnView != null && xBtn <= xView)?xBtn:xView;
    	pos[0] = xView;
    	
    	yView = (this.mBtnView != null && yBtn <= yView)?yBtn:yView;
    	pos[1] = yView;
    	return pos;   	
    }  
    /**
     * Far edges are margin plus size, and the larger of view and button wins; e.g. view left 10
     * width 50 gives 60, button left 40 width 30 gives 70, so x is 70.
     */
    public int[] getRightBottom()
    {
    	int xView = 0;
    	int yView = 0;
    	int xBtn = 0;
    	int yBtn = 0;
    	
    	int[] pos = new int[2];
    	
    	if(this.mView != null)
    	{
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mView.getLayoutParams();
    		xView = lp.leftMargin + lp.width ;
    		yView = lp.topMargin + lp.height;
    	}
    	
        if(this.mBtnView != null)
    	{
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mBtnView.getLayoutParams();
    		xBtn = lp.leftMargin + lp.width;
    		yBtn = lp.topMargin + lp.height;
    	}
        
    	// An absent view or button counts as 0 here, so a missing one only wins when the other's
    	// edge is negative.
    	xView = (xBtn >= xView)?xBtn:xView;
    	pos[0] = xView;
    	
    	yView = (yBtn >= yView)?yBtn:yView;
    	pos[1] = yView;
    	return pos;   	
    
    }   
    
    /**
     * Requires mView to be non-null; LayoutElement calls this only for orient 90, after the
     * margins have been offset.
     */
    protected void adjustPos(int orient){
  		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams) mView.getLayoutParams();
  		WatermarkXMLUtils.TransformXYToLand(rl,WatermarkShow.getInstance().Camera_viewport_w,WatermarkShow.getInstance().Camera_viewport_h , orient);
  		//相应的Padding的变化在此处,注意Padding的字段名称的问题
  		int[] tmp_pos = WatermarkXMLUtils.TransformPaddingToLand(mView, orient);
  		// setPadding takes left, top, right, bottom, so tmp_pos must follow that order.
  		mView.setPadding(tmp_pos[0], tmp_pos[1], tmp_pos[2], tmp_pos[3]);
  		mView.rotateandscale();
  		
  		if(mBtnView != null){
  			RelativeLayout.LayoutParams rl1=(RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
  	  		WatermarkXMLUtils.TransformXYToLand(rl1,WatermarkShow.getInstance().Camera_viewport_w,WatermarkShow.getInstance().Camera_viewport_h, orient);
  			tmp_pos = WatermarkXMLUtils.TransformPaddingToLand(mBtnView, orient);
  			mBtnView.setPadding(tmp_pos[0], tmp_pos[1], tmp_pos[2], tmp_pos[3]);
  			mBtnView.rotateandscale();
  		} 
      	    	
 }

  	protected void orientationChange(int orient,boolean unlock)
  	{
  		// Only ever raises the flag; a clean element stays dirty until its layout clears it.
  		if (orient != mOrient)//如果发生了旋转,表示脏态。
  		{
  			isDirty = true; 
  		} 
  	}
}
