/*
 * Describes one text-reader page and carries it to its page fragment through a Parcel. Nothing
 * here checks which fields a given page type fills, so any field may be null or zero. The Parcel
 * order is the type name, four strings, four ints, the story index, the ad, then cover image and
 * orientation, and the private constructor reads them back in that order.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the text reader: the cover, a story, an ad or the thanks page, with the settings
 * its page is shown with. The page fragments receive it as the "storyDataDisplay" argument.
 */
public class StoryDataDisplay implements Parcelable {

    /**
     * Sent through the Parcel by name() and read back with valueOf. The constant names, not their
     * ordinals, are what must stay stable.
     */
    public enum PageType {
        COVER, STORY_VIEW, ADS, THANKS_PAGE
    }

    public static final Parcelable.Creator<StoryDataDisplay> CREATOR = new Parcelable.Creator<StoryDataDisplay>() {
        @Override
        public StoryDataDisplay createFromParcel(Parcel in) {
            return new StoryDataDisplay(in);
        }

        @Override
        public StoryDataDisplay[] newArray(int size) {
            return new StoryDataDisplay[size];
        }
    };

    /**
     * May be null; the Parcel code writes and reads a null type explicitly.
     */
    private PageType pageType;
    private String storyId;
    /** The id of the story's section; the story pages load the section's file by it. */
    private String tocId;
    private String issueId;
    private String title;
    /** 0 day, 1 night. */
    private int lightDarkMode;
    private int fontSize;
    private int pageIndex;
    private int order;
    /** The story's index in its section, as text. */
    private String storyIndex;
    private AdItem adItem;
    private String coverImage;
    private String orientation;

    public StoryDataDisplay() {
    }

    private StoryDataDisplay(Parcel in) {
        String type = in.readString();
        // A null name stands for no page type and is checked first, because valueOf throws on
        // null. A name that matches no constant still throws IllegalArgumentException.
        pageType = type == null ? null : PageType.valueOf(type);
        storyId = in.readString();
        tocId = in.readString();
        issueId = in.readString();
        title = in.readString();
        lightDarkMode = in.readInt();
        fontSize = in.readInt();
        pageIndex = in.readInt();
        order = in.readInt();
        storyIndex = in.readString();
        // Uses AdItem's class loader so that its CREATOR can be found. writeParcelable and
        // readParcelable carry a null ad as null, which is the case for every page that is not an
        // ad.
        adItem = in.readParcelable(AdItem.class.getClassLoader());
        coverImage = in.readString();
        orientation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the null check in the reading constructor, so a page without a type survives the
        // round trip.
        dest.writeString(pageType == null ? null : pageType.name());
        dest.writeString(storyId);
        dest.writeString(tocId);
        dest.writeString(issueId);
        dest.writeString(title);
        dest.writeInt(lightDarkMode);
        dest.writeInt(fontSize);
        dest.writeInt(pageIndex);
        dest.writeInt(order);
        dest.writeString(storyIndex);
        dest.writeParcelable(adItem, flags);
        dest.writeString(coverImage);
        dest.writeString(orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getTocId() {
        return tocId;
    }

    public void setTocId(String tocId) {
        this.tocId = tocId;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLightDarkMode() {
        return lightDarkMode;
    }

    public void setLightDarkMode(int lightDarkMode) {
        this.lightDarkMode = lightDarkMode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getStoryIndex() {
        return storyIndex;
    }

    public void setStoryIndex(String storyIndex) {
        this.storyIndex = storyIndex;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    // The builder sets these; no page reads them, so they are not kept.
    public void setStoryKey(String storyKey) {
    }

    /**
     * Drops its argument; nothing in this class stores a page count.
     */
    public void setPageCount(int pageCount) {
    }

    /**
     * Drops its argument; the page holds no tablet flag.
     */
    public void setTablet(boolean tablet) {
    }

    @Override
    public String toString() {
        // Meant for logs. For example, STORY_VIEW with issue "42", story "7" and title "Intro"
        // gives "STORY_VIEW 42/7 Intro", and a null field prints as null.
        return pageType + " " + issueId + "/" + storyId + " " + title;
    }
}
