/*
 * Holds a media file's size, name, plain path, scheme path, width and height as fields with
 * accessors. It implements Serializable, so all six fields go through default Java serialization.
 * Because no serialVersionUID is declared, the runtime computes one from the class shape.
 */
package com.zendemex.module.model.bridge;

import java.io.Serializable;

public class MediaFileInfoBean implements Serializable {
    /**
     * Until a setter is called, the numeric fields are 0 and the strings are null.
     */
    private long size;
    private String name;
    private String filePath;
    private String schemeFilePath;
    private int width;
    private int height;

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

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public String getSchemeFilePath() {
        return schemeFilePath;
    }

    public long getSize() {
        return size;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchemeFilePath(String schemeFilePath) {
        this.schemeFilePath = schemeFilePath;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
