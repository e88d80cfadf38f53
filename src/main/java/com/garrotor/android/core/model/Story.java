package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A story of an issue section. The one id serves as story id, unique id, numeric id and folder
 * name; the folio (a comma list of printed pages) serves all folio getters; the access type (0 =
 * part of the preview) is also the preview mode; the lead image is the story's image. images,
 * secondaryImages and extraImages are the header, body and gallery images, all downloaded into the
 * story's folder. The Parcel carries every field, since the downloader writes the stored story
 * JSON from a Parcel copy.
 */
public class Story implements Parcelable {

    public static final Parcelable.Creator<Story> CREATOR = new Parcelable.Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    private String id;
    private String issueId;
    private String title;
    private String folio;
    private int accessType;
    /** An integer as text; orders the story pages. */
    private String pageOrder;
    private String leadImage;
    /** HTML. */
    private String body;
    /**
     * Start empty, so the Parcel constructor can fill them, and a story without images has empty
     * lists.
     */
    private ArrayList<StoryImage> images = new ArrayList<>();
    private ArrayList<StoryImage> secondaryImages = new ArrayList<>();
    private ArrayList<StoryImage> extraImages = new ArrayList<>();
    private Layout layout;

    public Story() {
    }

    /**
     * Reads every field in writeToParcel's order. The downloader writes the stored story JSON from
     * a Parcel copy, so a new field must go on both sides or it is lost from that JSON.
     */
    private Story(Parcel in) {
        id = in.readString();
        issueId = in.readString();
        title = in.readString();
        folio = in.readString();
        accessType = in.readInt();
        pageOrder = in.readString();
        leadImage = in.readString();
        body = in.readString();
        // readTypedList fills the existing lists. The field initialisers create them before the
        // constructor body runs.
        in.readTypedList(images, StoryImage.CREATOR);
        in.readTypedList(secondaryImages, StoryImage.CREATOR);
        in.readTypedList(extraImages, StoryImage.CREATOR);
        // Uses Layout's class loader so its CREATOR is found. A null layout comes back null.
        layout = in.readParcelable(Layout.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(issueId);
        dest.writeString(title);
        dest.writeString(folio);
        dest.writeInt(accessType);
        dest.writeString(pageOrder);
        dest.writeString(leadImage);
        dest.writeString(body);
        dest.writeTypedList(images);
        dest.writeTypedList(secondaryImages);
        dest.writeTypedList(extraImages);
        dest.writeParcelable(layout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getStoryId, getUniqueId and getNumericId all return the same id text, unchanged.
     */
    public String getStoryId() {
        return id;
    }

    public String getUniqueId() {
        return id;
    }

    public String getNumericId() {
        return id;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getTitle() {
        return title;
    }

    public String getFolioNumber() {
        return folio;
    }

    public String getFolios() {
        return folio;
    }

    /** The first folio of the list, as the table of contents sorts by it. */
    public String getFirstFolio() {
        // "12,13" gives "12", and a folio with no comma comes back whole. A null folio throws
        // NullPointerException.
        return folio.split(",")[0];
    }

    public int getAccessType() {
        return accessType;
    }

    /**
     * Same value as getAccessType; 0 means the story belongs to the preview.
     */
    public int getPreviewMode() {
        return accessType;
    }

    public String getPageOrder() {
        return pageOrder;
    }

    /**
     * getLeadImageUrl, getImageUrl and getImage all return the same lead image URL.
     */
    public String getLeadImageUrl() {
        return leadImage;
    }

    public String getImageUrl() {
        return leadImage;
    }

    public String getImage() {
        return leadImage;
    }

    public String getBody() {
        return body;
    }

    public String getHtml() {
        return body;
    }

    public ArrayList<StoryImage> getImages() {
        return images;
    }

    /**
     * Header images are the images list itself. Changes made through either getter show in both.
     */
    public ArrayList<StoryImage> getHeaderImages() {
        return images;
    }

    public ArrayList<StoryImage> getSecondaryImages() {
        return secondaryImages;
    }

    /**
     * The same list as getSecondaryImages.
     */
    public ArrayList<StoryImage> getBodyImages() {
        return secondaryImages;
    }

    public ArrayList<StoryImage> getExtraImages() {
        return extraImages;
    }

    /**
     * The same list as getExtraImages.
     */
    public ArrayList<StoryImage> getGalleryImages() {
        return extraImages;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }
}
