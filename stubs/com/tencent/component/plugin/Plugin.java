package com.tencent.component.plugin;

/**
 * Stand-in for the host app's plug-in framework: the entry class a plug-in hands to the host. The
 * host shows the fragment class named by getFragment() and talks to the plug-in through its DAO.
 */
public abstract class Plugin {

    public abstract PluginDAO getDAO();

    /**
     * Fully qualified name of the PluginFragment subclass the host shows first.
     */
    public abstract String getFragment();
}
