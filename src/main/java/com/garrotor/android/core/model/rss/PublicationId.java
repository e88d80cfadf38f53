/*
 * Has no fields, so it parcels as nothing. writeToParcel writes no bytes, and the creator builds a
 * fresh empty instance without reading any.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the publication settings; the app reads nothing from it.
 */
public class PublicationId implements Parcelable {

    public static final Parcelable.Creator<PublicationId> CREATOR = new Parcelable.Creator<PublicationId>() {
        @Override
        public PublicationId createFromParcel(Parcel in) {
            return new PublicationId();
        }

        @Override
        public PublicationId[] newArray(int size) {
            return new PublicationId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing nothing keeps it in step with createFromParcel, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
