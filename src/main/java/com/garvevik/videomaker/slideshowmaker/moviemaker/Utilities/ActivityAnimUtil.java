/*
 * Launches an activity with a scale-up transition from a given view, and turns a failed launch
 * into a log entry plus a short toast instead of an exception.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class ActivityAnimUtil {
    /** Starts the intent growing out of the view; a missing target is reported, not thrown. */
    public static void startActivitySafely(View view, Intent intent) {
        try {
            // The animation starts at the view's top-left corner with the view's full size, so the
            // new screen appears to grow out of that view.
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            view.getContext().startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException | SecurityException e) {
            // The intent is logged with the exception so the failing target shows up in the log.
            Log.e("ActivityAnimUtil", "Unable to start " + intent, e);
            Toast.makeText(view.getContext(), "Activity not found", Toast.LENGTH_SHORT).show();
        }
    }
}
