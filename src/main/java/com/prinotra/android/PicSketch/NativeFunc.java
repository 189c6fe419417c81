package com.prinotra.android.PicSketch;

/**
 * Calls into the native sketch library, which AppMain loads.
 */
public class NativeFunc {
    /**
     * Hands the pen texture to the native side: packed ARGB pixels, row by row.
     */
    public static native void setPenTex(int[] pixels, int width, int height);

    /**
     * Shuts the native side down and frees what it holds.
     */
    public static native void exit();
}
