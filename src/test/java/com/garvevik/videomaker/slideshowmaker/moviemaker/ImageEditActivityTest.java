/*
 * Each test starts from fresh storage with three 60x40 pictures, red, green and blue in that
 * order, already in the app's selection, and opens ImageEditActivity. The tests cover reordering
 * by drag, replacing a picture with the editor's saved copy, Done writing one video-sized frame
 * per picture and opening the preview, Done stopping when a frame cannot be written, Done
 * returning to the preview, and back returning to the picker. selected() reads the shared
 * selection list, which the activity changes in place.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageEditActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageSelectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ReviewActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    private VideoMakerApplication application;
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void threeSelectedPictures() throws Exception {
        application = TestSupport.freshStorage();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            // The file name is the colour's int value, for example -65536.jpg for red.
            pictures.add(TestSupport.picture("Camera", color + ".jpg", color, 60, 40));
            // Uses the path of the picture just added to the list.
            application.addSelectedImage(new ImageData(pictures.get(pictures.size() - 1), "1", "Camera"));
        }
    }

    private ImageEditActivity open(Intent intent) {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Runs the main-thread tasks the activity posted during setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String selected(int position) {
        return application.getSelectedImages().get(position).getImagePath();
    }

    @Test
    public void gridShowsTheSelectionAndADragSwapsTwoPictures() {
        ImageEditActivity activity = open(new Intent());
        RecyclerView grid = activity.findViewById(R.id.rvVideoAlbum);
        assertEquals(3, grid.getChildCount());
        // A drag from position 0 to position 2 swaps the two ends and leaves green in the middle,
        // rather than shifting every item along.
        activity.get_ithCallback().onMoved(grid, grid.findViewHolderForAdapterPosition(0), 0,
                grid.findViewHolderForAdapterPosition(2), 2, 0, 0);
        assertEquals(pictures.get(2), selected(0));
        assertEquals(pictures.get(0), selected(2));
    }

    @Test
    public void editorRotatesAndSavesThePictureThatReplacesTheTappedOne() {
        ImageEditActivity activity = open(new Intent());
        RecyclerView grid = activity.findViewById(R.id.rvVideoAlbum);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), edit.intent.getComponent().getClassName());

        // A cancelled edit leaves the tapped picture in its place.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals(pictures.get(1), selected(1));

        // The editor is built from the same intent. The first two children of its content's root
        // are taken as the rotate and save buttons, in that order.
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        // The editor's own result code and intent are handed back, as the system would.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        File saved = new File(selected(1));
        assertEquals(new File(FileUtils.TEMP_DIRECTORY, ".Photo Mixer"), saved.getParentFile());
        Bitmap rotated = BitmapFactory.decodeFile(saved.getPath());
        // A quarter turn swaps the sides: 60x40 becomes 40x60.
        assertEquals(40, rotated.getWidth());
        assertEquals(60, rotated.getHeight());
    }

    @Test
    public void doneWritesFramePicturesAndOpensThePreviewThoughTheScreenResumesMeanwhile() throws Exception {
        // AsyncTask work now runs inline on the calling thread instead of on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ImageEditActivity> controller =
                Robolectric.buildActivity(ImageEditActivity.class, new Intent().putExtra("type", "birth")).setup();
        ImageEditActivity activity = controller.get();
        activity.findViewById(R.id.btnDone).performClick();
        // The pause and resume come after Done, so the preview must still open after the screen
        // has come back.
        controller.pause().resume();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("birth", review.getStringExtra("type"));
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Frame names are "img0" plus the index, giving img00 to img02, under .temp1 and not
            // FileUtils.TEMP_DIRECTORY.
            File frame = new File(TestSupport.STORAGE, "Pic2Video/.temp1/img0" + i + ".jpg");
            frames.add(frame.toString());
            // Done replaces each selected path with its frame file, in order.
            assertEquals(frame.toString(), selected(i));
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
            assertEquals(VideoMakerApplication.VIDEO_WIDTH, bitmap.getWidth());
            assertEquals(VideoMakerApplication.VIDEO_HEIGHT, bitmap.getHeight());
        }
        // The preview gets the same frame paths, in the same order, as a serializable extra.
        assertEquals(frames, review.getSerializableExtra("imageData"));
    }

    @Test
    public void doneStopsWhenAFramePictureCannotBeWritten() throws Exception {
        // A non-empty folder at the second frame's file path makes writing that frame fail.
        assertTrue(new File(TestSupport.STORAGE, "Pic2Video/.temp1/img01.jpg/in-the-way").mkdirs());
        ImageEditActivity activity = open(new Intent());
        activity.findViewById(R.id.btnDone).performClick();
        // Waits for either result, so a wrong outcome makes the test fail instead of hang.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not save the pictures", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneFromThePreviewReturnsToIt() throws Exception {
        ImageEditActivity activity = open(new Intent().putExtra("extra_from_preview", true));
        activity.findViewById(R.id.btnDone).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backOpensThePicker() {
        ImageEditActivity activity = open(new Intent());
        activity.onBackPressed();
        assertEquals(ImageSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
