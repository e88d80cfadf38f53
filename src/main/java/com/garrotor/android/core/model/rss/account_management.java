/*
 * Rebuilds the account page entry from a parcel by reading a single string into the url field it
 * inherits from RssDesignModel; no other field is read back.
 */
package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.android.core.model.RssDesignModel;

/**
 * The page where readers manage their account.
 */
public class account_management extends RssDesignModel {

    public static final Parcelable.Creator<account_management> CREATOR = new Parcelable.Creator<account_management>() {
        @Override
        public account_management createFromParcel(Parcel in) {
            account_management entry = new account_management();
            // Only this one string is read, so the parcel must carry the url as this entry's
            // value.
            entry.url = in.readString();
            return entry;
        }

        @Override
        public account_management[] newArray(int size) {
            return new account_management[size];
        }
    };
}
