package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A design (layout set) for the story pages. For an issue, thumb is the URL of the design's ZIP
 * and name the folder it is unpacked into; design id "1" means the legacy story pages, any other
 * id Reader 4. packUrl is the ZIP of a design installed as the reader's own.
 */
public class DesignPack implements Parcelable {

    public static final Parcelable.Creator<DesignPack> CREATOR = new Parcelable.Creator<DesignPack>() {
        @Override
        public DesignPack createFromParcel(Parcel in) {
            // The same five strings in the same order as writeToParcel: id, name, thumb, preview,
            // packUrl.
            DesignPack pack = new DesignPack();
            pack.id = in.readString();
            pack.name = in.readString();
            pack.thumb = in.readString();
            pack.preview = in.readString();
            pack.packUrl = in.readString();
            return pack;
        }

        @Override
        public DesignPack[] newArray(int size) {
            return new DesignPack[size];
        }
    };

    private String id;
    private String name;
    private String thumb;
    private String preview;
    /**
     * packUrl has no setter; within this class only the Parcel creator assigns it.
     */
    private String packUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * For an issue, the folder the design ZIP is unpacked into.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For an issue, the URL of the design ZIP, not an image.
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPackUrl() {
        return packUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeString(preview);
        dest.writeString(packUrl);
    }
}
