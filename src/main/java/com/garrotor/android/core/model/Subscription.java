/*
 * Subscription holds one purchasable subscription: title, description, type, price, price in
 * micros, product id and currency code. Gson fills the fields from JSON. Only title, price and
 * type cross a Parcel, so after a round trip the other four fields are null. fromParcel rebuilds
 * the object through the public setters in the same order writeToParcel used.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subscription implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private String type;
    @SerializedName("price")
    private String price;
    /**
     * The micros amount is kept as a String, as it arrives from JSON, not as a number.
     */
    @SerializedName("price_amount_micros")
    private String priceAmountMicros;
    @SerializedName("productId")
    private String productId;
    @SerializedName("price_currency_code")
    private String priceCurrencyCode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * type has a setter but no getter. It is readable only after being parcelled and restored
     * through fromParcel.
     */
    public void setType(String type){
        this.type=type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only title, price and type. description, productId, priceCurrencyCode and
     * priceAmountMicros are left out and come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(type);
    }

    public static final Parcelable.Creator CREATOR=new Parcelable.Creator(){


        public Subscription[] arrayOf(int length){
            return new Subscription[length];
        }

        // Reads the three strings through the setters in the write order: title, price, type.
        public Subscription fromParcel(Parcel in){
            Subscription subscription=new Subscription();
            subscription.setTitle(in.readString());
            subscription.setPrice(in.readString());
            subscription.setType(in.readString());

            return subscription;
        }

        @Override
        public Object createFromParcel(Parcel in){
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size){
            return arrayOf(size);
        }
    };
}
