/*
 * Holds a client's payment card in fields that Gson fills from JSON keys of the same names. The
 * fixed serialVersionUID keeps instances written with Java serialization readable as long as the
 * fields stay compatible.
 */
package com.dranodor.core.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClientCard implements Serializable {
    private static final long serialVersionUID = -4832425867243921742L;
    @SerializedName("SubTypeName")
    public String SubTypeName;
    @SerializedName("SubTypeDescription")
    public String SubTypeDescription;
    @SerializedName("BrandId")
    public long BrandId;
    @SerializedName("TypeName")
    public String TypeName;
    @SerializedName("Owner")
    public String Owner;
    @SerializedName("Number")
    public String Number;
    @SerializedName("Expiration")
    public String Expiration;

    public ClientCard() {
    }
}
