package com.tencent.watermark;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.WMsAdItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebraqzonesdk.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WatermarkShow {

    private static Activity mActivity = null;

    private static BitmapFactory.Options mDecodeBitmapOpts = null;

    /**
     * Looks up a watermark bitmap and tries sources in a fixed order: the cache keyed by strPath +
     * "/" + picFileName, then DEFAULT_STORATE_PATH/id/ with the name minus its last four
     * characters, then with the full name, then picFileName as a path of its own, then the joined
     * path, then the joined path minus its last four characters, then the asset at the joined
     * path, and last the asset at zebrawatermark/id/picFileName. Every hit is cached under the
     * joined path, whichever source supplied it, so later calls return it without touching disk.
     * Returns null when no source yields a bitmap.
     */
    public static Bitmap getWatermarkBitmapFromPicName(String strPath, String picFileName, String id) {
        Bitmap bitmap = null;
        String path = strPath + "/" + picFileName;
        ZebraLog.d("zebra", "getWatermarkBitmapFromPicName path = " + path);
        Bitmap temp = WatermarkViewCache.getInstance().GetBitmapFromCache(path);

        if (temp != null) {
            bitmap = temp;
        } else {
            String sdDir = DataManager.DEFAULT_STORATE_PATH + File.separator + id + File.separator;
            // picFileName must have at least four characters, or substring throws. For "bg.png"
            // this looks for a file named "bg.png" minus ".png", so "bg".
            File f = new File(sdDir + picFileName.substring(0, picFileName.length() - 4));
            if (f.exists()) {
                // mDecodeBitmapOpts is never assigned here, so decoding uses default options while
                // it stays null.
                temp = BitmapFactory.decodeFile(f.getAbsolutePath(), mDecodeBitmapOpts);
            } else {                                
                f = new File(sdDir + picFileName);
                if (f.exists()) {
                    temp = BitmapFactory.decodeFile(f.getAbsolutePath(), mDecodeBitmapOpts);
                }                
            }
            
            if (temp != null) {
                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                bitmap = temp;
            }
            else {
                f = new File(picFileName);
                if (f.exists()) {
                    try {
                        temp = BitmapFactory.decodeFile(picFileName, mDecodeBitmapOpts);
                        WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                        bitmap = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    f = new File(path);
                    if (f.exists()) {
                        try {
                            temp = BitmapFactory.decodeFile(path, mDecodeBitmapOpts);
                            WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                            bitmap = temp;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        f = new File(path.substring(0, path.length() - 4));
                        if (f.exists()) {
                            try {
                                InputStream is = new FileInputStream(f);
                                temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                is.close();
                                bitmap = temp;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The asset fallbacks need mActivity to be set first.
                            InputStream is = null;
                            try {
                                is = mActivity.getAssets().open(path);
                                temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                is.close();
                                bitmap = temp;
                            } catch (Exception e) {
                                ZebraLog.d("zebra", "WatermarkShow getWatermarkBitmapFromPicName Exception e=" + e);
                                try {
                                    is = mActivity.getAssets().open("zebrawatermark" + File.separator + id + File.separator + picFileName);
                                    temp = BitmapFactory.decodeStream(is, null, mDecodeBitmapOpts);
                                    WatermarkViewCache.getInstance().SetBitmapToCache(path, temp);
                                    is.close();
                                    bitmap = temp;
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }

        return bitmap;
    }
    
    /**
     * The two view builders lay out their button from these, so set them before calling either. A
     * width of 0 gives a zero-sized button.
     */
    public int Camera_viewport_w;
    public int Camera_viewport_h;
    
    /**
     * Turns each literal backslash followed by 'n' into a real line break. The regex "\\\\n"
     * matches those two characters. Null input is returned as null.
     */
    private String replaceXmlNewLineTag(String srcStr) {
        String resultStr = srcStr;
        if (resultStr == null) {
            return resultStr;
        }
        resultStr = resultStr.replaceAll("\\\\n", "\n");
        return resultStr;
    }

    /**
     * Wraps the given view in a 500x500 frame and lays the ad image and its download button over
     * it. When the ad file does not decode, only the wrapped view is returned.
     */
    public FrameLayout GetSpecialWatermarkView(View view) {
        ZebraLog.i("wjy", "wjy GetSpecialWatermarkView");
        FrameLayout superview = new FrameLayout(mActivity);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(500, 500);
        superview.setLayoutParams(vl);
        // ARGB value whose alpha is 0xC0, so the black background is partly transparent.
        superview.setBackgroundColor(0xc0000000);

        if(view != null) {
            // A view can have only one parent, and addView throws if it is already attached, so
            // the view is detached first.
            if(view.getParent() != null && view.getParent() instanceof ViewGroup){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            superview.addView(view);
        }
        else {
            ZebraLog.i("wjy", "wjy view==null");
        }
        
        RelativeLayout viewpageritembase = new RelativeLayout(mActivity);
        viewpageritembase.setLayoutParams(vl);
        viewpageritembase.setBackgroundColor(0xc0000000);
        // add image
        
        ImageView image = new ImageView(mActivity);
        RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(image_param);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Bitmap bm = BitmapFactory.decodeFile(mActivity.getFilesDir() + "/" + DataManager.SPECIAL_WATERMARK_AD_FILENAME);
        if(bm != null){
        	image.setImageBitmap(bm);
            viewpageritembase.addView(image);
            //add button
            float scale = Camera_viewport_w / 320f;
            TextView downloadBtn = new TextView(mActivity);
            RelativeLayout.LayoutParams downloadBtn_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            downloadBtn_param.width = (int) (200 * scale);
            downloadBtn_param.height = (int) (32 * scale);
            downloadBtn_param.topMargin = Camera_viewport_h - downloadBtn_param.height - (int) (80 * scale);
            downloadBtn_param.leftMargin = (Camera_viewport_w - downloadBtn_param.width) / 2;
           
            downloadBtn.setLayoutParams(downloadBtn_param);
    		downloadBtn.setBackgroundResource(R.drawable.zebra_guide_download_btn);
    		downloadBtn.setTextColor(0xffffffff);
    		downloadBtn.setTextSize(mActivity.getResources().getDimension(R.dimen.zebra_download_btn_textsize));
    		downloadBtn.setClickable(true);
    		downloadBtn.setGravity(Gravity.CENTER);
    		downloadBtn.setText(R.string.zebra_update_downloadbtn);
    		downloadBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			       WMsAdItem ad = (WMsAdItem) DataManager.getInstance().getLocalAdData().get(0);
                       // Without an ad entry, the click does nothing and sends no report.
                       if (ad == null) {
                           return;
                       }
                       // The two views report with different second codes, 23 here and 24 in
                       // GetUpdateWatermarkView, so the clicks can be told apart.
                       DataReport.getInstance().report(ReportInfo.create(5, 23));
                       Intent intent = new Intent();
                       intent.setAction("android.intent.action.VIEW");
                       Uri content_url = Uri.parse(ad.getPkgUrl());
                       intent.setData(content_url);
                       mActivity.startActivity(intent);
    			}
    		});

    		viewpageritembase.addView(downloadBtn);
            superview.addView(viewpageritembase);
        }
        return superview;
    }

    /**
     * Same layout as the special view but with the cover image and no wrapped view. When the cover
     * does not decode, an empty container is returned.
     */
    public RelativeLayout GetUpdateWatermarkView() {
        RelativeLayout viewpageritembase = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(500, 500);
        viewpageritembase.setLayoutParams(vl);
        viewpageritembase.setBackgroundColor(0xc0000000);
        // add image
        
        ImageView image = new ImageView(mActivity);
        RelativeLayout.LayoutParams image_param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(image_param);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Bitmap bm = BitmapFactory.decodeFile(mActivity.getFilesDir() + "/" + DataManager.AD_COVER_FILENAME);
        if(bm != null){
        	image.setImageBitmap(bm);
            viewpageritembase.addView(image);
            //add button
            float scale = Camera_viewport_w / 320f;
            TextView downloadBtn = new TextView(mActivity);
            RelativeLayout.LayoutParams downloadBtn_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            downloadBtn_param.width = (int) (200 * scale);
            downloadBtn_param.height = (int) (32 * scale);
            downloadBtn_param.topMargin = Camera_viewport_h - downloadBtn_param.height - (int) (80 * scale);
            downloadBtn_param.leftMargin = (Camera_viewport_w - downloadBtn_param.width) / 2;
           
            downloadBtn.setLayoutParams(downloadBtn_param);
    		downloadBtn.setBackgroundResource(R.drawable.zebra_guide_download_btn);
    		downloadBtn.setTextColor(0xffffffff);
    		// The text size is given in pixels and scales with the viewport. With a scale of 2 it
    		// is 36 px.
    		downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
    		downloadBtn.setClickable(true);
    		downloadBtn.setGravity(Gravity.CENTER);
    		downloadBtn.setText(R.string.zebra_update_downloadbtn);
    		downloadBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    			       WMsAdItem ad = (WMsAdItem) DataManager.getInstance().getLocalAdData().get(0);
                       if (ad == null) {
                           return;
                       }
                       DataReport.getInstance().report(ReportInfo.create(5, 24));
                       Intent intent = new Intent();
                       intent.setAction("android.intent.action.VIEW");
                       Uri content_url = Uri.parse(ad.getPkgUrl());
                       intent.setData(content_url);
                       mActivity.startActivity(intent);
    			}
    		});

    		viewpageritembase.addView(downloadBtn);

        }
        return viewpageritembase;
    }
}
