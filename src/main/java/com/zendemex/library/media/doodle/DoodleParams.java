package com.zendemex.library.media.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/** What the image editor opens, where it saves, and how the doodle view starts. */
public class DoodleParams implements Parcelable {

    public String imagePath;
    /** Folder the edited image is written to; empty means the app's "Doodle" folder. */
    public String savePath;
    public boolean saveToAlbum;
    /** Album folder name; empty means the app's package name. */
    public String saveDir;
    public boolean optimizeDrawing = true;
    /** Pen size in unit sizes; 0 or less falls back to defaultSize. */
    public float sizeRatio;
    public float defaultSize = -1;
    public int initialColor = Color.RED;
    public float zoomScale = 2.5f;
    public float selectionPadding;
    public boolean drawableOutside;
    /**
     * This default zoom range matches DoodleView's own defaults of 0.25 to 5.
     */
    public float minScale = 0.25f;
    public float maxScale = 5f;

    public DoodleParams() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; adding a field means
     * changing both in step.
     */
    protected DoodleParams(Parcel in) {
        imagePath = in.readString();
        savePath = in.readString();
        // Booleans travel as ints, and any nonzero value reads as true.
        saveToAlbum = in.readInt() != 0;
        saveDir = in.readString();
        optimizeDrawing = in.readInt() != 0;
        sizeRatio = in.readFloat();
        defaultSize = in.readFloat();
        initialColor = in.readInt();
        zoomScale = in.readFloat();
        selectionPadding = in.readFloat();
        drawableOutside = in.readInt() != 0;
        minScale = in.readFloat();
        maxScale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(savePath);
        dest.writeInt(saveToAlbum ? 1 : 0);
        dest.writeString(saveDir);
        dest.writeInt(optimizeDrawing ? 1 : 0);
        dest.writeFloat(sizeRatio);
        dest.writeFloat(defaultSize);
        dest.writeInt(initialColor);
        dest.writeFloat(zoomScale);
        dest.writeFloat(selectionPadding);
        dest.writeInt(drawableOutside ? 1 : 0);
        dest.writeFloat(minScale);
        dest.writeFloat(maxScale);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<DoodleParams> CREATOR = new Creator<DoodleParams>() {
        @Override
        public DoodleParams createFromParcel(Parcel in) {
            return new DoodleParams(in);
        }

        @Override
        public DoodleParams[] newArray(int size) {
            return new DoodleParams[size];
        }
    };
}
