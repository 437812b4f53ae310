/*
 * A goods image that can cross screens in a Parcel; GoodsEntity carries lists of it through
 * ImageEntity.CREATOR.
 */
package com.torlezo.merchant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods image: its id on the server and its url.
 */
public class ImageEntity implements Parcelable {

    /**
     * Neither field has a setter; values come from the Parcel constructor or from reflection.
     */
    private String id;
    private String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads id before image, the same order writeToParcel writes them.
     */
    protected ImageEntity(Parcel in) {
        id = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
