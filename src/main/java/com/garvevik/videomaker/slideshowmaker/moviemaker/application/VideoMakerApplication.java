/*
 * Application-wide store that screens, adapters and the render service read and write: albums
 * loaded from MediaStore, the current album, the ordered picture selection, the render's temporary
 * frame paths and the progress receiver. getInstance returns the object set in onCreate, which
 * runs before any activity or service. The album getters return nothing until getFolderList has
 * filled both album structures.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.OnProgressReceiver;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The state the screens share: the albums, the selected pictures and the render's frames. */
public class VideoMakerApplication extends Application {
    /**
     * Every rendered frame is 480 by 480 pixels.
     */
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 480;
    public static boolean isBreak = false;
    private static VideoMakerApplication instance;

    public boolean isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;

    /**
     * A LinkedHashMap keeps albums in the order their first picture came from the cursor;
     * allFolder holds the same keys in the same order for access by position.
     */
    private final HashMap<String, ArrayList<ImageData>> allAlbum = new LinkedHashMap<>();
    private final ArrayList<String> allFolder = new ArrayList<>();
    /**
     * Stays empty until getFolderList finds an album.
     */
    private String selectedFolderId = "";
    /**
     * The selection may hold the same picture several times, each as its own copy.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    /**
     * Paths of the frame files the render service writes; it clears the list when done.
     */
    private final ArrayList<String> videoImages = new ArrayList<>();
    private OnProgressReceiver onProgressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static VideoMakerApplication getInstance() {
        return instance;
    }

    /** Reads MediaStore's pictures into albums by bucket, selects the first album and returns them all. */
    public HashMap<String, ArrayList<ImageData>> getFolderList() {
        // Both are rebuilt from scratch on each call.
        allAlbum.clear();
        allFolder.clear();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; a null cursor just skips the loop.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 bucket id, 1 bucket name, 2 file path.
                String folderId = cursor.getString(0);
                ArrayList<ImageData> album = allAlbum.get(folderId);
                // An album is created only when its first picture is read, so no album is ever
                // empty.
                if (album == null) {
                    album = new ArrayList<>();
                    allAlbum.put(folderId, album);
                    allFolder.add(folderId);
                }
                album.add(new ImageData(cursor.getString(2), folderId, cursor.getString(1)));
            }
        }
        // Each call selects the first album again; with no albums the earlier selection is kept.
        if (!allFolder.isEmpty()) {
            selectedFolderId = allFolder.get(0);
        }
        return allAlbum;
    }

    public ArrayList<String> getAllAlbum() {
        // Returns the live list of bucket ids that the album adapter indexes by position.
        return allFolder;
    }

    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
    }

    public ArrayList<ImageData> getImageByAlbum(String folderId) {
        ArrayList<ImageData> album = allAlbum.get(folderId);
        // An unknown id yields a new empty list that is not stored.
        return album == null ? new ArrayList<>() : album;
    }

    public ArrayList<ImageData> getSelectedImages() {
        // The live list; the edit adapter reorders it in place.
        return selectedImages;
    }

    /** Adds a copy, so that later edits of the selected picture's path leave the album alone. */
    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(new ImageData(imageData.getImagePath(), imageData.getFolderId(), imageData.getFolderName()));
    }

    public void removeSelectedImage(int position) {
        selectedImages.remove(position);
    }

    public void clearAllSelection() {
        selectedImages.clear();
    }

    public void setNewSelectedImage(String imagePath, int position) {
        // position must be a valid index into the selection.
        selectedImages.get(position).setImagePath(imagePath);
    }

    public ArrayList<String> getVideoImages() {
        return videoImages;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against each running service the platform reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
