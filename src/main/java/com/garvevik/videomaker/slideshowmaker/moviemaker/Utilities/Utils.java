/*
 * Static values shared process-wide: a refresh flag, a picture path and position, a video path.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities;

public class Utils {
    public static boolean ACTIVITY_REFRESH = false;
    public static String newImageUrl = null;
    public static int newImagePosition = -1;
    public static String NEW_VIDEO_PATH = null;
}
