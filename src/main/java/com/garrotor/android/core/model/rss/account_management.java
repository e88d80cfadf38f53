package com.garrotor.android.core.model.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page where readers manage their account.
 */
public class account_management implements Parcelable {

    public static final Parcelable.Creator<account_management> CREATOR = new Parcelable.Creator<account_management>() {
        @Override
        public account_management createFromParcel(Parcel in) {
            account_management entry = new account_management();
            entry.url = in.readString();
            return entry;
        }

        @Override
        public account_management[] newArray(int size) {
            return new account_management[size];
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
