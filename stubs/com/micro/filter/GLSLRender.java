package com.micro.filter;

/**
 * Stand-in for the GL filter library's renderer bridge (native in the library). Nothing is
 * rendered through it in this build (WMCProperty.IsUseFilter is false), so it has no native part
 * and keeps no state.
 */
public class GLSLRender {

    /**
     * The library scales its output to this screen aspect ratio; the stand-in renders nothing.
     */
    public static void nativeScreenAspectRatio(double ratio) {
    }
}
