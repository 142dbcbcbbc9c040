package com.galrifen.universal.gallery;

import java.io.Serializable;

/**
 * One saved file of the gallery: its path and its lastModified time as text. Serializable, since
 * ImageGalleryAdapter passes one to EditImageActivity in an intent.
 */
public class MediaData implements Serializable {

    private String path;
    private String date;

    /** Selection flag; GalleryAdapter reads it directly, ImageGalleryAdapter through getChecked. */
    public boolean isChcked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setChcked(boolean chcked) {
        isChcked = chcked;
    }

    public boolean getChecked() {
        return isChcked;
    }

    public void setChecked(boolean checked) {
        isChcked = checked;
    }
}
