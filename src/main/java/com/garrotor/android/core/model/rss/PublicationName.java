/*
 * Holds no state across a parcel: writeToParcel adds nothing and the creator reads nothing, so
 * unparcelling yields a fresh empty object.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the publication settings; the app reads nothing from it.
 */
public class PublicationName implements Parcelable {

    public static final Parcelable.Creator<PublicationName> CREATOR = new Parcelable.Creator<PublicationName>() {
        @Override
        public PublicationName createFromParcel(Parcel in) {
            // Reads nothing, matching the empty write, so any value after it in the parcel stays
            // in place.
            return new PublicationName();
        }

        @Override
        public PublicationName[] newArray(int size) {
            return new PublicationName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
