/*
 * Payment data linking a history order and a shared order id with From and To text, a rating, a
 * payment type and a price.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NeedPayment implements Serializable
{
    @SerializedName("HistoryOrderId")
    public long HistoryOrderId;

    @SerializedName("SharedOrderId")
    public long SharedOrderId;

    @SerializedName("From")
    public String From;

    @SerializedName("To")
    public String To;

    @SerializedName("OrderRating")
    public int OrderRating;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("Price")
    public double Price;

    /**
     * Holds both a Currency and a CurrencyCode string, where EndOfTrip carries Currency only.
     */
    @SerializedName("Currency")
    public String Currency;

    @SerializedName("CurrencyCode")
    public String CurrencyCode;
}
