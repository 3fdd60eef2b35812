/*
 * User profile record mapped to JSON: name, contact details, avatar and language, a Facebook
 * token, and bank payment settings as an int type plus two config strings.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileV2 implements Serializable
{
    @SerializedName("Name")
    public String Name;

    @SerializedName("Surname")
    public String Surname;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Phone")
    public String Phone;

    @SerializedName("Avatar")
    public String Avatar;

    @SerializedName("Language")
    public String Language;

    @SerializedName("FacebookToken")
    public String FacebookToken;

    /**
     * A plain int code, so this class does not restrict which values it may hold.
     */
    @SerializedName("BankPaymentType")
    public int BankPaymentType;

    @SerializedName("BankPaymentConfig")
    public String BankPaymentConfig;

    @SerializedName("AlfaBankConfig")
    public String AlfaBankConfig;
}
