/*
 * Checks the path from choosing pictures to a finished video under Robolectric. Before each test,
 * three one-colour pictures (red, green and blue) are written and selected, and then the preview
 * screen, the progress screen and RenderVideoService are exercised. The render tests install a
 * Recorder as the application's progress receiver, so each service report passes through it to a
 * real GenrateVideoActivity. The Recorder's latches can also hold the render on a video frame.
 * Because rendering goes on after startCommand returns, the tests wait with TestSupport.waitFor,
 * which keeps running the main looper.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.OnProgressReceiver;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.GenrateVideoActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageEditActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageSelectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ReviewActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ShowVideoActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;
import com.garvevik.videomaker.slideshowmaker.moviemaker.services.RenderVideoService;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RenderVideoTest {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private VideoMakerApplication application;
    /**
     * JUnit makes a new test instance per test, so this list starts empty each time and holds the
     * paths in selection order.
     */
    private final ArrayList<String> pictures = new ArrayList<>();

    @Before
    public void threeSelectedPictures() throws Exception {
        application = TestSupport.freshStorage();
        for (int color : COLORS) {
            // Files are named by the colour's int, e.g. -65536.jpg for red. Each picture is
            // selected right after it is written, which keeps the selection order equal to COLORS.
            pictures.add(TestSupport.picture("Camera", color + ".jpg", color, 120, 80));
            application.addSelectedImage(new ImageData(pictures.get(pictures.size() - 1), "1", "Camera"));
        }
    }

    /**
     * Reads the centre pixel of the bitmap the view shows now; the drawable must be a
     * BitmapDrawable or the cast throws.
     */
    private static int shownColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void previewPlaysThePicturesAndItsButtonsOpenTheirScreens() {
        Intent intent = new Intent().putExtra("type", "birth").putExtra("imageData", pictures);
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        ImageView slideshow = review.findViewById(R.id.ivSlideshow);
        // Checks each colour and then advances two seconds, so it passes only if the slideshow
        // shows the pictures in selection order, about two seconds apart.
        for (int color : COLORS) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(TestSupport.near(shownColor(slideshow), color));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        review.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectionActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.hasExtra(ImageSelectionActivity.EXTRA_FROM_PREVIEW));
        review.findViewById(R.id.btnArrange).performClick();
        Intent arrange = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(ImageEditActivity.class.getName(), arrange.getComponent().getClassName());
        assertTrue(arrange.hasExtra("extra_from_preview"));

        // Removes red from the application directly, then fakes Arrange returning OK. The preview
        // must reload the selection, so two seconds later it shows green.
        application.removeSelectedImage(0);
        shadowOf(review).receiveResult(arrange, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TestSupport.near(shownColor(slideshow), Color.GREEN));

        review.findViewById(R.id.btnCreate).performClick();
        assertEquals(RenderVideoService.class.getName(),
                shadowOf(review.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(GenrateVideoActivity.class.getName(),
                shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressScreenShowsImagesAsTheFirstQuarterAndVideoAsTheRest() {
        GenrateVideoActivity progress = Robolectric.buildActivity(GenrateVideoActivity.class).setup().get();
        TextView percent = progress.findViewById(R.id.tvProgress);
        // Image progress maps to 0–25% and video progress to 25–100%. Image 100 gives 100/4 =
        // 25.00%, and then video 40 gives 25 + 40 × 0.75 = 55.00%.
        progress.onImageProgressFrameUpdate(100f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("25.00%", percent.getText().toString());
        progress.onVideoProgressFrameUpdate(40f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("55.00%", percent.getText().toString());
    }

    /** Records the service's reports and hands them on to the progress screen. */
    private static class Recorder implements OnProgressReceiver {
        final OnProgressReceiver screen;
        final List<Float> images = new ArrayList<>();
        final List<Float> videos = new ArrayList<>();
        final CountDownLatch videoStarted = new CountDownLatch(1);
        /**
         * Every video report waits on this for up to 20 seconds. A count of 0 never blocks, and a
         * count of 1 holds the render thread until the test counts it down.
         */
        final CountDownLatch goOn;

        Recorder(OnProgressReceiver screen, int holdVideo) {
            this.screen = screen;
            goOn = new CountDownLatch(holdVideo);
        }

        @Override
        public void onImageProgressFrameUpdate(float progress) {
            images.add(progress);
            screen.onImageProgressFrameUpdate(progress);
        }

        @Override
        public void onVideoProgressFrameUpdate(float progress) {
            videos.add(progress);
            screen.onVideoProgressFrameUpdate(progress);
            // Counted down after recording and forwarding, so once the test wakes, this report is
            // already visible to it.
            videoStarted.countDown();
            try {
                goOn.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onProgressFinish(String videoPath) {
            screen.onProgressFinish(videoPath);
        }
    }

    /**
     * The Recorder is set before the service starts so that no report is missed; startCommand gets
     * flags 0 and start id 1.
     */
    private Recorder render(GenrateVideoActivity progress, int holdVideo) {
        Recorder recorder = new Recorder(progress, holdVideo);
        application.setOnProgressReceiver(recorder);
        ServiceController<RenderVideoService> service = Robolectric.buildService(RenderVideoService.class).create();
        service.startCommand(0, 1);
        return recorder;
    }

    @Test
    public void serviceEncodesThePicturesInOrderAndTheVideoOpens() throws Exception {
        GenrateVideoActivity progress = Robolectric.buildActivity(GenrateVideoActivity.class).setup().get();
        Recorder recorder = render(progress, 0);
        // The progress screen starting an activity marks the end of rendering, and the main looper
        // must be idled for that start to happen.
        TestSupport.waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);

        Intent show = shadowOf(progress).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), show.getComponent().getClassName());
        File video = new File(show.getStringExtra("path"));
        assertEquals(FileUtils.APP_DIRECTORY, video.getParentFile());
        assertTrue(application.getSelectedImages().isEmpty());
        assertTrue(application.getVideoImages().isEmpty());
        assertEquals(0, FileUtils.TEMP_DIRECTORY.list().length);
        assertEquals(100f, recorder.images.get(recorder.images.size() - 1), 0f);
        assertEquals(100f, recorder.videos.get(recorder.videos.size() - 1), 0f);
        assertTrue(recorder.images.get(0) > 0f && recorder.videos.get(0) > 0f);

        // Decoded by JCodec alone: its Bitmap conversion swaps red and blue on the host's Skia.
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        for (int i = 0; i < COLORS.length; i++) {
            // Seeks to 1, 3 and 5 seconds, the middle of each two-second picture, away from the
            // changes between pictures.
            grab.seekToSecondPrecise(2.0 * i + 1.0);
            Picture yuv = grab.getNativeFrame();
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            byte[] centre = rgb.getPlaneData(0);
            // Byte offset of pixel (240, 240) in the packed RGB plane, at three bytes per pixel;
            // the frame must be larger than 240 in both directions.
            int at = (240 * rgb.getWidth() + 240) * 3;
            assertEquals(VideoMakerApplication.VIDEO_WIDTH, rgb.getWidth());
            // JCodec's samples are signed bytes shifted down by 128, so adding 128 brings them
            // back to 0–255 before near() compares them.
            assertTrue(TestSupport.near(Color.rgb(centre[at] + 128, centre[at + 1] + 128, centre[at + 2] + 128), COLORS[i]));
        }
        // Exactly 60 video reports, written as 20 per picture.
        assertEquals(3 * 20, recorder.videos.size());
    }

    @Test
    public void cancelAsksThenGoBackStopsTheRenderAndDeletesTheVideo() throws Exception {
        // The final wait needs getAllAlbum to be non-empty, and this MediaStore row is the only
        // content offered.
        TestSupport.listInMediaStore(new String[]{"1", "Camera", pictures.get(0)});
        GenrateVideoActivity progress = Robolectric.buildActivity(GenrateVideoActivity.class).setup().get();
        // Back is consumed (true) and yet the screen stays open, even before any rendering starts.
        assertTrue(progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(progress.isFinishing());
        // A hold of 1 stops the render on its first video report, so the cancel happens in the
        // middle of encoding.
        Recorder recorder = render(progress, 1);
        assertTrue(recorder.videoStarted.await(20, TimeUnit.SECONDS));

        // The first confirmation is declined with the negative button, and nothing may be started.
        progress.findViewById(R.id.cancel_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(progress).getNextStartedActivity());

        progress.findViewById(R.id.cancel_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Released only after the cancel is confirmed and idled, so the render thread meets the
        // cancel as soon as its held report returns.
        recorder.goOn.countDown();
        assertEquals(ImageEditActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        // Waits for the app folder to hold one entry; the next line proves that entry is .temp, so
        // no video file is left.
        TestSupport.waitFor(() -> FileUtils.APP_DIRECTORY.list().length == 1 && !application.getAllAlbum().isEmpty());
        assertEquals(".temp", FileUtils.APP_DIRECTORY.list()[0]);
        // Only the held report arrived, so the render sent no further video report after its
        // release.
        assertEquals(1, recorder.videos.size());
    }
}
