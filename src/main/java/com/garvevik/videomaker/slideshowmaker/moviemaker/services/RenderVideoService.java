/*
 * The work runs on its own thread: the selection is copied, each picture becomes 20 JPEG frames,
 * and the frames are encoded at 10 per second. A cancel flag is checked between frames in both
 * phases; a cancel or any IO or runtime failure deletes the partial video and skips the finish
 * callback. Frame files are deleted and the shared frame list cleared on every outcome before the
 * service stops itself.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.OnProgressReceiver;
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.ScalingUtilities;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders the selected pictures into a slideshow video: writes its frames to the temp folder,
 * encodes them into an .mp4 in the app folder, and reports progress to the receiver that the
 * application holds. The progress screen's cancel ("action.MAIN") stops it.
 */
public class RenderVideoService extends Service {
    static final int FPS = 10;
    /** Frames that show one picture alone, then frames that fade it into the next: two seconds a picture. */
    static final int HOLD_FRAMES = 15;
    static final int FADE_FRAMES = 5;

    /**
     * volatile because the receiver sets it on the main thread while the render thread reads it.
     */
    private volatile boolean cancelled = false;
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelled = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("action.MAIN");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the export flag can be passed; NOT_EXPORTED keeps broadcasts from other
            // apps out.
            registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rendering happens off the main thread; this call returns at once.
        new Thread(this::render, "render-video").start();
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void render() {
        VideoMakerApplication application = VideoMakerApplication.getInstance();
        // The application's live list; frames are appended as written and it is cleared in
        // finally.
        List<String> frames = application.getVideoImages();
        // The name stamps the start time as Video_YYYYMMDD_HHMMSS.mp4, in 24-hour time.
        File video = new File(FileUtils.APP_DIRECTORY,
                String.format(Locale.US, "Video_%tY%<tm%<td_%<tH%<tM%<tS.mp4", System.currentTimeMillis()));
        try {
            // A copy, so changes to the selection during rendering don't affect the loop.
            writeFrames(application, new ArrayList<>(application.getSelectedImages()), frames);
            if (!cancelled) {
                encode(application, frames, video);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("RenderVideoService", "Rendering failed", e);
            cancelled = true;
        } finally {
            for (String frame : frames) {
                new File(frame).delete();
            }
            frames.clear();
        }
        if (cancelled) {
            // The video may not exist yet; delete then just returns false.
            video.delete();
        } else {
            // The callback runs on the render thread, so a receiver must switch to the main thread
            // to touch views.
            OnProgressReceiver receiver = application.getOnProgressReceiver();
            if (receiver != null) {
                receiver.onProgressFinish(video.getAbsolutePath());
            }
        }
        // Stopping triggers onDestroy, which unregisters the cancel receiver.
        stopSelf();
    }

    private void writeFrames(VideoMakerApplication application, List<ImageData> pictures, List<String> frames) throws IOException {
        FileUtils.TEMP_DIRECTORY.mkdirs();
        // Every picture yields HOLD_FRAMES + FADE_FRAMES frames, e.g. 3 pictures give 60 and after
        // frame 30 the progress reads 50. With no pictures the loop never runs, so the zero total
        // is never divided by.
        int total = pictures.size() * (HOLD_FRAMES + FADE_FRAMES);
        // Pictures are decoded one ahead: each iteration's next becomes the following iteration's
        // current, so each file is decoded once.
        Bitmap next = pictures.isEmpty() ? null : frameOf(pictures.get(0));
        Paint fade = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < pictures.size() && !cancelled; i++) {
            Bitmap current = next;
            next = i + 1 < pictures.size() ? frameOf(pictures.get(i + 1)) : null;
            for (int f = 0; f < HOLD_FRAMES + FADE_FRAMES && !cancelled; f++) {
                // Hold frames reuse the picture unchanged.
                Bitmap frame = current;
                // The last picture has no next, so its fade frames repeat it and it shows for all
                // 20 frames.
                if (f >= HOLD_FRAMES && next != null) {
                    frame = current.copy(Bitmap.Config.ARGB_8888, true);
                    // Alpha is 255*k/6 for k = 1 to 5 in integer steps: 42, 85, 127, 170, 212; the
                    // fade never reaches full opacity, and the next picture's hold frames complete
                    // it.
                    fade.setAlpha(255 * (f - HOLD_FRAMES + 1) / (FADE_FRAMES + 1));
                    // Both bitmaps are 480 by 480, so drawing at 0,0 covers the copy exactly.
                    new Canvas(frame).drawBitmap(next, 0, 0, fade);
                }
                // Names count up across pictures, frame00000.jpg, frame00001.jpg and so on,
                // matching the encode order.
                File file = new File(FileUtils.TEMP_DIRECTORY, String.format(Locale.US, "frame%05d.jpg", frames.size()));
                try (OutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 95.
                    frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                frames.add(file.getAbsolutePath());
                OnProgressReceiver receiver = application.getOnProgressReceiver();
                if (receiver != null) {
                    receiver.onImageProgressFrameUpdate(100f * frames.size() / total);
                }
            }
        }
    }

    private static Bitmap frameOf(ImageData picture) {
        Bitmap bitmap = ScalingUtilities.checkBitmap(picture.getImagePath());
        // The cropped copy fills the square as background; the whole picture is then fitted and
        // centred over it, so nothing of the picture is cut off.
        Bitmap cropped = ScalingUtilities.scaleCenterCrop(bitmap, VideoMakerApplication.VIDEO_WIDTH, VideoMakerApplication.VIDEO_HEIGHT);
        return ScalingUtilities.ConvetrSameSizeNew(bitmap, cropped, VideoMakerApplication.VIDEO_WIDTH, VideoMakerApplication.VIDEO_HEIGHT);
    }

    private void encode(VideoMakerApplication application, List<String> frames, File video) throws IOException {
        FileUtils.APP_DIRECTORY.mkdirs();
        AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(video, FPS);
        for (int i = 0; i < frames.size() && !cancelled; i++) {
            // Frames are decoded back from the JPEG files in list order.
            encoder.encodeImage(BitmapFactory.decodeFile(frames.get(i)));
            OnProgressReceiver receiver = application.getOnProgressReceiver();
            if (receiver != null) {
                // After the 30th of 60 frames the progress reads 50.
                receiver.onVideoProgressFrameUpdate(100f * (i + 1) / frames.size());
            }
        }
        // Runs also after a cancel, closing the file before render deletes it.
        encoder.finish();
    }
}
