/*
 * A bottom sheet dialog that stacks caller-added buttons in a container above a fixed cancel
 * button and slides the sheet up when shown. Each constructor sets the layout, looks up views in
 * init, then wires the cancel button and a main-thread handler in bindEvents; init must run first
 * because bindEvents uses cancelButton. Every addButton overload funnels into the String and type
 * version, which styles the button by type and records it in buttonsList for index lookup, while
 * getButtonById searches the container's view tree. A listener passed to setCancelListener is also
 * invoked with a null view when the dialog is cancelled.
 */
package com.tencent.zebra.foundation.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;

public class ActionSheetDialog extends Dialog implements DialogInterface.OnCancelListener {
    /**
     * Button styles for addButton; any other value gets the normal black-on-normal style.
     */
    public static final int BUTTON_NORMAL = 0;
    public static final int BUTTON_DELETE = 1;
    public static final int BUTTON_CANCEL = 2;

    private LinearLayout customButtonContainer = null;
    private LinearLayout mContainer = null;
    private Button cancelButton = null;
    private RelativeLayout backgroundLayout = null;
    /**
     * Incremented by each addButton call, so it matches buttonsList's size.
     */
    private int buttonCount = 0;
    private TranslateAnimation animation;

    private ArrayList<Button> buttonsList = new ArrayList<Button>();
    protected Context mContext = null;
    private View.OnClickListener cancelListener = null;
    /**
     * Created in bindEvents and used by show to post the entry animation.
     */
    private Handler handler = null;

    public ActionSheetDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(R.layout.zebra_dialog_comm_actionsheet);

        init();
        bindEvents();

    }

    public ActionSheetDialog(Context context) {
        super(context, R.style.zebra_transparentWithTitle);
        mContext = context;
        setContentView(R.layout.zebra_dialog_comm_actionsheet);

        init();
        bindEvents();
    }

    // 菜单键回调
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The menu key dismisses the sheet but is still passed on to Dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionSheetDialog.this.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    public Button addButton(int title_id, final int type,
            View.OnClickListener listener) {
        // Resolves the string resource and delegates to the String overload.
        return addButton(getContext().getResources().getString(title_id), type,
                listener);
    }

    public Button addButton(final String title, final int type,
            View.OnClickListener listener) {
        Button btn = new Button(mContext);
        // The button joins the container before its params are read, so addView gives it
        // LinearLayout params and the cast below holds.
        customButtonContainer.addView(btn);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn
                .getLayoutParams();
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The dp15 dimension spaces stacked buttons vertically.
        params.topMargin = (int) mContext.getResources().getDimension(
                R.dimen.zebra_dp15);
        btn.setLayoutParams(params);

        int textColor = 0;
        int backgroundResId = 0;
        switch (type) {
            case BUTTON_DELETE:
                textColor = Color.WHITE;
                backgroundResId = R.drawable.zebra_selector_action_sheet_delete;
                break;
            case BUTTON_CANCEL:
                textColor = Color.WHITE;
                backgroundResId = R.drawable.zebra_selector_action_sheet_cancel;
                break;
            default:
                textColor = Color.BLACK;
                backgroundResId = R.drawable.zebra_selector_action_sheet_normal;
        }

        btn.setBackgroundResource(backgroundResId);
        btn.setTextColor(textColor);
        // Dialog buttons use a text size of 20 sp.
        btn.setTextSize(20);
        btn.setText(title);
        btn.setOnClickListener(listener);
        buttonCount++;
        buttonsList.add(btn);
        return btn;
    }

    public Button addButton(int id, int title_id, final int type,
            View.OnClickListener listener) {
        Button btn = addButton(title_id, type, listener);
        // The id is set after creation so getButtonById can later find the button.
        btn.setId(id);
        return btn;
    }

    public Button addButton(int id, final String title, final int type,
            View.OnClickListener listener) {
        Button btn = addButton(title, type, listener);
        btn.setId(id);
        return btn;
    }

    /**
     * 传入的是customButtonContainer内部的button id
     * 
     * @param id 精确的button id
     */
    public Button getButtonById(int id) {
        // Only the custom container's subtree is searched; a non-Button match or no match returns
        // null.
        View view = customButtonContainer.findViewById(id);
        if (view != null && view instanceof Button) {
            return (Button) view;
        } else {
            return null;
        }
    }

    @Override
    public void show() {
        // A second show while visible does nothing, so the entry animation is not restarted.
        if (this.isShowing()) {
            return;
        }
        super.show();
        // Both views stay invisible until the posted runnable runs on a later main-loop pass,
        // after they have had a chance to lay out, so getHeight gives the distance the slide
        // starts from.
        mContainer.setVisibility(View.INVISIBLE);
        backgroundLayout.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mContainer.setVisibility(View.VISIBLE);
                backgroundLayout.setVisibility(View.VISIBLE);
                // The sheet moves up from its own height below its place to 0 over 400 ms with
                // deceleration, while the background fades in over 200 ms.
                animation = new TranslateAnimation(0, 0,
                        mContainer.getHeight(), 0);

                animation.setFillEnabled(true);
                animation
                        .setInterpolator(AnimationUtils.loadInterpolator(
                                mContext, android.R.anim.decelerate_interpolator));
                animation.setDuration(400);
                mContainer.startAnimation(animation);

                AlphaAnimation alpha = new AlphaAnimation(0, 1);
                alpha.setFillEnabled(true);
                alpha.setDuration(200);
                backgroundLayout.startAnimation(alpha);

            }
        }, 0);

    }

    /**
     * An index at or past the end returns null; a negative index throws.
     */
    public Button getButtonAt(int index) {
        return index < buttonsList.size() ? buttonsList.get(index) : null;
    }

    /**
     * 获得当前按钮个数
     */
    public int getButtonCount() {
        return buttonCount;
    }

    private void init() {
        customButtonContainer = (LinearLayout) this
                .findViewById(R.id.customButtonContainer);
        mContainer = (LinearLayout) findViewById(R.id.mContainer);
        cancelButton = (Button) findViewById(R.id.actionSheetCancelButton);
        cancelButton.setDrawingCacheEnabled(false);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background);

    }

    private void bindEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The new listener replaces the default dismiss handler, so tapping cancel only dismisses if
     * the listener does so; type is kept as the button's tag.
     */
    public void setCancelListener(View.OnClickListener listener, int type) {
        cancelButton.setOnClickListener(listener);
        cancelButton.setTag(type);
        cancelListener = listener;
        // Registers this dialog so back-key or outside cancels also reach the listener.
        this.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            try {
                // The listener gets a null view here, and any exception it throws is swallowed.
                cancelListener.onClick(null);
            } catch (Exception e) {
            }
        }
    }

}
