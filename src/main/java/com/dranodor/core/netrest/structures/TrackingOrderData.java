/*
 * Snapshot of a tracked order: order and brand ids, a status id, card and payment type, a
 * shared-order link, notes, two sets of city, street and home fields, timing and closed or
 * canceled flags.
 */
package com.dranodor.core.netrest.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TrackingOrderData implements Serializable
{
    @SerializedName("OrderId")
    public long OrderId;

    @SerializedName("BrandId")
    public long BrandId;

    @SerializedName("StatusId")
    public int StatusId;

    @SerializedName("ClientCard")
    public String ClientCard;

    @SerializedName("PaymentType")
    public int PaymentType;

    @SerializedName("IsSharedOrder")
    public boolean IsSharedOrder;

    /**
     * Paired with IsSharedOrder above; the two fields are independent, so nothing here keeps them
     * consistent.
     */
    @SerializedName("SharedOrderId")
    public long SharedOrderId;

    @SerializedName("Notes")
    public String Notes;

    @SerializedName("AdjCity")
    public String AdjCity;

    @SerializedName("AdjStreet")
    public String AdjStreet;

    @SerializedName("AdjHome")
    public String AdjHome;

    /**
     * These three repeat AdjCity, AdjStreet and AdjHome with a To suffix, giving the second
     * address set.
     */
    @SerializedName("AdjCityTo")
    public String AdjCityTo;

    @SerializedName("AdjStreetTo")
    public String AdjStreetTo;

    @SerializedName("AdjHomeTo")
    public String AdjHomeTo;

    /**
     * A java.util.Date, so its JSON form depends on the date format configured on the serializer
     * in use.
     */
    @SerializedName("CreationTime")
    public Date CreationTime;

    @SerializedName("TimeWaitingInSeconds")
    public int TimeWaitingInSeconds;

    @SerializedName("Closed")
    public boolean Closed;

    @SerializedName("Canceled")
    public boolean Canceled;

    @SerializedName("CanceledReason")
    public String CanceledReason;
}
