package com.tencent.zebra.foundation.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 做sticky需要的adapter
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    /**
     * headers数量
     * @return headers数量
     */
    int getNumHeaders();

    /**
     * 获取某一个header下的item数量
     * @param header header的位置
     * @return 该header下的item个数
     */
    int getCountForHeader(int header);

    /**
     * 获取head view
     * @param header position
     * @param convertView 不再使用的convertView
     * @param parent this parent
     * @return 返回 headerView
     */
    View getHeaderView(int header, View convertView, ViewGroup parent);
}
