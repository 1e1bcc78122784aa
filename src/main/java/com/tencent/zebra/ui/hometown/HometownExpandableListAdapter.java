/*
 * Feeds an ExpandableListView with two fixed groups: position 0 shows HometownsData.mainCitys and
 * position 1 shows allCitys, each row labelled with the city's "name" value. The lists and group
 * titles are read once in init from HometownsData.getInstance; if it returns null they stay null,
 * so both groups report no children and getChild returns null. Row views are recycled through
 * holder objects stored in each view's tag.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tencent.zebraqzonesdk.R;

import java.util.List;

/**
 * 主要页面List适配器
 * 
 */
public class HometownExpandableListAdapter extends BaseExpandableListAdapter
{
    
    private Context mContext;
    private HometownsData mHometown = null;
    private List<HometownOneCity> mMainList = null;
    private List<HometownOneCity> mAllList = null;
    private List<String> mGroupTitles = null;
    
    public HometownExpandableListAdapter(Context inContext)
    {
        this.mContext = inContext;
        init();
    }
    
    public void init()
    {
        // Copies references to the shared lists rather than copying their contents, then notifies
        // any attached view.
        mHometown = HometownsData.getInstance(mContext);
        if( mHometown != null )
        {
            mMainList = mHometown.mainCitys;
            mAllList = mHometown.allCitys;
            mGroupTitles = mHometown.groupTitiles;
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {

        // Group 1 maps to all cities and group 0 to main cities; a position past the end of the
        // list gives null instead of throwing.
        if( (groupPosition == 1)
           &&(mAllList != null)
           &&(childPosition < mAllList.size() ) )
        {
            return mAllList.get(childPosition);
        }
        else if ( (groupPosition == 0)
                 &&(mMainList != null)
                 &&(childPosition < mMainList.size() ) )
        {
            return mMainList.get(childPosition);
        }
        
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
        
        // Ids are the child positions, which repeat across groups; hasStableIds still reports
        // true.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) 
    {   
        ChildViewHolder H = null;
        
        if(convertView == null)
        {

            // A new row is inflated only when there is no view to recycle; its holder is kept in
            // the tag for later reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zebra_hometown_list_child, null);     
            H = new ChildViewHolder();             
            H.tvHometown =  (TextView)convertView.findViewById(R.id.hometown_child_label);
            convertView.setTag(H);
            
        }
        
        else
        {
            H = (ChildViewHolder)convertView.getTag();
        }
        
        // Only the label text is set; a group other than 0 or 1 leaves a recycled row's old text
        // in place.
        if( (groupPosition == 0)
            &&( mMainList != null ))
        {
            H.tvHometown.setText( mMainList.get(childPosition).get("name") );
        }
        else if( (groupPosition == 1)
                 &&( mAllList != null ))
        {
            H.tvHometown.setText( mAllList.get(childPosition).get("name") );
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) 
    {
    
        // Counts follow the same group mapping as getChild; a null list or an unknown group counts
        // as 0.
        if( groupPosition == 1 )
        {
            if( mAllList != null )
            {
                return mAllList.size();
            }
        }
        else if( groupPosition == 0 )
        {
            if( mMainList != null )
            {
                return mMainList.size();
            }
        }
        
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
        // Returns the whole list for the group, e.g. groupPosition 1 gives allCitys and 2 gives
        // null.
        return (groupPosition == 1) ? mAllList : (groupPosition == 0) ? mMainList : null;
    }

    @Override
    public int getGroupCount() 
    {
       
        // Fixed at two groups, matching the two lists handled above; the activity expands both
        // from this count.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) 
    {
        
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) 
    {

        GroupViewHolder H = null;
        
        if(convertView == null)
        {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.zebra_hometown_list_group, null);     
            H = new GroupViewHolder();             
            H.tvGroup =  (TextView)convertView.findViewById(R.id.hometown_group_label);
            convertView.setTag(H);
            // Header rows are disabled so they do not react to presses.
            convertView.setEnabled(false);
        }
        else
        {
            H = (GroupViewHolder)convertView.getTag();
        }
        
        // mGroupTitles may be null; when set, it must hold entries for positions 0 and 1.
        H.tvGroup.setText( (mGroupTitles != null) ? mGroupTitles.get(groupPosition) : "" );
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() 
    {
        
        // Reported as stable although ids come straight from positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {

        // Every city row can be tapped; the activity's child click listener saves the chosen one.
        return true;
    }

    private class GroupViewHolder
    {
        TextView    tvGroup;
    }
    
    private class ChildViewHolder
    {
        TextView    tvHometown;
    }

}
