/*
 * Renders one watermark text node as a bitmap inside a PowerImageView. refreshContent pulls the
 * text, prefix and suffix from WaterMarkDictionary and sets the node dirty when the text changes.
 * layout does nothing unless the node is dirty. When it is, it picks the portrait or landscape
 * frame, then trims, wraps or shrinks the text to fit. It draws the text with a StampTextView for
 * "circleLabel" or a TextView otherwise, turns that view into a bitmap and sizes the image view to
 * the bitmap. It then adds an optional touch area and offsets, scales and hands off to the parent
 * layout. refreshContent therefore has to run before layout for new text to appear.
 */
package com.tencent.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.foundation.widget.StampTextView;
import com.tencent.zebra.util.log.ZebraLog;

public class TextElement extends NodeElement{

    /**
     * Fixed line spacing passed to every StaticLayout built in fitTextView.
     */
    private static final float LineSpacingMultiplier = 1.0f;
    private static final float LineAdditionalVerticalPadding = 0.0f;
    
    public String mKeyname;
    public String mDefaultText;
    public String mTextvalue;
    public String mTextPrefix;
    public String mTextSuffix;
    public int mTextSize;
    public String mFontName;
    public int mTextColor;
    public String mSpecialFont;
    public boolean mIsBold;
    public boolean mIsItalic;
    public String mPlaceHolderImage;
    public int mMaxLen;
    public int mSubMaxlen;
    public int mClickType;
    public String mAlign;
    public String mYorigin;
    public int mStrokeColor;
    public float mStrokeWidth;
    public int mTextShadowColor;
    public int mTextShadowRadius;
    public int mTextShadowOffsetX;
    public int mTextShadowOffsetY;
    public int mBtnOutsetLeft;
    public int mBtnOutsetRight;
    public int mBtnOutsetTop;
    public int mBtnOutsetBottom;
    
    public String textType;
    /**
     * Symbol rule handed to StringReplaceSymbol in both refreshContent and layout.
     */
    public String textreplaceSymbol = null;
    /**
     * A value of 1 takes the single-line path, which clamps the size to the frame height and the
     * length to the frame width. Any other value wraps the text over several lines.
     */
    public int mNumOfLines = 1;
    /**
     * The value -1 turns off the StaticLayout auto-fit (see canAutoFitTextSize); any other value
     * is the smallest pixel size fitTextView may shrink to.
     */
    public int mMinTextSize;
    /**
     * The value -1 means the characters per line are derived from frame width and text size
     * instead.
     */
    public int numberOfCharPerLine = -1;
    /**
     * When true, layout never inserts its own line breaks through AddEnterToString.
     */
    public boolean mHasManualNewLine;
    
    @Override
    public void layout(ViewGroup layout, int orient, boolean bUnlock,
            int sorient, Context context){
        // Runs on every call, even when the node is clean and nothing else happens.
        orientationChange(orient, bUnlock);
        ZebraLog.i("TextElement", "layout() this = " + this + " ; dirty = " + isDirty);
        if(isDirty){
            int finalOrient = orient;
            int[] posResult = null;
            int[] rootposResult = null;
            // While locked, the stored orientation sorient chooses the frame instead of the live
            // one; 0 picks the portrait arrays.
            if(!bUnlock){
                finalOrient = sorient;
            }
            if(finalOrient == 0){
                posResult = mPortPos;
                rootposResult = getRoot().mPortPos;
            }else{
                posResult = mLandPos;
                rootposResult = getRoot().mLandPos;
            }
            mOrient = orient;
            int waterFramebase_x = posResult[0];
            int waterFramebase_y = posResult[1];
            int waterFramebase_w = posResult[2];
            int waterFramebase_h = posResult[3];

            RelativeLayout.LayoutParams imgiv_param = new RelativeLayout.LayoutParams(waterFramebase_w,waterFramebase_h);
            imgiv_param.topMargin = waterFramebase_y;
            imgiv_param.leftMargin = waterFramebase_x;
            mTextvalue = WatermarkXMLUtils.StringReplaceSymbol(mTextvalue, textreplaceSymbol);
            // From here the text holds no line breaks until AddEnterToString or fitTextView adds
            // them.
            mTextvalue = mTextvalue.replaceAll("\n","");
            int preLength = 0;
            int subLength = 0;
            if (!TextUtils.isEmpty(mTextPrefix)) {
                preLength = mTextPrefix.length();
            }
            if (!TextUtils.isEmpty(mTextSuffix)) {
                subLength = mTextSuffix.length();
            }
            // Character budget left for the value itself, e.g. mMaxLen 10 with prefix "PM " and
            // suffix "%" gives 10 - 3 - 1 = 6.
            int maxLen = mMaxLen - preLength - subLength;
            View view = null;
            
			if("circleLabel".equals(textType))
			{
				mTextvalue = truncateText(mTextvalue, maxLen + find(mTextvalue, "\n"));
				StampTextView textview = new StampTextView(context);
				textview.setLayoutParams(imgiv_param);
				textview.setTextColor(mTextColor);
				textview.setText(mTextvalue);
				textview.setSize(waterFramebase_w);
				textview.setTextSize(mTextSize);
				textview.setTextColor(mTextColor);
				
				view = textview;
			}
			else
			{
				TextView textview;
				textview = new TextView(context);
				textview.setLayoutParams(imgiv_param);   
				
				if(mTextSize != 0)
				{
					
					if (mNumOfLines == 1) {
						// Caps mTextSize at the largest size whose font height fits the frame
						// height; a frame height of zero or less makes getMaxTextSize return -1.
						float fontheight_max = getMaxTextSize(textview, waterFramebase_h, mTextvalue);
						if(mTextSize > fontheight_max)	mTextSize = (int)fontheight_max;
					}
					
					if (mNumOfLines == 1 && mTextvalue.indexOf("\n") == -1) {
						// Replaces the budget with the number of characters that fit the frame
						// width at mTextSize, after subtracting the measured widths of the prefix
						// and suffix.
						maxLen = getTextMaxLength(textview, waterFramebase_w, mTextvalue, mTextPrefix, mTextSuffix,mTextSize);//多行的计算方式不一样，首先计算的最大字数是按单行计算的只有判断不溢出到框外后，才去换行计算每行放的字数。
					}
					// Cuts to the budget with a trailing ellipsis; a budget of 0 or less leaves
					// the text whole.
					mTextvalue = truncateText(mTextvalue, maxLen + find(mTextvalue, "\n"));
					if(mNumOfLines == 1)
					{
						if (mTextvalue.indexOf("\n") != -1) {
							textview.setSingleLine(false);
						} else {
							textview.setSingleLine(true);
						}
					}
					else if(mNumOfLines == 0)//多行
					{
						textview.setSingleLine(false);
						int singlelineTextNum;
						if(numberOfCharPerLine!=-1){
							singlelineTextNum = numberOfCharPerLine;
						}else{
							// Estimates characters per line as width over size minus 0.3, e.g. 200
							// / 24 = 8.33 - 0.3 = 8.03, truncated to 8.
							double dd = (float)waterFramebase_w/(float)mTextSize-0.3 ;
							singlelineTextNum = (int)dd;
						};
						// Keeps the per-line count at one or more so the wrapper always gets a
						// positive width.
						if(singlelineTextNum == 0)
							singlelineTextNum = 1;
						// When auto-fit is on, wrapping is left to StaticLayout in fitTextView.
						if (!mHasManualNewLine && !canAutoFitTextSize()) {
							mTextvalue = WatermarkShow.AddEnterToString(mTextvalue, singlelineTextNum, maxLen);
						}
					}
					else//多行
					{
						textview.setSingleLine(false);
						int singlelineTextNum;
						if(numberOfCharPerLine!=-1){
							singlelineTextNum = numberOfCharPerLine;
						}else{
							double dd = (float)waterFramebase_w/(float)mTextSize-0.3 ;
							singlelineTextNum = (int)dd;
						};
						if(singlelineTextNum == 0)
							singlelineTextNum = 1;
						if (!mHasManualNewLine && !canAutoFitTextSize()) {
							mTextvalue = WatermarkShow.AddEnterToString(mTextvalue, singlelineTextNum, maxLen);
						}
					}
					// Sets the size in raw pixels so it matches the pixel frame sizes used above.
					textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
					
					// fitTextView may shrink the font and rewrites the text with explicit breaks.
					// It is read back so the touch gesture registered below gets the wrapped text.
					if (canAutoFitTextSize()) {
						fitTextView(textview, mTextvalue, imgiv_param.width, imgiv_param.height, mMinTextSize, mTextSize);
						mTextvalue = textview.getText().toString();
					}
					
				}
				
				
				textview.setTextColor(mTextColor);	
				
				// Prefix and suffix are added only after truncation and fitting, so they are never
				// cut off.
				String str = mTextvalue;
                if (!TextUtils.isEmpty(mTextPrefix)) {
                    str = mTextPrefix + str;
                }
                if (!TextUtils.isEmpty(mTextSuffix)) {
                    str += mTextSuffix;
                }
                SpannableString spannableString = new SpannableString(str);
                if (mIsBold) {
                	spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
                }
                if (mIsItalic) {
                    spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);
                }
                
                try {
                	textview.setShadowLayer(1.5f, mTextShadowOffsetX,mTextShadowOffsetY, mTextShadowColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                textview.setText(spannableString);
                view = textview;
			}
			
			// The bitmap's measured size, not the frame, becomes the final box of the element.
			Bitmap TextViewBitmap = WatermarkShow.convertViewToBitmap(view);
			// Alignment applies only to the TextView branch. A frame 300 wide with a 120-wide
			// bitmap shifts the left margin by 180 for "right" and 90 for "center"; "left" only
			// sets gravity.
			if(view instanceof TextView && mAlign != null){
				int text_w = TextViewBitmap.getWidth();
				int text_h = TextViewBitmap.getHeight();
				imgiv_param.width = TextViewBitmap.getWidth();
				imgiv_param.height = TextViewBitmap.getHeight();
				if(mAlign.compareTo("left")==0)
	            {
					((TextView) view).setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	            }
	            else if (mAlign.compareTo("right")==0)
	            {
	            	if(TextViewBitmap != null){
	            		imgiv_param.leftMargin += waterFramebase_w - text_w;
	            		((TextView) view).setLayoutParams(imgiv_param);
	            	}
	            }
	            else if (mAlign.compareTo("center")==0)
	            {
	            	if(TextViewBitmap != null){
	            		imgiv_param.leftMargin += (waterFramebase_w - text_w)/2;
	            		((TextView) view).setLayoutParams(imgiv_param);
	            	}
	            }
			}
			
			// Both branches end with their view's params shrunk to the bitmap size before the
			// image view is positioned.
			RelativeLayout.LayoutParams imgiv_param1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
			imgiv_param1.width = TextViewBitmap.getWidth();
			imgiv_param1.height = TextViewBitmap.getHeight();
			view.setLayoutParams(imgiv_param1);
			waterFramebase_x = imgiv_param1.leftMargin;
			waterFramebase_y = imgiv_param1.topMargin;
			waterFramebase_w = imgiv_param1.width;
			int waterFramebase_h1 = imgiv_param1.height;
			int top = mBtnOutsetTop;
			int left = mBtnOutsetLeft;
			int bottom = mBtnOutsetBottom;
			int right = mBtnOutsetRight;
			// The image view is created and added to the container once, then reused by later
			// layouts.
			if(mView == null){
                ImageView imgiv =  new PowerImageView(context);
                imgiv.setScaleType(ImageView.ScaleType.FIT_XY);
                mView = (PowerImageView) imgiv;
                layout.addView(mView);
            }
			
			RelativeLayout.LayoutParams rivrl = new RelativeLayout.LayoutParams(waterFramebase_w,waterFramebase_h1);

			mView.setImageBitmap(TextViewBitmap);
			rivrl.topMargin = waterFramebase_y;
			rivrl.leftMargin = waterFramebase_x;   
			mView.setLayoutParams (rivrl);	
			mView.bm = TextViewBitmap;
			mView.keyname = mKeyname;
			// 记录padding前layout的位置以及大小
			int leftMargin = rivrl.leftMargin;
			int topMargin = rivrl.topMargin;
			int viewWidth = rivrl.width;
			int viewHeight = rivrl.height;
			adjustRelative(rivrl, mView, posResult);
			mView.mInfo = new ViewInfo(mView, rivrl.leftMargin, rivrl.topMargin, viewWidth, viewHeight);
			
			// Click types 1 to 6 get a separate touch view. It is the image box grown by the
			// outsets, e.g. 100x40 at (10,20) with all outsets 5 becomes 110x50 at (5,15).
			if(mClickType == 1 || mClickType == 3 ||mClickType == 2 || mClickType == 4 || mClickType == 5 || mClickType == 6){
			     if(mBtnView == null){
			            ImageView imBtn = new PowerImageView(context);
			            mBtnView = (PowerImageView) imBtn;
			            layout.addView(mBtnView);
			        }
			        int width = (((RelativeLayout.LayoutParams)mView.getLayoutParams()).width);
			        int height = (((RelativeLayout.LayoutParams)mView.getLayoutParams()).height);
			        int frame_base_x = (((RelativeLayout.LayoutParams)mView.getLayoutParams()).leftMargin);
			        int frame_base_y = (((RelativeLayout.LayoutParams)mView.getLayoutParams()).topMargin);
			        RelativeLayout.LayoutParams rivrl1 = new RelativeLayout.LayoutParams(width + left + right, height + top + bottom);
			        rivrl1.topMargin = frame_base_y - top;
			        rivrl1.leftMargin = frame_base_x - left;
			        mBtnView.setLayoutParams(rivrl1);
			        // Registers the gesture with the full mMaxLen, not the budget reduced by
			        // prefix and suffix.
			        WatermarkShow.getInstance().addTextWidgetTouchGesture(mClickType, mBtnView, mTextvalue, mMaxLen, mKeyname);
			}

			// Only elements not nested in a LayoutElement are shifted by the root frame origin.
			// The shift edits the params objects in place, and the button gets the same offset.
			if(!(mParent instanceof LayoutElement)){
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mView.getLayoutParams();
				rl.topMargin += rootposResult[1];
				rl.leftMargin += rootposResult[0];
				if(mBtnView != null){
					RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) mBtnView.getLayoutParams();
					rl1.topMargin += rootposResult[1];
					rl1.leftMargin += rootposResult[0];
				}
			}
			if(orient == 90 && !(mParent instanceof LayoutElement)){
				adjustPos(orient);
			}
			if(!(mParent instanceof LayoutElement)){
				scaleElementView(mView, orient, bUnlock, sorient);
				scaleElementView(mBtnView, orient, bUnlock, sorient);
			}
			// isDirty is cleared only after the parent layout returns, so an exception anywhere
			// above leaves the node dirty.
			super.layout(layout, orient, bUnlock, sorient, context);
			isDirty = false;
        }
    }
	
	   private String truncateText(String val, int maxLength) {// "…"
	        // Null and texts within the limit pass through. Otherwise maxLength - 1 characters
	        // plus "…" are kept, e.g. "abcdefgh" with 5 gives "abcd…".
	        if (val == null) {
	            return val;
	        }
	        if (maxLength <= 0 || maxLength >= val.length()) {
	            return val;
	        }
	        return val.substring(0, maxLength - 1) + "…";
	    }
	   
	   /**
	     * 根据字体大小计算分割字符串的最大长度
	     * 
	     * @param textview
	     * @param text 要分割的字符串
	     * @param fontsize 要分割的字符串的字体大小
	     * @return
	     */
	    private int getTextMaxLength(TextView textview, int textWidth, String text,String pre, String suf, float fontsize) {
	        // Zero width or empty text returns 0, which truncateText treats as no limit.
	        if (textWidth <= 0 || TextUtils.isEmpty(text)) {
	            return 0;
	        }
	        final Paint mTestPaint = new Paint();
	        mTestPaint.set(textview.getPaint());
	        float resultsize;
	        int targetWidth = textWidth - textview.getPaddingLeft() - textview.getPaddingRight();
	        mTestPaint.setTextSize(fontsize); // textsize为文本大小
	        float allwidth = mTestPaint.measureText(text); // 得到文本总长度
	        float preWidth = TextUtils.isEmpty(pre) ? 0 : mTestPaint.measureText(pre);
	        float sufWidth = TextUtils.isEmpty(suf) ? 0 : mTestPaint.measureText(suf);
	        targetWidth = (int) (targetWidth - preWidth - sufWidth);
	        // The fit test uses the full width, while targetWidth (padding removed) only seeds the
	        // first estimate below.
	        int i = (int) (textWidth - preWidth - sufWidth);//要求水印多行显示的时候，第一行的字数加上% 要小于view的宽才能启动转单行的策略
	        // Text that fits whole returns its full length.
	        if (allwidth <= i) {
	            return text.length();
	        }
	        int lo_size = 0, hi_size = text.length(), substringtempsize, avgsize, bytecount;
	        float tempwidth;
	        // Proportional first guess, e.g. 20 characters measuring 400 px against 200 px
	        // available gives 10.
	        substringtempsize = (int) (text.length() * targetWidth / allwidth);
	        tempwidth = mTestPaint.measureText(text.substring(0, substringtempsize));
	        if (tempwidth < i) {
	            lo_size = substringtempsize;
	            bytecount = hi_size - lo_size;
	            // Walks up one character at a time and stops at the first prefix wider than the
	            // limit. That overflowing count is returned, and truncateText keeps one character
	            // fewer plus the ellipsis.
	            while(bytecount>1){
	                lo_size++;
	                avgsize = lo_size;
	                float tempsubstringwidth = mTestPaint.measureText(text.substring(0, avgsize));
	                if (tempsubstringwidth > i) {
	                    break;
	                }
	                bytecount = hi_size - lo_size;
	            }
	            resultsize = lo_size;
	        } else {
	            hi_size = substringtempsize;
	            bytecount = hi_size - lo_size;
	            // Walks down until a prefix fits, then returns one less than that count.
	            while (bytecount > 1) {
	                hi_size--;
	                avgsize = hi_size;
	                float tempsubstringwidth = mTestPaint.measureText(text.substring(0, avgsize));
	                if (tempsubstringwidth < i) {
	                    break;
	                }
	                bytecount = hi_size - lo_size;
	            }
	            resultsize = hi_size - 1;
	        }
	        // Never returns less than 1, so a non-empty text is not treated as unlimited here.
	        if (resultsize <= 0) {
	            resultsize = 1;
	        }
	        return (int) resultsize;
	    }
	    
	    /**
	     * 根据控件高度计算文字的最大尺寸 取值为1.3 倍文字高度接近父控件高度
	     * <p>
	     * [高度一样请修改 height_adjust ]
	     * 
	     * @param textview
	     * @param textHeight
	     * @param text
	     * @return
	     */
	    private float getMaxTextSize(TextView textview, int textHeight, String text) {
	        // Non-positive height returns -1.
	        if (textHeight <= 0) {
	            return -1;
	        }
	        final Paint mTestPaint = new Paint();
	        mTestPaint.set(textview.getPaint());
	        final float height_adjust = 1.3f;
	        // Int compound assignment truncates, e.g. 40 becomes 52 and 35 becomes 45.
	        textHeight *= height_adjust;
	        int targetHeight = textHeight - textview.getPaddingTop()
	                - textview.getPaddingBottom();
	        // Bisects pixel sizes between 2 and 300 until the range is within 0.5. It returns the
	        // lower bound, whose rounded-up ascent-to-descent height stays below the target.
	        float lo_h = 2, hi_h = 300;
	        while (hi_h - lo_h > 0.5f) {
	            float size = (hi_h + lo_h) / 2;
	            mTestPaint.setTextSize(size);
	            Paint.FontMetrics fm = mTestPaint.getFontMetrics();
	            int need = (int) Math.ceil(fm.descent - fm.ascent);
	            if (need >= targetHeight) {
	                hi_h = size;
	            } else {
	                lo_h = size;
	            }
	        }
	        return lo_h;
	    }
	    
    @Override
    public void refreshContent(){
        // Data for the element is looked up under mKeyname, and prefix and suffix under "prefix_"
        // and "suffix_" plus that key.
        Object tmpValue = 
            WaterMarkDictionary.getInstance().getSingleLogicData(mKeyname);

        // 读取前缀和后缀数据
        Object preValue = WaterMarkDictionary.getInstance().getSingleLogicData("prefix_" + mKeyname);
        Object sufValue = WaterMarkDictionary.getInstance().getSingleLogicData("suffix_" + mKeyname);

        // pm2.5 的值为空、-1 或 0 时按空值处理
        if (mKeyname.equalsIgnoreCase("pm2.5") && (tmpValue instanceof String)) {
            // For pm2.5, "", "-1" and "0" all count as no reading, so the default text is shown.
            if (TextUtils.isEmpty(String.valueOf(tmpValue)) || tmpValue.equals("-1")
                    || tmpValue.equals("0")) {
                tmpValue = "";
            }
        }
        ZebraLog.i("TextElement", "refreshContent() this = " + this + " ; mKeyname = " + mKeyname +
                " ; tmpValue = " + tmpValue);
        // Only String values are applied; any other type leaves the current text as it is.
        if(tmpValue instanceof String){
            String tmpValue1 = WatermarkXMLUtils.StringReplaceSymbol(String.valueOf(tmpValue), textreplaceSymbol);
            String tmpValueString = String.valueOf(tmpValue1);
            //过滤一字水印上SUF的部分
            int index = tmpValueString.indexOf("_$SUF$_");
            ZebraLog.i("TextElement", "refreshContent() tmpValueString = " + tmpValueString + " ; index = " + index);
            if (index != -1) {
                // Everything from the "_$SUF$_" marker onward is dropped.
                tmpValueString = tmpValueString.substring(0, index);
            }
            tmpValueString = tmpValueString.replaceAll("\n","");
            // An empty value falls back to the default text and returns early, so prefix and
            // suffix are not updated on that call.
            if(TextUtils.isEmpty(tmpValueString)){
                mTextvalue = mDefaultText;
                super.setDirty(true);
                return;
            }else if(!mTextvalue.equals(tmpValueString)){
                // Dirty is set only for a changed text; a new prefix or suffix alone does not
                // trigger a relayout.
                super.setDirty(true);
            }
            mTextvalue = tmpValueString;
        }
        if (preValue instanceof String) {
            mTextPrefix = String.valueOf(preValue);
        }

        if (sufValue instanceof String) {
            mTextSuffix = String.valueOf(sufValue);
        }

    }
    
    /**
     * 压缩TextView字号来适配文字显示
     * 基于StaticLayout类
     */
    private void fitTextView(TextView view, String text, int layout_w, int layout_h, int minTextSize, int maxTextSize) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Shrinks one pixel at a time from maxTextSize until the StaticLayout height plus padding
        // fits layout_h. It stops at minTextSize, which is kept even if the text still overflows.
        int textsize = maxTextSize;
        // Works on the view's own paint, so the size changes here carry through to the view.
        TextPaint paint = view.getPaint();
        paint.setTextSize(textsize);
        StaticLayout layout = new StaticLayout(text, paint, layout_w - view.getPaddingLeft() - view.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, LineSpacingMultiplier, LineAdditionalVerticalPadding, false);
        while (layout.getHeight() + view.getPaddingTop() + view.getPaddingBottom() > layout_h
                && --textsize >= minTextSize) {
            paint.setTextSize(textsize);
            layout = new StaticLayout(text, paint, layout_w - view.getPaddingLeft() - view.getPaddingRight(),
                    Layout.Alignment.ALIGN_NORMAL, LineSpacingMultiplier, LineAdditionalVerticalPadding, false);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
        StringBuffer sbText = new StringBuffer();
        // Rebuilds the text with an explicit break after each line StaticLayout produced, e.g.
        // lines "hello " and "world" become "hello \nworld".
        for (int i = 0; i < layout.getLineCount(); ++i) {
            String sss = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            sbText.append(sss);
            if (!sss.endsWith("\n")) {
                sbText.append("\n");
            }
        }
        // Removes the last character, the break after the final line, so no trailing newline
        // remains.
        sbText.deleteCharAt(sbText.length() - 1);
        view.setText(sbText.toString());
    }
    
    /**
     * Counts non-overlapping occurrences, e.g. "a\nb\n" with "\n" gives 2. Empty input or pattern,
     * or any thrown error, gives 0.
     */
    private int find(String input, String sub) {
        try {
            if (TextUtils.isEmpty(input) || TextUtils.isEmpty(sub)) {
                return 0;
            }
            int length = input.length();
            int count = 0;
            for (int i = 0; input.indexOf(sub, i) >= 0 && i < length; count++) {
                i = input.indexOf(sub, i) + sub.length();
            }
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 是否可以自适应字体大小
    private boolean canAutoFitTextSize() {
        return mMinTextSize != -1;
    }
   
}
