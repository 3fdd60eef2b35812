/*
 * Full order history entry that extends the short entry with pickup and drop-off positions and
 * addresses, plus driver, car type, company, a cancel flag, a rating and a price. The price is
 * kept as text, not as a number.
 */
package com.dranodor.core.network.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistoryOrderData  extends HistoryOrderShort implements Serializable {
	private static final long serialVersionUID = -5566437146434689925L;

    @SerializedName("POS_FROM")
    public Position POS_FROM;
    @SerializedName("POS_TO")
     public Position POS_TO;
    @SerializedName("ADDR_FROM")
     public Addr ADDR_FROM;
    @SerializedName("ADDR_TO")
     public Addr ADDR_TO;

	@SerializedName("Driver")
	public String Driver;

	@SerializedName("CarType")
	public String CarType;

	@SerializedName("Company")
	public String Company;

	@SerializedName("Canceled")
	public boolean Canceled;

	@SerializedName("Rating")
	public int Rating;

	@SerializedName("Price")
	public String Price;
}
