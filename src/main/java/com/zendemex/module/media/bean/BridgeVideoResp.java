/*
 * Immutable result of a video pick. It holds the file and thumbnail paths, duration, size,
 * dimensions and a token, each set once in the constructor.
 */
package com.zendemex.module.media.bean;

import androidx.annotation.Keep;

@Keep
public final class BridgeVideoResp {

    public final String path;

    public final String thumbPath;

    public final long duration;

    public final long size;

    public final int width;

    public final int height;


    public BridgeVideoResp(String path, String thumbPath, long duration, long size, int width, int height, String token) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.size = size;
        this.width = width;
        this.height = height;
        this.token = token;
    }

    /**
     * The field is declared after the constructor but is still final, and the constructor assigns
     * it.
     */
    public final String token;

    @Override
    public String toString() {
        // The label printed is "PostVideoParam", not the class name, so searches of the log output
        // must use that string.
        return "PostVideoParam{" +
                "path='" + path + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", token='" + token + '\'' +
                '}';
    }
}
