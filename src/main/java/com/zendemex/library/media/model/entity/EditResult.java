/*
 * A mutable value holder: each field has a getter and a setter with no checks, so path and name
 * stay null and the numbers stay zero until they are set.
 */
package com.zendemex.library.media.model.entity;

/** The file an edit was saved to. */
public class EditResult {

    private String path;
    private String name;
    /**
     * Stored as a long, so sizes beyond the int range fit.
     */
    private long size;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
