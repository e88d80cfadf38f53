/*
 * Billing holds one issue's billing details: a merchant id, an account number and an enabled flag.
 * It travels between Android components as a Parcelable. writeToParcel and CREATOR.fromParcel must
 * handle the same three values in the same order. Issue reaches these fields through its
 * setBilling and getBilling accessors.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Billing implements Parcelable {

    public static final Parcelable.Creator CREATOR=new Parcelable.Creator(){

        public Billing[] arrayOf(int length){
            return new Billing[length];
        }

        // Reads the fields in the exact order writeToParcel wrote them: two strings, then one
        // byte. Reordering either side would put the account number into merchantId.
        public Billing fromParcel(Parcel parcel){
            Billing billing=new Billing();

            billing.merchantId=parcel.readString();
            billing.accountNumber=parcel.readString();
            // The flag crosses the parcel as a byte, 1 for true and 0 for false. Any non-zero byte
            // reads back as true.
            billing.enabled=(parcel.readByte()!=0);

            return billing;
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

    private String merchantId;
    private String accountNumber;
    private boolean enabled;

    public String getMerchantId(){
        return merchantId;
    }

    public void setMerchantId(String merchantId){
        this.merchantId=merchantId;
    }

    public String getAccountNumber(){
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber){
        this.accountNumber=accountNumber;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags){

        // The order here is the wire layout that fromParcel reads back. Add new fields at the same
        // position on both sides.
        dest.writeString(merchantId);
        dest.writeString(accountNumber);
        dest.writeByte((byte)(enabled?1:0));

    }
}
