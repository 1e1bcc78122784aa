package com.tencent.zebra.ui.location.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.util.LocationUtil;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the place list in LocationActivity: an icon for the place's category and its name. The
 * shown list is replaced by setData/resetData and emptied by clearData. getFilter() searches the
 * activity's current place list: see PoiFilter.
 */
public class LocationAdapter extends BaseAdapter implements Filterable {
    /**
     * Row icons indexed by the LocationUtil.LOC_TYPE_* values, which run from LOC_TYPE_ADD (0)
     * to LOC_TYPE_TRAVEL (13).
     */
    private static final int[] TYPE_ICONS = {
            R.drawable.zebra_ic_loc_add, R.drawable.zebra_ic_loc_edu,
            R.drawable.zebra_ic_loc_entertainment, R.drawable.zebra_ic_loc_food,
            R.drawable.zebra_ic_loc_group, R.drawable.zebra_ic_loc_hospital,
            R.drawable.zebra_ic_loc_hotel, R.drawable.zebra_ic_loc_life_service,
            R.drawable.zebra_ic_loc_office, R.drawable.zebra_ic_loc_place,
            R.drawable.zebra_ic_loc_shopping, R.drawable.zebra_ic_loc_starred,
            R.drawable.zebra_ic_loc_traffic, R.drawable.zebra_ic_loc_travel
    };

    /**
     * The searched text offered as a new place at the current position. LocationActivity sets
     * its type to "creat by me" when it is picked.
     */
    public static class SpecialLocNameAndType extends LocNameAndType {
        private static final long serialVersionUID = -2950214476315830497L;
    }

    private final LocationActivity mActivity;
    private List<LocNameAndType> mData = new ArrayList<LocNameAndType>();
    private Filter mFilter;
    /**
     * Counts setData/clearData calls, so a search that finishes after one of them, e.g. after
     * the search was cancelled, does not replace the list again.
     */
    private volatile int mDataVersion;

    public LocationAdapter(LocationActivity activity, List<LocNameAndType> data) {
        mActivity = activity;
        setData(data);
    }

    /**
     * Shows a copy of data; null shows nothing.
     */
    public void setData(List<LocNameAndType> data) {
        mData = data != null ? new ArrayList<LocNameAndType>(data) : new ArrayList<LocNameAndType>();
        mDataVersion++;
        notifyDataSetChanged();
    }

    public void clearData() {
        setData(null);
    }

    /**
     * Shows the whole list again after a search.
     */
    public void resetData(List<LocNameAndType> data) {
        setData(data);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new PoiFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity.getThisActivity()).inflate(
                    R.layout.zebra_location_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.location_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.location_item_text);
            holder.label = (TextView) convertView.findViewById(R.id.location_item_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocNameAndType item = mData.get(position);
        boolean special = item instanceof SpecialLocNameAndType;
        int type = special ? LocationUtil.LOC_TYPE_ADD : LocationUtil.getLocCategoryByName(item.type);
        holder.icon.setImageResource(TYPE_ICONS[type]);
        holder.text.setText(item.name);
        // The label tells that the special row adds the typed text as a place.
        holder.label.setVisibility(special ? View.VISIBLE : View.GONE);
        if (special) {
            holder.label.setText(R.string.zebra_loc_add_text_as_location);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        TextView label;
    }

    /**
     * Keeps the places of LocationActivity.getPoiListData() whose name contains the trimmed text,
     * ignoring case. Unless one of them is named exactly the text, a SpecialLocNameAndType for
     * the text goes first, at the current position (getCurrentLocationInfo, 0/0 without one) and
     * with the country of the first place. An empty text gives an empty list.
     */
    private class PoiFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String text = constraint != null ? constraint.toString().trim() : "";
            List<LocNameAndType> result = new ArrayList<LocNameAndType>();
            if (text.length() > 0) {
                List<LocNameAndType> source = mActivity.getPoiListData();
                String key = text.toLowerCase(Locale.getDefault());
                boolean exact = false;
                if (source != null) {
                    for (LocNameAndType item : source) {
                        if (item != null && item.name != null
                                && item.name.toLowerCase(Locale.getDefault()).contains(key)) {
                            result.add(item);
                            exact |= item.name.equals(text);
                        }
                    }
                }
                if (!exact) {
                    SpecialLocNameAndType special = new SpecialLocNameAndType();
                    special.name = text;
                    LocationInfoItem info = mActivity.getCurrentLocationInfo();
                    if (info != null) {
                        special.latitude = info.getLatitude();
                        special.longitude = info.getLongitude();
                    }
                    if (source != null && !source.isEmpty() && source.get(0) != null) {
                        special.countryName = source.get(0).countryName;
                    }
                    result.add(0, special);
                }
            }
            FilterResults results = new FilterResults();
            results.values = new Object[] { mDataVersion, result };
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Object[] values = (Object[]) results.values;
            if ((Integer) values[0] == mDataVersion) {
                mData = (List<LocNameAndType>) values[1];
                notifyDataSetChanged();
            }
        }
    }
}
