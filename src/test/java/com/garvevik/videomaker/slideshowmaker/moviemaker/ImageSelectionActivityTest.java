/*
 * Each test starts from fresh storage with five 40x30 pictures listed in the media store: p0–p2 in
 * Camera (id "1") and p3–p4 in Download (id "2"). openWithAlbums grants storage and loads the
 * folder list before it builds ImageSelectionActivity with type "birth", so the lists are filled
 * at creation. tap clicks one item of a RecyclerView and then runs the main-thread tasks that
 * follow. The tests check what each album shows, how taps select and unselect, that Clear empties
 * the selection, that the pane expands and collapses, that Next needs three pictures, and what
 * back does.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageEditActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageSelectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {
    private VideoMakerApplication application;

    @Before
    public void picturesInTwoAlbums() throws Exception {
        application = TestSupport.freshStorage();
        String[][] rows = new String[5][];
        for (int i = 0; i < 5; i++) {
            String album = i < 3 ? "Camera" : "Download";
            // Each row holds the album id, the album name and the written picture's path; each
            // picture gets a different opaque colour.
            rows[i] = new String[]{album.equals("Camera") ? "1" : "2", album,
                    TestSupport.picture(album, "p" + i + ".jpg", 0xFF000000 + i * 40, 40, 30)};
        }
        TestSupport.listInMediaStore(rows);
    }

    private ImageSelectionActivity open(Intent intent) {
        ImageSelectionActivity activity = Robolectric.buildActivity(ImageSelectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ImageSelectionActivity openWithAlbums() {
        TestSupport.grantStorage();
        // Loads the albums right away, so the activity does not need the delayed load.
        application.getFolderList();
        return open(new Intent().putExtra("type", "birth"));
    }

    private static void tap(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutPermissionTheScreenStaysEmptyAndBackLeaves() {
        ImageSelectionActivity activity = open(new Intent());
        // Without permission the album list never gets an adapter.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvAlbum)).getAdapter());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumsShowNameAndCountAndTheTappedAlbumsPictures() {
        ImageSelectionActivity activity = openWithAlbums();
        RecyclerView albums = activity.findViewById(R.id.rvAlbum);
        RecyclerView pictures = activity.findViewById(R.id.rvImageAlbum);
        assertEquals(2, albums.getAdapter().getItemCount());
        View download = albums.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Download", ((TextView) download.findViewById(R.id.tvAlbumTitle)).getText().toString());
        assertEquals("2", ((TextView) download.findViewById(R.id.tvAlbumCount)).getText().toString());
        // Before any tap, the pictures list shows the first album's three pictures.
        assertEquals(3, pictures.getAdapter().getItemCount());

        tap(activity, R.id.rvAlbum, 1);
        assertEquals(2, pictures.getAdapter().getItemCount());
        tap(activity, R.id.rvImageAlbum, 1);
        // Position 1 in Download is p4, since p3 is at position 0.
        assertTrue(application.getSelectedImages().get(0).getImagePath().endsWith("p4.jpg"));
    }

    @Test
    public void tapsSelectAndUnselectAndClearEmptiesTheSelection() {
        ImageSelectionActivity activity = openWithAlbums();
        tap(activity, R.id.rvImageAlbum, 0);
        tap(activity, R.id.rvImageAlbum, 2);
        // p0 and p2 are selected, so the count, the Next label and the visible strip all show two.
        assertEquals("2", text(activity, R.id.tvImageCount));
        assertEquals("Next (2)", text(activity, R.id.toolbar_next));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_selected).getVisibility());

        // Tapping a picture in the selected strip unselects it, so only p2 remains.
        tap(activity, R.id.rvSelectedImagesList, 0);
        assertEquals(1, application.getSelectedImages().size());
        assertTrue(application.getSelectedImages().get(0).getImagePath().endsWith("p2.jpg"));
        assertEquals("Next (1)", text(activity, R.id.toolbar_next));

        activity.findViewById(R.id.btnClear).performClick();
        assertEquals("0", text(activity, R.id.tvImageCount));
        assertTrue(application.getSelectedImages().isEmpty());
    }

    @Test
    public void headerExpandsTheSelectionIntoAGridAndBackCollapsesIt() {
        ImageSelectionActivity activity = openWithAlbums();
        activity.findViewById(R.id.settings_pane_header).performClick();
        RecyclerView selected = activity.findViewById(R.id.rvSelectedImagesList);
        // Tapping the header turns the selected strip into a six-column grid and hides the home
        // panel.
        assertEquals(6, ((GridLayoutManager) selected.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.findViewById(R.id.default_home_screen_panel).getVisibility());

        // While the pane is expanded, back collapses it instead of closing the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(selected.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_home_screen_panel).getVisibility());
    }

    @Test
    public void nextNeedsThreePicturesThenOpensTheArrangeScreen() {
        ImageSelectionActivity activity = openWithAlbums();
        tap(activity, R.id.rvImageAlbum, 0);
        tap(activity, R.id.rvImageAlbum, 1);
        activity.findViewById(R.id.toolbar_next).performClick();
        // The toast text is compared exactly, so any change to the string resource breaks this
        // assertion.
        assertEquals("Please Select more then 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.rvImageAlbum, 2);
        activity.findViewById(R.id.toolbar_next).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("birth", edit.getStringExtra("type"));
    }

    @Test
    public void backClearsTheSelectionUnlessOpenedFromThePreview() {
        ImageSelectionActivity activity = openWithAlbums();
        tap(activity, R.id.rvImageAlbum, 0);
        // Back from a normal start finishes the screen and empties the shared selection.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(application.getSelectedImages().isEmpty());

        // Storage is still granted from openWithAlbums, and the selection is empty again, so one
        // tap leaves exactly one picture.
        activity = open(new Intent().putExtra(ImageSelectionActivity.EXTRA_FROM_PREVIEW, true));
        tap(activity, R.id.rvImageAlbum, 0);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, application.getSelectedImages().size());
    }
}
