package com.tencent.zebra.foundation.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 简单GridHeaders接口
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    /**
     * 获取headerId的接口
     * @param position 位置
     * @return 返回headerId
     */
    long getHeaderId(int position);

    /**
     * 获取header view的接口
     * @param position 位置
     * @param convertView 不再使用的convertView
     * @param parent 父view
     * @return 返回view
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
