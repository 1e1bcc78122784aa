/*
 * Static helpers that turn watermark layout data into positions and adapt them for landscape.
 * GetPosInfo reads x, y, width and height from origin and size children of an XML frame node,
 * preferring the a_-prefixed attributes, and in a 90 or 270 orientation lets originLand and
 * sizeLand supply them instead. ScalePosInfo then scales that array in place. TransformXYToLand
 * and TransformPaddingToLand turn a view's margins, size and padding by a quarter turn for 90 or
 * 270 and leave other orientations alone. StringReplaceSymbol strips listed characters from a
 * string.
 */
package com.tencent.watermark.utils;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.zebra.util.log.ZebraLog;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WatermarkXMLUtils 
{
    /**
     * Mutates and returns the same LayoutParams; srcpos holds the view's left and top gaps, its
     * gaps to the right and bottom screen edges, then its width and height.
     */
    public static RelativeLayout.LayoutParams TransformXYToLand(RelativeLayout.LayoutParams rl, int screen_w, int screen_h, int orientationStatus)
    {
    	    int []srcpos = new int[6];
	    srcpos[0] = rl.leftMargin;
	    srcpos[1] = rl.topMargin;
	    srcpos[2] = screen_w - rl.width - rl.leftMargin;
	    srcpos[3] = screen_h - rl.height - rl.topMargin;
	    srcpos[4] = rl.width;
	    srcpos[5] = rl.height;
	    
	    int []res = new int[6];
	    
	    if(orientationStatus == 90 || orientationStatus == 270)
	    {
	    	res[1] = srcpos[0];
	    	res[2] = srcpos[1];
	    	// Worked case on a 1000x600 screen with left 100, top 50, width 200, height 80: left
	    	// becomes 1000-(50+80)=870, top 100, right 50, bottom 600-(100+200)=300, and width and
	    	// height swap to 80 and 200.
	    	res[0] = screen_w - (srcpos[1] + srcpos[5]);
	    	res[3] = screen_h - (srcpos[0] + srcpos[4]);
	    	res[4] = srcpos[5];
	    	res[5] = srcpos[4];
	    }
	    else
	    {
	    	// Any orientation other than 90 or 270 returns the params untouched.
	    	return rl;
	    }
	    rl.leftMargin = res[0];
	    rl.topMargin = res[1];
	    rl.rightMargin = res[2];
	    rl.bottomMargin = res[3];
	    rl.width = res[4];
	    rl.height = res[5];
	    return rl;
	}
	
	/**
	 * Returns a new left, top, right, bottom array and does not change the view.
	 */
	public static int[] TransformPaddingToLand(View v, int orientationStatus)
	{
		int []res = new int[4];
		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();
		
		if(orientationStatus == 90 || orientationStatus == 270)
	    {
			// For 90 or 270 each side takes the padding of the side before it in turn: left from
			// bottom, top from left, right from top, bottom from right.
			res[0] = paddingBottom;
			res[1] = paddingLeft;
			res[2] = paddingTop;
			res[3] = paddingRight;
	    }
		else
		{
			res[0] = paddingLeft;
			res[1] = paddingTop;
			res[2] = paddingRight;
			res[3] = paddingBottom;
		}
		return res;
	}
	
    /**
     * Scales the first four entries in place and truncates toward zero, so 15 at scale 1.5 gives
     * 22; the array needs at least four entries.
     */
    public static int[] ScalePosInfo(int[]posInfo, float scale)
    {
    	posInfo[0] = (int)(posInfo[0]*scale);
    	posInfo[1] = (int)(posInfo[1]*scale);
    	posInfo[2] = (int)(posInfo[2]*scale);
    	posInfo[3] = (int)(posInfo[3]*scale);
    	return posInfo;
    }
    
	/**
	 * Returns x, y, width, height, with 0 for any value that no child supplied.
	 */
	public static int[] GetPosInfo(NodeList frame_childrens, int orientationStatus,boolean readPorOrLan, int srcOrientation)
	{

	     Node frame_child;
	     String x_str = null; 
	     String y_str = null;
	     String w_str = null;
	     String h_str = null;
	     for( int i = 0; i < frame_childrens.getLength(); i++ ) 
         {
              frame_child = frame_childrens.item(i);
              String name = frame_child.getNodeName();
              ZebraLog.d("Util","Util GetPosInfo in i = " + i + ";getNodeName=" + name);
              // Node names containing '#' (text and comment nodes in DOM) are skipped.
              if (name.indexOf("#") != -1)
                  continue;
              // When readPorOrLan is false, srcOrientation replaces the orientation passed in.
              if( !readPorOrLan )
              {
            	  orientationStatus = srcOrientation;
              }
              if( name.compareTo("origin") == 0 )
              {
                  // a_x wins when it is non-empty, otherwise plain x is read.
                  x_str = ((Element)frame_child).getAttribute("a_x");
                  if (x_str == null || x_str.length() < 1)
                      x_str = ((Element)frame_child).getAttribute("x");
                  y_str = ((Element)frame_child).getAttribute("a_y");
                  if (y_str == null || y_str.length() < 1)
                      y_str = ((Element)frame_child).getAttribute("y");
              }
              else if( name.compareTo("size") == 0 )
              {
            	  w_str = ((Element)frame_child).getAttribute("a_width");
                  if (w_str == null || w_str.length() < 1)
                      w_str = ((Element)frame_child).getAttribute("width");
                  h_str = ((Element)frame_child).getAttribute("a_height");
                  if (h_str == null || h_str.length() < 1)
                      h_str = ((Element)frame_child).getAttribute("height");
              }
              else 
            	  if((readPorOrLan || (!readPorOrLan && srcOrientation == 90 )) && name.compareTo("originLand") == 0 )
            	  {
            		  if( name.compareTo("originLand") == 0 )
            		  {
            			  if( orientationStatus == 90 || orientationStatus == 270 )
            			  {
	            			  x_str = ((Element)frame_child).getAttribute("a_x");
	             	          if (x_str == null || x_str.length() < 1)
	             	              x_str = ((Element)frame_child).getAttribute("x");
	             	          y_str = ((Element)frame_child).getAttribute("a_y");
	             	          if (y_str == null || y_str.length() < 1)
	             	              y_str = ((Element)frame_child).getAttribute("y");
            			  }
            		  }
            	  }
            	  else if((readPorOrLan || (!readPorOrLan && srcOrientation == 90 )) && name.compareTo("sizeLand") == 0 )
            	  {
            		  if( orientationStatus == 90 || orientationStatus == 270 )
            		  {
		            	  w_str = ((Element)frame_child).getAttribute("a_width");
		                  if (w_str == null || w_str.length() < 1)
		                      w_str = ((Element)frame_child).getAttribute("width");
		                  h_str = ((Element)frame_child).getAttribute("a_height");
		                  if (h_str == null || h_str.length() < 1)
		                      h_str = ((Element)frame_child).getAttribute("height");
            		  }
            	  }
              
         }
		 
		 // Under the DOM contract getAttribute gives an empty string for an absent attribute, so
		 // an origin or size element lacking both forms makes parseInt throw. Any parse failure,
		 // e.g. y="abc" with x="10", resets all four values to 0.
		 int []PosInfo = new int[4];
	  	 try
	  	 {
		  	 if(x_str != null)
		  		 PosInfo[0] = Integer.parseInt( x_str );
		  	 if(y_str != null)
		  		 PosInfo[1] = Integer.parseInt( y_str );
		  	 if( w_str != null )
		  		 PosInfo[2] = Integer.parseInt( w_str );
		  	 if( h_str != null )
		  		 PosInfo[3] = Integer.parseInt( h_str );
	  	 }catch(Exception e)
	  	 {
	  		 e.printStackTrace();
	  		 PosInfo[0] = 0;
	  		 PosInfo[1] = 0;
	  		 PosInfo[2] = 0;
	  		 PosInfo[3] = 0;
	  	 }
	  	 return PosInfo;
	}
	
	/**
	 * Removes every occurrence of each character of replaceSymbol from value, so "a-b/c" with "-/"
	 * gives "abc"; a null replaceSymbol returns value unchanged.
	 */
	public static String StringReplaceSymbol( String value, String replaceSymbol)
	{
		//替换掉敏感字符
		String strSymbol = null;
		if(replaceSymbol != null)
		{
			strSymbol = new String(replaceSymbol);
			for(int i=0;i<strSymbol.length();i++)
			{
				// Each pass removes one single-character substring.
				value = value.replace(strSymbol.substring(i, i+1),"");
			}
		}
		
		return value;
	}
}
