package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page where readers redeem a voucher.
 */
public class voucher_redemption implements Parcelable {

    public static final Parcelable.Creator<voucher_redemption> CREATOR = new Parcelable.Creator<voucher_redemption>() {
        @Override
        public voucher_redemption createFromParcel(Parcel in) {
            voucher_redemption entry = new voucher_redemption();
            entry.url = in.readString();
            return entry;
        }

        @Override
        public voucher_redemption[] newArray(int size) {
            return new voucher_redemption[size];
        }
    };

    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
