package com.ixletia.ui.view.photo.picker.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of photos offered by the picker; handed to DirectoryFragment in its arguments. Its
 * cover is its first (newest) photo.
 */
public class PhotoDirectory implements Serializable {

    private String name;
    private ArrayList<PhotoItem> photos = new ArrayList<>();

    public PhotoDirectory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    public String getCoverPath() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }
}
