/*
 * Section models one section of an issue: its id, name, view and layout strings, colour, order,
 * hidden flag, type, tags, stories, advertisements and an extras JSONObject. Gson fills the
 * annotated fields, and Issue carries a list of sections. writeToParcel and CREATOR.fromParcel
 * must agree on field order. Extras travel as JSON text and are parsed again on read. subtitle is
 * never written, so it is null after a parcel round trip.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Section implements Parcelable,Cloneable {

    /**
     * A raw Parcelable.Creator assigned to a typed field. fromParcel and arrayOf do the work
     * behind createFromParcel and newArray.
     */
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator() {

        public Section[] arrayOf(int length) {
            return new Section[length];
        }

        // Reads fifteen scalar values, then the tags, stories and advertisements lists, and
        // finally the extras text. This mirrors writeToParcel exactly.
        public Section fromParcel(Parcel parcel) {
            Section section = new Section();

            section.sectionId = parcel.readString();
            section.sectionName = parcel.readString();
            section.defaultIssueSection = parcel.readString();
            section.landscapeView = parcel.readString();
            section.portraitView = parcel.readString();
            section.titleColor = parcel.readString();
            section.description = parcel.readString();
            section.defaultLandscape = parcel.readString();
            section.defaultPortrait = parcel.readString();
            section.previewSource = parcel.readString();
            section.overlay = parcel.readString();
            section.coverVideo = parcel.readString();
            section.order = parcel.readString();
            section.hidden = (parcel.readByte() != 0);
            section.type = parcel.readString();
            // readStringList and readTypedList fill the lists created by the field initializers,
            // so those initializers must remain.
            parcel.readStringList(section.tags);
            parcel.readTypedList(section.stories, Story.CREATOR);
            parcel.readTypedList(section.advertisements, AdvertiseItem.CREATOR);
            // Extras are read last because writeToParcel writes them last. A parse failure is
            // printed and leaves extras null, and the section is still returned.
            try {
                String extrasText = parcel.readString();
                // An empty string is how writeToParcel encodes a null extras object, so empty or
                // null text becomes null instead of being parsed.
                section.extras = extrasText != null && !extrasText.isEmpty() ? new JSONObject(extrasText) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return section;
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }
    };

    @SerializedName("id")
    private String sectionId;

    @SerializedName("section_name")
    private String sectionName;

    @SerializedName("default_issue_section")
    private String defaultIssueSection;

    @SerializedName("landscape_view")
    private String landscapeView;

    @SerializedName("portrait_view")
    private String portraitView;

    @SerializedName("title_color")
    private String titleColor;

    @SerializedName("description")
    private String description;

    @SerializedName("default_landscape")
    private String defaultLandscape;

    @SerializedName("default_portrait")
    private String defaultPortrait;

    /**
     * previewSource, overlay, hidden, tags, advertisements and extras have no SerializedName, so
     * Gson would match them by field name.
     */
    private String previewSource;

    private String overlay;

    @SerializedName("cover_video")
    private String coverVideo;

    @SerializedName("order")
    private String order;

    private boolean hidden;

    @SerializedName("type")
    private String type;

    /**
     * subtitle has a setter but no getter, and it is left out of the parcel.
     */
    private String subtitle;

    private ArrayList<String> tags = new ArrayList<>();

    @SerializedName("stories")
    private ArrayList<Story> stories = new ArrayList<>();

    private ArrayList<AdvertiseItem> advertisements = new ArrayList<>();

    /**
     * Stored as a JSONObject in memory but parcelled as its toString text.
     */
    private JSONObject extras;

    /**
     * super.clone is Object's shallow copy. The copy shares the same tags, stories, advertisements
     * and extras objects with the original, so changing a list through one changes it for both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName){
        this.sectionName=sectionName;
    }

    public String getDefaultIssueSection() {
        return defaultIssueSection;
    }

    public void setDefaultIssueSection(String defaultIssueSection){
        this.defaultIssueSection=defaultIssueSection;
    }

    public String getLandscapeView(){
        return landscapeView;
    }

    public void setLandscapeView(String landscapeView){
        this.landscapeView=landscapeView;
    }

    public String getPortraitView(){
        return portraitView;
    }

    public void setPortraitView(String portraitView){
        this.portraitView=portraitView;
    }

    public String getTitleColor(){
        return titleColor;
    }

    public void setTitleColor(String titleColor){
        this.titleColor=titleColor;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description=description;
    }

    public String getDefaultLandscape(){
        return defaultLandscape;
    }

    public void setDefaultLandscape(String defaultLandscape){
        this.defaultLandscape=defaultLandscape;
    }

    public String getDefaultPortrait(){
        return defaultPortrait;
    }

    public void setDefaultPortrait(String defaultPortrait){
        this.defaultPortrait=defaultPortrait;
    }

    public String getPreviewSource(){
        return previewSource;
    }

    public void setPreviewSource(String previewSource){
        this.previewSource=previewSource;
    }

    public String getOverlay(){
        return overlay;
    }

    public void setOverlay(String overlay){
        this.overlay=overlay;
    }

    public String getCoverVideo(){
        return coverVideo;
    }

    public void setCoverVideo(String coverVideo){
        this.coverVideo=coverVideo;
    }

    public String getOrder(){
        return order;
    }

    public void setOrder(String order){
        this.order=order;
    }

    public boolean isHidden(){
        return hidden;
    }

    public void setHidden(boolean hidden){
        this.hidden=hidden;
    }

    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type=type;
    }

    public ArrayList<Story> getStories(){
        return stories;
    }

    public void setStories(ArrayList<Story> stories){
        this.stories=stories;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags){

        // Writes in the order fromParcel reads. A field added here must be read at the same
        // position there.
        dest.writeString(sectionId);
        dest.writeString(sectionName);
        dest.writeString(defaultIssueSection);
        dest.writeString(landscapeView);
        dest.writeString(portraitView);
        dest.writeString(titleColor);
        dest.writeString(description);
        dest.writeString(defaultLandscape);
        dest.writeString(defaultPortrait);
        dest.writeString(previewSource);
        dest.writeString(overlay);
        dest.writeString(coverVideo);
        dest.writeString(order);
        dest.writeByte((byte)(hidden?1:0));
        dest.writeString(type);
        // The lists go after the scalar fields and before extras, in the order tags, stories,
        // advertisements.
        dest.writeStringList(tags);
        dest.writeTypedList(stories);
        dest.writeTypedList(advertisements);
        // A null extras is written as an empty string so the read side always gets text. For
        // example, null becomes "" on write and null again on read.
        dest.writeString(this.extras==null?"":this.extras.toString());

    }
}
