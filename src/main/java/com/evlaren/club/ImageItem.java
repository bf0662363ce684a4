package com.evlaren.club;

import android.graphics.Bitmap;

/**
 * One cell of the profile photo grid: the photo's URL as title ("avatar" for an empty slot, shown
 * with the bitmap).
 */
public class ImageItem {
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the title changes after construction. Setting it to "avatar" makes the grid show the
     * bitmap instead of loading a URL.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
