/*
 * Sets up what the tests take from the device: external storage rooted where FileUtils already
 * points, storage permissions, one-colour JPEG pictures and a fake MediaStore provider that serves
 * fixed rows. waitFor polls a condition set by other threads while running the main looper. near
 * compares colours loosely enough to absorb JPEG and video compression.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/** What the device gives the app in the tests: storage, its permissions, MediaStore's pictures. */
final class TestSupport {
    /**
     * Taken from FileUtils, so the tests write into the folder the app already uses.
     */
    static final File STORAGE = FileUtils.APP_DIRECTORY.getParentFile();

    /** External storage stays where FileUtils found it, as on a device, and starts without the app's folder. */
    static VideoMakerApplication freshStorage() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Deletes only the app's folder, so pictures elsewhere in STORAGE, such as Camera, survive
        // between tests.
        FileUtils.deleteFile(FileUtils.APP_DIRECTORY);
        STORAGE.mkdirs();
        return VideoMakerApplication.getInstance();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a one-colour picture into the folder and returns its path. */
    static String picture(String folder, String name, int color, int width, int height) throws Exception {
        File dir = new File(STORAGE, folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** MediaStore lists these pictures, each row {bucket id, bucket name, path}. */
    static void listInMediaStore(String[]... rows) {
        MediaProvider.rows = rows;
        // "media" is MediaStore's authority, so the app's MediaStore queries are answered by
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds. Each pass sleeps 20 ms for the other threads, then runs what
        // is due on the main looper so that posted callbacks can make the condition true.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Red, green and blue must each differ by under 40, and alpha is ignored. E.g. 0xFFF00A05 is
     * near Color.RED, with differences of 15, 10 and 5.
     */
    static boolean near(int color, int expected) {
        return Math.abs((color >> 16 & 255) - (expected >> 16 & 255)) < 40
                && Math.abs((color >> 8 & 255) - (expected >> 8 & 255)) < 40
                && Math.abs((color & 255) - (expected & 255)) < 40;
    }

    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; listInMediaStore fills it first.
         */
        static String[][] rows = new String[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, selection, args and order. MatrixCursor.addRow throws unless each row
            // has as many values as the projection has columns, so queries must ask for exactly
            // three.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
