/*
 * RssInfo groups the links and identifiers for a publication. These are RssDesignModel entries for
 * the feed, design pack, privacy policy and terms of service, plus account-management, voucher,
 * publication and publisher objects and two plain string ids. Gson fills the fields from the
 * snake_case JSON keys, and the class exposes read-only getters. Parcelling writes ten nested
 * parcelables and then two strings. CREATOR reads them back in that same order.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.android.core.model.rss.PublicationId;
import com.garrotor.android.core.model.rss.PublicationName;
import com.garrotor.android.core.model.rss.PublisherId;
import com.garrotor.android.core.model.rss.PublisherName;
import com.garrotor.android.core.model.rss.account_management;
import com.garrotor.android.core.model.rss.voucher_redemption;
import com.google.gson.annotations.SerializedName;

public class RssInfo implements Parcelable {

    /**
     * Four fields share the RssDesignModel type and differ only in which JSON key fills them.
     */
    @SerializedName("rss_url")
    private RssDesignModel rssUrl;

    @SerializedName("design_pack")
    private RssDesignModel designPack;

    @SerializedName("privacy_policy")
    private RssDesignModel privacyPolicy;

    @SerializedName("terms_of_service")
    private RssDesignModel termsOfService;

    /**
     * These fields use types from the rss subpackage. Gson maps them from the JSON keys named in
     * their SerializedName annotations.
     */
    @SerializedName("account_management")
    private account_management accountManagement;

    @SerializedName("voucher_redemption")
    private voucher_redemption voucherRedemption;

    @SerializedName("publication_id")
    private PublicationId publicationId;

    @SerializedName("publisher_id")
    private PublisherId publisherId;

    @SerializedName("publisher_name")
    private PublisherName publisherName;

    @SerializedName("publication_name")
    private PublicationName publicationName;

    /**
     * The two ids are plain strings, not wrapper objects. They are parcelled with writeString at
     * the end.
     */
    @SerializedName("zenith_publication_id")
    private String zenithPublicationId;

    @SerializedName("zenith_publisher_id")
    private String zenithPublisherId;

    /**
     * The class has getters but no setters, so values come only from Gson or from fromParcel.
     */
    public RssDesignModel getRssUrl() {
        return rssUrl;
    }

    public RssDesignModel getDesignPack() {
        return designPack;
    }

    public RssDesignModel getPrivacyPolicy() {
        return privacyPolicy;
    }

    public RssDesignModel getTermsOfService() {
        return termsOfService;
    }

    public account_management getAccountManagement() {
        return accountManagement;
    }

    public voucher_redemption getVoucherRedemption() {
        return voucherRedemption;
    }

    public PublicationId getPublicationId() {
        return publicationId;
    }

    public PublisherId getPublisherId() {
        return publisherId;
    }

    public PublisherName getPublisherName() {
        return publisherName;
    }

    public PublicationName getPublicationName() {
        return publicationName;
    }

    public String getZenithPublicationId() {
        return zenithPublicationId;
    }

    public String getZenithPublisherId() {
        return zenithPublisherId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes through the getters in a fixed order. Voucher redemption comes before account
     * management and publication name before publisher id, and fromParcel must keep that sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getRssUrl(), flags);
        dest.writeParcelable(getDesignPack(), flags);
        dest.writeParcelable(getPrivacyPolicy(), flags);
        dest.writeParcelable(getTermsOfService(), flags);
        dest.writeParcelable(getVoucherRedemption(), flags);
        dest.writeParcelable(getAccountManagement(), flags);
        dest.writeParcelable(getPublicationId(), flags);
        dest.writeParcelable(getPublicationName(), flags);
        dest.writeParcelable(getPublisherId(), flags);
        dest.writeParcelable(getPublisherName(), flags);
        dest.writeString(getZenithPublicationId());
        dest.writeString(getZenithPublisherId());
    }

    /**
     * A raw creator like the other models. fromParcel builds an empty RssInfo and assigns each
     * field directly.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        public RssInfo[] arrayOf(int length){
            return new RssInfo[length];
        }
        public RssInfo fromParcel(Parcel in){
            RssInfo rss=new RssInfo();
            // Each nested value is read with RssDesignModel's class loader. writeParcelable
            // records the concrete class name, and readParcelable resolves that name through the
            // loader it is given.
            rss.rssUrl = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.designPack = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.privacyPolicy = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.termsOfService = in.readParcelable(RssDesignModel.class.getClassLoader());
            // Reads voucher redemption before account management, matching the write order, which
            // differs from the field declaration order.
            rss.voucherRedemption = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.accountManagement = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.publicationId = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.publicationName = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.publisherId = in.readParcelable(RssDesignModel.class.getClassLoader());
            rss.publisherName = in.readParcelable(RssDesignModel.class.getClassLoader());
            // The two string ids are read last, just as writeToParcel wrote them last.
            rss.zenithPublicationId = in.readString();
            rss.zenithPublisherId = in.readString();
            return rss;
        }
        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }
        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }
    };
}
