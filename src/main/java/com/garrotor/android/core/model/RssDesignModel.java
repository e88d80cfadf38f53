package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the publication settings (RSS URL, design pack, privacy policy, terms of service).
 * The app reads the RSS entry's url (the drawer's latest news).
 */
public class RssDesignModel implements Parcelable {

    public static final Parcelable.Creator<RssDesignModel> CREATOR = new Parcelable.Creator<RssDesignModel>() {
        @Override
        public RssDesignModel createFromParcel(Parcel in) {
            RssDesignModel entry = new RssDesignModel();
            entry.url = in.readString();
            return entry;
        }

        @Override
        public RssDesignModel[] newArray(int size) {
            return new RssDesignModel[size];
        }
    };

    /**
     * The only state, so the Parcel carries just this one string.
     */
    protected String url;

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
