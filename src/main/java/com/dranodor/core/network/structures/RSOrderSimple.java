/*
 * Serializable order summary with company and order ids, both addresses, the order time, total and
 * used seat counts and a shared order id, mapped by Gson names.
 */
package com.dranodor.core.network.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class  RSOrderSimple implements Serializable {
    @SerializedName("CompanyId")    public long  CompanyId;
    @SerializedName("OrderId")      public long  OrderId;
    @SerializedName("ADDR_FROM")    public Addr  ADDR_FROM;
    @SerializedName("ADDR_TO")      public Addr  ADDR_TO;
    @SerializedName("OrderTime")    public Date  OrderTime;

    @SerializedName("TotalSeatCount") public int TotalSeatCount;
    @SerializedName("UsedSeatCount") public int UsedSeatCount;
    @SerializedName("SharedOrderId") public long SharedOrderId;
}
