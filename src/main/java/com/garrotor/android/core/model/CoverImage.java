/*
 * Holds the three cover URLs and moves them through a Parcel as three strings, in the order url,
 * thumb, alt.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An issue's cover: the full image, the thumbnail the cards show and the alternative (tablet)
 * image. The downloader stores all three in the issue folder.
 */
public class CoverImage implements Parcelable {

    /**
     * The order must match writeToParcel. Any of the three may be null, since writeString and
     * readString carry null as null.
     */
    public static final Parcelable.Creator<CoverImage> CREATOR = new Parcelable.Creator<CoverImage>() {
        @Override
        public CoverImage createFromParcel(Parcel in) {
            CoverImage cover = new CoverImage();
            cover.url = in.readString();
            cover.thumb = in.readString();
            cover.alt = in.readString();
            return cover;
        }

        @Override
        public CoverImage[] newArray(int size) {
            return new CoverImage[size];
        }
    };

    private String url;
    private String thumb;
    private String alt;

    /**
     * The full image is kept in the url field, and getImageUrl and setImageUrl are its only
     * accessors.
     */
    public String getImageUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.url = imageUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(alt);
    }
}
