package com.tencent.component.plugin;

/**
 * Stand-in for the host app's plug-in framework: the key/value channel between the host and a
 * plug-in.
 */
public abstract class PluginDAO {

    public abstract Object get(String id, Object prefer);

    public abstract boolean set(String id, Object value);

    public abstract boolean delete(String id);
}
