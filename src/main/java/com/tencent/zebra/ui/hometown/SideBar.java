package com.tencent.zebra.ui.hometown;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index beside the city list. It draws the group letters of HometownsData top to bottom,
 * each in an equal slot. Touching or sliding over a letter shows it in the popup TextView and
 * moves the list to the first city under that letter in the "all cities" group; lifting the
 * finger hides the popup again.
 */
public class SideBar extends View {
    /**
     * Group of HometownExpandableListAdapter that lists every city in letter order. Its child
     * positions are the offsets kept in HometownsData.groupPosition.
     */
    private static final int ALL_CITIES_GROUP = 1;
    private static final float MAX_TEXT_SIZE_SP = 12;

    private TextView mDialogText;
    private ExpandableListView mListView;
    private SortedMap<String, Integer> mGroupPosition;
    private List<String> mLetters = new ArrayList<String>();
    private int mChosen = -1;
    private final Paint mPaint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Reads the letters and their offsets from HometownsData; without it the bar stays empty.
     */
    public void setContext(Activity context) {
        HometownsData data = HometownsData.getInstance(context);
        mGroupPosition = data != null ? data.groupPosition : null;
        mLetters = mGroupPosition != null ? mGroupPosition.getKeys() : new ArrayList<String>();
        invalidate();
    }

    public void setTextView(TextView dialogText) {
        mDialogText = dialogText;
    }

    public void setListView(ExpandableListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mLetters.size();
        if (count == 0) {
            return;
        }
        float slot = (float) getHeight() / count;
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        mPaint.setTextSize(Math.min(maxSize, slot * 0.8f));
        // Baseline that centres the glyphs vertically in their slot.
        float offset = -(mPaint.ascent() + mPaint.descent()) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mChosen ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mChosen);
            canvas.drawText(mLetters.get(i), getWidth() / 2f, slot * i + slot / 2 + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
            if (mDialogText != null) {
                mDialogText.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int index = letterIndexAt(event.getY());
        // A move within the same letter does nothing, so the list is not set again on every event.
        if (index >= 0 && (index != mChosen || action == MotionEvent.ACTION_DOWN)) {
            mChosen = index;
            showLetter(mLetters.get(index));
            invalidate();
        }
        return true;
    }

    /**
     * Positions above or below the bar count as the first or last letter. With 17 letters on a
     * 340 px bar, y 45 is letter 2.
     */
    private int letterIndexAt(float y) {
        int count = mLetters.size();
        if (count == 0 || getHeight() <= 0) {
            return -1;
        }
        int index = (int) (y * count / getHeight());
        return Math.max(0, Math.min(count - 1, index));
    }

    private void showLetter(String letter) {
        if (mDialogText != null) {
            mDialogText.setText(letter);
            mDialogText.setVisibility(View.VISIBLE);
        }
        Integer position = mGroupPosition != null ? mGroupPosition.get(letter) : null;
        if (mListView != null && position != null) {
            mListView.setSelectedChild(ALL_CITIES_GROUP, position, true);
        }
    }
}
