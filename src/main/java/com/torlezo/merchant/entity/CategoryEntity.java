/*
 * A goods category that can travel between Android components in a Parcel. The Parcel constructor
 * and writeToParcel handle the same four strings, and CREATOR is how the platform rebuilds a
 * category.
 */
package com.torlezo.merchant.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Goods category; status "1" is on sale, num the number of goods in it.
 */
public class CategoryEntity implements Parcelable {

    /**
     * id and num have no setters; they are set only through the Parcel constructor or by
     * reflection.
     */
    private String id;
    private String name;
    private String status;
    private String num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNum() {
        return num;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, status, num. Swapping either side
     * shifts every later field.
     */
    protected CategoryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        status = in.readString();
        num = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel in) {
            return new CategoryEntity(in);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };
}
