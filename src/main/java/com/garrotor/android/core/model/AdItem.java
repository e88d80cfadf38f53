package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.android.core.files.ResourceStorage;

/**
 * An advertisement of an issue. Text-mode ads sit before or after a story (placement "before" or
 * "after", ordered by position, 0 last); PDF-mode ads belong to a printed page number. Only
 * "inhouse" ads have their image downloaded into the ads folder.
 */
public class AdItem implements Parcelable {

    public static final Parcelable.Creator<AdItem> CREATOR = new Parcelable.Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel in) {
            AdItem ad = new AdItem();
            ad.name = in.readString();
            ad.type = in.readString();
            ad.clickUrl = in.readString();
            ad.storyId = in.readString();
            ad.placement = in.readString();
            ad.position = in.readInt();
            ad.pageNumber = in.readString();
            if (in.readByte() != 0) {
                ad.image = new AdImage();
                ad.image.id = in.readString();
                ad.image.url = in.readString();
            }
            return ad;
        }

        @Override
        public AdItem[] newArray(int size) {
            return new AdItem[size];
        }
    };

    /** The ad's image (its media). */
    public static class AdImage {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return ResourceStorage.getFileName(url);
        }
    }

    private String name;
    private String type;
    private String clickUrl;
    private String storyId;
    private String placement;
    private int position;
    private String pageNumber;
    private AdImage image;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getPlacement() {
        return placement;
    }

    public int getPosition() {
        return position;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public AdImage getImage() {
        return image;
    }

    public AdImage getMedia() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(clickUrl);
        dest.writeString(storyId);
        dest.writeString(placement);
        dest.writeInt(position);
        dest.writeString(pageNumber);
        dest.writeByte((byte) (image != null ? 1 : 0));
        if (image != null) {
            dest.writeString(image.id);
            dest.writeString(image.url);
        }
    }
}
