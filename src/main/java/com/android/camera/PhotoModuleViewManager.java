package com.android.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.Setting;
import com.tencent.camera.SlideHelper;
import com.tencent.zebraqzonesdk.R;

/**
 * The photo module's widgets around the preview: the settings bar and the settings panel it opens
 * (picture size, shutter sound, auto focus and composition lines, all kept in Setting), the
 * long-press progress ring, the slide of the bottom bar under its cover, the preview-direction
 * view and the top bar. The module's root holds the ring (the only child of
 * R.id.progress_bar_wrap); the screen holds the rest.
 */
public class PhotoModuleViewManager {
    private final CameraActivity mActivity;
    private final PhotoModule mModule;
    private final ViewGroup mSettingContainer;
    private final RoundProgressBar mProgressBar;
    private final View mParentView;
    private final View mCoverView;
    private final SlideHelper mSlideHelper;
    private TextView mPicSizeItem;

    /**
     * settingContainer: the view the settings panel is built in, or null for the screen's
     * R.id.setting_container.
     */
    public PhotoModuleViewManager(CameraActivity activity, PhotoModule module, View root,
            ViewGroup settingContainer) {
        mActivity = activity;
        mModule = module;
        mSettingContainer = settingContainer != null ? settingContainer
                : (ViewGroup) activity.findViewById(R.id.setting_container);
        mProgressBar = (RoundProgressBar) ((ViewGroup) root.findViewById(R.id.progress_bar_wrap))
                .getChildAt(0);
        mParentView = activity.findViewById(R.id.bar_wrap);
        mCoverView = activity.findViewById(R.id.cover);
        mSlideHelper = new SlideHelper(activity);
        mSlideHelper.setCallback(module);
    }

    /**
     * The preview runs in the surface view now: the cover over the preview area goes.
     */
    public void showUI2_3() {
        View cover = mActivity.findViewById(R.id.gl_root_cover);
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the open controls (the settings panel) other than except. Returns whether something
     * was hidden.
     */
    public boolean hiddenAllControl(View except, boolean animate) {
        if (!isShowSettingBar() || mSettingContainer == except) {
            return false;
        }
        if (animate) {
            mSettingContainer.startAnimation(AnimationUtils.loadAnimation(
                    mActivity.getThisActivity(), R.anim.zebra_slide_out_to_top));
        }
        mSettingContainer.setVisibility(View.GONE);
        return true;
    }

    public boolean hiddenAllControl() {
        return hiddenAllControl(null, false);
    }

    public boolean isShowSettingBar() {
        return mSettingContainer != null && mSettingContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * The settings bar opens and closes the panel; a tap on the panel beside its items closes it.
     */
    public void initialSettingBar() {
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hiddenAllControl(null, true)) {
                    mSettingContainer.setVisibility(View.VISIBLE);
                    mSettingContainer.startAnimation(AnimationUtils.loadAnimation(
                            mActivity.getThisActivity(), R.anim.zebra_slide_in_from_top));
                }
            }
        };
        mActivity.findViewById(R.id.setting_bar_wrap).setOnClickListener(toggle);
        mSettingContainer.setOnClickListener(toggle);
    }

    /**
     * Builds the panel's items and shows the stored composition lines. A capture request gets no
     * picture-size item.
     */
    public void initializeSettingView(boolean isImageCaptureIntent) {
        Context context = mActivity.getThisActivity();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xcc000000);
        // Taps between the items must not close the panel.
        list.setClickable(true);
        mPicSizeItem = null;
        if (!isImageCaptureIntent) {
            mPicSizeItem = addItem(list, "照片尺寸");
            mPicSizeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPictureSize();
                }
            });
            enablePicSizeSetting();
        }
        addSwitch(list, "拍照声音", Setting.SETTING_SOUND);
        addSwitch(list, "自动对焦", Setting.SETTING_AUTO_FOCUS);
        addSwitch(list, "构图线", Setting.SETTING_CAMERA_COMPOSITION);
        mSettingContainer.removeAllViews();
        mSettingContainer.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mModule.setDrawAssistLine(isOn(Setting.SETTING_CAMERA_COMPOSITION));
    }

    private TextView addItem(LinearLayout list, String label) {
        Context context = mActivity.getThisActivity();
        TextView item = new TextView(context);
        item.setTextAppearance(context, R.style.zebra_setting_item_txt_style);
        item.setMinHeight(mActivity.getResources().getDimensionPixelSize(
                R.dimen.zebra_setting_frame_item_height));
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.zebra_dp15);
        item.setPadding(padding, 0, padding, 0);
        item.setTag(label);
        list.addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * An on/off item of a boolean Setting. Composition lines change at once; sound is read at
     * each shot and auto focus when the camera screen next starts.
     */
    private void addSwitch(LinearLayout list, String label, final String key) {
        final TextView item = addItem(list, label);
        showValue(item, isOn(key) ? "开" : "关");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = !isOn(key);
                Setting.instance().setSettings(key, on);
                showValue(item, on ? "开" : "关");
                if (Setting.SETTING_CAMERA_COMPOSITION.equals(key)) {
                    mModule.setDrawAssistLine(on);
                }
            }
        });
    }

    private static boolean isOn(String key) {
        return (Boolean) Setting.instance().getSettings(key);
    }

    private static void showValue(TextView item, String value) {
        item.setText(item.getTag() + "    " + value);
    }

    /**
     * Called once the camera's picture sizes are known (after each parameter update); until then
     * the item is off. The size can be chosen for the back camera only: the front one always
     * takes its largest size.
     */
    public void enablePicSizeSetting() {
        if (mPicSizeItem != null) {
            mPicSizeItem.setEnabled(!mModule.isFrontCamera() && Setting.mPictureSize.size() > 1);
            showPictureSize();
        }
    }

    private void showPictureSize() {
        int index = (Integer) Setting.instance().getSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE);
        if (index < Setting.mPictureSize.size()) {
            Setting.PicSize size = Setting.mPictureSize.get(index);
            showValue(mPicSizeItem, size.width + "×" + size.height);
        } else {
            showValue(mPicSizeItem, "");
        }
    }

    /**
     * Moves to the next picture size and restarts the camera with it (the preview size follows
     * the picture size).
     */
    private void switchPictureSize() {
        int count = Setting.mPictureSize.size();
        if (count == 0) {
            return;
        }
        int index = (Integer) Setting.instance().getSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE);
        Setting.instance().setSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE, (index + 1) % count);
        showPictureSize();
        mModule.mHandler.sendEmptyMessage(PhotoModule.RESTART_CAMERA);
    }

    /**
     * The long-press ring reports its end to the module; it shows only during a long press.
     */
    public void initalProgressBar() {
        mProgressBar.setCallback(mModule);
        mProgressBar.setVisibility(View.GONE);
    }

    public RoundProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * The bottom bar (a BottomBarWrap) that the slide helper moves.
     */
    public View getParentView() {
        return mParentView;
    }

    /**
     * The cover the slide helper fades in over the bar; it holds the image R.id.cover_view.
     */
    public View getCoverView() {
        return mCoverView;
    }

    public SlideHelper getSliderHelper() {
        return mSlideHelper;
    }

    /**
     * Slides the bottom bar out (or back in) under its cover.
     */
    public void startSlideHelper() {
        mSlideHelper.start(mParentView.getHeight());
    }

    public View getPreviewDirection() {
        return mActivity.findViewById(R.id.preview_direction);
    }

    public View getTopBarView() {
        return mActivity.getTopBar();
    }
}
