/*
 * Finds the launcher activity the same way the system does, from the package manager's launch
 * intent, and starts it through Robolectric with that intent. Then it checks that it is
 * HomeActivity with its drawer, menu items and buttons. Last, it renders the window into a bitmap
 * matching the configured screen and writes it as a PNG.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.HomeActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Starts the app as the system would, through the manifest's launcher, and saves its window as target/home.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Test
    public void launcherOpensHomeWithDrawerAndButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the manifest declares no launcher, launch is null and this throws; asSubclass throws
        // if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // Checked after setup, so the test starts whatever the manifest names before it fails
        // here.
        assertEquals(HomeActivity.class, launcher);
        assertTrue(home.findViewById(R.id.drawerLayout) instanceof DrawerLayout);
        NavigationView nav = home.findViewById(R.id.navView);
        assertNotNull(nav.getMenu().findItem(R.id.createVideo));
        assertNotNull(nav.getMenu().findItem(R.id.exit));
        // isShown is true only if the view and all its ancestors are visible, so a hidden parent
        // also fails this check.
        for (int id : new int[]{R.id.createShow, R.id.myCreation, R.id.drawerOpen, R.id.gift_image}) {
            assertTrue(home.findViewById(id).isShown());
        }

        View window = home.getWindow().getDecorView();
        // 360dp by 640dp at xhdpi, a density of 2, gives 720 by 1280 pixels, matching the @Config
        // qualifiers.
        int width = 720, height = 1280;
        // The test window gets no real frame, so the decor view is measured and laid out by hand
        // before it is drawn.
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
