/*
 * Carries a picked image's id, name, path and selection flag, and is Parcelable so a list of them
 * can travel in an Intent extra.
 */
package com.pelratra.studio.videotogif.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image file picked by the user. Passed between screens in the "images" extra.
 */
public class ImageItem implements Parcelable {

    public long id;
    public String name;
    public String path;
    public boolean selected;

    public ImageItem(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    protected ImageItem(Parcel in) {
        // Reads in the exact order writeToParcel writes: a long, two strings, then a byte. A
        // change to one side needs the same change on the other.
        this(in.readLong(), in.readString(), in.readString(), in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        // The boolean is stored as a byte, 1 or 0.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild the items when the list is read back from an Intent.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
