/*
 * Inflates the pull-to-refresh header and switches it between three looks. At rest or pulled
 * short, the arrow turns back to 0° with the pull label. Past the threshold, the arrow turns to
 * 180° with the release label. While refreshing, the arrow is hidden and the spinner shows with
 * the refreshing label. Labels live in fields, so the label setters change what the next state
 * call shows, not the text already on screen. The state methods only set views; the code that
 * tracks the pull must call them as it moves.
 */
package com.tencent.zebra.foundation.widget.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.zebra.foundation.widget.ILoadingLayout;
import com.tencent.zebraqzonesdk.R;

/**
 * Header shown above a pull-to-refresh view: an arrow that turns over once the pull is far
 * enough to refresh, a progress spinner while refreshing, the state label and an optional
 * last-updated line (R.layout.zebra_pull_to_refresh_header_vertical).
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    /**
     * @param attrs the pull-to-refresh view's R.styleable.zebra_PullToRefresh attributes
     */
    public LoadingLayout(Context context, TypedArray attrs) {
        super(context);
        // Inflating with this as root attaches the layout's views as children, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.zebra_pull_to_refresh_header_vertical, this);
        mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
        mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

        // Built-in labels; the set...Label methods replace them.
        mPullLabel = context.getString(R.string.zebra_pull_to_refresh_pull_label);
        mRefreshingLabel = context.getString(R.string.zebra_pull_to_refresh_refreshing_label);
        mReleaseLabel = context.getString(R.string.zebra_pull_to_refresh_release_label);

        // Each styled attribute is applied only when present, so a missing one leaves the layout's
        // own drawable or color.
        Drawable background = attrs.getDrawable(R.styleable.zebra_PullToRefresh_zebra_ptrHeaderBackground);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        ColorStateList textColor = attrs.getColorStateList(R.styleable.zebra_PullToRefresh_zebra_ptrHeaderTextColor);
        if (textColor != null) {
            mHeaderText.setTextColor(textColor);
        }
        ColorStateList subTextColor = attrs.getColorStateList(R.styleable.zebra_PullToRefresh_zebra_ptrHeaderSubTextColor);
        if (subTextColor != null) {
            mSubHeaderText.setTextColor(subTextColor);
        }
        Drawable image = attrs.getDrawable(R.styleable.zebra_PullToRefresh_zebra_ptrDrawable);
        if (image != null) {
            mHeaderImage.setImageDrawable(image);
        }
        // Brings text, arrow and spinner to the resting state before the header is first shown.
        reset();
    }

    /**
     * Not pulled: arrow down, pull label.
     */
    public void reset() {
        mHeaderText.setText(mPullLabel);
        // Stops a running rotation first; otherwise the animation would keep turning the arrow
        // after setRotation(0).
        mHeaderImage.animate().cancel();
        mHeaderImage.setRotation(0);
        mHeaderImage.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the spinner's space in the layout.
        mHeaderProgress.setVisibility(View.INVISIBLE);
        // The sub text keeps whatever setLastUpdatedLabel set and shows only when that text is not
        // empty.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Pulled less than the header's height.
     */
    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        // Animates from the current angle, so dropping back below the threshold turns the arrow
        // from 180° back to 0°.
        mHeaderImage.animate().rotation(0);
    }

    /**
     * Pulled far enough: letting go refreshes.
     */
    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        mHeaderImage.animate().rotation(180);
    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        // Cancels a rotation still running before the arrow is hidden.
        mHeaderImage.animate().cancel();
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // Only stored: the text on screen changes at the next reset or pullToRefresh.
        mPullLabel = pullLabel;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // Unlike the labels, this takes effect at once, and an empty or null label hides the line.
        mSubHeaderText.setText(label);
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mHeaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setLabelColor(int color) {
        // Replaces any color the styled attributes set, on both lines.
        mHeaderText.setTextColor(color);
        mSubHeaderText.setTextColor(color);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        mHeaderText.setTypeface(tf);
        mSubHeaderText.setTypeface(tf);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setLabelColor(ColorStateList fResId) {
        // Same as the int variant, with a state list for both lines.
        mHeaderText.setTextColor(fResId);
        mSubHeaderText.setTextColor(fResId);
    }
}
