package android.support.v4.view;

/**
 * Adapter of {@link ZebraViewPager}. It is support-v4's PagerAdapter: pages come from the
 * View-based callbacks (startUpdate, instantiateItem, destroyItem, finishUpdate, all given the
 * pager as container), {@link #getItemPosition(Object)} returning POSITION_NONE makes the pager
 * rebuild that page on {@link #notifyDataSetChanged()}.
 */
public abstract class ZebraPagerAdapter extends PagerAdapter {
}
