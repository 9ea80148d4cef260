package com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    /** Where the made videos are saved. */
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Pic2Video");
    /** Where the render's frames and the edited pictures are kept. */
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on. */
    public static String getDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
