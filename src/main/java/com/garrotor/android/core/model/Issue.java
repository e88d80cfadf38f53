/*
 * Issue describes one issue: its ids, dates and flags, cover image, design packs, billing, digital
 * price, sections, PDF pages and ad items. Gson fills it from JSON using the SerializedName keys.
 * It passes between Android components through writeToParcel and CREATOR, which must stay
 * field-for-field in step. Flat getters and setters wrap the nested CoverImage, DesignPack,
 * Billing and DigitalPricing objects. Each setter creates its nested object on first use. Each
 * getter returns null, or false for the billing flag, when that object is absent. Equality and
 * hashing depend on issueId alone.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Issue implements Parcelable {

    /**
     * The creator is a raw Parcelable.Creator assigned to a typed field. createFromParcel and
     * newArray therefore return Object, and the real work is done in fromParcel and arrayOf.
     */
    public static final Parcelable.Creator<Issue> CREATOR=new Parcelable.Creator(){

        public Issue[] arrayOf(int length){
            return new Issue[length];
        }

        // Reads back every value in writeToParcel's order: scalar strings and flags, then nested
        // parcelables, then the typed lists. A mismatch in type or position shifts every later
        // read.
        public Issue fromParcel(Parcel parcel){
            Issue issue=new Issue();

            issue.issueId=parcel.readString();
            issue.issueName=parcel.readString();
            issue.coverDate=parcel.readLong();
            issue.publishedDate=parcel.readLong();
            issue.published=(parcel.readByte()!=0);
            issue.detail=parcel.readString();
            issue.channel=parcel.readString();
            issue.special=(parcel.readByte()!=0);
            issue.defaultIssue=parcel.readString();

            // Nested objects are read with their own class's loader. A null written by
            // writeParcelable reads back as null, so absent cover, design pack, billing or pricing
            // objects stay absent.
            issue.coverImage=parcel.readParcelable(CoverImage.class.getClassLoader());
            issue.coverVideo=parcel.readString();
            issue.designPack=parcel.readParcelable(DesignPack.class.getClassLoader());
            // readTypedList fills the list the field initializer has already created. Each list
            // must be non-null when fromParcel runs.
            parcel.readTypedList(issue.designs,DesignPack.CREATOR);
            parcel.readTypedList(issue.designPacks,DesignPack.CREATOR);
            issue.billing=parcel.readParcelable(Billing.class.getClassLoader());
            issue.digitalPricing=parcel.readParcelable(DigitalPricing.class.getClassLoader());
            issue.hasPreviews=(parcel.readByte()!=0);
            issue.subscriptionExcluded=(parcel.readByte()!=0);

            issue.previewName=parcel.readString();

            // The full-size and mobile page lists are parcelled separately. Both are kept, so
            // getPdfPages can still fall back after a round trip.
            parcel.readTypedList(issue.pdfPages,PDFPage.CREATOR);
            parcel.readTypedList(issue.mobilePdfPages,PDFPage.CREATOR);
            parcel.readTypedList(issue.sections,Section.CREATOR);
            parcel.readTypedList(issue.adItems,AdItem.CREATOR);
            return issue;
        }

        @Override
        public Object createFromParcel(Parcel parcel){
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(int size){
            return arrayOf(size);
        }
    };

    @SerializedName("id")
    private String issueId;

    @SerializedName("issue_name")
    private String issueName;

    @SerializedName("cover_date")
    private long coverDate;

    @SerializedName("published_date")
    private long publishedDate;

    @SerializedName("published")
    private boolean published;

    @SerializedName("detail")
    private String detail;

    @SerializedName("channel")
    private String channel;

    @SerializedName("is_special")
    private boolean special;

    @SerializedName("default_issue")
    private String defaultIssue;

    @SerializedName("cover_image")
    private CoverImage coverImage;

    @SerializedName("cover_video")
    private String coverVideo;

    @SerializedName("design_pack")
    private DesignPack designPack;

    /**
     * Second choice for the primary design getters, used only when designPacks is null or empty.
     */
    @SerializedName("designs")
    private ArrayList<DesignPack> designs=new ArrayList<>();

    @SerializedName("design_packs")
    private ArrayList<DesignPack> designPacks=new ArrayList<>();

    @SerializedName("billing")
    private Billing billing;

    @SerializedName("digital_pricing")
    private DigitalPricing digitalPricing;

    @SerializedName("sections")
    private ArrayList<Section> sections=new ArrayList<>();

    @SerializedName("pdf_pages")
    private ArrayList<PDFPage> pdfPages=new ArrayList<>();

    @SerializedName("mobile_pdf_pages")
    private ArrayList<PDFPage> mobilePdfPages=new ArrayList<>();

    @SerializedName("has_previews")
    private boolean hasPreviews;

    @SerializedName("subscription_excluded")
    private boolean subscriptionExcluded;

    /**
     * This field and previewName have no SerializedName. Gson would match them by their field
     * names, and the parcel carries them too.
     */
    private ArrayList<AdItem> adItems=new ArrayList<>();

    private String previewName;

    public ArrayList<AdItem> getAdItems(){
        return adItems;
    }

    public void setAdItems(ArrayList<AdItem> adItems){
        this.adItems=adItems;
    }

    /**
     * Returns null when no cover image has been parsed or set, without creating one.
     */
    public String getCoverImageUrl(){
        return coverImage==null?null:coverImage.getImageUrl();
    }

    /**
     * Creates an empty CoverImage on first use. Setting only the URL leaves the thumb and alt
     * unset until their own setters run.
     */
    public void setCoverImageUrl(String coverImageUrl){
        if(coverImage==null){
            coverImage=new CoverImage();
        }
        coverImage.setImageUrl(coverImageUrl);
    }

    /**
     * Prefers the first entry of designPacks, then of designs, then the single designPack, as the
     * name and thumb getters do. Returns null when all three are null or empty.
     */
    public String getPrimaryDesignId(){
        if(designPacks!=null&&designPacks.size()>0){
            return designPacks.get(0).getId();
        }else
        if(designs!=null&&designs.size()>0){
            return designs.get(0).getId();
        }else{
            return designPack==null?null:designPack.getId();
        }
    }

    /**
     * Returns an empty string rather than null when there is no design pack, unlike
     * getPrimaryDesignId.
     */
    public String getDesignPackId(){
        return designPack==null?"":designPack.getId();
    }

    /**
     * These setters write only the single designPack. The getPrimaryDesign getters read it only
     * when both designPacks and designs are null or empty, so a value set here can be hidden by a
     * list entry.
     */
    public void setDesignPackId(String designPackId){
        if(designPack==null){
            designPack=new DesignPack();
        }
        designPack.setId(designPackId);
    }

    public String getCoverThumb(){
        return coverImage==null?null:coverImage.getThumb();
    }

    public void setCoverThumb(String coverThumb){
        if(coverImage==null){
            coverImage=new CoverImage();
        }
        coverImage.setThumb(coverThumb);
    }

    public String getCoverAlt(){
        return coverImage==null?null:coverImage.getAlt();
    }

    public void setCoverAlt(String coverAlt){
        if(coverImage==null){
            coverImage=new CoverImage();
        }
        coverImage.setAlt(coverAlt);
    }

    public void setDesignPackName(String designPackName){
        if(designPack==null){
            designPack=new DesignPack();
        }
        designPack.setName(designPackName);
    }

    /**
     * Checks designPacks before designs, as getPrimaryDesignId does.
     */
    public String getPrimaryDesignName(){
        if(designPacks!=null&&designPacks.size()>0){
            return designPacks.get(0).getName();
        }else
        if(designs!=null&&designs.size()>0){
            return designs.get(0).getName();
        }else{
            return designPack==null?null:designPack.getName();
        }
    }

    public void setDesignPackThumb(String designPackThumb){
        if(designPack==null){
            designPack=new DesignPack();
        }
        designPack.setThumb(designPackThumb);
    }

    /**
     * Example: with designPacks empty and designs holding entries A and B, this returns A's thumb,
     * and designPack is never consulted.
     */
    public String getPrimaryDesignThumb(){
        if(designPacks!=null&&designPacks.size()>0){
            return designPacks.get(0).getThumb();
        }else{
        if(designs!=null&&designs.size()>0){
            return designs.get(0).getThumb();
        }else{
            return designPack==null?null:designPack.getThumb();
        }}
    }

    public void setDesignPackPreview(String designPackPreview){
        if(designPack==null){
            designPack=new DesignPack();
        }
        designPack.setPreview(designPackPreview);
    }

    /**
     * Same three-step fallback as the other primary design getters. The preview comes from the
     * first design pack, else the first design, else designPack.
     */
    public String getPrimaryDesignPreview(){
        if(designPacks!=null&&designPacks.size()>0){
            return designPacks.get(0).getPreview();
        }else{
        if(designs!=null&&designs.size()>0){
            return designs.get(0).getPreview();
        }else{
            return designPack==null?null:designPack.getPreview();
        }}
    }

    /**
     * The billing account is stored in Billing's merchantId field.
     */
    public void setBillingAccount(String billingAccount){
        if(billing==null){
            billing=new Billing();
        }
        billing.setMerchantId(billingAccount);
    }

    public String getBillingAccount(){
        return billing==null?null:billing.getMerchantId();
    }

    /**
     * The billing reference is stored in Billing's accountNumber field.
     */
    public void setBillingReference(String billingReference){
        if(billing==null){
            billing=new Billing();
        }
        billing.setAccountNumber(billingReference);
    }

    public String getBillingReference(){
        return billing==null?null:billing.getAccountNumber();
    }

    /**
     * Reports false when no Billing object exists, and does not create one.
     */
    public boolean isBillingEnabled(){
        return billing==null?false:billing.isEnabled();
    }

    public void setBillingEnabled(boolean billingEnabled){
        if(billing==null){
            billing=new Billing();
        }
        billing.setEnabled(billingEnabled);
    }

    /**
     * Returns null when no DigitalPricing has been parsed or set.
     */
    public String getDigitalPrice(){
        return digitalPricing==null?null:digitalPricing.getPrice();
    }

    public void setDigitalPrice(String digitalPrice){
        if(digitalPricing==null){
            digitalPricing=new DigitalPricing();
        }
        digitalPricing.setPrice(digitalPrice);
    }

    public ArrayList<Section> getSections(){
        return sections;
    }

    public void setSections(ArrayList<Section> sections){
        this.sections=sections;
    }

    public ArrayList<PDFPage> getPdfPages(){
        // Falls back to mobilePdfPages when pdfPages is null or empty. For example, after
        // setPdfPages with an empty list this returns the mobile list, so a caller may receive a
        // list it did not set.
        return pdfPages!=null&&pdfPages.size()>0?pdfPages:mobilePdfPages;
    }

    public void setPdfPages(ArrayList<PDFPage> pdfPages){
        this.pdfPages=pdfPages;
    }

    public boolean isHasPreviews(){
        return hasPreviews;
    }

    public void setHasPreviews(boolean hasPreviews){
        this.hasPreviews=hasPreviews;
    }

    public boolean isSubscriptionExcluded(){
        return subscriptionExcluded;
    }

    /**
     * The identifier is issueId, the JSON "id" field. It is also the key for equals and hashCode.
     */
    public String getIdentifier(){
        return issueId;
    }

    public void setIdentifier(String identifier){
        this.issueId=identifier;
    }

    public String getIssueName(){
        return issueName;
    }

    public void setIssueName(String issueName){
        this.issueName=issueName;
    }

    public long getCoverDate(){
        return coverDate;
    }

    public void setCoverDate(long coverDate){
        this.coverDate=coverDate;
    }

    public long getPublishedDate(){
        return publishedDate;
    }

    public void setPublishedDate(long publishedDate){
        this.publishedDate=publishedDate;
    }

    public boolean isPublished(){
        return published;
    }

    public void setPublished(boolean published){
        this.published=published;
    }

    public String getDetail(){
        return detail;
    }

    public void setDetail(String detail){
        this.detail=detail;
    }

    public String getChannel(){
        return channel;
    }

    public void setChannel(String channel){
        this.channel=channel;
    }

    public boolean isSpecial(){
        return special;
    }

    public void setSpecial(boolean special){
        this.special=special;
    }

    public String getDefaultIssue(){
        return defaultIssue;
    }

    public void setDefaultIssue(String defaultIssue){
        this.defaultIssue=defaultIssue;
    }

    public String getCoverVideo(){
        return coverVideo;
    }

    public void setCoverVideo(String coverVideo){
        this.coverVideo=coverVideo;
    }

    public String getPreviewName(){
        return previewName;
    }

    public void setPreviewName(String previewName){
        this.previewName=previewName;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags){

        // Defines the parcel layout that fromParcel mirrors. Add new fields in the same position
        // on both sides.
        dest.writeString(issueId);
        dest.writeString(issueName);
        dest.writeLong(coverDate);
        dest.writeLong(publishedDate);
        dest.writeByte((byte)(published?1:0));
        dest.writeString(detail);
        dest.writeString(channel);
        dest.writeByte((byte)(special?1:0));
        dest.writeString(defaultIssue);

        // writeParcelable accepts null and writes a marker, so nested objects that were never set
        // still round-trip as null.
        dest.writeParcelable(coverImage,flags);
        dest.writeString(coverVideo);
        dest.writeParcelable(designPack,flags);

        // The lists are written without their element class, so fromParcel must name the matching
        // CREATOR for each one.
        dest.writeTypedList(designs);
        dest.writeTypedList(designPacks);

        dest.writeParcelable(billing,flags);
        dest.writeParcelable(digitalPricing,flags);
        dest.writeByte((byte)(hasPreviews?1:0));
        dest.writeByte((byte)(subscriptionExcluded?1:0));
        dest.writeString(previewName);

        // Both page lists are written in their stored form, not through getPdfPages, so the
        // fallback choice is made again after reading.
        dest.writeTypedList(pdfPages);
        dest.writeTypedList(mobilePdfPages);
        dest.writeTypedList(sections);
        dest.writeTypedList(adItems);

    }

    /**
     * Equality compares issueId alone. Two issues with the same id but different content are
     * equal, and hash alike.
     */
    @Override
    public boolean equals(Object issue){
        return issue instanceof Issue&&(issueId==null?((Issue)issue).issueId==null:issueId.equals(((Issue)issue).issueId));
    }

    @Override
    public int hashCode(){
        // Hashes issueId alone, with 0 for null, matching equals. Issues can serve as map keys as
        // long as issueId does not change while they are stored.
        return issueId==null?0:issueId.hashCode();
    }
}
