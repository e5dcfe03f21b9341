package com.gallery.model;

/**
 * Small replacement for the photo-picker library's photo item, written from the app's calls: an
 * image file and its index in the list the grid shows.
 */
public class Photo {
    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
