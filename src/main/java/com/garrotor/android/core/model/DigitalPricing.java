package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The price type: "always_free", "sponsored" and "promotional" issues download without a
 * purchase; any other value needs a purchase or an entitlement.
 */
public class DigitalPricing implements Parcelable {

    public static final Parcelable.Creator<DigitalPricing> CREATOR = new Parcelable.Creator<DigitalPricing>() {
        @Override
        public DigitalPricing createFromParcel(Parcel in) {
            DigitalPricing pricing = new DigitalPricing();
            pricing.price = in.readString();
            return pricing;
        }

        @Override
        public DigitalPricing[] newArray(int size) {
            return new DigitalPricing[size];
        }
    };

    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
    }
}
