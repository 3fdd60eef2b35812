/*
 * Trip summary keyed by HistoryOrderId, with From and To text, a payment type, a price in the
 * named currency, a shared flag and a brand id.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EndOfTrip implements Serializable
{
    @SerializedName("HistoryOrderId")
    public long HistoryOrderId;

    @SerializedName("From")
    public String From;

    @SerializedName("To")
    public String To;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("Currency")
    public String Currency;

    @SerializedName("Price")
    public double Price;

    @SerializedName("IsShared")
    public boolean IsShared;

    @SerializedName("BrandId")
    public long BrandId;
}
