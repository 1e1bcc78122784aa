package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.ui.RotateImageView;

/**
 * The shutter. It reports to its listener when the finger goes down and up, when its pressed
 * state changes (focus) and when it is clicked. Its image stays upright with setOrientation.
 */
public class ShutterButton extends RotateImageView {

    public interface OnShutterButtonListener {
        /**
         * Called when the pressed state changes: true when pressed, false when released.
         */
        public void onShutterButtonFocus(boolean pressed);

        public void onShutterButtonDown();

        /**
         * The finger is up or the touch was cancelled.
         */
        public void onShutterButtonUp();

        /**
         * longpressed: the shot comes from a long press rather than a click of the button.
         */
        public void onShutterButtonClick(boolean longpressed);
    }

    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onShutterButtonDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mListener.onShutterButtonUp();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A press is reported at once; a release is posted, so that the click, which follows the
     * release in the same touch, is handled while the module still sees the button pressed.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            if (pressed) {
                callShutterButtonFocus(true);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            }
            mOldPressed = pressed;
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null && getVisibility() == View.VISIBLE) {
            mListener.onShutterButtonClick(false);
        }
        return result;
    }
}
