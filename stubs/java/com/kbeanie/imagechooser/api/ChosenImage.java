// Replaces the kbeanie image chooser's ChosenImage: the files made from a picked image.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    ChosenImage(String fileThumbnail, String fileThumbnailSmall) {
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    /** Path of the picked image scaled to at most ImageChooserManager.THUMBNAIL_SIZE pixels a side. */
    public String getFileThumbnail() {
        return fileThumbnail;
    }

    /** Path of the picked image scaled to at most ImageChooserManager.THUMBNAIL_SMALL_SIZE pixels a side. */
    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }

    @Override
    public String toString() {
        return "ChosenImage{thumbnail=" + fileThumbnail + ", thumbnailSmall=" + fileThumbnailSmall + "}";
    }
}
