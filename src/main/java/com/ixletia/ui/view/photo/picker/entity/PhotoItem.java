/*
 * Serializable photo record that holds an image id and a file path, and is compared by id alone.
 */
package com.ixletia.ui.view.photo.picker.entity;

import java.io.Serializable;

public class PhotoItem implements Serializable {

    private int imageId;

    private String path;

    public PhotoItem(int imageId, String path){
        this.imageId = imageId;
        this.path = path;
    }

    public PhotoItem() {
    }

    /**
     * Equality ignores path, so items with imageId 5 and different paths are equal. Instances
     * built with the no-arg constructor all share imageId 0.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PhotoItem)) {
            return false;
        }

        PhotoItem photo = (PhotoItem) o;

        return imageId == photo.imageId;
    }

    @Override public int hashCode() {
        return imageId;
    }

    public String getPath(){
        return path;
    }
}
