/*
 * Tests HomeActivity's buttons, drawer, back handling and delayed album loading. Each test gets a
 * freshly set-up activity. Intents the activity starts are queued by Robolectric and taken off one
 * at a time by next(). Helpers replace the process exit with an exception (expectExit) and pump
 * the main looper so the drawer's slide finishes (settle).
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.HomeActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageSelectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.MyCollectionActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so every test builds its own
     * HomeActivity here, without storage permission.
     */
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    private final NavigationView nav = home.findViewById(R.id.navView);

    /** Stands in for the process's end: System.exit throws here instead, so the test JVM lives on. */
    private static void expectExit(Runnable action) {
        // The previous manager is kept so the finally block can put it back and the exit hook does
        // not reach later tests.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so every other permission check passes, including the one made when the
            // old manager is restored.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            action.run();
            // AssertionError is not a SecurityException, so the catch below lets it through and
            // the test fails.
            throw new AssertionError("did not exit");
        } catch (SecurityException expected) {
            // Only an exit with status 0 is accepted.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
    }

    /** Lets the drawer's slide run to its end, as the frames drawn on a device would. */
    private static void settle(DrawerLayout drawer) {
        // Three rounds of 500 ms each; computeScroll moves the drawer's scroller forward, since no
        // frames are drawn in the test.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /**
     * Removes the intent from Robolectric's queue, so each call returns the next started activity,
     * or null if none is left.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void createAndMyCreationOpenTheirScreensFromImagesAndDrawer() {
        home.findViewById(R.id.createShow).performClick();
        Intent create = next();
        assertEquals(ImageSelectionActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("birth", create.getStringExtra("type"));
        nav.getMenu().performIdentifierAction(R.id.createVideo, 0);
        assertEquals("birth", next().getStringExtra("type"));

        home.findViewById(R.id.myCreation).performClick();
        assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.myCreation, 0);
        assertEquals(MyCollectionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void drawerOpensClosesAndItsItemsAct() {
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        home.findViewById(R.id.drawerOpen).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.findViewById(R.id.drawerOpen).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        nav.getMenu().performIdentifierAction(R.id.share, 0);
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=" + home.getPackageName(), next().getDataString());
        nav.getMenu().performIdentifierAction(R.id.privacy_policy, 0);
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        home.findViewById(R.id.gift_image).performClick();
        // Resetting the toast record makes sure the next assertion sees a toast from the moreApps
        // item, not the gift tap.
        assertEquals("No video ad is available", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        nav.getMenu().performIdentifierAction(R.id.moreApps, 0);
        assertEquals("No video ad is available", ShadowToast.getTextOfLatestToast());

        expectExit(() -> nav.getMenu().performIdentifierAction(R.id.exit, 0));
        // Checked after the exit exception, so the activity must call finish before it exits.
        assertTrue(home.isFinishing());
    }

    @Test
    public void giftShowsAnimatedGif() throws Exception {
        ImageView gift = home.findViewById(R.id.gift_image);
        TestSupport.waitFor(() -> gift.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void backClosesDrawerThenAsksThenExitsWithinFourSeconds() {
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Opened without animation, so it is open at once and needs no settle.
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back press only closes the drawer and shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // After 4 seconds the earlier press no longer counts, so the next press asks again instead
        // of exiting.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The press straight after the prompt is the one that exits.
        expectExit(home::onBackPressed);
        assertTrue(home.isFinishing());
    }

    @Test
    public void foldersLoadAfterTwoSecondsOnlyWithStoragePermission() throws Exception {
        // Three rows in two albums; id "1" (Camera) holds two of them.
        TestSupport.listInMediaStore(new String[]{"1", "Camera", "/a.jpg"}, new String[]{"2", "Screenshots", "/b.jpg"},
                new String[]{"1", "Camera", "/c.jpg"});
        VideoMakerApplication application = VideoMakerApplication.getInstance();
        // The activity from the field has no storage permission, so even after the 2 s delay
        // nothing is loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(application.getAllAlbum().isEmpty());

        TestSupport.grantStorage();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The load fires exactly 2 s after setup: at 1900 ms the list is still empty, and 100 ms
        // later two albums exist and the first, id "1", is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(application.getAllAlbum().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, application.getAllAlbum().size());
        assertEquals("1", application.getSelectedFolderId());
        assertEquals(2, application.getImageByAlbum("1").size());
    }
}
