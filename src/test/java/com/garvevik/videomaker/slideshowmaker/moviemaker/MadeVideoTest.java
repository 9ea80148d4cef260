/*
 * Before each test, builds a real one-second MP4 of ten 64x64 frames at 10 fps with jcodec in
 * APP_DIRECTORY and gets its FileProvider uri. It then registers a 65000 ms duration for that uri
 * with Robolectric's metadata retriever, so a screen reading the duration through the uri sees
 * 01:05. The tests drive ShowVideoActivity through its title and duration, its error dialog, the
 * share buttons, the toolbar menu, renaming, deleting and playing, and they also check how
 * MyCollectionActivity orders its list and what PlayerActivity plays. The helpers send touches,
 * long presses, menu actions and dialog confirmations, and each idles the main looper afterwards.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.MyCollectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.PlayerActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ShowVideoActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MadeVideoTest {
    /**
     * Must match the provider authority in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.garvevik.videomaker.slideshowmaker.moviemaker.provider";
    private File video;
    private Uri uri;

    /** A real one-second video, whose duration the device's media framework would report as 65 s. */
    @Before
    public void madeVideo() throws Exception {
        TestSupport.freshStorage();
        // Called with no rows, so the media store is empty.
        TestSupport.listInMediaStore();
        FileUtils.APP_DIRECTORY.mkdirs();
        video = new File(FileUtils.APP_DIRECTORY, "Slide.mp4");
        AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(video, 10);
        for (int i = 0; i < 10; i++) {
            encoder.encodeImage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();
        uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, video);
        // The fake duration is keyed by the uri's data source, so it applies only when the video
        // is read through this uri. 65000 ms is 65 s, shown as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    private ShowVideoActivity show(File file) {
        return Robolectric.buildActivity(ShowVideoActivity.class, new Intent().putExtra("path", file.getPath())).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent next(ShowVideoActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void menu(ShowVideoActivity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.list_item_video_toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(ShowVideoActivity activity, int id) {
        // Sends only an ACTION_UP at 0,0, with no ACTION_DOWN before it.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void holdAndLift(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waiting the long-press time plus the tap time lets the long-press callback fire while
        // the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        // The lift comes after the long press has fired, so no click follows.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void showsNameAndDurationOrAnErrorForAnUnreadableVideo() throws Exception {
        ShowVideoActivity activity = show(video);
        assertEquals("Slide", text(activity.getWindow().getDecorView(), R.id.list_item_video_title));
        assertEquals("01:05", text(activity.getWindow().getDecorView(), R.id.list_item_video_duration));
        // The good video shows no error dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        File unreadable = new File(FileUtils.APP_DIRECTORY, "Broken.mp4");
        // An empty file cannot be read as a video, so showing it opens a dialog.
        assertTrue(unreadable.createNewFile());
        show(unreadable);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void durationsFromAnHourOnShowTheHours() {
        // 3,599,999 ms is 3599 s, which shows as 59:59. 3,725,000 ms is 3725 s, or 1 h 2 min 5 s,
        // which shows as 1:02:05.
        assertEquals("59:59", FileUtils.getDuration(3_599_999));
        assertEquals("1:02:05", FileUtils.getDuration(3_725_000));
    }

    @Test
    public void shareButtonsSendToTheInstalledAppElseAskToInstallIt() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is installed, so the fb button finds nothing and shows the install
        // toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ShowVideoActivity activity = show(video);

        touch(activity, R.id.whatsapp);
        Intent send = next(activity);
        assertEquals("com.whatsapp", send.getPackage());
        // The video is sent as its content uri, not as a file path.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        touch(activity, R.id.fb);
        assertEquals("Installed application first", ShadowToast.getTextOfLatestToast());
        touch(activity, R.id.more);
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
    }

    @Test
    public void menuSharesOpensWithShowsDetailsAndRenames() {
        ShowVideoActivity activity = show(video);
        menu(activity, R.id.action_share_native);
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
        menu(activity, R.id.action_open_with);
        Intent open = next(activity);
        assertEquals(uri, open.getData());
        // The viewer gets a read grant for the content uri.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        menu(activity, R.id.action_detail);
        assertEquals("Title: Slide", text(dialogView(), R.id.video_title));
        assertEquals("Path: " + video, text(dialogView(), R.id.video_path));
        assertEquals("Duration: 01:05", text(dialogView(), R.id.videol_duration));

        menu(activity, R.id.action_rename);
        ((EditText) dialogView().findViewById(R.id.new_file_name)).setText("Holiday");
        dialogView().findViewById(R.id.ok_button).performClick();
        assertFalse(video.exists());
        File renamed = new File(FileUtils.APP_DIRECTORY, "Holiday.mp4");
        assertTrue(renamed.exists());
        // After a rename the title and the detail dialog show the new name and path.
        assertEquals("Holiday", text(activity.getWindow().getDecorView(), R.id.list_item_video_title));
        menu(activity, R.id.action_detail);
        assertEquals("Path: " + renamed, text(dialogView(), R.id.video_path));
    }

    @Test
    public void deleteAsksFirstAndTapPlaysAndBackOpensTheCollection() {
        ShowVideoActivity activity = show(video);
        activity.findViewById(R.id.list_item_video_clicker).performClick();
        Intent play = next(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(uri.toString(), play.getStringExtra(Intent.EXTRA_TEXT));
        // A single click starts only one activity.
        assertNull(next(activity));
        activity.onBackPressed();
        assertEquals(MyCollectionActivity.class.getName(), next(activity).getComponent().getClassName());

        activity = show(video);
        holdAndLift(activity.findViewById(R.id.list_item_video_clicker));
        assertNull(next(activity));
        // A long press only asks: the file is still there until the positive button is pressed.
        assertTrue(video.exists());
        confirm();
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDeleteRemovesTheVideoAndOpensTheCollection() {
        ShowVideoActivity activity = show(video);
        menu(activity, R.id.action_delete);
        confirm();
        assertFalse(video.exists());
        assertEquals(MyCollectionActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void collectionListsVideosNewestFirstAndOpensOne() throws Exception {
        File older = new File(FileUtils.APP_DIRECTORY, "Older.mp4");
        assertTrue(older.createNewFile());
        // Older's modification time is 60 s earlier, so the newest-first list puts Slide.mp4
        // before it.
        assertTrue(older.setLastModified(video.lastModified() - 60_000));
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = collection.findViewById(R.id.lvVideos);
        assertEquals("Slide.mp4", list.getItemAtPosition(0));
        assertEquals("Older.mp4", list.getItemAtPosition(1));
        // Clicks position 1 with id 1 and no view.
        list.performItemClick(null, 1, 1);
        assertEquals(older.getAbsolutePath(), shadowOf(collection).getNextStartedActivity().getStringExtra("path"));
        assertEquals(View.GONE, collection.findViewById(R.id.tvNoVideo).getVisibility());

        // Deleting the whole folder leaves no videos, so the empty-list message shows.
        FileUtils.deleteFile(FileUtils.APP_DIRECTORY);
        collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, collection.findViewById(R.id.tvNoVideo).getVisibility());
    }

    @Test
    public void playerPlaysTheGivenUri() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, uri.toString())).setup().get();
        // The VideoView is the only child placed in the content frame.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(uri.toString(), shadowOf(view).getVideoURIString());
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }
}
