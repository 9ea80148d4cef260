/*
 * Holds a picture's file path together with its album's bucket id and name.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels;

/** One picture: its file path and the album (MediaStore bucket) it lies in. */
public class ImageData {
    /**
     * The only mutable field, so a selected copy can point to an edited file.
     */
    private String imagePath;
    private final String folderId;
    private final String folderName;

    public ImageData(String imagePath, String folderId, String folderName) {
        this.imagePath = imagePath;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }
}
