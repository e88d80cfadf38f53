/*
 * An empty Parcelable whose write adds nothing to the parcel, and whose creator builds a new blank
 * instance without reading anything.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the publication settings; the app reads nothing from it.
 */
public class PublisherId implements Parcelable {

    public static final Parcelable.Creator<PublisherId> CREATOR = new Parcelable.Creator<PublisherId>() {
        @Override
        public PublisherId createFromParcel(Parcel in) {
            return new PublisherId();
        }

        @Override
        public PublisherId[] newArray(int size) {
            // Returns an array of the requested length whose slots start null.
            return new PublisherId[size];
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
