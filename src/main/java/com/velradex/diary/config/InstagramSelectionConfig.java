/*
 * Holds selection options and passes them between Android components as a Parcelable: a count
 * limit, plus flags for whether videos and photos are shown. Instances come from create() and are
 * adjusted with the chainable setLimit.
 */
package com.velradex.diary.config;

import android.os.Parcel;
import android.os.Parcelable;

public final class InstagramSelectionConfig implements Parcelable {

    private int limit = 0;
    private boolean showVideos = true;
    private boolean showPhotos = true;

    private InstagramSelectionConfig(){}


    /**
     * Reads the fields in the same order that writeToParcel writes them: the int first, then the
     * two flags as bytes. Changing one order without the other misreads the parcel.
     */
    private InstagramSelectionConfig(Parcel in) {
        limit = in.readInt();
        showVideos = in.readByte() != 0;
        showPhotos = in.readByte() != 0;
    }

    public static final Creator<InstagramSelectionConfig> CREATOR = new Creator<InstagramSelectionConfig>() {
        @Override
        public InstagramSelectionConfig createFromParcel(Parcel in) {
            return new InstagramSelectionConfig(in);
        }

        @Override
        public InstagramSelectionConfig[] newArray(int size) {
            return new InstagramSelectionConfig[size];
        }
    };

    public static InstagramSelectionConfig create() {
        return new InstagramSelectionConfig();
    }


    /**
     * Returns this so that calls can chain, for example create().setLimit(5).
     */
    public InstagramSelectionConfig setLimit(int limit) {
        this.limit = limit;
            return this;
        }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(limit);
        dest.writeByte((byte) (showVideos ? 1 : 0));
        dest.writeByte((byte) (showPhotos ? 1 : 0));
    }



}
