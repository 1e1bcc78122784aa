/*
 * A horizontal Gallery of mark type items loaded from DataManager. It appears endless because the
 * adapter reports Integer.MAX_VALUE items and wraps each position by the list size. Touch handling
 * is replaced: a horizontal swipe over 30 px sends a d-pad key to move one item, and a shorter
 * gesture is replayed to Gallery as a down followed by an up, so it acts as a tap. Orientation
 * changes go through the adapter to every item view.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.MarkTypeItem;

import java.util.ArrayList;

public class WaterMarkWheelSwitch extends Gallery {

    private ImageBtnAdapter mAdapter;
    private ItemSelectionListener mSelectListener;
    /**
     * Raw X at touch down; 0 means no down has been recorded, so a following up is ignored.
     */
    private int mDownX = 0;

    public WaterMarkWheelSwitch(Context context) {
        super(context);
    }

    public WaterMarkWheelSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownX != 0) {
                    // disX is down minus up, so a finger moving right gives a negative value and
                    // sends DPAD_LEFT. For example, down at 100 and up at 200 give -100.
                    int disX = (int) (mDownX - ev.getRawX());
                    if (Math.abs(disX) > 30) {
                        int key = disX < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
                        onKeyDown(key, null);
                    } else {
                        // Builds a down copy of the up event so Gallery sees a full tap; the copy
                        // is recycled in finally.
                        MotionEvent ev1 = null;
                        try {
                            ev1 = MotionEvent.obtain(ev);
                            ev1.setAction(MotionEvent.ACTION_DOWN);
                            super.onTouchEvent(ev1);
                            // Feed the up event too so the gesture completes as a tap
                            super.onTouchEvent(ev);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (ev1 != null)
                                ev1.recycle();
                        }
                    }
                    mDownX = 0;
                }
                break;
        }
        // Every event is consumed and move events never reach Gallery, so there is no drag
        // scrolling.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Data is loaded once at inflation; a null list leaves the adapter empty, with a count of
        // 0.
        ArrayList<MarkTypeItem> iconList = DataManager.getInstance().getAllMarkTypes();
        mAdapter = new ImageBtnAdapter(getContext());
        if (iconList != null) {
            mAdapter.setData(iconList);
        }
        setAdapter(mAdapter);
        setSpacing(16);
        setCallbackDuringFling(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setListener(ItemSelectionListener listener) {
        mSelectListener = listener;
    }

    /**
     * Needs onFinishInflate to have run, since mAdapter is created there; notifyDataSetChanged
     * makes Gallery rebind views so getView applies the new orientation.
     */
    public void setOrientation(int orientation) {
        mAdapter.setOrientation(orientation);
        mAdapter.notifyDataSetChanged();
    }

    public class ImageBtnAdapter extends BaseAdapter {
        private Context mContext;
        private int mOrientation = 0;
        private ArrayList<MarkTypeItem> mList = new ArrayList<MarkTypeItem>();

        public ImageBtnAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE gives endless scrolling; positions wrap by the list size, so with
            // 5 items position 12 maps to item 2.
            return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
            //Support for circular layout
        }

        @Override
        public Object getItem(int arg0) {
            return mList.size() == 0 ? null : mList.get(arg0 % mList.size());
        }

        @Override
        public long getItemId(int arg0) {
            return mList.size() == 0 ? 0 : arg0 % mList.size();
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {
            // Reuses the recycled view when there is one; only scale type and orientation are set
            // on it.
            if (view == null) {
                view = new RotateImageView(mContext);
            }
            if ((index % mList.size()) > 4) {
            }
            ((RotateImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((RotateImageView) view).setOrientation(mOrientation, true);
            return view;
        }

        /**
         * Empties the list held before, then keeps the caller's list object itself rather than a
         * copy.
         */
        public void setData(ArrayList<MarkTypeItem> list) {
            mList.clear();
            mList = list;
        }

        public void setOrientation(int curOrientation) {
            this.mOrientation = curOrientation;
        }
    }

    /**
     * Callback for a selected position, stored by setListener.
     */
    public interface ItemSelectionListener {
        public void OnUpdateSelect(int position);
    }
}
