/*
 * Has no fields to parcel: the write is empty, and the creator answers every read with a new,
 * empty instance.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the publication settings; the app reads nothing from it.
 */
public class PublisherName implements Parcelable {

    public static final Parcelable.Creator<PublisherName> CREATOR = new Parcelable.Creator<PublisherName>() {
        @Override
        public PublisherName createFromParcel(Parcel in) {
            return new PublisherName();
        }

        @Override
        public PublisherName[] newArray(int size) {
            return new PublisherName[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors or other special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
