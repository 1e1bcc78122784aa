package com.micro.filter;

/**
 * Stand-in for the GL filter library's filter registry. It renders nothing (the build never
 * renders through the library, WMCProperty.IsUseFilter being false); it only hands out the two
 * filter handles the camera asks for.
 */
public class FilterManager {
    /** The filter that leaves the picture as it is. */
    public static BaseFilterTool default_tool;
    /** The lens filter the camera starts with. */
    public static BaseFilterTool lensFilter;

    /**
     * Creates the filters once.
     */
    public static void Initialize() {
        if (default_tool == null) {
            default_tool = new BaseFilterTool();
            lensFilter = new BaseFilterTool();
        }
    }
}
