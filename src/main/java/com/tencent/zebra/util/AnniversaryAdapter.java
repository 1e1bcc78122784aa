/*
 * Feeds the anniversary history ListView from a flat list in which MemorialDayHistoryHeader
 * entries act as section headers and every other MemorialDayHistoryItem is a selectable row.
 * Header rows inflate a layout with one text view and are disabled, while content rows show name,
 * date and a check icon. The check icon appears on the row whose name and date both equal the pair
 * given to the constructor, marking the current choice.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebraqzonesdk.R;

import java.util.List;

class AnniversaryAdapter extends BaseAdapter
{
  private List<MemorialDayHistoryItem> mData = null;
  private Context mContext = null;

  /**
   * Date and name of the current choice; the check icon is only touched when both are non-empty.
   */
  private final String dateText;
  private final String selectedName;
  

  /**
   * Cached child views stored as the row's tag; holders for header rows leave text2 and checkicon
   * null.
   */
  class ViewHolder
  {
    ImageView checkicon;
    TextView text1;
    TextView text2;
  }
  
  private final Context viewContext;
    
  static final int TYPE_HEADER = 0;
  static final int TYPE_CONTENT = 1;
  static final int TOTAL_TYPE_COUNT = 2;

  AnniversaryAdapter(Context context, List<MemorialDayHistoryItem> data, Context vcontext, String date, String itemName)
  {
    this.viewContext = vcontext;
    this.dateText = date;
    this.selectedName = itemName;
    this.mContext = context;
    this.mData = data;
  }

  /**
   * Header rows report disabled, so they cannot be selected or clicked.
   */
  public boolean isEnabled(int position)
  {
    return getItemViewType(position) == TYPE_CONTENT;
  }

  public int getCount()
  {
    if (this.mData == null)
      return 0;
    return this.mData.size();
  }

  /**
   * The type is chosen by runtime class, so a header is any list entry that is a
   * MemorialDayHistoryHeader instance.
   */
  public int getItemViewType(int position)
  {
	if (this.mData.get(position) instanceof MemorialDayHistoryHeader) {
    	return TYPE_HEADER;
    }
    else {
        return TYPE_CONTENT;
    }
  }

  /**
   * Two types make ListView recycle only same-type rows, so the holder read back from a
   * convertView's tag matches the layout it was inflated from.
   */
  public int getViewTypeCount()
  {
    return TOTAL_TYPE_COUNT;
  }

  public Object getItem(int position)
  {
    return this.mData.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
	int type = getItemViewType(position);
    MemorialDayHistoryItem item = this.mData.get(position);
    AnniversaryAdapter.ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();
    switch (type)
    {
    case TYPE_HEADER:
        convertView = LayoutInflater.from(this.viewContext).inflate(
                R.layout.zebra_wm_chooser_anniversary_list_header, null);
        holder.text1 = ((TextView) convertView.findViewById(R.id.text1));
      break;
    case TYPE_CONTENT:
        convertView = LayoutInflater.from(this.viewContext).inflate(
                R.layout.zebra_wm_chooser_anniversary_list_content, null);
        holder.text1 = ((TextView) convertView.findViewById(R.id.text1));
        holder.text2 = ((TextView) convertView.findViewById(R.id.text2));
        holder.checkicon = ((ImageView)convertView.findViewById(R.id.checkicon));
      break;
    }
    
      convertView.setTag(holder);
    }
    else
    {
      holder = (AnniversaryAdapter.ViewHolder)convertView.getTag();
    }
    holder.text1.setText(item.name);

    if (type == TYPE_CONTENT) {
      holder.text2.setText(item.date);
    }
    if ((this.dateText != null) && (this.dateText.length() != 0) 
    		&& (this.selectedName != null) && (this.selectedName.length() != 0)) 
    {
      // Example: with selected name "A" and date "d", row ("A","d") shows the icon and row
      // ("A","e") hides it; header holders have no icon, hence the null checks.
      if (this.selectedName.equals(item.name) && this.dateText.equals(item.date))
      {
        if (holder.checkicon != null)
          holder.checkicon.setVisibility(View.VISIBLE);
      }
      else if (holder.checkicon != null) {
        holder.checkicon.setVisibility(View.GONE);
      	}
    }
    return convertView;
  }
}
