/*
 * Holds shared helpers. One is a debug switch with its logging call. The other renders white text
 * onto a new bitmap, optionally over a plain or nine-patch background stretched to fit.
 */
package com.tencent.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tencent.zebra.util.log.ZebraLog;

public class ZebraUtils
{
    /**
     * Public and mutable; when it is false, DisplayInfo drops every message.
     */
    public static boolean mIsDebug = true;
    public static void DisplayInfo(String info) {
        if (mIsDebug) {
            ZebraLog.d("Zebra Camera", info);
        }
    }
    
    public static void DisplayInfoToFile(String info) {
    }

    /**
     * Returns a new ARGB_8888 bitmap, with lines split on newline. Nine-patch mode draws every
     * line, while the other mode draws only the first line, centred. Any background passed in is
     * recycled here, so the caller must not use it afterwards.
     */
    public static Bitmap makeTextBitmap(String text, Bitmap background, boolean is9patch, int fontsize)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontsize);
        paint.setColor(0xFFFFFFFF);

        String[] strs = text.split("\n");
        int MaxWidth = 0;
        for (int i = 0; i < strs.length; i++) {
            int len = (int)paint.measureText(strs[i]);
            if (MaxWidth < len) {
                MaxWidth = len;
            }
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: two lines with a line height of 40 give lineSpace 10 and a height of 2*40 +
        // 3*10 = 110, leaving a gap above, between and below the lines. Fourteen pixels of width
        // are added to the widest line.
        int lineHeight = (int)Math.ceil(fm.descent - fm.ascent);
        int lineSpace = lineHeight/4;
        int outputWidth = MaxWidth + 14;
        int outputHeight = strs.length * lineHeight + (strs.length + 1) * (lineSpace);
        
        // Without nine-patch, a text box smaller than the background in either direction takes the
        // background's full size in both directions.
        if (!is9patch && background != null) {
            if (outputWidth < background.getWidth() ||
                outputHeight < background.getHeight()) {
                outputWidth = background.getWidth();
                outputHeight = background.getHeight();
            }
        }
        Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        
        if (background != null) {
            Rect dst = new Rect(0, 0, outputWidth, outputHeight);
            if (is9patch) {
                NinePatch NinePath = new NinePatch(background, background.getNinePatchChunk(), null);
                NinePath.draw(canvas, dst);
            }
            else {
                canvas.drawBitmap(background, null, dst, paint);
            }
            background.recycle();
        }
        
        int x, y;
        if (is9patch) {
            for (int i = 0; i < strs.length; i++) {
                x = outputWidth/2 - (int)paint.measureText(strs[i])/2; 
                // Baseline of line i: its top lies after i line heights and i+1 gaps, and the
                // baseline sits three quarters of a line height below that.
                y = lineHeight/2 + i * lineHeight + (i + 1) * (lineSpace) + lineHeight/4;
                canvas.drawText(strs[i], x, y, paint);
            }
        }
        else {
            x = outputWidth/2 - (int)paint.measureText(strs[0])/2;
            // The single-line baseline sits a quarter line below the vertical centre.
            y = lineHeight/4 + outputHeight /2;
            canvas.drawText(strs[0], x, y, paint);
        }
        return output;
    }

}
