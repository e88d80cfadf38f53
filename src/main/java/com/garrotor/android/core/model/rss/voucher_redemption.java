/*
 * Parcel creator for the voucher page entry: one string is read into the inherited url, and no
 * other inherited field is taken from the parcel.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.android.core.model.RssDesignModel;

/**
 * The page where readers redeem a voucher.
 */
public class voucher_redemption extends RssDesignModel {

    public static final Parcelable.Creator<voucher_redemption> CREATOR = new Parcelable.Creator<voucher_redemption>() {
        @Override
        public voucher_redemption createFromParcel(Parcel in) {
            voucher_redemption entry = new voucher_redemption();
            // Reading order must follow writing order; here the url is the first and only value
            // read.
            entry.url = in.readString();
            return entry;
        }

        @Override
        public voucher_redemption[] newArray(int size) {
            return new voucher_redemption[size];
        }
    };
}
