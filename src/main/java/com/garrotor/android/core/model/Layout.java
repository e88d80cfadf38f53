package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A story's layout block in the stored story JSON. The downloader gives every story one, so the
 * reader page always finds the key; the design's own layout files decide the look.
 */
public class Layout implements Parcelable {

    public static final Parcelable.Creator<Layout> CREATOR = new Parcelable.Creator<Layout>() {
        @Override
        public Layout createFromParcel(Parcel in) {
            // Has no fields, but writeParcelable still records it. Story therefore gets a non-null
            // Layout back whenever one was written.
            return new Layout();
        }

        @Override
        public Layout[] newArray(int size) {
            return new Layout[size];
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
