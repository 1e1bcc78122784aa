/*
 * Backs the search result list: resetFilter stores a keyword and refreshFilteredList rebuilds
 * mFilteredList from HometownsData.allCitys, then notifies the list. An empty keyword sets the
 * list to null, which getCount reports as 0 rows, so the results stay blank until something is
 * typed. Rows show each city's "name" and are recycled through a holder in the view tag.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索项适配器
 * 
 */
public class HometownListAdapter extends BaseAdapter
{    
    private Context mContext;
    private HometownsData mHometown = null;
    private List<HometownOneCity> mFilteredList = null;
    
    /**
     * Starts empty, so the first refresh in init leaves the result list null and empty.
     */
    private String mFilterKey = "";
    
    public HometownListAdapter(Context inContext)
    {
        this.mContext = inContext;
        init();
    }
    
    private void init()
    {
        mHometown = HometownsData.getInstance(mContext);
        refreshFilteredList();
        notifyDataSetChanged();
    }
    

    
    public void resetFilter(String inKeyword)
    {
        mFilterKey = inKeyword;
        refreshFilteredList();
    }

    
    private void refreshFilteredList()
    {
        
        if(mHometown != null)
        {
            // An empty keyword means no results rather than all cities.
            if( mFilterKey.equals("") )
            {
                mFilteredList = null;
            }
            else if(mHometown.allCitys != null)
            {
                mFilteredList = new ArrayList<HometownOneCity>();
                for( HometownOneCity it: mHometown.allCitys)
                {
                    // A name matches when it contains the keyword anywhere, with case kept, e.g.
                    // "an" matches "Nanjing" but not "Anqing".
                    if(it.get("name").indexOf(mFilterKey) != -1)
                    {
                   
                        mFilteredList.add(it);
                    }
                }
            }
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() 
    {

        // A null list counts as zero rows, which is the state after an empty keyword.
        return (mFilteredList != null) ? mFilteredList.size() : 0;

    }

    @Override
    public Object getItem(int position) 
    {

        // Out-of-range or no-result positions give null; the activity casts this value to
        // HometownOneCity.
        return (mFilteredList != null) && (position < mFilteredList.size() ) ? mFilteredList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {

        // Ids are positions in the current results, so they change whenever the filter changes.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {

        ViewHolder H = null;
        if(convertView == null)
        {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.zebra_hometown_filtered_list, null);     
            H = new ViewHolder();             
            H.tvHometown =  (TextView)convertView.findViewById(R.id.hometown_child_label);
            convertView.setTag(H);
        }
        else
        {
            H = (ViewHolder)convertView.getTag();
        }
        
        if( (mFilteredList != null) && ( position < mFilteredList.size() ) )
        {
            H.tvHometown.setText( mFilteredList.get(position).get("name") );
        }
        
        return convertView;
    }

    private class ViewHolder
    {

        TextView    tvHometown;

    }
}
