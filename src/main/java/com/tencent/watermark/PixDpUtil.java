/*
 * Loads, measures, rotates, scales, crops and saves bitmaps, and converts between dp and px. The
 * main path is getOrResizeBitmap: it turns a Uri into a file path with getAbsoluteImagePath and
 * reads the bounds with getBmpSize. It then reads the EXIF rotation, picks a target size with
 * getNewSize1200 and a sample size with calculateInSampleSize. Finally it decodes, rotates through
 * rotate, and scales so the short side equals aim_w, cropping long images to a centred square.
 * Most helpers recycle the bitmap passed in, so callers must use only the returned one. On
 * OutOfMemoryError several helpers set CameraMainActivity.SHOULD_KILL_PROCESS; the only other
 * shared state is the cached SDCARDPATH.
 */
package com.tencent.watermark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.common_sdk.LogUtil;
import com.tencent.zebra.ui.camera.CameraMainActivity;
import com.tencent.zebra.util.SdkUtils;
import com.tencent.zebra.util.log.ZebraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PixDpUtil
{
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; with
        // density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 28px at density 2.75 is 10.18, plus 0.5 gives 10.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getMemoryClass(Context context)
    {
        // Stays 0 if the service lookup throws, so callers get 0 rather than an exception.
        int memoryClsss = 0;
        try {
            ActivityManager manager = null;
            manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClsss = manager.getMemoryClass();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoryClsss;
    }

    /**
     * Mutable width/height pair; getOrResizeBitmap can hold size_src itself as its target size, so
     * writing to one would change the other.
     */
    static public class Size
    {
        public int width;
        public int height;

        public Size(int w, int h)
        {
            width = w;
            height = h;
        }
    }

    public  static boolean IsPhoto(Activity context, Uri PhotoPath){
        String path_org = getAbsoluteImagePath(context, PhotoPath);
		ZebraLog.d("PixDpUtil", "getOrResizeBitmap path="+path_org );
        if(path_org==null){
        	return false;
        }
        Size size_src = getBmpSize(path_org);
        // A photo is one whose path resolves and whose bounds decode gives a positive width and
        // height.
        if(size_src==null || size_src.width<=0 || size_src.height<=0) {
        	return false;
        }
    	return true;
    }
    /**
     * Same checks as IsPhoto, but hands back the resolved file path on success and null otherwise.
     */
    public  static String IsPhotoGetPath(Activity context, Uri PhotoPath){
        String path_org = getAbsoluteImagePath(context, PhotoPath);
		ZebraLog.d("PixDpUtil", "getOrResizeBitmap path="+path_org );
        if(path_org==null)
        	return null;

		// 调用getBmpSize得到图片的长宽信息
		Size size_src = getBmpSize(path_org);
	
		if(size_src==null || size_src.width<=0 || size_src.height<=0) {
			return null;
		} else {
			return path_org;
		}
    }

    /**
     * 输入原图的路径 1.根据图片大小来进行缩放。以适应手机屏幕 2.图片旋转 3.同时可以缩放到一个新的大小（）。
     * 
     * @param context
     * @param PhotoPath
     *            ：原图路径
     * @param aim_w
     *            输出的宽度
     * @param aim_h
     *            输出的高度
     * @return：处理后的图片，如果不能输出，返回空
     */
    @SuppressLint("InlinedApi")
	public static  Bitmap getOrResizeBitmap(Activity context, Uri PhotoPath, int aim_w,int aim_h){
		// PhotoPath must be non-null, because getPath is called before any check.
		ZebraLog.d("PixDpUtil", "getOrResizeBitmap path 0 ="+PhotoPath.getPath() );
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap path 0 =" + PhotoPath.getPath());

		String path_org = getAbsoluteImagePath(context, PhotoPath);
		ZebraLog.d("PixDpUtil", "getOrResizeBitmap path="+path_org);
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap path=" + path_org);
        if(path_org==null)
        	return null;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();

		// 调用getBmpSize得到图片的长宽信息
		Size size_src = getBmpSize(path_org);
		
		if(size_src==null || size_src.width<=0 || size_src.height<=0) {
			return null;}
		ZebraLog.d("PixDpUtil",
				"getOrResizeBitmap size_src.w=" + size_src.width
						+ ";size_src.h=" + size_src.height);
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap size_src.w=" + size_src.width
	                    + ";size_src.h=" + size_src.height);
	    
		// Stays 0 below SDK 8, when the EXIF read throws, and for every orientation tag other than
		// the three plain rotations (normal and mirrored tags included).
		int degree = 0;
		if(SdkUtils.version()>=8)
		{
			try{
				ExifInterface exif = new ExifInterface(path_org);
				if(exif!=null)
				{
					int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		ZebraLog.d("PixDpUtil",
				"getOrResizeBitmap degree=" + degree);
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap degree=" + degree);

		Bitmap bitmap = null;

		// Height over width, so any value of 1 or more means portrait or square; this decides
		// which side is long and how sizes are turned back later.
		float longSide_wh_Ratio = (float) size_src.height / size_src.width;
		int longSide = 0;
		int shortSide = 0;
		if (longSide_wh_Ratio >= 1) {
			longSide = size_src.height;
			shortSide = size_src.width;
		} else {
			longSide = size_src.width;
			shortSide = size_src.height;
		}
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap longSide=" + longSide);
	    DisplayInfoToFile(
	            "PixDpUtil getOrResizeBitmap shortSide=" + shortSide);

		// 长图（长宽比大于4:3）缩放后居中裁剪，其余的整体缩放
		boolean isLongImage = longSide * 3 > shortSide * 4;
		// Example: 1920x1080 gives 1920*3 = 5760 > 1080*4 = 4320, so it is long; 4000x3000 gives
		// 12000, which is not greater than 12000, so it is not.
		Size sizeScale = new Size(0, 0);
		if (isLongImage) {
	        DisplayInfoToFile(
	                "PixDpUtil getOrResizeBitmap (longSide*3)>(shortSide*4)");
			// The long side is capped at 1600 and the short side scaled by the same factor;
			// 4000x1800 gives a factor of 0.4, so 1600x720.
			if (longSide > 1600) {
				float ScaleSize1600 = (float) 1600 / longSide;
				shortSide = (int) (ScaleSize1600 * shortSide);
				longSide = 1600;
			}
			// When the capped short side already fits aim_w, the capped size is kept and put back
			// in the source's portrait or landscape order.
			if (shortSide <= aim_w) {
				if (longSide_wh_Ratio >= 1)
					sizeScale = new Size(shortSide, longSide);
				else
					sizeScale = new Size(longSide, shortSide);
			} else {
				// getNewSize1200 gets (short, long) and scales both by aim_w / short; with
				// 1080x1600 and aim_w 720 the factor is 0.667, giving 720x1066. The result is then
				// swapped for landscape sources.
				sizeScale = getNewSize1200(shortSide, longSide, aim_w, aim_h);
				if (longSide_wh_Ratio >= 1) {
					sizeScale = new Size(sizeScale.width, sizeScale.height);
				} else {
					sizeScale = new Size(sizeScale.height, sizeScale.width);
				}
			
			}
		} else {
	        DisplayInfoToFile(
	                "PixDpUtil getOrResizeBitmap (longSide*3)>(shortSide*4) else");
			// For normal images the target is either the source size itself or getNewSize1200's
			// result, which stays in (short, long) order whatever the source orientation.
			if (shortSide <= aim_w) {
				sizeScale = size_src;
			} else {
				sizeScale = getNewSize1200(shortSide, longSide, aim_w, aim_h);
			}
		}
		
		ZebraLog.d("PixDpUtil",
				"getOrResizeBitmap 2 sizeScale.w=" + sizeScale.width
						+ ";sizeScale.h=" + sizeScale.height);
		if (!isLongImage) {
	        DisplayInfoToFile(
	                "PixDpUtil getOrResizeBitmap 2 sizeScale.w=" + sizeScale.width
	                        + ";sizeScale.h=" + sizeScale.height);
		}
		
		// The path is checked again just before decoding, because the earlier checks and the EXIF
		// read happened first.
		if (!(new File(path_org).exists())) {
			return null;
		}

		Bitmap bitmap_tmp = null;

		try {
			// Set bitmap options to scale the image decode target
			bmpFactoryOptions.inJustDecodeBounds = false;
			// Non-long images whose short side already fits are decoded at full size (sample 1);
			// every other case goes through calculateInSampleSize.
			int sampleSize;
			if (isLongImage) {
				sampleSize = calculateInSampleSize(size_src.width,
						size_src.height, sizeScale.width, sizeScale.height);
			} else {
				if (shortSide <= aim_w) {
					sampleSize = 1;
				} else {
					sampleSize = calculateInSampleSize(size_src.width,
							size_src.height, sizeScale.width, sizeScale.height);
				}		
			}
			ZebraLog.d("PixDpUtil", "getOrResizeBitmap sampleSize="
					+ sampleSize);
			if (!isLongImage) {
		        DisplayInfoToFile(
		                "PixDpUtil getOrResizeBitmap sampleSize=" + sampleSize);
			}
			bmpFactoryOptions.inSampleSize = sampleSize;

			// Decode the scaled bitmap
			bitmap_tmp = BitmapFactory.decodeFile(path_org,
					bmpFactoryOptions);
			if (bitmap_tmp != null)
			{
				ZebraLog.d("PixDpUtil",
						"getOrResizeBitmap bitmap.w="
								+ bitmap_tmp.getWidth() + ";bitmap.h="
								+ bitmap_tmp.getHeight());
				if (!isLongImage) {
			        DisplayInfoToFile(
			                "PixDpUtil getOrResizeBitmap bitmap.w="
			                        + bitmap_tmp.getWidth() + ";bitmap.h="
			                        + bitmap_tmp.getHeight());
				}
			}

			System.gc();

			// rotate recycles bitmap_tmp when it makes a new bitmap; on OutOfMemoryError it
			// returns the same bitmap unrotated.
			if (degree != 0) {
				bitmap_tmp = rotate(bitmap_tmp, degree);
				System.gc();
			}
		} catch (Exception e) {
			ZebraLog.e("PixDpUtil", "Error in decode bitmap", e);
			return null;
		}

		// A failed decode leaves bitmap null, so the method returns null.
		if (bitmap_tmp != null) {
			int smallside = 0;
			float longSide_wh_Ratio_sizeScale = (float) bitmap_tmp.getHeight()
					/ bitmap_tmp.getWidth();
			if (!isLongImage) {
		        DisplayInfoToFile(
		                "PixDpUtil getOrResizeBitmap longSideRatio_sizeScale="
		                        + longSide_wh_Ratio_sizeScale);
			}
			// smallside is measured after decoding and rotation, so it reflects the real bitmap
			// rather than the planned size.
			if (longSide_wh_Ratio_sizeScale >= 1) {
				smallside = bitmap_tmp.getWidth();
			} else {
				smallside = bitmap_tmp.getHeight();
			}

			if (isLongImage) {
				// A long image whose short side differs from aim_w is cut to its centred square
				// and scaled by aim_w / smallside. For 1600x900 with aim_w 720: retX = 350, wh =
				// 900, scale 0.8, giving 720x720. When smallside already equals aim_w, the
				// uncropped bitmap is returned.
				if (smallside != aim_w) {

					int w = bitmap_tmp.getWidth(), h = bitmap_tmp.getHeight();
					ZebraLog.d("PixDpUtil", "PixDpUtil ImageCrop"
							+ " w=" + w + ";h=" + h);
					int retX = w > h ? (w - h) / 2 : 0;

					int retY = w > h ? 0 : (h - w) / 2;// crop的的规则是x+width需要小于输入图像的宽度

					int wh = w > h ? h : w;
					float scale = (float) aim_w / smallside;
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					try {
						bitmap = Bitmap.createBitmap(bitmap_tmp, retX, retY, wh,
								wh, matrix, true);
					} catch (Exception e) {
						// On failure bitmap becomes null, but bitmap_tmp is still recycled below,
						// so the method returns null.
						bitmap = null;
					}
					bitmap_tmp.recycle();
					System.gc();
				} else {
					bitmap = bitmap_tmp;
				}
			} else {
		        DisplayInfoToFile(
		                "PixDpUtil getOrResizeBitmap shortside=" + smallside
		                        + ";aim_w=" + aim_w);
				// The whole bitmap is scaled evenly so its short side becomes aim_w, up or down;
				// 1024x768 with aim_w 720 uses scale 0.9375, giving 960x720.
				if (smallside != aim_w) {
					float scale = (float) aim_w / smallside;
			        DisplayInfoToFile(
			                "PixDpUtil getOrResizeBitmap end scale=" + scale);
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap_tmp, 0, 0,
							bitmap_tmp.getWidth(), bitmap_tmp.getHeight(),
							matrix, true);
					bitmap_tmp.recycle();
					System.gc();
				} else {
					bitmap = bitmap_tmp;
				}
			}
		}

		return bitmap;
	
	}
    
    /**
     * A Uri whose path is an existing file (such as a file Uri) is returned as is. Otherwise the
     * content resolver is asked for the MediaStore DATA column. The result is null when the cursor
     * is null or empty, or when the query throws. The cursor is always closed in the finally
     * block.
     */
    public static String getAbsoluteImagePath(Context context,Uri uri){
		String path = uri.getPath();
		boolean bAbsFile = false;
		String [] proj={MediaStore.Images.Media.DATA}; 
		if(path!=null){
			File photofile = new File(path);
			if(photofile.exists()){
				bAbsFile = true;
			}
		}
		if(!bAbsFile){		
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(uri, proj, null, null, null); 
				if(cursor==null)
					return null;
				final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Moves to the first row; the count check below returns null for an empty result
				// before the column is read.
				cursor.moveToFirst();
				ZebraLog.d("PixDpUtil","PixDpUtil cursor.getCount()="+cursor.getCount()); 
				if(cursor==null || cursor.getCount()==0) return null;
				ZebraLog.d("PixDpUtil","PixDpUtil cursor.getColumnCount()="+cursor.getColumnCount()); 
				path=cursor.getString(column_index);
			}catch(Exception e) {
				path = null;
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		return path;
	}
    
	/**
	 * Returns null, not the input, when pic_bmp is null or its path cannot be resolved. Otherwise
	 * it returns the bitmap rotated by the EXIF angle, with the same mapping as getOrResizeBitmap,
	 * or the input unchanged.
	 */
	private static Bitmap autoRotateBmp(Context context,Uri uri,Bitmap pic_bmp) {
		Bitmap new_bmp = null;
		if(pic_bmp!=null){
			final String path = getAbsoluteImagePath(context, uri);
			if(TextUtils.isEmpty(path)) return new_bmp;
			int degree = 0;
			if (SdkUtils.version() >= 8) {
				try {
					ExifInterface exif = new ExifInterface(path);
					if (exif != null) {
						int orientation_rotate = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_UNDEFINED);
						switch (orientation_rotate) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							degree = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							degree = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							degree = 270;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
			if (degree != 0) {
				pic_bmp = rotate(pic_bmp, degree);
				System.gc();
			}
			new_bmp = pic_bmp;
		}
		return new_bmp;
	}
	
	/**
	 * Same as the three-argument form, with no Bundle to fill.
	 */
	public static Bitmap getBitmap(Context context,Uri PhotoPath){
		return getBitmap(context, PhotoPath, null);
	}

    /**
     * Bounds come from the content resolver stream, not a file path. If a bundle is given, it gets
     * "org_size" as "width*height", such as "4000*3000". The decode opens a second stream, and the
     * result passes through autoRotateBmp, which can return null even after a good decode.
     */
    public static  Bitmap getBitmap(Context context,Uri PhotoPath,Bundle bundle){
    	Bitmap bit_tmp = null;
    	Size size_src = getBmpSizeFromUri(context,PhotoPath);
    	if(size_src==null || size_src.width<=0 || size_src.height<=0) return bit_tmp;
    	// 设置原始的大小和比例的字符串
    	if(bundle!=null){
    		String ord_size = ""+size_src.width+"*"+size_src.height;
    		ZebraLog.d("PixDpUtil", "ord_size="+ord_size);
    		bundle.putString("org_size", ord_size);
    	}
    	int mem = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    	// A memory class of 36 MB or more allows up to 1440*3000 = 4,320,000 pixels at full size;
    	// lower classes allow 2000*1500 = 3,000,000. Above the limit, sample 2 halves each side,
    	// so 4000x3000 decodes as 2000x1500.
    	int BitmapScale = (mem>=36)?1:2;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;		
		if(BitmapScale==1){
			if(size_src.width*size_src.height>1440*3000)
				newOpts.inSampleSize = 2;
			else
				newOpts.inSampleSize = 1;
		}
		else if(BitmapScale==2){
			if(size_src.width*size_src.height>2000*1500)
				newOpts.inSampleSize = 2;
			else
				newOpts.inSampleSize = 1;
		}	
		
		InputStream is = null;
		try {
			try {
				is = context.getContentResolver().openInputStream(PhotoPath);
			    // decodeStream may return null; autoRotateBmp then returns null as well.
			    bit_tmp = BitmapFactory.decodeStream(is, null, newOpts);
				Bitmap newbit = autoRotateBmp(context, PhotoPath, bit_tmp);
				return newbit;
			} catch (Exception e) {       	
		    	ZebraLog.e("zebra", "Caught error.", e);
				e.printStackTrace();
				return null;
			}
		}finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * 将图片居中裁剪为以短边为边长的正方形，并回收原图。
     * 
     * @param bitmap 原图
     * @return 裁剪后的图片，原图为空时返回空
     */
    public static  Bitmap ImageCrop(Bitmap bitmap) {
        // Draws the source onto a square canvas shifted by the negative offsets, so only the
        // centred square of the short side is kept; 1200x800 gives retX 200 and an 800x800 result.
        // The input is always recycled.
        Bitmap res = null;
	    if (bitmap == null)
	    	return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ZebraLog.d("PixDpUtil",
				"PixDpUtil ImageCrop" + " w=" + w + ";h=" + h);
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		int wh = w > h ? h : w;
		res = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
		// 获取res的Canvas
		Canvas res_Canvas = new Canvas();
		res_Canvas.setBitmap(res);
		res_Canvas.drawBitmap(bitmap, -1 * retX, -1 * retY, null);
		bitmap.recycle();
		return res;
	}

	/**
	 * 绕中心旋转图片，成功时回收原图；内存不足时返回原图。
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (b != null) {
			Matrix matrix = new Matrix();
			// Rotating about the centre and then calling createBitmap moves the result back to the
			// origin, so 90 and 270 degrees swap width and height.
			matrix.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
			try {
				Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, true);
				// createBitmap can return the same instance; this check keeps the returned bitmap
				// from being recycled.
				if (rotated != b) {
					b.recycle();
					b = rotated;
				}
			} catch (OutOfMemoryError ex) {
				CameraMainActivity.SHOULD_KILL_PROCESS = true;
				ZebraLog.e("PixDpUtil", "OutOfMemoryError. ", ex);
			}
		}
		return b;
	}

	/**
	 * 按比例缩放图片使其覆盖目标大小；宽高比不同时再居中裁剪到目标大小。
	 * 
	 * @param bit_tmp
	 * @param dst_width
	 * @param dst_height
	 * @return
	 */
    public static  Bitmap resizeBitmap(Bitmap bit_tmp, int dst_width,
			int dst_height) {
		// The larger of the two scale factors makes the scaled bitmap cover the target; crop then
		// trims the excess. For source 1000x500 and target 400x400 the scale is 0.8, giving
		// 800x400, cut to 400x400. Every branch calls resizeBitmapByScale with recycle true, so
		// the input is recycled unless its size is unchanged.
		Bitmap res = null;
		Bitmap bmp_src = bit_tmp;
		float dstRatio = (float) dst_width / dst_height;
		float srcRatio = (float) bmp_src.getWidth() / bmp_src.getHeight();
		float scaleTemp = setScale(dst_width, dst_height, bmp_src.getWidth(),
				bmp_src.getHeight());
		ZebraLog.d("PixDpUtil", "PixDpUtil resizeBitmap scaleTemp="
				+ scaleTemp);
		// Aspect ratios within 1e-4 count as equal, and a plain scale gives the exact target.
		if (Math.abs(dstRatio - srcRatio) < (float) 1e-4) {
			res = resizeBitmapByScale(bmp_src, scaleTemp, true);
		} else {
			Bitmap tempbit = null;
			if ((dst_width < bmp_src.getWidth()) && (dst_height < bmp_src.getHeight())) {
				if (!((dst_width > dst_height) ^ (bmp_src.getWidth() > bmp_src
						.getHeight())) && dst_width != dst_height)
					tempbit = resizeBitmapByScale(bmp_src, scaleTemp, true);
				else 
					tempbit = resizeBitmapByScale(bmp_src, scaleTemp, true);
			} else {
				tempbit = resizeBitmapByScale(bmp_src, scaleTemp, true);
			}
            
			if (tempbit != null)
				res = cropCenter(tempbit, dst_width, dst_height, true);
			else
				res = null;
		}
		return res;
	}

	/**
	 * Returns the larger ratio, so both sides reach at least the target: aim 400x400 on 1000x500
	 * gives max(0.4, 0.8) = 0.8.
	 */
	public static  float setScale(int aim_w, int aim_h, int b_w, int b_h) {
		float sx = (float) aim_w / (float) b_w;
		float sy = (float) aim_h / (float) b_h;
		float scale = Math.max(sx, sy);
		return scale;
	}
	
	/**
	 * Returns null and sets the kill flag when the target can't be allocated; in that case the
	 * input is not recycled even when recycle is true.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int dstWidth, int dstHeight,
			boolean recycle) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap target = null;
		boolean createSucess = false;
		try {
			target = Bitmap.createBitmap(dstWidth, dstHeight,
					Bitmap.Config.ARGB_8888);
			createSucess = true;
		} catch (OutOfMemoryError e) {
			CameraMainActivity.SHOULD_KILL_PROCESS = true;
			e.printStackTrace();
		}
		if (!createSucess)
			return null;
		Canvas canvas = new Canvas(target);

		// Wide or square bitmaps are centred on both axes, for example a translate of (-200, 0)
		// for 800x400 into 400x400. Taller bitmaps are centred horizontally and aligned to the
		// top.
		if (width >= height)
			canvas.translate((dstWidth - width) / 2, (dstHeight - height) / 2);
		else
			canvas.translate((dstWidth - width) / 2, 0);

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (recycle)
			bitmap.recycle();
		return target;
	}


	/**
	 * 按比例缩放图片；大小不变时直接返回原图，内存不足时返回空。
	 * 
	 * @param bitmap
	 * @param scale
	 * @param recycle 是否回收原图
	 * @return
	 */
	public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale,
			boolean recycle) {
		// Sizes are rounded; if they match the source, the same instance comes back and is not
		// recycled, so callers must not assume a new object.
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		if (width == bitmap.getWidth() && height == bitmap.getHeight())
			return bitmap;
		Bitmap target = null;
		boolean createSucess = false;
		try {
			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			createSucess = true;
		} catch (OutOfMemoryError e) {
			CameraMainActivity.SHOULD_KILL_PROCESS = true;
			e.printStackTrace();
		}
		if (!createSucess)
			return null;
		Canvas canvas = new Canvas(target);
		canvas.scale(scale, scale);
		Paint paint = new Paint(
				Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (recycle)
			bitmap.recycle();
		return target;
	}
    
    /**
     * Fits inside the destination and never scales up: 4000x3000 into 1200x1200 uses min(0.3, 0.4)
     * = 0.3, giving 1200x900.
     */
    static Size getNewSize(int orgWidth,int orgHeight,int destWidth,int destHeight){
		float widthScale = (float)destWidth/orgWidth;
		float heightScale = (float)destHeight/orgHeight;
		Size size = null;
		float simpleSize = Math.min(widthScale, heightScale);
		if(simpleSize<1){
			size = new Size((int)(orgWidth*simpleSize), (int)(orgHeight*simpleSize));
		}else{
			size = new Size(orgWidth, orgHeight);
		}
		return size;
	}
    /**
     * Only the width ratio counts and destHeight is ignored; values are cut off, not rounded, so
     * 1080x1600 to width 720 gives 720x1066.
     */
    static Size getNewSize1200(int orgWidth,int orgHeight,int destWidth,int destHeight){
    	ZebraLog.d("PixDpUtil","getNewSize1200 orgWidth="+orgWidth
		+";orgHeight="+orgHeight+";destWidth="+destWidth+";destHeight="+destHeight);
		float widthScale = (float)destWidth/orgWidth;
		Size size = null;
		float simpleSize = widthScale;
		ZebraLog.d("PixDpUtil","getNewSize1200 simpleSize="+simpleSize);

		if(simpleSize<1){
			size = new Size((int)(orgWidth*simpleSize), (int)(orgHeight*simpleSize));
		}else{
			size = new Size(orgWidth, orgHeight);
		}
		return size;
	}
    /**
     * Same computation as getNewSize1200, including its log text.
     */
    static Size getNewSize1600(int orgWidth,int orgHeight,int destWidth,int destHeight){
    	ZebraLog.d("PixDpUtil","getNewSize1200 orgWidth="+orgWidth
		+";orgHeight="+orgHeight+";destWidth="+destWidth+";destHeight="+destHeight);
		float widthScale = (float)destWidth/orgWidth;
		Size size = null;
		float simpleSize = widthScale;
		ZebraLog.d("PixDpUtil","getNewSize1200 simpleSize="+simpleSize);

		if(simpleSize<1){
			size = new Size((int)(orgWidth*simpleSize), (int)(orgHeight*simpleSize));
		}else{
			size = new Size(orgWidth, orgHeight);
		}
		return size;
	}
    /**
     * A null uri gives null; any exception gives 0x0; a stream that cannot be decoded leaves the
     * option fields at -1. Callers treat any side of 0 or less as not an image.
     */
    static Size getBmpSizeFromUri(Context context,Uri uri){
		Size size = null;
		if(uri!=null){
			InputStream is = null;
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				is = context.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(is, null, options);
				size = new Size(options.outWidth, options.outHeight);
			}catch(Exception e){
				e.printStackTrace();
				size = new Size(0, 0);
			}finally{
				if(is!=null){
					try{
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return size;
	}
    
    /**
     * Example 4000x3000 wanting 1600x1200: round(3000/1200) = 3. The loop then sees 12,000,000 >
     * 1,920,000, so sample 6 and cap 11,520,000. It sees 12,000,000 > 11,520,000, so sample 12 and
     * a cap above the total, and returns 12. The cap grows by the current sample each pass, so the
     * sample keeps doubling until the cap passes the total pixel count.
     */
    static public int calculateInSampleSize(int width,int height,int reqWidth,int reqHeight){
		int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
        		if (width > height) {
        			inSampleSize=Math.round((float) height / (float) reqHeight);
            } else {
            		inSampleSize=Math.round((float) width / (float) reqWidth);
            }
            if(inSampleSize<1) 
            	inSampleSize = 1;
            // width * height is an int product, made before it becomes a float.
            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight;
            while (totalPixels > totalReqPixelsCap) {
                    inSampleSize *= 2;
                    totalReqPixelsCap *= inSampleSize;
            }
        }
        return inSampleSize;

	}
    /**
     * Null for a null or missing path, 0x0 when decoding throws; only the bounds are read, no
     * pixels.
     */
    static Size getBmpSize(String bmpPath){
		Size size = null;
		if(bmpPath==null) return size;
		if(!(new File(bmpPath).exists())) return size;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(bmpPath, options);
			size = new Size(options.outWidth, options.outHeight);
		}catch(Exception e){
			e.printStackTrace();
			size = new Size(0, 0);
		}
		return size;
	}
	/**
	 * Unlike the path form, null data gives 0x0 rather than null.
	 */
	public static Size getBmpSize(byte[] data){
		Size size = null;
		if(data==null){
			size = new Size(0, 0);
			return size;
		}
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;			
			BitmapFactory.decodeByteArray(data, 0, data.length, options); 
			size = new Size(options.outWidth, options.outHeight);
		}catch(Exception e){
			e.printStackTrace();
			size = new Size(0, 0);
		}
		return size;
	}

 	/**
 	 * Null when external storage is not mounted.
 	 */
 	public static String getSDPath() {
 		boolean sdCardExist = Environment.getExternalStorageState().equals(
 				Environment.MEDIA_MOUNTED);
 		// 判断sd卡是否存在
 		String sdDir = null;
 		if (sdCardExist) {
 			sdDir = Environment.getExternalStorageDirectory().toString();
 		}
 		return sdDir;
 	}

 	// 全局变量
 	private static String SDCARDPATH = null;

 	/**
 	 * Writes the raw bytes to DCIM/Camera/jpegName under the external storage root and returns
 	 * that path, or null if anything throws. The root is looked up once and cached in SDCARDPATH;
 	 * a null result is looked up again on the next call.
 	 */
 	public static String saveCloudPhotoToSDCard(byte[] bitmapdata,
 			String jpegName) {
 		String path = null;
 		if (bitmapdata != null)
			ZebraLog.d("QQcamerasdk", "QQCamera SaveCloudPhotoToSDCard in bitmapdata.l="
 							+ bitmapdata.length);
 		FileOutputStream out = null;
 		try {
 			if (SDCARDPATH == null) {
 				SDCARDPATH = getSDPath();
 			}
 			String dirPath = new String(SDCARDPATH + "/DCIM/Camera");
 			File dir = new File(dirPath);
 			if (dir.exists() && dir.isDirectory()) {
 			} else {
 				// Each level is made with mkdir, parent first; a plain file at DCIM or DCIM/Camera
 				// is deleted before the folder is made.
 				File dcimDir = new File(SDCARDPATH + "/DCIM");
 				if (!dcimDir.exists()) {
 					dcimDir.mkdir();

 				} else if (!dcimDir.isDirectory()) {
 					dcimDir.delete();
 					dcimDir.mkdir();
 				}

 				if (!dir.exists()) {
 					dir.mkdir();

 				} else if (!dir.isDirectory()) {
 					dir.delete();
 					dir.mkdir();
 				}
 			}
 			path = new String(dirPath + "/" + jpegName);
 			ZebraLog.d("QQcamerasdk", "QQCamera SaveCloudPhotoToSDCard in path=" + path);
 			File file = new File(path);
 			// An existing file with the same name is replaced, not appended to.
 			if (file.exists()) {
 				file.delete();
 			}
 			file.createNewFile();
 			out = new FileOutputStream(file);
 			out.write(bitmapdata);
			
 			ZebraLog.d("QQcamerasdk", "QQCamera SaveCloudPhotoToSDCard end path=" + path);
 		} catch (Exception e) {
 			e.printStackTrace();
 			path = null;
 		} finally {
 			if (out != null) {
 				try {
 					out.close();
					out = null;
 				} catch (Exception ex) {
 					ex.printStackTrace();
 				}
 			}
 		}
 		return path;
 	}
 	static public void DisplayInfoToFile(String info)
    {
    }
	
	/**
	 * First reads the bounds; a cancelled or failed bounds read returns null. Then it decodes
	 * ARGB_8888 with a sample size that brings the shorter side to side or below. Orientation 0
	 * returns the decoded bitmap as is. Any other angle goes through this class's createBitmap,
	 * and the decoded bitmap is recycled.
	 */
	public static Bitmap makeFitBitmap(final byte[] jpegData, int side, int orientation, boolean bSmall) {
	        Bitmap bitmap = null;
	        try {
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
	            if (options.mCancel || options.outWidth == -1
	                    || options.outHeight == -1) {
	                return null;
	            }
	            if(bSmall)
	            {
	                options.inSampleSize = computeSampleSizeSmaller(
	                        options.outWidth, options.outHeight, side,
	                        600);
	            }
	            else
	            {
	                options.inSampleSize = computeSampleSizeSmaller(
	                        options.outWidth, options.outHeight, side,
	                        1200);
	            }

	            options.inJustDecodeBounds = false;
	            options.inDither = false;
	            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
	            if (orientation == 0) 
	            {
	                return bitmap;
	            }
	        } catch (OutOfMemoryError ex) {
				CameraMainActivity.SHOULD_KILL_PROCESS = true;
				LogUtil.e("PixDpUtil", "PixDpUtil oom exception ", ex);
				return null;
	        }
	        Matrix m = new Matrix();
	        m.setRotate(orientation);
	        // This is the local createBitmap, which retries in ARGB_8888 on OutOfMemoryError and
	        // can return null.
	        Bitmap rotated = createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	                    bitmap.getHeight(), m);
	        bitmap.recycle();
	        return rotated;
	}
	
	/**
	 * Takes ceil(short side / minSideLength). Up to 8 it rounds up to a power of two; above 8 it
	 * rounds up to a multiple of 8. 4000x3000 with 1000 gives 3, so 4; with 200 it gives 15, so
	 * 16. Rounding up keeps the decoded short side at or below minSideLength; ratios of 1 or less
	 * give 1.
	 */
	public static int computeSampleSizeSmaller(int w, int h, int minSideLength, int maxNumOfPixels) 
	{
	        double size = Math.min((double) w / minSideLength,(double) h / minSideLength);
	        int initialSize = (int) Math.ceil(size);
	        int roundedSize = 1;
	        if (initialSize <= 8) 
	        {
	            while (roundedSize < initialSize) {
	                roundedSize <<= 1;
	            }
	        } 
	        else 
	        {
	            roundedSize = (initialSize + 7) / 8 * 8;
	        }
	        return roundedSize;
	}
	
	/**
	 * With no matrix or the identity matrix, it copies the source region into a new bitmap of the
	 * same config. Otherwise it maps the destination rectangle through the matrix to get the
	 * output bounds (90 degrees on 400x300 gives 300x400) and shifts the canvas so those bounds
	 * start at the origin. A first OutOfMemoryError sets the kill flag and retries in ARGB_8888; a
	 * second returns null.
	 */
	public static Bitmap createBitmap(Bitmap source, Integer x, Integer y, Integer width, Integer height, Matrix m) {
	        Bitmap bitmap;
	        Rect srcR = new Rect(x, y, x+width, y+height);
	        RectF dstR = new RectF(0, 0, width, height);
	        RectF deviceR = new RectF();
	        Canvas canvas = new Canvas();
	        Paint paint;

	        if (m == null || m.isIdentity()) {
	            bitmap = Bitmap.createBitmap(width, height, source.getConfig());
	            canvas.setBitmap(bitmap);
	            paint = null;   // not needed
	        } else {
	            // Anti-aliasing is switched on only when the matrix doesn't keep rectangles
	            // axis-aligned, as with rotations other than multiples of 90 degrees or skews.
	            boolean transformed = !m.rectStaysRect();
	            m.mapRect(deviceR, dstR);
	            try
	            {
	            	bitmap = Bitmap.createBitmap(Math.round(deviceR.width()),
		                    Math.round(deviceR.height()), source.getConfig());
	            }
	            catch(OutOfMemoryError  e)
	            {
	            	CameraMainActivity.SHOULD_KILL_PROCESS = true;
	            	e.printStackTrace();
	            	try
		            {
		            	bitmap = Bitmap.createBitmap(Math.round(deviceR.width()),
			                    Math.round(deviceR.height()),Bitmap.Config.ARGB_8888);
		            }
		            catch(OutOfMemoryError  e1)
		            {
		            	e1.printStackTrace();
		            	return null;
		            }
	            }
	            // The bitmap goes in first: setBitmap resets the canvas matrix.
	            canvas.setBitmap(bitmap);
	            canvas.translate(-deviceR.left, -deviceR.top);
	            canvas.concat(m);
	            paint = new Paint();
	            paint.setFilterBitmap(true);
	            if (transformed) {
	                paint.setAntiAlias(true);
	            }
	        }
	        // Copies the source density so the new bitmap draws at the same scale.
	        bitmap.setDensity(source.getDensity());
	        canvas.drawBitmap(source, srcR, dstR, paint);
	        return bitmap;
	    }
}
