/*
 * A button-like layout that finds an icon, a text hint and a "new" badge by id after inflation,
 * then forwards orientation and enabled state to them. Each forward checks for null, because these
 * children may be missing from the inflated layout.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.zebraqzonesdk.R;

import java.util.HashMap;

public class WaterMarkBtnSwitch extends LinearLayout {
    private RotateImageView mIcon;
    private RotateTextView mIconhint;
    private RotateImageView mIconNew;
    /**
     * Map from an id string to a drawable resource id; getDefaultIconRes returns -1 when the key
     * has no entry.
     */
    private HashMap<String, Integer> imageScr = new HashMap<String, Integer>();

    public WaterMarkBtnSwitch(Context context) {
        super(context);
        initDefaultIcon();
    }

    public WaterMarkBtnSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultIcon();
    }

    private void initDefaultIcon() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only here, so earlier calls to the setters below change nothing.
        mIcon = (RotateImageView) findViewById(R.id.icon);
        mIconhint = (RotateTextView) findViewById(R.id.iconText);
        mIconNew = (RotateImageView) findViewById(R.id.icon_new);
    }

    private int getDefaultIconRes(String tid) {
        int iconID = -1;
        if (imageScr.get(tid) != null) {
            iconID = imageScr.get(tid);
        }
        return iconID;
    }

    public void setSelection(int i) {
    }

    /**
     * Replaces LinearLayout's setOrientation without calling super, so the layout direction is
     * left alone and only the children are rotated.
     */
    @Override
    public void setOrientation(int orientation) {
        if (mIcon != null) {
            mIcon.setOrientation(orientation, true);
        }
        if (mIconNew != null) {
            mIconNew.setOrientation(orientation, false);
        }
        if (mIconhint != null) {
            mIconhint.setOrientation(orientation, false);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (mIcon != null) {
            mIcon.setEnabled(enable);
        }
        if (mIconNew != null) {
            mIconNew.setEnabled(enable);
        }
        // A disabled hint turns gray, an enabled one white.
        if (mIconhint != null)
            mIconhint.setTextColor(enable ? Color.WHITE : Color.GRAY);
    }

    public void setHaveNew(boolean showNewIcon) {
        if (mIconNew != null) {
            // INVISIBLE hides the badge but keeps its space in the layout.
            mIconNew.setVisibility(showNewIcon ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
