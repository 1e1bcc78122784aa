/*
 * Plugin data-access object whose get always returns null and whose delete always returns false.
 * set reacts only to the application-start id carrying a Context, and then refreshes the download
 * strategy black list. It returns false for every id.
 */
package com.tencent.zebra.ui;

import android.content.Context;

import com.tencent.component.plugin.PluginDAO;
import com.tencent.zebra.util.DownStrategyManager;

public class ZebraQZonePluginDAO extends PluginDAO {

    public static final String DAO_APPLICATION_START = "application_start";

    @Override
    public Object get(String id, Object prefer) {
        return null;
    }

    @Override
    public boolean set(String id, Object value) {
        if(DAO_APPLICATION_START.equals(id)){
            // The instanceof test already rejects null. Any value that is not a Context is
            // ignored.
            if(value != null && value instanceof Context){
                Context ctx = (Context)value;
                DownStrategyManager.updateBlackList(ctx);
            }
        }
        return false;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }
}
