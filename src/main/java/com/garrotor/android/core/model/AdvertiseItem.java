package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a section's advertisements list. The app reads nothing from it; the ads it shows
 * come from the ad list.
 */
public class AdvertiseItem implements Parcelable {

    public static final Parcelable.Creator<AdvertiseItem> CREATOR = new Parcelable.Creator<AdvertiseItem>() {
        @Override
        public AdvertiseItem createFromParcel(Parcel in) {
            return new AdvertiseItem();
        }

        @Override
        public AdvertiseItem[] newArray(int size) {
            return new AdvertiseItem[size];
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
