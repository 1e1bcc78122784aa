package com.tencent.zebra.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.watermark.WatermarkShow;
import com.tencent.zebraqzonesdk.R;

/**
 * Subclass of ZebraBaseQZoneActivity, where all activity-like behavior comes from. It sizes the
 * camera preview area (R.id.gl_root_view) for the screens that show one.
 */
public class ZebraBaseActivity extends ZebraBaseQZoneActivity {

	public void setCameraViewPort(int width, int height) {
		View glview = findViewById(R.id.gl_root_view);
		if (glview != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glview.getLayoutParams();
			lp.width = width;
			lp.height = height;
			if (width != WatermarkShow.getInstance().Screen_w) {
				int margin = (WatermarkShow.getInstance().Screen_w - width) / 2;
				lp.leftMargin = margin;
			} else {
				lp.leftMargin = 0;
			}
		}
	}

	public void setCameraMarginTop(int top) {
		View glview = findViewById(R.id.gl_root_view);
		if (glview != null) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glview.getLayoutParams();
			lp.topMargin = top;
		}
	}
}
