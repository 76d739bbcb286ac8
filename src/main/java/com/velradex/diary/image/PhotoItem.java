/*
 * Carries one photo's content-URI string between screens as a Parcelable. The string is the only
 * state: writeToParcel writes it and the private constructor reads it back through CREATOR.
 */
package com.velradex.diary.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo. The path holds the photo's content-URI string, so getUri returns the same
 * string.
 */
public class PhotoItem implements Parcelable {

    private String path;

    public PhotoItem() {
    }

    /**
     * Reads the one string that writeToParcel wrote; any field added later must be written and
     * read in the same order.
     */
    private PhotoItem(Parcel in) {
        path = in.readString();
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gives the same value as getPath, which is null until setPath is called.
     */
    public String getUri() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
