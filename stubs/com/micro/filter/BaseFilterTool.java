package com.micro.filter;

/**
 * Stand-in for the GL filter library's filter handle. The library (GL shaders and its native part)
 * can't be had, and this build never renders through it (WMCProperty.IsUseFilter is false), so
 * a filter here is a plain handle that renders nothing.
 */
public class BaseFilterTool {
}
