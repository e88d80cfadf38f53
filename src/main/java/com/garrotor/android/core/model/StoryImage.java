/*
 * Describes one story image and extends AMFile, so the download's remote URL and local path travel
 * with it. The Parcel carries AMFile's two strings first, then seven image strings and the public
 * flag. Story reads whole lists of these back through CREATOR.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a story. The downloader stores it in the story's folder under the last segment of
 * imageUrl; width and height are numeric strings.
 */
public class StoryImage extends AMFile {

    public static final Parcelable.Creator<StoryImage> CREATOR = new Parcelable.Creator<StoryImage>() {
        @Override
        public StoryImage createFromParcel(Parcel in) {
            return new StoryImage(in);
        }

        @Override
        public StoryImage[] newArray(int size) {
            return new StoryImage[size];
        }
    };

    private String id;
    private String storyId;
    /**
     * Kept apart from AMFile's remote URL. Nothing in this class links the two, so setting one
     * leaves the other unchanged.
     */
    private String imageUrl;
    /** HTML. */
    private String caption;
    private String creator;
    /**
     * Width and height are stored as text. Parsing "640" gives 640, and null or non-numeric text
     * is left to the caller.
     */
    private String width;
    private String height;
    private boolean isPublic;

    public StoryImage() {
    }

    /**
     * super(in) runs first because the parent's fields lead the Parcel. The rest follow
     * writeToParcel's order exactly.
     */
    private StoryImage(Parcel in) {
        super(in);
        id = in.readString();
        storyId = in.readString();
        imageUrl = in.readString();
        caption = in.readString();
        creator = in.readString();
        width = in.readString();
        height = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 0 or 1.
        isPublic = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(storyId);
        dest.writeString(imageUrl);
        dest.writeString(caption);
        dest.writeString(creator);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeByte((byte) (isPublic ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getCreator() {
        return creator;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public boolean isPublic() {
        return isPublic;
    }
}
