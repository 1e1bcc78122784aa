/*
 * Plugin entry point that supplies a data-access object created once per instance and names the
 * camera fragment class that the plugin shows.
 */
package com.tencent.zebra.ui;

import com.tencent.component.plugin.Plugin;
import com.tencent.component.plugin.PluginDAO;
import com.tencent.zebra.ui.camera.CameraMainActivity;

public class ZebraQZonePlugin extends Plugin {

    private PluginDAO mDAO;

    public ZebraQZonePlugin(){
        mDAO = new ZebraQZonePluginDAO();
    }

    @Override
    public PluginDAO getDAO() {
        return mDAO;
    }

    @Override
    public String getFragment() {
        return CameraMainActivity.class.getName();
    }
}
